/*
 * Drives a screen where the signed-in user edits a weekly consultation calendar or, when opened
 * with type "dayoff", marks a set of passed-in dates as off or back on. On start it posts two
 * Volley requests: one loads the currency list into shared Constants fields, the other loads the
 * saved settings into detailsParam, which setData then pushes into the views, slotlist and
 * dayList. Edits build up in fields and adapter rows. Save checks them in a fixed order and fills
 * inputParam, while the day-off toggles fill the same map with blanks and a date list. Both paths
 * end in setSettings, which posts inputParam and closes the screen on success.
 */
package com.pritario.app.meetdoc;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.helper.CustomTimePickerDialog;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click, time-set and number-picker listener for its own views, so one switch in
 * onClick routes most taps and onTimeSet receives the consultation-time picker result.
 */
public class CalendarSetting extends BaseActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener, NumberPicker.OnValueChangeListener {

    ImageView backImg, dayoffcheck, dayoncheck;
    TextView clearTxt, titleTxt, consulttimeTxt, policy, saveTxt, addslot, miniAmt;
    TextView suntxt, montxt, tuetxt, wedtxt, thutxt, fritxt, sattxt, currencyTextView;
    View view1, view2;
    LinearLayout mainLay;
    RadioButton instantbook, request_book;
    EditText feesEdit;
    RelativeLayout dayofflay, dayonlay, sunlay, monlay, tuelay, wedlay, thurlay, frilay, satlay;
    RecyclerView recyclerView;
    /**
     * Slot rows, each a map with "from_time", "end_time" and "type" keys holding "" until set; the
     * adapter renders this same list object, so any change here needs a notify call to show.
     */
    private ArrayList<HashMap<String, String>> slotlist = new ArrayList<>();
    /**
     * Seven day entries, each with an "isSelect" flag stored as the text "true" or "false"; from
     * the click handlers, index 0 is Monday through index 6 Sunday, and "true" marks that weekday
     * as a holiday.
     */
    private final ArrayList<HashMap<String, String>> dayList = new ArrayList<>();
    SlotAdapter slotAdapter;
    /**
     * inputParam is the single request body shared by the save path and the day-off path, each of
     * which overwrites every key it sends; detailsParam holds the settings last loaded from the
     * server, with "" for any missing key.
     */
    HashMap<String, String> inputParam = new HashMap<>(), detailsParam = new HashMap<>();
    HashMap<String, String> map = new HashMap<>();
    /**
     * Static, so it keeps its value across instances; set to true once a save succeeds.
     */
    public static boolean isCalendarEdit;
    /**
     * offdatelist holds the current off dates and selectedList the dates the caller picked; both
     * come from the launching intent and stay empty when no "offdates" extra is given.
     */
    ArrayList<String> offdatelist = new ArrayList<>(), selectedList = new ArrayList<>();
    String type = "", stringMinAmount = "", stringSlot, timezone = "", policy_name, offdates = "", isDayoff = "", TAG = "CalendarSetting";
    Dialog progressDialog;
    /**
     * book_type is "", "instant" or "request"; policy_id stays "" until loaded or chosen, and
     * consultTimeStr holds the bare minute count sent as the consultation time.
     */
    String book_type = "", policy_id = "", content = "", consultTimeStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_setting);
        backImg = findViewById(R.id.back);
        dayoffcheck = findViewById(R.id.dayoffcheck);
        dayoncheck = findViewById(R.id.dayoncheck);
        clearTxt = findViewById(R.id.reset);
        titleTxt = findViewById(R.id.title);
        consulttimeTxt = findViewById(R.id.consulttime);
        instantbook = findViewById(R.id.instant);
        request_book = findViewById(R.id.request);
        policy = findViewById(R.id.policy);
        feesEdit = findViewById(R.id.fees);
        saveTxt = findViewById(R.id.save);
        addslot = findViewById(R.id.addslot);
        miniAmt = findViewById(R.id.miniamt);
        recyclerView = findViewById(R.id.recyclerView);
        mainLay = findViewById(R.id.contentlay);
        dayofflay = findViewById(R.id.dayofflay);
        dayonlay = findViewById(R.id.dayonlay);
        sunlay = findViewById(R.id.sunLay);
        monlay = findViewById(R.id.monlay);
        tuelay = findViewById(R.id.tuelay);
        wedlay = findViewById(R.id.wedlay);
        thurlay = findViewById(R.id.thurlay);
        frilay = findViewById(R.id.frilay);
        satlay = findViewById(R.id.satlay);
        suntxt = findViewById(R.id.suntxt);
        montxt = findViewById(R.id.montxt);
        tuetxt = findViewById(R.id.tuetxt);
        wedtxt = findViewById(R.id.wedtxt);
        thutxt = findViewById(R.id.thutxt);
        fritxt = findViewById(R.id.fritxt);
        sattxt = findViewById(R.id.sattxt);
        currencyTextView = findViewById(R.id.currencyTextView);
        view1 = findViewById(R.id.divider1);
        view2 = findViewById(R.id.divider2);

        Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "poppins_regular.otf");
        instantbook.setTypeface(typeface);
        request_book.setTypeface(typeface);

        slotlist = new ArrayList<HashMap<String, String>>();
        type = getIntent().getStringExtra("type");
        // Both lists are replaced together only when the "offdates" extra exists, so the day-off
        // path compares dates the caller supplied as a pair.
        if (getIntent().hasExtra("offdates")) {
            offdatelist = getIntent().getStringArrayListExtra("offdates");
            selectedList = getIntent().getStringArrayListExtra("selectedDates");
        }
        // The progress dialog must exist before getSettings runs, because that call shows it at
        // once and its callbacks dismiss it.
        progressDialog = MeetDocApplication.showProgressBar(this, getString(R.string.loading));
        getCurrencyList();
        // The settings response touches slotAdapter and dayList, which are set up further down;
        // this order works because Volley delivers responses on the main thread, after onCreate
        // has returned.
        getSettings();
        // The "dayoff" mode shows only the off/on toggles and hides the settings form and Save;
        // every other type shows the form and hides the toggles and their dividers.
        if (type.equalsIgnoreCase("dayoff")) {
            dayofflay.setVisibility(View.VISIBLE);
            dayonlay.setVisibility(View.VISIBLE);
            mainLay.setVisibility(View.GONE);
            saveTxt.setVisibility(View.GONE);
        } else {
            dayofflay.setVisibility(View.GONE);
            dayonlay.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            view2.setVisibility(View.GONE);
            mainLay.setVisibility(View.VISIBLE);
        }
        if (MeetDocApplication.isRTL(CalendarSetting.this))
            backImg.setRotation(180);
        else
            backImg.setRotation(0);
        GregorianCalendar cal = new GregorianCalendar();
        // Converts the default zone's raw offset from milliseconds to whole hours for the log line
        // only; TimeUnit truncates, so an offset of +5:30 logs as 5.
        int offset = cal.getTimeZone().getRawOffset();
        long totalMinutes = TimeUnit.HOURS.convert(offset, TimeUnit.MILLISECONDS);
        Log.e("GMT timeset" , "-"+totalMinutes);
        // Must be filled before any weekday tap or setDay call, since those index dayList directly
        // from 0 to 6.
        dayList.addAll(MeetDocApplication.getDayList());// day list assigning
        getGMT();
        backImg.setVisibility(View.VISIBLE);
        clearTxt.setVisibility(View.GONE);
        clearTxt.setText(getResources().getString(R.string.clear));
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getString(R.string.actcalendar));
        // click listener for all views
        backImg.setOnClickListener(this);
        consulttimeTxt.setOnClickListener(this);
        instantbook.setOnClickListener(this);
        request_book.setOnClickListener(this);
        policy.setOnClickListener(this);
        saveTxt.setOnClickListener(this);
        addslot.setOnClickListener(this);
        sunlay.setOnClickListener(this);
        monlay.setOnClickListener(this);
        tuelay.setOnClickListener(this);
        wedlay.setOnClickListener(this);
        thurlay.setOnClickListener(this);
        frilay.setOnClickListener(this);
        satlay.setOnClickListener(this);
        dayofflay.setOnClickListener(this);
        dayonlay.setOnClickListener(this);
        // The adapter receives the same slotlist object that the activity edits, so adding or
        // removing rows here and notifying the adapter is all that is needed to redraw them.
        slotAdapter = new SlotAdapter(this, slotlist);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(slotAdapter);
        // Rejects emoji input and caps the fee at 6 characters.
        feesEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(6)});
        // The currency is picked in another screen; onResume then reads the choice back from
        // Constants.DEFAULT_CURRENCY_CODE when this screen returns.
        currencyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CalendarSetting.this, CurrencyActivity.class);
                startActivity(i);
            }
        });

    }

    /**
     * Opens the custom time picker with this activity as its listener, so the picked value comes
     * back through onTimeSet below.
     */
    public void openCustomDialog() {

        CustomTimePickerDialog dialog = new CustomTimePickerDialog(CalendarSetting.this, this, 1,
                CustomTimePickerDialog.getRoundedMinute(Calendar.getInstance().get(Calendar.MINUTE) + 5), false);
        dialog.setTitle("Select Time");
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return, such as from the currency screen, so the label
        // tracks the shared currency code; the minimum shown is reset to 10 each time a code is
        // set.
        if(!Constants.DEFAULT_CURRENCY_CODE.equalsIgnoreCase("")) {
            currencyTextView.setText(Constants.DEFAULT_CURRENCY_CODE);
            Constants.DEFAULT_MINIMUM_AMOUNT="10";
            miniAmt.setText(getResources().getString(R.string.miniamt) + " " + Constants.DEFAULT_MINIMUM_AMOUNT);
        }
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minutes) {
        if (minutes == 0)
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.minfivealert), Toast.LENGTH_SHORT).show();

        else if (minutes % 5 != 0)
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.validtime), Toast.LENGTH_SHORT).show();
        else {
            consultTimeStr = minutes + "";
            consulttimeTxt.setText(minutes + " " + getResources().getString(R.string.mins));
        }
    }


    /**
     * Returns true when at least one weekday is left unmarked, so Save is refused when all seven
     * days are marked as holidays.
     */
    public boolean isValidHoliday() {
        boolean isAvail = false;
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).get("isSelect").equalsIgnoreCase("false")) {
                isAvail = true;
            }
        }
        return isAvail;
    }

    @Override
    public void onClick(View v) {
        // One handler for every registered view; the weekday cases toggle the matching dayList
        // entry and restyle its tile, so the flag and the look always change together.
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.addslot:
                // Caps the list at 5 rows; each new row starts with blank times and type so that
                // getSlotParam skips it until the user completes it.
                if (slotlist.size() < 5) {
                    HashMap<String, String> slot = new HashMap<>();
                    slot.put("from_time", "");
                    slot.put("end_time", "");
                    slot.put("type", "");
                    slotlist.add(slot);
                    slotAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), "Maximum slots added", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.consulttime:
                // Opens the number-picker dialog, which sets consultTimeStr and the label.
                show();
                break;

            case R.id.instant:

                // The two radio buttons are not in a shared group, so each one clears the other by
                // hand and records the choice in book_type.
                book_type = "instant";
                request_book.setChecked(false);
                break;

            case R.id.request:
                book_type = "request";
                instantbook.setChecked(false);
                break;

            // Sunday is index 6; the remaining cases use 0 for Monday through 5 for Saturday,
            // matching setDay.
            case R.id.sunLay:
                if (dayList.get(6).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(6).put("isSelect", "false");
                    sunlay.setBackgroundResource(R.drawable.edittext_bg);
                    suntxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(6).put("isSelect", "true");
                    sunlay.setBackgroundResource(R.drawable.button_bg);
                    suntxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.monlay:
                if (dayList.get(0).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(0).put("isSelect", "false");
                    monlay.setBackgroundResource(R.drawable.edittext_bg);
                    montxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(0).put("isSelect", "true");
                    monlay.setBackgroundResource(R.drawable.button_bg);
                    montxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.tuelay:
                if (dayList.get(1).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(1).put("isSelect", "false");
                    tuelay.setBackgroundResource(R.drawable.edittext_bg);
                    tuetxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(1).put("isSelect", "true");
                    tuelay.setBackgroundResource(R.drawable.button_bg);
                    tuetxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.wedlay:
                if (dayList.get(2).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(2).put("isSelect", "false");
                    wedlay.setBackgroundResource(R.drawable.edittext_bg);
                    wedtxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(2).put("isSelect", "true");
                    wedlay.setBackgroundResource(R.drawable.button_bg);
                    wedtxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.thurlay:
                if (dayList.get(3).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(3).put("isSelect", "false");
                    thurlay.setBackgroundResource(R.drawable.edittext_bg);
                    thutxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(3).put("isSelect", "true");
                    thurlay.setBackgroundResource(R.drawable.button_bg);
                    thutxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.frilay:
                if (dayList.get(4).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(4).put("isSelect", "false");
                    frilay.setBackgroundResource(R.drawable.edittext_bg);
                    fritxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(4).put("isSelect", "true");
                    frilay.setBackgroundResource(R.drawable.button_bg);
                    fritxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.satlay:
                if (dayList.get(5).get("isSelect").equalsIgnoreCase("true")) {
                    dayList.get(5).put("isSelect", "false");
                    satlay.setBackgroundResource(R.drawable.edittext_bg);
                    sattxt.setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    dayList.get(5).put("isSelect", "true");
                    satlay.setBackgroundResource(R.drawable.button_bg);
                    sattxt.setTextColor(getResources().getColor(R.color.white));
                }
                break;
            case R.id.dayofflay:
                // Choosing "off" first checks the picked dates against booked_dates; if any match,
                // the change waits for the user to confirm in a dialog.
                dayoffcheck.setImageResource(R.drawable.primary_checkbox);
                dayoncheck.setImageResource(R.drawable.blank_checkbox);
                boolean isAlreadyBooked = isAlreadyBookedDate();
                if (isAlreadyBooked) {
                    showVerifyDialog();
                } else {
                    isDayoff = "true";
                    DayoffApiData();
                }

                break;
            case R.id.dayonlay:
                // Choosing "on" needs no check and removes the picked dates from the off list.
                dayoncheck.setImageResource(R.drawable.primary_checkbox);
                dayoffcheck.setImageResource(R.drawable.blank_checkbox);
                isDayoff = "false";
                DayoffApiData();
                break;
            case R.id.policy:
                // Passes the current policy id so the list can mark it; request code 1 is matched
                // in onActivityResult.
                Intent intent = new Intent(this, PolicyList.class);
                intent.putExtra("id", policy_id);
                startActivityForResult(intent, 1);
                break;
            case R.id.save:
                // Builds the slot JSON first so its text can be compared with "[]" below; only
                // rows with both times and a type are counted.
                String slottype = getSlotParam();
                String Consultfees = feesEdit.getText().toString().trim();
                String consulttym = consulttimeTxt.getText().toString().trim();

                // The minimum fee is 150 when the currency code is JPY and otherwise the shared
                // default, falling back to 10 when that is blank.
                if (!Constants.DEFAULT_MINIMUM_AMOUNT.equalsIgnoreCase("")) {
                    if (Constants.DEFAULT_CURRENCY_CODE.equalsIgnoreCase("JPY")) {
                        stringMinAmount = "150";
                    } else {
                        stringMinAmount = Constants.DEFAULT_MINIMUM_AMOUNT;
                    }
                }

                if (stringMinAmount.equalsIgnoreCase(""))
                    stringMinAmount = "10";
                Log.d("DEFAULTCU", "onClick: " + stringMinAmount);
                // Checks run in this order and only the first failure shows its toast: booking
                // type, at least one complete slot, every row typed, currency chosen, fee given,
                // fee above the minimum, consultation time, at least one working day, policy.
                if (book_type.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choosebook_type), Toast.LENGTH_SHORT).show();
                } else if (slottype.equalsIgnoreCase("[]")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.minislot), Toast.LENGTH_SHORT).show();
                } else if (!SlotValidation()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.chooseslot_type), Toast.LENGTH_SHORT).show();
                } else if (currencyTextView.getText().equals("Choose Currency")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choosecur), Toast.LENGTH_SHORT).show();
                } else if (Consultfees.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.feealert), Toast.LENGTH_SHORT).show();
                } else if (isFeeNotAboveMinimum(stringMinAmount, Consultfees)) {

                    // Reached when the fee is not strictly above the minimum or either value fails
                    // to parse, so with a minimum of 10 a fee of "10" is refused and "10.5" is
                    // accepted.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.consultfee_valid), Toast.LENGTH_SHORT).show();

                } else if (consulttym.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.timealert), Toast.LENGTH_SHORT).show();
                } else if (!isValidHoliday()) {
                    // Reached when all seven weekdays are marked as holidays.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.holidayalert), Toast.LENGTH_SHORT).show();
                } else if (policy_id.equalsIgnoreCase("")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.choosepolicy), Toast.LENGTH_SHORT).show();
                } else {

                    // A full settings save sends the dayoff flag as "false" and an empty
                    // "offdate", overwriting whatever an earlier day-off action left in
                    // inputParam.
                    inputParam.put(Constants.TAG_USERID, GetSet.getUserId());
                    inputParam.put(Constants.TAG_DAYOFF, "false");
                    inputParam.put(Constants.TAG_BOOKING_TYPE, book_type);
                    inputParam.put(Constants.TAG_SLOTS, slottype);
                    inputParam.put(Constants.TAG_CONSULT_TIME, consultTimeStr);
                    inputParam.put(Constants.TAG_CONSULT_FEES, Consultfees);
                    inputParam.put(Constants.TAG_HOLIDAY, holidayparam());
                    inputParam.put("policy_id", policy_id);
                    inputParam.put("timezone", getTimezoneStr());
                    inputParam.put("offdate", "");
                    inputParam.put("language", "en");
                    Log.e("inputparam", "-" + inputParam);
                    // The language value put above is replaced inside the request's getParams with
                    // the stored language preference.
                    setSettings("");
                }
                break;
        }
    }


    /**
     * True means reject: for example minimum "10" with fee "8" gives true, fee "12" gives false,
     * and a fee that cannot be parsed, such as ".", also gives true.
     */
    private boolean isFeeNotAboveMinimum(String min, String fee) {
        try {
            return Float.parseFloat(min) >= Float.parseFloat(fee);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    /**
     * Confirms marking dates off when some are already booked; only OK goes on to set isDayoff and
     * send the update, while Cancel leaves everything unchanged.
     */
    private void showVerifyDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(CalendarSetting.this).create();
        alertDialog.setMessage(getResources().getString(R.string.areusurecancel));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
                isDayoff = "true";
                DayoffApiData();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Appends each selected date that has no case-insensitive match in offdatelist; a date is new
     * when its mismatch count equals the list size. For example, off [a, b] with selected [b, c]
     * becomes [a, b, c], and an empty off list takes every selected date.
     */
    public void getOffdates() {
        ArrayList<String> mList = new ArrayList<>();
        for (int i = 0; i < selectedList.size(); i++) {
            int count = 0;
            for (int j = 0; j < offdatelist.size(); j++) {
                if (!offdatelist.get(j).equalsIgnoreCase(selectedList.get(i)))
                    count++;
            }
            if (count == offdatelist.size()) {
                mList.add(selectedList.get(i));
            }
        }
        offdatelist.addAll(mList);

        Log.e("checkList", "-" + offdatelist);
    }

    /**
     * Keeps only off dates that match no selected date, with the same counting test; off [a, b, c]
     * with selected [b] becomes [a, c], and an empty selection keeps every date.
     */
    public void getRemovedOnDates() {
        ArrayList<String> mList = new ArrayList<>();
        for (int i = 0; i < offdatelist.size(); i++) {
            int count = 0;
            for (int j = 0; j < selectedList.size(); j++) {
                if (!offdatelist.get(i).equalsIgnoreCase(selectedList.get(j)))
                    count++;
            }
            if (count == selectedList.size()) {
                mList.add(offdatelist.get(i));
            }
        }
        offdatelist.clear();
        offdatelist.addAll(mList);
        Log.e("checkList", "-" + offdatelist);
    }

    /**
     * Returns true when any entry of the booked_dates JSON array equals a selected date, ignoring
     * case. A blank value gives false, and so does any exception, including the missing key before
     * settings have loaded.
     */
    public boolean isAlreadyBookedDate() {
        String bookedDates = detailsParam.get("booked_dates");

        boolean isValidated = false;

        try {
            if (bookedDates.equalsIgnoreCase(""))
                return isValidated;
            JSONArray jsonArray = new JSONArray(bookedDates);
            for (int i = 0; i < jsonArray.length(); i++) {
                for (int j = 0; j < selectedList.size(); j++) {
                    if (jsonArray.get(i).toString().equalsIgnoreCase(selectedList.get(j))) {
                        isValidated = true;
                    }
                }
            }
        } catch (Exception ex) {

        }

        return isValidated;
    }

    /**
     * Sends the day-off change: "offdate" carries the list's toString form, such as "[a, b]", or
     * "" when turning dates on empties it. The dayoff flag is "true" on both paths, and the weekly
     * fields are blanked.
     */
    public void DayoffApiData() {
        progressDialog.show();
        if (isDayoff.equalsIgnoreCase("true")) {
            getOffdates();

            inputParam.put("offdate", offdatelist.toString());
        } else {
            getRemovedOnDates();
            if (offdatelist.size() > 0) {

                inputParam.put("offdate", offdatelist.toString());
            } else {
                inputParam.put("offdate", "");
            }

        }
        // Every other key is overwritten so that no value from an earlier save attempt is carried
        // into this request.
        inputParam.put(Constants.TAG_USERID, GetSet.getUserId());
        inputParam.put(Constants.TAG_DAYOFF, "true");
        inputParam.put(Constants.TAG_BOOKING_TYPE, "");
        inputParam.put(Constants.TAG_SLOTS, "");
        inputParam.put(Constants.TAG_CONSULT_TIME, "");
        inputParam.put(Constants.TAG_CONSULT_FEES, "");
        inputParam.put(Constants.TAG_HOLIDAY, "");
        inputParam.put("policy_id", "");
        inputParam.put("timezone", "");
        inputParam.put("language", "en");
        Log.e("inputparam", "-" + inputParam.toString());
        setSettings("offdates");


    }


    //data setting
    public void setData() {
        // settings
        if (detailsParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("instant")) {
            // setData runs only from the settings response, which stores "" for every missing key,
            // so the equalsIgnoreCase calls here have a value to work on; an unknown booking type
            // leaves both radio buttons unchecked.
            book_type = "instant";
            instantbook.setChecked(true);
        } else if (detailsParam.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
            book_type = "request";
            request_book.setChecked(true);
        }
        //slots
        if (!detailsParam.get(Constants.TAG_SLOTS).equalsIgnoreCase("")) {
            // The slots arrive as JSON text, and ApiParsing turns them into rows that are added to
            // the list the adapter already holds.
            ApiParsing apiParsing = new ApiParsing(getApplicationContext());
            slotlist.addAll(apiParsing.getSlotList(detailsParam.get(Constants.TAG_SLOTS)));
        }
        slotAdapter.notifyDataSetChanged();

        //fees
        feesEdit.setText(detailsParam.get(Constants.TAG_CONSULT_FEES)+"");
        //time
        if (!detailsParam.get(Constants.TAG_CONSULT_TIME).equalsIgnoreCase("")) {
            consulttimeTxt.setText(detailsParam.get(Constants.TAG_CONSULT_TIME) + " " + getResources().getString(R.string.mins));
        }
        // consultTimeStr is taken from the server even when blank, so a save without picking a
        // time sends whatever was loaded.
        consultTimeStr = detailsParam.get(Constants.TAG_CONSULT_TIME);
        //policy
        if (!detailsParam.get("policy_name").equalsIgnoreCase("")) {
            policy.setText(detailsParam.get("policy_name"));
        }
        // A blank policy id leaves the default label, and Save then asks for a policy.
        policy_id = detailsParam.get("policy_id");

        //holiday
        if (!detailsParam.get(Constants.TAG_HOLIDAY).equalsIgnoreCase("")) {
            Log.e("holidaydata", "-" + detailsParam.get(Constants.TAG_HOLIDAY));
            try {
                // Each holiday entry is passed to setDay, which marks only exact lowercase weekday
                // names; a parse failure stops the loop and leaves the days marked so far.
                JSONArray jsonArray = new JSONArray(detailsParam.get(Constants.TAG_HOLIDAY));
                for (int i = 0; i < jsonArray.length(); i++) {
                    setDay(jsonArray.get(i) + "");
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Loads the saved calendar for the user id in GetSet and hands it to setData; when the
     * response has no "result", one blank slot row is added so the form has a row to edit.
     */
    private void getSettings() {
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/getcalendarsetting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);

                    Logger.v(TAG, "response==" + object);
                    // DefensiveClass.optString is used for status, so a missing field falls
                    // through every branch and no dialog is shown.
                    String status = DefensiveClass.optString(object, "status");
                    if (status.equalsIgnoreCase("true")) {

                        // The later has("result") test always holds inside this branch, so mObj is
                        // always the result object.
                        if (object.has("result")) {
                            JSONObject mObj = new JSONObject();
                            if (object.has("result"))
                                mObj = object.getJSONObject("result");


                            // Every key is written with "" as a fallback, which is what lets
                            // setData and isAlreadyBookedDate read them without null checks once
                            // this has run.
                            detailsParam.put(Constants.TAG_DAYOFF, mObj.has(Constants.TAG_DAYOFF) ? mObj.getString(Constants.TAG_DAYOFF) : "");
                            detailsParam.put(Constants.TAG_BOOKING_TYPE, mObj.has(Constants.TAG_BOOKING_TYPE) ? mObj.getString(Constants.TAG_BOOKING_TYPE) : "");
                            detailsParam.put(Constants.TAG_SLOTS, mObj.has(Constants.TAG_SLOTS) ? mObj.getString(Constants.TAG_SLOTS) : "");
                            detailsParam.put("offdate", mObj.has("offdate") ? mObj.getString("offdate") : "");
                            detailsParam.put(Constants.TAG_CONSULT_TIME, mObj.has(Constants.TAG_CONSULT_TIME) ? mObj.getString(Constants.TAG_CONSULT_TIME) : "");
                            detailsParam.put(Constants.TAG_CONSULT_FEES, mObj.has(Constants.TAG_CONSULT_FEES) ? mObj.getString(Constants.TAG_CONSULT_FEES) : "");
                            detailsParam.put(Constants.TAG_HOLIDAY, mObj.has(Constants.TAG_HOLIDAY) ? mObj.getString(Constants.TAG_HOLIDAY) : "");
                            detailsParam.put("policy_id", mObj.has("policy_id") ? mObj.getString("policy_id") : "");
                            detailsParam.put("policy_name", mObj.has("policy_name") ? mObj.getString("policy_name") : "");
                            detailsParam.put("booked_dates", mObj.has("booked_dates") ? mObj.getString("booked_dates") : "");
                            // The loaded fee is also published in a shared constant for other
                            // screens.
                            Constants.DOCTOR_CONSULT_FEE = detailsParam.get(Constants.TAG_CONSULT_FEES);

                            setData();
                        } else {
                            // The size check stops a second blank row from being added if rows
                            // already exist.
                            if (slotlist.size() == 0) {
                                HashMap<String, String> slot = new HashMap<>();
                                slot.put("from_time", "");
                                slot.put("end_time", "");
                                slot.put("type", "");
                                slotlist.add(slot);
                                slotAdapter.notifyDataSetChanged();
                            }
                        }
                    } else if (status.equalsIgnoreCase("false")) {
                        // Display error message
                        MeetDocApplication.showDialog(CalendarSetting.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        // Display error message
                        MeetDocApplication.showDialog(CalendarSetting.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error", "severerror" + error.toString());
                progressDialog.dismiss();
                // On a request failure it only reports a missing network; the form stays as it is.
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                // Only the user id is posted.
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // A 20 second timeout with zero retries, so a slow server produces one error callback and
        // no repeated post.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);

    }

    //Activity result onclick
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the policy picker; an empty returned id puts back the "choose" label,
        // and policy_id then keeps that empty value so Save refuses.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                policy_id = data.getStringExtra("id");
                policy_name = data.getStringExtra("policy_name");
                if (!policy_id.equalsIgnoreCase("")) {
                    policy.setText(policy_name);
                } else {
                    policy.setText(getResources().getString(R.string.choose_cancellation));
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The user's stored language is restored when leaving, because the time pickers switch the
        // default locale to US.
        super.onBackPressed();
        setLang();
    }


    /**
     * Renders slotlist as numbered rows with start and end time, visit type and a delete icon; it
     * reads the activity's slotlist directly, which is the same object as Items.
     */
    public class SlotAdapter extends RecyclerView.Adapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        Context context;
        ArrayList<HashMap<String, String>> Items;

        public SlotAdapter(Context context, ArrayList<HashMap<String, String>> itemList) {
            this.Items = itemList;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            // Only TYPE_ITEM is ever returned by getItemViewType, so this branch handles every
            // row.
            if (viewType == TYPE_ITEM) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.slot_item, parent, false);
                return new MyViewHolder(itemView);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
            if (holder1 instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) holder1;

                // Times are shown as stored, such as "9:30", and blank until picked.
                holder.slot1_time.setText(slotlist.get(position).get("from_time"));
                holder.slot2_time.setText(slotlist.get(position).get("end_time"));

                holder.textViewSlotName.setText("Slot:" + (position+1));
                // A row with a blank type clears both buttons, because recycled holders would
                // otherwise keep the last checked state.
                if (slotlist.get(position).get("type").equalsIgnoreCase("videovisit")) {
                    holder.video.setChecked(true);
                } else if (slotlist.get(position).get("type").equalsIgnoreCase("directvisit")) {
                    holder.direct.setChecked(true);
                } else {
                    holder.direct.setChecked(false);
                    holder.video.setChecked(false);
                }

                // The first row has no delete icon, so at least one slot row always remains once
                // the list has any rows.
                if (position == 0) {
                    holder.delete.setVisibility(View.GONE);
                } else {
                    holder.delete.setVisibility(View.VISIBLE);
                }

                // Listeners capture the bound position; after a delete, notifyDataSetChanged
                // rebinds every row, so the captured positions match the list again.
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(context).create();
                        alertDialog.setMessage(getResources().getString(R.string.deleteslotalert));
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The type is blanked before the row is removed from the list.
                                slotlist.get(position).put("type", "");
                                slotlist.remove(position);
                                notifyDataSetChanged();
                                alertDialog.dismiss();

                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    }
                });

                // Both time fields open the same picker and pass which end is being edited along
                // with the row index.
                holder.slot1_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTimerDialog(holder, "slot1", position);
                    }
                });
                holder.slot2_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openTimerDialog(holder, "slot2", position);
                    }
                });
                // Like the top-level booking radios, the two visit-type buttons clear each other
                // by hand and write "directvisit" or "videovisit" into the row.
                holder.direct.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.video.setChecked(false);
                        slotlist.get(position).put("type", "directvisit");
                    }
                });
                holder.video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.direct.setChecked(false);
                        slotlist.get(position).put("type", "videovisit");
                    }
                });

            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View view) {
                super(view);
                pageTitle = view.findViewById(R.id.pageTitle);
                pageTitleSearch = view.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);

            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View view) {
                super(view);
                loadingIndicator = view.findViewById(R.id.loadingIndicator);

                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }


        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView slot1_time, slot2_time, textViewSlotName;
            ImageView delete;
            RadioButton direct, video;
            public File[] files;

            public MyViewHolder(View view) {

                super(view);
                delete = view.findViewById(R.id.delete);
                slot1_time = view.findViewById(R.id.slot1_time);
                slot2_time = view.findViewById(R.id.slot2_time);
                direct = view.findViewById(R.id.direct);
                video = view.findViewById(R.id.video);
                textViewSlotName = view.findViewById(R.id.slotno);
                delete.setOnClickListener(this);

                // The font is loaded from assets for each holder created.
                Typeface typeface = Typeface.createFromAsset(getApplicationContext().getAssets(), "poppins_regular.otf");
                direct.setTypeface(typeface);
                video.setTypeface(typeface);
            }

            @Override
            public void onClick(View v) {
                v.getId();
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Every row uses the item layout.
            return TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            // The count follows slotlist, so adding or removing rows there changes what is shown.
            return slotlist.size();
        }

    }

    /**
     * Shows a picker over the numberValues string array; the chosen entry becomes consultTimeStr
     * and the label text when the button is pressed.
     */
    public void show() {

        final String[] finalValues = getResources().getStringArray(R.array.numberValues);

        final Dialog d = new Dialog(CalendarSetting.this);
        d.setTitle("NumberPicker");
        d.setContentView(R.layout.time_dialog);
        Button b1 = d.findViewById(R.id.button1);

        final NumberPicker np = d.findViewById(R.id.numberPicker1);
        // The picker works on indexes 0 to length minus 1 and shows the array text; with wrap off,
        // scrolling stops at both ends.
        np.setMaxValue(finalValues.length - 1);
        np.setDisplayedValues(finalValues);
        np.setMinValue(0);
        np.setWrapSelectorWheel(false);
        np.setOnValueChangedListener((NumberPicker.OnValueChangeListener) this);
        b1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The index maps straight back to its array entry, so entry 2 of the array gives
                // consultTimeStr equal to that entry's text.
                int selectedIndex = np.getValue();
                consultTimeStr = finalValues[selectedIndex] + "";
                consulttimeTxt.setText(finalValues[selectedIndex] + CalendarSetting.this.getResources().getString(R.string.mins));
                d.dismiss();
            }
        });
        d.show();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
    }

    /**
     * Posts whatever inputParam holds at the time getParams runs; on success it records that a
     * calendar exists, publishes the fee, shows the server message and closes the screen.
     */
    private void setSettings(final String offdate) {
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/setcalendarsetting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);

                    Logger.v(TAG, "response==" + object);
                    String status = DefensiveClass.optString(object, "status");

                    if (status.equalsIgnoreCase("true")) {
                        // These shared flags and the static isCalendarEdit are set only after the
                        // server accepts the save.
                        GetSet.setIsCalendar("true");
                        Constants.DOCTOR_CONSULT_FEE = inputParam.get(Constants.TAG_CONSULT_FEES);
                        isCalendarEdit = true;
                        String msg = "";
                        if (object.has("message"))
                            msg = object.getString("message");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (status.equalsIgnoreCase("false")) {
                        // Display error message
                        MeetDocApplication.showDialog(CalendarSetting.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        // Display error message
                        MeetDocApplication.showDialog(CalendarSetting.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("Error", "severerror" + error.toString());
                progressDialog.dismiss();
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The language key is set from the "LangPref" preference, with "en" as the
                // fallback, just before sending, replacing the value set by the caller.
                SharedPreferences sharedPreferences = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                inputParam.put("language", sharedPreferences.getString("language_code", "en"));
                Log.d(TAG, "getParams: " + inputParam);
                return inputParam;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    private void getGMT() {
        String[] ids = TimeZone.getAvailableIDs();
        // Stores the short, non-daylight display name of the device's default time zone in
        // timezone.
        timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        Log.e("timezoneget", "-" + timezone);
    }


    /**
     * Loads currencies for the user and copies the code and symbol of the entry whose id matches
     * default_currency into Constants, with the minimum set to 10, then updates the labels.
     */
    private void getCurrencyList() {

        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/getcurrencylist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, "onResponse: " + response);

                    JSONObject object = new JSONObject(response);
                    String status = DefensiveClass.optString(object, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // default_currency is parsed as an int. A non-numeric value throws
                        // NumberFormatException, which is caught together with JSONException below.
                        int currencyCode = Integer.parseInt(DefensiveClass.optString(object, "default_currency"));

                        // A missing "currencylist" array throws JSONException, which is caught
                        // below, so the labels stay unchanged.
                        JSONArray array = object.getJSONArray("currencylist");
                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject mObj = array.getJSONObject(i);
                            map.put("currency_id", DefensiveClass.optString(mObj, "currency_id"));
                            map.put("currency_name", DefensiveClass.optString(mObj, "currency_name"));
                            map.put("currency_symbol", DefensiveClass.optString(mObj, "currency_symbol"));
                            map.put("currency_code", DefensiveClass.optString(mObj, "currency_code"));
                            map.put("country_name", DefensiveClass.optString(mObj, "country_name"));
                            map.put("country_code", DefensiveClass.optString(mObj, "country_code"));
                            map.put("minimum_amount", DefensiveClass.optString(mObj, "minimum_amount"));

                            // Ids are compared as text, so default_currency 3 matches an entry
                            // whose currency_id is "3".
                            if (map.get("currency_id").equalsIgnoreCase(String.valueOf(currencyCode))) {
                                Constants.DEFAULT_CURRENCY_CODE = DefensiveClass.optString(mObj, "currency_code");
                                Constants.DEFAULT_CURRENCY = DefensiveClass.optString(mObj, "currency_symbol");
                                Constants.DEFAULT_MINIMUM_AMOUNT="10";
                            }
                        }
                        // The slot list is made visible only after a successful currency load.
                        recyclerView.setVisibility(View.VISIBLE);
                        if(!Constants.DEFAULT_CURRENCY_CODE.equalsIgnoreCase("")) {
                            currencyTextView.setText(Constants.DEFAULT_CURRENCY_CODE);
                        }
                        if(!Constants.DEFAULT_MINIMUM_AMOUNT.equalsIgnoreCase("")) {


                            miniAmt.setText(getResources().getString(R.string.miniamt) + " " + Constants.DEFAULT_MINIMUM_AMOUNT);
                        }
                    } else {

                        if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {

                            // The blocking dialog is shown only when none is already showing, so
                            // repeated errors do not stack dialogs.
                            if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                MeetDocApplication.disabledDialog(CalendarSetting.this, DefensiveClass.optString(object, "message"));
                        } else {
                            MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(object, "message"));
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Marks one weekday as a holiday and styles its tile; only the exact lowercase names match,
     * and any other value leaves every day unchanged.
     */
    public void setDay(String day) {
        switch (day) {
            case "sunday":
                dayList.get(6).put("isSelect", "true");
                sunlay.setBackgroundResource(R.drawable.button_bg);
                suntxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case "monday":
                dayList.get(0).put("isSelect", "true");
                monlay.setBackgroundResource(R.drawable.button_bg);
                montxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case "tuesday":
                dayList.get(1).put("isSelect", "true");
                tuelay.setBackgroundResource(R.drawable.button_bg);
                tuetxt.setTextColor(getResources().getColor(R.color.white));
                break;
            case "wednesday":
                dayList.get(2).put("isSelect", "true");
                wedlay.setBackgroundResource(R.drawable.button_bg);
                wedtxt.setTextColor(getResources().getColor(R.color.white));
                break;

            case "thursday":
                dayList.get(3).put("isSelect", "true");
                thurlay.setBackgroundResource(R.drawable.button_bg);
                thutxt.setTextColor(getResources().getColor(R.color.white));
                break;

            case "friday":
                dayList.get(4).put("isSelect", "true");
                frilay.setBackgroundResource(R.drawable.button_bg);
                fritxt.setTextColor(getResources().getColor(R.color.white));
                break;

            case "saturday":
                dayList.get(5).put("isSelect", "true");
                satlay.setBackgroundResource(R.drawable.button_bg);
                sattxt.setTextColor(getResources().getColor(R.color.white));
                break;
        }
    }


    /**
     * Serialises only complete rows as objects with slot_fromtime, slot_totime and type; rows
     * missing any field are skipped, so an all-blank list yields "[]".
     */
    public String getSlotParam() {
        ArrayList<HashMap<String, String>> shareList = new ArrayList<>();
        for (int i = 0; i < slotlist.size(); i++) {
            if (!slotlist.get(i).get("from_time").isEmpty() && !slotlist.get(i).get("end_time").isEmpty() && !slotlist.get(i).get("type").isEmpty()) {
                HashMap<String, String> map = new HashMap<>();
                map.put("slot_fromtime", slotlist.get(i).get("from_time"));
                map.put("slot_totime", slotlist.get(i).get("end_time"));
                map.put("type", slotlist.get(i).get("type"));
                shareList.add(map);
            }
        }

        // For two rows where only the first has a type, the result holds one object, and
        // SlotValidation then still refuses the save because of the second row.
        return new JSONArray(shareList).toString();

    }

    /**
     * True only when every row has a visit type; an empty list counts as valid.
     */
    public boolean SlotValidation() {
        ArrayList<HashMap<String, String>> shareList = new ArrayList<>();
        boolean isValidate = true;
        for (int i = 0; i < slotlist.size(); i++) {
            if (slotlist.get(i).get("type").isEmpty()) {
                isValidate = false;
            }
        }
        return isValidate;
    }

    public boolean isDaySelect() {
        boolean isvalid = false;
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).get("isSelect").equalsIgnoreCase("true")) {

                isvalid = true;
            }
        }
        return isvalid;
    }

    /**
     * Builds a JSON array holding the getDay value for each marked entry's "day" field, in dayList
     * order.
     */
    public String holidayparam() {
        ArrayList<String> holidayList = new ArrayList<>();
        for (int i = 0; i < dayList.size(); i++) {
            if (dayList.get(i).get("isSelect").equalsIgnoreCase("true")) {
                holidayList.add(MeetDocApplication.getDay(dayList.get(i).get("day")));
            }
        }
        return new JSONArray(holidayList).toString();
    }

    /**
     * Recomputed on each call from the current default zone, so a zone change since start is
     * picked up.
     */
    public String getTimezoneStr() {
        timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        return timezone;
    }

    private void showAlertDialog(ArrayList<HashMap<String, String>> selectedList) {
    }

    /**
     * Pads the minute values 0 and 5 to "00" and "05"; other values such as 30 or 45 are used as
     * their plain number.
     */
    public String getMinutes(int min) {
        return min == 0 ? "00" : (min == 5 ? "05" : String.valueOf(min));
    }

    /**
     * Opens a 24-hour picker starting at 1:00 for one end of row pos, then checks the picked time
     * against the other end of the same row and against every other row before storing it as
     * "H:mm".
     */
    public void openTimerDialog(final SlotAdapter.MyViewHolder holder, final String type, final int pos) {
        // The default locale is forced to US while the picker is open, and setLang puts the stored
        // language back after a time is accepted.
        Locale.setDefault(Locale.US);
        TimePickerDialog dateDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int HOUR_OF_DAY, int MINUTE) {
                Log.e("checkTime", "- hour " + HOUR_OF_DAY + " mns" + MINUTE);
                if (type.equalsIgnoreCase("slot1")) {
                    // fromTm is the new start; toTime is this row's current end, which may still
                    // be blank.
                    String fromTm = HOUR_OF_DAY + ":" + getMinutes(MINUTE);
                    String toTime = slotlist.get(pos).get("end_time");
                    boolean isValidSlot = true;
                    // Other rows are checked for overlap; the row being edited is skipped by the j
                    // != pos test.
                    for (int j = 0; j < slotlist.size(); j++) {


                        String checkFrmTm = HOUR_OF_DAY + ":" + getMinutes(MINUTE);

                        String title = slotlist.get(j).get("from_time");
                        String timeEnd = slotlist.get(j).get("end_time");
                        if (j != pos) {
                            boolean timing = checkWithBefore(checkFrmTm, title);
                            boolean timingEnd = checkWithBefore(slotlist.get(pos).get("end_time"), title);
                            boolean checkTimeDate = checkWithEnd(slotlist.get(pos).get("end_time"), timeEnd);
                            boolean checkEndDate = checkWithEnd(slotlist.get(pos).get("end_time"), timeEnd);
                            Log.e("checkTime", "-" + timing + " ti" + title + " End " + timingEnd + " ti" + timeEnd + " TOCHeck " + checkTimeDate + " end " + checkEndDate);
                            // Passes against row j when both the new start and this row's end are
                            // at or before j's start, or both are at or after j's end. With j at
                            // 10:00–12:00 and this end at 14:00, a new start of 13:00 passes while
                            // 11:00 fails. Blank times fail to parse and count as passing.
                            if ((checkWithBefore(checkFrmTm, title) && checkWithBefore(slotlist.get(pos).get("end_time"), title))
                                    || (checkWithEnd(checkFrmTm, timeEnd) && checkWithEnd(slotlist.get(pos).get("end_time"), timeEnd))) {

                            } else {
                                isValidSlot = false;
                            }
                        }


                    }

                    // The start is taken without further checks only when both times are blank.
                    if (fromTm.isEmpty() && toTime.isEmpty()) {
                        CalendarSetting.this.setLang();
                        holder.slot1_time.setText(HOUR_OF_DAY + ":" + getMinutes(MINUTE));
                        slotlist.get(pos).put("from_time", HOUR_OF_DAY + ":" + getMinutes(MINUTE));
                    } else if (!isValidSlot) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.othertimealert), Toast.LENGTH_SHORT).show();

                    } else if (!checktimings(fromTm, toTime)) {
                        // Refused when the start is not strictly before this row's end; a blank
                        // end makes the check pass.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.validtime), Toast.LENGTH_SHORT).show();

                    } else if (!getTiming(fromTm, toTime).equalsIgnoreCase("0")) {
                        // Accepted when the span is at least one whole hour, or when the end is
                        // blank, since getTiming then returns "empty" rather than "0".
                        CalendarSetting.this.setLang();
                        holder.slot1_time.setText(HOUR_OF_DAY + ":" + getMinutes(MINUTE));
                        slotlist.get(pos).put("from_time", HOUR_OF_DAY + ":" + getMinutes(MINUTE));
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.validtime), Toast.LENGTH_SHORT).show();

                    }

                } else if (type.equalsIgnoreCase("slot2")) {
                    // Mirrors the start branch: the new value is the end, and the overlap test
                    // pairs it with this row's stored start.
                    String fromTm = slotlist.get(pos).get("from_time");
                    String toTime = HOUR_OF_DAY + ":" + getMinutes(MINUTE);
                    boolean isValidSlot = true;
                    for (int j = 0; j < slotlist.size(); j++) {
                        String checkFrmTm = HOUR_OF_DAY + ":" + getMinutes(MINUTE);
                        String title = slotlist.get(j).get("from_time");
                        String timeEnd = slotlist.get(j).get("end_time");
                        if (j != pos) {
                            boolean timing = checkWithBefore(checkFrmTm, title);
                            boolean timingEnd = checkWithBefore(slotlist.get(pos).get("end_time"), title);
                            boolean checkTimeDate = checkWithEnd(slotlist.get(pos).get("end_time"), timeEnd);
                            boolean checkEndDate = checkWithEnd(slotlist.get(pos).get("end_time"), timeEnd);
                            Log.e("checkTime", "-" + timing + " ti" + title + " End " + timingEnd + " ti" + timeEnd + " TOCHeck " + checkTimeDate + " end " + checkEndDate);
                            // The same rule as for the start: the new end and this row's start
                            // must both lie at or before j's start, or both at or after j's end.
                            if ((checkWithBefore(checkFrmTm, title) && checkWithBefore(slotlist.get(pos).get("from_time"), title))
                                    || (checkWithEnd(checkFrmTm, timeEnd) && checkWithEnd(slotlist.get(pos).get("from_time"), timeEnd))) {

                            } else {
                                isValidSlot = false;
                            }
                        }

                    }
                    // toTime is built from the picker and is never blank, so this first branch is
                    // not taken and the checks below decide.
                    if (fromTm.isEmpty() && toTime.isEmpty()) {
                        CalendarSetting.this.setLang();
                        holder.slot2_time.setText(HOUR_OF_DAY + ":" + getMinutes(MINUTE));
                        slotlist.get(pos).put("end_time", HOUR_OF_DAY + ":" + getMinutes(MINUTE));
                    } else if (!isValidSlot) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.othertimealert), Toast.LENGTH_SHORT).show();
                    } else if (!checktimings(fromTm, toTime)) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.validtime), Toast.LENGTH_SHORT).show();

                    } else if (!getTiming(fromTm, toTime).equalsIgnoreCase("0")) {
                        CalendarSetting.this.setLang();
                        holder.slot2_time.setText(HOUR_OF_DAY + ":" + getMinutes(MINUTE));
                        slotlist.get(pos).put("end_time", HOUR_OF_DAY + ":" + getMinutes(MINUTE));
                    } else {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.validtime), Toast.LENGTH_SHORT).show();

                    }

                }


            }

        }, 1, 0, true);
        // Sets US on the configuration of the dialog's resources so the picker shows its digits in
        // that locale.
        dateDialog.getContext().getResources().getConfiguration().setLocale(Locale.US);

        dateDialog.show();
    }


    /**
     * Returns the whole hours from one "HH:mm" time to another as text, wrapping past midnight;
     * "empty" is returned when either time fails to parse.
     */
    public String getTiming(String from, String to) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");

            Date date1 = format.parse(from);
            Date date2 = format.parse(to);
            long difference = date2.getTime() - date1.getTime();
            // A negative difference means the end is on the next day; lenient parsing reads
            // "24:00" as the following midnight, so 22:00 to 01:00 gives 2 h plus 1 h, or 3 h.
            if (difference < 0) {
                Date dateMax = format.parse("24:00");
                Date dateMin = format.parse("00:00");
                difference = (dateMax.getTime() - date1.getTime()) + (date2.getTime() - dateMin.getTime());
            }
            // Splits the span into days, hours and minutes; 09:00 to 10:30 gives 0 days, 1 hour
            // and 30 minutes.
            int days = (int) (difference / (1000 * 60 * 60 * 24));
            int hours = (int) ((difference - (1000 * 60 * 60 * 24 * days)) / (1000 * 60 * 60));
            int min = (int) (difference - (1000 * 60 * 60 * 24 * days) - (1000 * 60 * 60 * hours)) / (1000 * 60);
            Log.e("log_tag", "Hours: " + hours + ", Mins: " + min);
            // Only hours are returned, so a 45-minute span gives "0", which the slot picker
            // refuses.
            return String.valueOf(hours);
        } catch (Exception ex) {

            return "empty";
        }
    }

    /**
     * True when min is strictly earlier than max, so 9:00 against 9:00 gives false; an unparseable
     * input, such as a blank slot time, gives true.
     */
    private boolean checktimings(String min, String max) {
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");

        try {
            Date minDate = parser.parse(min);
            Date maxDate = parser.parse(max);

            return minDate.before(maxDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Like checktimings but also true when the times are equal, so a slot may start exactly where
     * another ends.
     */
    private boolean checkWithBefore(String min, String max) {
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");

        try {
            Date minDate = parser.parse(min);
            Date maxDate = parser.parse(max);

            return minDate.before(maxDate) || minDate.equals(maxDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * True when min is at or after max, so 12:00 against 12:00 passes; an unparseable input gives
     * true.
     */
    private boolean checkWithEnd(String min, String max) {
        SimpleDateFormat parser = new SimpleDateFormat("HH:mm");

        try {
            Date minDate = parser.parse(min);
            Date maxDate = parser.parse(max);

            return minDate.after(maxDate) || minDate.equals(maxDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Reads "language_code" from the "LangPref" preference, "en" if absent, and applies it as the
     * default locale and the resources' configuration locale.
     */
    public void setLang() {
        SharedPreferences sharedPreferences = getSharedPreferences("LangPref", MODE_PRIVATE);
        String language_code = sharedPreferences
                .getString("language_code", "en");
        Locale myLocale = new Locale(language_code);//Set Selected Locale
        Locale.setDefault(myLocale);//set new locale as default
        getResources().getConfiguration().setLocale(myLocale);
    }

    /**
     * Called after a request error: a connected or connecting network only logs, while no active
     * network shows the network-error toast.
     */
    private void checkNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null
                && (activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork.getState() == NetworkInfo.State.CONNECTING)) {

            Log.v("we are connected", "we are connected");
        } else {
            MeetDocApplication.normalToast(CalendarSetting.this, getString(R.string.neterror));
        }
    }
}
