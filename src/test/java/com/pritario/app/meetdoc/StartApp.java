/*
 * A walkthrough rather than an assertion-based test: each step runs the current screen for three
 * seconds, prints its texts and asks Screens.follow for the activity it started. The loop ends
 * when no activity was started or after five screens. The last screen reached is then drawn into a
 * bitmap at its laid-out size and written as a PNG.
 */
package com.pritario.app.meetdoc;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric: launches the launcher activity, follows each screen it hands on to,
 * prints every screen with its visible texts and saves a PNG of the last one (target/last-screen.png).
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity last = screen;
        // Stops at five screens at most, and earlier when follow returns null because no next
        // activity was started.
        for (int step = 0; screen != null && step < 5; step++) {
            // Three seconds of looper time per screen, so responses and delayed hand-offs can
            // arrive before the texts are read.
            Screens.run(3000);
            System.out.println("== " + screen.getClass().getSimpleName() + ": " + Screens.texts(screen));
            last = screen;
            screen = Screens.follow(screen);
        }
        View root = last.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so a window not yet laid out still
        // yields a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved target/last-screen.png");
    }
}
