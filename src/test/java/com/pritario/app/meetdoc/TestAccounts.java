package com.pritario.app.meetdoc;

import static com.pritario.app.meetdoc.Screens.post;

import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritario.app.Utils.GetSet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

/** Accounts for the account tests: fresh ones made on the stand-in server, and a stored session. */
final class TestAccounts {
    private static final AtomicInteger COUNT = new AtomicInteger();

    private TestAccounts() {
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
