/*
 * Robolectric tests that book a space as patient 101: a stay priced per night that includes
 * weekend nights, an hourly space booked by time slot, and a stay longer than the space allows.
 * Each test opens the space, opens the booking calendar, moves to next month and picks dates with
 * SpaceScreens, then either follows the price sheet to the review-and-pay screen or checks the
 * refusal. The static flags cleared in setup make each test wait for its own data.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SpaceBookingTest {

    @Before
    public void reset() {
        GetSet.reset();
        // openSpace waits until this becomes "true", so clearing it makes every test wait for the
        // email status to load again.
        Constants.EMAIL_VERIFIED = "";
        StripeActivity.completePayment = false;
        TestAccounts.session("101", "user");
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The review-and-pay page for the sheet's choice, once the price has landed. */
    private static ProceedToPay pay(PlaceDetail detail) {
        // Follows the activity that detail started and waits for the price to load, which shows
        // the page's parent layout.
        ProceedToPay pay = (ProceedToPay) Screens.follow(detail);
        assertTrue(Screens.await(() -> pay.findViewById(R.id.parentLayout).isShown()));
        return pay;
    }

    @Test
    public void nightsWithAWeekendAreBookedAndPaidThroughStripeUnpaid() {
        PlaceDetail detail = SpaceScreens.openSpace("201");
        detail.findViewById(R.id.bookTrip).performClick();
        Screens.run(300);
        // Moves the calendar to next month, the month that SpaceScreens.nextMonth returns dates
        // in.
        detail.calendar.getRightArrowButton().performClick();
        SpaceScreens.pick(detail.calendar, SpaceScreens.nextMonth(Calendar.THURSDAY, 0));
        // Picking the first Thursday and the Sunday three days later gives the nights of Thursday,
        // Friday and Saturday.
        SpaceScreens.pick(detail.calendar, SpaceScreens.nextMonth(Calendar.THURSDAY, 3));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("3 nights", text(sheet, R.id.totalPrice));
        sheet.findViewById(R.id.choose).performClick();
        ProceedToPay pay = pay(detail);
        // Thursday at $80, Friday and Saturday at the $95 weekend price; 8% service, 2% tax, $15 cleaning, $100 deposit.
        assertTrue(Screens.texts(pay).contains("1 Guests . 3 Nights . $412"));
        pay.findViewById(R.id.totalPriceLay).performClick();
        assertEquals("1 * nights(List Price)", text(pay.priceDialog, R.id.normalPriceText));
        assertEquals("2 * nights (Weekend Price)", text(pay.priceDialog, R.id.weekendFeeText));
        assertEquals("$270", text(pay.priceDialog, R.id.stayFee_deposit));
        pay.findViewById(R.id.bookTripLay).performClick();
        Intent stripe = shadowOf(pay).getNextStartedActivity();
        assertEquals(StripeActivity.class.getName(), stripe.getComponent().getClassName());
        // The booking data is passed to Stripe as a HashMap, and its grand total matches the total
        // shown on the page.
        HashMap<String, String> data = (HashMap<String, String>) stripe.getSerializableExtra(Constants.TAG_DATA);
        assertEquals("201", data.get("list_id"));
        assertEquals("412", data.get("grand_total"));
        assertEquals("reservation", data.get("type"));
    }

    @Test
    public void anHourlySpaceIsBookedByTheSlotAtItsHourPrice() {
        PlaceDetail detail = SpaceScreens.openSpace("202");
        detail.findViewById(R.id.bookTrip).performClick();
        Screens.run(300);
        detail.calendar.getRightArrowButton().performClick();
        SpaceScreens.pick(detail.calendar, SpaceScreens.nextMonth(Calendar.TUESDAY, 0));
        // Picking a single day on an hourly space opens a dialog that lists time slots instead of
        // the nights sheet.
        RecyclerView slots = ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
        Screens.run(300);
        slots.getChildAt(0).findViewById(R.id.choose).performClick();
        // The intent is peeked rather than taken, so pay() can still follow it to the pay screen.
        Intent next = shadowOf(detail).peekNextStartedActivity();
        assertEquals("09:00-12:00", next.getStringExtra("booking_timing"));
        assertEquals(next.getStringExtra("start_date"), next.getStringExtra("end_date"));
        ProceedToPay pay = pay(detail);
        // Three hours at €20, plus 8% service and 2% tax.
        assertTrue(Screens.texts(pay).contains("1 Guests . 3 Hours . €66"));
        assertEquals("20/hr  x 3", text(pay.priceDialog, R.id.stayFeeText));
    }

    @Test
    public void aStayLongerThanTheMaximumIsRefused() {
        PlaceDetail detail = SpaceScreens.openSpace("201");
        detail.findViewById(R.id.bookTrip).performClick();
        Screens.run(300);
        detail.calendar.getRightArrowButton().performClick();
        SpaceScreens.pick(detail.calendar, SpaceScreens.nextMonth(Calendar.MONDAY, 0));
        // First Monday + 31 days always falls in the month after next, so the calendar has to move
        // forward once more.
        detail.calendar.getRightArrowButton().performClick();
        SpaceScreens.pick(detail.calendar, SpaceScreens.nextMonth(Calendar.MONDAY, 31));
        ShadowDialog.getLatestDialog().findViewById(R.id.choose).performClick();
        // The check-out is 31 nights after check-in, one more than the space's maximum of 30, so a
        // toast refuses it and nothing starts.
        assertEquals(detail.getString(R.string.maximum_stay_error) + " 30 nights", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }
}
