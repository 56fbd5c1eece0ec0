/*
 * Covers paying for a booking on the card screen, where the card-token request to Stripe cannot
 * finish in a test. HeldTokenRequest is a Robolectric shadow of Stripe whose createToken only
 * stores the card and callback, so a test can answer later with a Token it built. Tests without
 * the shadow let the real request fail. payFor seeds a session, books the doctor for the next
 * Monday at 11:00, enters a card and taps pay. The tests then read the stored booking's pay token
 * and status from the backend, including a request paid later from its details.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pritario.app.Utils.GetSet;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /** Keeps the card and callback StripeActivity hands to Stripe, so the test itself can answer with a token. */
    @Implements(Stripe.class)
    public static class HeldTokenRequest {
        /**
         * Static, because Robolectric creates the shadow per Stripe instance and the test has no
         * handle on it.
         */
        static Card card;
        static TokenCallback callback;

        @Implementation
        protected void createToken(Card card, TokenCallback callback) {
            // Nothing is sent; the payment waits until the test calls the stored callback.
            HeldTokenRequest.card = card;
            HeldTokenRequest.callback = callback;
        }
    }

    @Before
    public void reset() {
        GetSet.reset();
        // illnessArray is static, so illnesses picked in one test would otherwise still be
        // selected in the next.
        AppointmentActivity.illnessArray.clear();
        // Cleared so the non-null check in the later test proves a new token request was made.
        HeldTokenRequest.callback = null;
    }

    /** Books the doctor on the next Monday at the shown time and pays with a card; returns the payment screen. */
    private Activity payFor(String doctor, String patient) {
        TestAccounts.session(patient, "user");
        // The 11:00 slot lies inside the 09:00 to 12:00 hours the tests give the doctor, and the
        // label must match the slot chosen.
        Activity stripe = BookingScreens.book(BookingScreens.openAppointment(doctor), BookingBackend.nextMonday(11, 0), "11:00 AM");
        BookingScreens.enterCard(stripe);
        Screens.tap(stripe.findViewById(R.id.payOk));
        return stripe;
    }

    private static Token token(String id) {
        // The id given here is what the backend should store as the booking's paytoken.
        return new Token(id, false, new Date(), false, HeldTokenRequest.card);
    }

    /**
     * The shadow applies only to tests that name it in Config, so the unpaid test reaches the real
     * Stripe code.
     */
    @Test
    @Config(shadows = HeldTokenRequest.class)
    public void paidBookingIsMadeAndListed() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        Activity stripe = payFor(BookingBackend.newDoctor("instant", "09:00", "12:00"), patient);
        // The card handed to Stripe holds what enterCard typed, ending in 4242.
        assertEquals("4242", HeldTokenRequest.card.getLast4());

        HeldTokenRequest.callback.onSuccess(token("tok_paid"));

        Activity done = BookingScreens.next(stripe);
        assertEquals(PaymentSuccess.class, done.getClass());
        JSONObject booking = BookingBackend.bookings(patient, "user").getJSONObject(0);
        assertEquals("tok_paid", booking.getString("paytoken"));
        // An instant doctor's booking is stored as accepted once paid.
        assertEquals("accepted", booking.getString("status"));
        Activity home = BookingScreens.bookingsTab(false);
        assertTrue(Screens.await(() -> Screens.texts(home).contains("Dr.Robin Lee")));
    }

    @Test
    public void unpaidPaymentBooksNothing() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        Activity stripe = payFor(BookingBackend.newDoctor("instant", "09:00", "12:00"), patient);

        // The real request fails without a network, shown as an APIConnectionException toast; the
        // pay button is enabled again and no booking exists.
        assertTrue(Screens.await(() -> stripe.findViewById(R.id.payOk).isEnabled()));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("APIConnectionException"));
        assertEquals(0, BookingBackend.bookings(patient, "user").length());
    }

    @Test
    @Config(shadows = HeldTokenRequest.class)
    public void acceptedRequestIsPaidFromItsDetails() throws Exception {
        String doctor = BookingBackend.newDoctor("request", "09:00", "12:00");
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        String id = BookingBackend.book(patient, doctor, BookingBackend.nextMonday(9, 0), "");
        // The doctor accepts the request through the cancelbooking endpoint with status accepted.
        Screens.post("cancelbooking", "user_id", doctor, "booking_id", id, "status", "accepted");
        TestAccounts.session(patient, "user");
        Activity home = BookingScreens.bookingsTab(false);
        assertTrue(Screens.await(() -> Screens.texts(home).contains("Dr.Robin Lee")));
        BookingScreens.tap(home.findViewById(R.id.recyclerViewBooking), "Dr.Robin Lee");
        Activity details = BookingScreens.next(home);
        // Pay now appears only for an accepted, unpaid booking, and only after the details load,
        // so it is awaited.
        assertTrue(Screens.await(() -> details.findViewById(R.id.textViewButtonPayNow).isShown()));

        details.findViewById(R.id.textViewButtonPayNow).performClick();
        Activity stripe = BookingScreens.next(details);
        BookingScreens.enterCard(stripe);
        stripe.findViewById(R.id.payOk).performClick();
        assertNotNull(HeldTokenRequest.callback);
        HeldTokenRequest.callback.onSuccess(token("tok_later"));

        assertEquals(PaymentSuccess.class, BookingScreens.next(stripe).getClass());
        // The token lands on the existing booking by id rather than creating a new one.
        assertEquals("tok_later", BookingBackend.booking(patient, id).getString("paytoken"));
    }
}
