/*
 * Shows a doctor's booking calendar inside the host activity and lets the doctor pick days to hand
 * to the calendar settings screen. On start it posts the user id to the admindata endpoint and
 * stores the returned flags in GetSet. Only when both ispayout and isCalendar are "true" does it
 * build a Caldroid calendar (chooseDates) and then load its markings (getSettings); otherwise it
 * shows an alert whose button leads to payout or calendar setup. Server days travel as seconds at
 * GMT midnight and are turned into local-midnight Date objects, kept in lists painted as red dots
 * (booked_dates), green dots (offdate), highlighted picks and greyed weekdays. When the shared
 * static CalendarSetting.isCalendarEdit is true at resume, the markings are rebuilt and the flag
 * is reset to false.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the activate button; the dashboard layout holds both the
 * alert block (activatelay) and the calendar area (itemlay), and once admin data arrives only one
 * of them is shown.
 */
public class ActivateCalendar extends Fragment implements View.OnClickListener {

    CaldroidFragment calendar;
    /**
     * Server dates are seconds at GMT midnight, so getDate and chooseDates read calendar fields in
     * this zone rather than the device zone.
     */
    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    RelativeLayout activatelay;
    TextView activateTxt, titleTxt;
    TextView alertTxt;
    LinearLayout itemlay;
    Date tempFrom = null, tempTo = null;
    /**
     * Passed to Caldroid as disabled dates when non-empty, in chooseDates and resetCalendar.
     */
    ArrayList<Date> bookedDates = new ArrayList<>();
    /**
     * Days the doctor has tapped; onSelectDate toggles membership by exact millisecond match, and
     * the edit button sends them as server timestamps.
     */
    public ArrayList<Date> selectedDates = new ArrayList<>();
    /**
     * Filled from the booked_dates array in getSettings, limited to today onwards, and painted
     * with a red dot.
     */
    public ArrayList<Date> selectedDatesBefore = new ArrayList<>();
    /**
     * Filled from the offdate array in getSettings, limited to today onwards, painted with a green
     * dot and sent as the offdates extra.
     */
    public ArrayList<Date> selectedDatesBooked = new ArrayList<>();
    /**
     * Every date of the holiday weekdays over twelve months, built by getDisableDays; greyed out
     * and disabled in Caldroid.
     */
    public ArrayList<Date> disableDates = new ArrayList<>();
    ArrayList<Long> selectedTimeStamps = new ArrayList<>();
    AVLoadingIndicatorView loading;
    DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Today at local midnight, set by chooseDates; getSettings drops server dates earlier than
     * this, so chooseDates must run before it, or each comparison throws and the inner catch skips
     * every date.
     */
    Date fstDate;
    LinearLayout blanklay;
    RelativeLayout editlay, bannerLay;
    ImageView backImg, settingIcon;
    boolean isOnetime = false;
    String TAG = "ActivateCalendar";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dashboard, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activatelay = (RelativeLayout) getView().findViewById(R.id.activatelay);
        activateTxt = (TextView) getView().findViewById(R.id.activate);
        itemlay = (LinearLayout) getView().findViewById(R.id.itemlay);
        activateTxt = (TextView) getView().findViewById(R.id.activate);
        titleTxt = (TextView) getView().findViewById(R.id.title);
        alertTxt = (TextView) getView().findViewById(R.id.alertTxt);
        loading = (AVLoadingIndicatorView) getView().findViewById(R.id.loading);

        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getResources().getString(R.string.bookcalendar));

        // Both content areas stay hidden behind the loading indicator until getadmindata answers
        // and picks which one to show.
        loading.setVisibility(View.VISIBLE);
        activatelay.setVisibility(View.GONE);
        itemlay.setVisibility(View.GONE);


        activateTxt.setOnClickListener(this);
        // Tapped days and off days are dropped on each creation so a new view does not repaint
        // stale picks; the other lists are kept.
        selectedDates.clear();
        selectedDatesBooked.clear();

        getadmindata();

        // Uses the flags cached in GetSet from an earlier admindata response so the calendar area
        // shows at once; the request above is asynchronous and applies the fresh flags when it
        // answers.
        if (GetSet.getIspayout().equalsIgnoreCase("true") && GetSet.getIsCalendar().equalsIgnoreCase("true")) {

            itemlay.setVisibility(View.VISIBLE);
            activatelay.setVisibility(View.GONE);
            titleTxt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() { // After a pause OR at startup
        super.onResume();
        Log.e("onRes", "activateFragm");
        // The calendar is rebuilt and reloaded only when this shared flag is set and both GetSet
        // flags are "true".
        if (CalendarSetting.isCalendarEdit) {

            if (GetSet.getIspayout().equalsIgnoreCase("true")
                    && GetSet.getIsCalendar().equalsIgnoreCase("true")) {
                itemlay.setVisibility(View.VISIBLE);
                activatelay.setVisibility(View.GONE);
                titleTxt.setVisibility(View.GONE);
                chooseDates();
                getSettings();
            }

        }
        // Reset on every resume so one change causes one reload; the Caldroid listener's own
        // onResume also reads and resets this flag.
        CalendarSetting.isCalendarEdit = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activate:
                Log.e("calemdar", "- working calendar");
                // With payout active but calendar off, opens calendar setup with an empty type;
                // without payout, opens the payout account screen; with both active the tap does
                // nothing.
                if (GetSet.getIspayout().equalsIgnoreCase("true")) {
                    if (GetSet.getIsCalendar().equalsIgnoreCase("false")) {
                        Intent intent = new Intent(getActivity(), CalendarSetting.class);
                        intent.putExtra("type", "");
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(getActivity(), StripeHostAccount.class));
                }
                break;
        }
    }

    /**
     * Posts user_id to admindata and, on status "true", copies the result fields into Constants
     * and GetSet, then shows either the calendar or an alert. Only one attempt is made, with a 20
     * second timeout.
     */
    private void getadmindata() {

        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/api/admindata", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", "- admindata" + response.toString());
                try {
                    // Hidden before parsing so the spinner also goes away when the body is not
                    // valid JSON.
                    loading.setVisibility(View.GONE);
                    JSONObject object = new JSONObject(response);
                    String status = DefensiveClass.optString(object, "status");
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject result = object.getJSONObject("result");
                        // Missing keys are stored as empty strings, so the flag checks below then
                        // fall through to the alert branches.
                        Constants.DOCTOR_CONSULT_FEE = (result.has(Constants.TAG_CONSULT_FEES) ? result.getString(Constants.TAG_CONSULT_FEES) : "");
                        GetSet.setHospital_status(result.has("hospital_status") ? result.getString("hospital_status") : "");
                        GetSet.setIsCalendar(result.has("isCalendar") ? result.getString("isCalendar") : "");
                        GetSet.setIspayout(result.has("ispayout") ? result.getString("ispayout") : "");
                        GetSet.setMsgCount(result.has("message_count") ? result.getString("message_count") : "");
                        GetSet.setReviewCount(result.has("review_count") ? result.getString("review_count") : "");
                        GetSet.setBookingCount(result.has("booking_count") ? result.getString("booking_count") : "");
                        GetSet.setNotifyCount(result.has("notification_count") ? result.getString("notification_count") : "");

                        // Three outcomes: both flags "true" shows the calendar; payout "true" with
                        // isCalendar "false" asks to activate the calendar; anything else,
                        // including empty values, asks to set up payout.
                        if (GetSet.getIspayout().equalsIgnoreCase("true") && GetSet.getIsCalendar().equalsIgnoreCase("true")) {

                            itemlay.setVisibility(View.VISIBLE);
                            activatelay.setVisibility(View.GONE);
                            // The response can arrive after the view is gone, and chooseDates
                            // needs the activity for drawables and switching content. It runs
                            // before getSettings because getSettings filters by the fstDate it
                            // sets.
                            if (getView() != null) {
                                chooseDates();
                                if (checkNetwork())
                                    getSettings();
                            }
                        } else if (GetSet.getIsCalendar().equalsIgnoreCase("false") && GetSet.getIspayout().equalsIgnoreCase("true")) {
                            itemlay.setVisibility(View.GONE);
                            activatelay.setVisibility(View.VISIBLE);
                            alertTxt.setText(R.string.actcalendar);

                        } else {
                            itemlay.setVisibility(View.GONE);
                            activatelay.setVisibility(View.VISIBLE);
                            alertTxt.setText(R.string.payoutdashalert);
                        }

                    } else if (status.equalsIgnoreCase("error")) {
                        // Avoids stacking a second dialog when the application's dialog is already
                        // showing.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(getActivity(), DefensiveClass.optString(object, "message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Admin Error", "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
                MeetDocApplication.normalToast(loading.getContext(), loading.getContext().getString(R.string.something_went_wrong));

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                return params;
            }
        };
        // Timeout 20000 ms, zero retries, default backoff multiplier, so a failed call goes
        // straight to the error listener.
        sr.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Loads booked, off and holiday data for the user and paints it on the current Caldroid
     * instance, so calendar must already exist. Results are appended to selectedDatesBefore,
     * selectedDatesBooked and disableDates; the listener's onResume empties those lists before
     * calling it.
     */
    private void getSettings() {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/api/getcalendarsetting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger.v(TAG, "response==calendar" + jsonObject);
                    String status = DefensiveClass.optString(jsonObject, "status");

                    if (status.equalsIgnoreCase("true")) {
                        // A missing result gives an empty object, so every lookup below falls back
                        // to empty.
                        JSONObject result = jsonObject.has("result") ? jsonObject.getJSONObject("result") : new JSONObject();
                        String holiday = result.has(Constants.TAG_DAYOFF) ? result.getString(Constants.TAG_DAYOFF) : "";
                        String offdates = result.has("offdate") ? result.getString("offdate") : "";
                        String booked_dates = result.has("booked_dates") ? result.getString("booked_dates") : "";
                        // Drops Caldroid's selection before the lists are marked again below.
                        calendar.clearSelectedDates();
                        if (!offdates.equalsIgnoreCase("")) {

                            // Each element is a seconds timestamp; a non-numeric element makes
                            // Long.parseLong throw outside the inner try, which abandons the rest
                            // of this response in the outer catch.
                            JSONArray jsonArray = new JSONArray(offdates);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String newTimeUpdatedString = getDate(Long.parseLong("" + jsonArray.get(i))); // Gets the timestamps back to the selected calendar
                                try {
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy");
                                    // getDate gives the GMT day as MM-dd-yyyy and this parse reads
                                    // it in the device zone, giving local midnight of the same
                                    // calendar day; e.g. 86400 becomes "01-02-1970", then 2
                                    // January 1970 00:00 local. Unparsable text is skipped by the
                                    // empty catch.
                                    Date date1 = sdf1.parse(newTimeUpdatedString);
                                    Log.e("offChkd", "-" + date1.getTime());
                                    // Keeps only dates from today onwards; a date equal to fstDate
                                    // is kept.
                                    if (fstDate.getTime() <= date1.getTime()) {
                                        selectedDatesBooked.add(date1);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                        }

                        if (!booked_dates.equalsIgnoreCase("")) {

                            // Same conversion as for offdate, but these go to selectedDatesBefore.
                            JSONArray jsonArray = new JSONArray(booked_dates);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String newTimeUpdatedString = getDate(Long.parseLong("" + jsonArray.get(i))); // Gets the timestamps back to the selected calendar
                                try {
                                    SimpleDateFormat sdf1 = new SimpleDateFormat("MM-dd-yyyy");
                                    Date date1 = sdf1.parse(newTimeUpdatedString);
                                    if (fstDate.getTime() <= date1.getTime()) {
                                        selectedDatesBefore.add(date1);
                                    }
                                } catch (Exception ex) {
                                }
                            }
                            Log.d("SelectedDates", selectedDatesBefore.toString());
                            // Marks each as selected first; the next loop selects them again and
                            // adds the red dot and text colour.
                            for (int k = 0; k < selectedDatesBefore.size(); k++) {
                                calendar.setSelectedDate(selectedDatesBefore.get(k));
                            }
                            for (int j = 0; j < selectedDatesBefore.size(); j++) {
                                calendar.setSelectedDate(selectedDatesBefore.get(j));
                                calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_red), selectedDatesBefore.get(j));
                                // Context.getColor exists from API 23, so on older devices the
                                // text colour is left as it was.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDatesBefore.get(j));
                                }
                            }
                        }
                        Log.d("SelectedDates", selectedDatesBooked.toString());
                        // Off dates are painted after booked ones, so for a day in both lists the
                        // green dot call comes last.
                        for (int k = 0; k < selectedDatesBooked.size(); k++) {
                            calendar.setSelectedDate(selectedDatesBooked.get(k));
                        }
                        for (int j = 0; j < selectedDatesBooked.size(); j++) {
                            calendar.setSelectedDate(selectedDatesBooked.get(j));
                            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_green), selectedDatesBooked.get(j));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                calendar.setTextColorForDate(getActivity().getColor(R.color.white), selectedDatesBooked.get(j));
                            }
                        }
                        // holiday holds weekday names; each name adds all its dates for twelve
                        // months to disableDates through getDisableDays.
                        JSONArray jsonArray = result.has("holiday") ? result.getJSONArray("holiday") : new JSONArray();
                        for (int i = 0; i < jsonArray.length(); i++) {

                            String day;
                            day = jsonArray.get(i).toString();
                            getDisableDays(day);
                        }
                        // Disabled days lose any dot and get the divider text colour, so a holiday
                        // that is also booked or off shows as disabled.
                        if (!disableDates.isEmpty()) {
                            calendar.clearTextColorForDates(disableDates);

                            for (int i = 0; i < disableDates.size(); i++) {
                                calendar.clearBackgroundDrawableForDate(disableDates.get(i));
                                calendar.setTextColorForDate(getResources().getColor(R.color.divider), disableDates.get(i));
                            }
                            calendar.setDisableDates(disableDates);
                        } else
                            calendar.setDisableDates(disableDates);
                        // One refresh after all styling so Caldroid redraws once.
                        calendar.refreshView();
                    } else if (status.equalsIgnoreCase("false")) {
                        // Both "false" and "error" show the server's message in an alert.
                        MeetDocApplication.showDialog(getActivity(), getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showDialog(getActivity(), getString(R.string.alert), DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                } catch (Exception w) {
                    w.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("Error", "severerror" + error.toString());
                // Used only for its toast when there is no connection; nothing is retried.
                checkNetwork();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Appends to disableDates every date, at local midnight, on the named weekday from the 1st of
     * the current month to the end of the eleventh month after it. An unknown name maps to 0
     * through getDay, which no DAY_OF_WEEK value equals, so nothing is added.
     */
    public void getDisableDays(String day) {
        ArrayList<java.util.Date> dates = new ArrayList<java.util.Date>();
        try {
            Calendar cal = Calendar.getInstance();
            // Starts from the 1st of this month, keeping the current time of day, so past days of
            // this month are included too.
            cal.set(Calendar.DATE, 1); // Set 1st day
            Log.e("holiday array", "-" + day);
            // Twelve passes, one month each; e.g. called in March with "monday", it collects every
            // Monday from 1 March to the last day of next February.
            for (int i = 1; i < 13; i++) {
                int month = cal.get(Calendar.MONTH);
                // Walks day by day until the month field changes, so each pass ends on the 1st of
                // the next month, where the next pass begins.
                do {
                    int day_of_week = cal.get(Calendar.DAY_OF_WEEK);
                    if (day_of_week == getDay(day)) {
                        dates.add(cal.getTime());
                    }
                    cal.add(Calendar.DATE, 1);
                } while (cal.get(Calendar.MONTH) == month);
                // The loop above already stops on the 1st day of the next month
            }

// Printing Out the Result
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            for (Date s : dates) {
                System.out.println(formatter.format(s));
                // Formatting and parsing back with dd-MM-yyyy drops the time of day, giving local
                // midnight like the other dates kept here.
                Date date1 = formatter.parse(formatter.format(s.getTime()));
                Log.e("Chkoftime", "-" + date1.getTime());
                // The same weekday named twice in holiday adds its dates twice; this list is
                // emptied only in the listener's onResume.
                disableDates.add(date1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("deprecation")
    private String getDate(long time) {
        try {
            Calendar cal = Calendar.getInstance();
            // Seconds to milliseconds; time is a long, so the product is computed in long and
            // large timestamps do not overflow.
            cal.setTimeInMillis(time * 1000);
            // The server's seconds are GMT midnight of the day, so the day is read in GMT.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
            sdf.setTimeZone(gmtTime);
            String currenTimeZone = sdf.format(cal.getTime());
            return currenTimeZone;

        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Builds a new Caldroid fragment for the current month, limited to today through one year
     * ahead, repaints the lists on it, attaches the listener and swaps it into the host
     * DoctorMainActivity. Each call replaces calendar with a new instance, which getSettings and
     * the listener then use; it also sets fstDate for getSettings.
     */
    private void chooseDates() {

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(gmtTime);

        // Calendar.MONTH is zero-based, and the +1 gives the 1-based month Caldroid's newInstance
        // takes; month and year are read in GMT.
        calendar = CaldroidFragment.newInstance("Select a date", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        calendar.setwayType("activate");
        tempFrom = null;
        tempTo = null;

        HashMap<String, Object> extraData = new HashMap<String, Object>();
        ArrayList<Date> minStayDates = new ArrayList<>();
        Logger.v("bookedDates", "bookedDates==" + bookedDates);
        if (!bookedDates.isEmpty())
            calendar.setDisableDates(bookedDates);
        // The minimum is now and the maximum the same moment a year later, so past days cannot be
        // chosen.
        Calendar max = Calendar.getInstance();
        calendar.setMinDate(max.getTime());
        max.add(Calendar.YEAR, 1);
        calendar.setMaxDate(max.getTime());

        try {
            Calendar cal1 = Calendar.getInstance();
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
            // Formatting today as dd-MM-yyyy and parsing it back gives local midnight; on failure
            // fstDate keeps its earlier value.
            fstDate = sdf1.parse(sdf1.format(cal1.getTime()));
            Log.e("TodayDate", "-" + fstDate.getTime());
        } catch (Exception ex) {
        }
        // Repaints whatever the lists already hold, so a rebuilt calendar keeps its markings until
        // getSettings adds the server's data.
        for (int l = 0; l < selectedDatesBefore.size(); l++) {
            calendar.setSelectedDate(selectedDatesBefore.get(l));
            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_red), selectedDatesBefore.get(l));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDatesBefore.get(l));
            }
        }

        for (int j = 0; j < selectedDatesBooked.size(); j++) {
            calendar.setSelectedDate(selectedDatesBooked.get(j));
            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_green), selectedDatesBooked.get(j));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                calendar.setTextColorForDate(getActivity().getColor(R.color.white), selectedDatesBooked.get(j));
            }
        }
        // Picks are painted last, with the button background.
        for (int i = 0; i < selectedDates.size(); i++) {
            calendar.setSelectedDate(selectedDates.get(i));
            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.button_bg), selectedDates.get(i));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDates.get(i));
            }
        }
        Log.e("checkDate", "-" + selectedDates);
        calendar.refreshView();
        // Setup listener

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                calendar.setEnableSwipe(false);
                // These views come from the calendar's own layout; titleTxt is reassigned here, so
                // after this it points at the calendar's title, not the dashboard's.
                editlay = calendar.getEdit();
                blanklay = calendar.getBlanklay();
                settingIcon = calendar.getSetting();
                backImg = calendar.getCloseButton();
                titleTxt = calendar.getTitle();
                calendar.getBannerlay();
                editlay.setVisibility(View.VISIBLE);
                blanklay.setVisibility(View.VISIBLE);
                titleTxt.setText(getResources().getString(R.string.bookcalendar));
                backImg.setVisibility(View.GONE);


                Logger.v("calendarText.getMonth()", "==" + calendar.getMonth());
                Logger.v("Calendar.MONTH", "==" + cal.get(Calendar.MONTH));

                editlay.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        // Tapped days and off days are sent as GMT-midnight second strings. At
                        // least one tapped day is needed, and the settings screen opens with type
                        // "dayoff" only when isCalendar is "true".
                        ArrayList<String> dates = new ArrayList<String>();
                        ArrayList<String> offDates = new ArrayList<>();
                        for (int i = 0; i < selectedDates.size(); i++) {
                            dates.add(convertToServerTime(selectedDates.get(i)));
                        }
                        for (int j = 0; j < selectedDatesBooked.size(); j++) {
                            offDates.add(convertToServerTime(selectedDatesBooked.get(j)));
                        }
                        Log.e("dateparam", "-" + dates.toString() + " offdada" + offDates);
                        if (dates.size() > 0) {
                            if (GetSet.getIsCalendar().equalsIgnoreCase("true")) {
                                Intent intent = new Intent(getActivity(), CalendarSetting.class);
                                intent.putExtra("type", "dayoff");
                                intent.putStringArrayListExtra("selectedDates", dates);
                                intent.putStringArrayListExtra("offdates", offDates);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.addtimeslot), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.choose_dates), Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // The settings icon opens calendar settings with an empty type whatever the flags
                // are.
                settingIcon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), CalendarSetting.class);
                        intent.putExtra("type", "");
                        startActivity(intent);
                    }
                });

            }

            public void resetCalendar() {
                calendar.clearBackgroundDrawableForDates(selectedDates);
                calendar.clearSelectedDates();
                calendar.clearTextColorForDates(minStayDates);
                selectedDates.clear();
                minStayDates.clear();
                tempFrom = null;
                tempTo = null;
                if (!bookedDates.isEmpty()) {
                    calendar.setDisableDates(bookedDates);
                }
                calendar.refreshView();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                Logger.v("onChangeMonth", "month==" + month + " year==" + year);
            }

            @Override
            public void onResume() {
                super.onResume();
                Log.e("onRes", "-" + CalendarSetting.isCalendarEdit);
                if (CalendarSetting.isCalendarEdit) {
                    if (checkNetwork()) {
                        calendar.clearTextColorForDates(selectedDatesBooked);

                        for (int l = 0; l < selectedDatesBooked.size(); l++) {
                            calendar.clearBackgroundDrawableForDate(selectedDatesBooked.get(l));
                        }
                        selectedDatesBooked.clear();
                        selectedDatesBefore.clear();
                        disableDates.clear();
                        calendar.clearTextColorForDates(selectedDates);
                        for (int i = 0; i < selectedDates.size(); i++) {
                            calendar.clearBackgroundDrawableForDate(selectedDates.get(i));
                        }
                        calendar.clearSelectedDates();
                        selectedDates.clear();
                        calendar.refreshView();
                        Log.e("onRes", "-cccc getsetting");
                        getSettings();
                    }
                }
                // Reset even when offline, so the reload is not tried again on the next resume.
                CalendarSetting.isCalendarEdit = false;
            }

            @Override
            public void onSelectDate(final java.util.Date date, View view) {
                // Caldroid's selection is cleared first and rebuilt from the lists below.
                calendar.clearSelectedDates();
                int flag = -1;
                for (int i = 0; i < selectedDates.size(); i++) {
                    if (selectedDates.get(i).getTime() == date.getTime()) {
                        calendar.clearBackgroundDrawableForDate(selectedDates.get(i));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDates.get(i));
                        }
                        // Since the selection was just cleared, booked and off days are selected
                        // and dotted again; this happens only in the branch where a tapped day is
                        // being removed.
                        for (int k = 0; k < selectedDatesBefore.size(); k++) {
                            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_red), selectedDatesBefore.get(k));
                            calendar.setSelectedDate(selectedDatesBefore.get(k));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDatesBefore.get(k));
                            }
                        }
                        for (int j = 0; j < selectedDatesBooked.size(); j++) {
                            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.check_dot_green), selectedDatesBooked.get(j));
                            calendar.setSelectedDate(selectedDatesBooked.get(j));
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                calendar.setTextColorForDate(getActivity().getColor(R.color.white), selectedDatesBooked.get(j));
                            }
                        }
                        // If the list held the day more than once, flag ends at the last match and
                        // only that entry is removed.
                        flag = i;
                    }
                }

                if (flag != -1) {
                    selectedDates.remove(flag);
                } else {
                    selectedDates.add(date);
                }
                // Picks get the button background and white text here, while chooseDates gives
                // them primary_text.
                for (int i = 0; i < selectedDates.size(); i++) {
                    calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.button_bg), selectedDates.get(i));
                    calendar.setSelectedDate(selectedDates.get(i));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        calendar.setTextColorForDate(getActivity().getColor(R.color.white), selectedDates.get(i));
                    }
                }
                // Disabled days are greyed again last so no pick styling stays on them.
                calendar.clearTextColorForDates(disableDates);
                for (int i = 0; i < disableDates.size(); i++) {
                    calendar.clearBackgroundDrawableForDate(disableDates.get(i));
                    calendar.setTextColorForDate(getResources().getColor(R.color.divider), disableDates.get(i));
                }
                editlay.setVisibility(View.VISIBLE);
                calendar.refreshView();
                Log.e("vsss", "-" + date.getTime());

            }

        };
        calendar.setCaldroidListener(listener);

        /// Setup Caldroid

        if (getView() != null) {
            ((DoctorMainActivity) getActivity()).switchContent(calendar);
        }
    }

    /**
     * Gives the seconds timestamp of GMT midnight on the date's local calendar day, the form
     * getDate reads; e.g. a date on 2 January 1970 local time yields "86400". Returns "0" if a
     * parse fails.
     */
    public String convertToServerTime(Date date) {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(date.getTime());
        Date currenTimeZone = date;
        long timeStamp = 0;
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
            sdf1.setTimeZone(TimeZone.getTimeZone("GMT"));
            // sdf prints the local day and sdf1 reads that text as a GMT day, moving the instant
            // to GMT midnight without changing the day number.
            cal.setTime(sdf1.parse(sdf.format(date)));
            currenTimeZone = sdf1.parse(sdf1.format(cal.getTime()));
            // Integer division drops the zero milliseconds; e.g. 86400000 ms becomes 86400.
            timeStamp = currenTimeZone.getTime() / 1000;
            Log.e("timest", "- " + timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(timeStamp);
    }

    /**
     * Maps an English weekday name, in any letter case, to the Calendar.DAY_OF_WEEK value (SUNDAY
     * is 1, SATURDAY is 7); any other text gives 0, which matches no day.
     */
    public int getDay(String day) {
        int dayspecified = 0;
        if (day.equalsIgnoreCase("sunday")) {
            dayspecified = 1;
        } else if (day.equalsIgnoreCase("monday")) {
            dayspecified = 2;
        } else if (day.equalsIgnoreCase("tuesday")) {
            dayspecified = 3;
        } else if (day.equalsIgnoreCase("wednesday")) {
            dayspecified = 4;
        } else if (day.equalsIgnoreCase("thursday")) {
            dayspecified = 5;
        } else if (day.equalsIgnoreCase("friday")) {
            dayspecified = 6;
        } else if (day.equalsIgnoreCase("saturday")) {
            dayspecified = 7;
        }
        return dayspecified;
    }

    /**
     * Counts a connecting network as available; when none is, it shows the neterror toast itself,
     * so callers only use the boolean. It needs the fragment attached, since it calls
     * getActivity().
     */
    private boolean checkNetwork() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && (activeNetwork.getState() == NetworkInfo.State.CONNECTED
                || activeNetwork.getState() == NetworkInfo.State.CONNECTING);

        if (isConnected) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.normalToast(getActivity(), getString(R.string.neterror));
            return false;

        }
    }
}
