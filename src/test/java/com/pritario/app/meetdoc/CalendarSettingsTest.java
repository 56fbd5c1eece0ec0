/*
 * Robolectric tests of CalendarSetting, the screen where a doctor sets visit slots, fee, visit
 * length, holidays and cancellation policy, and marks picked days off or on again. Tests reach the
 * screen either from the calendar tab or directly through open(). open() signs the doctor in
 * through GetSet and passes the same extras the calendar does. Fields are filled with real clicks
 * and picker dialogs, then the test checks the toast, the screen state, and what
 * getcalendarsetting returns. The static GetSet and Constants values are cleared before every test
 * so none carries over.
 */
package com.pritario.app.meetdoc;

import static com.pritario.app.meetdoc.Screens.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarSettingsTest {

    @Before
    public void reset() {
        GetSet.reset();
        CalendarSetting.isCalendarEdit = false;
        // The Constants fee and currency fields are static. Clearing them means values such as
        // "USD" can only come from this test's own screen load.
        Constants.DOCTOR_CONSULT_FEE = "";
        Constants.DEFAULT_CURRENCY = "";
        Constants.DEFAULT_CURRENCY_CODE = "";
        Constants.DEFAULT_MINIMUM_AMOUNT = "";
    }

    /** The settings screen as the calendar opens it, for a signed-in doctor. */
    static ActivityController<CalendarSetting> open(String id, String type, ArrayList<String> selected, ArrayList<String> off) {
        GetSet.setUserId(id);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarSetting.class).putExtra("type", type);
        // Both lists are added only when off is non-null, and selected is then expected as well.
        // Passing null for both opens the plain settings mode.
        if (off != null) intent.putStringArrayListExtra("selectedDates", selected).putStringArrayListExtra("offdates", off);
        ActivityController<CalendarSetting> controller = Robolectric.buildActivity(CalendarSetting.class, intent).setup();
        Screens.run(1500);
        return controller;
    }

    static View slot(Activity setting, int position) {
        RecyclerView slots = setting.findViewById(R.id.recyclerView);
        // Waits until a row exists at that position. getChildAt counts laid-out rows, which match
        // adapter positions only while the list sits at its top.
        assertTrue(Screens.await(() -> slots.getChildCount() > position));
        return slots.getChildAt(position);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a time field and sets the clock in the picker that opens. */
    static void pickTime(View field, int hour, int minute) {
        field.performClick();
        // The field opens a TimePickerDialog, taken as the latest dialog shown.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button commits the time, which is when the screen's validation and toasts
        // run.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.run(100);
    }

    static void fillSlot(Activity setting, int position, int from, int to, int visit) {
        View row = slot(setting, position);
        pickTime(row.findViewById(R.id.slot1_time), from, 0);
        pickTime(row.findViewById(R.id.slot2_time), to, 0);
        // visit is the id of a visit-type button such as R.id.video. Passing 0 leaves the type
        // unchosen, which the save test uses to trigger chooseslot_type.
        if (visit != 0) row.findViewById(visit).performClick();
    }

    static void save(Activity setting, String expectedToast) {
        setting.findViewById(R.id.save).performClick();
        // The toast is checked right after the click, so it must come from checks made before
        // anything is sent.
        assertEquals(expectedToast, ShadowToast.getTextOfLatestToast());
    }

    static JSONObject settings(String id) throws Exception {
        return post("getcalendarsetting", "user_id", id).getJSONObject("result");
    }

    @Test
    public void aNewDoctorSetsUpTheCalendar() throws Exception {
        String id = TestAccounts.newDoctor("Sam", "Lee", "1");
        DoctorDashboardTest.addPayout(id);
        DoctorMainActivity home = DoctorDashboardTest.home(id);
        home.bottomNav.setSelectedItemId(R.id.calendarTabItem);
        // The payout exists but no calendar does yet, so the tab shows the actcalendar prompt.
        assertTrue(Screens.await(() -> Screens.texts(home).contains(home.getString(R.string.actcalendar))));
        home.findViewById(R.id.activate).performClick();
        CalendarSetting setting = (CalendarSetting) Screens.follow(home);
        Screens.run(1500);
        // Constants were cleared in reset, so "USD" here must come from the screen's own load.
        assertEquals("USD", ((TextView) setting.findViewById(R.id.currencyTextView)).getText().toString());

        setting.findViewById(R.id.instant).performClick();
        setting.findViewById(R.id.addslot).performClick();
        fillSlot(setting, 0, 9, 12, R.id.video);
        // A picked 9:00 is shown without a leading zero, matching the slot format the backend
        // stores.
        assertEquals("9:00", text(slot(setting, 0), R.id.slot1_time));
        ((EditText) setting.findViewById(R.id.fees)).setText("60");
        setting.findViewById(R.id.consulttime).performClick();
        // button1 is the consult-time dialog's first choice; the saved consult_time of 10 below
        // shows which length that is.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        setting.findViewById(R.id.sunLay).performClick();
        setting.findViewById(R.id.policy).performClick();
        Activity policies = Screens.follow(setting);
        RecyclerView rows = policies.findViewById(R.id.recyclerView);
        assertTrue(Screens.await(() -> rows.getChildCount() > 0));
        rows.getChildAt(0).findViewById(R.id.listlayout).performClick();
        // Returning from the policy list leaves the first policy chosen, shown as Flexible and
        // saved as policy_id 1.
        TestAccounts.back(setting, policies);
        assertEquals("Flexible", ((TextView) setting.findViewById(R.id.policy)).getText().toString());

        setting.findViewById(R.id.save).performClick();
        // A complete form saves and closes the screen; the backend is read only after that.
        assertTrue(Screens.await(setting::isFinishing));
        JSONObject saved = settings(id);
        JSONObject slot = saved.getJSONArray("slots").getJSONObject(0);
        // The video button is saved as the slot type "videovisit".
        assertEquals("9:00 12:00 videovisit", slot.getString("slot_fromtime") + " " + slot.getString("slot_totime") + " " + slot.getString("type"));
        assertEquals("[\"sunday\"]", saved.getJSONArray("holiday").toString());
        assertEquals("instant 60 10 1", saved.getString("booking_type") + " " + saved.getString("consult_fees") + " "
                + saved.getString("consult_time") + " " + saved.getString("policy_id"));
        assertEquals("true", GetSet.getIsCalendar());

        // Back on the calendar tab, the calendar is shown with Sundays closed.
        DoctorDashboardTest.returnTo(home);
        assertTrue(DoctorDashboardTest.shown(home) instanceof com.roomorama.caldroid.CaldroidFragment);
        GridView grid = home.findViewById(R.id.caldroid_grid);
        // Sunday, the only holiday ticked, is disabled in the grid after returning.
        assertFalse(grid.getAdapter().isEnabled(BookingCalendarTest.first(grid, Calendar.SUNDAY)));
    }

    @Test
    public void slotsMayNotOverlapAndLastAtLeastAnHour() throws Exception {
        CalendarSetting setting = open(BookingCalendarTest.readyDoctor(), "", null, null).get();
        // readyDoctor already has a 9:00–12:00 slot, loaded as row 0.
        assertEquals("9:00", text(slot(setting, 0), R.id.slot1_time));
        setting.findViewById(R.id.addslot).performClick();
        View second = slot(setting, 1);
        pickTime(second.findViewById(R.id.slot1_time), 10, 0);
        // 10:00 falls inside row 0's 9:00–12:00, so it is refused with othertimealert and the
        // field stays empty.
        assertEquals(setting.getString(R.string.othertimealert), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(second, R.id.slot1_time));
        pickTime(second.findViewById(R.id.slot1_time), 13, 0);
        pickTime(second.findViewById(R.id.slot2_time), 12, 30);
        // An end of 12:30 is before the 13:00 start, so validtime is shown.
        assertEquals(setting.getString(R.string.validtime), ShadowToast.getTextOfLatestToast());
        pickTime(second.findViewById(R.id.slot2_time), 13, 30);
        // 13:30 is only 30 minutes after the 13:00 start, under the one-hour minimum, so it is
        // refused too and the field is cleared.
        assertEquals(setting.getString(R.string.validtime), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(second, R.id.slot2_time));
        pickTime(second.findViewById(R.id.slot2_time), 15, 0);
        assertEquals("13:00 15:00", text(second, R.id.slot1_time) + " " + text(second, R.id.slot2_time));

        // Two rows already exist; three more adds make five, and the fifth add is refused with the
        // limit toast, leaving 5 items.
        for (int i = 0; i < 3; i++) setting.findViewById(R.id.addslot).performClick();
        setting.findViewById(R.id.addslot).performClick();
        assertEquals("Maximum slots added", ShadowToast.getTextOfLatestToast());
        assertEquals(5, ((RecyclerView) setting.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void saveReportsTheFirstMissingPartAndSendsNothing() throws Exception {
        String id = TestAccounts.newDoctor("Sam", "Lee", "1");
        DoctorDashboardTest.addPayout(id);
        CalendarSetting setting = open(id, "", null, null).get();
        // Each save below fixes only the previous complaint, so the toasts show the order the
        // checks run in: no slot, a slot with no type, fee, every day off, then no policy.
        save(setting, setting.getString(R.string.minislot));
        setting.findViewById(R.id.addslot).performClick();
        fillSlot(setting, 0, 9, 12, R.id.direct);
        setting.findViewById(R.id.addslot).performClick();
        fillSlot(setting, 1, 13, 15, 0);
        save(setting, setting.getString(R.string.chooseslot_type));
        slot(setting, 1).findViewById(R.id.video).performClick();
        ((EditText) setting.findViewById(R.id.fees)).setText("10");
        save(setting, setting.getString(R.string.consultfee_valid));
        ((EditText) setting.findViewById(R.id.fees)).setText("10.5");
        // Taps all seven day toggles so every day is off, which is refused with holidayalert.
        // Untapping Sunday below leaves six, and the save moves on to the policy check.
        for (int day : new int[]{R.id.monlay, R.id.tuelay, R.id.wedlay, R.id.thurlay, R.id.frilay, R.id.satlay, R.id.sunLay})
            setting.findViewById(day).performClick();
        save(setting, setting.getString(R.string.holidayalert));
        setting.findViewById(R.id.sunLay).performClick();
        save(setting, setting.getString(R.string.choosepolicy));
        Screens.run(500);
        // Nothing reached the backend: the screen is still open and the doctor has no saved slots.
        assertTrue(!setting.isFinishing() && settings(id).getJSONArray("slots").length() == 0);
    }

    @Test
    public void markingABookedDayOffAsksFirstAndADayCanBeOpenedAgain() throws Exception {
        String id = BookingCalendarTest.readyDoctor();
        // The day is built at GMT midnight and later sent as epoch seconds, the form used here for
        // both booking_date and the selectedDates extra.
        Calendar monday = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        monday.set(Calendar.HOUR_OF_DAY, 0);
        monday.set(Calendar.MINUTE, 0);
        monday.set(Calendar.SECOND, 0);
        monday.set(Calendar.MILLISECOND, 0);
        // At least 14 days ahead, then forward to the next Monday, so the day is in the future and
        // a working day for readyDoctor.
        monday.add(Calendar.DATE, 14);
        while (monday.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) monday.add(Calendar.DATE, 1);
        String day = String.valueOf(monday.getTimeInMillis() / 1000);
        // A 10:00 booking by user "101" on that day makes it a booked day, so marking it off must
        // ask first.
        assertEquals("true", post("bookappointment", "user_id", "101", "doctor_id", id, "booking_date", day, "time", "10:00",
                "slot_type", "directvisit").getString("status"));
        ArrayList<String> picked = new ArrayList<>();
        picked.add(day);

        // Day-off mode with that day picked and no existing off dates.
        CalendarSetting setting = open(id, "dayoff", picked, new ArrayList<>()).get();
        setting.findViewById(R.id.dayofflay).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(setting.getString(R.string.areusurecancel), org.robolectric.Shadows.shadowOf(ask).getMessage().toString());
        // Answering no sends nothing: offdate stays empty and the screen stays open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.run(500);
        assertEquals(0, settings(id).getJSONArray("offdate").length());
        setting.findViewById(R.id.dayofflay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Answering yes this time saves the day as off and closes the screen.
        assertTrue(Screens.await(setting::isFinishing));
        assertEquals("[" + day + "]", settings(id).getJSONArray("offdate").toString());

        // Reopened with the day already among the off dates; dayonlay removes it again, leaving
        // offdate empty.
        CalendarSetting again = open(id, "dayoff", picked, new ArrayList<>(picked)).get();
        again.findViewById(R.id.dayonlay).performClick();
        assertTrue(Screens.await(again::isFinishing));
        assertEquals(0, settings(id).getJSONArray("offdate").length());
    }
}
