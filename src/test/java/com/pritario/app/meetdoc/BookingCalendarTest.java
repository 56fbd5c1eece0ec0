/*
 * These Robolectric tests drive a doctor's booking calendar tab. They cover picking future days
 * and marking them off through CalendarSetting, disabled holidays, the payout-account prompt,
 * paging by month up to a year ahead, and screens that stay usable when answers come late or fail.
 * readyDoctor builds the account on the backend. home (from DoctorDashboardTest) launches the app
 * through the splash, and calendar opens the tab and waits for the Caldroid grid. The other
 * helpers read or tap grid cells by position. GetSet and CalendarSetting.isCalendarEdit are
 * static, so they are reset before each test, and the default time zone is restored after each
 * one.
 */
package com.pritario.app.meetdoc;

import static com.pritario.app.meetdoc.DoctorDashboardTest.home;
import static com.pritario.app.meetdoc.Screens.post;
import static com.pritario.app.meetdoc.DoctorDashboardTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.pritario.app.Utils.GetSet;
import com.roomorama.caldroid.CaldroidFragment;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class BookingCalendarTest {

    @Before
    public void reset() {
        // GetSet is static and outlives a single test in the same process, so each test starts
        // from a cleared state.
        GetSet.reset();
        // isCalendarEdit is a static flag on CalendarSetting. Clearing it stops one test's edit
        // mode from reaching the next test.
        CalendarSetting.isCalendarEdit = false;
    }

    @After
    public void restoreTheZone() {
        // TimeZone.setDefault(null) makes the JVM derive the default zone again, undoing the New
        // York zone set in aDayPickedOnTheCalendarIsMarkedOff.
        TimeZone.setDefault(null);
    }

    /** A new doctor with a payout account and a calendar: two slots, Sundays off. */
    static String readyDoctor() throws Exception {
        // The third argument is the doctor's hospital id.
        // anUnapprovedHospitalAsksToContactTheAdmin passes a freshly added hospital in this
        // position.
        String id = TestAccounts.newDoctor("Sam", "Lee", "1");
        // Without a payout account the calendar tab shows the payout prompt instead of the grid,
        // as withoutAPayoutAccountTheCalendarTabAsksForOne checks.
        DoctorDashboardTest.addPayout(id);
        // "holiday": ["sunday"] is what makes Sundays disabled and drawn in the divider colour in
        // the first test.
        post("setcalendarsetting", "user_id", id, "dayoff", "false", "booking_type", "instant", "consult_time", "30", "consult_fees", "50",
                "slots", "[{\"slot_fromtime\":\"9:00\",\"slot_totime\":\"12:00\",\"type\":\"directvisit\"}]", "holiday", "[\"sunday\"]", "policy_id", "1");
        return id;
    }

    static GridView calendar(DoctorMainActivity home) {
        home.bottomNav.setSelectedItemId(R.id.calendarTabItem);
        // The condition passes only once the fragment in content_frame is a CaldroidFragment and
        // its grid is inflated. If await gives up, assertTrue fails the test here.
        assertTrue(Screens.await(() -> shown(home) instanceof CaldroidFragment && home.findViewById(R.id.caldroid_grid) != null));
        // The extra pause comes before any cell is read, so colours and enabled states are checked
        // after the screen has had time to settle.
        Screens.run(1000);
        return home.findViewById(R.id.caldroid_grid);
    }

    static Date day(GridView grid, int position) {
        // Adapter items are Dates at the same positions as the grid's cells. first still guards
        // against a null item.
        return (Date) grid.getAdapter().getItem(position);
    }

    /** Position of the first day shown on the given weekday. */
    static int first(GridView grid, int weekday) {
        Calendar c = Calendar.getInstance();
        // The loop stops at the laid-out children, so the returned index is valid for both
        // getChildAt and getItem. If no shown day falls on the weekday, it throws.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (day(grid, i) == null) continue;
            c.setTime(day(grid, i));
            // The first match in grid order wins. With Sunday-first rows, this is the first
            // matching cell from the top left.
            if (c.get(Calendar.DAY_OF_WEEK) == weekday) return i;
        }
        throw new AssertionError("no such day");
    }

    /** A finger tap on a cell, as the grid receives it. */
    static void tap(GridView grid, int position) {
        View cell = grid.getChildAt(position);
        // This is the cell's centre in grid coordinates. For example, a cell at left 100 and width
        // 50 gives x = 125.
        float x = cell.getLeft() + cell.getWidth() / 2f, y = cell.getTop() + cell.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up land on the same point 50 ms apart, so the grid handles a plain tap, not a
        // drag or long press.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.run(300);
    }

    static int textColor(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.date)).getCurrentTextColor();
    }

    static int background(GridView grid, int position) {
        // getCreatedFromResId gives the drawable's resource id, which lets the check compare
        // against R.drawable constants.
        return shadowOf(grid.getChildAt(position).findViewById(R.id.calendar_tv).getBackground()).getCreatedFromResId();
    }

    @Test
    public void aDayPickedOnTheCalendarIsMarkedOff() throws Exception {
        // A doctor in a zone behind GMT.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        String id = readyDoctor();
        DoctorMainActivity home = home(id);
        GridView grid = calendar(home);
        // The calendar moves to next month so every weekday cell is in the future. Last month's
        // days cannot be picked, as theCalendarPagesByMonthAndKeepsToTheComingYear shows.
        home.findViewById(R.id.caldroid_right_arrow).performClick();
        Screens.run(300);
        int sunday = first(grid, Calendar.SUNDAY), monday = first(grid, Calendar.MONDAY);
        assertFalse(grid.getAdapter().isEnabled(sunday));
        assertEquals(home.getColor(R.color.divider), textColor(grid, sunday));

        tap(grid, monday);
        // button_bg is the background of a picked day.
        assertEquals(R.drawable.button_bg, background(grid, monday));
        // The expected value is the cell's Date converted with TestAccounts.gmtDay. With a zone
        // behind GMT, this checks that the screen sends the same day string.
        String picked = TestAccounts.gmtDay(day(grid, monday));
        home.findViewById(R.id.caldroid_edit).performClick();
        // peek, not get, leaves the intent queued so Screens.follow below can open the same
        // screen.
        Intent next = shadowOf(home).peekNextStartedActivity();
        assertEquals("dayoff", next.getStringExtra("type"));
        assertEquals(picked, next.getStringArrayListExtra("selectedDates").get(0));

        CalendarSetting setting = (CalendarSetting) Screens.follow(home);
        Screens.run(1000);
        // Opened with type "dayoff", the settings screen keeps its contentlay hidden.
        assertFalse(DoctorDashboardTest.visible(setting, R.id.contentlay));
        setting.findViewById(R.id.dayofflay).performClick();
        assertTrue(Screens.await(setting::isFinishing));
        // The backend's offdate list is read back to confirm the tap on dayofflay saved the picked
        // day before the screen finished.
        JSONArray off = post("getcalendarsetting", "user_id", id).getJSONObject("result").getJSONArray("offdate");
        assertEquals(picked, off.getString(0));

        // Back on the calendar, the day is marked off.
        DoctorDashboardTest.returnTo(home);
        // After returnTo replays pause and resume, the same cell shows the marked-off dot in place
        // of the picked background.
        assertEquals(R.drawable.check_dot_green, background(grid, monday));
    }

    @Test
    public void withoutAPayoutAccountTheCalendarTabAsksForOne() throws Exception {
        DoctorMainActivity home = home(TestAccounts.newDoctor("Sam", "Lee", "1"));
        // Tapped at once, before the dashboard's own answer has landed.
        home.bottomNav.setSelectedItemId(R.id.calendarTabItem);
        assertTrue(Screens.await(() -> Screens.texts(home).contains(home.getString(R.string.payoutdashalert))));
        assertTrue(Screens.texts(home).contains(home.getString(R.string.bookcalendar)));
        home.findViewById(R.id.activate).performClick();
        // getNextStartedActivity consumes the intent that the activate button started.
        assertEquals(StripeHostAccount.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAnswerAfterTheCalendarIsLeftOrAFailedOneEndsTheWait() throws Exception {
        DoctorMainActivity home = home(TestAccounts.newDoctor("Sam", "Lee", "1"));
        // The pause lets the dashboard's own first answer land before the slow-network part
        // starts.
        Screens.run(1500);
        // On a slow network, back is pressed before the calendar tab's answer lands: the answer is taken without a crash.
        Screens.answersLandAfter(() -> {
            home.bottomNav.setSelectedItemId(R.id.calendarTabItem);
            home.onBackPressed();
        });

        // whileRequestsFail runs the action with requests failing and waits until the condition
        // holds, here until the loading view is hidden.
        Screens.whileRequestsFail(() -> {
            home.bottomNav.setSelectedItemId(R.id.calendarTabItem);
            return home;
        }, shown -> !DoctorDashboardTest.visible(shown, R.id.loading));
        assertFalse(DoctorDashboardTest.visible(home, R.id.loading));
        assertEquals(home.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tappingAPickedDayAgainUnpicksIt() throws Exception {
        DoctorMainActivity home = home(readyDoctor());
        GridView grid = calendar(home);
        home.findViewById(R.id.caldroid_right_arrow).performClick();
        Screens.run(300);
        int monday = first(grid, Calendar.MONDAY);
        tap(grid, monday);
        // A picked day's number turns white.
        assertEquals(home.getColor(R.color.white), textColor(grid, monday));
        tap(grid, monday);
        home.findViewById(R.id.caldroid_edit).performClick();
        // The second tap unpicks the only day, so edit starts nothing and toasts choose_dates.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.choose_dates), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCalendarPagesByMonthAndKeepsToTheComingYear() throws Exception {
        DoctorMainActivity home = home(readyDoctor());
        GridView grid = calendar(home);
        TextView month = home.findViewById(R.id.caldroid_month_title);
        Calendar today = Calendar.getInstance();
        // The title uses the "MMMM yyyy" pattern for the current month when the tab opens.
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(today.getTime()), month.getText().toString());

        // Last month's days are past: a tap picks nothing.
        home.findViewById(R.id.caldroid_left_arrow).performClick();
        Screens.run(300);
        tap(grid, first(grid, Calendar.MONDAY));
        home.findViewById(R.id.caldroid_edit).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // One press back, then 13 forward, ends 12 months past today's month. For example, from
        // March 2024 the title reads March 2025.
        for (int i = 0; i < 13; i++) home.findViewById(R.id.caldroid_right_arrow).performClick();
        Screens.run(300);
        Calendar yearOn = (Calendar) today.clone();
        yearOn.add(Calendar.YEAR, 1);
        assertEquals(new SimpleDateFormat("MMMM yyyy").format(yearOn.getTime()), month.getText().toString());
        // Every enabled cell on that last page must be on or before today plus one year.
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (grid.getAdapter().isEnabled(i)) assertFalse(day(grid, i).after(yearOn.getTime()));
    }
}
