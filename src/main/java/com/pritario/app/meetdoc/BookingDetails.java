/*
 * Shows one booking's details to a patient ("user") or a doctor, and turns the booking's state and
 * time into which action buttons appear. onCreate copies the saved login into GetSet, takes the
 * booking map and list tab name from the launching intent, wires the click handlers and posts
 * getList. That response fills the static formList, replaces listDetails with the server's map,
 * works out two time windows and sets the texts and buttons. The main button's tag then decides
 * what onClick does: open payment, call checkRoom to start or join a video room, or call
 * cancelAcceptBooking, which also serves the cancel, decline and accept buttons.
 */
package com.pritario.app.meetdoc;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.appRTC.util.AppRTCUtils;
import com.pritario.app.external.RoundedImageView;
import com.pritario.app.helper.NetworkReceiver;
import com.squareup.picasso.Picasso;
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
 * The activity is the click listener only for the main pay / video visit / accept button; every
 * other view gets its own anonymous listener in onCreate.
 */
public class BookingDetails extends BaseActivity implements View.OnClickListener {

    /**
     * Opened in onCreate on the "MeetDocPref" file together with its editor; both are static, so
     * every instance of this activity shares the latest handles.
     */
    public static SharedPreferences pref;
    public static SharedPreferences.Editor editor;
    /**
     * Holds the bookings parsed from the last successful getList response and is cleared before
     * each refill. It is static, so it outlives this activity and is shared by all instances; the
     * chat handlers read index 0, so they need a loaded response first.
     */
    public static ArrayList<HashMap<String, String>> formList = new ArrayList<>();
    private static final String TAG = BookingDetails.class.getSimpleName();
    /**
     * Set to the running instance in onCreate; when several instances are created, the last one
     * created is the one kept here.
     */
    public static BookingDetails bookingdetails;
    TextView textViewBookingDate, textViewBookingTime, textViewBookingName, textViewBookingLocation, textViewBookingReason,
            textViewBookingPrice, textViewBookingPayment, textViewPolicy, textViewBookingSpl, textViewSiteFee, textViewTax, textviewGrandTotal,
            textViewBookingCancel, textViewBookingChat, textViewBookingBtnAccept, textViewBookingBtnDecline, textViewPolicyName, textViewButtonPayNow, title;
    RoundedImageView roundedImageViewPhoto;
    ImageView back, imageViewDoctorVideo;
    RelativeLayout videolay;
    /**
     * Starts as the map passed in the launching intent and is replaced by the server's map in
     * getList. Every later request, the prescription screen and the payment map read booking_id,
     * doctor_id and the amounts from whichever map is current at that moment.
     */
    HashMap<String, String> listDetails;
    Intent intent;
    String stringBookingDateTime, stringUserImage, stringBookingTime, stringBookingDate, stringReason, stringName,
            stringLocation, stringSpl, stringPrice, stringPolicy, stringIsCancel, stringFragmentStatus;
    LinearLayout layoutDoctor, layoutUser, linearLayoutContent, applylay;
    AVLoadingIndicatorView loading;
    Dialog progressDialog;
    TextView prescriptionTxt;
    /**
     * Time zone ID from the last result's "timezone" field. For doctors, the current time and
     * today's date are taken in this zone; TimeZone.getTimeZone returns GMT for an ID it does not
     * recognize.
     */
    String timzoneId = "";
    /**
     * Camera, microphone, phone-state and wake-lock permissions, in the array form that
     * checkPermissions takes.
     */
    public String[] callPermissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.WAKE_LOCK};

    /**
     * Builds the screen in a fixed order: view lookup, login restore, role-specific wiring from
     * the intent, the details request, then the progress dialog. The role checks rely on GetSet
     * having been filled from preferences first, and the click handlers only run after
     * progressDialog exists at the end of this method.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_accepted);
        // Status bar color can only be set from API 21 (LOLLIPOP) up, hence the version check
        // before getWindow().setStatusBarColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.primary));
        }
        // Publishes this instance through the static field before any other setup runs.
        bookingdetails = this;
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        prescriptionTxt = (TextView) findViewById(R.id.prescription);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.details));
        roundedImageViewPhoto = (RoundedImageView) findViewById(R.id.userImage);
        videolay = (RelativeLayout) findViewById(R.id.videolay);
        linearLayoutContent = (LinearLayout) findViewById(R.id.contentLay);
        applylay = (LinearLayout) findViewById(R.id.applyLay);
        textViewBookingBtnAccept = (TextView) findViewById(R.id.textViewButtonAccept);
        textViewBookingBtnDecline = (TextView) findViewById(R.id.textViewButtonDecline);
        textViewBookingDate = (TextView) findViewById(R.id.textViewBookingDate);
        textViewBookingLocation = (TextView) findViewById(R.id.textViewBookingLocation);
        textViewBookingName = (TextView) findViewById(R.id.textViewBookingName);
        textViewBookingPrice = (TextView) findViewById(R.id.textViewBookingPrice);
        textViewTax = (TextView) findViewById(R.id.textViewTax);
        textViewSiteFee = (TextView) findViewById(R.id.textViewSitefee);
        textviewGrandTotal = (TextView) findViewById(R.id.textViewgrandTotal);
        textViewBookingReason = (TextView) findViewById(R.id.textViewBookingReason);
        textViewBookingSpl = (TextView) findViewById(R.id.textViewBookingSpeciality);
        textViewPolicyName = (TextView) findViewById(R.id.textViewPolicyName);
        textViewButtonPayNow = (TextView) findViewById(R.id.textViewButtonPayNow);
        textViewBookingPayment = (TextView) findViewById(R.id.textViewBookingPayment);
        textViewPolicy = (TextView) findViewById(R.id.textViewBookingCancellationPolicy);
        textViewBookingTime = (TextView) findViewById(R.id.textViewBookingTime);
        textViewBookingChat = (TextView) findViewById(R.id.textViewButtonChat);
        textViewBookingCancel = (TextView) findViewById(R.id.textViewButtonCancel);
        layoutUser = (LinearLayout) findViewById(R.id.layoutUserLay);
        layoutDoctor = (LinearLayout) findViewById(R.id.layoutDoctorLay);
        // Both role layouts start hidden; the user or doctor branch below, and later the response,
        // reveal the one that fits.
        layoutDoctor.setVisibility(View.GONE);
        layoutUser.setVisibility(View.GONE);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        textViewBookingSpl.setVisibility(View.GONE);

        // The activity itself handles this button, and the tag set on it later by the role wiring
        // or getList decides the action in onClick.
        textViewButtonPayNow.setOnClickListener(this);
        applylay.setVisibility(View.GONE);
        prescriptionTxt.setVisibility(View.GONE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Mode 0 is MODE_PRIVATE. When the saved flag says logged in, type, user ID and first name
        // are copied into GetSet before any role check below reads GetSet.getUserType().
        pref = getApplicationContext().getSharedPreferences("MeetDocPref", 0); // 0 - for private mode
        editor = pref.edit();
        if (pref.getBoolean("isLogged", false)) {
            GetSet.setLogged(true);
            GetSet.setUserType(pref.getString("user_type", ""));
            GetSet.setUserId(pref.getString("user_id", null));
            GetSet.setFirstName(pref.getString(Constants.TAG_FIRSTNAME, null));
        }


        // Mirrors the back arrow for right-to-left layouts so it still points backward.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }


        if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
            textViewBookingSpl.setVisibility(View.GONE);
        }
        // The launching intent must carry the "FragmentStatus" string and the
        // "ValuesBookingDetails" map: both are dereferenced without a null check, and the map's
        // booking_id is what the first getList request sends.
        intent = getIntent();
        if (intent != null) {
            stringFragmentStatus = intent.getStringExtra("FragmentStatus");
            listDetails = (HashMap<String, String>) intent.getSerializableExtra("ValuesBookingDetails");

            stringIsCancel = listDetails.get("iscancel");

            // Only the type "user" (any letter case) takes the patient path here; any other stored
            // type gets the doctor wiring in the else branch.
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                textViewButtonPayNow.setVisibility(View.VISIBLE);

                // Past bookings also reveal the prescription link at once; the response may hide
                // it again depending on booking type and status.
                if (stringFragmentStatus.equalsIgnoreCase("Previous")) {
                    layoutUser.setVisibility(View.VISIBLE);
                    layoutDoctor.setVisibility(View.GONE);
                    prescriptionTxt.setVisibility(View.VISIBLE);


                } else {
                    layoutUser.setVisibility(View.VISIBLE);
                    layoutDoctor.setVisibility(View.GONE);

                }


                // Cancel posts status "cancelled". The dialog is shown before the call and is
                // dismissed either in cancelAcceptBooking's callbacks or in its offline branch.
                textViewBookingCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog.show();
                        cancelAcceptBooking("cancelled");
                    }
                });
                // Opens the chat for the first loaded booking, passing its chat_id and booking_id,
                // then finishes this activity. It reads formList, so it depends on a successful
                // getList response.
                textViewBookingChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getApplicationContext(), ConversationActivity.class);
                        Log.d("CHECKCHATID", formList.get(0).get("chat_id"));
                        intent.putExtra("id", formList.get(0).get("chat_id"));
                        intent.putExtra("from", TAG);
                        // The extra joins the shown texts: with date text D and time text T it
                        // reads "D - Time: T".
                        intent.putExtra("StringBookedDateTime", textViewBookingDate.getText().toString() + " " + "-" + " " + "Time: " + textViewBookingTime.getText().toString());
                        intent.putExtra("booking_id", formList.get(0).get("booking_id"));
                        startActivity(intent);
                        finish();
                    }
                });
            } else {
                // Doctor path: the main button starts labeled and tagged as a video visit; getList
                // may relabel it to Accept or hide it depending on the booking's state.
                textViewButtonPayNow.setVisibility(View.VISIBLE);
                textViewButtonPayNow.setText(getResources().getString(R.string.videovisit));
                textViewButtonPayNow.setTag("Video Visit");
                // This button either opens the chat or accepts. getList tags it "Chat" for
                // doctors, and the comparison ignores case, so "Chat" matches "chat"; any other
                // tag posts status "accepted". Unlike the patient's chat button, this path keeps
                // the activity open.
                textViewBookingBtnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (textViewBookingBtnAccept.getTag().toString().equalsIgnoreCase("chat")) {

                            Intent intent = new Intent(getApplicationContext(), ConversationActivity.class);
                            Log.d("CHECKCHATID", formList.get(0).get("chat_id"));
                            intent.putExtra("id", formList.get(0).get("chat_id"));
                            intent.putExtra("from", TAG);
                            intent.putExtra("StringBookedDateTime", textViewBookingDate.getText().toString() + " " + "-" + " " + "Time: " + textViewBookingTime.getText().toString());
                            intent.putExtra("booking_id", formList.get(0).get("booking_id"));
                            startActivity(intent);
                        } else {
                            progressDialog.show();
                            cancelAcceptBooking("accepted");
                        }
                    }
                });
                // Decline posts status "declined" through cancelAcceptBooking, with the dialog
                // shown first.
                textViewBookingBtnDecline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        progressDialog.show();
                        cancelAcceptBooking("declined");

                    }
                });
                // A "Current" booking only shows the doctor layout. A "previous" one also shows
                // the prescription link, hides decline and the main button, and gives the
                // remaining accept/chat button the full-row margins.
                if (stringFragmentStatus.equalsIgnoreCase("Current")) {
                    layoutDoctor.setVisibility(View.VISIBLE);
                    layoutUser.setVisibility(View.GONE);

                } else if (stringFragmentStatus.equalsIgnoreCase("previous")) {
                    layoutDoctor.setVisibility(View.VISIBLE);
                    layoutUser.setVisibility(View.GONE);
                    prescriptionTxt.setVisibility(View.VISIBLE);

                    textViewBookingBtnDecline.setVisibility(View.GONE);
                    textViewBookingBtnAccept.setVisibility(View.VISIBLE);
                    textViewButtonPayNow.setVisibility(View.GONE);
                    setDoctorChatpadding();

                }

            }
            // Patients can tap the photo to open the doctor's profile with doctor_id and
            // doctor_name from the current map; for doctors the photo is made non-clickable.
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                roundedImageViewPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(BookingDetails.this,
                                DoctorDetailsActivity.class);
                        intent.putExtra("doctor_id", listDetails.get("doctor_id"));
                        intent.putExtra("name", listDetails.get("doctor_name"));
                        startActivity(intent);
                    }
                });
            } else {
                roundedImageViewPhoto.setClickable(false);
            }

        }
        // The details are only requested when a network is up; otherwise checkNetwork has already
        // shown an error toast and the loading indicator below stays visible.
        if (checkNetwork()) {
            getList();
        }
        // The progress dialog is built after getList is queued; the click handlers,
        // cancelAcceptBooking and checkRoom use it, and all of them run after onCreate returns.
        progressDialog = MeetDocApplication.showProgressBar(BookingDetails.this, getString(R.string.loading));
        loading.setVisibility(View.VISIBLE);

        Calendar calander = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

        // Resets AddPrescription.isMedicineAdded before opening the prescription screen with the
        // current booking map as "data".
        prescriptionTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddPrescription.isMedicineAdded = false;
                Intent p = new Intent(BookingDetails.this, PrescriptionActivity.class);
                p.putExtra("data", listDetails);
                startActivity(p);
            }
        });

        // The content and action areas stay hidden until a response arrives; getList makes them
        // visible again.
        linearLayoutContent.setVisibility(View.GONE);

        applylay.setVisibility(View.GONE);
    }

    /**
     * Converts epoch seconds to a month-day-year string. Seconds are scaled to milliseconds, the
     * default zone's offset at that instant is added to the calendar, and the result is formatted
     * by a formatter that also uses the default zone. For a zone at +2 hours, 7,200,000 ms are
     * added before formatting. Any exception returns the empty string.
     */
    private String getLocalDate(long loc) {
        String dateStr = "";
        try {
            Calendar c = Calendar.getInstance();
            TimeZone timeZone = TimeZone.getDefault();
            c.setTimeInMillis(loc * 1000);

            int offset = timeZone.getOffset(c.getTimeInMillis());
            c.add(Calendar.MILLISECOND, offset);

            SimpleDateFormat df = new SimpleDateFormat("MM-dd-yyyy");
            dateStr = df.format(c.getTime());
        } catch (Exception e) {
        }


        return dateStr;
    }

    /**
     * When this activity is the root of its task, back finishes it and starts the role's home
     * screen with CLEAR_TOP and NEW_TASK; a type that is neither user nor doctor makes back do
     * nothing there. Otherwise it behaves as normal back.
     */
    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                finish();
                Intent gotoHome = new Intent(BookingDetails.this, UserMainActivity.class);
                gotoHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(gotoHome);

            } else if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                finish();
                Intent gotoHome = new Intent(BookingDetails.this, DoctorMainActivity.class);
                gotoHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(gotoHome);

            }
        } else {
            super.onBackPressed();
        }


    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Epoch seconds to day-month-year in the device's zone; getList compares this string with
     * today's date in the same pattern.
     */
    private String getDate(long millis) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(millis * 1000);
        return DateFormat.format("dd-MM-yyyy", cal).toString();
    }

    /**
     * Epoch seconds to two-digit day, three-letter month and four-digit year. The US locale keeps
     * month abbreviations in English whatever the device language is.
     */
    private String getFormatedDate(long millis) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(millis * 1000);
        DateFormat.format("dd-MMM-yyyy", cal).toString();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.US);
        String dateStr = sdf.format(cal.getTime());
        Log.e("dateStr", "-" + dateStr);


        return dateStr;
    }

    /**
     * True when the active network is connected or still connecting; otherwise it shows the
     * network-error toast and returns false, so callers only need to handle the false case by
     * skipping their request.
     */
    private boolean checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.normalToast(this, getString(R.string.neterror));
            return false;
        }
    }

    /**
     * Posts a status change for the current booking; the callers here pass "cancelled", "declined"
     * or "accepted". On status "true" it toasts a localized message for known statuses (the server
     * message for any other) and hides the buttons the new state no longer allows. "error" and
     * "false" show an alert with the server message. The caller must show progressDialog first,
     * since every path, including the offline one, dismisses it.
     */
    private void cancelAcceptBooking(final String stringStatus) {

        if (checkNetwork()) {
            StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.clinicapp.example/api/cancelbooking",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                progressDialog.dismiss();

                                Log.e("response", "- cancelBook " + response);
                                JSONObject jsonObject = new JSONObject(response);
                                String status = DefensiveClass.optString(jsonObject, "status");
                                String message = DefensiveClass.optString(jsonObject, "message");
                                // The reply's status is compared as a string, so a boolean true in
                                // the JSON and the text "true" both pass through
                                // DefensiveClass.optString to the same branch only if it renders
                                // them as "true".
                                if (status.equalsIgnoreCase("true")) {
                                    if (stringStatus.equalsIgnoreCase("cancelled")) {
                                        MeetDocApplication.normalToast(BookingDetails.this, getResources().getString(R.string.book_cancel));
                                    } else if (stringStatus.equalsIgnoreCase("declined")) {
                                        MeetDocApplication.normalToast(BookingDetails.this, getResources().getString(R.string.book_declined));
                                    } else if (stringStatus.equalsIgnoreCase("accepted")) {
                                        MeetDocApplication.normalToast(BookingDetails.this, getResources().getString(R.string.book_accepted));
                                    } else {

                                        MeetDocApplication.normalToast(BookingDetails.this, message);
                                    }
                                    // Compared ignoring case, so "cancelled" from the callers
                                    // matches "Cancelled". A cancel hides cancel, decline and the
                                    // main button and widens the chat button.
                                    if (stringStatus.equalsIgnoreCase("Cancelled")) {
                                        textViewBookingCancel.setVisibility(View.GONE);
                                        textViewBookingBtnDecline.setVisibility(View.GONE);
                                        textViewButtonPayNow.setVisibility(View.GONE);
                                        setpadding();
                                    } else if (stringStatus.equalsIgnoreCase("Accepted")) {

                                        textViewBookingBtnAccept.setVisibility(View.VISIBLE);
                                        textViewButtonPayNow.setVisibility(View.GONE);
                                        textViewBookingBtnDecline.setVisibility(View.GONE);
                                        setDoctorChatpadding();

                                    } else if (stringStatus.equalsIgnoreCase("pending")) {
                                        textViewBookingCancel.setVisibility(View.VISIBLE);
                                        textViewBookingBtnDecline.setVisibility(View.VISIBLE);

                                    } else if (stringStatus.equalsIgnoreCase("declined")) {
                                        textViewButtonPayNow.setVisibility(View.GONE);
                                        textViewBookingBtnDecline.setVisibility(View.GONE);
                                        setDoctorChatpadding();
                                    }

                                } else if (status.equalsIgnoreCase("error")) {
                                    // An "error" status reads "message" with getString, so a reply
                                    // without it throws JSONException and is caught below, which
                                    // only dismisses the dialog.
                                    MeetDocApplication.defaultdialog(BookingDetails.this, getResources().getString(R.string.alert), jsonObject.getString("message"));
                                } else if (status.equalsIgnoreCase("false")) {
                                    MeetDocApplication.defaultdialog(BookingDetails.this, getResources().getString(R.string.alert), message);
                                }
                                progressDialog.dismiss();
                            } catch (JSONException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            } catch (Exception e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("Error", "Error: " + error.getMessage());
                    progressDialog.dismiss();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The request identifies the caller by user ID and role type and the booking
                    // by the current map's booking_id; language is always "en" here.
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                    params.put("booking_id", listDetails.get("booking_id"));
                    params.put("type", GetSet.getUserType());
                    params.put("language", "en");
                    params.put("status", stringStatus);
                    // Current epoch milliseconds as a decimal string, from getCurrentTimeStamp.
                    params.put("date", getCurrentTimeStamp());

                    Log.e("parameters", " Filter api " + params.toString());
                    return params;
                }
            };
            // Twenty-second timeout and zero retries, so a slow POST is sent at most once instead
            // of being repeated.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MeetDocApplication.getInstance().addToRequestQueue(jsonObjectRequest);
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches the booking by ID and rebuilds the screen from the reply. On status "true" it
     * refills formList, keeps the last entry's time zone, type, date and time in fields, computes
     * checkIsOneHr and isVideovst from today's time, then sets texts and buttons per role, booking
     * type, slot type and status. "error" shows the disabled dialog; any other status clears the
     * main texts and toasts the server message. Network errors only hide the loading indicator.
     */
    private void getList() {

        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://api.clinicapp.example/api/getbookingdetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hides the loading indicator and shows the action area whatever the
                            // returned status is.
                            loading.setVisibility(View.GONE);
                            applylay.setVisibility(View.VISIBLE);
                            Log.d("ListResponse", "onResponse: " + response);
                            JSONObject jsonObject = new JSONObject(response);
                            String status = DefensiveClass.optString(jsonObject, "status");
                            String checkTimeStr = "";
                            String checkDateTmp = "";
                            if (status.equalsIgnoreCase("true")) {
                                linearLayoutContent.setVisibility(View.VISIBLE);
                                applylay.setVisibility(View.VISIBLE);
                                // Cleared first so a repeated load does not duplicate entries.
                                formList.clear();
                                // A missing "result" array throws JSONException, caught at the end
                                // of the handler, which leaves the views as they were after the
                                // lines above.
                                JSONArray msgObjectJson = jsonObject.getJSONArray("result");
                                for (int i = 0; i < msgObjectJson.length(); i++) {
                                    HashMap<String, String> bookingMap = new HashMap<String, String>();
                                    JSONObject jobj = msgObjectJson.getJSONObject(i);
                                    bookingMap.put("booking_id", DefensiveClass.optString(jobj, "booking_id"));
                                    bookingMap.put("orderstatus", DefensiveClass.optString(jobj, "orderstatus"));
                                    bookingMap.put("doctor_id", DefensiveClass.optString(jobj, "doctor_id"));
                                    bookingMap.put(Constants.TAG_USERID, DefensiveClass.optString(jobj, "user_id"));
                                    bookingMap.put("user_name", DefensiveClass.optString(jobj, "user_name"));
                                    bookingMap.put("speciality", DefensiveClass.optString(jobj, "speciality"));
                                    bookingMap.put("location", DefensiveClass.optString(jobj, "location"));
                                    bookingMap.put(Constants.TAG_STRIPE_PUBLISHKEY, DefensiveClass.optString(jobj, Constants.TAG_STRIPE_PUBLISHKEY));
                                    bookingMap.put(Constants.TAG_PAYTOKEN, DefensiveClass.optString(jobj, Constants.TAG_PAYTOKEN));
                                    bookingMap.put("booking_date", DefensiveClass.optString(jobj, "booking_date"));
                                    bookingMap.put("slot_type", DefensiveClass.optString(jobj, "slot_type"));
                                    // Kept in a field, as are the type, date and time below; after
                                    // the loop they all hold the last entry's values, and the time
                                    // window is computed from those.
                                    timzoneId = DefensiveClass.optString(jobj, "timezone");

                                    // The server's "type" replaces the intent's FragmentStatus,
                                    // and the role branches below test this value.
                                    stringFragmentStatus = DefensiveClass.optString(jobj, "type");

                                    JSONArray bookingReason;
                                    // A missing booking_reason becomes an empty array. The map
                                    // stores its JSON text, so that case is "[]" rather than an
                                    // empty string.
                                    if (jobj.has("booking_reason")) {
                                        bookingReason = jobj.getJSONArray("booking_reason");
                                    } else {
                                        bookingReason = new JSONArray();
                                    }
                                    bookingMap.put("booking_reason", bookingReason + "");
                                    checkDateTmp = DefensiveClass.optString(jobj, "booking_date");
                                    checkTimeStr = DefensiveClass.optString(jobj, "time");
                                    bookingMap.put("time", DefensiveClass.optString(jobj, "time"));
                                    bookingMap.put("status", DefensiveClass.optString(jobj, "status"));
                                    bookingMap.put("user_image", DefensiveClass.optString(jobj, "user_image"));
                                    bookingMap.put("last_message", DefensiveClass.optString(jobj, "last_message"));
                                    bookingMap.put("chat_id", DefensiveClass.optString(jobj, "chat_id"));
                                    bookingMap.put("currency", DefensiveClass.optString(jobj, "currency"));
                                    bookingMap.put("policy_name", DefensiveClass.optString(jobj, "policy_name"));
                                    bookingMap.put(Constants.TAG_BOOKING_TYPE, DefensiveClass.optString(jobj, Constants.TAG_BOOKING_TYPE));
                                    bookingMap.put(Constants.TAG_SLOTBOOKING_TYPE, DefensiveClass.optString(jobj, Constants.TAG_SLOTBOOKING_TYPE));
                                    bookingMap.put("content", DefensiveClass.optString(jobj, "content"));
                                    bookingMap.put("grand_total", DefensiveClass.optString(jobj, "grand_total"));
                                    bookingMap.put("doctor_fees", DefensiveClass.optString(jobj, "doctor_fees"));
                                    bookingMap.put("sitefees", DefensiveClass.optString(jobj, "sitefees"));
                                    bookingMap.put("tax", DefensiveClass.optString(jobj, "tax"));
                                    bookingMap.put("currencycode", DefensiveClass.optString(jobj, "currencycode"));
                                    bookingMap.put("convertedcurrencycode", DefensiveClass.optString(jobj, "convertedcurrencycode"));
                                    bookingMap.put("price", DefensiveClass.optString(jobj, "price"));
                                    bookingMap.put("isvideo", DefensiveClass.optString(jobj, "isvideo"));

                                    // listDetails now points at the server's map, so later
                                    // requests use its booking_id and the payment map reads its
                                    // amounts and codes.
                                    listDetails = bookingMap;
                                    formList.add(bookingMap);

                                }


                                // isVideovst marks the video window and checkIsOneHr the span
                                // after the booked minute within its hour; both stay false unless
                                // the booking falls on today's date and its time parses.
                                boolean isVideovst = false;
                                boolean checkIsOneHr = false;

                                // Doctors' current hour and minute are taken in the booking's time
                                // zone, patients' in the device's zone; the date check below makes
                                // the same choice.
                                Date date = new Date();
                                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                                if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                                    timeFormat.setTimeZone(TimeZone.getTimeZone(timzoneId));
                                } else {
                                    timeFormat.setTimeZone(TimeZone.getDefault());
                                }
                                String currentHourMinute = timeFormat.format(date);
                                String[] currentHourMinuteParts = currentHourMinute.split(":");
                                int crtH, crtM, bookM, bookH;
                                crtH = Integer.parseInt(currentHourMinuteParts[0]);
                                crtM = Integer.parseInt(currentHourMinuteParts[1]);


                                // An empty time string skips both window checks. booking_date must
                                // be numeric epoch seconds here, because it is parsed outside the
                                // inner try.
                                if (!checkTimeStr.equalsIgnoreCase("")) {
                                    String[] arrayTime = checkTimeStr.split(":");
                                    Log.e("checktime", "-" + checkDateTmp);

                                    // The booking day in the device's zone as day-month-year;
                                    // parsing and reformatting with the same pattern yields the
                                    // same string for comparison.
                                    String dateTmpTo = getDate(Long.parseLong(checkDateTmp));
                                    try {

                                        SimpleDateFormat objSDF = new SimpleDateFormat("dd-MM-yyyy");
                                        Date passdate = objSDF.parse(dateTmpTo);
                                        SimpleDateFormat sdfnewformat = new SimpleDateFormat("dd-MM-yyyy");
                                        String finalPassdetetime = sdfnewformat.format(passdate);


                                        java.util.Calendar cal = Calendar.getInstance();
                                        SimpleDateFormat time2 = new SimpleDateFormat("dd-MM-yyyy");
                                        Date todays_date = objSDF.parse(time2.format(cal.getTime()));


                                        // Today's date, in the same zone choice as the current
                                        // time, formatted with the same pattern so the two strings
                                        // can be compared directly.
                                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                        if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                                            simpleDateFormat.setTimeZone(TimeZone.getTimeZone(timzoneId));
                                        } else {
                                            simpleDateFormat.setTimeZone(TimeZone.getDefault());
                                        }

                                        String stringdate = simpleDateFormat.format(date);
                                        Date todays_dateTmp = simpleDateFormat.parse(stringdate);


                                        Log.e("dateCheck", "-" + todays_dateTmp.getTime() + " coming date " + passdate.getTime() + " cufrenthr" + crtH + ":" + crtM + "  psg" + stringdate + " " + finalPassdetetime);

                                        // Only bookings for today can open the time window
                                        if (stringdate.equalsIgnoreCase(finalPassdetetime)) {
                                            // The booked time must be "HH:mm"; a missing minute
                                            // part or non-numeric text throws and is caught below,
                                            // leaving both flags false.
                                            bookH = Integer.parseInt(arrayTime[0]);
                                            bookM = Integer.parseInt(arrayTime[1]);
                                            // True when the current time is in the booked hour at
                                            // or after the booked minute. Booking 14:30: now 14:45
                                            // gives true, 14:20 gives false, and 15:10 gives false
                                            // because the hour differs.
                                            if (bookH == crtH && (crtM == bookM || crtM > bookM)) {
                                                checkIsOneHr = true;
                                            } else {
                                                checkIsOneHr = false;
                                            }


                                            // Shift the booked time five minutes earlier
                                            if (bookM != 0) {
                                                // Opens the window five minutes early. A minute of 5
                                                // or more drops by 5 (14:30 becomes 14:25); 1 to 4
                                                // stay as they are; an exact hour moves to minute 55
                                                // of the previous hour (15:00 becomes 14:55), except
                                                // at hour 0, where nothing changes.
                                                if (bookM >= 5) {
                                                    bookM = bookM - 5;
                                                }
                                            } else if (bookM == 0) {
                                                if (bookH != 0) {
                                                    bookH = bookH - 1;
                                                    bookM = 60 - 5;
                                                }
                                            }


                                            // A current time on the exact hour is moved the same
                                            // way, so 15:00 becomes 14:55 and still compares
                                            // against a booking shifted into hour 14.
                                            if (crtM == 0 && crtH != 0) {
                                                crtH = crtH - 1;
                                                crtM = 60 - 5;
                                            }

                                            // Same test against the shifted values. Booking 14:30
                                            // shifts to 14:25: now 14:27 gives true, 14:20 false,
                                            // 15:00 (read as 14:55) true, and 15:05 false.
                                            if (bookH == crtH && (crtM == bookM || crtM > bookM)) {
                                                isVideovst = true;
                                            }
                                            Log.e("isVideoVst", "-" + isVideovst + " book hr mns " + bookH + ": " + bookM + " curentmns " + crtH + ":" + crtM + " checkTime " + checkIsOneHr);
                                        }
                                    } catch (Exception e) {
                                        Log.e("bookingException", "-" + e.toString());
                                    }
                                }

                                // Each entry writes the same views, so the values left on screen
                                // are the last entry's.
                                for (int i = 0; i < formList.size(); i++) {


                                    // booking_date must be numeric epoch seconds; the date is
                                    // shown in day, short month, year form.
                                    String dateFormatedStr = getFormatedDate(Long.parseLong(formList.get(i).get("booking_date")));
                                    textViewBookingDate.setText(dateFormatedStr);
                                    textViewBookingTime.setText(formList.get(i).get("time"));
                                    textViewBookingSpl.setText(formList.get(i).get("speciality"));
                                    textViewBookingLocation.setText(formList.get(i).get("location"));
                                    if (GetSet.getUserType().equalsIgnoreCase("user")) {
                                        // Patients see the other party's name prefixed with "Dr.";
                                        // doctors see it as returned.
                                        textViewBookingName.setText("Dr." + formList.get(i).get("user_name"));
                                    } else {
                                        textViewBookingName.setText(formList.get(i).get("user_name"));
                                    }
                                    // Amounts show as currency, a space, then the value: currency
                                    // "$" with fees "50" gives "$ 50". Tax, site fee and grand
                                    // total follow the same form.
                                    textViewBookingPrice.setText(formList.get(i).get("currency") + " " + formList.get(i).get("doctor_fees"));
                                    textViewTax.setText(formList.get(i).get("currency") + " " + formList.get(i).get("tax"));
                                    textViewSiteFee.setText(formList.get(i).get("currency") + " " + formList.get(i).get("sitefees"));
                                    textviewGrandTotal.setText(formList.get(i).get("currency") + " " + formList.get(i).get("grand_total"));
                                    textViewPolicyName.setText(formList.get(i).get("policy_name"));
                                    // The policy text always comes from the first entry, while the
                                    // policy name comes from the current one.
                                    textViewPolicy.setText(formList.get(0).get("content"));

                                    // Only "pending" and "paid" get localized labels; any other
                                    // order status is shown as the server sent it.
                                    if (formList.get(i).get("orderstatus").equalsIgnoreCase("pending"))
                                        textViewBookingPayment.setText(getResources().getString(R.string.pending));
                                    else if (formList.get(i).get("orderstatus").equalsIgnoreCase("paid"))
                                        textViewBookingPayment.setText(getResources().getString(R.string.paid));
                                    else {
                                        textViewBookingPayment.setText(formList.get(i).get("orderstatus"));
                                    }
                                    //user application

                                    if (GetSet.getUserType().equalsIgnoreCase("user")) {

                                        // Past bookings for patients: only chat remains, widened.
                                        // For request bookings the prescription shows when status
                                        // is not pending, cancelled or refunded and a pay token
                                        // exists; for other types cancelled or refunded hide it,
                                        // completed shows it, and any other status leaves it as
                                        // onCreate set it.
                                        if (stringFragmentStatus.equalsIgnoreCase("Previous")) {
                                            textViewButtonPayNow.setVisibility(View.GONE);
                                            textViewBookingBtnDecline.setVisibility(View.GONE);
                                            layoutUser.setVisibility(View.VISIBLE);
                                            textViewBookingChat.setVisibility(View.VISIBLE);
                                            textViewBookingCancel.setVisibility(View.GONE);
                                            setpadding();
                                            if (formList.get(i).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                                if (formList.get(i).get("status").equalsIgnoreCase("pending") || formList.get(i).get("status").equalsIgnoreCase("cancelled") || formList.get(i).get("status").equalsIgnoreCase("refunded")) {
                                                    prescriptionTxt.setVisibility(View.GONE);
                                                } else {
                                                    if (!formList.get(i).get(Constants.TAG_PAYTOKEN).equalsIgnoreCase("")) {
                                                        prescriptionTxt.setVisibility(View.VISIBLE);
                                                    } else {
                                                        prescriptionTxt.setVisibility(View.GONE);
                                                    }
                                                }
                                            } else {
                                                if (formList.get(i).get("status").equalsIgnoreCase("cancelled") || formList.get(i).get("status").equalsIgnoreCase("refunded")) {
                                                    prescriptionTxt.setVisibility(View.GONE);
                                                } else if (formList.get(i).get("status").equalsIgnoreCase("completed")) {
                                                    prescriptionTxt.setVisibility(View.VISIBLE);
                                                }

                                            }


                                        } else {
                                            // Current bookings for patients always keep chat.
                                            // Declined, cancelled or refunded bookings lose
                                            // cancel, the main button and the prescription link.
                                            textViewBookingChat.setVisibility(View.VISIBLE);
                                            if (formList.get(i).get("status").equalsIgnoreCase("declined") || formList.get(i).get("status").equalsIgnoreCase("cancelled") || formList.get(i).get("status").equalsIgnoreCase("refunded")) {
                                                textViewBookingCancel.setVisibility(View.GONE);
                                                textViewButtonPayNow.setVisibility(View.GONE);
                                                prescriptionTxt.setVisibility(View.GONE);
                                                setpadding();
                                            } else {
                                                // The slot type decides between the video-visit
                                                // rules here and the in-person rules in the else
                                                // branch; booking type "request" or "instant" then
                                                // picks the sub-case.
                                                if (formList.get(i).get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("videovisit")) {
                                                    if (formList.get(i).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                                        // Pending request: nothing to pay yet, so the main
                                                        // button is hidden; cancel stays until the video
                                                        // window opens.
                                                        if (formList.get(i).get("status").equalsIgnoreCase("pending")) {
                                                            textViewButtonPayNow.setVisibility(View.GONE);
                                                            if (isVideovst) {
                                                                textViewBookingCancel.setVisibility(View.GONE);
                                                                setpadding();
                                                            } else {
                                                                textViewBookingCancel.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                        // Accepted but unpaid (empty pay token): the button
                                                        // becomes Pay and hides, with cancel, once the
                                                        // booked minute has passed within its hour. Paid:
                                                        // the button becomes Video Visit and shows only
                                                        // inside the video window, together with the
                                                        // prescription link, while cancel is hidden.
                                                        if (formList.get(i).get("status").equalsIgnoreCase("accepted")) {
                                                            if (formList.get(i).get(Constants.TAG_PAYTOKEN).equalsIgnoreCase("")) {
                                                                textViewButtonPayNow.setText(getResources().getString(R.string.pay));
                                                                textViewButtonPayNow.setTag("Pay");
                                                                if (checkIsOneHr) {
                                                                    textViewButtonPayNow.setVisibility(View.GONE);
                                                                    textViewBookingCancel.setVisibility(View.GONE);
                                                                    setpadding();
                                                                } else {
                                                                    textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                                }
                                                            } else {
                                                                textViewButtonPayNow.setText(getResources().getString(R.string.videovisit));
                                                                textViewButtonPayNow.setTag("Video Visit");
                                                                if (isVideovst) {
                                                                    textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                                    textViewBookingCancel.setVisibility(View.GONE);
                                                                    prescriptionTxt.setVisibility(View.VISIBLE);
                                                                    setpadding();
                                                                } else {
                                                                    textViewButtonPayNow.setVisibility(View.GONE);
                                                                }
                                                            }
                                                        }
                                                    } else if (formList.get(i).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("instant")) {
                                                        // Instant video bookings have no pay step here:
                                                        // inside the video window the main button shows
                                                        // Video Visit with the prescription link and cancel
                                                        // hidden; outside it only cancel is offered.
                                                        if (isVideovst) {
                                                            textViewButtonPayNow.setText(getResources().getString(R.string.videovisit));
                                                            textViewButtonPayNow.setTag("Video Visit");
                                                            textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                            textViewBookingCancel.setVisibility(View.GONE);
                                                            prescriptionTxt.setVisibility(View.VISIBLE);
                                                            setpadding();
                                                        } else {
                                                            textViewBookingCancel.setVisibility(View.VISIBLE);
                                                            textViewButtonPayNow.setVisibility(View.GONE);
                                                        }
                                                    }
                                                } else {
                                                    // In-person pending request: cancel stays until the
                                                    // booked minute has passed within its hour, and the
                                                    // main button is always hidden.
                                                    if (formList.get(i).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                                        if (formList.get(i).get("status").equalsIgnoreCase("pending")) {
                                                            if (checkIsOneHr) {
                                                                textViewBookingCancel.setVisibility(View.GONE);
                                                                setpadding();
                                                            } else {
                                                                textViewBookingCancel.setVisibility(View.VISIBLE);
                                                            }
                                                            textViewButtonPayNow.setVisibility(View.GONE);
                                                        } else if (formList.get(i).get("status").equalsIgnoreCase("accepted")) {
                                                            // In-person accepted request: unpaid shows Pay until
                                                            // the booked minute passes; paid hides the main
                                                            // button, shows the prescription link only inside
                                                            // the video window and keeps cancel until the booked
                                                            // minute passes.
                                                            if (formList.get(i).get(Constants.TAG_PAYTOKEN).equalsIgnoreCase("")) {
                                                                textViewButtonPayNow.setText(getResources().getString(R.string.pay));
                                                                textViewButtonPayNow.setTag("Pay");
                                                                if (checkIsOneHr) {
                                                                    textViewButtonPayNow.setVisibility(View.GONE);
                                                                    textViewBookingCancel.setVisibility(View.GONE);
                                                                    setpadding();
                                                                } else {
                                                                    textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                                }
                                                            } else {
                                                                textViewButtonPayNow.setVisibility(View.GONE);
                                                                if (isVideovst) {
                                                                    prescriptionTxt.setVisibility(View.VISIBLE);
                                                                } else {
                                                                    prescriptionTxt.setVisibility(View.GONE);
                                                                }
                                                                if (checkIsOneHr) {
                                                                    textViewBookingCancel.setVisibility(View.GONE);
                                                                    setpadding();
                                                                } else {
                                                                    textViewBookingCancel.setVisibility(View.VISIBLE);
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // Any other in-person booking type: no main button;
                                                        // prescription inside the video window only, cancel
                                                        // until the booked minute passes.
                                                        textViewButtonPayNow.setVisibility(View.GONE);
                                                        if (isVideovst) {
                                                            prescriptionTxt.setVisibility(View.VISIBLE);
                                                        } else {
                                                            prescriptionTxt.setVisibility(View.GONE);
                                                        }
                                                        if (checkIsOneHr) {
                                                            textViewBookingCancel.setVisibility(View.GONE);
                                                            setpadding();
                                                        } else {
                                                            textViewBookingCancel.setVisibility(View.VISIBLE);
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // get reason

                                        try {

                                            // Joins the "name" of each reason with commas. Reasons
                                            // A, B, C build "A", then "A,B", then the last step
                                            // appends ",C"; a single reason gives "A". A stored
                                            // "[]" passes the emptiness check and the loop leaves
                                            // an empty string.
                                            if (!formList.get(i).get("booking_reason").equalsIgnoreCase("")) {

                                                JSONArray array = new JSONArray(formList.get(i).get("booking_reason"));

                                                String strReason = "";
                                                for (int k = 0; k < array.length(); k++) {
                                                    if (array.length() - 1 == k) {
                                                        strReason += (strReason.equalsIgnoreCase("") ? "" : ",") + array.getJSONObject(k).getString("name");
                                                    } else if (strReason.equalsIgnoreCase("")) {
                                                        strReason = array.getJSONObject(k).getString("name");
                                                    } else {
                                                        strReason += "," + array.getJSONObject(k).getString("name");
                                                    }

                                                }


                                                textViewBookingReason.setText(strReason);
                                            } else {
                                                textViewBookingReason.setText("");
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "-doctor " + e.toString());
                                        }
                                        // An empty image URL shows the doctor placeholder
                                        // directly; otherwise Picasso loads it with the same
                                        // placeholder during loading and on error, cropped to fit
                                        // the view.
                                        if (formList.get(i).get("user_image").equalsIgnoreCase("")) {
                                            roundedImageViewPhoto.setImageResource(R.drawable.doctorplaceholder);
                                        } else {
                                            Picasso.get().load(formList.get(i).get("user_image")).error(R.drawable.doctorplaceholder).placeholder(R.drawable.doctorplaceholder).fit().centerCrop().into(roundedImageViewPhoto);
                                        }
                                        // The video area shows only when isvideo is the text
                                        // "true", in any letter case.
                                        if (formList.get(i).get("isvideo").equalsIgnoreCase("true")) {
                                            videolay.setVisibility(View.VISIBLE);
                                        } else {
                                            videolay.setVisibility(View.GONE);
                                        }
                                    }else{

                                        // For doctors the accept button becomes the chat entry;
                                        // its tag "Chat" makes its click handler open the
                                        // conversation instead of accepting.
                                        textViewBookingBtnAccept.setText(getResources().getString(R.string.chat));
                                        textViewBookingBtnAccept.setTag("Chat");
                                        textViewBookingBtnAccept.setVisibility(View.VISIBLE);
                                        layoutDoctor.setVisibility(View.VISIBLE);
                                        videolay.setVisibility(View.GONE);



                                        // Past bookings for doctors: decline and the main button
                                        // go away and chat is widened. For request bookings the
                                        // prescription follows the same rule as for patients; for
                                        // other types completed or accepted shows it, cancelled or
                                        // refunded hides it.
                                        if (stringFragmentStatus.equalsIgnoreCase("Previous")) {


                                            textViewBookingBtnDecline.setVisibility(View.GONE);
                                            textViewButtonPayNow.setVisibility(View.GONE);
                                            setDoctorChatpadding();
                                            layoutDoctor.setVisibility(View.VISIBLE);

                                            if (formList.get(i).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                                if (formList.get(i).get("status").equalsIgnoreCase("pending") || formList.get(i).get("status").equalsIgnoreCase("cancelled") || formList.get(i).get("status").equalsIgnoreCase("refunded")) {
                                                    prescriptionTxt.setVisibility(View.GONE);
                                                } else {
                                                    if (!formList.get(i).get(Constants.TAG_PAYTOKEN).equalsIgnoreCase("")) {
                                                        prescriptionTxt.setVisibility(View.VISIBLE);
                                                    } else {
                                                        prescriptionTxt.setVisibility(View.GONE);
                                                    }
                                                }
                                            } else {
                                                if (formList.get(i).get("status").equalsIgnoreCase("cancelled") || formList.get(i).get("status").equalsIgnoreCase("refunded")) {
                                                    prescriptionTxt.setVisibility(View.GONE);
                                                } else if (formList.get(i).get("status").equalsIgnoreCase("completed") || formList.get(i).get("status").equalsIgnoreCase("accepted")) {
                                                    prescriptionTxt.setVisibility(View.VISIBLE);
                                                }

                                            }

                                        }
                                        else {
                                            //doctor application

                                            if (formList.get(i).get("status").equalsIgnoreCase("declined") || formList.get(i).get("status").equalsIgnoreCase("cancelled") || formList.get(i).get("status").equalsIgnoreCase("refunded")) {
                                                // Current bookings for doctors: declined, cancelled
                                                // or refunded hide decline and the main button and
                                                // widen chat.
                                                textViewBookingBtnDecline.setVisibility(View.GONE);
                                                textViewButtonPayNow.setVisibility(View.GONE);
                                                setDoctorChatpadding();
                                            } else {
                                                // Video-visit slots; non-request bookings go to the
                                                // instant branch below, which only acts on accepted
                                                // status.
                                                if (formList.get(i).get(Constants.TAG_SLOTBOOKING_TYPE).equalsIgnoreCase("videovisit")) {
                                                    if (formList.get(i).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                                        // Pending request: the main button becomes Accept,
                                                        // so onClick posts "accepted". Once the booked
                                                        // minute has passed within its hour, Accept and
                                                        // decline both hide.
                                                        if (formList.get(i).get("status").equalsIgnoreCase("pending")) {
                                                            textViewButtonPayNow.setText(getResources().getString(R.string.accept));
                                                            textViewButtonPayNow.setTag("Accept");
                                                            prescriptionTxt.setVisibility(View.GONE);
                                                            if (checkIsOneHr) {
                                                                textViewButtonPayNow.setVisibility(View.GONE);
                                                                textViewBookingBtnDecline.setVisibility(View.GONE);

                                                                setDoctorChatpadding();
                                                            } else {
                                                                textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                        // Accepted request: decline hides; the Video Visit
                                                        // button shows only when a pay token exists and the
                                                        // video window is open, and then the prescription
                                                        // link shows too.
                                                        if (formList.get(i).get("status").equalsIgnoreCase("Accepted")) {
                                                            textViewBookingBtnDecline.setVisibility(View.GONE);
                                                            if (!formList.get(i).get(Constants.TAG_PAYTOKEN).equalsIgnoreCase("") && isVideovst) {
                                                                textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                                if (formList.get(i).get(Constants.TAG_PAYTOKEN).equalsIgnoreCase("")) {
                                                                    prescriptionTxt.setVisibility(View.GONE);
                                                                } else {
                                                                    if (isVideovst) {
                                                                        prescriptionTxt.setVisibility(View.VISIBLE);
                                                                    } else {
                                                                        prescriptionTxt.setVisibility(View.GONE);
                                                                    }
                                                                }
                                                                textViewButtonPayNow.setText(getResources().getString(R.string.videovisit));
                                                                textViewButtonPayNow.setTag("Video Visit");
                                                            } else {
                                                                textViewButtonPayNow.setVisibility(View.GONE);
                                                            }
                                                            setDoctorChatpadding();
                                                        }
                                                    }
                                                    // For instant booking
                                                    else if (formList.get(i).get("status").equalsIgnoreCase("Accepted")) {
                                                        // Accepted instant video booking: decline stays
                                                        // until the booked minute passes within its hour;
                                                        // Video Visit and the prescription link show when
                                                        // paid and inside the video window.
                                                        if (checkIsOneHr) {
                                                            textViewBookingBtnDecline.setVisibility(View.GONE);
                                                            setDoctorChatpadding();
                                                        } else {
                                                            textViewBookingBtnDecline.setVisibility(View.VISIBLE);
                                                        }
                                                        if (!formList.get(i).get(Constants.TAG_PAYTOKEN).equalsIgnoreCase("") && isVideovst) {
                                                            textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                            textViewButtonPayNow.setText(getResources().getString(R.string.videovisit));
                                                            textViewButtonPayNow.setTag("Video Visit");
                                                            prescriptionTxt.setVisibility(View.VISIBLE);
                                                        } else {
                                                            textViewButtonPayNow.setVisibility(View.GONE);
                                                        }
                                                    }
                                                } else {
                                                    // In-person pending request: the main button becomes
                                                    // Accept and hides with decline once the booked
                                                    // minute passes. Accepted: decline and the main
                                                    // button hide, chat shows, and the prescription
                                                    // needs both a pay token and the video window.
                                                    if (formList.get(i).get(Constants.TAG_BOOKING_TYPE).equalsIgnoreCase("request")) {
                                                        if (formList.get(i).get("status").equalsIgnoreCase("pending")) {
                                                            prescriptionTxt.setVisibility(View.GONE);
                                                            textViewButtonPayNow.setText(getResources().getString(R.string.accept));
                                                            textViewButtonPayNow.setTag("Accept");
                                                            if (checkIsOneHr) {
                                                                textViewButtonPayNow.setVisibility(View.GONE);
                                                                textViewBookingBtnDecline.setVisibility(View.GONE);

                                                                setDoctorChatpadding();
                                                            } else {
                                                                textViewButtonPayNow.setVisibility(View.VISIBLE);
                                                            }
                                                        }
                                                        if (formList.get(i).get("status").equalsIgnoreCase("Accepted")) {
                                                            if (formList.get(i).get(Constants.TAG_PAYTOKEN).equalsIgnoreCase("")) {
                                                                prescriptionTxt.setVisibility(View.GONE);
                                                            } else {
                                                                if (isVideovst) {
                                                                    prescriptionTxt.setVisibility(View.VISIBLE);
                                                                } else {
                                                                    prescriptionTxt.setVisibility(View.GONE);
                                                                }
                                                            }
                                                            textViewBookingBtnDecline.setVisibility(View.GONE);
                                                            setDoctorChatpadding();
                                                            textViewBookingBtnAccept.setVisibility(View.VISIBLE);
                                                            textViewButtonPayNow.setVisibility(View.GONE);
                                                        }
                                                    } else {
                                                        // For instant booking
                                                        if (formList.get(i).get("status").equalsIgnoreCase("Accepted")) {
                                                            // Accepted in-person instant booking: prescription
                                                            // inside the video window only; decline stays until
                                                            // the booked minute passes; the main button is
                                                            // always hidden.
                                                            if (isVideovst) {
                                                                prescriptionTxt.setVisibility(View.VISIBLE);
                                                            } else {
                                                                prescriptionTxt.setVisibility(View.GONE);
                                                            }

                                                            if (checkIsOneHr) {
                                                                textViewBookingBtnDecline.setVisibility(View.GONE);
                                                                setDoctorChatpadding();
                                                            } else {
                                                                textViewBookingBtnDecline.setVisibility(View.VISIBLE);
                                                            }
                                                            textViewButtonPayNow.setVisibility(View.GONE);
                                                        }
                                                    }
                                                }
                                            }

                                        }
                                        // Doctors see the patient's photo, with the person
                                        // placeholder when the URL is empty and while loading or
                                        // on error.
                                        if (formList.get(i).get("user_image").equalsIgnoreCase("")) {
                                            roundedImageViewPhoto.setImageResource(R.drawable.menplaceholder);
                                        } else {
                                            Picasso.get().load(formList.get(i).get("user_image")).error(R.drawable.menplaceholder).placeholder(R.drawable.menplaceholder).fit().centerCrop().into(roundedImageViewPhoto);
                                        }
                                        // Same comma join of reason names as in the patient
                                        // branch.
                                        try {

                                            if (!formList.get(i).get("booking_reason").equalsIgnoreCase("")) {

                                                JSONArray array = new JSONArray(formList.get(i).get("booking_reason"));

                                                String strReason = "";
                                                for (int k = 0; k < array.length(); k++) {
                                                    if (array.length() - 1 == k) {
                                                        strReason += (strReason.equalsIgnoreCase("") ? "" : ",") + array.getJSONObject(k).getString("name");
                                                    } else if (strReason.equalsIgnoreCase("")) {
                                                        strReason = array.getJSONObject(k).getString("name");
                                                    } else {
                                                        strReason += "," + array.getJSONObject(k).getString("name");
                                                    }

                                                }


                                                textViewBookingReason.setText(strReason);
                                            } else {
                                                textViewBookingReason.setText("");
                                            }
                                        } catch (Exception e) {
                                            Log.e(TAG, "-doctor " + e.toString());
                                        }

                                    }
                                }

                            } else if (status.equalsIgnoreCase("error")) {
                                // Shows the disabled dialog only when no MeetDocApplication.dialog
                                // is currently showing, so repeated loads do not stack dialogs.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(BookingDetails.this, DefensiveClass.optString(jsonObject, "message"));
                                }
                            } else {
                                // Any status other than "true" or "error" blanks the main text
                                // fields and toasts the server's message.
                                textViewBookingDate.setText("");
                                textViewBookingTime.setText("");
                                textViewBookingSpl.setText("");
                                textViewBookingLocation.setText("");
                                textViewBookingName.setText("");
                                textViewBookingPrice.setText("");
                                textViewPolicyName.setText("");
                                MeetDocApplication.normalToast(BookingDetails.this, DefensiveClass.optString(jsonObject, "message"));


                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure only hides the loading indicator; the content area stays
                // hidden.
                Logger.e("ErrorResponse", "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("type", GetSet.getUserType());
                // The first request sends the intent map's booking_id; later ones send the server
                // map's.
                params.put("booking_id", listDetails.get("booking_id"));
                // Language comes from the "LangPref" file, defaulting to "en" when no code is
                // saved.
                SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                String language = prefs.getString("language_code", "en");
                params.put("language", language);

                Log.e("parameters", " Filter api " + params.toString());
                return params;
            }
        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Gives the chat button weight-1, full-width parameters with 20 dp side and 10 dp top and
     * bottom margins, converted to pixels for the device; it is called whenever the sibling cancel
     * or pay buttons are hidden.
     */
    public void setpadding() {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        int left = MeetDocApplication.dpToPx(getApplicationContext(), 20);
        int right = MeetDocApplication.dpToPx(getApplicationContext(), 20);
        int top = MeetDocApplication.dpToPx(getApplicationContext(), 10);
        int bottom = MeetDocApplication.dpToPx(getApplicationContext(), 10);
        params.setMargins(left, top, right, bottom);
        textViewBookingChat.setLayoutParams(params);
    }

    /**
     * Same parameters as setpadding, applied to the accept/chat button instead; called when
     * decline or the main button is hidden on that row.
     */
    public void setDoctorChatpadding() {
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        int left = MeetDocApplication.dpToPx(getApplicationContext(), 20);
        int right = MeetDocApplication.dpToPx(getApplicationContext(), 20);
        int top = MeetDocApplication.dpToPx(getApplicationContext(), 10);
        int bottom = MeetDocApplication.dpToPx(getApplicationContext(), 10);
        params.setMargins(left, top, right, bottom);
        textViewBookingBtnAccept.setLayoutParams(params);
    }

    /**
     * Returns epoch milliseconds as a decimal string. The GMT calendar does not change the value,
     * since epoch time does not depend on the zone. Any exception returns an empty string.
     */
    public String getCurrentTimeStamp() {
        try {
            Date dateTmp = new Date();
            Log.e("getCurrentTi", "-" + dateTmp.getTime());

            long currentTime = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
            String timeStamp = String.valueOf(currentTime);

            return timeStamp;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Acts only for the main button, dispatching on its tag compared ignoring case: "Pay", "Video
     * Visit" or "Accept".
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textViewButtonPayNow) {

            if (textViewButtonPayNow.getTag().toString().equalsIgnoreCase("Pay")) {
                // Copies the user ID and the booking's IDs, amounts, currency codes and publish
                // key from listDetails into the map handed to the payment screen, along with the
                // slot type as "wayType" and "pendingpay" as the payment type.
                HashMap<String, String> map = new HashMap<>();
                map.put(Constants.TAG_USERID, GetSet.getUserId());
                map.put("doctor_id", listDetails.get("doctor_id"));
                map.put(Constants.TAG_STRIPE_PUBLISHKEY, listDetails.get(Constants.TAG_STRIPE_PUBLISHKEY));
                map.put("grand_total", listDetails.get("grand_total"));
                map.put("doctor_fees", listDetails.get("doctor_fees"));
                map.put("sitefees", listDetails.get("sitefees"));
                map.put("tax", listDetails.get("tax"));
                map.put("currency", listDetails.get("currency"));
                map.put("booking_id", listDetails.get("booking_id"));
                map.put("language", "en");
                map.put("currencycode", listDetails.get("currencycode"));
                map.put("convertedcurrencycode", listDetails.get("convertedcurrencycode"));
                map.put("price", listDetails.get("price"));

                Log.e("paymentPend", "-" + map.toString());

                Intent paymentIntent = new Intent(BookingDetails.this, StripeActivity.class);
                paymentIntent.putExtra(Constants.TAG_DATA, map);
                paymentIntent.putExtra("wayType", listDetails.get(Constants.TAG_SLOTBOOKING_TYPE));
                paymentIntent.putExtra("paymenttype", "pendingpay");
                startActivity(paymentIntent);
            } else if (textViewButtonPayNow.getTag().toString().equalsIgnoreCase("Video Visit")) {
                // Both roles take the same path here; checkRoom decides whether to start a new
                // room or join an existing one.
                if (GetSet.getUserType().equalsIgnoreCase("user")) {
                    progressDialog.show();
                    checkRoom();
                } else if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                    progressDialog.show();
                    checkRoom();
                }
            } else if (textViewButtonPayNow.getTag().toString().equalsIgnoreCase("Accept")) {
                // Accept only acts for doctors; patients tapping a button tagged Accept get no
                // effect.
                if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                    progressDialog.show();
                    cancelAcceptBooking("accepted");
                }
            }
        }
    }

    /**
     * True only when every listed permission is granted: it returns false at the first missing
     * one, and false for an empty array because the flag starts false. With camera granted but
     * microphone not, it returns false at the second entry.
     */
    private boolean checkPermissions(String[] permissions, BookingDetails bookingDetails) {
        boolean print = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(bookingDetails, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
            else print = true;
        }
        return print;
    }

    /**
     * Asks the server for the call room of this booking, sending the user as sender and the
     * booking ID as chat_id. On status "true" it stores room_id in listDetails and opens the call
     * screen: with call status "create" it sends from this side, otherwise it joins as receiver.
     * Other statuses toast the server message. The dialog shown by onClick is dismissed in both
     * callbacks.
     */
    private void checkRoom() {
        StringRequest jreq = new StringRequest(Request.Method.POST, "https://api.clinicapp.example/api/checkchatroom", new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                Log.v("Param", "checkApiRes" + jsonObject);
                try {
                    progressDialog.dismiss();

                    JSONObject jobj1 = new JSONObject(jsonObject);
                    String result = DefensiveClass.optString(jobj1, "status");
                    // listDetails, now including room_id, is what the call screen receives as the
                    // "data" extra.
                    if (result.equalsIgnoreCase("true")) {

                        Log.e("checkReceiveId", "-" + listDetails.get("user_id"));
                        String call_status = DefensiveClass.optString(jobj1, "call_status");
                        String room_id = DefensiveClass.optString(jobj1, "room_id");

                        listDetails.put("room_id", room_id);
                        // A "create" status means this side starts the call: patients target the
                        // doctor's ID, doctors the user ID key, both with "send" and the returned
                        // room ID.
                        if (call_status.equalsIgnoreCase("create")) {
                            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                                // Patients also fire callApi; it runs asynchronously, and the call
                                // screen opens without waiting for its reply.
                                callApi();
                                if (NetworkReceiver.isConnected()) {
                                    AppRTCUtils rtcUtils = new AppRTCUtils(getApplicationContext());

                                    Intent intent = rtcUtils.connectToRoom(listDetails.get("doctor_id"), "send", "video", room_id);
                                    intent.putExtra("data", listDetails);
                                    intent.putExtra("wayType", "patient");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                                }

                            } else {
                                // Each launch is gated on NetworkReceiver.isConnected(); when it
                                // is false only the poor-connection toast appears and no screen
                                // opens.
                                if (NetworkReceiver.isConnected()) {
                                    AppRTCUtils rtcUtils = new AppRTCUtils(getApplicationContext());

                                    Intent intent = rtcUtils.connectToRoom(listDetails.get(Constants.TAG_USERID), "send", "video", room_id);
                                    intent.putExtra("data", listDetails);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                            Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    startActivity(intent);

                                } else {
                                    Toast.makeText(getApplicationContext(), getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                                }

                            }
                        } else {
                            // Any other call status joins the existing room as "receive",
                            // targeting the other party: doctor_id for patients, the user ID key
                            // for doctors, plus the room ID and platform extras.
                            if (NetworkReceiver.isConnected()) {
                                AppRTCUtils rtcUtils = new AppRTCUtils(getApplicationContext());

                                Intent intent = rtcUtils.connectToRoom(listDetails.get(GetSet.getUserType().equalsIgnoreCase("user") ? "doctor_id" : Constants.TAG_USERID), "receive", "video", room_id);
                                intent.putExtra("data", listDetails);
                                intent.putExtra("room_id", room_id);
                                intent.putExtra("platform", "android");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                        Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                startActivity(intent);
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                            }

                        }
                    } else {
                        String message = DefensiveClass.optString(jobj1, "message");
                        Toast.makeText(BookingDetails.this, message, Toast.LENGTH_SHORT).show();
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
                VolleyLog.d("TAG", "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_SENDER_ID, GetSet.getUserId());
                // The chat_id parameter carries the booking ID.
                params.put("chat_id", listDetails.get("booking_id"));
                SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);


                Log.v("TAG", "checkApirooms: " + params);
                return params;
            }
        };

        // Queued under TAG, which lets requests be grouped by this activity's name in the request
        // queue.
        MeetDocApplication.getInstance().addToRequestQueue(jreq, TAG);
    }

    /**
     * Posts a call request from the patient to the doctor with platform "android" and trigger type
     * "request". The reply is parsed and logged, and failures are only logged.
     */
    private void callApi() {

        StringRequest jreq = new StringRequest(Request.Method.POST, "https://api.clinicapp.example/api/makecall", new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonObject) {
                Log.v("Param", "callApiRes" + jsonObject);
                try {
                    JSONObject jobj1 = new JSONObject(jsonObject);
                    String res = DefensiveClass.optString(jobj1, "status");
                    res.equalsIgnoreCase("true");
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
                VolleyLog.d("TAG", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_SENDER_ID, GetSet.getUserId());
                params.put(Constants.TAG_RECEIVER_ID, listDetails.get("doctor_id"));
                params.put("platform", "android");
                // The room_id parameter is filled with the booking ID from the current map.
                params.put("room_id", listDetails.get("booking_id"));
                params.put("trigger_type", "request");
                SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);

                Log.v("TAG", "requestcallapi: " + params);
                return params;
            }
        };

        MeetDocApplication.getInstance().addToRequestQueue(jreq, TAG);
    }


}
