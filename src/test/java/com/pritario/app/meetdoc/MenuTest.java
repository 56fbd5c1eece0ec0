/*
 * Exercises the patient home's menu tab. Each entry should open its screen, a patient just signed
 * up should see their name, and a blocked host should be refused when listing a space. The tests
 * also cover a doctor switching to the doctor screens and the help screen's list and detail back
 * navigation. menu() seeds a session and names, opens UserMainActivity, picks the profile tab and
 * runs 1500 ms so the host access answer is in. reset clears the statics Constants.isHostBlocked
 * and MenuFragment.type, which would otherwise carry over between tests.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    @Before
    public void reset() {
        GetSet.reset();
        Constants.isHostBlocked = false;
        MenuFragment.type = "";
    }

    /** The patient home with its menu tab chosen, once the host access answer is in. */
    private static UserMainActivity menu(String userId, String type) {
        TestAccounts.session(userId, type);
        // Names are set directly so the menu header can be checked as first and last name joined
        // by a space.
        GetSet.setFirstName("Pat");
        GetSet.setLastName("Patient");
        UserMainActivity home = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        UserMainActivity.bottomNav.setSelectedItemId(R.id.profileTabItem);
        // The host access answer is asynchronous; running the clock lets it land before the test
        // taps anything.
        Screens.run(1500);
        return home;
    }

    private static String next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Takes the oldest started intent off the queue and gives null when nothing was started,
        // which the blocked-host test relies on.
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachEntryOpensItsScreen() {
        UserMainActivity home = menu("101", "user");
        assertTrue(Screens.texts(home).contains("Pat Patient"));
        home.findViewById(R.id.notificationLay).performClick();
        Intent notifications = shadowOf(home).getNextStartedActivity();
        assertEquals(AdminNotification.class.getName(), notifications.getComponent().getClassName());
        // Notifications opens AdminNotification with the notify type extra, the same extra
        // NotificationsTest passes directly.
        assertEquals("notify", notifications.getStringExtra("type"));
        home.findViewById(R.id.inviteLay).performClick();
        assertEquals(InviteFriends.class.getName(), next(home));
        home.findViewById(R.id.settingsLay).performClick();
        assertEquals(SettingsActivity.class.getName(), next(home));
        home.findViewById(R.id.addListLay).performClick();
        assertEquals(ListSpaceStepOne.class.getName(), next(home));
        home.findViewById(R.id.helpLay).performClick();
        assertEquals(HelpActivity.class.getName(), next(home));
    }

    /** Sign-up answers a picture URL for a user without a photo, which the menu loads. */
    @Test
    public void patientFromEmailSignUpOpensTheMenu() {
        // A unique email keeps each run from colliding with an account created before.
        SignUpActivity signUp = SignUpTest.signUp(Robolectric.buildActivity(SignUpActivity.class).setup().get(),
                "Robin", "Newman", TestAccounts.uniqueEmail(), "secret1", "secret1");
        assertTrue(Screens.await(signUp::isFinishing));
        // The home here is the one sign-up started, so the name must come from the sign-up answer
        // rather than seeded state.
        UserMainActivity home = (UserMainActivity) Screens.follow(signUp);
        UserMainActivity.bottomNav.setSelectedItemId(R.id.profileTabItem);
        Screens.run(1500);
        assertTrue(Screens.texts(home).contains("Robin Newman"));
    }

    @Test
    public void blockedHostCannotListASpace() {
        UserMainActivity home = menu("104", "user");
        // Account 104 is answered as a blocked host; the flag is awaited because the answer comes
        // asynchronously.
        assertTrue(Screens.await(() -> Constants.isHostBlocked));
        home.findViewById(R.id.addListLay).performClick();
        assertEquals(home.getString(R.string.host_access), ShadowToast.getTextOfLatestToast());
        // The refusal is only a toast, and no screen is started.
        assertNull(next(home));
    }

    @Test
    public void doctorSwitchesBackToTheDoctorsScreens() {
        UserMainActivity home = menu("102", "doctor");
        home.findViewById(R.id.switchLay).performClick();
        // The switch answer is awaited by running the clock before the next intent is read.
        Screens.run(1200);
        assertEquals(DoctorMainActivity.class.getName(), next(home));
        // The patient home finishes, so back from the doctor screens does not return to it.
        assertTrue(home.isFinishing());
    }

    @Test
    public void helpTopicOpensAndBackReturnsToTheList() {
        UserMainActivity home = menu("101", "user");
        home.findViewById(R.id.helpLay).performClick();
        Activity help = Screens.follow(home);
        ListView topics = help.findViewById(R.id.helpList);
        // The topic list is filled asynchronously, with two entries from the backend.
        assertTrue(Screens.await(() -> topics.getCount() == 2));
        shadowOf(topics).performItemClick(0);
        assertEquals("Booking a doctor", ((TextView) help.findViewById(R.id.title)).getText().toString());
        assertEquals("Open a doctor's profile and choose Book.", ((TextView) help.findViewById(R.id.mainContent)).getText().toString().trim());
        // The first back press leaves the topic for the list and restores the help title without
        // finishing; only the second finishes the screen.
        help.onBackPressed();
        assertEquals(View.VISIBLE, topics.getVisibility());
        assertEquals(help.getString(R.string.help), ((TextView) help.findViewById(R.id.title)).getText().toString());
        assertFalse(help.isFinishing());
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }
}
