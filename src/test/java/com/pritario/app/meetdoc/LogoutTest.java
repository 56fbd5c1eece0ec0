/*
 * Checks the three ways a session ends. A user can log out from settings after confirming the
 * prompt. The app signs the user out at once when the server reports a disabled account. An error
 * dialog can also keep the session until its positive button is pressed. Each path must clear
 * GetSet's user id and the isLogged flag in MeetDocPref and open LoginActivity with a cleared
 * task. TestAccounts.session seeds a logged-in user first, and account 103 is the one the backend
 * answers as disabled. reset also nulls the static MeetDocApplication.dialog, so a dialog left by
 * an earlier test is not seen.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    /**
     * The same preferences file LoginTest reads; it is queried after each action, so it shows the
     * state logout left behind.
     */
    private final SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("MeetDocPref", 0);

    @Before
    public void reset() {
        GetSet.reset();
        MeetDocApplication.dialog = null;
    }

    /**
     * Takes the next started intent off the queue and asserts it is login with the task cleared,
     * so back cannot return to the signed-out screen.
     */
    private static void opensLoginOnItsOwn(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void logOutFromSettingsClearsTheSessionButKeepsTheTheme() {
        TestAccounts.session("101", "user");
        // commit() writes synchronously, so the theme is stored before settings opens; it lives in
        // its own file to prove logout wipes only the session.
        RuntimeEnvironment.getApplication().getSharedPreferences("ThemePref", 0).edit().putString("theme", "light").commit();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work queued by the confirm button run before the session is checked.
        Screens.run(200);
        assertNull(GetSet.getUserId());
        assertFalse(pref.getBoolean("isLogged", false));
        assertEquals("light", RuntimeEnvironment.getApplication().getSharedPreferences("ThemePref", 0).getString("theme", ""));
        assertTrue(settings.isFinishing());
        opensLoginOnItsOwn(settings);
    }

    @Test
    public void disabledAccountIsSignedOutAsSoonAsTheServerSaysSo() {
        TestAccounts.session("103", "user");
        CurrencyActivity currency = Robolectric.buildActivity(CurrencyActivity.class).setup().get();
        // The account is reported disabled by the server in answer to the screen's own request,
        // with no user action.
        assertTrue(Screens.await(() -> TestAccounts.dialogText().contains("Your account has been disabled by the admin")));
        // Here the session is already gone while the dialog is still up, unlike the InviteFriends
        // path below.
        assertNull(GetSet.getUserId());
        assertFalse(pref.getBoolean("isLogged", false));
        // The disabled-account dialog has its own layout, so its button is found by id rather than
        // as an AlertDialog button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogokay).performClick();
        assertTrue(currency.isFinishing());
        opensLoginOnItsOwn(currency);
    }

    @Test
    public void errorDialogKeepsTheSessionUntilConfirmed() {
        TestAccounts.session("103", "user");
        InviteFriends invite = Robolectric.buildActivity(InviteFriends.class).setup().get();
        assertTrue(Screens.await(() -> TestAccounts.dialogText().contains("Your account has been disabled by the admin")));
        // Still logged in while the dialog shows; only the confirm press below ends the session.
        assertTrue(pref.getBoolean("isLogged", false));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.run(200);
        assertNull(GetSet.getUserId());
        assertFalse(pref.getBoolean("isLogged", false));
        opensLoginOnItsOwn(invite);
    }
}
