/*
 * Tests writing and editing doctor reviews through the review screens. One test runs a whole visit
 * against the backend; the other checks the form's refusals on its own. rate and review work an
 * edit-review screen as a person would: tap a star by touch, type the text, and wait for submit to
 * close the screen.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.MotionEvent;
import android.view.View;

import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ReviewsTest {

    @Before
    public void reset() {
        GetSet.reset();
    }

    /** Taps the given star of the rating bar. */
    private static void rate(Activity edit, int star) {
        View bar = edit.findViewById(R.id.ratingBar);
        // Treats the bar as five equal stars and aims at the middle of the wanted one: for a 500
        // px bar and star 4, x = 100 × 3.5 = 350.
        float x = bar.getWidth() / 5f * (star - 0.5f);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and then an up at the same point, at half the bar's height, make one tap.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
        }
    }

    private static void review(Activity edit, int stars, String text) {
        rate(edit, stars);
        ((EditText) edit.findViewById(R.id.reviewEdit)).setText(text);
        edit.findViewById(R.id.submit).performClick();
        // Submit counts as accepted only when the screen closes and the "Review saved" toast
        // shows.
        assertTrue(Screens.await(edit::isFinishing));
        assertEquals("Review saved", ShadowToast.getTextOfLatestToast());
    }

    /** A visit can be reviewed once its time has come: this books one a minute ahead and waits for it. */
    @Test
    public void patientReviewsAVisitThenEditsTheReview() throws Exception {
        String doctor = BookingBackend.newDoctor("instant", "00:00", "23:59");
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        Calendar at = Calendar.getInstance();
        at.add(Calendar.SECOND, 65);
        // Adding 65 s and then zeroing the seconds lands on a minute boundary between 5 and 65 s
        // ahead: 10:00:30 gives 10:01:00, 10:00:56 gives 10:02:00; milliseconds are kept.
        at.set(Calendar.SECOND, 0);
        BookingBackend.book(patient, doctor, at, "tok_visit");
        // Waits until one second after the visit time; the max keeps the wait at zero if that
        // moment has already passed.
        Screens.run(Math.max(0, at.getTimeInMillis() - System.currentTimeMillis()) + 1000);
        // The session is set only after booking through the backend, because the screens below act
        // as the patient.
        TestAccounts.session(patient, "user");

        Activity home = BookingScreens.bookingsTab(false);
        assertTrue(Screens.await(() -> Screens.texts(home).contains("Write Review")));
        BookingScreens.tap(home.findViewById(R.id.recyclerViewBooking), "Write Review");
        review(BookingScreens.next(home), 4, "Kind and thorough");

        Intent fromProfile = new Intent(RuntimeEnvironment.getApplication(), ReviewListActivity.class)
                .putExtra("wayType", "doctordetails").putExtra("doctor_id", doctor);
        // With wayType doctordetails and a doctor_id the list shows that doctor's reviews; with no
        // extras, as below, it shows the signed-in patient's own reviews with an edit option.
        Activity doctorsReviews = Robolectric.buildActivity(ReviewListActivity.class, fromProfile).setup().get();
        assertTrue(Screens.await(() -> Screens.texts(doctorsReviews).contains("Kind and thorough")));

        Activity mine = Robolectric.buildActivity(ReviewListActivity.class).setup().get();
        assertTrue(Screens.await(() -> Screens.texts(mine).contains("Kind and thorough")));
        mine.findViewById(R.id.editOption).performClick();
        Activity edit = BookingScreens.next(mine);
        assertEquals("Kind and thorough", ((EditText) edit.findViewById(R.id.reviewEdit)).getText().toString());
        review(edit, 5, "Kind, thorough and on time");
        Activity again = Robolectric.buildActivity(ReviewListActivity.class).setup().get();
        assertTrue(Screens.await(() -> Screens.texts(again).contains("Kind, thorough and on time")));
        // Checked on the server: the first review in the doctor's list now holds the new rating,
        // given as "5.0".
        assertEquals("5.0", Screens.post("reviewlist", "user_id", doctor, "type", "doctor")
                .getJSONArray("review").getJSONObject(0).getString("review_rating"));
    }

    @Test
    public void reviewNeedsWordsAndARating() {
        TestAccounts.session("101", "user");
        Intent write = new Intent(RuntimeEnvironment.getApplication(), EditReviewActivity.class)
                .putExtra("ReviewId", "").putExtra("Title", "Write Review").putExtra("ReviewComments", "").putExtra("ReviewRating", "")
                .putExtra("ReviewDoctorId", "102").putExtra("ReviewBookingId", "900");
        // An empty ReviewId, comments and rating open the form as a new review of booking 900.
        Activity edit = Robolectric.buildActivity(EditReviewActivity.class, write).setup().get();

        edit.findViewById(R.id.submit).performClick();
        // With no text, submit is refused with enter_review before the rating is checked.
        assertEquals(edit.getString(R.string.enter_review), ShadowToast.getTextOfLatestToast());
        ((EditText) edit.findViewById(R.id.reviewEdit)).setText("Fine");
        Screens.run(1100);
        edit.findViewById(R.id.submit).performClick();
        // With text but no rating the refusal becomes enter_rating, and the screen stays open.
        assertEquals(edit.getString(R.string.enter_rating), ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
    }
}
