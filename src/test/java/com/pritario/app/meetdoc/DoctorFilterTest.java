/*
 * Tests the doctor filter screen and the pickers it opens. Each picker is started from its parent,
 * a row is tapped, and the result is handed back to the parent with DoctorScreens.deliver,
 * innermost first. Applying or resetting the filter closes it, and after DoctorScreens.returnHome
 * the search list reloads with the filter values kept in the static FilterActivity.filterParam.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DoctorFilterTest {

    @Before
    public void reset() {
        DoctorScreens.reset();
    }

    private static Activity pickerFrom(Activity filter, int field, String shownRow) {
        // The picker is taken as the activity the click started. The wait covers rows that load
        // from the server after the picker opens.
        filter.findViewById(field).performClick();
        Activity picker = Screens.follow(filter);
        assertTrue(Screens.await(() -> Screens.texts(picker).contains(shownRow)));
        return picker;
    }

    @Test
    public void thePickersFilterTheDoctorList() {
        // A null account opens the home as a guest.
        UserMainActivity main = DoctorScreens.home(null);
        SearchDoctors doctors = DoctorScreens.openSpeciality(main, "Cardiology");
        doctors.galleryBtn.performClick();
        Activity filter = Screens.follow(main);
        assertTrue(Screens.texts(filter).contains("Cardiology"));

        Activity speciality = pickerFrom(filter, R.id.specialityTxt, "General Medicine");
        DoctorScreens.tapRow(speciality, "General Medicine");
        DoctorScreens.deliver(filter, speciality);

        Activity illness = pickerFrom(filter, R.id.illnessTxt, "Fever");
        // Once General Medicine is chosen, the illness picker leaves out Chest pain.
        assertFalse(Screens.texts(illness).contains("Chest pain"));
        DoctorScreens.tapRow(illness, "Fever");
        DoctorScreens.deliver(filter, illness);

        Activity insurance = pickerFrom(filter, R.id.insuranceTxt, "HealthFirst");
        DoctorScreens.tapRow(insurance, "HealthFirst");
        // Picking an insurer opens its plan picker. The plan is delivered to the insurance picker
        // before the insurance picker is delivered to the filter.
        Activity plan = Screens.follow(insurance);
        assertTrue(Screens.texts(plan).contains("Premium"));
        DoctorScreens.tapRow(plan, "Premium");
        DoctorScreens.deliver(insurance, plan);
        DoctorScreens.deliver(filter, insurance);
        assertTrue(Screens.texts(filter).containsAll(java.util.List.of("General Medicine", "Fever", "HealthFirst")));

        filter.findViewById(R.id.apply).performClick();
        assertTrue(filter.isFinishing());
        DoctorScreens.returnHome();
        assertTrue(Screens.await(() -> DoctorScreens.row(doctors.recyclerView, "Dana Doctor") != null));
        assertEquals("General Medicine", doctors.titleTxt.getText().toString());
        // The applied filter keeps the chosen speciality under sub_id, which the reloaded list
        // uses.
        assertEquals("12", FilterActivity.filterParam.get("sub_id"));
    }

    @Test
    public void aFilterNarrowsTheSearchAndResetBringsBackTheSpeciality() throws Exception {
        // The nanoTime surname makes this doctor the only match for the search box.
        String surname = "Filter" + System.nanoTime();
        DoctorsBackend.newDoctor("Fay", surname, "1", "2", "1");
        UserMainActivity main = DoctorScreens.home(null);
        SearchDoctors doctors = DoctorScreens.openSpeciality(main, "Cardiology");
        doctors.searchEdit.setText(surname);
        assertTrue(Screens.await(() -> DoctorScreens.row(doctors.recyclerView, "Fay " + surname) != null));

        doctors.galleryBtn.performClick();
        Activity filter = Screens.follow(main);
        Activity illness = pickerFrom(filter, R.id.illnessTxt, "Chest pain");
        DoctorScreens.tapRow(illness, "Chest pain");
        DoctorScreens.deliver(filter, illness);
        filter.findViewById(R.id.apply).performClick();
        DoctorScreens.returnHome();
        assertTrue(Screens.await(() -> doctors.emptylay.getVisibility() == View.VISIBLE));
        // Chest pain removes the new doctor, so the list is empty and the empty layout is shown.
        assertEquals(0, doctors.recyclerView.getAdapter().getItemCount());

        doctors.galleryBtn.performClick();
        filter = Screens.follow(main);
        // The reopened filter still shows Chest pain, because the choice lives in the static
        // filterParam.
        assertTrue(Screens.texts(filter).contains("Chest pain"));
        filter.findViewById(R.id.reset).performClick();
        DoctorScreens.returnHome();
        assertTrue(Screens.await(() -> DoctorScreens.row(doctors.recyclerView, "Dana Doctor") != null));
        // Reset removes illness_id and brings back the list for the speciality alone.
        assertFalse(FilterActivity.filterParam.containsKey("illness_id"));
    }

    @Test
    public void theIllnessPickerForABookingTakesSeveralReasons() {
        // illnessArray is static and collects choices across screens, so it is cleared before this
        // test.
        AppointmentActivity.illnessArray.clear();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IllnessList.class)
                .putExtra("wayType", "book").putExtra("speciality_id", "[\"1\",\"3\"]").putExtra("illness_id", "");
        IllnessList illness = Robolectric.buildActivity(IllnessList.class, intent).setup().get();
        assertTrue(Screens.await(() -> Screens.texts(illness).contains("Headache")));
        assertFalse(Screens.texts(illness).contains("Skin rash"));
        illness.findViewById(R.id.apply).performClick();
        // Applying with nothing chosen shows the choose-reason toast and keeps the picker open.
        assertEquals(illness.getString(R.string.choosereason), ShadowToast.getTextOfLatestToast());
        assertFalse(illness.isFinishing());

        DoctorScreens.tapRow(illness, "Fever");
        DoctorScreens.tapRow(illness, "Chest pain");
        illness.findViewById(R.id.apply).performClick();
        assertTrue(illness.isFinishing());
        assertEquals(2, AppointmentActivity.illnessArray.size());
        // The entries keep the order they were tapped in, so Fever comes first.
        assertEquals("Fever", AppointmentActivity.illnessArray.get(0).get("name"));
    }
}
