package com.pritario.app.meetdoc;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

/**
 * The app under Robolectric, which runs no content provider: this starts Firebase and Picasso
 * first, as their FirebaseInitProvider and PicassoProvider (declared in the manifest) do on a device.
 */
public class TestMeetDocApplication extends MeetDocApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        new PicassoProvider().attachInfo(this, null);
        super.onCreate();
    }
}
