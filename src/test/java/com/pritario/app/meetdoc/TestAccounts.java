package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritario.app.Utils.GetSet;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

/** Accounts for the account tests: fresh ones made on the stand-in server, and a stored session. */
final class TestAccounts {
    private static final AtomicInteger COUNT = new AtomicInteger();

    private TestAccounts() {
    }

    /** Posts a form to the stand-in server, as the app's requests do, and returns its reply. */
    static JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(URLEncoder.encode(keyValues[i], "UTF-8"))
                    .append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("https://api.example/api/" + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    static String uniqueEmail() {
        return "acc" + System.currentTimeMillis() + "n" + COUNT.incrementAndGet() + "@example.com";
    }

    /** Signs a new patient up on the server with the given password; returns the user id. */
    static String newPatient(String email, String password) throws Exception {
        return post("usersignup", "email", email, "password", password, "first_name", "Test", "last_name", "Patient")
                .getJSONObject("result").getString("user_id");
    }

    /** Gives the device the ANDROID_ID a phone has (Robolectric has none), which the push calls send. */
    static void device() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "test-device-1");
    }

    /** The session as LoginActivity leaves it: GetSet and the preferences SplashActivity reads. */
    static void session(String userId, String type) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MeetDocPref", 0).edit()
                .putBoolean("isLogged", true).putString("user_type", type).putString("user_id", userId).commit();
        GetSet.setLogged(true);
        GetSet.setUserId(userId);
        GetSet.setUserType(type);
    }

    /** The texts of the dialog shown last, joined by newlines ("" when none). */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
