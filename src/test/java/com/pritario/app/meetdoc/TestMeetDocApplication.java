/*
 * Before the real application start, waits up to about 30 seconds for the backend to accept
 * connections on local port 443. It then sets ANDROID_ID and starts Firebase and Picasso, so
 * MeetDocApplication's own onCreate, called last, finds them ready.
 */
package com.pritario.app.meetdoc;

import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import java.net.Socket;

/**
 * The app under Robolectric, which runs no content provider: this starts Firebase and Picasso
 * first, as their FirebaseInitProvider and PicassoProvider (declared in the manifest) do on a device,
 * and gives the device the ANDROID_ID every phone has. The backend stand-in starts beside the first
 * test: that one waits for it to listen.
 */
public class TestMeetDocApplication extends MeetDocApplication {
    /**
     * Static, so only the first application instance in a JVM waits; later tests skip the loop
     * once a connection has succeeded.
     */
    private static boolean serverUp;

    @Override
    public void onCreate() {
        // Up to 300 tries 100 ms apart. If the server never answers, start-up goes on anyway and
        // the tests fail on their requests.
        for (int i = 0; !serverUp && i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                serverUp = true;
            } catch (Exception e) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                    // Restores the interrupt flag that catching the exception cleared.
                    Thread.currentThread().interrupt();
                }
            }
        }
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        FirebaseApp.initializeApp(this);
        // attachInfo runs the provider's onCreate, which is how Picasso obtains its context when
        // no provider is started.
        new PicassoProvider().attachInfo(this, null);
        super.onCreate();
    }
}
