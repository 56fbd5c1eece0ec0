/*
 * Forwards only the ringing phone state: each phone-state broadcast is checked for the ringing
 * extra, and if MeetDocApplication's current activity implements PhoneState its onIncomingCall
 * runs. Off-hook and idle states are ignored.
 */
package com.pritario.app.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.pritario.app.meetdoc.MeetDocApplication;

/**
 * Tells the current activity, when it is a PhoneState, that a phone call is ringing.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    public interface PhoneState {
        void onIncomingCall();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constants sit on the left, so a broadcast with no action or no state extra simply
        // fails the test.
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())
                && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            Activity activity = MeetDocApplication.getCurrentActivity();
            if (activity instanceof PhoneState) {
                ((PhoneState) activity).onIncomingCall();
            }
        }
    }
}
