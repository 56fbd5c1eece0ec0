/*
 * Checks the patient inbox: the empty state for a new patient, then paging after eleven bookings
 * are made through ChatBackend. The first load holds ten messages. Scrolling to the last row loads
 * the eleventh, and eleven distinct message_id values show that no row was repeated.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

    @Before
    public void reset() {
        // Clears the session held in GetSet, so TestAccounts.session sets it fresh.
        GetSet.reset();
    }

    @Test
    public void patientsInboxIsEmptyThenPagesInTens() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        TestAccounts.session(patient, "user");
        UserMainActivity home = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        UserMainActivity.bottomNav.setSelectedItemId(R.id.inboxTabItem);
        // A new patient has no chats, so nullLay and the no-messages text are shown.
        assertTrue(Screens.await(() -> home.findViewById(R.id.nullLay).isShown()));
        assertTrue(Screens.texts(home).contains(home.getString(R.string.chat_no_messages)));

        // Eleven bookings are one more than a page of ten, so exactly one further page is needed.
        for (int i = 0; i < 11; i++) {
            ChatBackend.newBooking(patient);
        }
        UserMessage inbox = (UserMessage) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // onRefresh reloads from the first page, so the list picks up bookings made after the
        // inbox opened.
        inbox.onRefresh();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        assertTrue(Screens.await(() -> UserMessage.messageAry.size() == 10 && list.isShown()));
        assertTrue(!home.findViewById(R.id.nullLay).isShown());

        // Scrolling to index 9, the last loaded row, makes the inbox fetch the next page.
        list.scrollToPosition(9);
        // Waits until the eleventh row is in and no null entry remains in messageAry.
        assertTrue(Screens.await(() -> UserMessage.messageAry.size() == 11 && !UserMessage.messageAry.contains(null)));
        Set<String> chats = new HashSet<>();
        for (HashMap<String, String> row : UserMessage.messageAry) {
            chats.add(row.get("message_id"));
        }
        // A set of 11 ids means no message came twice across the two pages.
        assertEquals(11, chats.size());
    }
}
