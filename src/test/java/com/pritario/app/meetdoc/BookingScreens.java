/*
 * Helpers that walk a patient or doctor through the booking screens with clicks, dialog buttons
 * and intents, the way a user would. They open a doctor's profile and reach AppointmentActivity,
 * set a date and time, tick an illness, submit, then follow whichever screen starts next. Screen
 * changes are read from the Robolectric shadow's queue of started activities and launched with
 * Screens.follow. Each helper therefore hands back the live next Activity for the caller to keep
 * driving.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Drives the booking screens as a person does. */
final class BookingScreens {
    private BookingScreens() {
    }

    /** Opens the doctor's profile as the search list does and taps Book. */
    static AppointmentActivity openAppointment(String doctorId) {
        // The name extra matches the Robin Lee doctor that BookingBackend.newDoctor creates; only
        // doctor_id picks the doctor.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), DoctorDetailsActivity.class)
                .putExtra("doctor_id", doctorId).putExtra("name", "Robin Lee");
        DoctorDetailsActivity details = Robolectric.buildActivity(DoctorDetailsActivity.class, in).setup().get();
        // Book is only shown once the details have loaded, so clicking earlier would hit a hidden
        // button.
        assertTrue(Screens.await(() -> details.findViewById(R.id.book).isShown()));
        details.findViewById(R.id.book).performClick();
        AppointmentActivity appointment = (AppointmentActivity) Screens.follow(details);
        assertTrue(Screens.await(() -> appointment.findViewById(R.id.mainLay).isShown()));
        return appointment;
    }

    static void pickDate(Activity screen, Calendar day) {
        screen.findViewById(R.id.dateTxt).performClick();
        // The date field opens a DatePickerDialog, taken as the latest dialog shown.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, as updateDate expects, so it passes straight through.
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.run(300);
    }

    /** Taps the shown text inside the view; the tap lands on the nearest view that listens for it. */
    static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no \"" + text + "\" shown", view != null);
        // Climbs from the matching text to the first ancestor with a click listener, so text
        // inside a row clicks the whole row. If nothing listens, the click falls on the topmost
        // View reached.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        Screens.run(300);
    }

    private static View find(View view, String text) {
        // A hidden view and everything under it are skipped, so only text the user can see can
        // match.
        if (!view.isShown()) {
            return null;
        }
        // The whole text must match exactly, including case.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth-first with children in order, so the first match in layout order
            // wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Picks the date and time, ticks the doctor's first illness in IllnessList and taps Book now; returns the next screen. */
    static Activity book(AppointmentActivity appointment, Calendar at, String shownTime) {
        pickDate(appointment, at);
        tap(appointment.findViewById(R.id.timeView), shownTime);
        appointment.findViewById(R.id.illnessTxt).performClick();
        Activity illnesses = Screens.follow(appointment);
        RecyclerView list = illnesses.findViewById(R.id.recyclerView);
        assertTrue(Screens.await(() -> list.findViewHolderForAdapterPosition(0) != null));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.listlayout).performClick();
        illnesses.findViewById(R.id.apply).performClick();
        // Delivers RESULT_OK with no data to appointment, as if IllnessList had returned, so
        // appointment's result handling runs before Book now is tapped.
        shadowOf(appointment).receiveResult(new Intent(appointment, IllnessList.class), Activity.RESULT_OK, null);
        appointment.findViewById(R.id.book).performClick();
        return next(appointment);
    }

    /** Waits for the screen the given one starts, and starts it. */
    static Activity next(Activity from) {
        // peek leaves the intent queued so Screens.follow can start it.
        assertTrue(Screens.await(() -> shadowOf(from).peekNextStartedActivity() != null));
        return Screens.follow(from);
    }

    static void enterCard(Activity stripe) {
        ((EditText) stripe.findViewById(R.id.et_add_source_card_number_ml)).setText("4242424242424242");
        ((EditText) stripe.findViewById(R.id.et_add_source_expiry_ml)).setText("12/30");
        ((EditText) stripe.findViewById(R.id.et_add_source_cvc_ml)).setText("123");
        ((EditText) stripe.findViewById(R.id.et_add_source_postal_ml)).setText("12345");
    }

    /** The patient's (or doctor's) home with its bookings tab open. */
    static Activity bookingsTab(boolean doctor) {
        // Doctor and patient homes keep bookings under different tabs: listingTabItem for doctors,
        // calendarTabItem for patients. The home is built with no intent, so it relies on the
        // session already held in GetSet.
        Class<? extends Activity> cls = doctor ? DoctorMainActivity.class : UserMainActivity.class;
        Activity home = Robolectric.buildActivity(cls).setup().get();
        Screens.run(500);
        ((BottomNavigationView) home.findViewById(R.id.bottomNav)).setSelectedItemId(doctor ? R.id.listingTabItem : R.id.calendarTabItem);
        return home;
    }
}
