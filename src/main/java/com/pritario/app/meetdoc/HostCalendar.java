/*
 * Shows a host's listings as a horizontal strip of month grids, with a paged list of that host's
 * reservations below it. onActivityCreated wires the views and calls getcalendar, which loads the
 * listings into tempAry; only when that list is non-empty does it chain into getListData(0) to
 * fill the static listingAry. Endless scrolling asks getListData for further pages, while
 * swipe-refresh and returning from an activity launched with isIntentNextPage set both rerun the
 * whole chain through refresh. Tapping a grid opens a Caldroid dialog through chooseDate, where
 * the picked days are tagged as blocked, special-price or default and handed to
 * CalendarStatusActivity. The claim button on a reservation row posts through changeStatusOld and
 * patches that row in place.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.pritario.app.external.CustomAdapter;
import com.pritario.app.external.EndlessRecyclerOnScrollListener;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.MyDialogCloseListener;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HostCalendar extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MyDialogCloseListener {
    /**
     * Static, so every instance of this fragment shares it. It holds parsed reservation rows, and
     * a null entry is drawn by ListingAdapter as a loading footer.
     */
    public static ArrayList<HashMap<String, String>> listingAry = new ArrayList<>();
    /**
     * Static so that code outside this instance can reach the adapter bound to the shared
     * listingAry.
     */
    public static ListingAdapter listingAdapter;
    public static String TAG = "HostCalendar";
    /**
     * Filled from the current month in onActivityCreated (monthName) and from each successful
     * calendar response (currency, currencyCode).
     */
    public static String monthName, currencyCode, currency;
    /**
     * Listings returned by the calendar request. The same list object is passed to both
     * GridAdapter and ListingAdapter, so getcalendar must refill it in place rather than replace
     * it.
     */
    ArrayList<HashMap<String, String>> tempAry = new ArrayList<>();
    static boolean refresh = false;
    AVLoadingIndicatorView progress;
    TextView nullText, month, booking, listSpace;
    SwipeRefreshLayout swipeLayout;
    RecyclerView listView, recyclerView;
    LinearLayout listingNullLay;
    EndlessRecyclerOnScrollListener mScrollListener;
    Dialog progressDialog;
    /**
     * loadMore gates onLoadMore so that only one page request is in flight at a time.
     * isIntentNextPage marks that a launched activity should trigger a refresh in onResume.
     */
    boolean loadMore = false, loading = true, isIntentNextPage = false;
    int currentPage = 0;
    GridAdapter gridAdapter;
    /**
     * thisYear, thisMonth, thisDay, days and FirstDay describe the current month. They are passed
     * to each CustomAdapter grid, and thisMonth is later overwritten by the dialog's month
     * changes.
     */
    int thisYear;
    int thisMonth;
    int thisDay;
    int days;
    int FirstDay;
    /**
     * The range most recently shown in the Caldroid dialog. chooseDate and the dialog's buttons
     * reset these to null.
     */
    Date tempFrom = null, tempTo = null;

    /**
     * One map per special-price day, holding its GMT timestamp under "date" and its "price". The
     * edit button matches selected days against it.
     */
    ArrayList<HashMap<String, String>> specialAry = new ArrayList<>();

    CaldroidFragment calendar;
    /**
     * bookedDates are disabled in the dialog, specialDates get red text, blockedDates get the
     * blocked background, and selectedDates tracks the user's current picks.
     */
    ArrayList<Date> bookedDates = new ArrayList<>(), specialDates = new ArrayList<>(),
            blockedDates = new ArrayList<>(), selectedDates = new ArrayList<>();
    /**
     * GMT timestamps of selectedDates, built only when the edit button is pressed and cleared
     * after use.
     */
    ArrayList<Long> selectedTimeStamps = new ArrayList<>();
    /**
     * Formats dates as day-month-year strings for MeetDocApplication.getDates, which expands a
     * start/end pair into the days between them.
     */
    DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    /**
     * The Caldroid dialog opens on the current month as seen in GMT, matching the GMT timestamps
     * the server uses for dates.
     */
    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    Calendar calen = Calendar.getInstance();
    TextView save, clear, startDate, endDate;
    RelativeLayout edit;
    ImageView close, leftButton, rightButton;
    Date minDate, maxDate;
    Date fromDate, toDate;
    LinearLayout denoteLay;
    /**
     * Per-day entries (date, status, price) sent to CalendarStatusActivity; rebuilt on each edit
     * press and cleared after the activity is started.
     */
    ArrayList<HashMap<String, String>> selectedDate = new ArrayList<>();

    // Converts a Unix timestamp in seconds to a Date
    public static Date getDate(long milliSeconds) {
        try {
            // Multiplies seconds by 1000, so 86400 becomes 86,400,000 ms, which is 1970-01-02
            // 00:00 UTC. A java.sql.Date compares by its millisecond value, so dates built here
            // match each other in contains and equals checks.
            java.sql.Date date = new java.sql.Date(milliSeconds * 1000);
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
            return date;
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hostcal, container, false);
        Log.i("trip_main_layout", "trip_main_layout: onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done before any request is queued; the receiver registration itself lives in
        // MeetDocApplication.
        MeetDocApplication.registerReceiver(getContext());

        progress = (AVLoadingIndicatorView) getView().findViewById(R.id.loadingIndicator);
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        listingNullLay = (LinearLayout) getView().findViewById(R.id.listingNullLay);
        listView = (RecyclerView) getView().findViewById(R.id.listView);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        month = (TextView) getView().findViewById(R.id.month);
        nullText = (TextView) getView().findViewById(R.id.nullText);
        booking = (TextView) getView().findViewById(R.id.booking);

        nullText.setText(getString(R.string.no_reservation_yet));

        // The swipe layout stays hidden behind the indicator until a response or an error arrives.
        swipeLayout.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        progressDialog = MeetDocApplication.showProgressBar(getContext(), getString(R.string.please_wait));

        // Adding zero days leaves calen at "now", so minDate is the current moment and maxDate is
        // exactly one year later. The dialog can therefore only pick dates inside that one-year
        // window.
        calen.add(Calendar.DAY_OF_MONTH, 0);
        minDate = calen.getTime();
        calen.add(Calendar.YEAR, 1);
        maxDate = calen.getTime();

        Calendar mcurrentTime = Calendar.getInstance();
        SimpleDateFormat idf = new SimpleDateFormat("MM");
        SimpleDateFormat idf1 = new SimpleDateFormat("MMMM");
        thisYear = mcurrentTime.get(Calendar.YEAR);
        thisMonth = mcurrentTime.get(Calendar.MONTH);
        thisDay = mcurrentTime.get(Calendar.DAY_OF_MONTH);
        // The list is static, so rows left by an earlier instance are dropped before this one
        // loads.
        listingAry.clear();

        try {
            // Turns the zero-based month into a localized full name. For example, thisMonth 2
            // becomes "3", which parses with "MM" to a date in March and formats with "MMMM" as
            // "March". If parsing fails, monthName keeps its earlier value.
            Date initmonthnumber = idf.parse(String.valueOf(thisMonth + 1));
            monthName = idf1.format(initmonthnumber);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        month.setText(monthName);
        days = mcurrentTime.getActualMaximum(Calendar.DAY_OF_MONTH);
        // Day of the week (1 to 7 in Calendar's numbering) of the first day of this month, used by
        // each grid to offset its first cell.
        FirstDay = Integer.parseInt(getFirstDay(thisDay, thisMonth, thisYear));

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));

        LinearLayoutManager gridManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(gridManager);

        // Both adapters are given tempAry by reference, so a notifyDataSetChanged after refilling
        // it is enough to redraw the grids.
        gridAdapter = new GridAdapter(tempAry);
        recyclerView.setAdapter(gridAdapter);

        LinearLayoutManager list = new LinearLayoutManager(getActivity());
        listView.setLayoutManager(list);
        listingAdapter = new ListingAdapter(getActivity(), listingAry, tempAry);
        listView.setAdapter(listingAdapter);
        // The reservation list scrolls inside an outer scrolling parent, so its own nested
        // scrolling is turned off.
        listView.setNestedScrollingEnabled(false);

        swipeLayout.setOnRefreshListener(this);
        mScrollListener = new EndlessRecyclerOnScrollListener(list) {
            @Override
            public void onLoadMore(int offset) {
                // Skipped while a swipe-refresh is running, because that refresh will reload page
                // 0 anyway. Setting loadMore to false blocks repeat calls until getListData's
                // response or error sets it again.
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    getListData(offset);
                    Log.v(TAG, "On offset" + offset);
                }
            }
        };
        listView.addOnScrollListener(mScrollListener);

        getcalendar();
    }

    /**
     * Posts the user id and, on a "true" status, rebuilds tempAry from "result", one map of string
     * fields per listing. An empty result shows the empty-state layout and ends the refresh here;
     * otherwise it resets paging and starts getListData(0), which hides the progress indicator
     * later.
     */
    private void getcalendar() {
        StringRequest mStringRequestDet = new StringRequest(Request.Method.POST, "https://app-server.example/api/calendar",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonRootObject = new JSONObject(response);
                            Log.d(TAG, "onResponse: " + response);
                            if (DefensiveClass.optString(jsonRootObject, "status").equalsIgnoreCase("true")) {
                                // Cleared in place rather than replaced, because both adapters
                                // hold this same list.
                                if (tempAry.size() > 0) {
                                    tempAry.clear();
                                }
                                currency = DefensiveClass.optString(jsonRootObject, "currency");
                                currencyCode = DefensiveClass.optString(jsonRootObject, "currency_code");
                                JSONArray jsonArray = jsonRootObject.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                    map.put("list_id", DefensiveClass.optString(jsonObject1, "list_id"));
                                    map.put("list_name", DefensiveClass.optString(jsonObject1, "list_name"));
                                    map.put("list_image", DefensiveClass.optString(jsonObject1, "list_image"));
                                    map.put("price", DefensiveClass.optString(jsonObject1, "price"));
                                    map.put(Constants.TAG_WEEKEND_FEE, DefensiveClass.optString(jsonObject1, Constants.TAG_WEEKEND_FEE));
                                    map.put("duration_type", DefensiveClass.optString(jsonObject1, "duration_type"));
                                    map.put("availability", DefensiveClass.optString(jsonObject1, "availability"));
                                    map.put("booked_dates", DefensiveClass.optString(jsonObject1, "booked_dates"));
                                    map.put(Constants.TAG_CALENDER, DefensiveClass.optString(jsonObject1, Constants.TAG_CALENDER));
                                    tempAry.add(map);
                                }
                                if (tempAry.isEmpty()) {
                                    listView.setVisibility(View.GONE);
                                    listingNullLay.setVisibility(View.VISIBLE);
                                    progress.setVisibility(View.GONE);
                                    gridAdapter.notifyDataSetChanged();
                                    swipeLayout.setRefreshing(false);
                                } else {
                                    listingNullLay.setVisibility(View.GONE);
                                    gridAdapter.notifyDataSetChanged();
                                    mScrollListener.resetpagecount();
                                    getListData(0);
                                    listView.setVisibility(View.VISIBLE);
                                }
                            } else if (DefensiveClass.optString(jsonRootObject, "status").equalsIgnoreCase("error")) {
                                // The blocking dialog is shown only if no MeetDocApplication
                                // dialog is already on screen, so repeated errors do not stack
                                // dialogs.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(getContext(), DefensiveClass.optString(jsonRootObject, "message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the indicator is hidden and the swipe layout shown, so the
                // user can pull to retry.
                progress.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.VISIBLE);
                swipeLayout.setRefreshing(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                return params;
            }

        };
        // 20-second timeout with zero retries, so a slow request fails once instead of being sent
        // again.
        mStringRequestDet.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(mStringRequestDet);
    }

    /**
     * Requests one page of reservations. The offset parameter is a page number, sent as offset ×
     * 10, so page 2 asks the server for offset "20" with limit Constants.OVERALL_LIMIT. The
     * response is appended to listingAry, and the page is discarded only when a swipe-refresh is
     * active.
     */
    private void getListData(final int offset) {
        StringRequest jsonStringRequest = new StringRequest(
                Request.Method.POST, "https://app-server.example/api/getreservation",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v(TAG, "res="+response);
                        progress.setVisibility(View.GONE);
                        swipeLayout.setVisibility(View.VISIBLE);
                        swipeLayout.setEnabled(true);
                        // Strips a trailing null footer row, if one is present, before new rows
                        // are appended, so the loading footer never ends up in the middle of the
                        // list.
                        if (listingAry.size() >= Constants.OVERALL_LIMIT) {
                            if (listingAry.get(listingAry.size() - 1) == null) {
                                listingAry.remove(listingAry.size() - 1);
                                listingAdapter.notifyItemRemoved(listingAry.size());
                            }
                        }
                        // A response that arrives during a swipe-refresh replaces the list instead
                        // of extending it, which stops a refreshed first page from being appended
                        // to the stale rows.
                        if (swipeLayout != null && swipeLayout.isRefreshing()) {
                            listingAry.clear();
                            swipeLayout.setRefreshing(false);
                        }
                        ApiParsing parser = new ApiParsing(getActivity());
                        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
                        arrayList.addAll(parser.getTrips(response));

                        listingAry.addAll(arrayList);
                        if (offset == 0) {
                            mScrollListener.resetpagecount();
                        }
                        // Another page is requested on scroll only when this page returned at
                        // least ten rows. A short page is taken as the end of the data.
                        loadMore = arrayList.size() >= 10;
                        if (listingAry.isEmpty()) {
                            nullText.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                            booking.setVisibility(View.GONE);
                        } else {
                            nullText.setVisibility(View.GONE);
                            // This branch only runs for a non-empty list, so the ternary always
                            // resolves to VISIBLE here.
                            listView.setVisibility(listingAry.isEmpty() ? View.GONE : View.VISIBLE);
                            booking.setVisibility(View.VISIBLE);
                            listingAdapter.notifyDataSetChanged();
                        }

                        if (mScrollListener != null) {
                            if (arrayList.size() >= Constants.OVERALL_LIMIT) {
                                mScrollListener.setLoading(false);
                            }
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progress.setVisibility(View.GONE);
                // loadMore is set back to true so that scrolling can retry the failed page.
                refresh = false;
                swipeLayout.setVisibility(View.VISIBLE);
                swipeLayout.setRefreshing(false);
                loadMore = true;
                mScrollListener.setLoading(false);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("recent", "0");
                // Example: page 0 sends "0" and page 3 sends "30".
                params.put("offset", Integer.toString(offset * 10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                // Current time in Unix seconds is sent with every page request.
                params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
                Log.d(TAG, "getParams: "+params);
                return params;
            }

        };
        jsonStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(jsonStringRequest);
    }

    /**
     * Clears the shared reservation list and reruns getcalendar, which reloads the listings and
     * then page 0 of reservations, rather than fetching the reservations directly.
     */
    public void refresh() {
        mScrollListener.resetpagecount();
        listingAry.clear();
        listingAdapter.notifyDataSetChanged();
        getcalendar();
    }

    /**
     * Moves the calendar to the given year and month, then to that month's first day, and returns
     * its DAY_OF_WEEK as a string (1 is Sunday in Calendar's numbering). The caller parses the
     * result back to an int.
     */
    public String getFirstDay(int d, int m, int y) {
        Calendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, d);
        cal.set(Calendar.MONTH, m);
        cal.set(Calendar.YEAR, y);
        cal.set(Calendar.DAY_OF_MONTH, (cal.getActualMinimum(Calendar.DAY_OF_MONTH)));

        int dayOfTheWeek = cal.get(Calendar.DAY_OF_WEEK);

        switch (dayOfTheWeek) {
            case 1:
                return "1";

            case 2:
                return "2";

            case 3:
                return "3";

            case 4:
                return "4";

            case 5:
                return "5";

            case 6:
                return "6";

            case 7:
                return "7";
        }
        return null;
    }

    /**
     * Builds the date-picking dialog for one listing map from tempAry. Booked ranges become
     * disabled days, and the listing's calendar entries are split into blocked and special-price
     * days. The dialog opens on the current GMT month, limited to minDate through maxDate. Its
     * listener then wires the close, clear and edit buttons and tracks taps in selectedDates.
     */
    public void chooseDate(HashMap<String, String> map) {
        Log.d(TAG, "HashMap: " + map);
        if (map.get("booked_dates") != null && !map.get("booked_dates").equals("")) {
            bookedDates = addBookedDates(map.get("booked_dates"));
        } else {
            bookedDates.clear();
        }

        // The three lists are cleared whether or not calendar data exists, so a listing without
        // entries shows none of the previous listing's blocked or special days.
        if (map.get(Constants.TAG_CALENDER) != null && !map.get(Constants.TAG_CALENDER).equals("")) {
            blockedDates.clear();
            specialDates.clear();
            specialAry.clear();
            addSpecialDates(map.get(Constants.TAG_CALENDER));
        } else {
            blockedDates.clear();
            specialDates.clear();
            specialAry.clear();
        }

        final Calendar cal = Calendar.getInstance();
        cal.setTimeZone(gmtTime);


        // Caldroid months are one-based, so one is added to the zero-based Calendar month.
        calendar = CaldroidFragment.newInstance("Select a date", cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.YEAR));
        tempFrom = null;
        tempTo = null;
        calendar.setMinDate(minDate);
        calendar.setMaxDate(maxDate);
        Logger.v("bookedDates", "bookedDates==" + bookedDates);
        calendar.setDisableDates(bookedDates);
        final Map<Date, Drawable> colorMap = new HashMap<Date, Drawable>();
        final HashMap<Date, Drawable> blockColorMap = new HashMap<Date, Drawable>();
        if (!specialDates.isEmpty()) {
            for (int i = 0; i < specialDates.size(); i++) {
                calendar.setTextColorForDate(getResources().getColor(R.color.red), specialDates.get(i));
            }
        }

        selectedDates.clear();
        // Any stored range is drawn as selected, with both ends marked with the selector circle.
        if (fromDate != null && toDate != null) {
            tempFrom = fromDate;
            tempTo = toDate;
            selectedDates.add(fromDate);
            selectedDates.add(toDate);


            for (int fl = 0; fl < selectedDates.size(); fl++) {
                colorMap.put(selectedDates.get(fl), getResources().getDrawable(R.drawable.calendar_selector_circle));
            }
            calendar.setSelectedDates(fromDate, toDate);
            calendar.setBackgroundDrawableForDates(colorMap);
        } else if (fromDate != null) {
            tempFrom = fromDate;
            selectedDates.add(fromDate);
        }
        Log.d(TAG, "blockedDates: " + blockedDates);
        // blockedDates was just refilled by addSpecialDates, so this paints only the current
        // listing's blocked days.
        if (blockedDates.size() != 0) {
            setBlockedDatesView(blockColorMap);
        }
        calendar.refreshView();

        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();

                // Swiping is turned off, so months change only through the arrow buttons, whose
                // visibility onChangeMonth controls.
                calendar.setEnableSwipe(false);

                leftButton = calendar.getLeftArrowButton();
                rightButton = calendar.getRightArrowButton();
                close = calendar.getCloseButton();
                clear = calendar.getClear();
                save = calendar.getSave();
                startDate = calendar.getStartDate();
                endDate = calendar.getEndDate();
                denoteLay = calendar.getDenoteLay();
                edit = calendar.getEdit();

                // In right-to-left layouts both arrows are rotated 180 degrees so they point the
                // right way.
                if (MeetDocApplication.isRTL(getContext())) {
                    leftButton.setRotation(180);
                    rightButton.setRotation(180);
                } else {
                    leftButton.setRotation(0);
                    rightButton.setRotation(0);
                }
                save.setVisibility(View.GONE);
                denoteLay.setVisibility(View.GONE);

                if (edit != null) {
                    edit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Converts every picked day to a GMT timestamp before classifying it,
                            // so each comparison below works on the same scale.
                            for (int i = 0; i < selectedDates.size(); i++) {
                                selectedTimeStamps.add((MeetDocApplication.getGmtTimeStamp(selectedDates.get(i))));
                            }

                            for (int j = 0; j < selectedTimeStamps.size(); j++) {
                                // Each day starts as "default" at the listing's base price. A
                                // match in blockedDates makes it "blocked". Otherwise a match in
                                // specialAry makes it "available" at that entry's price. When the
                                // listing has no calendar data, every day stays default.
                                String dateStatus = "default";
                                String price = map.get("price");
                                HashMap<String, String> eMap = new HashMap<String, String>();
                                eMap.put("date", String.valueOf(selectedTimeStamps.get(j)));

                                if (map.get(Constants.TAG_CALENDER) != null && !map.get(Constants.TAG_CALENDER).equals("")) {
                                    if (!blockedDates.isEmpty()) {
                                        for (int b = 0; b < blockedDates.size(); b++) {
                                            if (selectedTimeStamps.get(j) == (MeetDocApplication.getGmtTimeStamp(blockedDates.get(b)))) {
                                                dateStatus = "blocked";
                                                break;
                                            }
                                        }
                                    }

                                    if (!specialAry.isEmpty() && !dateStatus.equals("blocked")) {
                                        for (int a = 0; a < specialAry.size(); a++) {
                                            if (selectedTimeStamps.get(j) == Long.parseLong(specialAry.get(a).get("date"))) {
                                                dateStatus = "available";
                                                price = specialAry.get(a).get("price");
                                                break;
                                            }
                                        }
                                    }
                                }
                                eMap.put(Constants.TAG_DATE_STATUS, dateStatus);
                                eMap.put("price", price);
                                selectedDate.add(eMap);
                            }
                            // Set before leaving, so onResume reloads the data when the user comes
                            // back from CalendarStatusActivity.
                            isIntentNextPage = true;
                            Intent i = new Intent(getContext(), CalendarStatusActivity.class);
                            i.putExtra("listings", map);
                            i.putExtra(Constants.TAG_CALENDER, selectedDate);
                            // The selection state is cleared before the dialog closes, so the next
                            // chooseDate starts empty.
                            tempFrom = null;
                            tempTo = null;
                            blockedDates.clear();
                            specialDates.clear();
                            selectedDates.clear();
                            selectedTimeStamps.clear();
                            calendar.dismiss();
                            startActivity(i);
                            selectedDate.clear();
                        }
                    });
                }

                // The dialog opens on the current month, the earliest one allowed by minDate, so
                // there is nothing to go back to.
                leftButton.setVisibility(View.INVISIBLE);
                if (close != null) {
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            tempFrom = null;
                            tempTo = null;
                            blockedDates.clear();
                            specialDates.clear();
                            selectedDates.clear();
                            selectedTimeStamps.clear();
                            selectedDate.clear();
                            calendar.dismiss();
                        }
                    });
                }

                if (clear != null) {
                    clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the user's picks lose their background. Blocked and special
                            // markings set in chooseDate are left in place.
                            calendar.clearBackgroundDrawableForDates(selectedDates);
                            calendar.clearSelectedDates();
                            selectedDates.clear();
                            tempFrom = null;
                            tempTo = null;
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
                thisMonth = month;

                if (leftButton != null) {
                    // The left arrow hides on the opening month and the right arrow on the same
                    // month one year later, matching the one-year range between minDate and
                    // maxDate.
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

            @Override
            public void onSelectDate(Date date, View view) {
                // Normalizes the tapped date the same way addSpecialDates builds blockedDates, so
                // the contains checks below compare like with like.
                Date date1 = getDate(MeetDocApplication.getGmtTimeStamp(date));

                // The first tap clears the dialog's own selection and shows the edit button.
                // Tapping a picked day again unselects it and restores its blocked background if
                // it had one. Any other tap adds the day.
                if (selectedDates.isEmpty()) {
                    calendar.clearSelectedDates();
                    if (edit != null) {
                        edit.setVisibility(View.VISIBLE);
                    }
                    calendar.setSelectedDate(date);
                    selectedDates.add(date);
                    if (blockedDates.contains(date1)) {
                        calendar.clearBackgroundDrawableForBlockedDate(date);
                    }
                    calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), date);
                } else if (selectedDates.contains(date)) {
                    selectedDates.remove(date);
                    calendar.clearSelectedDate(date);
                    calendar.clearBackgroundDrawableForDate(date);
                    if (blockedDates.contains(date1)) {
                        calendar.setBackgroundDrawableForBlockedDate(getResources().getDrawable(R.drawable.blocked_date_bg), date);
                    }
                    // The edit button hides again once the last picked day is removed.
                    if (selectedDates.isEmpty() && edit != null) {
                        edit.setVisibility(View.GONE);
                    }
                } else {
                    selectedDates.add(date);
                    if (blockedDates.contains(date1)) {
                        calendar.clearBackgroundDrawableForBlockedDate(date);
                    }
                    calendar.setSelectedDate(date);
                    calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), date);
                }
                /*to refresh the dates*/
                calendar.refreshView();


            }
        };

        calendar.setCaldroidListener(listener);
        calendar.show(getFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    /**
     * Gives every blocked day the blocked background and hands the map to the dialog; the map
     * grows by one entry per pass.
     */
    private void setBlockedDatesView(Map<Date, Drawable> colorMap) {
        for (int fl = 0; fl < blockedDates.size(); fl++) {
            colorMap.put(blockedDates.get(fl), getResources().getDrawable(R.drawable.blocked_date_bg));
            calendar.setBackgroundDrawableForBlockedDates(colorMap);
        }
        calendar.refreshView();
    }

    /**
     * Parses a JSON array of start_date/end_date pairs in Unix seconds, and expands each pair into
     * individual days through getDates. The expanded days are returned, and they are also added to
     * the field bookedDates. Any parse failure is logged and leaves whatever was gathered before
     * it.
     */
    private ArrayList<Date> addBookedDates(String calender) {
        ArrayList<Date> bookedDates = new ArrayList<>();
        try {
            JSONArray eventsArray = new JSONArray(calender);
            for (int i = 0; i < eventsArray.length(); i++) {
                JSONObject eventObject = eventsArray.getJSONObject(i);
                String fromevent = DefensiveClass.optString(eventObject, "start_date");
                String toevent = DefensiveClass.optString(eventObject, "end_date");
                // Each timestamp is formatted to a day-month-year string because getDates takes
                // the range as strings.
                bookedDates.addAll(MeetDocApplication.getDates(formatter.format(getDate(Long.parseLong(fromevent))),
                        formatter.format(getDate(Long.parseLong(toevent)))));

                for (int f = 0; f < bookedDates.size(); f++) {
                    long second = bookedDates.get(f).getTime() / 1000;
                    this.bookedDates.add(getDate(second));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookedDates;
    }

    /**
     * Expands each calendar entry's start/end range into days and sorts them by list status. A
     * status of "Blocked" (in any letter case) adds the day to blockedDates; any other status adds
     * it to specialDates and adds a date/price entry to specialAry. The price is taken from the
     * entry, so every day in one range shares it.
     */
    private void addSpecialDates(String calender) {
        try {
            JSONArray eventsArray = new JSONArray(calender);
            for (int i = 0; i < eventsArray.length(); i++) {
                JSONObject eventObject = eventsArray.getJSONObject(i);
                String fromevent = DefensiveClass.optString(eventObject, "start_date");
                String toevent = DefensiveClass.optString(eventObject, "end_date");

                final List<Date> dates = new ArrayList<Date>();
                dates.addAll(MeetDocApplication.getDates(formatter.format(getDate(Long.parseLong(fromevent))), formatter.format(getDate(Long.parseLong(toevent)))));
                for (int f = 0; f < dates.size(); f++) {
                    // specialAry keys are stored as GMT timestamps so the edit button can compare
                    // them directly with selectedTimeStamps.
                    long timeStamp = MeetDocApplication.getGmtTimeStamp(dates.get(f));

                    if (DefensiveClass.optString(eventObject, Constants.TAG_LIST_STATUS).equalsIgnoreCase("Blocked")) {
                        blockedDates.add(getDate(timeStamp));
                    } else {
                        specialDates.add(getDate(timeStamp));
                        HashMap<String, String> eMap = new HashMap<String, String>();
                        eMap.put("date", String.valueOf(timeStamp));
                        eMap.put("price", DefensiveClass.optString(eventObject, "price"));
                        specialAry.add(eMap);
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
     * Posts a status action for the reservation given by id (the row's order_id), with the
     * progress dialog already shown by the caller. On a "true" status it sets the row's status and
     * sets enable_claim to "false", so onBindViewHolder hides the claim button on redraw. "false"
     * shows the server message, and "error" shows the blocking dialog.
     */
    private void changeStatusOld(final String action, final int position, final String id, final String status) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://app-server.example/api/changereservestatus", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is dismissed before parsing, so it closes even if the response
                    // cannot be read.
                    progressDialog.dismiss();
                    JSONObject responseObject = new JSONObject(response);
                    Logger.v("Response", "response==" + responseObject);
                    String responseStatus = DefensiveClass.optString(responseObject, "status");
                    DefensiveClass.optString(responseObject, "message");
                    if (responseStatus.equalsIgnoreCase("true")) {
                        listingAry.get(position).put("status", status);
                        listingAry.get(position).remove("enable_claim");
                        listingAry.get(position).put("enable_claim", "false");
                        listingAdapter.notifyItemChanged(position);
                        listingAdapter.notifyDataSetChanged();
                        MeetDocApplication.normalToast(getContext(), DefensiveClass.optString(responseObject, "message"));
                    } else if (responseStatus.equalsIgnoreCase("false")) {
                        MeetDocApplication.normalToast(getContext(), DefensiveClass.optString(responseObject, "message"));
                    } else if (responseStatus.equalsIgnoreCase("error")) {
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(getContext(), DefensiveClass.optString(responseObject, "message"));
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
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("status", action);
                params.put("id", id);
                Log.d(TAG, "claim: "+params);

                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only when this fragment launched another screen, so ordinary resumes keep the
        // loaded data.
        if (isIntentNextPage) {
            Logger.v("onresume", "onresume");
            isIntentNextPage = false;
            refresh();
        }
    }

    @Override
    public void handleDialogClose(DialogInterface dialog) {
        final FragmentManager fragmentManager = getFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Removes the Caldroid dialog fragment from the fragment manager once it closes.
        transaction.remove(calendar).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.addBtn:
            case R.id.listSpace:
                // Both the add button and the list-space view open the first listing step, and
                // mark that the data should reload on return.
                MeetDocApplication.preventMultipleClick(listSpace);

                isIntentNextPage = true;
                startActivity(new Intent(getActivity(), ListSpaceStepOne.class));
                break;
        }
    }


    /**
     * Draws listingAry as reservation rows. A null entry is drawn as a loading footer. itemsHeader
     * receives tempAry, but nothing here reads it.
     */
    public class ListingAdapter extends RecyclerView.Adapter {
        ArrayList<HashMap<String, String>> Items, itemsHeader;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private static final int TYPE_HEADER = 0;
        private Context mContext;

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView listName, status, hostName, date, location, accept, decline, claim, hostText, guestCount, dateText;
            ImageView image, hostImage;
            LinearLayout changeStatusLayout;
            RelativeLayout claimLay, mainLay;

            public MyViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.image);
                hostName = (TextView) view.findViewById(R.id.hostName);
                date = (TextView) view.findViewById(R.id.date);
                location = (TextView) view.findViewById(R.id.location);
                status = (TextView) view.findViewById(R.id.listName);
                claim = (TextView) view.findViewById(R.id.claim);
                hostImage = (ImageView) view.findViewById(R.id.hostImage);
                claimLay = (RelativeLayout) view.findViewById(R.id.claimLay);
                mainLay = (RelativeLayout) view.findViewById(R.id.mainLay);

                claim.setOnClickListener(this);

                mainLay.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.mainLay:
                        MeetDocApplication.preventMultipleClick(mainLay);
                        // Opens the payment screen only for rows whose "block" value is "no". Any
                        // other row shows the listing-blocked toast.
                        if (Items.size() > 0 && Items.get(getAdapterPosition()).get("block").equalsIgnoreCase("no")) {
                            isIntentNextPage = true;
                            Intent i = new Intent(getContext(), ProceedToPay.class);
                            i.putExtra("from", TAG);
                            i.putExtra("id", Items.get(getAdapterPosition()).get("id"));
                            i.putExtra("order_id", Items.get(getAdapterPosition()).get("order_id"));
                            i.putExtra("status", Items.get(getAdapterPosition()).get("status"));
                            startActivity(i);
                        } else {
                            MeetDocApplication.normalToast(getContext(), getString(R.string.listing_blocked));
                        }
                        break;

                    case R.id.claim:
                        MeetDocApplication.preventMultipleClick(claim);
                        // The progress dialog is shown here and dismissed by changeStatusOld's
                        // response or error listener.
                        progressDialog.show();
                        changeStatusOld("claim", getAdapterPosition(), Items.get(getAdapterPosition()).get("order_id"), "claimed");
                        break;
                }


            }
        }

        public ListingAdapter(Context context, ArrayList<HashMap<String, String>> items, ArrayList<HashMap<String, String>> headerItems) {
            mContext = context;
            Items = items;
            itemsHeader = headerItems;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            // A view type other than footer or item would return null, but getItemViewType yields
            // only these two.
            if (viewType == TYPE_FOOTER) {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore_layout, parent, false);
                vh = new FooterViewHolder(layoutView);
            } else if (viewType == TYPE_ITEM) {
                View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.reservation_item, parent, false);
                vh = new MyViewHolder(layoutView);
            }

            return vh;
        }

        @Override
        public int getItemViewType(int position) {
            // A null row is a placeholder for the loading footer, and every other row is an item.
            return Items.get(position) == null ? TYPE_FOOTER : TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, int position) {
            if (holder1 instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) holder1;

                try {
                    HashMap<String, String> item = Items.get(position);
                    Picasso.get().load(item.get("list_image")).fit().centerCrop().into(holder.image);
                    holder.hostName.setText(item.get("guest_name"));
                    holder.location.setText(item.get("address"));
                    holder.status.setText(MeetDocApplication.translateString(mContext, item.get("status"), "status"));
                    Picasso.get().load(item.get("guest_image")).into(holder.hostImage);

                    // Hourly bookings show the check-out time only, since it falls on the check-in
                    // day. All other types show the full check-out date.
                    if (item.get("duration_type").equals("perhour")) {
                        holder.date.setText(MeetDocApplication.getGMTDate(Long.parseLong(item.get("check_in")), "MMM dd, yyyy hh:mm aa")
                                + " - " + MeetDocApplication.getGMTDate(Long.parseLong(item.get("check_out")), "hh:mm aa") + " " + getString(R.string.center_fullstop));
                    } else {
                        holder.date.setText(MeetDocApplication.getGMTDate(Long.parseLong(item.get("check_in")), "MMM dd, yyyy hh:mm aa")
                                + " - " + MeetDocApplication.getGMTDate(Long.parseLong(item.get("check_out")), "MMM dd, yyyy hh:mm aa") + " " + getString(R.string.center_fullstop));
                    }

                    // claimLay is shown on rows that can still be claimed and hidden on the rest,
                    // since holders are reused.
                    if (item.get("enable_claim").equalsIgnoreCase("true") && !item.get("status").equalsIgnoreCase("Claimed")) {
                        holder.claimLay.setVisibility(View.VISIBLE);
                    } else {
                        holder.claimLay.setVisibility(View.GONE);
                    }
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

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(final View view) {
                super(view);
                loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);

                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Draws tempAry as one mini month grid per listing. Each grid marks that listing's booked
     * days, and a tap opens chooseDate for it.
     */
    public class GridAdapter extends RecyclerView.Adapter {


        ArrayList<HashMap<String, String>> gridItem;
        int size;

        public GridAdapter(ArrayList<HashMap<String, String>> gridItem) {
            this.gridItem = gridItem;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_griditem, parent, false);
            return new MyViewHolder(layoutView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder holder1 = (MyViewHolder) holder;
            HashMap<String, String> map = gridItem.get(position);
            holder1.listName.setText(map.get("list_name"));
            ArrayList<Date> bookedDates;
            if (map.get("booked_dates") != null && !map.get("booked_dates").equalsIgnoreCase("")) {
                // Booked dates are parsed again on every bind. Because addBookedDates also adds to
                // the fragment's bookedDates field, binding grids adds to that field too.
                bookedDates = addBookedDates(map.get("booked_dates"));
            } else {
                bookedDates = new ArrayList<>();
            }

            // Each grid starts from the current month's values computed in onActivityCreated.
            CustomAdapter customAdapter = new CustomAdapter(getActivity().getApplicationContext(), 42, FirstDay, thisDay, days, bookedDates);
            holder1.simpleGrid.setAdapter(customAdapter);
        }

        @Override
        public int getItemCount() {
            return gridItem.size();
        }


        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView gridImage;
            TextView listName;
            GridView simpleGrid;
            RelativeLayout calendarLay;

            public MyViewHolder(View view) {
                super(view);
                simpleGrid = (GridView) view.findViewById(R.id.grid_view);
                calendarLay = (RelativeLayout) view.findViewById(R.id.gridLay);
                listName = (TextView) view.findViewById(R.id.listName);
                gridImage = (ImageView) view.findViewById(R.id.gridImage);
                calendarLay.setOnClickListener(this);
                gridImage.setOnClickListener(this);

                calendarLay.setDrawingCacheEnabled(true);
                // The layout is measured with no size limits and laid out at its natural size so
                // its drawing cache can be copied into a bitmap. The bitmap is shown in gridImage
                // and is taken once, when the holder is created.
                calendarLay.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                calendarLay.layout(0, 0, calendarLay.getMeasuredWidth(), calendarLay.getMeasuredHeight());
                calendarLay.buildDrawingCache(true);
                Bitmap bitmap = Bitmap.createBitmap(calendarLay.getDrawingCache());
                gridImage.setImageBitmap(bitmap);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // Case fall-through is deliberate in effect: a tap on gridImage also runs the
                    // gridLay steps, so both views open chooseDate for the same listing.
                    case R.id.gridImage:
                        MeetDocApplication.preventMultipleClick(gridImage);
                    case R.id.gridLay:
                        MeetDocApplication.preventMultipleClick(calendarLay);

                        HashMap<String, String> map = gridItem.get(getAdapterPosition());
                        chooseDate(map);
                        break;
                }


            }


        }
    }
}
