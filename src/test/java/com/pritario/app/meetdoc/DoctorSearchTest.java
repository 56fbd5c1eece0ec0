/*
 * Robolectric tests of the doctor search flow, started from the home screen that
 * DoctorScreens.home builds. Each test opens a screen, then uses Screens.await or Screens.run to
 * run the main looper until the asynchronous answers have landed before it checks the views. The
 * tests cover three things: how a speciality is picked (from the home grid or from the search
 * screen), how the search field narrows the list, and how the next page loads when the list is
 * scrolled to its end. DoctorScreens.reset runs before each test.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DoctorSearchTest {

    @Before
    public void reset() {
        DoctorScreens.reset();
    }

    @Test
    public void aSpecialityOnTheHomeGridListsItsDoctors() {
        UserMainActivity main = DoctorScreens.home(null);
        SearchDoctors doctors = DoctorScreens.openSpeciality(main, "Cardiology");
        assertEquals("Cardiology", doctors.titleTxt.getText().toString());
        // The rows arrive asynchronously, so await polls the main looper for up to 20 seconds
        // instead of checking once.
        assertTrue(Screens.await(() -> DoctorScreens.row(doctors.recyclerView, "Dana Doctor") != null));
        assertTrue(Screens.texts(main).contains("Video visits available"));
    }

    @Test
    public void theHomeSearchPicksASpecialityByName() {
        UserMainActivity main = DoctorScreens.home(null);
        main.findViewById(R.id.searchTxt).performClick();
        Activity search = Screens.follow(main);
        assertTrue(Screens.await(() -> Screens.texts(search).contains("General Medicine")));
        ((EditText) search.findViewById(R.id.search)).setText("derm");
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // The typed text is applied over several looper turns, so the looper runs for 300 ms
        // before the count is read, which is not polled.
        Screens.run(300);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).findViewById(R.id.listlayout).performClick();
        assertTrue(search.isFinishing());

        // Choosing a speciality finishes the search screen, so the check moves back to the home
        // activity's content_frame.
        DoctorScreens.returnHome();
        SearchDoctors doctors = (SearchDoctors) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertEquals("Dermatology", doctors.titleTxt.getText().toString());
        assertEquals("2", FilterActivity.filterParam.get("speciality_id"));
    }

    @Test
    public void typingANameNarrowsTheListAndNoMatchShowsTheEmptyView() throws Exception {
        // The nanoTime suffix makes the surname unique, so only the doctor added here can match.
        String surname = "Narrow" + System.nanoTime();
        DoctorsBackend.newDoctor("Nia", surname, "1", "1", "1");
        SearchDoctors doctors = DoctorScreens.openSpeciality(DoctorScreens.home(null), "Cardiology");
        // The lower-case query still finds the mixed-case name, so the match ignores case.
        doctors.searchEdit.setText(surname.toLowerCase());
        assertTrue(Screens.await(() -> DoctorScreens.row(doctors.recyclerView, "Nia " + surname) != null));
        assertEquals(1, doctors.recyclerView.getAdapter().getItemCount());
        assertEquals("Showing 1 Results", doctors.totalcntTxt.getText().toString());

        // Adding "x" leaves no matching doctor, so the empty view shows and the adapter count
        // drops to 0.
        doctors.searchEdit.setText(surname + "x");
        assertTrue(Screens.await(() -> doctors.emptylay.getVisibility() == View.VISIBLE));
        assertEquals(0, doctors.recyclerView.getAdapter().getItemCount());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        DoctorsBackend.sixteenDermatologists();
        SearchDoctors doctors = DoctorScreens.openSpeciality(DoctorScreens.home(null), "Dermatology");
        RecyclerView list = doctors.recyclerView;
        // Sixteen doctors are seeded, but the first page shows 15, so one more page remains to
        // load.
        assertEquals(15, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        // The wait also requires homeArray to hold no null entry, because the loop below calls get
        // on every row.
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() > 15 && !doctors.homeArray.contains(null)));
        Set<String> ids = new HashSet<>();
        // Set.add returns false on a repeated doctor_id, so a row repeated across pages fails the
        // test.
        for (HashMap<String, String> row : doctors.homeArray) {
            assertTrue(ids.add(row.get("doctor_id")));
        }
    }
}
