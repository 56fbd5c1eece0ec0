package com.pritario.app.meetdoc;

import com.google.firebase.FirebaseApp;

/**
 * The app under Robolectric, which runs no content provider: this starts Firebase first, as the
 * library's FirebaseInitProvider (declared in the manifest) does on a device.
 */
public class TestMeetDocApplication extends MeetDocApplication {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
