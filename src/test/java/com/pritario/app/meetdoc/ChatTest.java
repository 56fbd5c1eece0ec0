/*
 * Runs the chat screens under Robolectric against the live server. Each test makes a new patient,
 * books doctor 102 with ChatBackend to get a chat id, signs in through TestAccounts, opens
 * ConversationActivity and polls with Screens.await until server replies reach the views. Some
 * tests then switch the session to the doctor, or act as the doctor's device over a raw socket, to
 * check the other side. ConversationActivity keeps static fields that outlive a single test, so
 * they are reset before each one.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONObject;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void reset() {
        // The static fields on GetSet and ConversationActivity carry over between tests in one
        // JVM. Without this reset, the "fr" chosen in chosenChatLanguageIsKept would be present at
        // the start of later tests.
        GetSet.reset();
        ConversationActivity.isOnChat = false;
        ConversationActivity.chatlanguageStr = "none";
    }

    /** The inbox row showing the given last message. */
    static View inboxRow(RecyclerView list, String lastMessage) {
        // Only rows currently attached to the RecyclerView are searched, so a row scrolled out of
        // view is not found. The method returns null when nothing matches, and callers wait for a
        // non-null result.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView last = list.getChildAt(i).findViewById(R.id.messageLastMessage);
            // contentEquals compares directly against the CharSequence. The null check skips child
            // views that have no last-message field.
            if (last != null && lastMessage.contentEquals(last.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static ConversationActivity openChat(String chatId, String from) {
        // setup() runs create, start and resume, so the returned screen is live and has begun its
        // loading. The "from" extra names the screen that opened it.
        return Robolectric.buildActivity(ConversationActivity.class, new Intent(RuntimeEnvironment.getApplication(), ConversationActivity.class)
                .putExtra("id", chatId).putExtra("from", from)).setup().get();
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.messageEdit)).setText(text);
        // Only the text is set before the click. Whether the message is sent, cleared or refused
        // is decided by the screen's click handling.
        chat.findViewById(R.id.send).performClick();
    }

    @Test
    public void messageSentByThePatientIsReadByTheDoctor() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        String booking = ChatBackend.newBooking(patient);
        String text = "Is the clinic open on Saturday? " + System.nanoTime();

        // The session is set before BookingDetails is built, so its requests are made as this
        // patient.
        TestAccounts.session(patient, "user");
        HashMap<String, String> values = new HashMap<>();
        values.put("booking_id", booking);
        BookingDetails details = Robolectric.buildActivity(BookingDetails.class, new Intent(RuntimeEnvironment.getApplication(), BookingDetails.class)
                .putExtra("ValuesBookingDetails", values).putExtra("FragmentStatus", "Current")).setup().get();
        assertTrue(Screens.await(() -> Screens.texts(details).contains("Dr.Dana Doctor")));
        // the booking's details, with its chat id, land
        assertTrue(Screens.await(() -> !BookingDetails.formList.isEmpty() && booking.equals(BookingDetails.formList.get(0).get("booking_id"))));
        details.findViewById(R.id.textViewButtonChat).performClick();
        // Screens.follow returns the activity that the click started, here the chat for this
        // booking.
        Activity chat = Screens.follow(details);
        send(chat, text);
        EditText box = chat.findViewById(R.id.messageEdit);
        // Both conditions must hold: an empty box alone does not prove the message was shown, and
        // a shown message alone does not prove the box was cleared.
        assertTrue(Screens.await(() -> box.length() == 0 && Screens.texts(chat).contains(text)));

        // The same test then switches to doctor 102's session, as a second device would. The
        // GetSet reset keeps any patient state from carrying over.
        GetSet.reset();
        TestAccounts.session("102", "doctor");
        DoctorMainActivity home = Robolectric.buildActivity(DoctorMainActivity.class).setup().get();
        DoctorMainActivity.bottomNav.setSelectedItemId(R.id.progressTabItem);
        RecyclerView inbox = home.findViewById(R.id.recyclerView);
        // The message text includes System.nanoTime(), so this row belongs to this run and not to
        // an earlier one.
        assertTrue(Screens.await(() -> inboxRow(inbox, text) != null));
        assertEquals("Test Patient", ((TextView) inboxRow(inbox, text).findViewById(R.id.messageUserName)).getText().toString());
        inboxRow(inbox, text).performClick();
        Activity doctorChat = Screens.follow(home);
        assertTrue(Screens.await(() -> Screens.texts(doctorChat).contains(text)));
    }

    @Test
    public void liveMessagesCrossTheSocketBothWays() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        String booking = ChatBackend.newBooking(patient);
        // The doctor's phone, in the chat's room as its chat screen would be.
        Socket doctor = IO.socket("https://api.example:8089");
        // Socket callbacks arrive on the socket's own thread while the test reads on the main
        // thread. The copy-on-write list makes those reads safe.
        List<JSONObject> received = new CopyOnWriteArrayList<>();
        doctor.on("message", args -> received.add((JSONObject) args[0]));
        // The join is sent on every connect event, so a reconnect rejoins the booking's room.
        doctor.on(Socket.EVENT_CONNECT, args -> doctor.emit("join", booking));
        doctor.connect();
        try {
            TestAccounts.session(patient, "user");
            ConversationActivity chat = openChat(booking, "BookingDetails");
            // The test waits for both the doctor's socket and the app's shared socket to connect.
            // A message sent earlier could be missed.
            assertTrue(Screens.await(() -> doctor.connected() && MeetDocApplication.getInstance().getSocket().connected()));
            // The half-second pause gives the doctor's join time to reach the server before the
            // patient sends.
            Screens.run(500);
            send(chat, "Running ten minutes late");
            assertTrue(Screens.await(() -> !received.isEmpty()));
            assertEquals("Running ten minutes late", received.get(0).getString("message"));
            assertEquals(patient, received.get(0).getString("sender_id"));
            // The receiver is the booking's doctor, 102, which the screen fills in without being
            // told.
            assertEquals("102", received.get(0).getString("receiver_id"));

            // The doctor's reply uses the same fields as the message just received, this time with
            // sender and receiver swapped.
            doctor.emit("message", new JSONObject().put("chat_id", booking).put("sender_id", "102")
                    .put("receiver_id", patient).put("message", "No problem").put("time", "1700000000"));
            assertTrue(Screens.await(() -> Screens.texts(chat).contains("No problem")));
        } finally {
            // Disconnecting in finally means a failed assertion does not leave a live socket
            // running into the next test.
            doctor.disconnect();
        }
    }

    @Test
    public void olderMessagesPageInAtTheTopAndBlankIsNotSent() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        String booking = ChatBackend.newBooking(patient);
        // Twenty-five messages are stored through the API before the chat opens, so they all count
        // as history.
        for (int i = 1; i <= 25; i++) {
            Screens.post("sendmessage", "chat_id", booking, "sender_id", patient, "receiver_id", "102", "message", "#" + i);
        }
        TestAccounts.session(patient, "user");
        ConversationActivity chat = openChat(booking, "BookingDetails");
        RecyclerView list = chat.findViewById(R.id.recyclerView);
        // The first page holds the 20 newest messages, #6 to #25, because 25 − 20 + 1 = 6.
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 20));
        assertTrue(Screens.texts(chat).contains("#25"));
        assertEquals("#6", chat.messageList.get(0).get("message"));

        // Scrolling far up reaches the top and loads the older page. The 5 remaining messages are
        // added in front, giving #1 at index 0 and #25 at index 24.
        list.scrollBy(0, -100000);
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 25));
        assertEquals("#1", chat.messageList.get(0).get("message"));
        assertEquals("#25", chat.messageList.get(24).get("message"));

        // A message of only spaces counts as blank: the box shows an error and the count stays at
        // 25.
        send(chat, "   ");
        // Waiting a full second lets any send that had started reach the list before the count is
        // checked.
        Screens.run(1000);
        assertEquals(chat.getString(R.string.emptymessage), ((EditText) chat.findViewById(R.id.messageEdit)).getError().toString());
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void chosenChatLanguageIsKept() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        String booking = ChatBackend.newBooking(patient);
        TestAccounts.session(patient, "user");
        ConversationActivity chat = openChat(booking, "BookingDetails");
        chat.findViewById(R.id.languageTxt).performClick();
        Activity languages = Screens.follow(chat);
        RecyclerView list = languages.findViewById(R.id.recyclerView);
        // Four language rows are expected. The check below compares texts at indexes 1 to 4 with
        // those rows' labels.
        assertTrue(Screens.await(() -> list.getChildCount() == 4));
        assertEquals(List.of("none", "English", "French", "Arabic").toString(), Screens.texts(languages).subList(1, 5).toString());
        // Row 2 is French. Tapping it closes the picker and sets the static language code to "fr".
        list.getChildAt(2).performClick();
        assertTrue(languages.isFinishing());
        assertEquals("fr", ConversationActivity.chatlanguageStr);
        // The static value is cleared before reopening the chat. If it reads "fr" again
        // afterwards, the chat restored it itself and it is not left over in memory.
        ConversationActivity.chatlanguageStr = "none";
        openChat(booking, "BookingDetails");
        assertEquals("fr", ConversationActivity.chatlanguageStr);
    }
}
