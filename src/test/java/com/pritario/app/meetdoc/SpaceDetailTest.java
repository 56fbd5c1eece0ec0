/*
 * Checks, under Robolectric, what a guest sees and can do on a space's detail screen: its texts,
 * the pages its buttons open, reporting, the video, contacting the host about picked dates and the
 * similar-space cards. Each test opens a session through TestAccounts, opens space 201 through
 * SpaceScreens, drives views with Screens, and where it can checks the outcome against the
 * server's own reply from Screens.post. Tests that leave data behind use a freshly created patient
 * as the guest.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SpaceDetailTest {

    /**
     * GetSet and Constants hold static state that survives from one test to the next in the same
     * process, so it is cleared first and one test's session or email-verified flag cannot leak
     * into another.
     */
    @Before
    public void reset() {
        GetSet.reset();
        Constants.EMAIL_VERIFIED = "";
    }

    @Test
    public void aSpacesPageShowsItsDetailsRulesAndLatestReview() throws Exception {
        TestAccounts.session("101", "user");
        PlaceDetail detail = SpaceScreens.openSpace("201");
        List<String> shown = Screens.texts(detail);
        // The review list is read from the server rather than fixed, because other tests add
        // reviews to space 201; the array's last entry is taken as the one the page shows, and its
        // length is used for the "Read all" label.
        JSONArray reviews = Screens.post("readreview", "list_id", "201", "offset", "0", "limit", "100").getJSONArray("review");
        String latest = reviews.getJSONObject(reviews.length() - 1).getString("user_review");
        // contains compares whole list entries, so each string must be the exact full text of one
        // shown TextView; a label with extra words around it fails.
        for (String text : new String[]{"Quiet flat near the hospital", "$ 80", "Per night", "Hosted by Dana Doctor", "15:00", "11:00",
                "1 Night", "30 Nights", "Flexible", "Instant book", "14 Main Street, Springfield, IL, United States", latest,
                "Read all " + reviews.length() + " Reviews"}) {
            assertTrue(text, shown.contains(text));
        }
        // The check-in/out button opens the calendar, as this night listing's basis is set.
        // The guest scrolls to the button first.
        View checkInOut = detail.findViewById(R.id.checkinout);
        // With immediate set to true, requestRectangleOnScreen scrolls the parents so the button
        // lies wholly in the window; Screens.tap throws on any view that does not.
        checkInOut.requestRectangleOnScreen(new Rect(0, 0, checkInOut.getWidth(), checkInOut.getHeight()), true);
        Screens.run(300);
        Screens.tap(checkInOut);
        Screens.run(300);
        assertTrue(detail.calendar.getDialog().isShowing());
    }

    @Test
    public void itsReviewsAreListedForTheSpaceAndForItsHost() throws Exception {
        TestAccounts.session("101", "user");
        PlaceDetail detail = SpaceScreens.openSpace("201");
        detail.findViewById(R.id.readAllLAy).performClick();
        Activity reviews = Screens.follow(detail);
        assertTrue(Screens.await(() -> Screens.texts(reviews).contains("Clean and close to everything.")));
        String count = Screens.post("readreview", "list_id", "201").getString("total_review");
        assertTrue(Screens.texts(reviews).contains(count + " " + detail.getString(R.string.reviews)));

        // The host's reviews page is built directly with type "host" and user 102; it must show
        // the same review and the title of the space it was written for.
        Intent host = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("type", "host").putExtra("user_id", "102");
        Activity hostReviews = Robolectric.buildActivity(ReviewActivity.class, host).setup().get();
        assertTrue(Screens.await(() -> Screens.texts(hostReviews).contains("Clean and close to everything.")));
        assertTrue(Screens.texts(hostReviews).contains("Quiet flat near the hospital"));
    }

    @Test
    public void itsHouseRulesCancellationSafetyAndAmenitiesOpenOnTheirPages() {
        TestAccounts.session("101", "user");
        PlaceDetail detail = SpaceScreens.openSpace("201");
        // Each pair is an id name on the detail screen and a text its page must show; ids are
        // looked up by name, so a renamed id resolves to 0 and the test fails at the click.
        String[][] pages = {{"viewRules", "No smoking."}, {"cancellationPolicy", "Full refund 1 day before arrival."},
                {"safetyMore", "Smoke detector"}, {"amenitiesCount", "Parking"}};
        for (String[] page : pages) {
            detail.findViewById(detail.getResources().getIdentifier(page[0], "id", detail.getPackageName())).performClick();
            Activity shown = Screens.follow(detail);
            // The opened page may fill its text from a request, so the looper runs 300 ms before
            // its texts are read.
            Screens.run(300);
            assertTrue(page[1], Screens.texts(shown).contains(page[1]));
        }
    }

    @Test
    public void aGuestReportsTheSpace() throws Exception {
        // A new patient reports, so the report_id checked at the end can only come from this
        // test's report.
        String guest = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        TestAccounts.session(guest, "user");
        PlaceDetail detail = SpaceScreens.openSpace("201");
        detail.findViewById(R.id.reportListing).performClick();
        ReportActivity report = (ReportActivity) Screens.follow(detail);
        RecyclerView reasons = report.findViewById(R.id.reportList);
        assertTrue(Screens.await(() -> Screens.texts(report).contains("Misleading listing")));
        // getChildAt counts only attached rows, so this picks the third laid-out reason and needs
        // at least three on screen.
        reasons.getChildAt(2).findViewById(R.id.mainLay).performClick();
        Screens.run(1100);
        report.findViewById(R.id.nextLay).performClick();
        assertTrue(Screens.await(report::isFinishing));
        assertEquals("Reported successfully", ShadowToast.getTextOfLatestToast());
        // For this guest, listdetail must now carry a non-empty report_id on space 201.
        assertFalse(Screens.post("listdetail", "user_id", guest, "list_id", "201").getJSONObject("result").getString("report_id").isEmpty());
    }

    @Test
    public void itsVideoPlaysFromYouTube() {
        TestAccounts.session("101", "user");
        PlaceDetail detail = SpaceScreens.openSpace("201");
        detail.findViewById(R.id.play).performClick();
        WebView web = detail.findViewById(R.id.webView);
        // The play button hands HTML to the WebView with loadData; the shadow keeps that data,
        // which must hold the embed URL with autoplay=1.
        assertTrue(shadowOf(web).getLastLoadData().data.contains("https://www.youtube.com/embed/stubvideo01?autoplay=1"));
    }

    @Test
    public void theHostIsContactedAboutTheDatesPicked() throws Exception {
        String guest = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        TestAccounts.session(guest, "user");
        PlaceDetail detail = SpaceScreens.openSpace("201");
        detail.findViewById(R.id.contactHost).performClick();
        Screens.run(300);
        // The calendar steps one month forward, then the dates SpaceScreens.nextMonth gives for
        // Monday with indices 0 and 2 are picked as check-in and check-out.
        detail.calendar.getRightArrowButton().performClick();
        Date in = SpaceScreens.nextMonth(Calendar.MONDAY, 0);
        SpaceScreens.pick(detail.calendar, in);
        SpaceScreens.pick(detail.calendar, SpaceScreens.nextMonth(Calendar.MONDAY, 2));
        // The choose button in the latest dialog confirms the range, after which PlaceDetail must
        // have started ContactHost.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose).performClick();
        Activity contact = Screens.follow(detail);
        assertEquals(ContactHost.class, contact.getClass());
        ((EditText) contact.findViewById(R.id.messageEdit)).setText("Is parking free?");
        contact.findViewById(R.id.sendMessage).performClick();
        assertTrue(Screens.await(contact::isFinishing));
        // The guest is new, so the first conversation in the reply is the one this test opened.
        JSONObject chat = Screens.post("getmessages", "user_id", guest, "type", "guest", "offset", "0", "limit", "15")
                .getJSONArray("result").getJSONObject(0);
        assertEquals("Is parking free?", chat.getString("last_message"));
        // start_date is in seconds, hence the multiplication by 1000; the picked day is formatted
        // before the zone switches to GMT, so the local calendar day must equal the GMT day of the
        // stored time.
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        String picked = day.format(in);
        day.setTimeZone(TimeZone.getTimeZone("GMT"));
        assertEquals(picked, day.format(new Date(chat.getLong("start_date") * 1000)));
    }

    @Test
    public void similarSpacesAreOfferedAndOpen() throws Exception {
        // Two createlisting calls make a listing for a new host: the first creates it and returns
        // list_id, the second, sending that id, sets name, price and photo; the test expects it
        // among the similar spaces.
        String host = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        String listId = Screens.post("createlisting", "user_id", host, "home_type", "1", "room_type", "2", "accomodates", "2",
                "bedrooms", "1", "beds", "1", "bathrooms", "1", "city", "Springfield", "state", "IL", "country_id", "1",
                "latitude", "39.78", "longitude", "-89.65", "duration_type", "pernight").getJSONObject("result").getString("list_id");
        Screens.post("createlisting", "user_id", host, "list_id", listId, "list_name", "Studio " + listId, "price", "50",
                "photo", "[\"seed_flat.png\"]");
        TestAccounts.session("101", "user");
        PlaceDetail detail = SpaceScreens.openSpace("201");
        assertTrue(detail.findViewById(R.id.similarLayout).isShown());
        // similarArray is a static list on PlaceDetail; its first entry is the card the guest is
        // to tap.
        String first = PlaceDetail.similarArray.get(0).get("list_id");
        assertTrue(PlaceDetail.similarArray.stream().anyMatch(space -> listId.equals(space.get("list_id"))));
        ViewGroup pages = detail.findViewById(R.id.similarList);
        // The guest scrolls down to the similar listings and taps the first card.
        NestedScrollView scroll = detail.findViewById(R.id.scrollView);
        // Scrolling by the content's height brings the cards into the window; the loop then taps
        // the card whose name matches the first entry, and if none matches nothing is tapped and
        // the checks below fail.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        Screens.run(200);
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (((TextView) pages.getChildAt(i).findViewById(R.id.listName)).getText().toString().equals(PlaceDetail.similarArray.get(0).get("list_name"))) {
                Screens.tap(pages.getChildAt(i).findViewById(R.id.mainLay));
            }
        }
        // Tapping a similar card starts a detail for that list_id and finishes the current one.
        assertEquals(first, shadowOf(detail).getNextStartedActivity().getStringExtra("list_id"));
        assertTrue(detail.isFinishing());
    }
}
