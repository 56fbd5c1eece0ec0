/*
 * Drives the prescription screens of a finished booking under Robolectric, tapping the same views
 * a person would. A doctor or patient session opens booking 900, taps through to the prescription
 * list, and the helpers add, find, edit and delete medicine lines. fromBooking returns a live
 * controller rather than a bare activity, because save must pause and resume it. Lines are found
 * by their medicine text, which unique makes distinct per test. The frequency and direction
 * pickers are child screens, opened from the add form and closed again before saving.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class PrescriptionTest {

    /**
     * GetSet, AddPrescription.isMedicineAdded and MedicineDirectionList.directionArray are static,
     * so they are cleared here; otherwise one test's session, added flag or direction picks would
     * carry into the next form.
     */
    @Before
    public void reset() {
        GetSet.reset();
        AddPrescription.isMedicineAdded = false;
        MedicineDirectionList.directionArray.clear();
    }

    /** The seed booking 900: doctor 102, patient 101. Each test writes lines under its own medicine names. */
    static ActivityController<PrescriptionActivity> fromBooking(String type, String userId) {
        // The type string ("doctor" or "user" in these tests) decides which controls the list
        // shows, as the last test checks.
        TestAccounts.session(userId, type);
        HashMap<String, String> row = new HashMap<>();
        row.put("booking_id", "900");
        Intent in = new Intent(RuntimeEnvironment.getApplication(), BookingDetails.class)
                .putExtra("ValuesBookingDetails", row).putExtra("FragmentStatus", "Previous");
        BookingDetails details = Robolectric.buildActivity(BookingDetails.class, in).setup().get();
        // Tapping the prescription button only records the started intent; the list screen is then
        // built from that intent, so it gets whatever extras the booking screen put on it.
        details.findViewById(R.id.prescription).performClick();
        ActivityController<PrescriptionActivity> list =
                Robolectric.buildActivity(PrescriptionActivity.class, shadowOf(details).getNextStartedActivity()).setup();
        // Callers can read rows at once because the loading view is already gone; if loading has
        // not ended within 20 seconds the test fails here.
        assertTrue(Screens.await(() -> list.get().findViewById(R.id.loading).getVisibility() == View.GONE));
        return list;
    }

    static String unique(String name) {
        // Appends a number below 100000 taken from the nanosecond clock, e.g. "Amoxicillin 48213",
        // so this test's lines differ from others on the same booking.
        return name + " " + System.nanoTime() % 100000;
    }

    /** Fills the form and picks the frequency at the given row and the directions at the given rows. */
    static void fill(AddPrescription add, String medicine, int frequency, int... directions) {
        ((EditText) add.findViewById(R.id.medicine)).setText(medicine);
        ((EditText) add.findViewById(R.id.drugstg)).setText("500 mg");
        ((EditText) add.findViewById(R.id.duration)).setText("7 days");
        ((EditText) add.findViewById(R.id.route)).setText("Oral");
        ((EditText) add.findViewById(R.id.instruction)).setText("Take with water");
        add.findViewById(R.id.frequency).performClick();
        // Frequency is a single pick: tap one row, apply, then TestAccounts.back returns to the
        // form before the direction picker opens.
        Activity freq = DoctorSignUpTest.child(add);
        tapRow(freq, frequency);
        freq.findViewById(R.id.apply).performClick();
        TestAccounts.back(add, freq);
        add.findViewById(R.id.direction).performClick();
        Activity dir = DoctorSignUpTest.child(add);
        // Directions allow several picks, tapped in the given order; the first test reads rows 0
        // and 3 back as "Before breakfast,After lunch", joined by a comma with no space.
        for (int d : directions) {
            tapRow(dir, d);
        }
        dir.findViewById(R.id.apply).performClick();
        TestAccounts.back(add, dir);
    }

    /** Adds a line as the doctor does from the list: the add screen, the form filled in as fill() does, saved. */
    static void addLine(ActivityController<PrescriptionActivity> list, String medicine, int frequency, int... directions) {
        list.get().findViewById(R.id.apply).performClick();
        // The list's apply view is the add button, and Screens.follow builds the add screen from
        // the intent that tap started.
        AddPrescription add = (AddPrescription) Screens.follow(list.get());
        fill(add, medicine, frequency, directions);
        save(list, add);
    }

    static void tapRow(Activity picker, int position) {
        RecyclerView rv = picker.findViewById(R.id.recyclerView);
        // The row must already have a view holder; a position the picker has not laid out gives
        // null here and the tap fails.
        rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.listlayout).performClick();
    }

    /** Saves the form and comes back to the list, which reloads on resume. */
    static void save(ActivityController<PrescriptionActivity> list, AddPrescription add) {
        add.findViewById(R.id.save).performClick();
        // The form must be finishing before the list is brought back, so the reload that follows
        // sees the saved line.
        assertTrue(Screens.await(add::isFinishing));
        // Robolectric moves an activity through its lifecycle in order, so the list is paused
        // before it is resumed, and the resume is what reloads it.
        list.pause().resume();
        assertTrue(Screens.await(() -> list.get().findViewById(R.id.loading).getVisibility() == View.GONE));
    }

    /** The shown row of the line with this medicine, or null. */
    static View row(PrescriptionActivity list, String medicine) {
        RecyclerView rv = list.findViewById(R.id.recyclerView);
        // The search starts at position 1, so whatever position 0 shows is never matched; the
        // first test reads the patient's name only after scrolling to position 0.
        for (int i = 1; i < rv.getAdapter().getItemCount(); i++) {
            rv.scrollToPosition(i);
            // Each position is scrolled to and the looper idled 100 ms so its holder is laid out;
            // a position still without a holder is passed over.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            // The whole medicine text must match exactly, so a line whose text only starts with
            // the name is not taken.
            if (holder != null && medicine.equals(((TextView) holder.itemView.findViewById(R.id.medicine)).getText().toString())) {
                return holder.itemView;
            }
        }
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens a row's menu and picks the item at the given place (0 edit, 1 delete). */
    static void menu(View row, int item) {
        row.findViewById(R.id.menu).performClick();
        // The row menu is a popup window, which is outside the activity's views; the application
        // shadow keeps the latest popup, and find digs its ListView out of the content.
        ListView items = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        // performItemClick needs the item's view, position and id, so all three come from the
        // list's own adapter.
        items.performItemClick(items.getAdapter().getView(item, null, items), item, items.getAdapter().getItemId(item));
    }

    /**
     * Depth-first search in child order; it returns the first view of the type, including the
     * given view itself, or null if none matches.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void doctorAddsAMedicineLineFromTheBooking() {
        ActivityController<PrescriptionActivity> list = fromBooking("doctor", "102");
        String name = unique("Amoxicillin");
        addLine(list, name, 1, 0, 3);

        View row = row(list.get(), name);
        assertNotNull(row);
        assertEquals("Twice daily", text(row, R.id.frequency));
        assertEquals("Before breakfast,After lunch", text(row, R.id.direction));
        ((RecyclerView) list.get().findViewById(R.id.recyclerView)).scrollToPosition(0);
        // Lets the looper run 200 ms after the scroll so the top of the list is laid out before
        // its texts are read.
        Screens.run(200);
        assertTrue(Screens.texts(list.get()).contains("Pat Patient"));
    }

    @Test
    public void doctorEditsThenDeletesALine() {
        ActivityController<PrescriptionActivity> list = fromBooking("doctor", "102");
        String name = unique("Ibuprofen");
        addLine(list, name, 0, 2);

        menu(row(list.get(), name), 0);
        AddPrescription edit = (AddPrescription) Screens.follow(list.get());
        assertEquals(name, ((EditText) edit.findViewById(R.id.medicine)).getText().toString());
        // Direction row 2, picked when the line was added, is shown in the edit form as "Before
        // lunch".
        assertEquals("Before lunch", ((TextView) edit.findViewById(R.id.direction)).getText().toString());
        ((EditText) edit.findViewById(R.id.drugstg)).setText("200 mg");
        save(list, edit);
        // Only the strength changed, and after save and reload the first row with this medicine
        // shows the new value.
        assertEquals("200 mg", text(row(list.get(), name), R.id.drugstg));

        menu(row(list.get(), name), 1);
        // Delete opens no form; the row disappears once the list reloads, so await polls row()
        // until it returns null.
        assertTrue(Screens.await(() -> row(list.get(), name) == null));
        assertEquals("Prescription deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAnEditTheNextAddMakesANewLine() {
        ActivityController<PrescriptionActivity> list = fromBooking("doctor", "102");
        String first = unique("Paracetamol");
        addLine(list, first, 0, 0);
        menu(row(list.get(), first), 0);
        // The first line is opened for editing and saved unchanged, leaving the form as an edit
        // leaves it before the next add.
        save(list, (AddPrescription) Screens.follow(list.get()));

        String second = unique("Cetirizine");
        addLine(list, second, 5, 4);

        // Both lines must be listed, so the add after the edit made a new line instead of writing
        // over the edited one.
        assertNotNull(row(list.get(), first));
        assertNotNull(row(list.get(), second));
    }

    @Test
    public void addRefusesAnIncompleteLine() {
        ActivityController<PrescriptionActivity> list = fromBooking("doctor", "102");
        // The header shows back, title and "Add medicine" side by side.
        Rect apply = Screens.onScreen(list.get().findViewById(R.id.apply));
        // onScreen returns null for a view that is not wholly inside the window, and that would
        // make Rect.intersects fail, so this also requires both views to be fully shown.
        assertFalse(Rect.intersects(Screens.onScreen(list.get().findViewById(R.id.back)), apply));
        assertNotNull(Screens.onScreen(list.get().findViewById(R.id.title)));
        list.get().findViewById(R.id.apply).performClick();
        AddPrescription add = (AddPrescription) Screens.follow(list.get());
        ((EditText) add.findViewById(R.id.medicine)).setText("Aspirin");
        add.findViewById(R.id.save).performClick();
        // With only a medicine name filled in, save is refused with the fillFields message.
        assertEquals(add.getString(R.string.fillFields), ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.direction).performClick();
        Activity dir = DoctorSignUpTest.child(add);
        dir.findViewById(R.id.apply).performClick();
        // Applying the direction picker with nothing picked keeps the picker open and shows
        // choose_atleast_one.
        assertFalse(dir.isFinishing());
        assertEquals(add.getString(R.string.choose_atleast_one), ShadowToast.getTextOfLatestToast());

        fill(add, "Aspirin", 0, 0);
        ((EditText) add.findViewById(R.id.instruction)).setText("Eat");
        add.findViewById(R.id.save).performClick();
        // fill completes every field and then the instruction is cut to "Eat"; save refuses that
        // with instructvalid, while fill's "Take with water" passes.
        assertEquals(add.getString(R.string.instructvalid), ShadowToast.getTextOfLatestToast());
        // Runs the looper 500 ms more to show the refusal holds and the form does not close later.
        Screens.run(500);
        assertFalse(add.isFinishing());
    }

    @Test
    public void patientPrintsTheListAndCannotEditIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<PrescriptionActivity> doctor = fromBooking("doctor", "102");
        String name = unique("Metformin");
        addLine(doctor, name, 2, 1);

        // Clears the doctor's session before the patient signs in, so nothing of it stays in
        // GetSet.
        GetSet.reset();
        PrescriptionActivity list = fromBooking("user", "101").get();
        assertNotNull(row(list, name));
        assertEquals(View.GONE, list.findViewById(R.id.apply).getVisibility());
        // A patient gets no add button and no row menu, only the print button.
        assertEquals(View.GONE, row(list, name).findViewById(R.id.menu).getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.galleryBtn).getVisibility());
        list.findViewById(R.id.galleryBtn).performClick();
        Field field = PrescriptionActivity.class.getDeclaredField("mWebView");
        field.setAccessible(true);
        // The page sits in a private field, so it is read by reflection; the shadow keeps the last
        // loadDataWithBaseURL call, whose data is the page's HTML.
        WebView page = (WebView) field.get(list);
        String html = shadowOf(page).getLastLoadDataWithBaseURL().data;
        // The medicine cell is matched with its exact markup, and frequency row 2 and direction
        // row 1 must appear as "Three times daily" and "After breakfast".
        assertTrue(html.contains("<td style='padding:5px'>" + name + "</td>"));
        assertTrue(html.contains("Three times daily"));
        assertTrue(html.contains("After breakfast"));

        // The loaded page goes to the print manager
        shadowOf(page).getWebViewClient().onPageFinished(page, null);
    }
}
