package com.pritario.app.meetdoc;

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

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Before
    public void reset() {
        GetSet.reset();
        ConversationActivity.isOnChat = false;
        ConversationActivity.chatlanguageStr = "none";
    }

    static void login(String id, String type) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MeetDocPref", 0).edit()
                .putBoolean("isLogged", true).putString("user_type", type).putString("user_id", id).commit();
        GetSet.setLogged(true);
        GetSet.setUserId(id);
        GetSet.setUserType(type);
    }

    /** The inbox row showing the given last message. */
    static View inboxRow(RecyclerView list, String lastMessage) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView last = list.getChildAt(i).findViewById(R.id.messageLastMessage);
            if (last != null && lastMessage.contentEquals(last.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.messageEdit)).setText(text);
        chat.findViewById(R.id.send).performClick();
    }

    @Test
    public void messageSentByThePatientIsReadByTheDoctor() throws Exception {
        String patient = ChatBackend.newPatient("Polly");
        String booking = ChatBackend.newBooking(patient);
        String text = "Is the clinic open on Saturday? " + System.nanoTime();

        login(patient, "user");
        HashMap<String, String> values = new HashMap<>();
        values.put("booking_id", booking);
        BookingDetails details = Robolectric.buildActivity(BookingDetails.class, new Intent(RuntimeEnvironment.getApplication(), BookingDetails.class)
                .putExtra("ValuesBookingDetails", values).putExtra("FragmentStatus", "Current")).setup().get();
        assertTrue(Screens.await(() -> Screens.texts(details).contains("Dr.Dana Doctor")));
        details.findViewById(R.id.textViewButtonChat).performClick();
        Activity chat = Screens.follow(details);
        send(chat, text);
        assertTrue(Screens.await(() -> Screens.texts(chat).contains(text)));

        GetSet.reset();
        login("102", "doctor");
        DoctorMainActivity home = Robolectric.buildActivity(DoctorMainActivity.class).setup().get();
        DoctorMainActivity.bottomNav.setSelectedItemId(R.id.progressTabItem);
        RecyclerView inbox = home.findViewById(R.id.recyclerView);
        assertTrue(Screens.await(() -> inboxRow(inbox, text) != null));
        assertTrue(Screens.texts(home).contains("Polly Tester"));
        inboxRow(inbox, text).performClick();
        Activity doctorChat = Screens.follow(home);
        assertTrue(Screens.await(() -> Screens.texts(doctorChat).contains(text)));
    }
}
