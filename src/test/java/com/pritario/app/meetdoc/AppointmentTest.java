/*
 * Drives the appointment booking flow under Robolectric, with helper backends that create doctors
 * and patient sessions. Each test creates a doctor in "instant" or "request" mode open from 09:00
 * to 12:00, logs in a new patient and opens AppointmentActivity. An instant booking must reach
 * StripeActivity showing the same total. A request must reach PaymentSuccess and store a pending,
 * unpaid booking. Validation toasts must appear in order for a closed day, a missing time and a
 * missing reason.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.pritario.app.Utils.GetSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AppointmentTest {

    @Before
    public void reset() {
        // GetSet's session and AppointmentActivity's static illnessArray outlive a single test, so
        // they are cleared to keep one test's login and chosen reasons out of the next.
        GetSet.reset();
        AppointmentActivity.illnessArray.clear();
    }

    @Test
    public void instantDoctorIsBookedThroughPayment() throws Exception {
        String doctor = BookingBackend.newDoctor("instant", "09:00", "12:00");
        TestAccounts.session(TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1"), "user");
        AppointmentActivity appointment = BookingScreens.openAppointment(doctor);
        // The total shown on the appointment screen must match the amount the payment screen
        // charges.
        assertTrue(Screens.texts(appointment).contains("Total: $46"));

        Activity next = BookingScreens.book(appointment, BookingBackend.nextMonday(9, 30), "09:30 AM");

        assertEquals(StripeActivity.class, next.getClass());
        assertTrue(Screens.texts(next).contains("Pay $46"));
    }

    @Test
    public void requestIsSentUnpaidForTheDoctorToAccept() throws Exception {
        String doctor = BookingBackend.newDoctor("request", "09:00", "12:00");
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        TestAccounts.session(patient, "user");

        Activity next = BookingScreens.book(BookingScreens.openAppointment(doctor), BookingBackend.nextMonday(10, 0), "10:00 AM");

        assertEquals(PaymentSuccess.class, next.getClass());
        JSONObject booking = BookingBackend.bookings(patient, "user").getJSONObject(0);
        assertEquals("pending", booking.getString("status"));
        // A request is stored with an empty paytoken because nothing has been paid yet.
        assertEquals("", booking.getString("paytoken"));
        // The slot picked as "10:00 AM" on screen is stored as "10:00".
        assertEquals("10:00", booking.getString("time"));
    }

    @Test
    public void onlyOpenDaysAndAllThreeChoicesBook() throws Exception {
        TestAccounts.session(TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1"), "user");
        AppointmentActivity appointment = BookingScreens.openAppointment(BookingBackend.newDoctor("instant", "09:00", "12:00"));
        Calendar sunday = BookingBackend.nextMonday(9, 0);
        // The day before the Monday is a Sunday, which is expected to be rejected as not available
        // with the date field left empty.
        sunday.add(Calendar.DAY_OF_MONTH, -1);

        BookingScreens.pickDate(appointment, sunday);
        assertEquals(appointment.getString(R.string.appointment_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) appointment.findViewById(R.id.dateTxt)).getText().toString());

        BookingScreens.pickDate(appointment, BookingBackend.nextMonday(9, 0));
        appointment.findViewById(R.id.book).performClick();
        assertEquals(appointment.getString(R.string.appointment_choose_time), ShadowToast.getTextOfLatestToast());
        Screens.run(1100);
        BookingScreens.tap(appointment.findViewById(R.id.timeView), "11:30 AM");
        // Once a time is picked, the next booking attempt moves on to the missing-reason toast.
        appointment.findViewById(R.id.book).performClick();
        assertEquals(appointment.getString(R.string.appointment_choose_reason), ShadowToast.getTextOfLatestToast());
    }
}
