/*
 * Checks doctor likes from the list row, the doctor's profile and the liked tab, comparing the
 * screens with the server's record from DoctorsBackend.likedBy. A like changes its icon at once,
 * and the test then waits for the server to agree. A guest's tap leads to the login screen
 * instead. The liked tab loads in pages and fetches the next page when scrolled to the end.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoctorLikesTest {

    @Before
    public void reset() {
        DoctorScreens.reset();
    }

    private static LikedList likedTab(UserMainActivity main) {
        main.findViewById(R.id.listingTabItem).performClick();
        LikedList liked = (LikedList) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The result of await is ignored here, so the callers' own waits catch a tab that never
        // finishes loading.
        Screens.await(() -> liked.loading.getVisibility() == View.GONE);
        return liked;
    }

    @Test
    public void aLikedDoctorShowsInTheLikedTabUntilUnliked() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        UserMainActivity main = DoctorScreens.home(patient);
        SearchDoctors doctors = DoctorScreens.openSpeciality(main, "Cardiology");
        assertTrue(Screens.await(() -> DoctorScreens.row(doctors.recyclerView, "Dana Doctor") != null));
        View like = DoctorScreens.row(doctors.recyclerView, "Dana Doctor").findViewById(R.id.doc_like);
        like.performClick();
        // The icon changes straight after the click. The next line then waits for the server to
        // record the like.
        assertEquals(R.drawable.liked, Screens.icon(like));
        assertTrue(Screens.await(() -> likedBy(patient).equals(List.of("102"))));

        LikedList liked = likedTab(main);
        assertTrue(Screens.await(() -> DoctorScreens.row(liked.recyclerView, "Dana Doctor") != null));
        DoctorScreens.row(liked.recyclerView, "Dana Doctor").findViewById(R.id.doc_like).performClick();
        // Unliking from the liked tab removes the last row, so the empty layout appears.
        assertTrue(Screens.await(() -> liked.emptylay.getVisibility() == View.VISIBLE));
        assertTrue(Screens.await(() -> likedBy(patient).isEmpty()));
    }

    @Test
    public void aGuestsLikeIsSentToLogIn() {
        UserMainActivity main = DoctorScreens.home(null);
        SearchDoctors doctors = DoctorScreens.openSpeciality(main, "Cardiology");
        assertTrue(Screens.await(() -> DoctorScreens.row(doctors.recyclerView, "Dana Doctor") != null));
        View row = DoctorScreens.row(doctors.recyclerView, "Dana Doctor");
        row.findViewById(R.id.doctor_itemsecond).performClick();
        DoctorDetailsActivity details = (DoctorDetailsActivity) Screens.follow(main);

        // The row is still attached under main, so a guest's tap on it starts LoginActivity with
        // FLAG_ACTIVITY_CLEAR_TASK and finishes main.
        row.findViewById(R.id.doc_like).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());

        // The profile's like button is tapped only after its content has loaded and become
        // visible.
        assertTrue(Screens.await(() -> details.scrollview.getVisibility() == View.VISIBLE));
        details.likeImg.performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
        assertTrue(details.isFinishing());
    }

    @Test
    public void aLikeOnTheProfileIsCarriedToTheListRow() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        UserMainActivity main = DoctorScreens.home(patient);
        SearchDoctors doctors = DoctorScreens.openSpeciality(main, "Cardiology");
        DoctorScreens.tapDoctor(doctors, "Dana Doctor");
        DoctorDetailsActivity details = (DoctorDetailsActivity) Screens.follow(main);
        assertTrue(Screens.await(() -> details.scrollview.getVisibility() == View.VISIBLE));
        details.likeImg.performClick();
        assertEquals(R.drawable.heart_filled, Screens.icon(details.likeImg));
        assertTrue(Screens.await(() -> likedBy(patient).equals(List.of("102"))));

        // Closing the profile and bringing the home back to the front lets the list row pick up
        // the like made on the profile.
        details.finish();
        DoctorScreens.returnHome();
        Screens.run(300);
        assertEquals(R.drawable.liked, Screens.icon(DoctorScreens.row(doctors.recyclerView, "Dana Doctor").findViewById(R.id.doc_like)));
    }

    @Test
    public void theLikedListLoadsTheNextPageAtTheEnd() throws Exception {
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        // Sixteen likes are one more than the first page of 15, so exactly one row should arrive
        // with the next page.
        for (String doctor : DoctorsBackend.sixteenDermatologists()) {
            Screens.post("sendlike", "user_id", patient, "doctor_id", doctor);
        }
        LikedList liked = likedTab(DoctorScreens.home(patient));
        RecyclerView list = liked.recyclerView;
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 15));
        list.scrollBy(0, 100000);
        // Waiting for index 15 to be non-null makes sure the sixteenth entry has really loaded
        // before its name is read.
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() == 16 && liked.homeArray.get(15) != null));
        assertEquals("Derma Page15", liked.homeArray.get(15).get("doctor_name"));
    }

    private static List<String> likedBy(String patient) {
        try {
            // The checked exception is wrapped in an AssertionError, so this call can be used
            // inside the lambdas passed to Screens.await.
            return DoctorsBackend.likedBy(patient);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
