/*
 * Drives the Spaces search on the patient's home under Robolectric. Each test opens the Spaces tab
 * of UserMainActivity and waits until SearchFragment has loaded results or shown its empty text.
 * It then works a child screen (place search, filters, map) or the date chip, and checks the list
 * on screen or the shared search state. Search criteria live in static fields of SearchFragment,
 * MoreFilter and Constants. Child screens hand nothing back directly: they finish, and backHome
 * replays the system's resume so the fragment reloads with whatever criteria the child left
 * behind.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SpaceSearchTest {
    /**
     * Kept as the controller rather than the activity, so backHome can pause and resume the same
     * home after a child screen closes.
     */
    ActivityController<UserMainActivity> home;

    @Before
    public void reset() {
        // These static fields outlive an activity and a test in one JVM. Without clearing them, a
        // place, filter or date left by an earlier test would narrow this test's listings.
        GetSet.reset();
        Constants.searchData = new HashMap<>();
        SearchFragment.type = "";
        SearchFragment.textSearch = "";
        SearchFragment.fromSearch = false;
        SearchFragment.data = new HashMap<>();
        MoreFilter.searchType = "";
        MoreFilter.roomId.clear();
        MoreFilter.propertyId.clear();
        MoreFilter.amenitiesId.clear();
    }

    /** The patient's home, then the Spaces entry, as a person taps it. */
    private SearchFragment openSpaces() {
        // setup() takes the activity through create, start and resume, so the tab views exist
        // before the click.
        home = Robolectric.buildActivity(UserMainActivity.class).setup();
        home.get().findViewById(R.id.spacesTxt).performClick();
        return shownSearch();
    }

    /**
     * Reads whichever fragment now fills content_frame. It then waits until searchAry has rows or
     * the "no listings" text shows, so it returns after the request ends either way. The extra 300
     * ms lets the adapter bind the rows.
     */
    private SearchFragment shownSearch() {
        SearchFragment search = (SearchFragment) home.get().getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(Screens.await(() -> !SearchFragment.searchAry.isEmpty() || Screens.texts(home.get()).contains(home.get().getString(R.string.nolistings))));
        Screens.run(300);
        return search;
    }

    /** Comes back to the home after a search screen closed, as the system resumes it. */
    private SearchFragment backHome() {
        // Pause then resume is the only way a return from a child screen reaches the fragment
        // here; it reloads using the criteria the child stored in static state.
        home.pause().resume();
        return shownSearch();
    }

    @Test
    public void spacesEntryListsTheSpacesWithTheirNightlyAndHourlyPrices() {
        TestAccounts.session("101", "user");
        RecyclerView list = openSpaces().getView().findViewById(R.id.recyclerView);
        assertTrue(Screens.texts(home.get()).contains("Quiet flat near the hospital"));
        assertTrue(Screens.texts(home.get()).contains("$ 80 Per night"));
        // Row i of searchAry sits at adapter position i + 1, so the hourly space (list 202) is
        // scrolled into view at that offset before its price is looked for.
        for (int i = 0; i < SearchFragment.searchAry.size(); i++) {
            if ("202".equals(SearchFragment.searchAry.get(i).get("list_id"))) list.scrollToPosition(i + 1);
        }
        Screens.run(300);
        assertTrue(Screens.texts(home.get()).contains("€ 20 Per hour"));
    }

    @Test
    public void searchingAPlaceListsOnlyTheSpacesThere() {
        TestAccounts.session("101", "user");
        // Location is granted up front, so no runtime permission request stands between the card
        // click and the place screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.LOCATION_PERMISSIONS);
        openSpaces().getView().findViewById(R.id.cardView).performClick();
        Activity place = Screens.follow(home.get());
        TextView field = place.findViewById(R.id.searchView);
        field.setText("Paris");
        // The search IME action must finish the place screen at once. No activity result is
        // delivered; only backHome's resume brings the chosen place into the list.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(place.isFinishing());
        backHome();
        assertTrue(Screens.texts(home.get()).contains("Consulting room by the river"));
        assertFalse(Screens.texts(home.get()).contains("Quiet flat near the hospital"));
        assertTrue(Screens.texts(home.get()).contains("Paris"));
    }

    @Test
    public void theHourlyFilterKeepsOnlyHourlySpaces() {
        TestAccounts.session("101", "user");
        openSpaces().getView().findViewById(R.id.filter).performClick();
        Activity filter = Screens.follow(home.get());
        // contentLay becomes visible only once the filter screen has its data; clicking earlier
        // would act on an empty form.
        assertTrue(Screens.await(() -> filter.findViewById(R.id.contentLay).isShown()));
        filter.findViewById(R.id.hourLay).performClick();
        filter.findViewById(R.id.applyFilter).performClick();
        SearchFragment search = backHome();
        assertTrue(Screens.texts(home.get()).contains("Consulting room by the river"));
        assertFalse(Screens.texts(home.get()).contains("Quiet flat near the hospital"));
        // The filter button's label counts active filters: the single hourly choice gives the
        // all_filters text followed by " 1".
        assertEquals(home.get().getString(R.string.all_filters) + " 1", ((TextView) search.getView().findViewById(R.id.filter)).getText().toString());
    }

    @Test
    public void thePriceRangeComparesHourlySpacesByTheirHourPrice() {
        TestAccounts.session("101", "user");
        openSpaces().getView().findViewById(R.id.filter).performClick();
        Activity filter = Screens.follow(home.get());
        assertTrue(Screens.await(() -> filter.findViewById(R.id.contentLay).isShown()));
        View bar = ((ViewGroup) filter.findViewById(R.id.priceRangeLay)).getChildAt(0);
        // pad is 11 dp in pixels, the inset at each end of the track, and x lies 0.5% of the track
        // past the left inset. Example: a 1000 px bar at density 1 gives pad 11 and x = 11 + 978 ×
        // 0.005 ≈ 15.9.
        float pad = 11 * bar.getResources().getDisplayMetrics().density, x = pad + (bar.getWidth() - 2 * pad) * 0.005f;
        long now = SystemClock.uptimeMillis();
        // Down at width − pad grabs the right thumb; the move and the up at x drag it almost to
        // the left end. The three events share one time, so they form one gesture, and the test
        // expects the range to then read "0 - 50".
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - pad, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals("0 - 50", ((TextView) filter.findViewById(R.id.priceValue)).getText().toString());
        filter.findViewById(R.id.applyFilter).performClick();
        backHome();
        // The room costs 20 an hour; the flat 80 a night.
        assertTrue(Screens.texts(home.get()).contains("Consulting room by the river"));
        assertFalse(Screens.texts(home.get()).contains("Quiet flat near the hospital"));
    }

    @Test
    public void theMapShowsTheListedSpaces() {
        TestAccounts.session("101", "user");
        openSpaces().getView().findViewById(R.id.fab).performClick();
        // The map button starts SearchMap through the home; that same intent is used to build it,
        // so it gets the listing data the fragment passed.
        ActivityController<SearchMap> screen = Robolectric.buildActivity(SearchMap.class, shadowOf(home.get()).getNextStartedActivity());
        MapStandIn map = new MapStandIn();
        // onMapReady is called before setup with MapStandIn's map, so markers are recorded on it
        // as soon as the activity creates them.
        screen.get().onMapReady(map.map);
        SearchMap searchMap = screen.setup().get();
        // One marker per listing. The loop below compares them index by index, so the markers must
        // be added in searchAry order.
        assertTrue(Screens.await(() -> map.markers.size() == SearchFragment.searchAry.size()));
        assertTrue(Screens.texts(searchMap).contains("Quiet flat near the hospital"));
        for (int i = 0; i < map.markers.size(); i++) {
            // The first argument is only the failure message (the listing's raw lat text); the
            // check allows 0.0001 degrees of difference.
            assertEquals(SearchFragment.searchAry.get(i).get("lat"), Double.parseDouble(SearchFragment.searchAry.get(i).get("lat")), map.markers.get(i).latitude, 0.0001);
        }
    }

    @Test
    public void theDatesPickedAreSentAsGmtDaysAndShownOnTheChip() {
        TestAccounts.session("101", "user");
        SearchFragment search = openSpaces();
        TextView chip = search.getView().findViewById(R.id.date);
        // Within one month the month is shown once.
        Date in = SpaceScreens.nextMonth(Calendar.MONDAY, 0), out = SpaceScreens.nextMonth(Calendar.MONDAY, 3);
        // Both days lie in next month, the page pickRange moves to, so the chip shows a single
        // month name followed by the end day.
        pickRange(search, in, out);
        // The fragment stores the picked days as GMT midnight in seconds, which gmtDay builds from
        // the same local dates.
        assertEquals(TestAccounts.gmtDay(in), SearchFragment.data.get("check_in"));
        assertEquals(TestAccounts.gmtDay(out), SearchFragment.data.get("check_out"));
        assertEquals(SearchFragment.getDate("MMM dd", SearchFragment.data.get("check_in")) + " - "
                + SearchFragment.getDate("dd", SearchFragment.data.get("check_out")), chip.getText().toString());
        // Across two months each end names its month.
        Calendar last = Calendar.getInstance();
        last.setTime(in);
        // last is the final day of the check-in month, and next is two days later, in the
        // following month. For example, from the 30th of a 30-day month, next is the 2nd.
        last.set(Calendar.DAY_OF_MONTH, last.getActualMaximum(Calendar.DAY_OF_MONTH));
        Calendar next = (Calendar) last.clone();
        next.add(Calendar.DATE, 2);
        // With no end day, pickRange leaves the calendar open after picking last. The arrow then
        // moves one more page so the end day can be picked in the following month.
        pickRange(search, last.getTime(), null);
        search.calendar.getRightArrowButton().performClick();
        SpaceScreens.pick(search.calendar, next.getTime());
        search.calendar.getSave().performClick();
        Screens.run(500);
        assertEquals(SearchFragment.getDate("MMM dd", SearchFragment.data.get("check_in")) + " - "
                + SearchFragment.getDate("MMM dd", SearchFragment.data.get("check_out")), chip.getText().toString());
        // Checks the form independently of the expected string: three word characters, a space,
        // two digits, on both sides of the dash.
        assertTrue(chip.getText().toString().matches("\\w{3} \\d\\d - \\w{3} \\d\\d"));
    }

    /** Opens the date chip's calendar on next month and picks the days; with no end it leaves the calendar open. */
    private void pickRange(SearchFragment search, Date in, Date out) {
        // The calendar opens on the current month, so one right-arrow click is needed before
        // picking days from next month.
        search.getView().findViewById(R.id.date).performClick();
        Screens.run(300);
        search.calendar.getRightArrowButton().performClick();
        SpaceScreens.pick(search.calendar, in);
        if (out != null) {
            SpaceScreens.pick(search.calendar, out);
            // Save writes both days into SearchFragment.data and relabels the chip; the 500 ms run
            // lets that finish before the caller reads them.
            search.calendar.getSave().performClick();
            Screens.run(500);
        }
    }
}
