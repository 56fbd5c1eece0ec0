/*
 * Shared steps for the tests. Accounts are created by posting to the backend's signup endpoints,
 * and session() writes both the preferences SplashActivity reads and GetSet's in-memory state. The
 * other helpers stand in for what a person or the system does on a screen: typing, a picked photo,
 * a finished child's result, and reading a dialog's texts. Dates go to the server through gmtDay.
 */
package com.pritario.app.meetdoc;

import static com.pritario.app.meetdoc.Screens.post;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pritario.app.Utils.GetSet;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The steps the tests share: fresh accounts made on the stand-in server, a stored session, and the
 * person's and the system's part on a screen (typing, a picked photo, a finished child's result).
 */
final class TestAccounts {
    /**
     * Distinguishes addresses made within the same millisecond; atomic so it stays unique even if
     * called from several threads.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    private TestAccounts() {
    }

    static String uniqueEmail() {
        // Gives "acc", the current milliseconds, "n" and the next count. Two calls in the same
        // millisecond still differ through the counter.
        return "acc" + System.currentTimeMillis() + "n" + COUNT.incrementAndGet() + "@example.com";
    }

    /** Signs a new patient up on the server with the given password; returns the user id. */
    static String newPatient(String email, String password) throws Exception {
        // Reads result.user_id from the signup reply; the first and last names are fixed for every
        // patient.
        return post("usersignup", "email", email, "password", password, "first_name", "Test", "last_name", "Patient")
                .getJSONObject("result").getString("user_id");
    }

    /**
     * Signs a new doctor up on the server at the hospital, with a unique email, password "secret1" and
     * any more fields (name, value, ...); returns the user id.
     */
    static String newDoctor(String firstName, String lastName, String hospitalId, String... more) throws Exception {
        // The fields alternate name and value, so more must also come in pairs. List.of is
        // immutable, which is why it is copied into an ArrayList before the extra fields are
        // added.
        List<String> fields = new ArrayList<>(List.of("email", uniqueEmail(), "password", "secret1", "first_name", firstName,
                "last_name", lastName, "hospital_id", hospitalId));
        fields.addAll(Arrays.asList(more));
        return post("doctorsignup", fields.toArray(new String[0])).getJSONObject("result").getString("user_id");
    }

    /** The session as LoginActivity leaves it: GetSet and the preferences SplashActivity reads. */
    static void session(String userId, String type) {
        // Mode 0 is MODE_PRIVATE. commit() writes synchronously, so an activity built right
        // afterwards reads the session.
        RuntimeEnvironment.getApplication().getSharedPreferences("MeetDocPref", 0).edit()
                .putBoolean("isLogged", true).putString("user_type", type).putString("user_id", userId).commit();
        // GetSet is set as well, so screens that read it directly see the session without going
        // through the splash.
        GetSet.setLogged(true);
        GetSet.setUserId(userId);
        GetSet.setUserType(type);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A one-pixel PNG in a new temporary file, as a picker hands a photo over. */
    static File png() throws Exception {
        // A new temporary file on each call; it is not deleted here.
        File f = File.createTempFile("pick", ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg=="));
        }
        return f;
    }

    /** Hands a finished child screen's result back to the screen that started it, as the system does. */
    static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        // receiveResult finds the request code by the intent the parent started, so child must be
        // the activity built from that very intent. It then calls the parent's onActivityResult
        // with the child's code and data.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** The server's form of a day picked on a calendar in this JVM's zone: that date at GMT midnight, in seconds. */
    static String gmtDay(Date localDay) {
        // Only the local year, month and day are kept, so the zone's offset cannot move the result
        // to a neighbouring GMT day. Example: a day 19,700 days after the epoch gives 19700 ×
        // 86400 = 1702080000.
        Calendar local = Calendar.getInstance();
        local.setTime(localDay);
        Calendar gmt = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // clear() zeroes every field, including time of day, so the GMT calendar holds that date
        // at midnight exactly.
        gmt.clear();
        gmt.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        return String.valueOf(gmt.getTimeInMillis() / 1000);
    }

    /** The texts of the dialog shown last, joined by newlines ("" when none). */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        // No dialog, or one already closed, leaves the text empty.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped together with all its children, so hidden
        // texts never appear.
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
