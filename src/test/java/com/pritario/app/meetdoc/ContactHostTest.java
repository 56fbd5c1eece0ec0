/*
 * Checks ContactHost's message box as PlaceDetail would open it. The listing is fetched from the
 * server and parsed with ApiParsing, and the booking dates and counts are passed as extras. Signed
 * in as 102, the test shows that a blank message is refused on the screen without any request, and
 * that a real message gets the server's refusal as a toast before the screen closes.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;


import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
public class ContactHostTest {

    @Before
    public void reset() {
        GetSet.reset();
    }

    /** ContactHost as PlaceDetail starts it for the seeded listing, with free nights far ahead. */
    static ContactHost open() throws Exception {
        // The listing is fetched using GetSet's current user id, so the session must be set before
        // calling open().
        HashMap<String, String> listing = new ApiParsing(RuntimeEnvironment.getApplication())
                .getPlaceDetail(Screens.post("listdetail", "user_id", GetSet.getUserId(), "list_id", "201").toString());
        long day = 86400000L;
        // Multiplying by the long day keeps the arithmetic in long. The stay begins 500 to 3499
        // days from now, far beyond the bookings other tests make.
        long in = System.currentTimeMillis() + (500 + new Random().nextInt(3000)) * day;
        // No time zone is set, so the dates are formatted in the JVM's default zone.
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactHost.class)
                .putExtra("from", "PlaceDetail").putExtra(Constants.TAG_DATA, listing)
                .putExtra("start_date", format.format(in)).putExtra("end_date", format.format(in + 2 * day))
                .putExtra("guest_count", "2").putExtra("booking_timing", "").putExtra("total_days", 2)
                .putExtra("weekend_count", 0).putExtra("duration_type", "pernight");
        return Robolectric.buildActivity(ContactHost.class, intent).setup().get();
    }

    static void send(ContactHost screen, String text) {
        ((EditText) screen.findViewById(R.id.messageEdit)).setText(text);
        screen.findViewById(R.id.sendMessage).performClick();
    }

    @Test
    public void blankMessageStaysAndRefusedOneIsShown() throws Exception {
        TestAccounts.session("102", "doctor");
        ContactHost screen = open();
        send(screen, "  ");
        // The pause lets any request that was started finish. No error toast and a screen that
        // stays open show the blank text never left the screen.
        Screens.run(1000);
        assertEquals(screen.getString(R.string.emptymessage), ((EditText) screen.findViewById(R.id.messageEdit)).getError().toString());
        assertFalse(screen.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        send(screen, "Can I stay at my own place?");
        // The server's answer both closes the screen and shows its message, so the toast is
        // checked only after the screen is finishing.
        assertTrue(Screens.await(screen::isFinishing));
        assertEquals("You cannot contact yourself", ShadowToast.getTextOfLatestToast());
    }
}
