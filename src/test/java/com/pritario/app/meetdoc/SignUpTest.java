/*
 * Robolectric tests for patient sign-up through the form on SignUpActivity. One test follows a
 * successful sign-up through to the server's login. The others check the local form validation,
 * which runs in a fixed order and never contacts the server, and the server's refusal of an email
 * that is already registered. GetSet is cleared before each test so that a null user id means
 * nobody has signed in.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class SignUpTest {

    @Before
    public void reset() {
        GetSet.reset();
    }

    /** SignUpActivity as LoginActivity opens it, with the form filled and sign up tapped. */
    static SignUpActivity signUp(SignUpActivity screen, String first, String last, String email, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.first_name)).setText(first);
        ((EditText) screen.findViewById(R.id.last_name)).setText(last);
        ((EditText) screen.findViewById(R.id.signupEmail)).setText(email);
        ((EditText) screen.findViewById(R.id.signupPassword)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm_pass)).setText(confirm);
        // Returns the same screen so a test can fill and submit the form again after a failed
        // check.
        screen.findViewById(R.id.signupText).performClick();
        return screen;
    }

    private static SignUpActivity open() {
        return Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    @Test
    public void patientSignsUpAndCanLogInLater() throws Exception {
        String email = TestAccounts.uniqueEmail();
        SignUpActivity screen = signUp(open(), "Robin", "Newman", email, "secret1", "secret1");
        assertTrue(Screens.await(screen::isFinishing));
        assertEquals(UserMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, RuntimeEnvironment.getApplication().getSharedPreferences("MeetDocPref", 0).getString("email", null));
        assertEquals("user", GetSet.getUserType());
        assertEquals(GetSet.getUserId(), Screens.post("login", "email", email, "password", "secret1")
                .getJSONObject("result").getString("user_id"));
    }

    @Test
    public void formChecksComeBeforeTheServer() {
        SignUpActivity screen = open();
        String email = TestAccounts.uniqueEmail();
        signUp(screen, "", "Newman", email, "secret1", "secret1");
        assertEquals(screen.getString(R.string.fillFields), ShadowToast.getTextOfLatestToast());
        signUp(screen, "Rob", "Newman", email, "secret1", "secret1");
        assertEquals(screen.getString(R.string.firstnam_valid), ShadowToast.getTextOfLatestToast());
        signUp(screen, "Robin", "Newman", "robin@", "secret1", "secret1");
        assertEquals(screen.getString(R.string.verifyEmail), ShadowToast.getTextOfLatestToast());
        signUp(screen, "Robin", "Newman", email, "short", "short");
        assertEquals(screen.getString(R.string.verifyPassword), ShadowToast.getTextOfLatestToast());
        signUp(screen, "Robin", "Newman", email, "secret1", "secret2");
        assertEquals(screen.getString(R.string.passwordmismatch), ShadowToast.getTextOfLatestToast());
        // Gives any pending work a second to run, then confirms that no submission signed anyone
        // in.
        Screens.run(1000);
        assertFalse(screen.isFinishing());
        assertNull(GetSet.getUserId());
    }

    @Test
    public void takenEmailIsRefusedWithTheServersMessage() {
        // The email belongs to an account that already exists, so the server refuses it. Its
        // message is shown in a dialog and the screen stays open with no session.
        SignUpActivity screen = signUp(open(), "Robin", "Newman", "patient@example.com", "secret1", "secret1");
        assertTrue(Screens.await(() -> TestAccounts.dialogText().contains("This email is already registered")));
        assertFalse(screen.isFinishing());
        assertNull(GetSet.getUserId());
    }
}
