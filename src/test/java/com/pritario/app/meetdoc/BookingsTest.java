/*
 * End-to-end tests of booking status changes from both sides: a patient cancels a paid booking,
 * and a doctor accepts one pending request and declines another. Bookings are seeded through
 * BookingBackend. A session is then set with TestAccounts.session, and the home's bookings tab is
 * driven with BookingScreens. Each action is checked three ways: by its toast, by what the screen
 * shows, and by reading the booking's status back from the backend.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BookingsTest {

    @Before
    public void reset() {
        // GetSet holds the signed-in user statically, so it is cleared before each test to make
        // every session start fresh.
        GetSet.reset();
    }

    /** Opens the booking shown under the given name in the bookings tab. */
    private static Activity open(Activity home, String name) {
        // The list fills after loading, so the test waits for the name to appear before tapping
        // it.
        assertTrue(Screens.await(() -> Screens.texts(home).contains(name)));
        BookingScreens.tap(home.findViewById(R.id.recyclerViewBooking), name);
        Activity details = BookingScreens.next(home);
        assertTrue(Screens.await(() -> details.findViewById(R.id.contentLay).isShown()));
        return details;
    }

    @Test
    public void patientCancelsAnUpcomingBookingAndItsSlotFreesUp() throws Exception {
        String doctor = BookingBackend.newDoctor("instant", "09:00", "12:00");
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        Calendar at = BookingBackend.nextMonday(11, 0);
        // A non-empty paytoken books it as paid, which the details screen shows as "Paid".
        String id = BookingBackend.book(patient, doctor, at, "tok_seeded");
        TestAccounts.session(patient, "user");
        Activity home = BookingScreens.bookingsTab(false);
        Activity details = open(home, "Dr.Robin Lee");
        assertTrue(Screens.texts(details).contains("Paid"));

        BookingScreens.tap(details.findViewById(R.id.applyLay), "Cancel");

        assertTrue(Screens.await(() -> "Booking cancelled".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertFalse(details.findViewById(R.id.textViewButtonCancel).isShown());
        // The status is read straight from the backend, not from the screen.
        assertEquals("cancelled", BookingBackend.booking(patient, id).getString("status"));
        // A second patient books the very same slot. book throws if no booking_id comes back, so
        // success shows the cancelled slot was freed.
        BookingBackend.book(TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1"), doctor, at, "tok_other");
        Activity again = BookingScreens.bookingsTab(false);
        // A fresh bookings tab lists the old booking as Canceled and shows no exact "Cancel" text.
        assertTrue(Screens.await(() -> Screens.texts(again).contains("Canceled")));
        assertFalse(Screens.texts(again).contains("Cancel"));
    }

    @Test
    public void doctorAcceptsOneRequestAndDeclinesAnother() throws Exception {
        String doctor = BookingBackend.newDoctor("request", "09:00", "12:00");
        // Request-type doctor, empty paytoken: both bookings stay pending until the doctor acts.
        // They sit at 9:00 and 9:30, one 30-minute visit apart.
        String first = BookingBackend.book(TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1"), doctor, BookingBackend.nextMonday(9, 0), "");
        String second = BookingBackend.book(TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1"), doctor, BookingBackend.nextMonday(9, 30), "");
        TestAccounts.session(doctor, "doctor");
        Activity home = BookingScreens.bookingsTab(true);

        // Both patients are shown under the same name, so this opens the first one the list shows,
        // which the status check below expects to be the 9:00 booking.
        Activity details = open(home, "Test Patient");
        BookingScreens.tap(details.findViewById(R.id.applyLay), "Accept");
        assertTrue(Screens.await(() -> "Booking accepted".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals("accepted", BookingBackend.booking(doctor, first).getString("status"));

        Activity again = BookingScreens.bookingsTab(true);
        assertTrue(Screens.await(() -> Screens.texts(again).contains("Accepted")));
        // After the accept, the booking still waiting is found by its "Pending" label.
        Activity other = open(again, "Pending");
        BookingScreens.tap(other.findViewById(R.id.applyLay), "Decline");
        assertTrue(Screens.await(() -> "Booking declined".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        assertEquals("declined", BookingBackend.booking(doctor, second).getString("status"));
    }
}
