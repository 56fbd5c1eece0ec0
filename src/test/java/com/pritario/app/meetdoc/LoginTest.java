/*
 * Drives the sign-in screen under Robolectric against the accounts the test backend knows, and
 * checks where each outcome leads. A guest on the menu tab is sent to LoginActivity, and a patient
 * or a doctor lands on their own home with a cleared task. A wrong password shows the server's
 * message, while empty or malformed fields are refused locally with a toast and never sent. The
 * signIn helper builds a fresh LoginActivity, types both fields and taps sign in, and each test
 * then awaits the asynchronous result itself.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * GetSet holds the user in static state, so clearing it before each test keeps one test's
     * session from leaking into the next.
     */
    @Before
    public void reset() {
        GetSet.reset();
    }

    /** LoginActivity as UserMainActivity.loginIfGuest opens it, with the given fields typed and sign in tapped. */
    private static LoginActivity signIn(String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById is called.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        // The click listener runs at once, but any server answer arrives later, which is why
        // callers follow this with Screens.await.
        login.findViewById(R.id.loginTxt).performClick();
        return login;
    }

    @Test
    public void guestsMenuTabAsksToLogIn() {
        UserMainActivity home = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        // bottomNav is static, so it is reached through the class; choosing the profile tab with
        // no session must redirect instead of showing the menu.
        UserMainActivity.bottomNav.setSelectedItemId(R.id.profileTabItem);
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // A null settingsLay shows the menu content was never put into the home for a guest.
        assertNull(home.findViewById(R.id.settingsLay));
    }

    @Test
    public void patientLogsInToThePatientsHome() {
        LoginActivity login = signIn("patient@example.com", "patient123");
        // Login finishes only after the server's answer is handled, so the test awaits isFinishing
        // before reading the next intent.
        assertTrue(Screens.await(login::isFinishing));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(UserMainActivity.class.getName(), next.getComponent().getClassName());
        // A non-zero FLAG_ACTIVITY_CLEAR_TASK bit means the login screen is not left on the back
        // stack under the home.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Mode 0 is MODE_PRIVATE; MeetDocPref is the file the session flags are read from.
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("MeetDocPref", 0);
        assertTrue(pref.getBoolean("isLogged", false));
        // The password is kept in preferences along with the id, and both are checked against what
        // was typed and what the backend holds for this patient.
        assertEquals("101", pref.getString("user_id", null));
        assertEquals("patient123", pref.getString("password", null));
        assertEquals("Pat", GetSet.getFirstName());
    }

    @Test
    public void doctorsLoginIsWhatSplashReadsBack() {
        LoginActivity login = signIn("doctor@example.com", "doctor123");
        assertTrue(Screens.await(login::isFinishing));
        assertEquals(DoctorMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Clearing GetSet again forces SplashActivity to rebuild the session from MeetDocPref
        // alone, proving the login stored enough for it.
        GetSet.reset();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Lets the splash's pending work run before the started intent is read.
        Screens.run(1500);
        assertEquals(DoctorMainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Id 102 back in GetSet shows the splash restored the doctor's id, not just the screen.
        assertEquals("102", GetSet.getUserId());
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() {
        LoginActivity login = signIn("patient@example.com", "wrong-one");
        // The text comes from the server's reply shown in a dialog, not from a local string.
        assertTrue(Screens.await(() -> TestAccounts.dialogText().contains("Invalid email or password")));
        assertFalse(login.isFinishing());
        // No partial session is kept after a refused login.
        assertNull(GetSet.getUserId());
    }

    @Test
    public void emptyOrMalformedFieldsAreNotSent() {
        LoginActivity login = signIn("patient@example.com", "");
        // An empty password is caught before any request and answers with the fillFields toast.
        assertEquals(login.getString(R.string.fillFields), ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.loginEmail)).setText("patient.example.com");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("patient123");
        login.findViewById(R.id.loginTxt).performClick();
        // An email without an at sign is refused with verifyEmail, even though the password is now
        // filled.
        assertEquals(login.getString(R.string.verifyEmail), ShadowToast.getTextOfLatestToast());
        // After a second of simulated time nothing has finished or started, showing neither
        // attempt reached the server.
        Screens.run(1000);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void patientAndDoctorSignUpOpenFromLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // getNextStartedActivity takes the intent off the queue, so the second check sees only
        // what the second link opened.
        login.findViewById(R.id.signupTxt).performClick();
        assertEquals(SignUpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        login.findViewById(R.id.doctorSignupTxt).performClick();
        assertEquals(DoctorSignUpActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
