/*
 * Shows one listing fetched by the list_id extra and lets the user book it, either as a night
 * range or as an hourly slot on one day. onCreate binds the views and starts two requests:
 * getPayPalId stores the user's email state in Constants.EMAIL_VERIFIED, and loadData fills
 * detailArray and similarArray, after which setData fills the screen and parses the nested JSON
 * strings into amenities, safety items, disabled days and hourly bookings. The booking buttons
 * call chooseDates, which builds a Caldroid calendar dialog. Its onSelectDate opens
 * setNightBottomSheetDialog or setHourBottomSheetDialog, and the hour list reports back through
 * oncallback. Each confirmed path starts ProceedToPay, or ContactHost when toHost is set, and only
 * when EMAIL_VERIFIED is "true".
 */
package com.pritario.app.meetdoc;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.AutoScrollViewPager;
import com.pritario.app.external.CustomRatingBar;
import com.pritario.app.external.LocaleManager;
import com.pritario.app.external.MapCircle;
import com.pritario.app.helper.PicassoLoader;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.HourChooseAdapter;
import com.roomorama.caldroid.MyDialogCloseListener;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableSet;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceDetail extends AppCompatActivity implements View.OnClickListener, MyDialogCloseListener, HourChooseAdapter.onClickInterface {

    public static final String TAG = "PlaceDetail";
    /**
     * Set to this activity in onCreate. The read-more spans use it to resolve their accent colour
     * because they have no view context of their own.
     */
    static Context context;
    /**
     * Flat map of listing fields from ApiParsing.getPlaceDetail. Nested lists such as amenities,
     * safety_features, booked_dates, list_photos and hours_availabletime stay as JSON strings and
     * are parsed where they are used. It is cleared on every listdetail response and is sent whole
     * to the payment and contact screens.
     */
    HashMap<String, String> detailArray = new HashMap<>();
    ImageView back, addCount, subCount, share, checkinout, hostImage;
    CollapsingToolbarLayout collapsingToolbar;
    AppBarLayout appBarLayout;
    TextView listings, placeName, guestCount, roomCount, bedCount, placeType, hostName, minimumStay, cancellationPolicy, availability, mapAddress,
            description, safetyMore, contactHost, guest, bookTrip, viewRules, rulesText, bathCount, amenitiesCount, maximumStay;
    CustomRatingBar rating, reviewRating;
    Dialog progressDialog;
    AutoScrollViewPager viewPager;
    ViewPagerAdapter adapter;
    LinearLayout checkInOutLay, similarLayout, mainLay, reviewLay, mapCircle, bookingSpinlay;
    int imageHeight, rightPadding, leftPadding, amenitiesWidth;
    RecyclerView recyclerView, amenitiesList;
    GridLayoutManager amenitiesManager;
    AmenitiesAdapter amenitiesAdapter;
    /**
     * Static, so it is shared by every PlaceDetail instance. onCreate gives each instance a fresh
     * list, and SimilarAdapter holds the same list reference it was built with.
     */
    static ArrayList<HashMap<String, String>> similarArray = new ArrayList<>();
    /**
     * Time slots for the day picked on an hourly listing. setHourBottomSheetDialog rebuilds it
     * each time, and HourChooseAdapter renders it; each entry has time, currency and
     * duration_type.
     */
    static ArrayList<HashMap<String, String>> hourlyPriceArray = new ArrayList<>();
    /**
     * Rebuilt by setSimilarAdapter on every listdetail response that yields at least one similar
     * listing.
     */
    static SimilarAdapter similarAdapter;
    AVLoadingIndicatorView loading;
    ViewPager similarList;
    ImageView map;
    static ImageView like;
    ImageView play;
    TextView checkInTime, checkOutTime, hourlyTime;
    RelativeLayout bookingLay, houserulesLay, reportLay, videoView, contactHostlay, availabilityLay, minimumStayLay, maximumStayLay, readAllLAy;
    Spinner bookingSpin;
    int similarHeight;
    Display display;
    int screenWidth;
    /**
     * disabled takes one of "both", Constants.TAG_EMAIL, "paypal" or "false" once the dashboard
     * response arrives, and it starts as "false".
     */
    String listId = "", disabled = "false";
    NestedScrollView scroll;
    ArrayList<HashMap<String, String>> amenitiesData = new ArrayList<>(), safetyData = new ArrayList<>();
    /**
     * Days that the calendar disables. Entries come from booked_dates (nights, and hourly bookings
     * without slot data), from special dates whose status is Blocked, and from the one-time end
     * date. Each add is guarded by contains, which compares Date milliseconds, so the same day is
     * not stored twice.
     */
    ArrayList<Date> bookedDates = new ArrayList<>();
    /**
     * Per-day stamps of the current selection. For a night range it holds every day from start
     * through checkout inclusive, so the night count is size - 1; for an hourly pick it holds the
     * one chosen day.
     */
    ArrayList<Long> selectedTimeStamps = new ArrayList<>();
    /**
     * Calendar selection, holding either only the start date or the start and end dates of a
     * range.
     */
    ArrayList<Date> selectedDates = new ArrayList<>();
    /**
     * Days that carry a non-blocked special price, as Date values, parallel to specialDates.
     */
    ArrayList<Date> specialDateAry = new ArrayList<>();
    /**
     * Every calendar entry parsed by addSpecialDates, including its status, price and notes, kept
     * whole.
     */
    ArrayList<HashMap<String, String>> specialAry = new ArrayList<>();
    /**
     * Non-blocked special days as a date string plus price. The date string is the java.sql.Date
     * text produced by getDate.
     */
    ArrayList<HashMap<String, String>> specialDates = new ArrayList<>();
    /**
     * Hourly bookings that carry their own hours_availabletime JSON, keyed by the same date string
     * setHourBottomSheetDialog builds, so a match swaps in that day's slot list.
     */
    ArrayList<HashMap<String, String>> bookedHourDates = new ArrayList<>();
    CaldroidFragment calendar;
    /**
     * Shared dd-MM-yyyy formatter. addBookedDates and addSpecialDates switch it to GMT before they
     * format range ends, and onSelectDate uses the same instance to expand a picked range.
     */
    DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * Short English day names are used, so the "Fri" and "Sat" checks in setNightBottomSheetDialog
     * hold whatever the device language is.
     */
    DateFormat dayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);
    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    /**
     * hourlyBasis and nightlyBasis come from duration_type; when both are false the check-in
     * button only shows a toast. toHost is set by the contact-host click and cleared when the next
     * booking intent is built. isOnetime is set when the listing has a start_date.
     */
    boolean hourlyBasis = false, nightlyBasis = false, toHost = false, isOnetime = false;
    /**
     * Guest count on the main screen, kept between 1 and the listing's accommodates value by the
     * plus and minus handlers.
     */
    int countValue = 1;
    TextView startDate, endDate, clear, reportListing, readAll, reviewUserName, reviewTime, reviewMessage, durationTypeView, review, dateHour;
    LinearLayout calendar_selected_date;

    ImageView leftButton, rightButton, close;
    static ImageView reviewUserImage;
    TextView save;
    int thisMonth;
    /**
     * tempFrom and tempTo are the start and end of the current night selection. The onetime pair
     * is the fixed booking window parsed in chooseDates and reused when the calendar is reset or a
     * range is completed.
     */
    Date tempFrom = null, tempTo = null, onetimeStartDate = null, onetimeEndDate = null;
    Date tempStart, tempEnd;
    WebView webView;
    /**
     * Dashboard fields for the current user, merged in by getPayPalId with putAll, so a later
     * response overwrites matching keys.
     */
    HashMap<String, String> datas = new HashMap<>();
    BottomSheetDialog bottomSheetDialog;
    View bottomSheetView;
    /**
     * Read by the night sheet's proceed handler only when bookingLay is visible, indexed by the
     * spinner's selected position.
     */
    ArrayList<String> bookingAry = new ArrayList();
    String durationType = "";

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context with the locale from LocaleManager before any resource is loaded,
        // so inflated layouts and getString use the chosen language.
        super.attachBaseContext(LocaleManager.setLocale(context));
        Log.d(TAG, "attachBaseContext");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.place_detail);
        // Registered here and again in onResume, and removed in onPause, so the receiver follows
        // the activity's foreground state.
        MeetDocApplication.registerReceiver(PlaceDetail.this);

        loading = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicator);
        scroll = (NestedScrollView) findViewById(R.id.scrollView);
        back = (ImageView) findViewById(R.id.back);
        similarLayout = (LinearLayout) findViewById(R.id.similarLayout);
        checkinout = (ImageView) findViewById(R.id.checkinout);
        hostImage = (ImageView) findViewById(R.id.hostImage);
        subCount = (ImageView) findViewById(R.id.subCount);
        addCount = (ImageView) findViewById(R.id.addCount);
        listings = (TextView) findViewById(R.id.listings);
        placeName = (TextView) findViewById(R.id.placeName);
        guestCount = (TextView) findViewById(R.id.guestCount);
        roomCount = (TextView) findViewById(R.id.roomCount);
        bedCount = (TextView) findViewById(R.id.bedCount);
        placeType = (TextView) findViewById(R.id.placeType);
        hostName = (TextView) findViewById(R.id.hostName);
        minimumStay = (TextView) findViewById(R.id.minimumStay);
        cancellationPolicy = (TextView) findViewById(R.id.cancellationPolicy);
        availability = (TextView) findViewById(R.id.availability);
        map = (ImageView) findViewById(R.id.map);
        description = (TextView) findViewById(R.id.description);
        mapAddress = (TextView) findViewById(R.id.mapAddress);
        safetyMore = (TextView) findViewById(R.id.safetyMore);
        contactHost = (TextView) findViewById(R.id.contactHost);
        amenitiesList = (RecyclerView) findViewById(R.id.amenitiesList);
        guest = (TextView) findViewById(R.id.guest);
        like = (ImageView) findViewById(R.id.like);
        share = (ImageView) findViewById(R.id.location);
        bookTrip = (TextView) findViewById(R.id.bookTrip);
        similarList = (ViewPager) findViewById(R.id.similarList);
        viewRules = (TextView) findViewById(R.id.viewRules);
        rulesText = (TextView) findViewById(R.id.rulesText);
        bookingLay = (RelativeLayout) findViewById(R.id.bookingLay);
        bookingSpin = (Spinner) findViewById(R.id.bookingSpin);
        checkInOutLay = (LinearLayout) findViewById(R.id.checkInOutLay);
        checkInTime = (TextView) findViewById(R.id.checkInTime);
        checkOutTime = (TextView) findViewById(R.id.checkOutTime);
        hourlyTime = (TextView) findViewById(R.id.hourlyTime);
        bookingSpinlay = (LinearLayout) findViewById(R.id.bookingspinlay);
        mainLay = (LinearLayout) findViewById(R.id.mainLay);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsingToolbar);
        mapCircle = (LinearLayout) findViewById(R.id.mapCircle);
        houserulesLay = (RelativeLayout) findViewById(R.id.houserulesLay);
        reportListing = (TextView) findViewById(R.id.reportListing);
        readAll = (TextView) findViewById(R.id.readAll);
        reviewUserName = (TextView) findViewById(R.id.reviewUserName);
        reviewRating = (CustomRatingBar) findViewById(R.id.reviewRating);
        reviewMessage = (TextView) findViewById(R.id.reviewMessage);
        reviewTime = (TextView) findViewById(R.id.reviewTime);
        reviewLay = (LinearLayout) findViewById(R.id.reviewLay);
        reviewUserImage = (ImageView) findViewById(R.id.reviewUserImage);
        durationTypeView = (TextView) findViewById(R.id.durationType);
        rating = (CustomRatingBar) findViewById(R.id.rating);
        review = (TextView) findViewById(R.id.review);
        reportLay = (RelativeLayout) findViewById(R.id.reportLay);
        videoView = (RelativeLayout) findViewById(R.id.videoView);
        webView = (WebView) findViewById(R.id.webView);
        play = (ImageView) findViewById(R.id.play);
        contactHostlay = (RelativeLayout) findViewById(R.id.contactHostlay);
        availabilityLay = (RelativeLayout) findViewById(R.id.availabilityLay);
        bathCount = (TextView) findViewById(R.id.bathCount);
        minimumStayLay = (RelativeLayout) findViewById(R.id.minimumStayLay);
        amenitiesCount = (TextView) findViewById(R.id.amenitiesCount);
        maximumStay = (TextView) findViewById(R.id.maximumStay);
        maximumStayLay = (RelativeLayout) findViewById(R.id.maximumStayLay);
        readAllLAy = (RelativeLayout) findViewById(R.id.readAllLAy);
        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        // Keeps two photo pages on each side of the current one alive, so auto-scroll and swipes
        // do not reload images already shown.
        viewPager.setOffscreenPageLimit(2);
        webView.getSettings();
        webView.setBackgroundColor(Color.BLACK);

        // The activity must be started with extras; list_id is sent as a request parameter by
        // loadData and by the report actions.
        Bundle bundle = getIntent().getExtras();
        listId = bundle.getString("list_id");

        context = this;
        // Each instance starts with its own list, so opening a similar listing does not render the
        // previous screen's similar items.
        similarArray = new ArrayList<>();
        reviewRating.setIndicator(true);
        rating.setIndicator(true);

        // In right-to-left layouts the back arrow is turned 180 degrees so it still points toward
        // the start edge.
        if (MeetDocApplication.isRTL(PlaceDetail.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setOnClickListener(this);
        checkinout.setOnClickListener(this);
        addCount.setOnClickListener(this);
        subCount.setOnClickListener(this);
        cancellationPolicy.setOnClickListener(this);
        contactHost.setOnClickListener(this);
        like.setOnClickListener(this);
        share.setOnClickListener(this);
        availability.setOnClickListener(this);
        bookTrip.setOnClickListener(this);
        viewRules.setOnClickListener(this);
        safetyMore.setOnClickListener(this);
        reportListing.setOnClickListener(this);
        readAllLAy.setOnClickListener(this);
        play.setOnClickListener(this);
        hostImage.setOnClickListener(this);
        amenitiesCount.setOnClickListener(this);
        reviewUserImage.setOnClickListener(this);
        reviewUserName.setOnClickListener(this);
        // The photo pager takes part in nested scrolling with the app bar, while the amenity grid
        // does not, so the grid never scrolls on its own inside the NestedScrollView.
        ViewCompat.setNestedScrollingEnabled(viewPager, true);
        amenitiesList.setNestedScrollingEnabled(false);

        // Only the loading indicator is visible until setData runs; the error path hides the
        // indicator but leaves mainLay hidden.
        loading.setVisibility(View.VISIBLE);
        mainLay.setVisibility(View.GONE);
        bookTrip.setVisibility(View.GONE);
        share.setVisibility(View.VISIBLE);
        share.setImageResource(R.drawable.share);
        // Created hidden here; undoReportList shows it while its request runs and dismisses it in
        // both callbacks.
        progressDialog = MeetDocApplication.showProgressBar(PlaceDetail.this, getString(R.string.undo_reporting));

        display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        // Similar-listing image height is half the screen width, for example 1080 px wide gives
        // 540 px.
        similarHeight = (screenWidth * 50) / 100;
        // Five amenity cells share the width left after 50 dp. If 50 dp converts to 150 px on a
        // 1080 px screen, each cell is (1080 - 150) / 5 = 186 px.
        amenitiesWidth = (screenWidth - MeetDocApplication.dpToPx(PlaceDetail.this, 50)) / 5;
        imageHeight = MeetDocApplication.dpToPx(PlaceDetail.this, 240);
        leftPadding = MeetDocApplication.dpToPx(PlaceDetail.this, 15);
        rightPadding = MeetDocApplication.dpToPx(PlaceDetail.this, 15);
        // Both requests are asynchronous and independent, so the dashboard flags may arrive before
        // or after the listing data.
        getPayPalId();
        loadData();

        // Tints the toolbar icons by how far the app bar has collapsed: dark over the toolbar
        // colour, white over the header image.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The header counts as collapsed once its visible height falls below twice the
                // minimum height. With height 600 and minimum 168 that happens when the offset
                // drops below -264.
                if (collapsingToolbar.getHeight() + verticalOffset < 2 * ViewCompat.getMinimumHeight(collapsingToolbar)) {
                    // Collapsed
                    back.setColorFilter(getResources().getColor(R.color.primary_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
                    like.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
                    share.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
                } else {
                    // Not collapsed
                    back.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    like.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    share.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                }
            }
        });
    }

    /**
     * Five-column grid; the adapter itself caps the visible items at five and amenitiesCount shows
     * the remainder.
     */
    private void setAmenitiesAdapter() {
        amenitiesList.setHasFixedSize(true);
        amenitiesManager = new GridLayoutManager(PlaceDetail.this, 5);
        amenitiesList.setLayoutManager(amenitiesManager);
        amenitiesAdapter = new AmenitiesAdapter(PlaceDetail.this, amenitiesData);
        amenitiesList.setAdapter(amenitiesAdapter);
    }

    /**
     * A new adapter is attached on each response that yields similar listings, and each card takes
     * 80 percent of the pager width.
     */
    private void setSimilarAdapter() {
        similarAdapter = new SimilarAdapter(PlaceDetail.this, similarArray);
        similarList.setAdapter(similarAdapter);
        // The gap between cards equals the 15 dp right padding computed in onCreate.
        similarList.setPageMargin(rightPadding);
    }

    /**
     * Posts user_id and list_id to the listing endpoint. A blocked listing closes the screen;
     * otherwise the similar listings are refreshed, setData fills the views, and the similar
     * section is shown only when at least one item exists. onCreate and onResume both call it, so
     * it runs again on every return to this screen.
     */
    private void loadData() {
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/api/listdetail", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Response: " + response);
                // Both maps are emptied before parsing, so a new response fully replaces the
                // previous listing fields and amenities.
                detailArray.clear();
                amenitiesData.clear();
                ApiParsing parsing = new ApiParsing(PlaceDetail.this);
                detailArray.putAll(parsing.getPlaceDetail(response));
                // block equal to "yes", in any case, shows a toast and finishes without filling
                // any view.
                if (detailArray.get("block") != null && detailArray.get("block").equalsIgnoreCase("yes")) {
                    MeetDocApplication.normalToast(PlaceDetail.this, getString(R.string.listing_blocked));
                    detailArray.clear();
                    finish();
                } else {
                    // When similar_listing is empty, similarArray is left as it was rather than
                    // cleared.
                    if (!detailArray.get("similar_listing").equals("")) {
                        similarArray.clear();
                        similarArray.addAll(parsing.getListings(response, "similar"));
                    }
                    setData();
                    if (similarArray.size() == 0) {
                        similarLayout.setVisibility(View.GONE);
                    } else {
                        setSimilarAdapter();
                        similarLayout.setVisibility(View.VISIBLE);
                    }
                    // With exactly one card a fake drag is started; ViewPager ignores real drag
                    // gestures while a fake drag is in progress, so the single card cannot be
                    // swiped.
                    if (similarArray.size() == 1) {
                        similarList.beginFakeDrag();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.setVisibility(View.GONE);
                MeetDocApplication.normalToast(PlaceDetail.this, getString(R.string.something_went_wrong));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", GetSet.getUserId());
                map.put("list_id", listId);
                Logger.v("map", "map=" + map);
                return map;
            }
        };
        // 20-second timeout and zero retries, so a slow or failed request goes straight to the
        // error listener.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Fills every section from detailArray and parses its nested JSON. An empty map hides the
     * content. Several lookups call methods on the value directly, so those keys must be present
     * in a non-empty response.
     */
    private void setData() {
        if (!detailArray.isEmpty()) {
            // duration_type drives the rest of the screen: "perhour" and "pernight", in any case,
            // set the two basis flags, and addBookedDates later reads durationType to decide how
            // booked ranges are stored.
            durationType = detailArray.get("duration_type");
            hourlyBasis = durationType.equalsIgnoreCase("perhour");
            nightlyBasis = durationType.equalsIgnoreCase("pernight");
            Picasso.get().load(detailArray.get("host_image")).placeholder(R.mipmap.app_icon).fit().centerCrop().into(hostImage);
            placeName.setText(detailArray.get("list_name"));
            guestCount.setText(detailArray.get("accommodates") + " " + getString(R.string.guests));
            roomCount.setText(detailArray.get("bedrooms") + " " + getString(R.string.bedrooms));
            bedCount.setText(detailArray.get("beds") + " " + getString(R.string.beds));
            bathCount.setText(detailArray.get("bathrooms") + " " + getString(R.string.bathrooms));
            placeType.setText(detailArray.get("room_type") + " " + getString(R.string.center_fullstop) + " " + detailArray.get("property_type"));
            guest.setText(countValue + " " + getString(R.string.guest));
            listings.setText(detailArray.get("currency") + " " + detailArray.get("price"));

            durationTypeView.setText(MeetDocApplication.translateString(PlaceDetail.this, detailArray.get("duration_type"), "duration_type"));
            description.setText(detailArray.get("description"));
            cancellationPolicy.setText(detailArray.get("cancellation_type"));

            // Check-in and check-out times and the stay limits are shown only for night listings
            // that have a night_availabletime value.
            if (durationType.equalsIgnoreCase("pernight") &&
                    detailArray.get("night_availabletime") != null &&
                    !detailArray.get("night_availabletime").equalsIgnoreCase("")) {
                checkInOutLay.setVisibility(View.VISIBLE);
                // The value is split on "-", for example "14:00-11:00" gives check-in 14:00 and
                // check-out 11:00.
                String[] times = detailArray.get("night_availabletime").split("-");
                checkInTime.setText(times[0]);
                checkOutTime.setText(times[1]);
                minimumStayLay.setVisibility(View.VISIBLE);
                maximumStayLay.setVisibility(View.VISIBLE);
            }
            // Posted so it runs after the text has been laid out; only descriptions longer than
            // 120 characters are replaced by the truncated read-more form.
            description.post(new Runnable() {
                @Override
                public void run() {
                    if (description != null) {
                        if (description.length() > 120) {
                            addReadMore(description.getText().toString(), description);
                        }
                    }
                }
            });

            // The host name becomes the clickable tail after the "hosted by" label; see
            // linkTextView.
            linkTextView(this, hostName, getString(R.string.hostedby), detailArray.get("host_name"));
            mainLay.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            setViewPagerAdapter();

            // Stay limits are filled only for night listings. A value of 0 or 1 uses the singular
            // word, so "1" shows as "1 night" and "3" as "3 nights".
            if (durationType.equals("pernight") &&
                    !detailArray.get("minimum_stay").equals("") &&
                    !detailArray.get("minimum_stay").equals(null)) {
                if (detailArray.get("minimum_stay") != null && !detailArray.get("minimum_stay").equals("") && Integer.parseInt(detailArray.get("minimum_stay")) <= 1) {
                    minimumStay.setText(detailArray.get("minimum_stay") + " " + getString(R.string.night));
                } else {
                    minimumStay.setText(detailArray.get("minimum_stay") + " " + getString(R.string.nights));
                }
                if (detailArray.get("maximum_stay") != null && !detailArray.get("maximum_stay").equals("") && Integer.parseInt(detailArray.get("maximum_stay")) <= 1) {
                    maximumStay.setText(detailArray.get("maximum_stay") + " " + getString(R.string.night));
                } else {
                    maximumStay.setText(detailArray.get("maximum_stay") + " " + getString(R.string.nights));
                }
            }



            // The rules row is hidden when home_rules is empty; it is never shown again here once
            // hidden.
            if (detailArray.get("home_rules").equalsIgnoreCase("")) {
                houserulesLay.setVisibility(View.GONE);
            }

            if (!detailArray.get("video_url").equalsIgnoreCase("")) {
                videoView.setVisibility(View.VISIBLE);
            } else {
                videoView.setVisibility(View.GONE);
            }

            // When the signed-in user is the host, the booking, contact, availability and report
            // rows are hidden. For any other user the button reads instant book or check
            // availability according to instant_book.
            if (GetSet.getUserId().equals(detailArray.get("host_id"))) {
                bookTrip.setVisibility(View.GONE);
                contactHostlay.setVisibility(View.GONE);
                availabilityLay.setVisibility(View.GONE);
                reportLay.setVisibility(View.GONE);
            } else {
                bookTrip.setVisibility(View.VISIBLE);
                like.setVisibility(View.VISIBLE);
                reportLay.setVisibility(View.VISIBLE);

                if (detailArray.get("instant_book").equals("true"))
                    bookTrip.setText(getResources().getString(R.string.instant_book));
                else
                    bookTrip.setText(getResources().getString(R.string.check_availability));
            }

            // A non-empty start_date marks a one-time listing; chooseDates then limits the
            // calendar to the start_date to end_date window.
            if (detailArray.get("start_date") != null && !detailArray.get("start_date").equals("")) {
                isOnetime = true;
            }

            // A review count of "0" hides every review widget. Otherwise the average rating fills
            // both bars and the most recent review's fields fill the preview row.
            if (detailArray.get("total_review").equalsIgnoreCase("0")) {
                reviewLay.setVisibility(View.GONE);
                review.setVisibility(View.GONE);
                rating.setVisibility(View.GONE);
            } else {
                reviewLay.setVisibility(View.VISIBLE);
                rating.setVisibility(View.VISIBLE);
                review.setVisibility(View.VISIBLE);
                review.setText(detailArray.get("total_review"));
                rating.setRating(Float.parseFloat(detailArray.get("average_rating")));


                reviewUserName.setText(detailArray.get("reviewer_name"));
                // review_date is passed as a number of seconds and formatted with a day, short
                // month and year pattern.
                reviewTime.setText(MeetDocApplication.getDate(Long.parseLong(detailArray.get("review_date")), "dd MMM yyyy"));
                reviewMessage.setText(detailArray.get("user_review"));
                reviewRating.setRating(Float.parseFloat(detailArray.get("average_rating")));
                Picasso.get().load(detailArray.get("reviewer_image")).placeholder(R.mipmap.app_icon).error(R.drawable.logo).centerCrop().fit().into(reviewUserImage);

                readAll.setText(getString(R.string.read_all) + " " + detailArray.get("total_review") + " " + getString(R.string.reviews));
            }

            // A non-empty report_id means the user has already reported this listing, so the
            // button offers undo. onClick picks its action by comparing the button text with the
            // report string.
            if (detailArray.get("report_id") != null && !detailArray.get("report_id").equalsIgnoreCase("")) {
                reportListing.setText(getString(R.string.undo));
            } else {
                reportListing.setText(getString(R.string.report));
            }

            // Builds a static map image request centred on lat and lon at zoom 16, 200 by 200
            // pixels, with the key from resources.
            String mapUrl = "https://maps.googleapis.com/maps/api/staticmap?center=" + detailArray.get("lat") + "," + detailArray.get("lon") + "&zoom=16&size=200x200&maptype=roadmap" +
                    "&key=" + getString(R.string.map_key);
            Picasso.get().load(mapUrl).fit().centerCrop().into(map);
            mapAddress.setText(detailArray.get("address"));

            // Overlays a MapCircle view on the map image area; each call to setData adds one more
            // view to mapCircle.
            MapCircle circle = new MapCircle(PlaceDetail.this);
            mapCircle.addView(circle);


            // One try block covers amenities, safety items, booked dates, special dates and
            // availability, so a parse failure in one step skips every step after it.
            try {
                if (!detailArray.get("amenities").equals("") && !detailArray.get("amenities").equals("null")) {
                    // A new list replaces amenitiesData, which is why setAmenitiesAdapter runs
                    // below to bind an adapter to the new list.
                    amenitiesData = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(detailArray.get("amenities"));
                    for (int t = 0; t < jsonArray.length(); t++) {
                        HashMap<String, String> map = new HashMap<>();
                        JSONObject jsonObject = jsonArray.getJSONObject(t);
                        map.put("type_id", DefensiveClass.optString(jsonObject, "type_id"));
                        map.put("type_name", DefensiveClass.optString(jsonObject, "type_name"));
                        map.put("amenities_image", DefensiveClass.optString(jsonObject, "amenities_image"));
                        amenitiesData.add(map);
                    }
                }
                // With more than five amenities the badge shows the hidden remainder, for example
                // 8 items shows "+3". With five or fewer it shows the total, for example "4".
                if (amenitiesData.size() > 5) {
                    amenitiesCount.setText("+" + (amenitiesData.size() - 5));
                } else {
                    amenitiesCount.setText("" + amenitiesData.size());
                }


                setAmenitiesAdapter();

                // Safety items keep only type_id and type_name and are handed to
                // CancellationPolicy when safetyMore is tapped.
                if (!detailArray.get("safety_features").equals("") && !detailArray.get("safety_features").equals("null")) {
                    safetyData = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(detailArray.get("safety_features"));
                    for (int t = 0; t < jsonArray.length(); t++) {
                        HashMap<String, String> map = new HashMap<>();
                        JSONObject jsonObject = jsonArray.getJSONObject(t);
                        String typeId = DefensiveClass.optString(jsonObject, "type_id");
                        String typeName = DefensiveClass.optString(jsonObject, "type_name");
                        map.put("type_id", typeId);
                        map.put("type_name", typeName);
                        safetyData.add(map);
                    }
                }

                // Must run after durationType is set above, because addBookedDates stores night
                // and hourly bookings differently.
                if (!detailArray.get("booked_dates").equals("")) {
                    addBookedDates(detailArray.get("booked_dates"));
                }
                // Runs after the booked dates, so days with a Blocked status join the same
                // bookedDates list the calendar disables.
                if (!detailArray.get(Constants.TAG_CALENDER).equals("")) {
                    addSpecialDates(detailArray.get(Constants.TAG_CALENDER));
                }
                // Each entry overwrites tempStart and tempEnd, so after the loop they hold the
                // last availability range; the values are seconds, passed through getDate.
                if (!detailArray.get("availability").equals("")) {
                    JSONArray jsonArray = new JSONArray(detailArray.get("availability"));
                    for (int t = 0; t < jsonArray.length(); t++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(t);
                        String startDateStr = DefensiveClass.optString(jsonObject, "startdate");
                        String endDateStr = DefensiveClass.optString(jsonObject, "enddate");
                        tempStart = getDate(Long.parseLong(startDateStr));
                        tempEnd = getDate(Long.parseLong(endDateStr));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For a liked listing the heart is filled, and a second offset listener is added next
            // to the one from onCreate; both tint the same three icons on every offset change.
            if (detailArray.get("liked").equalsIgnoreCase("yes")) {
                appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // This variant tints the heart with the primary colour instead of the text
                        // colour once the header is collapsed.
                        if (collapsingToolbar.getHeight() + verticalOffset < 2 * ViewCompat.getMinimumHeight(collapsingToolbar)) {
                            // Collapsed
                            back.setColorFilter(getResources().getColor(R.color.primary_text), android.graphics.PorterDuff.Mode.SRC_ATOP);
                            like.setColorFilter(getResources().getColor(R.color.primary), PorterDuff.Mode.SRC_ATOP);
                            share.setColorFilter(getResources().getColor(R.color.primary_text), PorterDuff.Mode.SRC_ATOP);
                        } else {
                            // Not collapsed
                            back.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                            like.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                            share.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                });
                like.setImageResource(R.drawable.heart_filled);
            } else {
                like.setImageResource(R.drawable.heart);
            }
        } else {
            mainLay.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the first 120 characters followed by "... Read more", with the last 10 characters, "
     * Read more", made clickable. A 300-character text becomes 133 characters with the span
     * covering 123 to 133. Callers must pass text longer than 120 characters or substring throws.
     */
    private void addReadMore(final String text, final TextView textView) {
        String text1 = text.substring(0, 120) + "... Read more";
        SpannableString ss = new SpannableString(text1);

        // Tapping the link swaps to the full text with a "Read less" link, and that link swaps
        // back, so the two methods toggle each other.
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                addReadLess(text, textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                // Both branches set the same accent colour and remove the underline, so the link
                // differs from the body text only by colour.
                if (Build.VERSION.SDK_INT >= 23)
                    ds.setColor(context.getResources().getColor(R.color.accent));
                else
                    ds.setColor(context.getResources().getColor(R.color.accent));


            }
        };
        // The 10-character span matches " Read more" exactly; changing the suffix text requires
        // changing this offset.
        ss.setSpan(clickableSpan, ss.length() - 10, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        // LinkMovementMethod is needed for a ClickableSpan to receive taps inside a TextView.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * Appends " Read less", also 10 characters, to the full text and makes that suffix clickable
     * to collapse again.
     */
    private void addReadLess(final String text, final TextView textView) {
        String text1 = text + " Read less";
        SpannableString ss = new SpannableString(text1);
        ClickableSpan clickableSpan = new ClickableSpan() {
            public void onClick(View view) {
                addReadMore(text, textView);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                if (Build.VERSION.SDK_INT >= 23)
                    ds.setColor(context.getResources().getColor(R.color.accent));
                else
                    ds.setColor(context.getResources().getColor(R.color.accent));

            }
        };
        ss.setSpan(clickableSpan, ss.length() - 10, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Expands each booked range of startdate and enddate seconds into single days. Night listings
     * drop the checkout day, so a range from day 10 to day 13 disables 10, 11 and 12. A one-day
     * range keeps its only day. For other listings, entries carrying hours_availabletime are
     * stored per day in bookedHourDates instead of disabling the day.
     */
    private void addBookedDates(String availTime) {
        try {
            JSONArray jsonArray = new JSONArray(availTime);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String startDateStr = DefensiveClass.optString(jsonObject, "startdate");
                String endDateStr = DefensiveClass.optString(jsonObject, "enddate");
                List<Date> bookedDays = new ArrayList<Date>();
                // Switches the shared formatter to GMT, which also affects later uses of it in
                // onSelectDate.
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                // Range ends are formatted as dd-MM-yyyy strings before
                // MeetDocApplication.getDates expands them into the list of days.
                bookedDays.addAll(MeetDocApplication.getDates(formatter.format(getDate(Long.parseLong(startDateStr))), formatter.format(getDate(Long.parseLong(endDateStr)))));
                Log.d(TAG, "addBookedDates: " + bookedDays);

                if (durationType.equalsIgnoreCase("pernight")) {
                    // Removing the last element leaves only the nights actually occupied; the size
                    // check keeps a same-day range from becoming empty.
                    if (bookedDays.size() != 1) {
                        bookedDays.remove(bookedDays.size() - 1);
                    }
                    for (int j = 0; j < bookedDays.size(); j++) {
                        if (!bookedDates.contains(getDate(MeetDocApplication.getTimeStamp(bookedDays.get(j))))) {
                            bookedDates.add(getDate(MeetDocApplication.getTimeStamp(bookedDays.get(j))));
                        }
                    }
                } else {
                    // Entries with slot data leave the day selectable so setHourBottomSheetDialog
                    // can show that day's own slots; entries without slot data disable the whole
                    // day.
                    for (int j = 0; j < bookedDays.size(); j++) {
                        if (DefensiveClass.optString(jsonObject, "hours_availabletime") != null &&
                                !DefensiveClass.optString(jsonObject, "hours_availabletime").equals("")) {
                            HashMap<String, String> bookedDate = new HashMap<>();
                            // The key is the text of the java.sql.Date returned by getDate, the
                            // same form setHourBottomSheetDialog builds for the picked day, so the
                            // two strings can be compared with equals.
                            bookedDate.put("date", String.valueOf(getDate(MeetDocApplication.getGmtTimeStamp(bookedDays.get(j)))));
                            bookedDate.put("hours_availabletime", DefensiveClass.optString(jsonObject, "hours_availabletime"));
                            bookedHourDates.add(bookedDate);
                        } else {
                            if (!bookedDates.contains(getDate(MeetDocApplication.getTimeStamp(bookedDays.get(j))))) {
                                bookedDates.add(getDate(MeetDocApplication.getTimeStamp(bookedDays.get(j))));
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stores every calendar entry in specialAry and expands its start_date to end_date range into
     * days, keeping the last day. Days with status "Blocked", in any case, are added to
     * bookedDates. Every other day goes to specialDates with its price and to specialDateAry. A
     * failure stops the remaining entries, and entries already processed are kept.
     */
    private void addSpecialDates(String spDates) {
        try {
            JSONArray jsonArray = new JSONArray(spDates);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("start_date", DefensiveClass.optString(jsonObject, "start_date"));
                map.put("end_date", DefensiveClass.optString(jsonObject, "end_date"));
                map.put(Constants.TAG_LIST_STATUS, DefensiveClass.optString(jsonObject, Constants.TAG_LIST_STATUS));
                map.put("duration_type", DefensiveClass.optString(jsonObject, "duration_type"));
                map.put("price", DefensiveClass.optString(jsonObject, "price"));
                map.put(Constants.TAG_NOTES, DefensiveClass.optString(jsonObject, Constants.TAG_NOTES));
                specialAry.add(map);


                String startDateStr = DefensiveClass.optString(jsonObject, "start_date");
                String endDateStr = DefensiveClass.optString(jsonObject, "end_date");
                List<Date> specialDays = new ArrayList<Date>();
                // Same GMT formatting as addBookedDates, so both lists express days in the same
                // form.
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                specialDays.addAll(MeetDocApplication.getDates(formatter.format(getDate(Long.parseLong(startDateStr))), formatter.format(getDate(Long.parseLong(endDateStr)))));
                for (int j = 0; j < specialDays.size(); j++) {
                    long timeStampValue = MeetDocApplication.getTimeStamp(specialDays.get(j));
                    if (DefensiveClass.optString(jsonObject, Constants.TAG_LIST_STATUS).equalsIgnoreCase("Blocked")) {
                        if (!bookedDates.contains(getDate(timeStampValue))) {
                            bookedDates.add(getDate(timeStampValue));
                        }
                    } else {
                        HashMap<String, String> specialPriceOrWeekEndPriceOrMonthPriceHashMap = new HashMap<>();
                        specialPriceOrWeekEndPriceOrMonthPriceHashMap.put("date", String.valueOf(getDate(timeStampValue)));
                        specialPriceOrWeekEndPriceOrMonthPriceHashMap.put("price", DefensiveClass.optString(jsonObject, "price"));

                        specialDates.add(specialPriceOrWeekEndPriceOrMonthPriceHashMap);
                        specialDateAry.add(getDate(timeStampValue));
                    }
                }
                Log.d(TAG, "addSpecialBlockedDates: " + bookedDates);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Treats the argument as seconds and returns a java.sql.Date at that many seconds times 1000,
     * for example 1700000000 becomes 1700000000000 ms. Its equals compares milliseconds and its
     * toString prints year-month-day, which is what the date-string keys rely on. The return is
     * null only if an exception occurs.
     */
    public static Date getDate(long milliSeconds) {
        try {
            Date currentDate = new java.sql.Date(milliSeconds * 1000);
            DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
            return currentDate;
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Binds the photos from list_photos and starts auto-scrolling every 5000 ms.
     */
    private void setViewPagerAdapter() {
        adapter = new ViewPagerAdapter(this, getImages());
        viewPager.setAdapter(adapter);
        viewPager.setInterval(5000);
        viewPager.startAutoScroll();
    }

    /**
     * Parses list_photos into image_url, height and width maps. An empty value or any parse
     * failure returns whatever entries were read so far, possibly none, so the pager then shows no
     * pages.
     */
    private ArrayList<HashMap<String, String>> getImages() {
        ArrayList<HashMap<String, String>> imageAry = new ArrayList<>();
        try {
            if (!detailArray.get("list_photos").equals("")) {
                JSONArray jsonArray = new JSONArray(detailArray.get("list_photos"));
                for (int t = 0; t < jsonArray.length(); t++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(t);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("image_url", DefensiveClass.optString(jsonObject, "image_url"));
                    map.put("height", DefensiveClass.optString(jsonObject, "height"));
                    map.put("width", DefensiveClass.optString(jsonObject, "width"));
                    imageAry.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger.v("imageAry", "imageAry=" + imageAry);
        return imageAry;
    }

    /**
     * Photo pager pages: each shows a blurred image and the full image for the same URL through
     * PicassoLoader, and a tap opens ImageFullView with the whole photo list and the tapped
     * position, animating the tapped view as the shared "image" element.
     */
    class ViewPagerAdapter extends PagerAdapter {
        ArrayList<HashMap<String, String>> viewPagerItems;
        Context context;
        // Get LayoutInflater object.
        LayoutInflater inflater;

        public ViewPagerAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            viewPagerItems = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return viewPagerItems.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            // The inflater is fetched again for every page and stored in the field, so the field
            // only ever holds the last one fetched.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.listing_view_image, container, false);
            // Each page is tagged "pos" plus its index, so a page can be found with
            // findViewWithTag.
            itemView.setTag("pos" + position);
            final ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
            try {
                final HashMap<String, String> hashMap = viewPagerItems.get(position);
                if (!hashMap.get("image_url").equals("")) {
                    PicassoLoader.loadImage(Picasso.get().load(hashMap.get("image_url")).transform(PicassoLoader.blur(context)), Picasso.get().load(hashMap.get("image_url")), imageView);
                }


                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MeetDocApplication.preventMultipleClick(imageView);
                        Intent i = new Intent(PlaceDetail.this, ImageFullView.class);
                        // The list is sent as a Serializable extra; ArrayList of HashMap of
                        // strings is serializable, so the receiving screen gets its own copy.
                        i.putExtra("images", viewPagerItems);
                        i.putExtra("position", position);
                        Pair[] pairs = new Pair[1];
                        pairs[0] = Pair.create(view, "image");
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(PlaceDetail.this, pairs);
                        ActivityCompat.startActivity(PlaceDetail.this, i, options.toBundle());
                    }
                });

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Every page is inserted at index 0 of the container; isViewFromObject matches pages
            // by identity, so the child order does not matter.
            container.addView(itemView, 0);
            return itemView;
        }

        /**
         * POSITION_NONE makes ViewPager destroy and recreate every page whenever
         * notifyDataSetChanged is called.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returning null means no adapter state is saved across configuration changes; pages are
         * rebuilt from the data.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
    }

    /**
     * Similar-listing cards in a pager. Each card shows image, price with duration type, name,
     * room type and beds, a like control hidden for the viewer's own listings, and review stats
     * when any exist.
     */
    public class SimilarAdapter extends PagerAdapter {
        private Context mContext;
        ArrayList<HashMap<String, String>> datas;

        public SimilarAdapter(Context context, ArrayList<HashMap<String, String>> gridDatas) {
            mContext = context;
            datas = gridDatas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        /**
         * Each card takes 80 percent of the pager width, leaving the edge of the next card visible
         * as a hint to swipe.
         */
        public float getPageWidth(int position) {

            return 0.8f;

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.home_listings_item, container, false);
            ImageView listImage = (ImageView) view.findViewById(R.id.listImage);
            ImageView like = (ImageView) view.findViewById(R.id.like);
            TextView listPrice = (TextView) view.findViewById(R.id.listPrice);
            TextView listName = (TextView) view.findViewById(R.id.listName);
            TextView listType = (TextView) view.findViewById(R.id.listType);
            LinearLayout mainLay = (LinearLayout) view.findViewById(R.id.mainLay);
            LinearLayout hourlyLay = (LinearLayout) view.findViewById(R.id.hourlyLay);
            TextView reviewCount = (TextView) view.findViewById(R.id.reviewCount);
            LinearLayout reviewsLay = (LinearLayout) view.findViewById(R.id.reviewLay);
            CustomRatingBar ratingBar = (CustomRatingBar) view.findViewById(R.id.ratingBar);
            // Image height set to half the screen width, computed once in onCreate.
            listImage.getLayoutParams().height = similarHeight;
            ratingBar.setIndicator(false);

            final HashMap<String, String> homeListHashMap = datas.get(position);

            Picasso.get().load(homeListHashMap.get("image_url")).placeholder(R.mipmap.app_icon).fit().centerCrop().into(listImage);
            listPrice.setText(homeListHashMap.get("currency") + " " + homeListHashMap.get("price") + " " + homeListHashMap.get("duration_type"));
            listName.setText(homeListHashMap.get("list_name"));
            listType.setText(homeListHashMap.get("room_type") + " " + getString(R.string.center_fullstop) + " " + homeListHashMap.get("beds") +
                    " " + getString(R.string.beds));

            // The like control is hidden when the signed-in user hosts the similar listing;
            // otherwise it shows liked or unliked from the liked flag.
            if (homeListHashMap.get("host_id").equalsIgnoreCase(GetSet.getUserId())) {
                like.setVisibility(View.GONE);

            } else {
                if (homeListHashMap.get("liked").equalsIgnoreCase("yes")) {
                    like.setImageResource(R.drawable.liked);
                } else {
                    like.setImageResource(R.drawable.like);
                }
            }

            // A review count of "0" hides the rating row; otherwise average_rating must parse as a
            // float.
            if (homeListHashMap.get("total_review").equalsIgnoreCase("0")) {
                reviewsLay.setVisibility(View.GONE);
            } else {
                reviewsLay.setVisibility(View.VISIBLE);
                ratingBar.setRating(Float.parseFloat(homeListHashMap.get("average_rating")));
                reviewCount.setText(homeListHashMap.get("total_review"));
            }

            // Opens AddWishList for that similar listing, passing "similarlist" and the card
            // position; REORDER_TO_FRONT brings an existing AddWishList instance forward instead
            // of stacking a new one.
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MeetDocApplication.preventMultipleClick(like);
                    Intent intent = new Intent(PlaceDetail.this, AddWishList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("from", "similarlist");
                    intent.putExtra("position", position);
                    intent.putExtra("list_id", datas.get(position).get("list_id"));
                    startActivity(intent);
                }
            });
            // Opens a new PlaceDetail for the tapped listing and finishes this one, so Back
            // returns to the screen that opened this detail rather than to this listing.
            mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Guards against a list that has been emptied since the card was created.
                    if (datas.size() > 0) {
                        MeetDocApplication.preventMultipleClick(mainLay);
                        Intent detailIntent = new Intent(PlaceDetail.this, PlaceDetail.class);
                        detailIntent.putExtra("list_id", datas.get(position).get("list_id"));
                        detailIntent.putExtra("list_name", datas.get(position).get("list_name"));
                        startActivity(detailIntent);
                        finish();
                    }
                }
            });
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object view) {
            ((ViewPager) container).removeView((View) view);
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;
        }


    }

    /**
     * Grid of amenity icons that binds at most the first five items; the full list is reachable
     * through amenitiesCount.
     */
    public class AmenitiesAdapter extends RecyclerView.Adapter<AmenitiesAdapter.MyViewHolder> {
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public AmenitiesAdapter(Context context, ArrayList<HashMap<String, String>> heightsItems) {
            Items = heightsItems;
            this.context = context;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView image;
            TextView count;
            LinearLayout mainLay;

            public MyViewHolder(View view) {
                super(view);

                image = (ImageView) view.findViewById(R.id.image);
                count = (TextView) view.findViewById(R.id.count);
                mainLay = (LinearLayout) view.findViewById(R.id.mainLay);
                // Each cell is forced to the width computed in onCreate, so five cells fill one
                // row.
                mainLay.getLayoutParams().width = amenitiesWidth;
                count.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.count:
                        break;
                }
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.amenities_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            HashMap<String, String> item = Items.get(position);

            Log.v("TAG_AMENITIES_IMAGE", "TAG_AMENITIES_IMAGE=" + item.get("amenities_image"));
            // The bath icon is both placeholder and error image, so a missing or failing amenity
            // image still shows an icon.
            Picasso.get().load(item.get("amenities_image")).fit().centerCrop().placeholder(R.drawable.bath).error(R.drawable.bath).centerCrop().fit().into(holder.image);


        }

        /**
         * Caps the count at five, for example 8 items bind 5 cells and 3 items bind 3.
         */
        @Override
        public int getItemCount() {
            if (Items.size() > 5) {
                return 5;
            } else {
                return Items.size();
            }

        }
    }

    /**
     * Posts user_id, list_id and the stored report_id to withdraw a report while the progress
     * dialog shows. On status "true" it clears report_id and restores the Report label. On "error"
     * it opens the disabled-account dialog, unless one is already showing, and any other status
     * shows the server message.
     */
    private void undoReportList() {
        progressDialog.show();
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/api/reportdoctor", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Logger.v("response", "response==" + response);
                JSONObject object = null;
                try {
                    object = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Status values are compared case-insensitively: "true" counts as success and
                // "error" leads to the disabled dialog.
                if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {
                    // Clearing report_id keeps detailArray consistent with the label until the
                    // next listdetail response replaces it.
                    detailArray.put("report_id", "");
                    reportListing.setText(getString(R.string.report));
                    MeetDocApplication.normalToast(PlaceDetail.this, DefensiveClass.optString(object, "message"));
                } else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                    // Skips the dialog when the shared dialog is already showing, so repeated
                    // errors do not stack dialogs.
                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                        MeetDocApplication.disabledDialog(PlaceDetail.this, DefensiveClass.optString(object, "message"));
                    }
                } else {
                    MeetDocApplication.normalToast(PlaceDetail.this, DefensiveClass.optString(object, "message"));
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                MeetDocApplication.normalToast(PlaceDetail.this, getString(R.string.something_went_wrong));
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", GetSet.getUserId());
                map.put("list_id", listId);
                map.put("report_id", detailArray.get("report_id"));
                Log.d(TAG, "undoreport: " + map);
                return map;
            }

        };
        // Same 20-second timeout and zero retries as loadData.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Sets disabled to "both", the email tag, "paypal" or "false" depending on the dashboard's
     * email_verified and paypal_id values, and keeps email_verified in Constants.EMAIL_VERIFIED,
     * which booking and contacting the host require to be "true".
     */
    private void getPayPalId() {
        try {
            StringRequest strRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/api/dashboard",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Logger.v("res", "res=" + response);

                            ApiParsing parsing = new ApiParsing(PlaceDetail.this);
                            ApiParsing.getDashBoard board = parsing.new getDashBoard();
                            datas.putAll(board.getDatas(response));
                            Constants.EMAIL_VERIFIED = datas.get("email_verified");
                            // Checks run in this order: email_verified "false" with empty
                            // paypal_id gives "both"; otherwise an unverified email alone gives
                            // the email tag; otherwise an empty paypal_id alone gives "paypal".
                            // For example a verified email with no paypal_id yields "paypal".
                            if (datas.get("email_verified").equalsIgnoreCase("false") && datas.get("paypal_id").equals("")) {
                                disabled = "both";
                            } else if (datas.get("email_verified").equalsIgnoreCase("false")) {
                                disabled = Constants.TAG_EMAIL;
                            } else if (datas.get("paypal_id").equals("")) {
                                disabled = "paypal";
                            } else {
                                disabled = "false";
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed dashboard request is only logged, so disabled and
                            // EMAIL_VERIFIED keep their earlier values.
                            Logger.e("Login Error", "Error: " + error.getMessage());
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();

                    map.put("user_id", GetSet.getUserId());
                    return map;
                }

            };
            strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MeetDocApplication.getInstance().addToRequestQueue(strRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removed on pause and registered again in onResume, so the receiver is active only while this
     * screen is in the foreground.
     */
    @Override
    protected void onPause() {
        MeetDocApplication.unregisterReceiver(PlaceDetail.this);
        super.onPause();
    }

    /**
     * Called by HourChooseAdapter when a slot is chosen, with that slot's text. It uses
     * hourTimeStamp from setHourBottomSheetDialog as both start and end date with total_days 0,
     * and needs the calendar and bottom sheet created earlier so it can dismiss them.
     */
    @Override
    public void oncallback(final String bookingTiming) {
        SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
        // English locale keeps the MM/dd/yyyy strings sent to the next screen in Latin digits
        // whatever the device language.
        @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

        // Without a verified email the sheet and calendar stay open and only a toast is shown.
        if (Constants.EMAIL_VERIFIED.equals("true")) {
            Intent stripeIntent;
            // Clearing toHost here means the next booking goes to ProceedToPay unless contact host
            // is tapped again.
            if (toHost) {
                toHost = false;
                stripeIntent = new Intent(PlaceDetail.this, ContactHost.class);
            } else {
                stripeIntent = new Intent(PlaceDetail.this, ProceedToPay.class);
            }
            stripeIntent.putExtra("from", "PlaceDetail");
            stripeIntent.putExtra(Constants.TAG_DATA, detailArray);
            stripeIntent.putExtra("start_date",  format.format(hourTimeStamp));
            stripeIntent.putExtra("end_date", format.format(hourTimeStamp));
            stripeIntent.putExtra("guest_count", Integer.toString(gCount));
            stripeIntent.putExtra("total_days", 0);
            stripeIntent.putExtra("weekend_count", weekendCount);
            stripeIntent.putExtra("duration_type", durationType);
            stripeIntent.putExtra("booking_timing", bookingTiming);
            startActivity(stripeIntent);
            // Both dialogs are dismissed and the counters reset only after the next screen has
            // been started.
            calendar.dismiss();
            bottomSheetDialog.dismiss();
            weekendCount = 0;
            gCount = 1;
        } else {
            MeetDocApplication.normalToast(PlaceDetail.this, getString(R.string.please_verify_email));
        }

    }

    /**
     * StripeActivity.completePayment set means a payment finished, so this screen closes instead
     * of reloading. Otherwise the listing is fetched again so values such as liked and report_id
     * follow the latest response.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.v("OnResume", "OnResumeee");
        // Share is disabled when its chooser opens and enabled again here, so it cannot be
        // triggered twice before returning.
        share.setEnabled(true);
        MeetDocApplication.registerReceiver(PlaceDetail.this);
        if (StripeActivity.completePayment) {
            finish();
        } else {
            loadData();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.addCount:
                MeetDocApplication.preventMultipleClick(addCount);
                // The count rises only below accommodates, for example with accommodates "4" it
                // stops at 4 and shows the limit toast.
                if (detailArray.size() > 0 && countValue < Integer.parseInt(detailArray.get("accommodates"))) {
                    countValue++;
                    guest.setText(countValue + " " + getString(R.string.guest));
                } else {
                    MeetDocApplication.normalToast(PlaceDetail.this, getString(R.string.you_can_add) + " " + detailArray.get("accommodates") + " " + getString(R.string.guests));
                }
                break;
            case R.id.hostImage:
                MeetDocApplication.preventMultipleClick(hostImage);
                break;
            // Hides the play icon and loads an HTML page holding an embedded YouTube player for
            // the id extracted from video_url, set to autoplay without controls.
            case R.id.play:
                play.setVisibility(View.GONE);
                WebChromeClient webChromeClient = new WebChromeClient() {
                    public void onProgressChanged(WebView webView, int i) {
                    }
                };
                String html = "<html><body style=\"margin:0 0 0 0; padding:0 0 0 0;\"><iframe class=\"youtube-player\" width=\"100%\" height=\"100%\" src=\"https://www.youtube.com/embed/"
                        + MeetDocApplication.extractYoutubeId(detailArray.get("video_url"))
                        + "?autoplay=1&loop=0&autohide=2&controls=0" +
                        "&showinfo=0&theme=dark&modestbranding=1&fs=0&rel=0\" frameborder=\"0\" allowfullscreen></iframe></body></html>";
                // Plugins, JavaScript, popups and app cache are enabled before the HTML is loaded,
                // so the embedded player can run.
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                webView.setWebChromeClient(webChromeClient);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        Log.v("onPageStarted", "onPageStarted=" + url);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        Log.v("onPageFinished", "onPageFinished=" + url);
                        // Taps the centre of the web view after the page has loaded, for example
                        // at (540, 304) for a 1080 by 608 view. The up event is stamped 200 ms
                        // after the down event, which makes it a single tap.
                        final int X = view.getWidth() / 2;
                        final int Y = view.getHeight() / 2;

                        // simulated tap in the centre to start playback
                        final MotionEvent tapEvent = MotionEvent.obtain(
                                SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                                MotionEvent.ACTION_DOWN, X, Y, 0.5f, 0.5f, 0, 0.5f, 0.5f, 4098, 0);
                        final MotionEvent untapEvent = MotionEvent.obtain(
                                SystemClock.uptimeMillis(), SystemClock.uptimeMillis() + 200,
                                MotionEvent.ACTION_UP, X, Y, 0.5f, 0.5f, 0, 0.5f, 0.5f, 4098, 0);

                        view.dispatchTouchEvent(tapEvent);
                        view.dispatchTouchEvent(untapEvent);
                    }
                });

                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                webView.getSettings().setAppCacheEnabled(true);
                // Initial scale 1 with overview mode and wide viewport lets the 100 percent iframe
                // fill the web view.
                webView.setInitialScale(1);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setUseWideViewPort(true);
                // Lets media start without a real user gesture, which the autoplay parameter
                // depends on.
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                webView.loadData(html, "text/html", "UTF-8");
                break;
            case R.id.subCount:
                // The count never drops below 1.
                if (1 < countValue) {
                    countValue--;
                    guest.setText(countValue + " " + getString(R.string.guest));
                }
                break;
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                finish();
                break;
            case R.id.checkinout:
                // Opens the calendar only when duration_type is per hour or per night. Both date
                // buttons are disabled until handleDialogClose or a confirmed night booking
                // enables them again.
                if (hourlyBasis || nightlyBasis) {
                    checkinout.setEnabled(false);
                    availability.setEnabled(false);
                    chooseDates();
                } else {
                    MeetDocApplication.normalToast(this, "Please choose booking basis");
                }
                break;
            case R.id.viewRules:
                MeetDocApplication.preventMultipleClick(viewRules);
                // CancellationPolicy serves rules, safety items, cancellation policy and the full
                // amenity list, chosen by the "from" extra.
                Intent ruleIntent = new Intent(PlaceDetail.this, CancellationPolicy.class);
                ruleIntent.putExtra("from", "rules");
                ruleIntent.putExtra("rules", detailArray.get("home_rules"));
                startActivity(ruleIntent);
                break;
            case R.id.safetyMore:
                MeetDocApplication.preventMultipleClick(safetyMore);
                Intent safetyIntent = new Intent(PlaceDetail.this, CancellationPolicy.class);
                safetyIntent.putExtra("from", "safety");
                safetyIntent.putExtra(Constants.TAG_DATA, safetyData);
                startActivity(safetyIntent);
                break;
            case R.id.cancellationPolicy:
                MeetDocApplication.preventMultipleClick(cancellationPolicy);
                Intent policyIntent = new Intent(PlaceDetail.this, CancellationPolicy.class);
                policyIntent.putExtra("from", "cancellation");
                policyIntent.putExtra("rules", detailArray.get("cancellation_policy"));
                startActivity(policyIntent);
                break;
            case R.id.amenitiesCount:
                MeetDocApplication.preventMultipleClick(amenitiesCount);
                Intent amenitiesIntent = new Intent(PlaceDetail.this, CancellationPolicy.class);
                amenitiesIntent.putExtra("from", "amenities");
                amenitiesIntent.putExtra(Constants.TAG_DATA, amenitiesData);
                startActivity(amenitiesIntent);
                break;
            case R.id.contactHost:
                MeetDocApplication.preventMultipleClick(contactHost);
                // Setting toHost makes the confirm step start ContactHost instead of ProceedToPay;
                // the flag is cleared there.
                toHost = true;
                chooseDates();
                break;
            case R.id.like:
                MeetDocApplication.preventMultipleClick(like);
                Intent likeIntent = new Intent(PlaceDetail.this, AddWishList.class);
                likeIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                likeIntent.putExtra("from", "detail");
                likeIntent.putExtra("position", 0);
                likeIntent.putExtra("list_id", detailArray.get("list_id"));
                startActivity(likeIntent);
                break;
            case R.id.location:
                MeetDocApplication.preventMultipleClick(share);
                // Disabled until onResume re-enables it, which blocks a second share chooser while
                // one is open.
                share.setEnabled(false);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, detailArray.get("product_url"));
                startActivity(Intent.createChooser(intent, "Share"));
                break;
            case R.id.availability:
                MeetDocApplication.preventMultipleClick(availability);
                checkinout.setEnabled(false);
                availability.setEnabled(false);
                chooseDates();
                break;
            case R.id.bookTrip:
                MeetDocApplication.preventMultipleClick(bookTrip);
                chooseDates();
                break;
            case R.id.readAllLAy:
                MeetDocApplication.preventMultipleClick(readAllLAy);
                Intent revIntent = new Intent(PlaceDetail.this, ReviewActivity.class);
                revIntent.putExtra("type", "list");
                revIntent.putExtra("list_id", listId);
                startActivity(revIntent);
                break;
            case R.id.reportListing:
                MeetDocApplication.preventMultipleClick(reportListing);
                // The action follows the current label: the report text opens ReportActivity,
                // while any other text, such as undo, withdraws the report.
                if (reportListing.getText().equals(getString(R.string.report))) {
                    Intent reportIntent = new Intent(PlaceDetail.this, ReportActivity.class);
                    reportIntent.putExtra("type", "list");
                    reportIntent.putExtra("list_id", listId);
                    startActivity(reportIntent);
                } else {
                    undoReportList();
                }
                break;
            case R.id.reviewUserImage:
                MeetDocApplication.preventMultipleClick(reviewUserImage);

            case R.id.reviewUserName:
                MeetDocApplication.preventMultipleClick(reviewUserName);

                break;

        }
    }

    /**
     * Builds a new Caldroid dialog for the current month and clears the previous selection. Booked
     * days are disabled. One-time listings are limited to their window, with the minimum set to
     * the later of today and the start date. Other listings run from today to one year ahead. The
     * listener below handles month changes, resets and taps.
     */
    private void chooseDates() {

        Calendar cal = Calendar.getInstance();
        cal.setTimeZone(gmtTime);
        // Calendar.MONTH counts from 0 and Caldroid expects 1 to 12, so the third month, index 2,
        // is passed as 3.
        calendar = CaldroidFragment.newInstance("Select a date", cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR));
        tempFrom = null;
        tempTo = null;
        selectedDates.clear();
        final Map<Date, Drawable> staticDate = new HashMap<>();
        final ArrayList<Date> disabledDates = new ArrayList<Date>();

        Logger.v("bookedDates", "bookedDates==" + bookedDates);
        // Only a non-empty list is passed to the calendar as disabled days.
        if (!bookedDates.isEmpty()) {
            calendar.setDisableDates(bookedDates);
        }

        if (isOnetime) {
            @SuppressLint("SimpleDateFormat")
            DateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
            try {
                onetimeStartDate = format.parse(MeetDocApplication.getDate(Long.parseLong(detailArray.get("start_date")), "dd-MMM-yyyy"));
                onetimeEndDate = format.parse(MeetDocApplication.getDate(Long.parseLong(detailArray.get("end_date")), "dd-MMM-yyyy"));
                // The window's end date becomes the last selectable month day, and it is also
                // added to bookedDates so it is shown disabled.
                calendar.setMaxDate(onetimeEndDate);

                // A window that has already started opens from today rather than from its start
                // date.
                if (cal.getTime().before(onetimeStartDate)) {
                    calendar.setMinDate(onetimeStartDate);
                } else {
                    calendar.setMinDate(cal.getTime());
                }

                if (!bookedDates.contains(onetimeEndDate)) {
                    bookedDates.add(onetimeEndDate);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else {
            // Non-window listings can be booked from now through exactly one year ahead.
            Calendar rightNow = Calendar.getInstance();
            calendar.setMinDate(rightNow.getTime());
            rightNow.add(Calendar.YEAR, 1);
            calendar.setMaxDate(rightNow.getTime());
        }

        calendar.refreshView();
        // Listener callbacks share the final cal, staticDate and disabledDates locals with
        // chooseDates, and the selection fields with the activity.
        calendar.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                // Swiping is turned off so months change only through the arrows, which
                // onChangeMonth hides at the allowed bounds.
                calendar.setEnableSwipe(false);
                leftButton = calendar.getLeftArrowButton();
                rightButton = calendar.getRightArrowButton();
                close = calendar.getCloseButton();
                clear = calendar.getClear();
                save = calendar.getSave();
                startDate = calendar.getStartDate();
                endDate = calendar.getEndDate();
                if (MeetDocApplication.isRTL(PlaceDetail.this)) {
                    leftButton.setRotation(180);
                    rightButton.setRotation(180);
                } else {
                    leftButton.setRotation(0);
                    rightButton.setRotation(0);
                }
                calendar_selected_date = calendar.getCalendar_selected_date();
                // The save button is never used here; nights are confirmed in the bottom sheet and
                // hours through oncallback.
                save.setVisibility(View.GONE);
                // Hourly listings pick a single day, so the clear button and the range header are
                // hidden and the slot list is emptied.
                if (detailArray.get("duration_type").equalsIgnoreCase("perhour")) {
                    clear.setVisibility(View.GONE);
                    calendar_selected_date.setVisibility(View.GONE);
                    hourlyPriceArray.clear();
                } else {
                    clear.setVisibility(View.VISIBLE);
                    calendar_selected_date.setVisibility(View.VISIBLE);
                }
                Logger.v("calendarText.getMonth()", "==" + calendar.getMonth());
                Logger.v("Calendar.MONTH", "==" + cal.get(Calendar.MONTH));
                // The calendar opens on the current month, the earliest allowed one, so the back
                // arrow starts hidden.
                leftButton.setVisibility(View.INVISIBLE);
                if (close != null) {
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetCalendar();
                            calendar.dismiss();
                        }
                    });
                }
                if (clear != null) {
                    clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resetCalendar();
                        }
                    });
                }
            }

            // Clears the selection, its drawables and both labels, then reapplies the disabled
            // days and, for one-time listings, the window bounds. It depends on onetimeStartDate
            // set earlier by chooseDates.
            public void resetCalendar() {
                calendar.clearBackgroundDrawableForDates(selectedDates);
                calendar.clearSelectedDates();
                calendar.clearTextColorForDates(disabledDates);
                selectedDates.clear();
                disabledDates.clear();
                tempFrom = null;
                tempTo = null;
                startDate.setText(getString(R.string.start_date));
                endDate.setText(getString(R.string.end_date));
                if (!bookedDates.isEmpty()) {
                    calendar.setDisableDates(bookedDates);
                }
                if (isOnetime) {
                    @SuppressLint("SimpleDateFormat")
                    DateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                    Date max = null;
                    try {
                        max = format.parse(MeetDocApplication.getDate(Long.parseLong(detailArray.get("end_date")), "dd-MMM-yyyy"));
                        calendar.setMaxDate(max);

                        if (cal.getTime().before(onetimeStartDate)) {
                            calendar.setMinDate(onetimeStartDate);
                        } else {
                            calendar.setMinDate(cal.getTime());
                        }
                        if (!bookedDates.contains(max)) {
                            bookedDates.add(max);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
                calendar.refreshView();
            }

            // month runs from 1 to 12. A one-time listing hides the arrows at the window's first
            // and last months. Otherwise, when the calendar opens in month M of year Y, the left
            // arrow hides at M of Y and the right at M of Y+1.
            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                Logger.v("onChangeMonth", "month==" + month + " year==" + year);
                thisMonth = month;
                if (isOnetime && onetimeStartDate != null && onetimeEndDate != null) {
                    if (leftButton != null) {
                        Calendar leftCal = Calendar.getInstance();
                        leftCal.setTime(onetimeStartDate);
                        if (month == leftCal.get(Calendar.MONTH) + 1 && year == leftCal.get(Calendar.YEAR)) {
                            leftButton.setVisibility(View.INVISIBLE);
                        } else {
                            leftButton.setVisibility(View.VISIBLE);
                        }
                    }
                    if (rightButton != null) {
                        Calendar rightCal = Calendar.getInstance();
                        rightCal.setTime(onetimeEndDate);
                        if (month == rightCal.get(Calendar.MONTH) + 1 && year == rightCal.get(Calendar.YEAR)) {
                            rightButton.setVisibility(View.INVISIBLE);
                        } else {
                            rightButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    if (leftButton != null) {
                        if (month == cal.get(Calendar.MONTH) + 1 && year == cal.get(Calendar.YEAR)) {
                            leftButton.setVisibility(View.INVISIBLE);
                        } else {
                            leftButton.setVisibility(View.VISIBLE);
                        }
                    }
                    if (rightButton != null) {
                        if (month == cal.get(Calendar.MONTH) + 1 && year == cal.get(Calendar.YEAR) + 1) {
                            rightButton.setVisibility(View.INVISIBLE);
                        } else {
                            rightButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            // Marks the tapped day as the new range start and updates the labels. The parameter
            // shadows the field, which is why assignments go through PlaceDetail.this. It then
            // computes the booked days after the start up to maximum_stay days later, falling back
            // to 1 when the value is not a number.
            private void selectableDate(Date tempFrom) {
                calendar.clearSelectedDates();
                Logger.v("tempFrom", "tempFrom==" + tempFrom);
                PlaceDetail.this.tempFrom = tempFrom;
                PlaceDetail.this.tempTo = null;
                selectedDates.add(PlaceDetail.this.tempFrom);
                calendar.setSelectedDate(PlaceDetail.this.tempFrom);
                calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), PlaceDetail.this.tempFrom);

                DateFormat format = new SimpleDateFormat("EEE dd MMM");
                startDate.setText(format.format(PlaceDetail.this.tempFrom));
                endDate.setText(getString(R.string.end_date));

                int minimumLimit = 1;
                try {
                    minimumLimit = Integer.parseInt(detailArray.get("minimum_stay"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                int limit = 1;
                try {
                    limit = Integer.parseInt(detailArray.get("maximum_stay"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Calendar c = Calendar.getInstance();
                c.setTimeZone(gmtTime);
                c.setTime(tempFrom);
                c.add(Calendar.DATE, limit);
                Date maxDate = c.getTime();
                // Formats in the default zone and parses back in GMT, which moves the limit to GMT
                // midnight of the same calendar day.
                SimpleDateFormat sourceFormat = new SimpleDateFormat("dd-MM-yyyy");
                DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                sourceFormat.setTimeZone(gmtTime);
                try {
                    maxDate = sourceFormat.parse(formatter.format(c.getTime()));
                    Logger.v("maxDate", "maxDate==" + maxDate);
                    c.setTime(maxDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                NavigableSet<Date> datesBlock = new TreeSet<>();
                datesBlock.addAll(bookedDates);
                datesBlock = datesBlock.subSet(tempFrom, false, c.getTime(), true);
                Log.v("datesBlock", "datesBlock=" + datesBlock);
            }

            // Collects booked days after the start up to minimum_stay days later and requires the
            // nearest one to be at least minimum_stay days away. With minimum_stay 3, a start on
            // day 10 and day 12 booked, the gap is 2 days, so it returns false. A booking on day
            // 14 lies outside the window and the result is true.
            private boolean isMinimumStayAvailable(Date tempFrom) {
                int minimumLimit = 1;
                try {
                    minimumLimit = Integer.parseInt(detailArray.get("minimum_stay"));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                Calendar c = Calendar.getInstance();
                c.setTimeZone(gmtTime);
                c.setTime(tempFrom);
                c.add(Calendar.DATE, minimumLimit);
                Date maxDate = c.getTime();
                SimpleDateFormat sourceFormat = new SimpleDateFormat("dd-MM-yyyy");
                DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
                sourceFormat.setTimeZone(gmtTime);
                try {
                    maxDate = sourceFormat.parse(formatter.format(c.getTime()));
                    Logger.v("maxDate", "maxDate==" + maxDate);
                    c.setTime(maxDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                NavigableSet<Date> datesBlock = new TreeSet<>();
                datesBlock.addAll(bookedDates);
                // subSet excludes the start day and includes the limit day, so the start's own
                // disabled state is not counted.
                datesBlock = datesBlock.subSet(tempFrom, false, c.getTime(), true);
                boolean posssible = true;
                if (datesBlock.size() > 0) {
                    Date nearestBookedDate = datesBlock.first();
                    Logger.v("nearestBookedDate", "nearestBookedDate==" + nearestBookedDate);
                    // toDays truncates, so a gap of 47 hours counts as 1 day.
                    long diff = nearestBookedDate.getTime() - tempFrom.getTime(); //result in millis
                    long daysDiff = TimeUnit.MILLISECONDS.toDays(diff);
                    Logger.v("daysDiff", "daysDiff==" + daysDiff);
                    if (daysDiff >= minimumLimit) {
                        Logger.v("possible", "possible");
                    } else {
                        posssible = false;
                    }
                }
                return posssible;
            }

            // Night listings: with one start selected, a tap on a different day at or after it
            // completes the range and opens the night sheet. Any other tap resets the calendar and
            // starts a new range, if the minimum stay fits. Hourly listings: tapping the selected
            // day clears it, and any other day becomes the selection and opens the hour sheet.
            @Override
            public void onSelectDate(Date date, View view) {

                if (detailArray.get("duration_type").equalsIgnoreCase("pernight")) {
                    // Completion needs exactly one selected date and a tapped day not before it;
                    // an earlier day falls to the else branch and restarts the selection.
                    if (!selectedDates.isEmpty() && selectedDates.size() <= 1 && !date.before(tempFrom)) {

                        // Same-day taps are compared by GMT stamp and ignored, so a second tap on
                        // the start neither ends nor resets the range.
                        if (MeetDocApplication.getGmtTimeStamp(tempFrom) != MeetDocApplication.getGmtTimeStamp(date)) {
                            if (disabledDates.contains(date)) {
                                Logger.v("minStayDate", "minStayDate" + date);
                                MeetDocApplication.normalToast(PlaceDetail.this, getResources().getString(R.string.minimum_stay_error) + " " + detailArray.get("minimum_stay") + " nights");
                            } else {
                                Logger.v("Book", "Book" + date);
                                tempTo = date;
                                selectedDates.add(tempTo);
                                DateFormat format = new SimpleDateFormat("EEE dd MMM");
                                startDate.setText(format.format(tempFrom));
                                endDate.setText(format.format(tempTo));

                                // Rebuilt as every day from start to end inclusive, so picking day
                                // 10 to day 13 yields 4 stamps, which is 3 nights.
                                selectedTimeStamps.clear();
                                List<Date> dates;
                                dates = new ArrayList<Date>();
                                dates.addAll(MeetDocApplication.getDates(formatter.format(tempFrom), formatter.format(tempTo)));
                                for (int k = 0; k < dates.size(); k++) {
                                    long millis = MeetDocApplication.getTimeStamp(dates.get(k));
                                    selectedTimeStamps.add(millis);
                                }

                                // selectedDates holds the start and end here, so they get the
                                // end-cap drawables. Right-to-left layouts swap the left and right
                                // caps so the range reads correctly.
                                if (MeetDocApplication.isRTL(PlaceDetail.this)) {
                                    for (int j = 0; j < selectedDates.size(); j++) {
                                        if (j == 0) {
                                            staticDate.put(selectedDates.get(j), getResources().getDrawable(R.drawable.calendar_right_selector));
                                        } else if (j == (selectedDates.size() - 1)) {
                                            staticDate.put(selectedDates.get(j), getResources().getDrawable(R.drawable.calendar_left_selector));
                                        } else {
                                            staticDate.put(selectedDates.get(j), new ColorDrawable(getResources().getColor(R.color.accent)));
                                        }
                                    }
                                } else {
                                    for (int j = 0; j < selectedDates.size(); j++) {
                                        if (j == 0) {
                                            staticDate.put(selectedDates.get(j), getResources().getDrawable(R.drawable.calendar_left_selector));
                                        } else if (j == (selectedDates.size() - 1)) {
                                            staticDate.put(selectedDates.get(j), getResources().getDrawable(R.drawable.calendar_right_selector));
                                        } else {
                                            staticDate.put(selectedDates.get(j), new ColorDrawable(getResources().getColor(R.color.accent)));
                                        }
                                    }
                                }
                                calendar.refreshView();

                                calendar.setSelectedDates(tempFrom, tempTo);
                                calendar.setBackgroundDrawableForDates(staticDate);
                                // The map is emptied after being handed to the calendar, so the
                                // next range starts with no leftover drawables.
                                staticDate.clear();
                                // The bounds are set again after the refresh so the calendar stays
                                // limited to the same window or year.
                                if (isOnetime) {
                                    calendar.setMinDate(onetimeStartDate);
                                    calendar.setMaxDate(onetimeEndDate);
                                } else {
                                    Calendar rightNow = Calendar.getInstance();
                                    calendar.setMinDate(rightNow.getTime());
                                    rightNow.add(Calendar.YEAR, 1);
                                    calendar.setMaxDate(rightNow.getTime());
                                }

                                //Set booking
                                gCount = 1;
                                // The sheet starts with one guest, because gCount is set back to 1
                                // just before it opens.
                                setNightBottomSheetDialog(tempFrom, tempTo);

                            }
                        }
                    } else {
                        // Taps that cannot complete a range start over here: the calendar is reset
                        // first, then the tapped day becomes the start only if the minimum stay
                        // fits before the next booked day.
                        Logger.v("onSelectDate", "else if1==" + date);
                        resetCalendar();
                        if (!isMinimumStayAvailable(date)) {
                            MeetDocApplication.normalToast(PlaceDetail.this, getResources().getString(R.string.minimum_stay_error) + " " + detailArray.get("minimum_stay") + " nights");
                        } else {
                            selectableDate(date);
                        }
                    }
                } else {
                    // Neither before nor after means the tapped day equals the last selected one,
                    // so that tap deselects it.
                    if (!selectedDates.isEmpty() &&
                            !selectedDates.get(selectedDates.size() - 1).before(date) &&
                            !selectedDates.get(selectedDates.size() - 1).after(date)) {
                        calendar.clearBackgroundDrawableForDate(tempFrom);
                        calendar.clearSelectedDates();
                        calendar.clearSelectedDate(tempFrom);
                        selectedDates.clear();
                    } else {
                        // Any previous day is cleared first, so at most one day is selected on
                        // hourly listings.
                        if (selectedDates.isEmpty()) {
                            calendar.clearSelectedDates();
                        } else {
                            calendar.clearBackgroundDrawableForDate(tempFrom);
                            calendar.clearSelectedDates();
                            calendar.clearSelectedDate(tempFrom);
                            selectedDates.clear();
                        }
                        tempFrom = date;
                        selectedTimeStamps.add(MeetDocApplication.getGmtTimeStamp(tempFrom));
                        selectedDates.add(tempFrom);
                        calendar.setSelectedDate(tempFrom);
                        calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), tempFrom);

                        // to set a particular time
                        gCount = 1;
                        // Guests reset to 1 before the hour sheet opens; setHourBottomSheetDialog
                        // replaces selectedTimeStamps with this day's stamp.
                        setHourBottomSheetDialog(tempFrom);
                    }
                }
                // Redraws after every tap so selection and background changes become visible.
                calendar.refreshView();
            }
        });
        // The tag names the fragment; handleDialogClose later removes the same calendar instance
        // by reference.
        calendar.show(getSupportFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    /**
     * Builds "staticText customText" with a click span over the custom part only. With "Hosted by"
     * the span starts at index 10, after the label and its space, and runs to the end.
     */
    private void linkTextView(Context context, TextView textView, String staticText, String customText) {
        SpannableStringBuilder spanText = new SpannableStringBuilder(staticText + " ");
        int start = spanText.length();
        spanText.append(customText);
        // The span's click only guards against repeated taps; the accent colour comes from
        // MyClickableSpan.
        spanText.setSpan(new MyClickableSpan(context) {

            @Override
            public void onClick(View widget) {
                MeetDocApplication.preventMultipleClick(textView);
            }
        }, start, spanText.length(), 0);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanText, TextView.BufferType.SPANNABLE);
    }

    /**
     * Draws the linked part in the accent colour without an underline. updateDrawState does not
     * call super, so the default link colour is never applied.
     */
    class MyClickableSpan extends ClickableSpan {
        Context context;

        public MyClickableSpan(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            ds.setColor(ContextCompat.getColor(context, R.color.accent));
        }

        @Override
        public void onClick(View textView) {


        }

    }

    /**
     * gCount is the guest count chosen in either bottom sheet, from 1 to accommodates.
     * weekendCount holds the Friday and Saturday nights of the current night range.
     */
    int gCount = 1, weekendCount = 0;

    /**
     * Opens the night sheet with the range and night count, then validates the stay on proceed.
     * With minimum_stay "2", one night shows the minimum-stay toast, and nights above maximum_stay
     * show the maximum-stay toast. An empty limit skips its check. A valid range re-enables the
     * date buttons and, with a verified email, starts the booking or contact screen.
     */
    public void setNightBottomSheetDialog(Date startDate, Date endDate) {
        DateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        @SuppressLint("SimpleDateFormat") DateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);
        bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_layout, null);
        RelativeLayout choose_layout = (RelativeLayout) bottomSheetView.findViewById(R.id.chooseLay);
        TextView pricevalue = (TextView) bottomSheetView.findViewById(R.id.totalPrice);
        TextView datevalue = (TextView) bottomSheetView.findViewById(R.id.hostName);
        TextView proceed = (TextView) bottomSheetView.findViewById(R.id.choose);
        LinearLayout hourlyLayout = bottomSheetView.findViewById(R.id.hourLay);
        TextView guestCount = bottomSheetView.findViewById(R.id.guest);
        ImageView guestCountAdd = bottomSheetView.findViewById(R.id.guestPlus);
        ImageView guestCountMinus = bottomSheetView.findViewById(R.id.guestMinus);
        hourlyLayout.setVisibility(View.GONE);
        choose_layout.setVisibility(View.VISIBLE);
        // Counts the Friday and Saturday nights in the range. The last stamp is the checkout day,
        // so it is left out. weekendCount starts from zero each time the sheet opens.
        weekendCount = 0;
        // The loop stops before the last stamp; for a Thursday to Sunday range it checks Thursday,
        // Friday and Saturday and counts 2.
        for (int i = 0; i < selectedTimeStamps.size() - 1; i++) {
            Log.d(TAG, "day: " + dayFormat.format(getDate(selectedTimeStamps.get(i))));
            if (dayFormat.format(getDate(selectedTimeStamps.get(i))).equals("Fri") ||
                    dayFormat.format(getDate(selectedTimeStamps.get(i))).equals("Sat")) {
                weekendCount++;
            }
            Log.d(TAG, "weekendCount " + weekendCount);
        }

        datevalue.setText(format.format(startDate) + " - " + format.format(endDate));
        // Nights are stamps minus one, for example 4 stamps show "3 nights".
        pricevalue.setText((selectedTimeStamps.size() - 1) + " nights");
        bottomSheetDialog = new BottomSheetDialog(PlaceDetail.this);
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.show();

        // The night count is recomputed from selectedTimeStamps on each tap rather than read from
        // the label.
        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeetDocApplication.preventMultipleClick(proceed);
                Logger.v("OnClickedd", "Doneee");
                if (!detailArray.get("minimum_stay").equals("") &&
                        ((selectedTimeStamps.size() - 1) < Integer.parseInt(detailArray.get("minimum_stay")))) {
                    MeetDocApplication.normalToast(PlaceDetail.this, getResources().getString(R.string.minimum_stay_error) + " " + detailArray.get("minimum_stay") + " nights");
                } else if (!detailArray.get("maximum_stay").equals("") &&
                        ((selectedTimeStamps.size() - 1) > Integer.parseInt(detailArray.get("maximum_stay")))) {
                    MeetDocApplication.normalToast(PlaceDetail.this, getResources().getString(R.string.maximum_stay_error) + " " + detailArray.get("maximum_stay") + " nights");
                } else {
                    // The date buttons are enabled again once the stay is valid, even if the email
                    // check below then stops the booking.
                    availability.setEnabled(true);
                    checkinout.setEnabled(true);
                    String booking_time = "";
                    if (bookingLay.getVisibility() == View.VISIBLE) {
                        String timing = bookingAry.get(bookingSpin.getSelectedItemPosition());
                        Integer time = Integer.parseInt(timing.split(" - ")[1].replace(":00", ""));
                        Integer time1 = Integer.parseInt(timing.split(" - ")[0].replace(":00", ""));
                    }
                    // Night bookings send the chosen start and end dates, the night count as
                    // total_days, the weekend count and an empty booking_timing.
                    if (Constants.EMAIL_VERIFIED.equals("true")) {
                        Intent stripeIntent;
                        if (toHost) {
                            toHost = false;
                            stripeIntent = new Intent(PlaceDetail.this, ContactHost.class);
                        } else {
                            stripeIntent = new Intent(PlaceDetail.this, ProceedToPay.class);
                        }
                        stripeIntent.putExtra("from", "PlaceDetail");
                        stripeIntent.putExtra(Constants.TAG_DATA, detailArray);
                        stripeIntent.putExtra("start_date", sdf1.format(startDate));
                        stripeIntent.putExtra("end_date", sdf1.format(endDate));
                        stripeIntent.putExtra("guest_count", Integer.toString(gCount));
                        stripeIntent.putExtra("booking_timing", booking_time);
                        stripeIntent.putExtra("total_days", selectedTimeStamps.size() - 1);
                        stripeIntent.putExtra("weekend_count", weekendCount);
                        stripeIntent.putExtra("duration_type", durationType);
                        startActivity(stripeIntent);
                        calendar.dismiss();
                        bottomSheetDialog.dismiss();
                        weekendCount = 0;
                        gCount = 1;
                    } else {
                        MeetDocApplication.normalToast(PlaceDetail.this, getString(R.string.please_verify_email));
                    }
                }
            }
        });
        guestCountAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests stop at accommodates, for example 3 with accommodates "3" shows the limit
                // toast instead.
                if (detailArray.size() > 0 && gCount < Integer.parseInt(detailArray.get("accommodates"))) {
                    gCount++;
                    guestCount.setText(String.valueOf(gCount));
                } else {
                    MeetDocApplication.normalToast(PlaceDetail.this, getString(R.string.you_can_add) + " " + detailArray.get("accommodates") + " " + getString(R.string.guests));
                }
            }
        });
        guestCountMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int minGuestCount = 1;
                // The minus button never goes below one guest.
                if (minGuestCount < gCount) {
                    detailArray.get("accommodates");
                    gCount--;
                    guestCount.setText(String.valueOf(gCount));
                }
            }
        });
    }

    /**
     * The day picked on an hourly listing, kept so oncallback can send it as both start and end
     * date.
     */
    Date hourTimeStamp = null;

    /**
     * Lists the slots for one day: the listing's hours_availabletime, replaced by a booked day's
     * own slots when the date string matches. When the day is today, slots that have already
     * started are dropped. An empty result shows a toast; otherwise a sheet with HourChooseAdapter
     * opens and a chosen slot reaches oncallback.
     */
    public void setHourBottomSheetDialog(Date date) {
        hourTimeStamp = date;
        selectedTimeStamps.clear();
        selectedTimeStamps.add(MeetDocApplication.getGmtTimeStamp(date));
        @SuppressLint("SimpleDateFormat") DateFormat format = new SimpleDateFormat("EEE dd MMM", Locale.getDefault());
        hourlyPriceArray.clear();
        // Built the same way as the bookedHourDates keys in addBookedDates, so equals can match
        // the picked day.
        String fullBookedDate = String.valueOf(getDate(MeetDocApplication.getGmtTimeStamp(date)));
        Log.d(TAG, "BookedHourDate " + bookedHourDates);
        try {
            // A parse failure leaves the slot list empty, which ends in the not-available toast
            // unless a booked day supplies slots.
            JSONArray jsonArray = new JSONArray(detailArray.get("hours_availabletime"));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                HashMap<String, String> map = new HashMap<>();
                map.put("time", DefensiveClass.optString(object, "time"));
                map.put("currency", detailArray.get("currency"));
                map.put("duration_type", detailArray.get("duration_type"));
                hourlyPriceArray.add(map);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!bookedHourDates.isEmpty()) {
            for (int i = 0; i < bookedHourDates.size(); i++) {
                if (fullBookedDate.equals(bookedHourDates.get(i).get("date"))) {
                    try {
                        // Each matching entry clears the list first, so when several entries share
                        // the date the last one wins.
                        hourlyPriceArray.clear();
                        JSONArray jsonArray = new JSONArray(bookedHourDates.get(i).get("hours_availabletime"));
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject object = jsonArray.getJSONObject(j);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("time", DefensiveClass.optString(object, "time"));
                            map.put("currency", detailArray.get("currency"));
                            map.put("duration_type", detailArray.get("duration_type"));
                            hourlyPriceArray.add(map);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.d(TAG, "hourlyPriceArray " + hourlyPriceArray);
        SimpleDateFormat format1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        String currentDateline = format1.format(date);
        // Current time in seconds formatted and parsed back as day, short month and year, giving
        // midnight of today. equals compares milliseconds, so the match needs date to be exactly
        // that midnight.
        String stringDate = MeetDocApplication.getDate(System.currentTimeMillis() / 1000, "dd-MMM-yyyy");
        Date newDate = null;
        try {
            newDate = format1.parse(stringDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (newDate != null) {
            if (newDate.equals(date)) {
                // drop today's slots that have already started
                int i = 0;
                // The index advances only when a slot is kept, because remove shifts the following
                // slots down.
                while (i < hourlyPriceArray.size()) {
                    String todayTime = hourlyPriceArray.get(i).get("time").split("-")[0];
                    Log.d(TAG, "today Time " + todayTime);
                    try {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aa");
                        // Both values are parsed with only hours, minutes and AM/PM, so the
                        // comparison is by clock time alone. At 10:30 AM a slot "09:00 AM-10:00
                        // AM" is removed and "11:00 AM-12:00 PM" is kept. A slot that fails to
                        // parse is kept.
                        Date date2 = dateFormat.parse(MeetDocApplication.getDate(System.currentTimeMillis() / 1000, "hh:mm aa"));
                        Date todayDate = dateFormat.parse(todayTime);
                        if (date2.after(todayDate)) {
                            hourlyPriceArray.remove(i);
                            continue;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    i++;
                }
            }
        }

        if (!hourlyPriceArray.isEmpty()) {
            bottomSheetView = getLayoutInflater().inflate(R.layout.bottomsheet_layout, null);
            RecyclerView hourList = (RecyclerView) bottomSheetView.findViewById(R.id.recyclerView);
            TextView dateHour = (TextView) bottomSheetView.findViewById(R.id.dateHour);
            TextView guestCount = bottomSheetView.findViewById(R.id.guest);
            ImageView guestCountAdd = bottomSheetView.findViewById(R.id.guestPlus);
            ImageView guestCountMinus = bottomSheetView.findViewById(R.id.guestMinus);
            dateHour.setText(format.format(date));

            bottomSheetDialog = new BottomSheetDialog(this);
            bottomSheetDialog.setContentView(bottomSheetView);

            hourList.setLayoutManager(new LinearLayoutManager(this));
            // This activity is passed as the click interface, so a tapped slot calls oncallback
            // with its time text.
            hourChooseAdapter = new HourChooseAdapter(getApplicationContext(), hourlyPriceArray, this);
            hourList.setAdapter(hourChooseAdapter);

            // The dialog is created just above, so this check only keeps show from being called
            // twice on it.
            if (!bottomSheetDialog.isShowing()) {
                bottomSheetDialog.show();
            }

            guestCountAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (detailArray.size() > 0 && gCount < Integer.parseInt(detailArray.get("accommodates"))) {
                        gCount++;
                        guestCount.setText(String.valueOf(gCount));
                    } else {
                        MeetDocApplication.normalToast(PlaceDetail.this, getString(R.string.you_can_add) + " " + detailArray.get("accommodates") + " " + getString(R.string.guests));
                    }
                }
            });
            guestCountMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int minGuestCount = 1;
                    if (minGuestCount < gCount) {
                        detailArray.get("accommodates");
                        gCount--;
                        guestCount.setText(String.valueOf(gCount));
                    }
                }
            });
        } else {
            // No slot remains, either none are defined for the listing or all of today's slots
            // have started, so no sheet opens.
            MeetDocApplication.normalToast(this, getString(R.string.hour_not_available));

        }
    }

    /**
     * Rebuilt each time the hour sheet opens, over the shared hourlyPriceArray.
     */
    HourChooseAdapter hourChooseAdapter;

    /**
     * Called when the calendar dialog closes. It removes the calendar fragment and re-enables the
     * date buttons disabled by the check-in and availability taps.
     */
    @Override
    public void handleDialogClose(DialogInterface dialog) {
        getSupportFragmentManager().beginTransaction().remove(calendar).commit();
        Logger.v("onDismissDialog", "onDismissDialog");
        availability.setEnabled(true);
        checkinout.setEnabled(true);
    }

}
