/*
 * Relays connectivity broadcasts to the screen in front: each broadcast looks up
 * MeetDocApplication's current activity and, only when it implements ConnectivityReceiverListener,
 * passes it the result of isConnected. isConnected is static and uses the application instance, so
 * other code can call it without a receiver.
 */
package com.pritario.app.helper;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pritario.app.meetdoc.MeetDocApplication;

/**
 * Tells the current activity, when it is a ConnectivityReceiverListener, whether the device is
 * online after each connectivity broadcast.
 */
public class NetworkReceiver extends BroadcastReceiver {

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Activity activity = MeetDocApplication.getCurrentActivity();
        if (activity instanceof ConnectivityReceiverListener) {
            ((ConnectivityReceiverListener) activity).onNetworkConnectionChanged(isConnected());
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MeetDocApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network at all gives null, which counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
