/*
 * Switches the device's audio into call mode for the length of a call and picks which output the
 * sound goes to. start saves the current mode and speaker state, takes transient focus and listens
 * for headset plug broadcasts. Each broadcast and each change of default reruns the same device
 * scan, which always sets the speaker and notifies the listener only when something changed. stop
 * undoes start, and the running flag makes any call out of order a no-op.
 */
package com.pritario.app.appRTC;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Call audio: while started it holds audio focus in communication mode and routes the sound to
 * the default device when that device is there, otherwise to a wired headset, the earpiece or the
 * speaker, in that order. A headset plugged in or out re-routes and is reported.
 */
public class AppRTCAudioManager {
    private static final String TAG = AppRTCAudioManager.class.getSimpleName();

    public enum AudioDevice { SPEAKER_PHONE, WIRED_HEADSET, EARPIECE }

    /**
     * Called when the selected device or the set of available ones changes.
     */
    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private boolean running;
    private AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private AudioDevice selectedAudioDevice;
    /**
     * The set reported last; each new scan is compared with it so that unchanged scans do not
     * notify.
     */
    private Set<AudioDevice> audioDevices = new HashSet<>();
    private int savedAudioMode;
    private boolean savedIsSpeakerPhoneOn;

    private final AudioManager.OnAudioFocusChangeListener focusListener =
            focusChange -> Log.d(TAG, "Audio focus change: " + focusChange);

    private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateAudioDeviceState();
        }
    };

    public static AppRTCAudioManager create(Context context) {
        return new AppRTCAudioManager(context);
    }

    private AppRTCAudioManager(Context context) {
        // Registering and unregistering must go through the same Context, so both use this one
        // stored application context.
        this.context = context.getApplicationContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        // A second start without a stop is ignored, so the saved mode stays the one from before
        // the call.
        if (running) {
            return;
        }
        running = true;
        events = audioManagerEvents;
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        // The export flag constant exists only from API 33 on; older releases take the
        // two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(headsetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(headsetReceiver, filter);
        }
        // One scan runs at once, so a device is chosen and reported without waiting for a
        // broadcast.
        updateAudioDeviceState();
    }

    /**
     * Gives back the audio mode, speaker state and focus held before start.
     */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        // Unregistered first, so no broadcast can rerun the scan and switch the speaker again
        // during the restore.
        context.unregisterReceiver(headsetReceiver);
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(focusListener);
        events = null;
    }

    /**
     * Takes effect at once while started, otherwise at start.
     */
    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        defaultAudioDevice = defaultDevice;
        if (running) {
            updateAudioDeviceState();
        }
    }

    public boolean hasWiredHeadset() {
        // Before API 23 only the older boolean query exists; from 23 on every device is listed,
        // and any wired or USB headset counts.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn();
        }
        for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_ALL)) {
            int type = device.getType();
            if (type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            }
        }
        return false;
    }

    private void updateAudioDeviceState() {
        Set<AudioDevice> devices = new HashSet<>();
        // Headset and earpiece exclude each other: with a headset plugged in, the earpiece is not
        // offered.
        if (hasWiredHeadset()) {
            devices.add(AudioDevice.WIRED_HEADSET);
        } else if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            devices.add(AudioDevice.EARPIECE);
        }
        // The speaker is always in the set, so there is always something to fall back to.
        devices.add(AudioDevice.SPEAKER_PHONE);
        AudioDevice selected = defaultAudioDevice;
        // Example: with default EARPIECE and a headset plugged in, the set is {WIRED_HEADSET,
        // SPEAKER_PHONE}, so the earpiece is missing and WIRED_HEADSET wins. With default
        // SPEAKER_PHONE the speaker is always chosen, headset or not.
        if (!devices.contains(selected)) {
            selected = devices.contains(AudioDevice.WIRED_HEADSET) ? AudioDevice.WIRED_HEADSET
                    : devices.contains(AudioDevice.EARPIECE) ? AudioDevice.EARPIECE : AudioDevice.SPEAKER_PHONE;
        }
        // Applied on every scan, even when nothing changed, so the speaker state matches the
        // selection whatever else has touched it.
        audioManager.setSpeakerphoneOn(selected == AudioDevice.SPEAKER_PHONE);
        if (selected != selectedAudioDevice || !devices.equals(audioDevices)) {
            selectedAudioDevice = selected;
            audioDevices = devices;
            Log.d(TAG, "Audio device: " + selected + ", available: " + devices);
            if (events != null) {
                events.onAudioDeviceChanged(selected, devices);
            }
        }
    }
}
