/*
 * Robolectric tests that drive the settings screen for a signed-in account and check what each
 * entry does: changing the password (both on the server and in the form's own checks), switching
 * the theme, keeping notification switches, the contact panel, and which screens the other entries
 * start. Every test signs in through TestAccounts before building the activity. GetSet is reset
 * before each test, and the theme preference and the global night mode are reset after it, so no
 * test depends on state left by another.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatDelegate;

import com.pritario.app.Utils.GetSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void reset() {
        // GetSet holds the signed-in user statically, so it is cleared before each test instead of
        // carrying the previous test's session.
        GetSet.reset();
    }

    @After
    public void defaultTheme() {
        // The theme choice is saved in the "ThemePref" preferences and night mode is process-wide,
        // so both are put back after each test. Without this, the dark-theme test would leave
        // later tests running in night mode.
        RuntimeEnvironment.getApplication().getSharedPreferences("ThemePref", 0).edit().clear().commit();
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * The session has to exist before the activity is built, because the screen reads the user's
     * id and type while it is being set up.
     */
    private static SettingsActivity open(String userId, String type) {
        TestAccounts.session(userId, type);
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Opens the change password dialog, fills its three fields and taps save. */
    private static Dialog changePassword(SettingsActivity settings, String current, String fresh, String repeat) {
        // Each call taps the entry again and fills the newest dialog, so calling it several times
        // tests a fresh form each time.
        settings.findViewById(R.id.changepassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.currentpassword)).setText(current);
        ((EditText) dialog.findViewById(R.id.newpassword)).setText(fresh);
        ((EditText) dialog.findViewById(R.id.Repnewpassword)).setText(repeat);
        dialog.findViewById(R.id.save).performClick();
        return dialog;
    }

    /**
     * Uses a new account so the password change cannot affect the shared account 101 that the
     * other tests sign in with.
     */
    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        String email = TestAccounts.uniqueEmail();
        SettingsActivity settings = open(TestAccounts.newPatient(email, "secret1"), "user");
        changePassword(settings, "secret1", "secret22", "secret22");
        assertTrue(Screens.await(() -> TestAccounts.dialogText().contains(settings.getString(R.string.passchanged_alert))));
        // Logs in against the server directly, without the UI: the new password now succeeds and
        // the old one is refused.
        assertEquals("true", Screens.post("login", "email", email, "password", "secret22").getString("status"));
        assertEquals("false", Screens.post("login", "email", email, "password", "secret1").getString("status"));
    }

    @Test
    public void wrongCurrentPasswordIsRefusedWithTheServersMessage() {
        SettingsActivity settings = open("101", "user");
        Dialog form = changePassword(settings, "not-mine", "secret22", "secret22");
        assertTrue(Screens.await(() -> TestAccounts.dialogText().contains("Old password is incorrect")));
        // After the refusal the current-password field is cleared and save is enabled again, so
        // the user can retry in the same dialog.
        assertEquals("", ((EditText) form.findViewById(R.id.currentpassword)).getText().toString());
        assertTrue(form.findViewById(R.id.save).isEnabled());
    }

    @Test
    public void passwordFormIsCheckedBeforeSending() {
        SettingsActivity settings = open("101", "user");
        changePassword(settings, "", "secret22", "secret22");
        assertEquals(settings.getString(R.string.fillfields), ShadowToast.getTextOfLatestToast());
        changePassword(settings, "patient123", "short", "short");
        assertEquals(settings.getString(R.string.verifyPassword), ShadowToast.getTextOfLatestToast());
        changePassword(settings, "patient123", "patient123", "patient123");
        assertEquals(settings.getString(R.string.passwordsame), ShadowToast.getTextOfLatestToast());
        Dialog form = changePassword(settings, "patient123", "secret22", "secret23");
        assertEquals(settings.getString(R.string.passwordmismatch), ShadowToast.getTextOfLatestToast());
        assertTrue(form.findViewById(R.id.save).isEnabled());
    }

    @Test
    public void darkThemeIsStoredAndApplied() {
        SettingsActivity settings = open("101", "user");
        settings.findViewById(R.id.changetheme).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.darkLay).performClick();
        assertEquals("dark", RuntimeEnvironment.getApplication().getSharedPreferences("ThemePref", 0).getString("theme", ""));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void notificationSwitchesAreKept() {
        SettingsActivity settings = open("101", "user");
        settings.findViewById(R.id.notification).performClick();
        Activity notifications = Screens.follow(settings);
        ((Switch) notifications.findViewById(R.id.push_notification)).setChecked(false);
        settings.findViewById(R.id.notification).performClick();
        Activity again = Screens.follow(settings);
        assertFalse(((Switch) again.findViewById(R.id.push_notification)).isChecked());
        assertTrue(((Switch) again.findViewById(R.id.email_reservation)).isChecked());
    }

    @Test
    public void contactPanelShowsTheAdminsContactAndBackReturns() {
        SettingsActivity settings = open("101", "user");
        settings.findViewById(R.id.contactus).performClick();
        // The admin's contact details come from the server, so the test waits for them. While the
        // panel is shown, the settings list is hidden.
        assertTrue(Screens.await(() -> Screens.texts(settings).contains("support@example.com")));
        assertEquals(View.GONE, settings.findViewById(R.id.settingslay).getVisibility());
        settings.findViewById(R.id.emailLay).performClick();
        assertEquals("mailto:support@example.com", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.phoneLay).performClick();
        Intent dial = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The first back press only closes the contact panel and brings the settings list back.
        // The second one finishes the activity.
        settings.onBackPressed();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settingslay).getVisibility());
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void entriesOpenTheirScreensAndPayoutIsForDoctorsOnly() {
        assertEquals(View.GONE, open("101", "user").findViewById(R.id.payoutlay).getVisibility());
        SettingsActivity settings = open("102", "doctor");
        settings.findViewById(R.id.payout).performClick();
        assertEquals(StripeHostAccount.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.changelanguage).performClick();
        assertEquals(LanguageActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        settings.findViewById(R.id.curencyLay).performClick();
        assertEquals(CurrencyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
