/*
 * These Robolectric tests cover a doctor's home dashboard. They check that the tiles show the
 * backend's counts and open the right screens, that the earnings summary shows the doctor's own
 * bookings, fees and rating, that prompts change with the account state (payout missing, calendar
 * missing, hospital unapproved), and that the screen stays usable when answers come late or fail.
 * BookingCalendarTest also uses the static helpers here: addPayout, home, returnTo, shown and
 * visible. Static app state in GetSet, Constants.DEFAULT_CURRENCY and
 * CalendarSetting.isCalendarEdit is reset before each test so no test inherits another's values.
 */
package com.pritario.app.meetdoc;

import static com.pritario.app.meetdoc.Screens.post;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.external.CustomRatingBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DoctorDashboardTest {

    @Before
    public void reset() {
        GetSet.reset();
        // The earning assertions below expect the amount with only a leading space, such as " 40",
        // and are written against this cleared currency value.
        Constants.DEFAULT_CURRENCY = "";
        CalendarSetting.isCalendarEdit = false;
    }

    static void addPayout(String id) throws Exception {
        // Creating the host account is what moves the dashboard past the payout prompt, as
        // promptsFollowTheAccountState shows.
        post("createhostaccount", "user_id", id, "first_name", "Sam", "last_name", "Lee", "account_no", "000123456789",
                "country_code", "US", "country_name", "United States", "currency_code", "USD");
    }

    /** The app's start with a saved doctor login: the splash hands on to the doctor's home. */
    static DoctorMainActivity home(String id) {
        // The saved login has the role "doctor", so the splash hands on to DoctorMainActivity
        // rather than the user's home.
        TestAccounts.session(id, "doctor");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The pause lets the splash reach its hand-off before Screens.follow opens the started
        // activity.
        Screens.run(1500);
        return (DoctorMainActivity) Screens.follow(splash);
    }

    /** The home coming back to the front once a screen it opened has finished. */
    static void returnTo(Activity home) {
        // performPause and performResume are hidden Activity methods, called by reflection to
        // replay the lifecycle of coming back from a finished screen without a real activity
        // stack. The resume call passes the arguments (false, "back"). If the running SDK's
        // signature differs, the reflective call throws.
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performPause");
        ReflectionHelpers.callInstanceMethod(Activity.class, home, "performResume",
                ReflectionHelpers.ClassParameter.from(boolean.class, false), ReflectionHelpers.ClassParameter.from(String.class, "back"));
        // The pause after resume leaves time for whatever the home reloads on resume.
        Screens.run(1500);
    }

    static Fragment shown(DoctorMainActivity home) {
        // The fragment in content_frame is the one the bottom navigation is showing.
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static boolean visible(Activity a, int id) {
        View v = a.findViewById(id);
        // isShown is true only when the view and all its ancestors are visible. A missing id
        // counts as not visible rather than throwing.
        return v != null && v.isShown();
    }

    private static View tile(DoctorMainActivity home, int position) {
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        // findViewHolderForAdapterPosition returns null until the row is laid out, so the helper
        // waits for it.
        assertTrue(Screens.await(() -> grid.isShown() && grid.findViewHolderForAdapterPosition(position) != null));
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String tileText(DoctorMainActivity home, int position) {
        return ((android.widget.TextView) tile(home, position).findViewById(R.id.content)).getText().toString();
    }

    private static void tap(DoctorMainActivity home, int position) {
        // Clicks go to each tile's mainLay, which carries the click handling.
        tile(home, position).findViewById(R.id.mainLay).performClick();
        Screens.run(300);
    }

    private static void backToDashboard(DoctorMainActivity home) {
        // Selecting the inbox tab item brings the dashboard tiles back for the next tap.
        home.bottomNav.setSelectedItemId(R.id.inboxTabItem);
    }

    @Test
    public void tilesShowTheCountsAndOpenWhatTheySay() throws Exception {
        // The expected counts and summary come from the backend first, so the check holds whatever
        // values user 102 has.
        JSONObject counts = post("admindata", "user_id", "102").getJSONObject("result");
        JSONObject summary = post("dashboard", "user_id", "102").getJSONObject("result");
        DoctorMainActivity home = home("102");
        assertEquals(counts.getString("message_count") + " new messages", tileText(home, 0));
        assertEquals(counts.getString("review_count") + " Reviews", tileText(home, 1));
        assertEquals(counts.getString("booking_count") + " Bookings", tileText(home, 2));

        tap(home, 1);
        assertEquals(ReviewListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tap(home, 3);
        // Tile 3 starts AdminNotification with type "notify".
        Intent notify = shadowOf(home).getNextStartedActivity();
        assertEquals(AdminNotification.class.getName(), notify.getComponent().getClassName());
        assertEquals("notify", notify.getStringExtra("type"));

        tap(home, 0);
        // The messages tile swaps in HostInbox and also moves the bottom bar selection to the
        // progress tab.
        assertTrue(shown(home) instanceof HostInbox);
        assertEquals(R.id.progressTabItem, home.bottomNav.getSelectedItemId());
        backToDashboard(home);
        tap(home, 2);
        assertTrue(shown(home) instanceof BookingDuoFragment);
        // The bookings tile opens BookingDuoFragment for "current" bookings.
        assertEquals("current", shown(home).getArguments().getString("Type"));
        backToDashboard(home);

        // The verification tiles open the earnings summary from /api/dashboard.
        tap(home, 4);
        assertTrue(shown(home) instanceof DashBoardTest);
        assertTrue(Screens.await(() -> visible(home, R.id.scrollView)));
        assertTrue(Screens.texts(home).contains(summary.getString("total_booking")));
        assertTrue(Screens.texts(home).contains(summary.getString("average_rating")));
        assertTrue(Screens.texts(home).contains(" " + summary.getString("total_earning")));
        // The rating is a float, so a 0.01 tolerance absorbs the conversion from the backend's
        // double.
        assertEquals(summary.getDouble("average_rating"), ((CustomRatingBar) home.findViewById(R.id.ratingBar)).getRating(), 0.01);
        assertEquals(R.drawable.tick_rounded, shadowOf(((ImageView) home.findViewById(R.id.emailVerify)).getDrawable()).getCreatedFromResId());
    }

    /** The summary counts the doctor's accepted bookings, totals the paid ones' fees ($40 each) and averages the reviews. */
    @Test
    public void summaryShowsTheDoctorsOwnBookings() throws Exception {
        // A doctor bookable from 00:00 to 23:59 accepts a visit at any minute of the day.
        String doctor = BookingBackend.newDoctor("instant", "00:00", "23:59"), patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        addPayout(doctor);
        Calendar at = Calendar.getInstance();
        at.add(Calendar.SECOND, 65);
        // This gives the next whole minute at least five seconds away. For example, 10:00:20 plus
        // 65 seconds is 10:01:25, which rounds down to 10:01:00. At 10:00:59 the result is
        // 10:02:00.
        at.set(Calendar.SECOND, 0);
        // Only this booking passes a payment token. The second one passes "", so the summary's
        // total should count one $40 fee.
        String visit = BookingBackend.book(patient, doctor, at, "tok_summary");
        BookingBackend.book(TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1"), doctor, BookingBackend.nextMonday(10, 0), "");
        // The wait runs until a second past the visit's start, so the review below is written
        // after the visit time.
        Screens.run(Math.max(0, at.getTimeInMillis() - System.currentTimeMillis()) + 1000);
        post("writedoctorreview", "user_id", patient, "doctor_id", doctor, "booking_id", visit, "rating", "3", "review", "Fine");
        DoctorMainActivity home = home(doctor);
        tap(home, 4);
        assertTrue(Screens.await(() -> visible(home, R.id.scrollView)));
        // "2" counts both bookings, " 40" is the single paid fee, and "3.0" is the average of the
        // one 3-star review.
        assertTrue(Screens.texts(home).containsAll(List.of("2", " 40", "3.0")));
    }

    @Test
    public void promptsFollowTheAccountState() throws Exception {
        String id = TestAccounts.newDoctor("Sam", "Lee", "1");
        DoctorMainActivity home = home(id);
        assertTrue(Screens.await(() -> visible(home, R.id.activatelay)));
        assertTrue(Screens.texts(home).contains(home.getString(R.string.payoutdashalert)));
        // Before a payout account exists, the tiles and the hospital alert both stay hidden behind
        // the activate prompt.
        assertTrue(!visible(home, R.id.recyclerView) && !visible(home, R.id.alertlay));
        home.findViewById(R.id.activate).performClick();
        assertEquals(StripeHostAccount.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        addPayout(id);
        // A new home is built because the first one already showed the payout prompt.
        DoctorMainActivity again = home(id);
        assertTrue(Screens.await(() -> Screens.texts(again).contains(again.getString(R.string.actcalendar))));
        again.findViewById(R.id.activate).performClick();
        Intent setting = shadowOf(again).getNextStartedActivity();
        assertEquals(CalendarSetting.class.getName(), setting.getComponent().getClassName());
        // From the dashboard, the settings screen opens with an empty type. The booking calendar
        // opens it with "dayoff".
        assertEquals("", setting.getStringExtra("type"));
    }

    @Test
    public void anAnswerAfterTheDashboardIsLeftOrAFailedOneEndsTheWait() throws Exception {
        String id = TestAccounts.newDoctor("Sam", "Lee", "1");
        DoctorMainActivity left = home(id);
        left.bottomNav.setSelectedItemId(R.id.listingTabItem);
        // The pause lets the listing tab settle before the slow-network part runs.
        Screens.run(1500);
        // On a slow network, back is pressed before the dashboard's answer lands: the answer is taken without a crash.
        Screens.answersLandAfter(() -> {
            left.bottomNav.setSelectedItemId(R.id.inboxTabItem);
            left.onBackPressed();
        });

        TestAccounts.session(id, "doctor");
        // The home is built directly, under failing requests, and the test waits until its loading
        // view is hidden.
        DoctorMainActivity home = Screens.whileRequestsFail(() -> Robolectric.buildActivity(DoctorMainActivity.class).setup().get(),
                h -> !visible(h, R.id.loading));
        assertFalse(visible(home, R.id.loading));
        assertEquals(home.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anUnapprovedHospitalAsksToContactTheAdmin() throws Exception {
        // nanoTime makes the hospital name unique each run. The new hospital is the one the alert
        // treats as unapproved.
        String hospital = post("addhospital", "hospital_name", "Clinic " + System.nanoTime(), "location", "Springfield")
                .getJSONObject("result").getString("hospital_id");
        DoctorMainActivity home = home(TestAccounts.newDoctor("Sam", "Lee", hospital));
        assertTrue(Screens.await(() -> visible(home, R.id.alertlay)));
        home.findViewById(R.id.contactadmin).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("unapprovehospital", next.getStringExtra("wayType"));
    }
}
