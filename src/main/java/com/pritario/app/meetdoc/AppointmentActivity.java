/*
 * Runs the booking screen as a chain of dependent steps. onCreate reads the doctor from the intent
 * and calls getSettings, whose response fills settings and calls setData to keep the matching
 * slots, off dates, holidays and fees. Picking a date runs isAvailable and then setTimes, which
 * rebuilds timeList, the list TimeAdapter shows, and tapping a time sets selectedTime. Reasons
 * come back from IllnessList through the static illnessArray, and onClick checks date, time and
 * reasons before building the booking map and either posting it or passing it to StripeActivity.
 */
package com.pritario.app.meetdoc;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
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
import com.wang.avi.AVLoadingIndicatorView;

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
 * Books a doctor: a date that is not an off date or weekly holiday, a time cut from the doctor's
 * slots of the chosen visit type, and the reasons (IllnessList, book mode). Instant bookings go on
 * to StripeActivity; request bookings are posted unpaid and paid once the doctor accepts.
 */
public class AppointmentActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The visit reasons. IllnessList copies its selection in here on Apply.
     */
    public static ArrayList<HashMap<String, String>> illnessArray = new ArrayList<HashMap<String, String>>();
    String TAG = "AppointmentActivity";
    ImageView back;
    TextView title, doctorName, dateTxt, noSlotTxt, illnessTxt, feeTxt, siteFeeTxt, taxTxt, totalTxt, bookTxt;
    RecyclerView timeView;
    ScrollView mainLay;
    AVLoadingIndicatorView loading;
    Dialog progressDialog;
    TimeAdapter timeAdapter;
    HashMap<String, String> doctorDetails = new HashMap<>();
    HashMap<String, String> settings = new HashMap<>();
    /**
     * Only the slots whose type matches wayType, filled once by setData and cut into times by
     * setTimes.
     */
    ArrayList<HashMap<String, String>> slotList = new ArrayList<>();
    /**
     * The same list instance the adapter holds, so setTimes clears and refills it in place; it
     * mixes header rows and time rows.
     */
    ArrayList<HashMap<String, String>> timeList = new ArrayList<>();
    /**
     * Off days as Long seconds, matched by value against MeetDocApplication.getGmtTimeStamp of the
     * picked day.
     */
    ArrayList<Long> offDates = new ArrayList<>();
    /**
     * Lower-case English weekday names, matched against the "EEEE" format of the picked date, such
     * as "sunday".
     */
    ArrayList<String> holidays = new ArrayList<>();
    /**
     * selectedTime holds the "HH:mm" start of the chosen piece, and "" means no time has been
     * chosen yet.
     */
    String wayType = "", specialityParam = "", selectedTime = "", currency = "";
    /**
     * Fees stay strings as received so they can be shown and posted as given; each is "0" until
     * setData runs.
     */
    String doctorFee = "0", siteFee = "0", tax = "0", grandTotal = "0";
    /**
     * Local midnight of the picked day, or null until a bookable day is chosen.
     */
    Date selectedDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        doctorName = findViewById(R.id.doctorName);
        dateTxt = findViewById(R.id.dateTxt);
        timeView = findViewById(R.id.timeView);
        noSlotTxt = findViewById(R.id.noSlotTxt);
        illnessTxt = findViewById(R.id.illnessTxt);
        feeTxt = findViewById(R.id.fee);
        siteFeeTxt = findViewById(R.id.sitecharge);
        taxTxt = findViewById(R.id.tax);
        totalTxt = findViewById(R.id.total);
        bookTxt = findViewById(R.id.book);
        mainLay = findViewById(R.id.mainLay);
        loading = findViewById(R.id.loading);
        // In right-to-left layouts the back arrow is turned to point the other way.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        wayType = getIntent().getStringExtra("wayType");
        specialityParam = getIntent().getStringExtra("specialityparam");
        doctorDetails = (HashMap<String, String>) getIntent().getSerializableExtra(Constants.TAG_DATA);
        // The currency symbol is prefixed to every amount shown and sent with the booking.
        currency = doctorDetails.get("currency_symbol");
        // Every booking starts without reasons; IllnessList fills them in.
        illnessArray.clear();

        title.setText(wayType.equalsIgnoreCase("videovisit") ? getString(R.string.appointment_video_title) : getString(R.string.appointment_title));
        doctorName.setText("Dr." + doctorDetails.get("doctor_name"));
        // Built once here but shown only while a request booking is posted.
        progressDialog = MeetDocApplication.showProgressBar(this, getString(R.string.booking_in_progress));

        // The adapter gets timeList itself, not a copy, so later changes only need a notify.
        timeAdapter = new TimeAdapter(this, timeList);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        // Period headers take a whole row, the times three to a row.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A grid row has 3 spans, so a header uses the full row and a time uses one third.
                return timeList.get(position).containsKey("header") ? 3 : 1;
            }
        });
        timeView.setLayoutManager(gridLayoutManager);
        timeView.setNestedScrollingEnabled(false);
        timeView.setAdapter(timeAdapter);

        back.setOnClickListener(this);
        dateTxt.setOnClickListener(this);
        illnessTxt.setOnClickListener(this);
        bookTxt.setOnClickListener(this);
        // The form stays hidden behind the loading view until the settings arrive, since dates,
        // times and fees all depend on them.
        mainLay.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        getSettings();
    }

    /**
     * Loads the doctor's calendar settings (slots, consultation time, off dates, holidays) the way
     * CalendarSetting reads them, with the doctor's id as the user id.
     */
    private void getSettings() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/getcalendarsetting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                loading.setVisibility(View.GONE);
                try {
                    JSONObject object = new JSONObject(response);
                    Logger.v(TAG, "response==" + object);
                    String status = DefensiveClass.optString(object, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // A missing result becomes an empty object, so every field below takes its
                        // fallback.
                        JSONObject mObj = object.has("result") ? object.getJSONObject("result") : new JSONObject();
                        // The booking type falls back to the doctor's details when the settings
                        // leave it out; onClick later branches on it.
                        settings.put(Constants.TAG_BOOKING_TYPE, mObj.has(Constants.TAG_BOOKING_TYPE) ? mObj.getString(Constants.TAG_BOOKING_TYPE) : doctorDetails.get(Constants.TAG_BOOKING_TYPE));
                        settings.put(Constants.TAG_SLOTS, mObj.has(Constants.TAG_SLOTS) ? mObj.getString(Constants.TAG_SLOTS) : "");
                        settings.put(Constants.TAG_CONSULT_TIME, mObj.has(Constants.TAG_CONSULT_TIME) ? mObj.getString(Constants.TAG_CONSULT_TIME) : "");
                        settings.put(Constants.TAG_HOLIDAY, mObj.has(Constants.TAG_HOLIDAY) ? mObj.getString(Constants.TAG_HOLIDAY) : "");
                        settings.put("offdate", mObj.has("offdate") ? mObj.getString("offdate") : "");
                        settings.put(Constants.TAG_STRIPE_PUBLISHKEY, DefensiveClass.optString(mObj, Constants.TAG_STRIPE_PUBLISHKEY));
                        settings.put("sitefees", DefensiveClass.optString(mObj, "sitefees"));
                        settings.put("tax", DefensiveClass.optString(mObj, "tax"));
                        // setData runs before the form is shown so the fee lines are never blank
                        // on screen.
                        setData();
                        mainLay.setVisibility(View.VISIBLE);
                    } else if (status.equalsIgnoreCase("error")) {
                        // The error dialog is opened only when no such dialog is already showing,
                        // so repeated errors do not stack.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(AppointmentActivity.this, DefensiveClass.optString(object, "message"));
                        }
                    } else {
                        MeetDocApplication.showDialog(AppointmentActivity.this, getString(R.string.alert), DefensiveClass.optString(object, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setVisibility(View.GONE);
                Log.e("Error", "-" + error.toString());
                MeetDocApplication.normalToast(AppointmentActivity.this, getString(R.string.something_went_wrong));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, doctorDetails.get("doctor_id"));
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // 20 second timeout and no retries, so a slow reply is not sent a second time.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Keeps the slots of this visit type, the off dates (GMT-midnight Unix seconds, from the
     * settings or else the doctor's details) and the holiday weekdays, and fills in the fees: the
     * doctor's consultation fee plus the site fee and tax the server gives (0 when it gives none).
     */
    private void setData() {
        ApiParsing apiParsing = new ApiParsing(this);
        for (HashMap<String, String> slot : apiParsing.getSlotList(settings.get(Constants.TAG_SLOTS))) {
            // Matched without case against wayType, which comes from the launching screen.
            if (slot.get("type").equalsIgnoreCase(wayType)) {
                slotList.add(slot);
            }
        }
        // An empty offdate from the settings falls back to the doctor's details.
        String offdate = settings.get("offdate").equals("") ? doctorDetails.get("offdate") : settings.get("offdate");
        try {
            if (offdate != null && !offdate.equals("")) {
                JSONArray offArray = new JSONArray(offdate);
                for (int i = 0; i < offArray.length(); i++) {
                    // Joining with "" turns number and string entries alike into text for
                    // parseLong.
                    offDates.add(Long.parseLong("" + offArray.get(i)));
                }
            }
            if (!settings.get(Constants.TAG_HOLIDAY).equals("")) {
                JSONArray holidayArray = new JSONArray(settings.get(Constants.TAG_HOLIDAY));
                for (int i = 0; i < holidayArray.length(); i++) {
                    holidays.add(holidayArray.getString(i).toLowerCase(Locale.ENGLISH));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "offdates: " + e.toString());
        }

        doctorFee = doctorDetails.get("consult_fees");
        siteFee = settings.get("sitefees").equals("") ? "0" : settings.get("sitefees");
        tax = settings.get("tax").equals("") ? "0" : settings.get("tax");
        try {
            float total = Float.parseFloat(doctorFee) + Float.parseFloat(siteFee) + Float.parseFloat(tax);
            // Whole totals print without decimals, others with two: 50 + 5 + 5 shows "60", while
            // 50 + 5 + 2.5 shows "57.50".
            grandTotal = total == Math.round(total) ? String.valueOf(Math.round(total)) : String.format(Locale.ENGLISH, "%.2f", total);
        } catch (NumberFormatException e) {
            // If any fee is not a number, the total falls back to the doctor's fee alone.
            grandTotal = doctorFee;
        }
        feeTxt.setText(getString(R.string.appointment_fee_line, currency + doctorFee));
        siteFeeTxt.setText(getString(R.string.appointment_sitefee_line, currency + siteFee));
        taxTxt.setText(getString(R.string.appointment_tax_line, currency + tax));
        totalTxt.setText(getString(R.string.appointment_total_line, currency + grandTotal));
    }

    /**
     * A day is bookable unless it is one of the off dates or falls on a holiday weekday.
     */
    private boolean isAvailable(Date date) {
        if (offDates.contains(MeetDocApplication.getGmtTimeStamp(date))) {
            return false;
        }
        String day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(date).toLowerCase(Locale.ENGLISH);
        return !holidays.contains(day);
    }

    private void chooseDate() {
        final Calendar cal = Calendar.getInstance();
        if (selectedDate != null) {
            cal.setTime(selectedDate);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // Time is cleared to local midnight, the same instant that isAvailable and
                // getBookingData convert.
                picked.set(year, month, dayOfMonth, 0, 0, 0);
                picked.set(Calendar.MILLISECOND, 0);
                if (!isAvailable(picked.getTime())) {
                    MeetDocApplication.normalToast(AppointmentActivity.this, getString(R.string.appointment_not_available));
                    return;
                }
                selectedDate = picked.getTime();
                // This display string uses the device locale, unlike the English formats used for
                // matching.
                dateTxt.setText(new SimpleDateFormat("EEE, dd MMM yyyy").format(selectedDate));
                setTimes();
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // One second before now, so today itself stays selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.show();
    }

    /**
     * Cuts each slot into consultation-time pieces ("HH:mm" start and end). Pieces already past
     * today are left out. The pieces are grouped by part of the day with the MeetDocApplication
     * helpers, each group under a header row.
     */
    private void setTimes() {
        selectedTime = "";
        ArrayList<HashMap<String, String>> pieces = new ArrayList<>();
        // A missing or non-numeric consultation time leaves 0, which makes each slot a single
        // piece.
        int consult = 0;
        try {
            consult = Integer.parseInt(settings.get(Constants.TAG_CONSULT_TIME));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // -1 means the day is not today; since starts are never negative, every piece is then
        // kept.
        int now = -1;
        Calendar today = Calendar.getInstance();
        // Today is detected by comparing day strings, so the time of day in selectedDate does not
        // matter.
        if (new SimpleDateFormat("dd-MM-yyyy").format(today.getTime()).equals(new SimpleDateFormat("dd-MM-yyyy").format(selectedDate))) {
            now = today.get(Calendar.HOUR_OF_DAY) * 60 + today.get(Calendar.MINUTE);
        }
        for (HashMap<String, String> slot : slotList) {
            int start = toMinutes(slot.get("from_time"));
            int end = toMinutes(slot.get("end_time"));
            // Without a consultation time the whole slot is one piece.
            int step = consult > 0 ? consult : end - start;
            // A remainder shorter than a step is dropped: 09:00 to 10:00 with 25-minute consults
            // gives 09:00 and 09:25, while 09:50 would end at 10:15 and is left out. A slot ending
            // before it starts gives a negative step and no pieces.
            while (step > 0 && start + step <= end) {
                // A piece starting at the current minute counts as past and is left out.
                if (start > now) {
                    HashMap<String, String> piece = new HashMap<>();
                    piece.put("starttime", toTime(start));
                    piece.put("endtime", toTime(start + step));
                    pieces.add(piece);
                }
                start += step;
            }
        }
        timeList.clear();
        // Groups are added in order through the day, each as picked from pieces by its
        // MeetDocApplication helper.
        addGroup(getString(R.string.appointment_early_morning), MeetDocApplication.EarlyMorningArray(pieces));
        addGroup(getString(R.string.appointment_morning), MeetDocApplication.MorningArray(pieces));
        addGroup(getString(R.string.appointment_afternoon), MeetDocApplication.AftArray(pieces));
        addGroup(getString(R.string.appointment_evening), MeetDocApplication.EvgArray(pieces));
        addGroup(getString(R.string.appointment_night), MeetDocApplication.NgtArray(pieces));
        timeAdapter.notifyDataSetChanged();
        // The no-slot message shows when every group came back empty.
        noSlotTxt.setVisibility(timeList.size() == 0 ? View.VISIBLE : View.GONE);
    }

    private void addGroup(String header, ArrayList<HashMap<String, String>> group) {
        // An empty group adds no header, so no period appears without times.
        if (group.size() > 0) {
            HashMap<String, String> headerMap = new HashMap<>();
            headerMap.put("header", header);
            timeList.add(headerMap);
            timeList.addAll(group);
        }
    }

    private int toMinutes(String time) {
        try {
            String[] parts = time.split(":");
            // "9:30" gives 570; any malformed time counts as 0, midnight.
            return Integer.parseInt(parts[0].trim()) * 60 + Integer.parseInt(parts[1].trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private String toTime(int minutes) {
        // 570 gives "09:30"; 1440 gives "24:00", since hours are not wrapped.
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes / 60, minutes % 60);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // IllnessList hands the reasons back through the static illnessArray.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String names = "";
            for (int i = 0; i < illnessArray.size(); i++) {
                // Names are joined with ", ", such as "Fever, Cough".
                names = names + (i == 0 ? "" : ", ") + illnessArray.get(i).get("name");
            }
            illnessTxt.setText(names);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.dateTxt:
                MeetDocApplication.preventMultipleClick(dateTxt);
                chooseDate();
                break;
            case R.id.illnessTxt:
                MeetDocApplication.preventMultipleClick(illnessTxt);
                Intent intent = new Intent(this, IllnessList.class);
                intent.putExtra("wayType", "book");
                intent.putExtra("speciality_id", specialityParam);
                intent.putExtra("illness_id", "");
                startActivityForResult(intent, 1);
                break;
            case R.id.book:
                MeetDocApplication.preventMultipleClick(bookTxt);
                // The checks run in order (date, time, reason), so only the first missing item is
                // reported.
                if (selectedDate == null) {
                    MeetDocApplication.normalToast(this, getString(R.string.appointment_choose_date));
                } else if (selectedTime.equals("")) {
                    MeetDocApplication.normalToast(this, getString(R.string.appointment_choose_time));
                } else if (illnessArray.size() == 0) {
                    MeetDocApplication.normalToast(this, getString(R.string.appointment_choose_reason));
                } else if (settings.get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                    progressDialog.show();
                    requestBooking(getBookingData());
                } else {
                    Intent payment = new Intent(this, StripeActivity.class);
                    payment.putExtra(Constants.TAG_DATA, getBookingData());
                    payment.putExtra("wayType", wayType);
                    startActivity(payment);
                }
                break;
        }
    }

    /**
     * The /api/bookappointment fields. StripeActivity removes the publish key and adds paytoken
     * and user_id before posting.
     */
    private HashMap<String, String> getBookingData() {
        JSONArray reasons = new JSONArray();
        for (int i = 0; i < illnessArray.size(); i++) {
            // Only the reason ids are sent, as a JSON array string.
            reasons.put(illnessArray.get(i).get("id"));
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(Constants.TAG_STRIPE_PUBLISHKEY, settings.get(Constants.TAG_STRIPE_PUBLISHKEY));
        map.put("currency", currency);
        map.put("doctor_fees", doctorFee);
        map.put("sitefees", siteFee);
        map.put("tax", tax);
        map.put("grand_total", grandTotal);
        map.put("doctor_id", doctorDetails.get("doctor_id"));
        map.put(Constants.TAG_BOOKING_TYPE, settings.get(Constants.TAG_BOOKING_TYPE));
        map.put("slot_type", wayType);
        // The day is converted with getTimeStamp, not the getGmtTimeStamp used for the off-date
        // check.
        map.put("booking_date", String.valueOf(MeetDocApplication.getTimeStamp(selectedDate)));
        map.put("time", selectedTime);
        map.put("booking_reason", reasons.toString());
        map.put("speciality_id", specialityParam);
        // The device time zone id is sent along with the date and time.
        map.put("timezone", TimeZone.getDefault().getID());
        // The chosen app language, or "en" when none is stored.
        map.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
        return map;
    }

    /**
     * Request bookings are sent without payment; BookingDetails offers "Pay" once the doctor
     * accepts.
     */
    private void requestBooking(final HashMap<String, String> bookingData) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://app.example/api/bookappointment", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                try {
                    Logger.v(TAG, "response==" + response);
                    JSONObject jsonObj = new JSONObject(response);
                    String status = DefensiveClass.optString(jsonObj, "status");
                    if (status.equalsIgnoreCase("true")) {
                        Intent i = new Intent(AppointmentActivity.this, PaymentSuccess.class);
                        // Clearing the task removes this screen from the back stack, so back
                        // cannot return to a booking already sent.
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        i.putExtra("type", "request");
                        i.putExtra("slot_type", wayType);
                        startActivity(i);
                        finish();
                    } else if (status.equalsIgnoreCase("error")) {
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(AppointmentActivity.this, DefensiveClass.optString(jsonObj, "message"));
                        }
                    } else {
                        MeetDocApplication.normalToast(AppointmentActivity.this, DefensiveClass.optString(jsonObj, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Logger.e(TAG, "Error: " + error.getMessage());
                MeetDocApplication.normalToast(AppointmentActivity.this, getString(R.string.something_went_wrong));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // This changes the map that was passed in; removing and putting give the same
                // result if Volley asks for the params again.
                bookingData.remove(Constants.TAG_STRIPE_PUBLISHKEY);
                bookingData.put("user_id", GetSet.getUserId());
                Log.d(TAG, "getParams: " + bookingData);
                return bookingData;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Header rows name a part of the day; the other rows are times, one of which can be chosen.
     */
    public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.MyViewHolder> {
        /**
         * The list shared with the activity, so the span lookup and this adapter always see the
         * same rows.
         */
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public TimeAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.appointment_time_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            final HashMap<String, String> item = Items.get(position);
            // Every style property is set in both branches because row views are recycled; a
            // reused header would otherwise keep a time row's colours or click listener.
            if (item.containsKey("header")) {
                holder.time.setText(item.get("header"));
                holder.time.setTypeface(null, Typeface.BOLD);
                holder.time.setBackgroundColor(getResources().getColor(R.color.white));
                holder.time.setTextColor(getResources().getColor(R.color.primary_text));
                holder.time.setOnClickListener(null);
                return;
            }
            holder.time.setText(item.get("show_time"));
            holder.time.setTypeface(null, Typeface.NORMAL);
            // A row is highlighted when its start equals selectedTime.
            if (item.get("starttime").equals(selectedTime)) {
                holder.time.setBackgroundColor(getResources().getColor(R.color.primary));
                holder.time.setTextColor(getResources().getColor(R.color.white));
            } else {
                holder.time.setBackgroundColor(getResources().getColor(R.color.divider));
                holder.time.setTextColor(getResources().getColor(R.color.primary_text));
            }
            holder.time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedTime = item.get("starttime");
                    // The whole list is redrawn so the old highlight clears and the new one shows.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView time;

            public MyViewHolder(View itemView) {
                super(itemView);
                time = itemView.findViewById(R.id.time);
            }
        }
    }
}
