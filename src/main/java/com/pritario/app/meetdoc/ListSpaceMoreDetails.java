/*
 * Activity that edits one section of a space listing, chosen by the tabPosition extra. Tab 0 picks
 * a cancellation policy, tab 1 picks instant or request booking with house rules, and any other
 * value shows availability: always or a one-time date range, minimum and maximum stay, night
 * check-in/out hours and hourly time ranges. onCreate wires the views and builds a 24-entry hour
 * table, then setValues fills the form from MyListings.listingAry at the given position
 * (incomplete or completed listings) or from ListSpaceStepTwo.datas (status add). The check-box
 * listener, the Caldroid date dialog, the time pickers and the hour-grid dialog leave their
 * results in fields such as booking, calendarText, fromDate/toDate, selectedHours and
 * disabledPositions. The save button validates those fields and createListing posts them; on a
 * successful response the same shared map that was read is updated, the matching ListSpaceStepTwo
 * check box is ticked and the activity finishes.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.RecyclerItemClickListener;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.MyDialogCloseListener;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class ListSpaceMoreDetails extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TimePickerDialog.OnTimeSetListener, MyDialogCloseListener {

    /**
     * The calendar dialog's header views (startDate, endDate, clear, save) are assigned in
     * onCaldroidViewCreated. startTime and endTime point at the hour dialog and are reassigned
     * each time it opens. checkInTime and checkOutTime hold labels in "hour AM/PM" form, which the
     * time pickers later split on a space.
     */
    TextView startDate, endDate, clear, save, checkIn, checkOut, startTime, endTime, checkInTime, checkOutTime;
    LinearLayout instantLay, mainLay, availableLay, houseruleslay, timeLay, hourlyDetailLay, calendarSettingsLay, checkInOutLay;
    EditText minStay, maxStay, houserules;
    ImageView back, leftButton, rightButton, close;
    CheckBox instantCheck, requestCheck, always, oneTime;
    RelativeLayout dateLay, hourlyLay, saveLay;
    /**
     * minDate and maxDate bound the Caldroid selection. fromDate and toDate hold the chosen range;
     * they change on each tap in the dialog and are what save validation and createListing read.
     */
    Date minDate, maxDate, fromDate, toDate;
    CaldroidFragment calendar;
    RecyclerView recyclerView,cancellationRecyclerView;
    SelectedHourAdapter selectedHourAdapter;
    CancellationRecyclerAdapter cancellationRecyclerAdapter;
    /**
     * position indexes MyListings.listingAry. startPosition and endPosition are the pending taps
     * in the hour grid, and 30 means no tap because valid hours run 0 to 23. mCheckedPostion is
     * the tapped cancellation row, with -1 for none.
     */
    int position, tabPosition, startHour, endHour, startPosition = 30, endPosition = 30, mCheckedPostion = -1;
    /**
     * booking ("instant" or "request") and calendarText ("always" or "onetime") are set only by
     * onCheckedChanged and decide what gets saved. cancellationPolicy holds the chosen policy id,
     * and listId comes from the loaded listing.
     */
    String TAG = "ListSpaceMoreDetails", status = "", booking = "", calendarText = "", listId = "", durationType = "",cancellationPolicy="";
    /**
     * Both strings are rebuilt inside getParams right before the request body is sent.
     */
    String hoursAvailableTime="", checkInOutTime="";
    ArrayList<Date> selectedDates = new ArrayList<>();
    /**
     * hoursList holds 24 maps whose index equals the hour of the day. Each carries its 12-hour
     * label plus startPosition and endPosition marks, set to the index when a saved range begins
     * or ends there and "" otherwise.
     */
    ArrayList<HashMap<String, String>> hoursList;
    /**
     * selectedHours holds the saved ranges shown in the summary grid, each keyed by timeRange,
     * 24hrsTime, startPosition, endPosition and selectedPositions; it is sent as
     * hours_availabletime.
     */
    ArrayList<HashMap<String, String>> selectedHours;
    ArrayList<HashMap<String, String>> cancellationPolicyAry;
    /**
     * selectedPositions holds every hour of the range being picked in the dialog.
     * disabledPositions holds the interior hours of saved ranges, which cannot be tapped; the end
     * hours stay free so two ranges may share a boundary hour.
     */
    ArrayList<Integer> selectedPositions, disabledPositions;
    /**
     * Formats fromDate and toDate as day, short month name and four-digit year for the check-in
     * and check-out labels when the calendar's Save is tapped.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
    Display display;
    /**
     * Set when the check-in picker opens, so onTimeSet knows to chain the check-out picker. It is
     * reset before that second picker opens.
     */
    boolean showEndDialog = false;
    private TimePickerDialog timePickerDialog;
    /**
     * selectedMap is the pending hour range. It is filled only when a valid second tap completes a
     * range, so an empty map on Save means there is nothing to add.
     */
    HashMap<String, String> selectedMap;
    /**
     * The date dialog's Calendar is placed in GMT when computing the shown month and the min and
     * max dates.
     */
    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_space_more_details);
        // Registration is undone in onPause and done again in onResume.
        MeetDocApplication.registerReceiver(this);
        // These lists must exist before the adapters below are built. Each adapter keeps the same
        // list object, so later edits show after notifyDataSetChanged.
        hoursList = new ArrayList<>();
        selectedHours = new ArrayList<>();
        selectedMap = new HashMap<>();
        cancellationPolicyAry = new ArrayList<>();
        selectedPositions = new ArrayList<>();
        disabledPositions = new ArrayList<>();

        back = (ImageView) findViewById(R.id.back);
        instantLay = (LinearLayout) findViewById(R.id.instantLay);
        mainLay = (LinearLayout) findViewById(R.id.mainLay);
        availableLay = (LinearLayout) findViewById(R.id.availableLay);
        instantCheck = (CheckBox) findViewById(R.id.instantCheck);
        requestCheck = (CheckBox) findViewById(R.id.requestCheck);
        always = (CheckBox) findViewById(R.id.always);
        oneTime = (CheckBox) findViewById(R.id.oneTime);
        minStay = (EditText) findViewById(R.id.minStay);
        maxStay = (EditText) findViewById(R.id.maxStay);
        houseruleslay = (LinearLayout) findViewById(R.id.houseruleslay);
        houserules = (EditText) findViewById(R.id.houserules);
        dateLay = (RelativeLayout) findViewById(R.id.dateLay);
        checkIn = (TextView) findViewById(R.id.checkIn);
        checkOut = (TextView) findViewById(R.id.checkOut);
        checkInTime = (TextView) findViewById(R.id.checkInTime);
        checkOutTime = (TextView) findViewById(R.id.checkOutTime);
        timeLay = (LinearLayout) findViewById(R.id.timeLay);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        hourlyLay = (RelativeLayout) findViewById(R.id.hourlyLay);
        calendarSettingsLay = (LinearLayout) findViewById(R.id.calendarSettingsLay);
        hourlyDetailLay = (LinearLayout) findViewById(R.id.hourlyDetailLay);
        checkInOutLay = (LinearLayout) findViewById(R.id.checkInOutLay);
        saveLay = (RelativeLayout) findViewById(R.id.saveLay);
        cancellationRecyclerView = (RecyclerView) findViewById(R.id.cancellationRecyclerView);

        // The extras must be present. A null bundle fails on get, and a missing position or
        // tabPosition fails because the int cast unboxes a null.
        status = (String) getIntent().getExtras().get("status");
        position = (int) getIntent().getExtras().get("position");
        tabPosition = (int) getIntent().getExtras().get("tabPosition");

        if (MeetDocApplication.isRTL(ListSpaceMoreDetails.this))
            back.setRotation(180.0F);
        else
            back.setRotation(0.0F);

        // Only the cancellation tab receives the policy list, as the cancellationAry extra. It is
        // copied into cancellationPolicyAry, which the cancellation adapter displays.
        if(tabPosition==0)
            cancellationPolicyAry.addAll((Collection<HashMap<String, String>>) getIntent().getExtras().get("cancellationAry"));

        MeetDocApplication.setupUI(ListSpaceMoreDetails.this, findViewById(R.id.parentLay));

        // Listeners are attached before setValues runs, so its setChecked calls also fire
        // onCheckedChanged and restore booking and calendarText. If setValues ran first, those
        // strings would stay empty and save would refuse.
        back.setOnClickListener(this);
        instantCheck.setOnCheckedChangeListener(this);
        requestCheck.setOnCheckedChangeListener(this);
        always.setOnCheckedChangeListener(this);
        oneTime.setOnCheckedChangeListener(this);
        dateLay.setOnClickListener(this);
        timeLay.setOnClickListener(this);
        hourlyLay.setOnClickListener(this);
        saveLay.setOnClickListener(this);

        back.setVisibility(View.VISIBLE);

        display = getWindowManager().getDefaultDisplay();

        // Generating 24 hours list

        int noon = 12;
        int count = 12;
        String format = "PM";

        // The loop makes each index equal its 24-hour value. At i=0, count wraps from 12 to 0 and
        // format flips from PM to AM, giving "12" AM. i=1..11 give 1..11 AM, i=12 flips again to
        // "12" PM, and i=13..23 give 1..11 PM as noon wraps past 12.
        for (int i = 0; i < 24; i++) {
            if (noon > 12) {
                noon = noon - 12;
            }
            if (count >= 12) {
                count = count - 12;
                if (format.equals("PM"))
                    format = "AM";
                else
                    format = "PM";
            }
            count++;

            HashMap<String, String> map = new HashMap<>();
            map.put("hour", String.valueOf(noon));
            map.put("format", format);
            // Both marks start empty. setValues and the dialog's Save set them to the index when a
            // range begins or ends at that hour.
            map.put("startPosition", "");
            map.put("endPosition", "");
            hoursList.add(map);
            noon++;
        }
        recyclerView.setHasFixedSize(true);
        // Two-column vertical grid for the summary of saved hour ranges.
        GridLayoutManager layoutManager = new GridLayoutManager(ListSpaceMoreDetails.this, 2, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        selectedHourAdapter = new SelectedHourAdapter(ListSpaceMoreDetails.this, selectedHours);
        recyclerView.setAdapter(selectedHourAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ListSpaceMoreDetails.this, LinearLayoutManager.VERTICAL, false);
        cancellationRecyclerView.setLayoutManager(linearLayoutManager);
        cancellationRecyclerAdapter = new CancellationRecyclerAdapter(ListSpaceMoreDetails.this, cancellationPolicyAry);
        cancellationRecyclerView.setAdapter(cancellationRecyclerAdapter);

        // Only the incomplete, add and completed statuses load values and choose a tab. For any
        // other status neither runs, leaving the layout's default visibility and empty inputs.
        if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("add")) {
            setValues();
            setTab();
        }

        if(status.equalsIgnoreCase("completed")){
            setValues();
            setTab();
        }
    }

    /**
     * Shows mainLay for tab 0, instantLay for tab 1 and availableLay for any other value, hiding
     * the other two; saveLay is visible in all three cases.
     */
    private void setTab() {
        if (tabPosition == 0) {
            mainLay.setVisibility(View.VISIBLE);
            instantLay.setVisibility(View.GONE);
            availableLay.setVisibility(View.GONE);
            saveLay.setVisibility(View.VISIBLE);
        } else if (tabPosition == 1) {
            mainLay.setVisibility(View.GONE);
            instantLay.setVisibility(View.VISIBLE);
            availableLay.setVisibility(View.GONE);
            saveLay.setVisibility(View.VISIBLE);
        } else {
            mainLay.setVisibility(View.GONE);
            instantLay.setVisibility(View.GONE);
            availableLay.setVisibility(View.VISIBLE);
            saveLay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the form from one of two shared maps. MyListings.listingAry[position] is used when
     * that list is non-empty and status is incomplete or completed; otherwise
     * ListSpaceStepTwo.datas is used when it is non-empty and status is add; if neither holds,
     * nothing is loaded. Both branches read the same keys and restore the same fields, but they
     * parse hour ranges and dates differently.
     */
    private void setValues() {

        // position must be a valid index into listingAry, otherwise get throws.
        if (MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
            HashMap<String, String> list = MyListings.listingAry.get(position);

            listId = list.get("list_id");

            // The constant-first equalsIgnoreCase tolerates a missing key. A stored "false" checks
            // requestCheck; any other value leaves both boxes clear, so booking stays "" until the
            // user picks.
            if ("true".equalsIgnoreCase(list.get("instant_book"))) {
                instantCheck.setChecked(true);
                houseruleslay.setVisibility(View.VISIBLE);
                houserules.setText(list.get("home_rules"));
            } else {
                if (list.get("instant_book") != null) {
                    if (list.get("instant_book").equalsIgnoreCase("false")) {
                        requestCheck.setChecked(true);
                    }
                }
            }

            // "always" checks the always box. Any other non-empty value counts as one-time and
            // reveals the date row.
            if (!list.get("availability").equalsIgnoreCase("")) {
                if (list.get("availability").equalsIgnoreCase("always")) {
                    always.setChecked(true);
                } else {
                    oneTime.setChecked(true);
                    dateLay.setVisibility(View.VISIBLE);
                }
            }

            durationType = list.get("duration_type");

            // With hourly booking enabled, "perhour" hides the calendar settings and the
            // check-in/out row, "pernight" hides the hourly section, and any other type leaves all
            // three shown. With it disabled, the hourly section is hidden. Save validation keys
            // off these visibilities, so this choice decides which fields are required.
            if (Constants.ENABLE_HOURLY_BOOK) {
                if(durationType.equals("perhour")){
                    calendarSettingsLay.setVisibility(View.GONE);
                    checkInOutLay.setVisibility(View.GONE);
                }
                else if(durationType.equals("pernight")){
                    hourlyDetailLay.setVisibility(View.GONE);
                }
            } else
                hourlyDetailLay.setVisibility(View.GONE);

            // Only a value containing " - " is shown, as two halves with any ":00" removed.
            // timeLay and onTimeSet later split these labels on one space into hour and AM/PM, so
            // the text must keep that shape.
            String checkInOut = list.get("night_availabletime");
            if (!checkInOut.equalsIgnoreCase("")) {
                if(checkInOut.contains(" - ")) {
                    checkInOut = MeetDocApplication.convertToHours(checkInOut);
                    String[] splChar = checkInOut.split(" - ");
                    checkInTime.setText(splChar[0].replace(":00", ""));
                    checkOutTime.setText(splChar[1].replace(":00", ""));
                }
            }

            minStay.setText(list.get("minimum_stay"));
            maxStay.setText(list.get("maximum_stay"));

            // hours_availabletime is a comma-separated list of "start - end" entries. Each entry
            // becomes one selectedHours row and marks its ends in hoursList.
            String selectedDays = list.get("hours_availabletime");
            if (!selectedDays.equals("")) {
                String[] items = selectedDays.split(",");
                for (int i = 0; i < items.length; i++) {
                    HashMap<String, String> map = new HashMap<>();

                    String hrsTime = items[i];

                    String time = MeetDocApplication.convertToHours(hrsTime);

                    // Example: "9:00 - 12:00" gives timeRange "9" and "12", range 3, and hours [9,
                    // 10, 11, 12].
                    String[] timeRange = hrsTime.split(" - ");
                    timeRange[0] = timeRange[0].replace(":00", "").trim();
                    timeRange[1] = timeRange[1].replace(":00", "").trim();
                    int range = Integer.parseInt(timeRange[1]) - Integer.parseInt(timeRange[0]);

                    int start = Integer.parseInt(timeRange[0]);
                    ArrayList<Integer> hours = new ArrayList<>();
                    for (int j = 0; j <= range; j++) {
                        hours.add(start);
                        start++;
                    }

                    // In this branch selectedPositions is recorded before the ends are trimmed, so
                    // the example stores "9,10,11,12". The regex drops the brackets and the space
                    // after each comma from the list's toString.
                    map.put("timeRange", time);
                    map.put("24hrsTime", hrsTime);
                    map.put("startPosition", timeRange[0]);
                    map.put("endPosition", timeRange[1]);
                    map.put("selectedPositions", hours.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
                    selectedHours.add(map);

                    // The boundaries are marked in hoursList by hour index. The dialog greys these
                    // hours and rejects new ranges whose interior would cross them.
                    hoursList.get(Integer.parseInt(timeRange[0])).put("startPosition", String.valueOf(Math.round(Integer.parseInt(timeRange[0]))));
                    hoursList.get(Integer.parseInt(timeRange[1])).put("endPosition", String.valueOf(Math.round(Integer.parseInt(timeRange[1]))));

                    // Removing both ends leaves the interior, [10, 11] in the example, and those
                    // hours become untappable. The ends stay tappable so another range may start
                    // or stop there.
                    hours.remove(0);
                    hours.remove(hours.size() - 1);
                    disabledPositions.addAll(hours);
                }
                selectedHourAdapter.notifyDataSetChanged();
            } else {
                selectedHourAdapter.notifyDataSetChanged();
            }

            // Dates are stored as strings of numbers. Here they pass through getDate and are
            // parsed back with "dd-MM-yyyy", so fromDate and toDate keep only the calendar day, at
            // local midnight.
            if (!list.get("start_date").equals("") && !list.get("end_date").equals("")) {
                long startDate = Long.parseLong(list.get("start_date"));
                long endDate = Long.parseLong(list.get("end_date"));
                SimpleDateFormat targetFormat = new SimpleDateFormat("dd-MM-yyyy");

                try {
                    fromDate = targetFormat.parse(MeetDocApplication.getDate(startDate, "dd-MM-yyyy"));
                    toDate = targetFormat.parse(MeetDocApplication.getDate(endDate, "dd-MM-yyyy"));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                checkIn.setText(MeetDocApplication.getDate(startDate, "dd-MMM-yyyy"));
                checkOut.setText(MeetDocApplication.getDate(endDate, "dd-MMM-yyyy"));
            }

            // A missing or empty cancellation_type leaves cancellationPolicy "", so saving on tab
            // 0 demands a choice.
            if (list.get("cancellation_type") != null) {
                if (!list.get("cancellation_type").equalsIgnoreCase(""))
                    cancellationPolicy = list.get("cancellation_type");
            }
        }

        else if (ListSpaceStepTwo.datas.size() > 0 && status.equalsIgnoreCase("add")){

            // The add flow reads the same keys from ListSpaceStepTwo.datas, the map the step
            // screen keeps for a listing being created.
            listId = ListSpaceStepTwo.datas.get("list_id");

            if ("true".equalsIgnoreCase(ListSpaceStepTwo.datas.get("instant_book"))) {
                instantCheck.setChecked(true);
                houseruleslay.setVisibility(View.VISIBLE);
                houserules.setText(ListSpaceStepTwo.datas.get("home_rules"));
            } else {
                if (ListSpaceStepTwo.datas.get("instant_book") != null) {
                    if (ListSpaceStepTwo.datas.get("instant_book").equalsIgnoreCase("false")) {
                        requestCheck.setChecked(true);
                    }
                }
            }

            if (!ListSpaceStepTwo.datas.get("availability").equalsIgnoreCase("")) {
                if (ListSpaceStepTwo.datas.get("availability").equalsIgnoreCase("always")) {
                    always.setChecked(true);
                } else {
                    oneTime.setChecked(true);
                    dateLay.setVisibility(View.VISIBLE);
                }
            }

            durationType = ListSpaceStepTwo.datas.get("duration_type");

            if (Constants.ENABLE_HOURLY_BOOK) {
                if(durationType.equals("perhour")){
                    calendarSettingsLay.setVisibility(View.GONE);
                    checkInOutLay.setVisibility(View.GONE);
                }
                else if(durationType.equals("pernight")){
                    hourlyDetailLay.setVisibility(View.GONE);
                }
            } else
                hourlyDetailLay.setVisibility(View.GONE);

            // Handled the same way as in the other branch: shown only when it contains " - ", with
            // ":00" stripped from each half.
            String checkInOut = ListSpaceStepTwo.datas.get("night_availabletime");

            if (!checkInOut.equalsIgnoreCase("")) {
                if(checkInOut.contains(" - ")) {
                    checkInOut = MeetDocApplication.convertToHours(checkInOut);
                    String[] splChar = checkInOut.split(" - ");
                    checkInTime.setText(splChar[0].replace(":00", ""));
                    checkOutTime.setText(splChar[1].replace(":00", ""));
                }
            }

            minStay.setText(ListSpaceStepTwo.datas.get("minimum_stay"));
            maxStay.setText(ListSpaceStepTwo.datas.get("maximum_stay"));

            // Here parsing is wrapped: a malformed entry ends the loop and is logged, keeping the
            // ranges added before it.
            try {
                String selectedDays = ListSpaceStepTwo.datas.get("hours_availabletime");
                if (!selectedDays.equals("")) {
                    String[] items = selectedDays.split(",");
                    for (int i = 0; i < items.length; i++) {
                        HashMap<String, String> map = new HashMap<>();

                        String hrsTime = items[i];

                        String time = MeetDocApplication.convertToHours(hrsTime);

                        String[] timeRange = hrsTime.split(" - ");
                        timeRange[0] = timeRange[0].replace(":00", "").trim();
                        timeRange[1] = timeRange[1].replace(":00", "").trim();
                        int range = Integer.parseInt(timeRange[1]) - Integer.parseInt(timeRange[0]);

                        int start = Integer.parseInt(timeRange[0]);
                        ArrayList<Integer> hours = new ArrayList<>();
                        for (int j = 0; j <= range; j++) {
                            hours.add(start);
                            start++;
                        }

                        // The boundary marks in hoursList are set before the ends are trimmed from
                        // hours.
                        hoursList.get(Integer.parseInt(timeRange[0])).put("startPosition", String.valueOf( Math.round(Integer.parseInt(timeRange[0]))));
                        hoursList.get(Integer.parseInt(timeRange[1])).put("endPosition", String.valueOf( Math.round(Integer.parseInt(timeRange[1]))));

                        // Unlike the other branch, the ends are trimmed before selectedPositions
                        // is written, so "9:00 - 12:00" stores "10,11".
                        hours.remove(0);
                        hours.remove(hours.size() - 1);
                        disabledPositions.addAll(hours);

                        map.put("timeRange", time);
                        map.put("24hrsTime", hrsTime);
                        map.put("startPosition", timeRange[0]);
                        map.put("endPosition", timeRange[1]);
                        map.put("selectedPositions", hours.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
                        selectedHours.add(map);
                    }
                    selectedHourAdapter.notifyDataSetChanged();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!ListSpaceStepTwo.datas.get("start_date").equals("") && !ListSpaceStepTwo.datas.get("end_date").equals("")) {
                long startDate = Long.parseLong(ListSpaceStepTwo.datas.get("start_date"));
                long endDate = Long.parseLong(ListSpaceStepTwo.datas.get("end_date"));

                // The stored values are seconds since the epoch, hence the multiply by 1000.
                // Unlike the other branch, the stored time of day is kept.
                fromDate = new Date(startDate * 1000);
                toDate = new Date(endDate * 1000);
                checkIn.setText(MeetDocApplication.getDate(startDate, "dd-MMM-yyyy"));
                checkOut.setText(MeetDocApplication.getDate(endDate, "dd-MMM-yyyy"));
            }

            if (ListSpaceStepTwo.datas.get("cancellation_type") != null) {
                if (!ListSpaceStepTwo.datas.get("cancellation_type").equalsIgnoreCase(""))
                    cancellationPolicy = ListSpaceStepTwo.datas.get("cancellation_type");
            }
        }
    }



    /**
     * Keeps each pair of check boxes mutually exclusive and records the choice: instant or request
     * sets booking, and always or oneTime sets calendarText. Unchecking a box never clears these
     * strings, so the last checked choice is what save sends.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.instantCheck:
                MeetDocApplication.preventMultipleClick(instantCheck);
                if (isChecked) {
                    houseruleslay.setVisibility(View.VISIBLE);
                    booking = "instant";

                    // Unchecking the partner re-enters this method with isChecked false, which for
                    // requestCheck does nothing.
                    if (requestCheck.isChecked())
                        requestCheck.setChecked(false);
                } else {
                    // The house-rules field is hidden here, so the keyboard that may be open for
                    // it is closed first.
                    MeetDocApplication.hideSoftKeyboard(ListSpaceMoreDetails.this);
                    houseruleslay.setVisibility(View.GONE);
                }
                break;

            case R.id.requestCheck:
                MeetDocApplication.preventMultipleClick(requestCheck);
                if (isChecked) {
                    booking = "request";
                    if (instantCheck.isChecked())
                        instantCheck.setChecked(false);
                }
                break;

            case R.id.always:
                MeetDocApplication.preventMultipleClick(always);
                if (isChecked) {
                    calendarText = "always";
                    // dateLay is hidden here and again by oneTime's own unchecked branch, which
                    // fires when setChecked(false) runs.
                    if (oneTime.isChecked()) {
                        oneTime.setChecked(false);
                        dateLay.setVisibility(View.GONE);
                    }
                }
                break;

            case R.id.oneTime:
                MeetDocApplication.preventMultipleClick(oneTime);
                if (isChecked) {
                    calendarText = "onetime";
                    // The date row is the entry point to chooseDates; save requires both dates
                    // whenever calendarText is "onetime".
                    dateLay.setVisibility(View.VISIBLE);

                    if (always.isChecked())
                        always.setChecked(false);
                } else
                    dateLay.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Posts the current section and, only after a response arrives, copies the saved values into
     * whichever shared map setValues read from. For tab 2 the night and hourly times stored are
     * the ones returned by the server. The error handler only logs, so on failure the activity
     * stays open with its inputs untouched.
     */
    private void createListing() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.listings.example/api/createlisting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v(TAG, "createlisting+res:" + response);

                ApiParsing apiParsing = new ApiParsing(ListSpaceMoreDetails.this);

                HashMap<String, String> hash = new HashMap<>();
                // The parsed response goes into a fresh map. Only night_availabletime and
                // hours_availabletime are read from it.
                hash.putAll(apiParsing.getMyListingResponse(response));

                // This is the same branch test as in setValues, so the write goes back to the map
                // the form was loaded from. If neither condition holds, nothing is written, but
                // the activity still finishes.
                if (MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
                    if (tabPosition == 1) {
                        if (booking.equals("instant")) {
                            MyListings.listingAry.get(position).put("instant_book", "true");
                            MyListings.listingAry.get(position).put("home_rules", houserules.getText().toString().trim());
                        } else {
                            MyListings.listingAry.get(position).put("instant_book", "false");
                            MyListings.listingAry.get(position).put("home_rules", "");
                        }

                        // For an incomplete listing the step screen's booking box is ticked. In
                        // the add branch below it is ticked unconditionally.
                        if (status.equalsIgnoreCase("incomplete"))
                            ListSpaceStepTwo.bookingCheck.setChecked(true);
                    }

                    else if (tabPosition == 2) {
                        MyListings.listingAry.get(position).put("availability", calendarText);
                        MyListings.listingAry.get(position).put("minimum_stay", minStay.getText().toString().trim());
                        MyListings.listingAry.get(position).put("maximum_stay", maxStay.getText().toString().trim());

                        // Dates are stored as seconds. A one-time choice without both dates, or an
                        // "always" choice, stores empty strings.
                        if (calendarText.equals("onetime") && fromDate != null && toDate != null) {
                            MyListings.listingAry.get(position).put("start_date", Long.toString(fromDate.getTime() / 1000));
                            MyListings.listingAry.get(position).put("end_date", Long.toString(toDate.getTime() / 1000));
                        } else {
                            MyListings.listingAry.get(position).put("start_date", "");
                            MyListings.listingAry.get(position).put("end_date", "");
                        }

                        // Night times are stored only when that row is visible and at least one
                        // label differs from its default text. Otherwise an empty string is
                        // stored.
                        if(checkInOutLay.getVisibility()==View.VISIBLE && (!checkInTime.getText().equals(getString(R.string.check_in)) || !checkOutTime.getText().equals(getString(R.string.check_out)))) {
                            MyListings.listingAry.get(position).put("night_availabletime", hash.get("night_availabletime"));
                        } else {
                            MyListings.listingAry.get(position).put("night_availabletime", "");
                        }

                        // A null or empty server value stores "", so the map never holds a null
                        // for this key.
                        if (hash.get("hours_availabletime") != null && !hash.get("hours_availabletime").equalsIgnoreCase("")) {
                            MyListings.listingAry.get(position).put("hours_availabletime", hash.get("hours_availabletime"));
                        } else {
                            MyListings.listingAry.get(position).put("hours_availabletime", "");
                        }

                        if (status.equalsIgnoreCase("incomplete"))
                            ListSpaceStepTwo.calendarCheck.setChecked(true);
                    }
                    else if(tabPosition==0){
                        // Stores the policy id chosen in the cancellation list under
                        // cancellation_type, the key setValues reads back.
                        MyListings.listingAry.get(position).put("cancellation_type", cancellationPolicy);

                        if (status.equalsIgnoreCase("incomplete"))
                            ListSpaceStepTwo.cancellationCheck.setChecked(true);
                    }
                } else if (ListSpaceStepTwo.datas.size() > 0 && status.equalsIgnoreCase("add")) {
                    if (tabPosition == 1) {
                        if (booking.equals("instant")) {
                            ListSpaceStepTwo.datas.put("instant_book", "true");
                            ListSpaceStepTwo.datas.put("home_rules", houserules.getText().toString().trim());
                        } else {
                            ListSpaceStepTwo.datas.put("instant_book", "false");
                            ListSpaceStepTwo.datas.put("home_rules", "");
                        }

                        ListSpaceStepTwo.bookingCheck.setChecked(true);
                    }

                    else if (tabPosition == 2) {
                        ListSpaceStepTwo.datas.put("availability", calendarText);
                        ListSpaceStepTwo.datas.put("minimum_stay", minStay.getText().toString().trim());
                        ListSpaceStepTwo.datas.put("maximum_stay", maxStay.getText().toString().trim());

                        if (calendarText.equals("onetime") && fromDate != null && toDate != null) {
                            ListSpaceStepTwo.datas.put("start_date", Long.toString(fromDate.getTime() / 1000));
                            ListSpaceStepTwo.datas.put("end_date", Long.toString(toDate.getTime() / 1000));
                        } else {
                            ListSpaceStepTwo.datas.put("start_date", "");
                            ListSpaceStepTwo.datas.put("end_date", "");
                        }

                        if(checkInOutLay.getVisibility()==View.VISIBLE && (!checkInTime.getText().equals(getString(R.string.check_in)) || !checkOutTime.getText().equals(getString(R.string.check_out)))) {
                            ListSpaceStepTwo.datas.put("night_availabletime", hash.get("night_availabletime"));
                        } else {
                            ListSpaceStepTwo.datas.put("night_availabletime","");
                        }

                        if (hash.get("hours_availabletime") != null && !hash.get("hours_availabletime").equalsIgnoreCase("")) {
                            ListSpaceStepTwo.datas.put("hours_availabletime", hash.get("hours_availabletime"));
                        } else {
                            ListSpaceStepTwo.datas.put("hours_availabletime", "");
                        }

                        ListSpaceStepTwo.calendarCheck.setChecked(true);
                    }
                    else if(tabPosition==0){
                        ListSpaceStepTwo.datas.put("cancellation_type", cancellationPolicy);
                        ListSpaceStepTwo.cancellationCheck.setChecked(true);
                    }
                }

                // The hour rows are cleared after the write-back, and finish then returns to the
                // calling screen.
                selectedHours.clear();
                selectedHourAdapter.notifyDataSetChanged();
                MeetDocApplication.hideSoftKeyboard(ListSpaceMoreDetails.this);
                finish();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only logged. No toast is shown, and selectedHours and the inputs remain, so save
                // can be tapped again.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("list_id", listId);

                // Any booking other than "instant" sends instant_book false with empty rules.
                if (tabPosition == 1) {
                    if (booking.equals("instant")) {
                        params.put("instant_book", "true");
                        params.put("home_rules", houserules.getText().toString().trim());
                    } else {
                        params.put("instant_book", "false");
                        params.put("home_rules", ""); }
                }

                else if (tabPosition == 2) {
                    // The availability choice is sent as available_booking, although it is stored
                    // under availability.
                    params.put("available_booking", calendarText);
                    params.put("minimum_stay", minStay.getText().toString().trim());
                    params.put("maximum_stay", maxStay.getText().toString().trim());

                    // Dates go through getTimeStamp. A missing date or an "always" choice sends
                    // empty strings.
                    if (calendarText.equals("onetime") && fromDate != null && toDate != null) {
                        params.put("start_date", String.valueOf(MeetDocApplication.getTimeStamp(fromDate)));
                        params.put("end_date", String.valueOf(MeetDocApplication.getTimeStamp(toDate)));
                    } else {
                        params.put("start_date", "");
                        params.put("end_date", "");
                    }

                    // Example: labels "3 PM" and "11 AM" are joined as "3 PM - 11 AM", converted
                    // by convertTo24Hours, and then every space is removed.
                    if(checkInOutLay.getVisibility()==View.VISIBLE && (!checkInTime.getText().equals(getString(R.string.check_in)) || !checkOutTime.getText().equals(getString(R.string.check_out)))) {
                        checkInOutTime = checkInTime.getText().toString() + " - " + checkOutTime.getText().toString();
                        checkInOutTime = MeetDocApplication.convertTo24Hours(checkInOutTime);
                        checkInOutTime = checkInOutTime.replaceAll(" ", "");
                        params.put("night_availabletime", checkInOutTime);
                    } else {
                        params.put("night_availabletime","");
                    }
                    // Each range's 24hrsTime loses its spaces, and the list is joined with commas.
                    // The regex strips the brackets and the space after each comma from
                    // ArrayList.toString, so ranges a and b give "a,b".
                    if(hourlyDetailLay.getVisibility() == View.VISIBLE &&  selectedHours.size() > 0) {
                        ArrayList<String> hours = new ArrayList<>();
                        for (int i = 0; i < selectedHours.size(); i++) {
                            hours.add(selectedHours.get(i).get("24hrsTime").replaceAll(" ", ""));
                        }
                        hoursAvailableTime = hours.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", "");
                        // selectedHours is kept while the body is built and is cleared only after
                        // a successful response.
                        params.put("hours_availabletime", hoursAvailableTime);
                    } else {
                        params.put("hours_availabletime", "");
                    }
                }
                else if(!cancellationPolicy.equals("")){
                    params.put("cancellation_policy", cancellationPolicy);
                }
                Log.d(TAG, "createlisting+getParams: "+params);
                return params;
            }
        };

        // 20000 ms timeout with zero retries, so a slow response does not lead to a second POST.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Opens the Caldroid date-range dialog, limited to today through one year ahead, with any
     * existing range pre-drawn. The listener then runs a small state machine over selectedDates:
     * the first tap sets fromDate, a second tap on another day completes the range (swapping if
     * earlier) and shows Save, and a further tap starts over. fromDate and toDate change as the
     * user taps; Save only copies them into the check-in and check-out labels.
     */
    private void chooseDates() {
        Logger.v("openChooseDates", "openChooseDates");

        // Caldroid takes a 1-based month, so the constructor below is given MONTH + 1.
        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(gmtTime);

        // Setup caldroid to use as dialog
        calendar = CaldroidFragment.newInstance("Select a date", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        // Adding zero days leaves cal on today, which becomes minDate.
        cal.add(Calendar.DAY_OF_MONTH, 0);
        minDate = cal.getTime();
        // This changes cal itself, so after this point cal holds maxDate, and the listener below
        // reads this same object.
        cal.add(Calendar.YEAR, 1);
        maxDate = cal.getTime();

        // Limit selection to one year from today
        calendar.setMinDate(minDate);
        calendar.setMaxDate(maxDate);

        final Map<Date, Drawable> dateMap = new HashMap<>();

        selectedDates.clear();

        // With exactly two dates, the loop gives the first the left cap and the second the right
        // cap, mirrored in RTL. The middle branch would only colour dates between them.
        if (fromDate != null && toDate != null) {
            selectedDates.add(fromDate);
            selectedDates.add(toDate);

            if (MeetDocApplication.isRTL(ListSpaceMoreDetails.this)) {
                for (int k = 0; k < selectedDates.size(); k++) {
                    if (k == 0) {
                        dateMap.put(selectedDates.get(k), getResources().getDrawable(R.drawable.calendar_right_selector));
                    } else if (k == selectedDates.size() - 1) {
                        dateMap.put(selectedDates.get(k), getResources().getDrawable(R.drawable.calendar_left_selector));
                    } else {
                        dateMap.put(selectedDates.get(k), new ColorDrawable(getResources().getColor(R.color.accent)));
                    }
                }
            } else {
                for (int k = 0; k < selectedDates.size(); k++) {
                    if (k == 0) {
                        dateMap.put(selectedDates.get(k), getResources().getDrawable(R.drawable.calendar_left_selector));
                    } else if (k == selectedDates.size() - 1) {
                        dateMap.put(selectedDates.get(k), getResources().getDrawable(R.drawable.calendar_right_selector));
                    } else {
                        dateMap.put(selectedDates.get(k), new ColorDrawable(getResources().getColor(R.color.accent)));
                    }
                }
            }

            calendar.refreshView();

            calendar.setSelectedDates(fromDate, toDate);
            calendar.setBackgroundDrawableForDates(dateMap);

            // selectedDates is emptied after drawing, so the first tap in the dialog starts a new
            // range instead of extending the pre-drawn one.
            dateMap.clear();
            selectedDates.clear();
        }
        calendar.refreshView();

        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();

                // Swiping is turned off, so months change only through the arrow buttons, whose
                // visibility onChangeMonth manages.
                calendar.setEnableSwipe(false);

                leftButton = calendar.getLeftArrowButton();
                rightButton = calendar.getRightArrowButton();
                close = calendar.getCloseButton();
                clear = calendar.getClear();
                save = calendar.getSave();
                startDate = calendar.getStartDate();
                endDate = calendar.getEndDate();

                save.setText(getString(R.string.save));
                if (MeetDocApplication.isRTL(getBaseContext())) {
                    leftButton.setRotation(180.0F);
                    rightButton.setRotation(180.0F);
                } else {
                    leftButton.setRotation(0.0F);
                    rightButton.setRotation(0.0F);
                }
                // Save stays hidden until a second date completes a range.
                save.setVisibility(View.GONE);

                if (save != null) {
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Without toDate the labels keep their old text. fromDate and toDate
                            // themselves were already set by the taps.
                            if (toDate != null) {
                                Logger.v("check_in", "check_in==" + fromDate + "  check_out==" + toDate);

                                checkIn.setText(formatter.format(fromDate));
                                checkOut.setText(formatter.format(toDate));
                            }
                            calendar.dismiss();
                        }
                    });

                }

                // Setup for button left
                leftButton.setVisibility(View.INVISIBLE);

                if (close != null) {
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Close drops the tap list but not fromDate and toDate, so a
                            // half-picked start remains in fromDate. The save check then fails on
                            // the missing toDate.
                            selectedDates.clear();
                            calendar.dismiss();
                        }
                    });
                }

                if (clear != null) {
                    clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clear wipes the drawing, the tap list and both dates, and resets the
                            // header labels to their defaults.
                            save.setVisibility(View.GONE);
                            calendar.clearBackgroundDrawableForDates(selectedDates);
                            calendar.clearSelectedDates();
                            selectedDates.clear();
                            fromDate = null;
                            toDate = null;
                            calendar.refreshView();
                            startDate.setText(getString(R.string.start_date));
                            endDate.setText(getString(R.string.end_date));
                        }
                    });
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);

                // Each arrow is shown or hidden by comparing the displayed month and year with the
                // captured cal, which holds maxDate at this point.
                if (leftButton != null) {
                    if (month == cal.get(Calendar.MONTH) + 1 && year == cal.get(Calendar.YEAR))
                        leftButton.setVisibility(View.INVISIBLE);
                    else
                        leftButton.setVisibility(View.VISIBLE);
                }

                if (rightButton != null) {
                    if (month == cal.get(Calendar.MONTH) + 1 && year == cal.get(Calendar.YEAR) + 1)
                        rightButton.setVisibility(View.INVISIBLE);
                    else
                        rightButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSelectDate(final Date date, View view) {
                // Any tap hides Save again until a range is complete.
                if (save.getVisibility() == View.VISIBLE)
                    save.setVisibility(View.GONE);

                // First tap: the date becomes fromDate, drawn as a circle, and the end label
                // resets.
                if (selectedDates.isEmpty()) {
                    calendar.clearSelectedDates();
                    fromDate = date;
                    toDate = null;
                    selectedDates.add(fromDate);
                    calendar.setSelectedDate(fromDate);

                    calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), fromDate);

                    SimpleDateFormat sdf1 = new SimpleDateFormat("EEE dd MMM");
                    startDate.setText(sdf1.format(fromDate));
                    endDate.setText(getString(R.string.end_date));
                } else if (selectedDates.size() > 1) {
                    Logger.v("onSelectDate", "else if1==" + date);

                    calendar.clearBackgroundDrawableForDate(fromDate);
                    calendar.clearBackgroundDrawableForDate(toDate);
                    calendar.clearSelectedDates();
                    calendar.clearSelectedDate(fromDate);
                    selectedDates.clear();
                    fromDate = date;
                    toDate = null;
                    selectedDates.add(fromDate);
                    calendar.setSelectedDate(fromDate);
                    calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), fromDate);

                    SimpleDateFormat sdf1 = new SimpleDateFormat("EEE dd MMM");
                    startDate.setText(sdf1.format(fromDate));
                    endDate.setText(getString(R.string.end_date));
                } else if (date.before(fromDate) || date.after(fromDate)) {
                    save.setVisibility(View.VISIBLE);
                    Logger.v("onSelectDate", "else==" + date);
                    dateMap.clear();

                    Date previousFrom;

                    // Example: with fromDate on the 10th, tapping the 5th makes fromDate the 5th
                    // and toDate the 10th, and selectedDates goes from [10th] to [5th, 10th].
                    if (date.before(fromDate)) {
                        previousFrom = fromDate;
                        fromDate = date;
                        selectedDates.remove(0);
                        selectedDates.add(fromDate);
                        toDate = previousFrom;
                    } else {
                        toDate = date;
                    }

                    // selectedDates now holds exactly [fromDate, toDate], the two entries the cap
                    // loop below colours.
                    selectedDates.add(toDate);

                    SimpleDateFormat sdf1 = new SimpleDateFormat("EEE dd MMM");
                    startDate.setText(sdf1.format(fromDate));
                    endDate.setText(sdf1.format(toDate));


                    if (MeetDocApplication.isRTL(ListSpaceMoreDetails.this)) {
                        for (int k = 0; k < selectedDates.size(); k++) {
                            if (k == 0) {
                                dateMap.put(selectedDates.get(k), getResources().getDrawable(R.drawable.calendar_right_selector));
                            } else if (k == selectedDates.size() - 1) {
                                dateMap.put(selectedDates.get(k), getResources().getDrawable(R.drawable.calendar_left_selector));
                            } else {
                                dateMap.put(selectedDates.get(k), new ColorDrawable(getResources().getColor(R.color.accent)));
                            }
                        }
                    } else {
                        for (int k = 0; k < selectedDates.size(); k++) {
                            if (k == 0) {
                                dateMap.put(selectedDates.get(k), getResources().getDrawable(R.drawable.calendar_left_selector));
                            } else if (k == selectedDates.size() - 1) {
                                dateMap.put(selectedDates.get(k), getResources().getDrawable(R.drawable.calendar_right_selector));
                            } else {
                                dateMap.put(selectedDates.get(k), new ColorDrawable(getResources().getColor(R.color.accent)));
                            }
                        }
                    }

                    // The view is refreshed before and after the new selection and backgrounds are
                    // applied; dateMap is emptied so the next range starts from a clean map.
                    calendar.refreshView();

                    calendar.setSelectedDates(fromDate, toDate);
                    calendar.setBackgroundDrawableForDates(dateMap);
                    dateMap.clear();
                }

                calendar.refreshView();
            }
        };
        // Setup listener
        calendar.setCaldroidListener(listener);
        calendar.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    /**
     * Called when the date dialog closes. It removes the Caldroid fragment from this activity's
     * fragment manager.
     */
    @Override
    public void handleDialogClose(DialogInterface dialog) {
        getSupportFragmentManager().beginTransaction().remove(calendar).commit();
    }

    /**
     * Converts the picked 24-hour value to a 12-hour label: 0 gives "12 AM", 9 gives "9 AM", 12
     * gives "12 PM" and 15 gives "3 PM". When showEndDialog is set, the value is the check-in
     * hour: it goes to checkInTime and a check-out picker opens, preset from the current check-out
     * label. Otherwise the value goes to checkOutTime.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Log.v("onTimeSet", "hour=" + hourOfDay + "& minute=" + minute);

        String format = "AM";
        int noon;
        if (hourOfDay > 12) {
            noon = hourOfDay - 12;
            format = "PM";
        } else if (hourOfDay == 0) {
            noon = 12;
        } else if (hourOfDay == 12) {
            format = "PM";
            noon = hourOfDay;
        } else {
            noon = hourOfDay;
        }

        if (showEndDialog) {
            // Reset before the check-out picker opens, so that picker's result takes the else
            // branch.
            showEndDialog = false;
            int cHour = 0;
            Calendar calendar = Calendar.getInstance();
            if(checkOutTime.getText().equals(""))
                timePickerDialog = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(ListSpaceMoreDetails.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
            else {
                // A label such as "3 PM" splits into "3" and "PM". PM adds 12 except at 12 PM, and
                // 12 AM also adds 12, giving 24.
                String[] cHourTime = checkOutTime.getText().toString().split(" ");
                cHourTime[0] = cHourTime[0].replace(":00", "");
                cHourTime[1] = cHourTime[1].replace(":00", "");

                cHour = Integer.parseInt(cHourTime[0]);
                if ((cHourTime[1].equals("PM") && cHour != 12) || (cHourTime[1].equals("AM") && cHour == 12))
                    cHour = cHour + 12;

                // Only the hour of calendar1 is read back. Calendar is lenient by default, so an
                // hour of 24 rolls over to 0 and the picker opens at midnight.
                Calendar calendar1 = Calendar.getInstance();
                calendar1.set(calendar.get(Calendar.DAY_OF_YEAR), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH), cHour, calendar.get(Calendar.MINUTE));
                timePickerDialog = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(ListSpaceMoreDetails.this, calendar1.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
            }
            // Minutes are disabled, so only whole hours can be picked.
            timePickerDialog.enableMinutes(false);
            timePickerDialog.setTitle(getString(R.string.checkout));
            timePickerDialog.show(getFragmentManager(), "TimePickerDialog");
            checkInTime.setText(String.valueOf(noon) + " " + format);
            startHour = hourOfDay;
        } else {
            checkOutTime.setText(String.valueOf(noon) + " " + format);
            endHour = hourOfDay;
        }
    }

    /**
     * Opens a full-screen dialog with a six-column grid of the 24 hours, where taps are handled by
     * recyclerItemClick. That handler builds the pending range in selectedPositions and
     * selectedMap. Save adds a completed range to selectedHours, marks its ends in hoursList,
     * disables its interior hours and re-sorts the list by start hour.
     */
    private void showHourSelectionDialog() {
        final Dialog dialog = new Dialog(ListSpaceMoreDetails.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.hour_selection_dialog);
        dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.recyclerView);
        TextView save = (TextView) dialog.findViewById(R.id.save);
        ImageView close = (ImageView) dialog.findViewById(R.id.close);

        // These are fields so the tap handler can write to them. They point at this dialog's views
        // until the next dialog opens.
        startTime = (TextView) dialog.findViewById(R.id.startTime);
        endTime = (TextView) dialog.findViewById(R.id.endTime);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(ListSpaceMoreDetails.this, 6, LinearLayoutManager.VERTICAL, false));
        recyclerView.addOnItemTouchListener(recyclerItemClick(ListSpaceMoreDetails.this, recyclerView));
        // The grid adapter is given hoursList itself, so marks set on Save show the next time it
        // binds.
        recyclerView.setAdapter(new RecyclerViewAdapter(ListSpaceMoreDetails.this, hoursList));

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                // selectedMap is non-empty only after a valid second tap, so a single start tap
                // saves nothing.
                if (!selectedMap.isEmpty()) {

                    // Only interior hours are disabled; for [14, 15, 16, 17], that is 15 and 16.
                    for (int i = 0; i < selectedPositions.size(); i++) {
                        if (i != 0 && i != selectedPositions.size() - 1) {
                            Log.v("i", "i=" + i);
                            disabledPositions.add(selectedPositions.get(i));
                        }
                    }
                    int start = selectedPositions.get(0);
                    int end = selectedPositions.get(selectedPositions.size() - 1);

                    // A range tapped backwards, such as 17 then 14, was built descending as [17,
                    // 16, 15, 14], so start and end swap to 14 and 17. A range ending at 0 was
                    // built ascending and needs no swap.
                    if (start > end && end != 0) {
                        start = selectedPositions.get(selectedPositions.size() - 1);
                        end = selectedPositions.get(0);
                    }

                    // The ends are marked so later taps treat these hours as boundaries.
                    hoursList.get(start).put("startPosition", String.valueOf(start));
                    hoursList.get(end).put("endPosition", String.valueOf(end));

                    selectedMap.put("startPosition", String.valueOf(start));
                    selectedMap.put("endPosition", String.valueOf(end));

                    selectedPositions.clear();
                    selectedHours.add(selectedMap);

                    // A new map is made so the one just added to selectedHours is not changed by
                    // later taps.
                    selectedMap = new HashMap<>();

                    Log.v("selectedHours", "selectedHours=" + selectedHours);
                    // Sort selected ranges by start position
                    for (int i = 0; i < selectedHours.size(); i++) {
                        for (int j = i + 1; j < selectedHours.size(); j++) {
                            // Starts are parsed as numbers, so "9" sorts before "14", which a
                            // string compare would not do.
                            if (Integer.parseInt(selectedHours.get(i).get("startPosition")) > Integer.parseInt(selectedHours.get(j).get("startPosition"))) {
                                HashMap<String, String> hashMap = selectedHours.get(i);
                                selectedHours.set(i, selectedHours.get(j));
                                selectedHours.set(j, hashMap);
                            }
                        }
                    }

                    Log.v("selectedHours", "selectedHours=" + selectedHours);

                    selectedHourAdapter.notifyDataSetChanged();
                } else {
                    // Nothing complete was picked, so any half-made range is dropped by resetting
                    // both taps to the 30 sentinel.
                    startPosition = 30;
                    endPosition = 30;
                }
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Binds the 24 hour cells of the selection dialog and colours each one from the hoursList
     * marks, disabledPositions and the pending picks. It keeps the list passed in, which is
     * hoursList.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

        Context context;
        ArrayList<HashMap<String, String>> Hours = new ArrayList<>();

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Hours) {
            this.Hours = Hours;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.hour_selection_items, parent, false);

            return new MyViewHolder(itemView);

        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            HashMap<String, String> map = Hours.get(position);
            holder.hourText.setText(map.get("hour"));
            holder.formatText.setText(map.get("format"));

            // position is both the row and the hour. Grey if the hour is both the end of one saved
            // range and the start of another, or inside a saved range. Otherwise accent for the
            // pending start or any hour of the pending range, then grey for a single saved end,
            // and white for the rest.
            if ((map.get("startPosition").equals(String.valueOf(position)) && map.get("endPosition").equals(String.valueOf(position))) || disabledPositions.contains(position)) {
                holder.mainLay.setBackgroundColor(getResources().getColor(R.color.sixth_text));
            } else if (startPosition == position || selectedPositions.contains(position)) {
                holder.mainLay.setBackgroundColor(getResources().getColor(R.color.accent));
                holder.formatText.setTextColor(getResources().getColor(R.color.white));
                holder.hourText.setTextColor(getResources().getColor(R.color.white));
            } else if (map.get("startPosition").equals(String.valueOf(position)) || map.get("endPosition").equals(String.valueOf(position))) {
                holder.mainLay.setBackgroundColor(getResources().getColor(R.color.sixth_text));
            } else {
                holder.mainLay.setBackgroundColor(getResources().getColor(R.color.white));
            }
        }

        @Override
        public int getItemCount() {
            return Hours.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView hourText, formatText;
            RelativeLayout mainLay;

            public MyViewHolder(View itemView) {
                super(itemView);

                hourText = (TextView) itemView.findViewById(R.id.hourText);
                formatText = (TextView) itemView.findViewById(R.id.formatText);
                mainLay = (RelativeLayout) itemView.findViewById(R.id.mainLay);

                mainLay.setOnClickListener(this);
            }

            /**
             * Tap logic lives in recyclerItemClick, so this handler only satisfies the interface.
             */
            @Override
            public void onClick(View view) {
                // Hour selection is handled by the RecyclerItemClickListener
            }
        }
    }

    /**
     * Handles taps on the hour grid as a two-tap state machine keyed on the 30 sentinel. The first
     * tap sets startPosition; the second builds the list of hours between the taps and accepts it
     * only if it crosses no saved range. An accepted range fills selectedMap and selectedPositions
     * and resets both taps to 30; a rejected one makes the second tap the new start. Every tap
     * ends with a full redraw of the grid.
     */
    private RecyclerItemClickListener recyclerItemClick(Context context, final RecyclerView recyclerView) {
        return new RecyclerItemClickListener(context, recyclerView, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // Taps on interior hours of saved ranges are ignored entirely, and so is position
                // -1.
                if (!disabledPositions.contains(position) && position != -1) {

                    // A tap with no pending start, including one after an accepted range, starts
                    // over and discards any range not yet saved.
                    if (startPosition == 30) {
                        Log.v("if", "if");
                        startTime.setText(hoursList.get(position).get("hour") + " " + hoursList.get(position).get("format"));
                        endTime.setText(getString(R.string.end_time));

                        selectedPositions.clear();
                        selectedMap = new HashMap<>();

                        startPosition = position;

                    } else if (endPosition == 30 && position != startPosition) {
                        Log.v("else if", "else if");
                        int range = 0;
                        endPosition = position;

                        ArrayList<Integer> hours = new ArrayList<>();

                        // Tapped backwards, the labels swap so startTime shows the earlier hour.
                        if (startPosition > endPosition) {
                            endTime.setText(startTime.getText().toString());
                            startTime.setText(hoursList.get(position).get("hour") + " " + hoursList.get(position).get("format"));

                            // A range ending at 0 builds the list upward; 3 then 0 gives [0, 1, 2,
                            // 3].
                            if (endPosition == 0) {
                                range = startPosition;

                                int start = 0;
                                for (int j = 0; j <= range; j++) {
                                    hours.add(start);
                                    start++;
                                }

                            } else {
                                // Otherwise the list is built downward; 17 then 14 gives [17, 16,
                                // 15, 14].
                                range = startPosition - endPosition;

                                int start = startPosition;
                                for (int j = 0; j <= range; j++) {
                                    hours.add(start);
                                    start--;
                                }
                            }

                        } else {
                            endTime.setText(hoursList.get(position).get("hour") + " " + hoursList.get(position).get("format"));
                            // A forward range; 9 then 12 gives [9, 10, 11, 12].
                            range = endPosition - startPosition;

                            int start = startPosition;
                            for (int j = 0; j <= range; j++) {
                                hours.add(start);
                                start++;
                            }
                        }

                        boolean isEnable = true;
                        // The range is rejected if any hour lies inside a saved range, or if an
                        // interior hour is a saved start or end, which stops it enclosing a short
                        // saved range. Touching ends are allowed, so 9 to 12 and 12 to 15 can both
                        // exist. The 24 test keeps the hoursList lookup within 0 to 23.
                        for (int j = 0; j < hours.size(); j++) {
                            if (disabledPositions.contains(hours.get(j))) {
                                isEnable = false;
                                break;
                            } else {
                                if (j != 0 && j != hours.size() - 1 && hours.get(j) != 24) {
                                    if (hoursList.get(hours.get(j)).get("startPosition").equals(String.valueOf(hours.get(j))) || hoursList.get(hours.get(j)).get("endPosition").equals(String.valueOf(hours.get(j)))) {
                                        isEnable = false;
                                        break;
                                    }
                                }
                            }
                        }

                        // Reads the marks at both tapped hours for the one-hour duplicate test.
                        String startPos = hoursList.get(startPosition).get("startPosition");
                        String stopPos = hoursList.get(position).get("endPosition");
                        String endPos = hoursList.get(startPosition).get("endPosition");
                        String startPoss = hoursList.get(position).get("startPosition");

                        // Example: a saved 9 to 10 range marks hoursList[9] start "9" and
                        // hoursList[10] end "10". Tapping 9 then 10, or 10 then 9, matches those
                        // marks at a distance of 1 and is rejected.
                        int dtextra = Math.abs(endPosition-startPosition);

                        // A one-hour range matching an existing one is rejected
                        if (((startPos.equals(String.valueOf(startPosition)) && stopPos.equals(String.valueOf(endPosition))) || (endPos.equals(String.valueOf(startPosition)) && startPoss.equals(String.valueOf(endPosition)))) && dtextra == 1) {
                            isEnable = false;
                        }

                        // Accepted: both taps reset to 30, and the range is stored as 12-hour text
                        // and as convertTo24Hours text. Start and end positions are added only on
                        // Save.
                        if (isEnable) {
                            startPosition = 30;
                            endPosition = 30;
                            selectedPositions.addAll(hours);

                            selectedMap.put("timeRange", startTime.getText().toString() + " - " + endTime.getText().toString());
                            selectedMap.put("24hrsTime", MeetDocApplication.convertTo24Hours(startTime.getText().toString() + " - " + endTime.getText().toString()));
                            selectedMap.put("selectedPositions", selectedPositions.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
                        } else {
                            // Rejected: the second tap becomes the new start, and its label is
                            // written with ":00".
                            startPosition = position;
                            endPosition = 30;
                            selectedMap = new HashMap<>();
                            startTime.setText(hoursList.get(position).get("hour") + ":00 " + hoursList.get(position).get("format"));
                        }

                    } else {
                        Log.v("else", "else");
                    }
                }
                // Redraws the whole grid so every cell's colour follows the changed state.
                recyclerView.getAdapter().notifyDataSetChanged();
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the registration made in onCreate and onResume.
        MeetDocApplication.unregisterReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.registerReceiver(this);
    }

    /**
     * Dispatches clicks on the views registered in onCreate: back, the date row, the check-in/out
     * row, the hourly row and the save bar. Save validates the visible section before calling
     * createListing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back:
                MeetDocApplication.hideSoftKeyboard(ListSpaceMoreDetails.this);
                // A date dialog that is still open is dismissed before finishing.
                if (calendar != null) {
                    calendar.dismiss();
                }
                finish();
                break;

            case R.id.bookingLay:
                tabPosition = 1;
                setTab();
                break;

            case R.id.gridLay:
                tabPosition = 2;
                setTab();
                break;

            case R.id.dateLay:
                chooseDates();
                break;

            // Opens the check-in picker preset from the current check-in label. showEndDialog
            // makes onTimeSet open the check-out picker next.
            case R.id.timeLay:
                int cHour = 0;
                Calendar calendar = Calendar.getInstance();
                if(checkInTime.getText().equals(""))
                timePickerDialog = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(ListSpaceMoreDetails.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                else{
                    // The same conversion as in onTimeSet: "12 AM" becomes 24, which the lenient
                    // calendar below turns into 0.
                    String[] cHourTime = checkInTime.getText().toString().split(" ");
                    cHour = Integer.parseInt(cHourTime[0]);
                    if ((cHourTime[1].equals("PM") && cHour != 12) || (cHourTime[1].equals("AM") && cHour == 12))
                        cHour = cHour + 12;
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.set(calendar.get(Calendar.DAY_OF_YEAR), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_MONTH), cHour, calendar.get(Calendar.MINUTE));
                    timePickerDialog = com.wdullaer.materialdatetimepicker.time.TimePickerDialog.newInstance(ListSpaceMoreDetails.this, calendar1.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false);
                }
                timePickerDialog.enableMinutes(false);
                timePickerDialog.setTitle(getResources().getString(R.string.checkin));
                showEndDialog = true;
                timePickerDialog.show(getFragmentManager(), "TimePickerDialog");
                break;

            case R.id.hourlyLay:
                showHourSelectionDialog();
                break;


            case R.id.saveLay:
                // Checks run in order and stop at the first failure with a toast: calendar type
                // chosen, stays filled and non-zero, minimum not above maximum, both dates for
                // one-time, both check-in/out labels when that row shows, and at least one hour
                // range when that section shows. Example: minimum "5" with maximum "3" fails the
                // fourth check.
                if (tabPosition == 2) {

                    if (calendarText.equals("")) {
                        MeetDocApplication.normalToast(ListSpaceMoreDetails.this, getString(R.string.fill_details));
                    }

                    else if (calendarSettingsLay.getVisibility() == View.VISIBLE && (minStay.getText().toString().trim().length() == 0 || maxStay.getText().toString().trim().length() == 0))
                        MeetDocApplication.normalToast(ListSpaceMoreDetails.this, getString(R.string.fill_details));

                    else if (calendarSettingsLay.getVisibility() == View.VISIBLE && (minStay.getText().toString().trim().equals("0") || maxStay.getText().toString().trim().equals("0")))
                        MeetDocApplication.normalToast(ListSpaceMoreDetails.this, getString(R.string.stay_zero));

                    else if (calendarSettingsLay.getVisibility() == View.VISIBLE && (minStay.getText().toString().trim().length() != 0 || maxStay.getText().toString().trim().length() != 0)
                            && Integer.parseInt(minStay.getText().toString().trim()) > Integer.parseInt(maxStay.getText().toString().trim()))
                        MeetDocApplication.normalToast(ListSpaceMoreDetails.this, getString(R.string.minstayhiger));

                    else if (calendarText.equals("onetime") && (fromDate == null || toDate == null))
                        MeetDocApplication.normalToast(ListSpaceMoreDetails.this, getString(R.string.please_choose_start_and_end_date));

                    else if (checkInOutLay.getVisibility() == View.VISIBLE && (checkInTime.getText().toString().equals("") || checkOutTime.getText().toString().equals("")))
                        MeetDocApplication.normalToast(ListSpaceMoreDetails.this, getString(R.string.please_choose_checkin_and_checkout_time));

                    else if (hourlyDetailLay.getVisibility() == View.VISIBLE && selectedHours.size() == 0) {
                        MeetDocApplication.normalToast(ListSpaceMoreDetails.this, getString(R.string.please_choose_hourly_basis_time));
                    } else
                        createListing();

                } else if (tabPosition == 1) {
                    // booking is set only by checking one of the two boxes, so an untouched pair
                    // blocks saving.
                    if (booking.equals("")) {
                        MeetDocApplication.normalToast(ListSpaceMoreDetails.this, getString(R.string.fill_details));
                    } else
                        createListing();
                } else if(tabPosition==0){
                    // cancellationPolicy is set by a row tap or by a stored cancellation_type.
                    if(cancellationPolicy.equals("")){
                        MeetDocApplication.normalToast(ListSpaceMoreDetails.this, getString(R.string.choose_cancellation));
                    }else {
                        createListing();
                    }
                }

                break;

            case R.id.safetyLay:
                Intent intent = new Intent(ListSpaceMoreDetails.this, HomeSafety.class);
                intent.putExtra("status", status);
                intent.putExtra("position", position);
                startActivity(intent);
                break;

            case R.id.amenitiesLay:
                Intent intent1 = new Intent(ListSpaceMoreDetails.this, SelectAmenities.class);
                intent1.putExtra("status", status);
                intent1.putExtra("position", position);
                startActivity(intent1);
                break;
        }
    }


    /**
     * Lists the cancellation policies passed in the intent and shows a filled box on the row that
     * was tapped or whose id equals cancellationPolicy. Tapping a row stores its id in
     * cancellationPolicy, which save requires and createListing sends.
     */
    public class CancellationRecyclerAdapter extends RecyclerView.Adapter {

        private Context mContext;
        ArrayList<HashMap<String,String>> Items;

        public CancellationRecyclerAdapter(Context mContext, ArrayList<HashMap<String,String>> Items) {
            this.mContext = mContext;
            this.Items = Items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.cancellation_list_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                if (holder instanceof MyViewHolder) {
                    final MyViewHolder myViewHolder = (MyViewHolder) holder;
                    try {
                        HashMap<String,String> map = Items.get(position);
                        myViewHolder.typeName.setText(map.get("name"));
                        myViewHolder.description.setText(map.get("description"));

                        // A policy loaded by setValues lights its row by id before any tap. After
                        // a tap, both tests point at the tapped row.
                        if(position == mCheckedPostion || (!cancellationPolicy.equals("") && cancellationPolicy.equals(map.get("id"))))
                            myViewHolder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                        else
                            myViewHolder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);

                        // The last row hides its divider.
                        if(position == Items.size()-1)
                            myViewHolder.divider.setVisibility(View.GONE);

                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
             TextView typeName,description;
             RelativeLayout mainLay;
             LinearLayout descriptionLay;
             ImageView typeCheckImage;
             View divider;
            public MyViewHolder(View itemView) {
                super(itemView);
                typeName = (TextView) itemView.findViewById(R.id.typeName);
                mainLay = (RelativeLayout) itemView.findViewById(R.id.mainLay);
                description = (TextView) itemView.findViewById(R.id.description);
                descriptionLay = (LinearLayout) itemView.findViewById(R.id.descriptionLay);
                typeCheckImage = (ImageView) itemView.findViewById(R.id.typeCheckImage);
                divider = (View) itemView.findViewById(R.id.divider);

                typeCheckImage.setVisibility(View.VISIBLE);
                descriptionLay.setVisibility(View.VISIBLE);
                mainLay.setOnClickListener(this);
            }

             @Override
            public void onClick(View v) {
                 int id = v.getId();
                 switch (id){
                     case R.id.mainLay:
                         // Tapping the row that is already selected does nothing.
                         if (getAdapterPosition() != mCheckedPostion) {
                             mCheckedPostion = getAdapterPosition();
                             cancellationPolicy = Items.get(getAdapterPosition()).get("id");
                             cancellationRecyclerAdapter.notifyDataSetChanged();
                         }
                         break;
                 }
             }

        }
    }

    /**
     * Shows each saved hour range in the two-column summary grid with a cancel button. It holds
     * selectedHours itself, so edits made elsewhere show after notifyDataSetChanged.
     */
    public class SelectedHourAdapter extends RecyclerView.Adapter<SelectedHourAdapter.MyViewHolder> {

        Context context;
        ArrayList<HashMap<String, String>> Hours = new ArrayList<>();

        public SelectedHourAdapter(Context context, ArrayList<HashMap<String, String>> Hours) {
            this.Hours = Hours;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.selected_hours_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            HashMap<String, String> map = Hours.get(position);
            holder.timeRange.setText(map.get("timeRange"));

            // The spacer shows only at odd positions, the right-hand column of the two-column
            // grid.
            if (position % 2 == 0) {
                holder.space.setVisibility(View.GONE);
            } else {
                holder.space.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return Hours.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView timeRange;
            ImageView cancel;
            View space;

            public MyViewHolder(View itemView) {
                super(itemView);

                timeRange = (TextView) itemView.findViewById(R.id.timeRange);
                cancel = (ImageView) itemView.findViewById(R.id.cancel);
                space = (View) itemView.findViewById(R.id.space);

                cancel.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int id = view.getId();
                if (id == R.id.cancel) {
                    // Cancelling frees the range's hours. Integer.valueOf makes remove work by
                    // value rather than by index, so "15" removes hour 15, not the sixteenth
                    // entry. The start and end marks are then cleared in hoursList, so those hours
                    // become ordinary again.
                    if (!selectedHours.get(getAdapterPosition()).get("selectedPositions").equalsIgnoreCase("")) {
                        String[] items = selectedHours.get(getAdapterPosition()).get("selectedPositions").split(",");
                        for (int i = 0; i < items.length; i++) {
                            disabledPositions.remove(Integer.valueOf(items[i]));
                        }
                    }
                    int start = Integer.parseInt(selectedHours.get(getAdapterPosition()).get("startPosition"));
                    int end = Integer.parseInt(selectedHours.get(getAdapterPosition()).get("endPosition"));

                    hoursList.get(start).put("startPosition", "");
                    hoursList.get(end).put("endPosition", "");
                    // The row is removed and the summary grid redrawn, so the freed hours are
                    // tappable the next time the hour dialog opens.
                    selectedHours.remove(getAdapterPosition());
                    selectedHourAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
