/*
 * Checks the Trips tab of the user's home screen: a trip's card and reservation page, cancelling a
 * paid booking not yet begun, and a review written from a trip that then shows on the space.
 * Before each test the static GetSet and StripeActivity.completePayment are cleared and user 101
 * is signed in. trip() builds the home screen, opens Trips and returns one card, keeping the
 * activity in home for Screens.follow.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SpaceTripsTest {
    /**
     * Set only by trip(), so a test must call trip() before using it.
     */
    UserMainActivity home;

    @Before
    public void reset() {
        GetSet.reset();
        StripeActivity.completePayment = false;
        TestAccounts.session("101", "user");
    }

    @Test
    public void aPaidTripNotYetBegunIsCancelledAndRefunded() throws Exception {
        String guest = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        // The booking is made straight on the server, paid with a test token, for dates next month
        // so it has not begun; its order_id is checked after cancelling.
        String order = Screens.post("bookappointment", "user_id", guest, "type", "reservation", "list_id", "201",
                "start_date", day.format(SpaceScreens.nextMonth(Calendar.MONDAY, 0)), "end_date", day.format(SpaceScreens.nextMonth(Calendar.MONDAY, 2)),
                "guest_count", "1", "booking_timing", "", "paytoken", "tok_test").getJSONObject("result").getString("order_id");
        // The session switches to the new guest before trip() builds the screen, so the Trips list
        // is this guest's.
        TestAccounts.session(guest, "user");
        trip().findViewById(R.id.mainLay).performClick();
        Activity reservation = Screens.follow(home);
        assertTrue(Screens.await(() -> reservation.findViewById(R.id.cancelLay).isShown()));
        reservation.findViewById(R.id.cancelLay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.await(reservation::isFinishing));
        assertEquals("Refunded", Screens.post("getbookingdetails", "user_id", guest, "type", "inquiry", "id", order)
                .getJSONObject("result").getString("status"));
    }

    /** The user's first trip on the Trips page (the patient's seed trip: three nights at the flat, accepted and paid, over). */
    private View trip() {
        home = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        home.findViewById(R.id.tripsTxt).performClick();
        // TripFragment.tripAry fills once the trips answer lands; waiting on it keeps the list
        // from being read empty.
        assertTrue(Screens.await(() -> !TripFragment.tripAry.isEmpty()));
        Screens.run(300);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null for a row not yet laid out, which is why
        // the looper ran 300 ms first; position 1 is the card the tests treat as the first trip.
        return list.findViewHolderForAdapterPosition(1).itemView;
    }

    @Test
    public void aTripIsListedAndOpensItsReservation() {
        View trip = trip();
        assertTrue(Screens.texts(home).containsAll(java.util.List.of("Dana Doctor", "$ 379")));
        assertTrue(Screens.texts(home).contains("14 Main Street, Springfield, IL, United States"));
        trip.findViewById(R.id.mainLay).performClick();
        Activity reservation = Screens.follow(home);
        assertTrue(Screens.await(() -> Screens.texts(reservation).contains("Quiet flat near the hospital")));
        assertTrue(Screens.texts(reservation).contains("Accepted"));
        // The summary joins guests, nights and price with " . ", matching the card's total of
        // $379.
        assertTrue(Screens.texts(reservation).contains("2 Guests . 3 Nights . $379"));
    }

    @Test
    public void aReviewWrittenOnATripIsReadOnTheSpace() throws Exception {
        TextView write = trip().findViewById(R.id.writeReview);
        assertTrue(write.isShown());
        write.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Screens.run(300);
        View stars = dialog.findViewById(R.id.ratingBar);
        long now = SystemClock.uptimeMillis();
        // One ACTION_UP at 70% of the bar's width sets the rating; the server is then expected to
        // hold 4.0.
        stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() * 0.7f, 1, 0));
        // nanoTime makes the text unique, so the search below finds this run's review and not an
        // earlier one.
        String text = "Quiet nights " + System.nanoTime();
        ((EditText) dialog.findViewById(R.id.review)).setText(text);
        dialog.findViewById(R.id.submit).performClick();
        assertTrue(Screens.await(() -> !dialog.isShowing()));
        // Once the review is sent, the card's button must read R.string.read_review.
        assertEquals(home.getString(R.string.read_review), write.getText().toString());
        String reviews = Screens.post("readreview", "list_id", "201", "offset", "0", "limit", "10").toString();
        assertTrue(reviews.contains(text));
        assertTrue(reviews.contains("\"review_rating\":\"4.0\""));
    }
}
