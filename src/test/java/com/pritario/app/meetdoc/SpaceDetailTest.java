package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpaceDetailTest {

    @Before
    public void reset() {
        GetSet.reset();
        Constants.EMAIL_VERIFIED = "";
    }

    @Test
    public void aSpacesPageShowsItsDetailsRulesAndReview() {
        SpaceScreens.signIn("101");
        PlaceDetail detail = SpaceScreens.openSpace("201");
        List<String> shown = Screens.texts(detail);
        for (String text : new String[]{"Quiet flat near the hospital", "$ 80", "Per night", "Hosted by Dana Doctor", "15:00", "11:00",
                "1 Night", "30 Nights", "Flexible", "Instant book", "14 Main Street, Springfield, IL, United States", "Clean and close to everything."}) {
            assertTrue(text, shown.contains(text));
        }
    }

    @Test
    public void itsReviewsAreListedForTheSpaceAndForItsHost() throws Exception {
        SpaceScreens.signIn("101");
        PlaceDetail detail = SpaceScreens.openSpace("201");
        detail.findViewById(R.id.readAllLAy).performClick();
        Activity reviews = Screens.follow(detail);
        assertTrue(Screens.await(() -> Screens.texts(reviews).contains("Clean and close to everything.")));
        String count = SpaceScreens.post("readreview", "list_id", "201").getString("total_review");
        assertTrue(Screens.texts(reviews).contains(count + " " + detail.getString(R.string.reviews)));

        Intent host = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class).putExtra("type", "host").putExtra("user_id", "102");
        Activity hostReviews = Robolectric.buildActivity(ReviewActivity.class, host).setup().get();
        assertTrue(Screens.await(() -> Screens.texts(hostReviews).contains("Clean and close to everything.")));
        assertTrue(Screens.texts(hostReviews).contains("Quiet flat near the hospital"));
    }

    @Test
    public void itsHouseRulesCancellationSafetyAndAmenitiesOpenOnTheirPages() {
        SpaceScreens.signIn("101");
        PlaceDetail detail = SpaceScreens.openSpace("201");
        String[][] pages = {{"viewRules", "No smoking."}, {"cancellationPolicy", "Full refund 1 day before arrival."},
                {"safetyMore", "Smoke detector"}, {"amenitiesCount", "Parking"}};
        for (String[] page : pages) {
            detail.findViewById(detail.getResources().getIdentifier(page[0], "id", detail.getPackageName())).performClick();
            Activity shown = Screens.follow(detail);
            Screens.run(300);
            assertTrue(page[1], Screens.texts(shown).contains(page[1]));
        }
    }

    @Test
    public void itsVideoPlaysFromYouTube() {
        SpaceScreens.signIn("101");
        PlaceDetail detail = SpaceScreens.openSpace("201");
        detail.findViewById(R.id.play).performClick();
        WebView web = detail.findViewById(R.id.webView);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("https://www.youtube.com/embed/stubvideo01?autoplay=1"));
    }

    @Test
    public void theHostIsContactedAboutTheDatesPicked() throws Exception {
        String guest = SpaceScreens.newGuest();
        SpaceScreens.signIn(guest);
        PlaceDetail detail = SpaceScreens.openSpace("201");
        assertTrue(Screens.await(() -> "true".equals(Constants.EMAIL_VERIFIED)));
        detail.findViewById(R.id.contactHost).performClick();
        Screens.run(300);
        detail.calendar.getRightArrowButton().performClick();
        SpaceScreens.pick(detail.calendar, SpaceScreens.nextMonth(Calendar.MONDAY, 0));
        SpaceScreens.pick(detail.calendar, SpaceScreens.nextMonth(Calendar.MONDAY, 2));
        ShadowDialog.getLatestDialog().findViewById(R.id.choose).performClick();
        Activity contact = Screens.follow(detail);
        assertEquals(ContactHost.class, contact.getClass());
        contact.findViewById(R.id.sendMessage).performClick();
        assertEquals(contact.getString(R.string.emptymessage), ((EditText) contact.findViewById(R.id.messageEdit)).getError().toString());
        ((EditText) contact.findViewById(R.id.messageEdit)).setText("Is parking free?");
        Screens.run(1100);
        contact.findViewById(R.id.sendMessage).performClick();
        assertTrue(Screens.await(contact::isFinishing));
        assertEquals("Message sent to the host", ShadowToast.getTextOfLatestToast());
        JSONObject chats = SpaceScreens.post("getmessages", "user_id", guest, "type", "user", "offset", "0", "limit", "15", "language", "en");
        assertTrue(chats.toString(), chats.toString().contains("Is parking free?"));
    }

    @Test
    public void similarSpacesAreOfferedAndOpen() throws Exception {
        String host = SpaceScreens.newGuest();
        String listId = SpaceScreens.post("createlisting", "user_id", host, "home_type", "1", "room_type", "2", "accomodates", "2",
                "bedrooms", "1", "beds", "1", "bathrooms", "1", "city", "Springfield", "state", "IL", "country_id", "1",
                "latitude", "39.78", "longitude", "-89.65", "duration_type", "pernight").getJSONObject("result").getString("list_id");
        SpaceScreens.post("createlisting", "user_id", host, "list_id", listId, "list_name", "Studio " + listId, "price", "50",
                "photo", "[\"seed_flat.png\"]");
        SpaceScreens.signIn("101");
        PlaceDetail detail = SpaceScreens.openSpace("201");
        assertTrue(detail.findViewById(R.id.similarLayout).isShown());
        assertTrue(Screens.texts(detail).contains("Studio " + listId));
    }
}
