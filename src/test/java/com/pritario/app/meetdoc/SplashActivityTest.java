/*
 * Checks SplashActivity's start: with no stored session it hands on to UserMainActivity, and it
 * copies the map key from the server's settings into Constants.TAG_MAP_KEY. Both the session and
 * the key are static, so each test clears them first.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void reset() {
        GetSet.reset();
        Constants.TAG_MAP_KEY = "";
    }

    private Intent nextAfterSplash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs 1.5 s of the main looper so work the splash posted can start the next activity
        // before it is read.
        Screens.run(1500);
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void guestLandsOnThePatientsHome() {
        assertEquals(UserMainActivity.class.getName(), nextAfterSplash().getComponent().getClassName());
    }

    @Test
    public void mapKeyComesFromTheServer() throws Exception {
        // Reads the seed file the backend serves, relative to the working directory, so the
        // expected key follows the seed rather than a copy held in the test.
        String seed = new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8);
        String key = new JSONObject(seed).getJSONObject("settings").getString("googleapikey");
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue(Screens.await(() -> key.equals(Constants.TAG_MAP_KEY)));
    }
}
