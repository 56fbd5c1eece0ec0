package com.pritario.app.meetdoc;

import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

/**
 * The app under Robolectric, which runs no content provider: this starts Firebase and Picasso
 * first, as their FirebaseInitProvider and PicassoProvider (declared in the manifest) do on a device,
 * and gives the device the ANDROID_ID every phone has.
 */
public class TestMeetDocApplication extends MeetDocApplication {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        FirebaseApp.initializeApp(this);
        new PicassoProvider().attachInfo(this, null);
        super.onCreate();
    }
}
