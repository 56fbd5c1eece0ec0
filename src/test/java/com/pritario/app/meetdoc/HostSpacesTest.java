/*
 * These Robolectric tests walk a host through their spaces. They create a listing in the first
 * wizard (room type, property type, map location, details), fill in step two's rows, amenities and
 * photos, and set the calendar, policy and booking tabs of ListSpaceMoreDetails. They also open
 * listings from My listings and block a day on the host calendar. The screens pass data through
 * static fields such as MyListings.listingAry, the ListSpaceStepOne ids and ListSpaceStepTwo's
 * datas and check boxes. That is why reset clears them before each test, and why the assertions
 * read those fields directly. Results are confirmed against the backend through Screens.post.
 */
package com.pritario.app.meetdoc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.wdullaer.materialdatetimepicker.time.Timepoint;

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

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class HostSpacesTest {

    @Before
    public void reset() {
        GetSet.reset();
        // The blocked flag, the hourly-booking switch and the wizard's statics are set to known
        // values, so each test starts the same way whatever an earlier test left behind.
        Constants.isHostBlocked = false;
        Constants.ENABLE_HOURLY_BOOK = true;
        // listingAry is static and is what My listings positions index into. Clearing it keeps
        // stale rows out of hostSeesAndOpensTheirListings.
        MyListings.listingAry.clear();
        ListSpaceStepTwo.reloadImage = false;
        ListSpaceStepOne.roomTypeId = ListSpaceStepOne.propertyTypeId = ListSpaceStepOne.countryId = "";
        ListSpaceStepOne.query = "";
    }

    /** A new host signed in, on the main screen's menu. */
    private static UserMainActivity menu(String host) {
        // With the "user" role the host lands on UserMainActivity. Its bottomNav is reached
        // through the class because the field is static.
        TestAccounts.session(host, "user");
        UserMainActivity home = Robolectric.buildActivity(UserMainActivity.class).setup().get();
        UserMainActivity.bottomNav.setSelectedItemId(R.id.profileTabItem);
        Screens.run(300);
        return home;
    }

    private static Fragment page(androidx.fragment.app.FragmentActivity activity, int frame) {
        // The pause comes before the lookup, so a fragment change started by the last click has
        // taken effect and findFragmentById returns the new page.
        Screens.run(200);
        return activity.getSupportFragmentManager().findFragmentById(frame);
    }

    /** A listing the host made on the server, with a price, as the wizard leaves it. */
    private static String listing(String host, String name) throws Exception {
        // The first createlisting call has no list_id and returns one. The second call passes that
        // id to add the name and price to the same listing.
        String id = Screens.post("createlisting", "user_id", host, "home_type", "1", "room_type", "1", "accomodates", "2",
                "city", "Paris", "country_id", "2", "duration_type", "pernight").getJSONObject("result").getString("list_id");
        Screens.post("createlisting", "user_id", host, "list_id", id, "list_name", name, "price", "50");
        return id;
    }

    @Test
    public void hostListsASpaceThroughTheWizard() throws Exception {
        String host = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        UserMainActivity home = menu(host);
        home.findViewById(R.id.addListLay).performClick();
        ListSpaceStepOne wizard = (ListSpaceStepOne) Screens.follow(home);
        // The permission is granted before the fix is simulated, so the wizard can read the
        // location it needs to show the map's next arrow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) wizard.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8686);
        here.setLongitude(2.3314);
        shadowOf(locations).simulateLocation(here);
        assertTrue(Screens.await(() -> wizard.findViewById(R.id.roomTypeLay).isShown()));
        ((SelectRoomType) page(wizard, R.id.frameLay)).roomSecondText.performClick();
        ((SelectPropertyType) page(wizard, R.id.frameLay)).thirdText.performClick();
        SelectLocationMap map = (SelectLocationMap) page(wizard, R.id.frameLay);
        // With a GPS fix the next arrow shows; the device finds no address, so the host types the place.
        assertTrue(map.next.isShown());
        map.searchView.setText("Paris, Ile-de-France, France");
        map.next.performClick();
        // Back on the map, a country that is not on the list is not saved as the one found before.
        wizard.onBackPressed();
        map = (SelectLocationMap) page(wizard, R.id.frameLay);
        // Set without the suggestions' lookup, which the device's geocoder lets run out of time.
        map.searchView.setText("Lyon, Rhone, Atlantis", false);
        map.next.performClick();
        SelectListDetails unknown = (SelectListDetails) page(wizard, R.id.frameLay);
        // Duration position 2 is the choice later saved as "pernight".
        unknown.durationSpin.setSelection(2);
        Screens.run(200);
        Screens.tap(unknown.roomNext);
        // An unknown country keeps the wizard on the details page with a "choose your location"
        // toast.
        assertEquals(wizard.getString(R.string.Please_choose_your_location), ShadowToast.getTextOfLatestToast());
        wizard.onBackPressed();
        map = (SelectLocationMap) page(wizard, R.id.frameLay);
        map.searchView.setText("Paris, Ile-de-France, France", false);
        map.next.performClick();
        SelectListDetails details = (SelectListDetails) page(wizard, R.id.frameLay);
        // One tap on plus raises the guests to the "2" that accommodates shows below.
        Screens.tap(details.guestPlus);
        details.durationSpin.setSelection(2);
        Screens.run(200);
        Screens.tap(details.roomNext);
        // Finishing the first wizard is what starts step two, which follow then opens.
        assertTrue(Screens.await(wizard::isFinishing));

        Activity stepTwo = Screens.follow(wizard);
        assertTrue(stepTwo instanceof ListSpaceStepTwo);
        assertTrue(Screens.await(() -> stepTwo.findViewById(R.id.mainLay).isShown()));
        // The new host has only this listing, so index 0 is the one just made.
        JSONObject made = Screens.post("mylistings", "user_id", host).getJSONArray("result").getJSONObject(0);
        assertEquals("Private room", made.getString("room_name"));
        assertEquals("Bed and breakfast", made.getString("property_name"));
        assertEquals("Paris", made.getString("city"));
        assertEquals("France", made.getString("country_name"));
        assertEquals("2", made.getString("accommodates"));
        assertEquals("pernight", made.getString("duration_type"));

        // The safety row opens its screen; the amenities are ticked, one in each list, and saved.
        stepTwo.findViewById(R.id.safetyLay).performClick();
        assertTrue(Screens.follow(stepTwo) instanceof HomeSafety);
        stepTwo.findViewById(R.id.amenitiesLay).performClick();
        SelectAmenities amenities = (SelectAmenities) Screens.follow(stepTwo);
        Screens.run(300);
        for (int list : new int[]{R.id.commonRecyclerView, R.id.additionalRecyclerView, R.id.specialFeatureRecyclerView, R.id.homeSafetyRecyclerView}) {
            ((RecyclerView) amenities.findViewById(list)).getChildAt(0).findViewById(R.id.mainLay).performClick();
        }
        amenities.findViewById(R.id.save).performClick();
        assertTrue(Screens.await(amenities::isFinishing));
        assertTrue(ListSpaceStepTwo.amenitiesCheck.isChecked());
        made = Screens.post("mylistings", "user_id", host).getJSONArray("result").getJSONObject(0);
        // Each of the four server lists holds exactly the one amenity ticked.
        for (String list : new String[]{"common_amenities", "additional_amenities", "safety_features", "safety_checklist"}) {
            assertEquals(list, 1, made.getJSONArray(list).length());
        }
    }

    @Test
    public void aFailedAnswerOnTheWizardsFirstStepEndsTheWait() throws Exception {
        UserMainActivity home = menu(TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1"));
        home.findViewById(R.id.addListLay).performClick();
        // The wizard opens while requests fail, and the test waits until its loading indicator is
        // hidden.
        Activity wizard = Screens.whileRequestsFail(() -> Screens.follow(home), shown -> !shown.findViewById(R.id.loadingIndicator).isShown());
        assertFalse(wizard.findViewById(R.id.loadingIndicator).isShown());
        assertEquals(wizard.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hostSeesAndOpensTheirListings() throws Exception {
        String host = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        String id = listing(host, "Loft by the canal");
        UserMainActivity home = menu(host);
        home.findViewById(R.id.myListingsLay).performClick();
        assertTrue(Screens.await(() -> Screens.texts(home).contains("Loft by the canal")));
        RecyclerView rows = home.findViewById(R.id.recyclerView);
        // Clicking the first row starts step two with "incomplete" status, since only the name and
        // price are set, and with the row's index into listingAry.
        rows.getChildAt(0).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ListSpaceStepTwo.class.getName(), next.getComponent().getClassName());
        assertEquals("incomplete", next.getStringExtra("status"));
        assertEquals(id, MyListings.listingAry.get(next.getIntExtra("position", -1)).get("list_id"));
    }

    /** Step two of a listing a new host has just made, per night or per hour, as the wizard opens it. */
    private static ListSpaceStepTwo newListing(String durationType) throws Exception {
        String host = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        TestAccounts.session(host, "user");
        JSONObject reply = Screens.post("createlisting", "user_id", host, "home_type", "1", "room_type", "1",
                "accomodates", "1", "city", "Paris", "country_id", "2", "duration_type", durationType);
        // The app's own parser turns the create reply into the map that step two reads from
        // TAG_DATA, so the screen opens as if the wizard had sent it.
        HashMap<String, String> data = new ApiParsing(RuntimeEnvironment.getApplication()).getMyListingResponse(reply.toString());
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ListSpaceStepTwo.class).putExtra("status", "add").putExtra(Constants.TAG_DATA, data);
        ListSpaceStepTwo stepTwo = Robolectric.buildActivity(ListSpaceStepTwo.class, in).setup().get();
        assertTrue(Screens.await(() -> stepTwo.findViewById(R.id.mainLay).isShown()));
        return stepTwo;
    }

    /** Opens a row of step two and types the texts into the fields (id, text, ...) of its screen. */
    private static ListSpaceDetails fill(ListSpaceStepTwo stepTwo, int row, Object... fields) {
        stepTwo.findViewById(row).performClick();
        ListSpaceDetails details = (ListSpaceDetails) Screens.follow(stepTwo);
        // fields alternates view id and text. An odd count makes fields[i + 1] throw on the last
        // pair.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) details.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        return details;
    }

    /** Opens a row of step two on its tab of ListSpaceMoreDetails. */
    private static ListSpaceMoreDetails tab(ListSpaceStepTwo stepTwo, int row) {
        stepTwo.findViewById(row).performClick();
        return (ListSpaceMoreDetails) Screens.follow(stepTwo);
    }

    /** Taps the tab's Save and returns the listing as the server then holds it. */
    private static JSONObject save(ListSpaceMoreDetails tab) throws Exception {
        // The backend's copy is read once Save has finished the tab. Index 0 works because each
        // host here has a single listing.
        Screens.tap(tab.findViewById(R.id.saveLay));
        assertTrue(Screens.await(tab::isFinishing));
        return Screens.post("mylistings", "user_id", GetSet.getUserId()).getJSONArray("result").getJSONObject(0);
    }

    @Test
    public void aNewListingIsFilledInThroughItsRowsAndCompleted() throws Exception {
        ListSpaceStepTwo stepTwo = newListing("pernight");
        // All four detail screens are opened and filled before any is saved. Each fill follows the
        // activity that the row click started.
        ListSpaceDetails[] rows = {fill(stepTwo, R.id.titleLay, R.id.listName, "Loft by the canal"),
                fill(stepTwo, R.id.summaryLay, R.id.description, "Two rooms over the water."),
                fill(stepTwo, R.id.priceLay, R.id.price, "70"),
                fill(stepTwo, R.id.addressLay, R.id.streetAddress, "3 Quai de Valmy", R.id.zipcode, "75010")};
        // A per-night listing asks the price alone; the address shows the listing's city and country.
        assertFalse(rows[2].findViewById(R.id.hourPrice).isShown());
        ((Spinner) rows[2].findViewById(R.id.currency)).setSelection(1);
        assertEquals("Paris", ((EditText) rows[3].findViewById(R.id.city)).getText().toString());
        assertEquals("France", ((Spinner) rows[3].findViewById(R.id.country)).getSelectedItem());
        // Each row saves and finishes in turn, which should tick its check box on step two.
        for (ListSpaceDetails row : rows) {
            row.findViewById(R.id.save).performClick();
            assertTrue(Screens.await(row::isFinishing));
        }
        stepTwo.findViewById(R.id.imageLay).performClick();
        ListAddPhotos photos = (ListAddPhotos) Screens.follow(stepTwo);
        // The result hands the screen a 40×30 bitmap under the "data" extra, so one photo joins
        // addedAry without a camera.
        photos.onActivityResult(234, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        assertTrue(Screens.await(() -> photos.addedAry.size() == 1));
        // The photo list shows what was added, above the upload control.
        assertNotNull(Screens.onScreen(photos.findViewById(R.id.listView)));
        Screens.tap(photos.findViewById(R.id.upload));
        assertTrue(Screens.await(photos::isFinishing));

        // The row check boxes are static on ListSpaceStepTwo and ticked as each screen saves.
        for (CheckBox row : new CheckBox[]{ListSpaceStepTwo.titleCheck, ListSpaceStepTwo.summaryCheck, ListSpaceStepTwo.priceCheck,
                ListSpaceStepTwo.addressCheck, ListSpaceStepTwo.imageCheck}) {
            assertTrue(row.isChecked());
        }
        assertEquals("Loft by the canal", ListSpaceStepTwo.datas.get("list_name"));
        JSONObject made = Screens.post("mylistings", "user_id", GetSet.getUserId()).getJSONArray("result").getJSONObject(0);
        // With all of these rows filled, the backend reports the listing as "completed".
        assertEquals("completed", made.getString("status"));
        for (String[] field : new String[][]{{"list_name", "Loft by the canal"}, {"description", "Two rooms over the water."},
                {"price", "70"}, {"currency_id", "2"}, {"street_address", "3 Quai de Valmy"}, {"city", "Paris"}, {"zipcode", "75010"},
                {"country_id", "2"}}) {
            assertEquals(field[1], made.getString(field[0]));
        }
    }

    @Test
    public void anEmptyTitleIsRefused() throws Exception {
        ListSpaceStepTwo stepTwo = newListing("pernight");
        // A title of only a space is refused like an empty one.
        ListSpaceDetails title = fill(stepTwo, R.id.titleLay, R.id.listName, " ");
        title.findViewById(R.id.save).performClick();
        Screens.run(1500);
        assertEquals(title.getString(R.string.fill_listing_details), ShadowToast.getTextOfLatestToast());
        assertFalse(title.isFinishing());
        assertFalse(ListSpaceStepTwo.titleCheck.isChecked());
    }

    @Test
    public void submitWithDetailsMissingOnlySaysWhatIsMissing() throws Exception {
        ListSpaceStepTwo stepTwo = newListing("pernight");
        stepTwo.findViewById(R.id.submit).performClick();
        Screens.run(1500);
        assertEquals(stepTwo.getString(R.string.fill_listing_details), ShadowToast.getTextOfLatestToast());
        assertFalse(stepTwo.isFinishing());
    }

    @Test
    public void hostPicksTheCheckInAndCheckOutHoursOfANightListing() throws Exception {
        ListSpaceStepTwo stepTwo = newListing("pernight");
        ListSpaceMoreDetails calendar = tab(stepTwo, R.id.gridLay);
        Screens.tap(calendar.findViewById(R.id.always));
        TestAccounts.type(calendar, R.id.minStay, "1");
        TestAccounts.type(calendar, R.id.maxStay, "7");
        // The time row opens the check-in picker; its OK opens the check-out picker.
        Screens.tap(calendar.findViewById(R.id.timeLay));
        // The first pass sets check-in to 15:00. Its OK opens the check-out picker, which the
        // second pass sets to 11:00, saved as "15:00-11:00".
        for (int hour : new int[]{15, 11}) {
            Screens.run(300);
            // The picker is looked up by tag each time because OK replaces the check-in picker
            // with the check-out one.
            TimePickerDialog picker = (TimePickerDialog) calendar.getFragmentManager().findFragmentByTag("TimePickerDialog");
            ((RadialPickerLayout) picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_time_picker)).setTime(new Timepoint(hour));
            picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        }
        JSONObject made = save(calendar);
        assertTrue(ListSpaceStepTwo.calendarCheck.isChecked());
        assertEquals("15:00-11:00", made.getString("night_availabletime"));
    }

    @Test
    public void hostPicksTheHoursOfAnHourlyListing() throws Exception {
        ListSpaceStepTwo stepTwo = newListing("perhour");
        ListSpaceMoreDetails calendar = tab(stepTwo, R.id.gridLay);
        // Only the calendar tab shows, and an hourly listing asks for hours, not check-in times.
        assertFalse(calendar.findViewById(R.id.instantCheck).isShown());
        assertFalse(calendar.findViewById(R.id.timeLay).isShown());
        Screens.tap(calendar.findViewById(R.id.always));
        Screens.tap(calendar.findViewById(R.id.hourlyLay));
        Dialog hours = ShadowDialog.getLatestDialog();
        RecyclerView grid = hours.findViewById(R.id.recyclerView);
        Screens.run(200);
        // The grid takes taps on its cells: 9 AM, then 12 PM.
        for (int hour : new int[]{9, 12}) {
            // Adapter positions line up with hours, so position 9 is 9 AM and position 12 is 12
            // PM, as the "9 AM - 12 PM" text confirms.
            View row = grid.findViewHolderForAdapterPosition(hour).itemView, cell = row.findViewById(R.id.mainLay);
            assertNotNull(Screens.onScreen(cell));
            // The row's x and y place the touch inside the grid's own coordinates. Dispatching to
            // the grid lets its touch handling pick the cell rather than calling performClick.
            float x = row.getX() + cell.getWidth() / 2f, y = row.getY() + cell.getHeight() / 2f;
            long now = SystemClock.uptimeMillis();
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            Screens.run(200);
        }
        Screens.tap(hours.findViewById(R.id.save));
        Screens.run(200);
        assertTrue(Screens.texts(calendar).contains("9 AM - 12 PM"));
        // The picked hours reach the backend as "09:00-12:00" in 24-hour form.
        assertEquals("09:00-12:00", save(calendar).getString("hours_availabletime"));
    }

    @Test
    public void hostChoosesTheCancellationPolicyAndInstantBooking() throws Exception {
        ListSpaceStepTwo stepTwo = newListing("pernight");
        ListSpaceMoreDetails policy = tab(stepTwo, R.id.cancellationLay);
        assertFalse(policy.findViewById(R.id.instantCheck).isShown());
        RecyclerView rows = policy.findViewById(R.id.cancellationRecyclerView);
        // The second policy row is saved as cancellation_type "2".
        Screens.tap(rows.getChildAt(1).findViewById(R.id.mainLay));
        save(policy);
        assertTrue(ListSpaceStepTwo.cancellationCheck.isChecked());
        assertEquals("2", ListSpaceStepTwo.datas.get("cancellation_type"));

        ListSpaceMoreDetails booking = tab(stepTwo, R.id.bookingLay);
        // The booking tab hides the policy list and shows house rules only after instant booking
        // is ticked. Rules are typed after the tick below.
        assertFalse(booking.findViewById(R.id.cancellationRecyclerView).isShown());
        assertFalse(booking.findViewById(R.id.houserules).isShown());
        // The host leaves the app and comes back; Save still saves the booking tab.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(booking);
        // Pause and resume run on the booking tab before Save, to check that its Save still
        // targets this tab.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(booking);
        Screens.tap(booking.findViewById(R.id.instantCheck));
        TestAccounts.type(booking, R.id.houserules, "No parties.");
        JSONObject made = save(booking);
        assertEquals("true", made.getString("instant_book"));
        assertEquals("No parties.", made.getString("home_rules"));

        // Reopened from My listings, the listing keeps its policy ticked and checked.
        UserMainActivity home = menu(GetSet.getUserId());
        home.findViewById(R.id.myListingsLay).performClick();
        RecyclerView listings = home.findViewById(R.id.recyclerView);
        assertTrue(Screens.await(() -> listings.getChildCount() > 0));
        listings.getChildAt(0).performClick();
        ListSpaceStepTwo reopened = (ListSpaceStepTwo) Screens.follow(home);
        assertTrue(Screens.await(() -> reopened.findViewById(R.id.mainLay).isShown()));
        assertTrue(ListSpaceStepTwo.cancellationCheck.isChecked());
        RecyclerView policies = tab(reopened, R.id.cancellationLay).findViewById(R.id.cancellationRecyclerView);
        Screens.run(200);
        // The reopened tab draws the saved second policy ticked and the first unticked.
        assertEquals(R.drawable.blank_checkbox, Screens.icon(policies.getChildAt(0).findViewById(R.id.typeCheckImage)));
        assertEquals(R.drawable.primary_checkbox, Screens.icon(policies.getChildAt(1).findViewById(R.id.typeCheckImage)));
    }

    @Test
    public void hostBlocksADayOnlyAtOrAboveTheBasePrice() throws Exception {
        String host = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        String id = listing(host, "Studio on the square");
        UserMainActivity home = menu(host);
        home.findViewById(R.id.hostCalendarLay).performClick();
        HostCalendar calendar = (HostCalendar) page(home, R.id.content_frame);
        assertTrue(Screens.await(() -> calendar.recyclerView.getChildCount() > 0));
        calendar.recyclerView.getChildAt(0).findViewById(R.id.gridLay).performClick();
        Screens.run(300);
        // The picked day lies in the month after the current one, so the calendar is moved forward
        // once before picking.
        Date day = SpaceScreens.nextMonth(Calendar.WEDNESDAY, 0);
        calendar.calendar.getRightArrowButton().performClick();
        Screens.run(200);
        SpaceScreens.pick(calendar.calendar, day);
        // A phone copies the extras at startActivity; Robolectric keeps the list, which the screen clears just after.
        calendar.selectedDate = new ArrayList<HashMap<String, String>>() {
            @Override
            public void clear() {
            }
        };
        calendar.calendar.getEdit().performClick();
        Activity status = Screens.follow(home);
        // The status screen is ready once its base price field is filled.
        assertTrue(Screens.await(() -> ((TextView) status.findViewById(R.id.basePrice)).length() > 0));

        Screens.tap(status.findViewById(R.id.availabilityLay));
        ((TextView) status.findViewById(R.id.hostName)).setText("1");
        Screens.tap(status.findViewById(R.id.saveLay));
        // Available at a price of 1 is below the listing's base of 50, so Save toasts and the
        // screen stays open.
        assertEquals(status.getString(R.string.price) + " " + status.getString(R.string.greater_than_baseprice), ShadowToast.getTextOfLatestToast());
        assertFalse(status.isFinishing());

        ((TextView) status.findViewById(R.id.hostName)).setText("");
        // Blocking hides the price field, and an empty price is accepted.
        Screens.tap(status.findViewById(R.id.blockLay));
        // A blocked day asks no price.
        assertFalse(status.findViewById(R.id.hostName).isShown());
        Screens.tap(status.findViewById(R.id.saveLay));
        assertTrue(Screens.await(status::isFinishing));
        JSONArray days = Screens.post("calendar", "user_id", host).getJSONArray("result").getJSONObject(0).getJSONArray(Constants.TAG_CALENDER);
        assertEquals(1, days.length());
        assertEquals("Blocked", days.getJSONObject(0).getString(Constants.TAG_LIST_STATUS));
        // The saved start_date must equal the picked day's GMT timestamp from
        // MeetDocApplication.getGmtTimeStamp.
        assertEquals(String.valueOf(MeetDocApplication.getGmtTimeStamp(day)), days.getJSONObject(0).getString("start_date"));

        // Reopened as blocked and saved as it stands, the day stays blocked.
        HashMap<String, String> listing = new HashMap<>(), blocked = new HashMap<>(calendar.selectedDate.get(0));
        listing.put("list_id", id);
        listing.put("price", "50");
        listing.put("duration_type", "pernight");
        blocked.put(Constants.TAG_DATE_STATUS, "blocked");
        // The listing map gives the status screen the price and duration it reads, and the one-day
        // calendar list reopens that day as blocked.
        Intent again = new Intent(status, CalendarStatusActivity.class).putExtra("listings", listing)
                .putExtra(Constants.TAG_CALENDER, new ArrayList<>(Collections.singletonList(blocked)));
        Activity reopened = Robolectric.buildActivity(CalendarStatusActivity.class, again).setup().get();
        Screens.tap(reopened.findViewById(R.id.saveLay));
        assertTrue(Screens.await(reopened::isFinishing));
        days = Screens.post("calendar", "user_id", host).getJSONArray("result").getJSONObject(0).getJSONArray(Constants.TAG_CALENDER);
        // Saving the reopened day without changes leaves the backend's status at "Blocked".
        assertEquals("Blocked", days.getJSONObject(0).getString(Constants.TAG_LIST_STATUS));
    }
}
