/*
 * Checks which screen each kind of push opens, by feeding data messages straight to the messaging
 * service and reading what it posts. push builds the nested payload and hands it to the service on
 * the test thread. opened then reads back the intent saved in each posted notification's content
 * intent. only expects exactly one notification, so a test that pushes twice cancels all
 * notifications in between. Incoming calls start a screen directly, so that test reads the
 * application's started-activity queue instead.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.helper.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void reset() {
        GetSet.reset();
        // The service's choices depend on these static flags, as the last tests show, so each test
        // starts with both false.
        ConversationActivity.isOnChat = false;
        CallActivity.isInCall = false;
    }

    /** Hands the push service a data message as FCM delivers it: data["data"] = {"message": {...}, "type"}. */
    static void push(String type, String message, String id, String... more) throws Exception {
        // Every message carries the same sender_id, room_id and user_name: sender_id reappears as
        // a call's receiver_id, and room_id as the call room and as a request's booking id.
        JSONObject inner = new JSONObject().put("message", message).put("type", type).put("id", id)
                .put("sender_id", "102").put("room_id", "room-7").put("user_name", "Dana Doctor");
        // Extra fields come as name, value pairs; an odd count leaves the last name without a
        // value and indexes past the array.
        for (int i = 0; i < more.length; i += 2) {
            inner.put(more[i], more[i + 1]);
        }
        RemoteMessage remote = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("data", new JSONObject().put("message", inner).put("type", type).toString()).build();
        // setupService creates the service and runs its onCreate, then onMessageReceived is called
        // directly on the test thread.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(remote);
    }

    /** The screens the posted notifications open, oldest first. */
    static List<Intent> opened() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Intent> out = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            // Each notification's pending intent is read through its shadow; a notification posted
            // with no screen to open gives null here.
            out.add(shadowOf(n.contentIntent).getSavedIntent());
        }
        return out;
    }

    static Intent only() {
        List<Intent> all = opened();
        // Exactly one notification must be present, so anything left from an earlier push in the
        // same test makes this fail.
        assertEquals(1, all.size());
        return all.get(0);
    }

    static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void reviewOpensTheReviews() throws Exception {
        push("review", "Pat Patient " + RuntimeEnvironment.getApplication().getString(R.string.reviewsentmsg), "900");
        assertEquals(ReviewListActivity.class.getName(), screen(only()));
    }

    @Test
    public void prescriptionOpensItsBooking() throws Exception {
        push("prescription", RuntimeEnvironment.getApplication().getString(R.string.prescaddmsg), "900");
        Intent intent = only();
        assertEquals(PrescriptionActivity.class.getName(), screen(intent));
        // The booking id reaches the prescription screen inside a HashMap under the extra "data".
        assertEquals("900", ((HashMap<?, ?>) intent.getSerializableExtra("data")).get("booking_id"));
    }

    @Test
    public void adminMessageOpensTheNotifications() throws Exception {
        push("admin", "The clinic closes early today", "");
        Intent intent = only();
        assertEquals(AdminNotification.class.getName(), screen(intent));
        // An admin push needs no id; its screen is given the type "notify".
        assertEquals("notify", intent.getStringExtra("type"));
    }

    @Test
    public void chatOpensTheConversation() throws Exception {
        push("chat", "Dana Doctor: See you soon", "900");
        Intent intent = only();
        assertEquals(ConversationActivity.class.getName(), screen(intent));
        assertEquals("900", intent.getStringExtra("id"));
    }

    @Test
    public void incomingCallOpensTheCallScreenWithoutNotification() throws Exception {
        push("call", "Dana Doctor is calling you", "");
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), screen(call));
        // A call starts the call screen through the application instead of posting a notification,
        // with "receive" as its side and the sender's id as receiver_id.
        assertEquals("receive", call.getStringExtra("from"));
        assertEquals("room-7", call.getStringExtra("room_id"));
        assertEquals("102", call.getStringExtra("receiver_id"));
        assertTrue(opened().isEmpty());
    }

    @Test
    public void chatPushWhileTheChatIsOnScreenOpensNoConversation() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        String booking = ChatBackend.newBooking(patient);
        TestAccounts.session(patient, "user");
        // A real patient and booking are created so the chat screen is open on that booking before
        // the push for it arrives.
        ChatTest.openChat(booking, "notification");
        push("chat", "Dana Doctor: See you soon", booking);
        // The service posts the message with no screen to open (on a device the pending intent then fails).
        assertNull(only());
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is still posted with the message as its text; only the screen to open
        // is missing.
        assertEquals("Dana Doctor: See you soon", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void bookingPushesPickTheBookingAndTheCaller() throws Exception {
        push("reservation", "Pat Patient requested an appointment", "900", "trigger_type", "request");
        Intent request = only();
        // A request push takes its booking id from room_id ("room-7"), not from id, and marks the
        // screen as coming from HostCalendar.
        assertEquals("room-7", ((HashMap<?, ?>) request.getSerializableExtra("ValuesBookingDetails")).get("booking_id"));
        assertEquals("HostCalendar", request.getStringExtra("from"));
        ((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push("accept", "Dana Doctor accepted your booking", "901");
        Intent accepted = only();
        assertEquals(BookingDetails.class.getName(), screen(accepted));
        // An accepted booking instead uses id as booking_id on the booking details screen, marked
        // as coming from TripFragment.
        assertEquals("901", ((HashMap<?, ?>) accepted.getSerializableExtra("ValuesBookingDetails")).get("booking_id"));
        assertEquals("TripFragment", accepted.getStringExtra("from"));
    }

    @Test
    public void callDuringACallIsDropped() throws Exception {
        CallActivity.isInCall = true;
        push("call", "Dana Doctor is calling you", "");
        // With a call already on, the push neither starts a screen nor posts a notification.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(opened().isEmpty());
    }
}
