/*
 * Creates a fresh patient and booking on the test backend and posts the doctor's actions straight
 * to its endpoints. It then opens the notification list from the patient's menu and checks the
 * rows shown and where tapping each leads. row finds a row by the start of its message text, and
 * openFromTheMenu seeds the session and follows the menu entry to the started activity.
 * Prescription rows open PrescriptionActivity and cancelled-booking rows open BookingDetails, each
 * with the booking's map as an extra. Message rows open nothing, and a signed-out user is sent to
 * login.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Before
    public void reset() {
        GetSet.reset();
    }

    /** The notification row whose line starts with the given text. */
    static View row(ListView list, String start) {
        // Only rows currently laid out as children are scanned, so a row scrolled out of view is
        // not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView message = list.getChildAt(i).findViewById(R.id.message);
            // Children without a message view are skipped; the match is on a prefix, so the longer
            // text after it can vary.
            if (message != null && message.getText().toString().startsWith(start)) {
                return list.getChildAt(i);
            }
        }
        // null means no such row yet, which the awaits poll on until the list fills.
        return null;
    }

    static Activity openFromTheMenu(String patient) {
        TestAccounts.session(patient, "user");
        UserMainActivity home = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        UserMainActivity.bottomNav.setSelectedItemId(R.id.profileTabItem);
        home.findViewById(R.id.notificationLay).performClick();
        return Screens.follow(home);
    }

    @Test
    public void patientSeesTheDoctorsMessageAndPrescription() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        String booking = ChatBackend.newBooking(patient);
        // Arguments after the endpoint name are key and value pairs in turn; 102 is the doctor
        // sending to the new patient.
        Screens.post("sendmessage", "chat_id", booking, "sender_id", "102", "receiver_id", patient, "message", "Bring your old reports");
        Screens.post("saveprescription", "user_id", "102", "booking_id", booking, "medicine_name", "Aspirin", "frequency", "1");

        Activity notifications = openFromTheMenu(patient);
        ListView list = notifications.findViewById(R.id.adminnotification);
        // Awaiting the later action's row means the list has loaded, so the message row is read
        // without its own wait.
        assertTrue(Screens.await(() -> row(list, "Dana Doctor added a prescription for you") != null));
        View message = row(list, "Dana Doctor sent you a message Bring your old reports");
        // The message was posted moments earlier, so its date is shown as just now.
        assertEquals("just now", ((TextView) message.findViewById(R.id.date)).getText().toString());

        row(list, "Dana Doctor added a prescription").findViewById(R.id.contentLay).performClick();
        Intent next = shadowOf(notifications).getNextStartedActivity();
        assertEquals(PrescriptionActivity.class.getName(), next.getComponent().getClassName());
        // The data extra is a serialized HashMap, and its booking_id must be the booking that got
        // the prescription.
        assertEquals(booking, ((HashMap<?, ?>) next.getSerializableExtra("data")).get("booking_id"));
    }

    @Test
    public void cancelledBookingRowOpensTheBookingAndMessageRowNothing() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        String booking = ChatBackend.newBooking(patient);
        Screens.post("sendmessage", "chat_id", booking, "sender_id", "102", "receiver_id", patient, "message", "Sorry, I must cancel");
        Screens.post("cancelbooking", "user_id", "102", "booking_id", booking, "status", "cancelled");

        Activity notifications = openFromTheMenu(patient);
        ListView list = notifications.findViewById(R.id.adminnotification);
        assertTrue(Screens.await(() -> row(list, "Dana Doctor cancelled the booking") != null));
        row(list, "Dana Doctor sent you a message").findViewById(R.id.contentLay).performClick();
        // No intent shows a message row does nothing on tap.
        assertNull(shadowOf(notifications).getNextStartedActivity());

        row(list, "Dana Doctor cancelled the booking").findViewById(R.id.contentLay).performClick();
        Intent next = shadowOf(notifications).getNextStartedActivity();
        assertEquals(BookingDetails.class.getName(), next.getComponent().getClassName());
        // Booking details take the booking under a different extra key, ValuesBookingDetails.
        assertEquals(booking, ((HashMap<?, ?>) next.getSerializableExtra("ValuesBookingDetails")).get("booking_id"));
    }

    @Test
    public void signedOutUserIsSentToLogin() {
        // With GetSet reset there is no user, so the screen must redirect at once instead of
        // loading.
        AdminNotification notifications = Robolectric.buildActivity(AdminNotification.class,
                new Intent(RuntimeEnvironment.getApplication(), AdminNotification.class).putExtra("type", "notify")).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(notifications).getNextStartedActivity().getComponent().getClassName());
        assertTrue(notifications.isFinishing());
    }
}
