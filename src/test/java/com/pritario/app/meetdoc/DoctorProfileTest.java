/*
 * Robolectric tests that open one doctor's profile as a patient would and check what it shows and
 * where its taps lead. Each test reaches the profile through the home grid, the Cardiology list
 * and the doctor's row, or builds the activity directly from an intent. Checks on content that
 * loads later are wrapped in Screens.await. Many screens keep state in static fields, so
 * DoctorScreens.reset runs before every test.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoctorProfileTest {

    @Before
    public void reset() {
        DoctorScreens.reset();
    }

    /**
     * Goes through the home grid with no login (null user), the Cardiology list and Dana Doctor's
     * row. It returns only once the scroll view is visible, which the tests take to mean the
     * profile has loaded, so callers can read its texts right away.
     */
    private static DoctorDetailsActivity openDana() {
        UserMainActivity main = DoctorScreens.home(null);
        SearchDoctors doctors = DoctorScreens.openSpeciality(main, "Cardiology");
        DoctorScreens.tapDoctor(doctors, "Dana Doctor");
        // Screens.follow starts the activity that main asked for. The cast fails if the doctor tap
        // opened any other screen.
        DoctorDetailsActivity details = (DoctorDetailsActivity) Screens.follow(main);
        assertTrue(Screens.await(() -> details.scrollview.getVisibility() == View.VISIBLE));
        return details;
    }

    @Test
    public void theProfileShowsTheDoctor() {
        DoctorDetailsActivity details = openDana();
        // containsAll ignores order and extra texts. The name must appear joined to the "Dr."
        // prefix, and the fee with its currency sign.
        assertTrue(Screens.await(() -> Screens.texts(details).containsAll(List.of("Dr.Dana Doctor", "$50", "Female", "MBBS, MD", "REG-1001",
                "Cardiology", "General Medicine", "English", "French", "HealthFirst", "CareShield", "City General Hospital",
                "12 Main Street, Springfield, United States", "Pat Patient", "Very attentive and clear.", "Report",
                "Book a visit", "Video visit"))));
        // The description is compared exactly, so it is read from its own view by id rather than
        // searched for among all texts.
        assertEquals("Cardiologist with ten years of practice.", ((TextView) details.findViewById(R.id.des)).getText().toString());
        assertEquals("Cardiology", details.specialityTxt.getText().toString());
        assertTrue(Screens.await(() -> details.mapImg.getDrawable() != null));
    }

    @Test
    public void theHospitalOpensFromTheProfile() {
        DoctorDetailsActivity details = openDana();
        details.hospitalnameTxt.performClick();
        // Only the address is awaited. The other hospital texts are then checked at once, on the
        // assumption that they have loaded with it.
        Activity hospital = Screens.follow(details);
        assertTrue(Screens.await(() -> Screens.texts(hospital).contains("12 Main Street, Springfield, United States")));
        assertTrue(Screens.texts(hospital).containsAll(List.of("City General Hospital", "A general hospital in the city centre.",
                "Cardiology", "General Medicine", "HealthFirst", "CareShield")));
    }

    @Test
    public void thePhotosOpenInTheViewers() {
        DoctorDetailsActivity details = openDana();
        RecyclerView portfolio = details.findViewById(R.id.portfolioview);
        // Taps the first portfolio image. The photos screen that follows must list exactly one
        // item.
        portfolio.getChildAt(0).findViewById(R.id.imageitem).performClick();
        Activity photos = Screens.follow(details);
        assertTrue(Screens.texts(photos).contains("Photos"));
        assertEquals(1, ((RecyclerView) photos.findViewById(R.id.recyclerview)).getAdapter().getItemCount());

        // Builds two image maps keyed "image_url" and passes position 1. The pager should
        // therefore hold two pages and open on the second, index 1.
        ArrayList<HashMap<String, String>> images = new ArrayList<>();
        for (String name : new String[]{"seed_flat.png", "seed_room.png"}) {
            HashMap<String, String> image = new HashMap<>();
            image.put("image_url", "https://meetdoc.example/uploads/" + name);
            images.add(image);
        }
        Intent intent = new Intent(details, ImageFullView.class).putExtra("images", images).putExtra("position", 1);
        ImageFullView full = Robolectric.buildActivity(ImageFullView.class, intent).setup().get();
        ViewPager pager = full.findViewById(R.id.view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        full.findViewById(R.id.cancel).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void aLongBioGetsASeeMoreLinkThatToggles() throws Exception {
        // The sentence is repeated eight times to make a bio long enough for a see-more link. The
        // later startsWith check means the surrounding <p> markup must not show as text.
        String bio = "<p>" + "Listens first and explains every step of the treatment plan. ".repeat(8) + "</p>";
        // Adding System.nanoTime to the surname makes each run create a distinct doctor. The id
        // that comes back is passed as the "doctor_id" extra.
        String doctor = DoctorsBackend.newDoctor("Bea", "Long" + System.nanoTime(), "2", "3", "2", bio);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DoctorDetailsActivity.class).putExtra("doctor_id", doctor);
        DoctorDetailsActivity details = Robolectric.buildActivity(DoctorDetailsActivity.class, intent).setup().get();
        String more = details.getString(R.string.seemore), less = details.getString(R.string.seeless);
        assertTrue(Screens.await(() -> details.descTxt.getText().toString().endsWith(more)));

        Spanned text = (Spanned) details.descTxt.getText();
        // Calls onClick on the first ClickableSpan, the see-more link, just as a tap would. This
        // requires the text to be a Spanned.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(details.descTxt);
        assertTrue(Screens.await(() -> details.descTxt.getText().toString().endsWith(less)));
        assertTrue(details.descTxt.getText().toString().startsWith("Listens first and explains every step"));
    }
}
