/*
 * Shows a doctor's dashboard and decides whether to offer the feature tiles or an activation
 * prompt. When the fragment's activity is created, it binds its views, shows a spinner and, if a
 * network is present, posts to the admindata endpoint. The reply's flags and counters are stored
 * in GetSet's static accessors, which the activation click handler, onResume and the six-tile grid
 * adapter later read. Tiles open messages, reviews, bookings, notifications or a verification
 * screen through DoctorMainActivity or new activities. Helper methods turn a date into a
 * GMT-midnight epoch-seconds string and build a Caldroid booking calendar with selectable dates.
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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class DashBoard extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    CaldroidFragment calendar;
    RecyclerViewAdapter adapter;
    AVLoadingIndicatorView loading;
    LinearLayout emptylay;
    SwipeRefreshLayout swipeLayout;
    LinearLayout itemlay;
    CardView cardView;
    ImageView backImg, settingIcon;
    TextView activateTxt, titleTxt, alertTxt, contactTxt;
    RelativeLayout applyLay, editlay, bannerLay, activatelay, alertlay;
    GridLayoutManager gridLayoutManager;
    /**
     * GMT zone used to pick the month that the Caldroid calendar opens on.
     */
    TimeZone gmtTime = TimeZone.getTimeZone("GMT");
    /**
     * Dates the Caldroid calendar greys out; they are applied only when the list is non-empty.
     */
    ArrayList<Date> bookedDates = new ArrayList<>();
    /**
     * Dates highlighted in the Caldroid calendar; onSelectDate appends to this list, so highlights
     * build up across taps.
     */
    public ArrayList<Date> selectedDates = new ArrayList<>();

    private boolean isScroll = false, isLoading;
    private int visibleThreshold = 1, lastVisibleItem, totalItemCount;
    private int offsetCnt = 0, limitCnt = 30;
    /**
     * List handed to the grid adapter; the tile count and contents come from GetSet and fixed
     * positions, not from this list.
     */
    public ArrayList<HashMap<String, String>> homeArray = new ArrayList<>();
    String TAG = "DashBoard";
    boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is not attached here; onActivityCreated looks up every child view
        // through getView(), so that lookup needs this method to have returned first.
        return inflater.inflate(R.layout.dashboard, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = getView().findViewById(R.id.recyclerView);
        cardView = getView().findViewById(R.id.cardView);
        loading = getView().findViewById(R.id.loading);
        swipeLayout = getView().findViewById(R.id.swipeLayout);
        emptylay = getView().findViewById(R.id.nullLay);
        titleTxt = getView().findViewById(R.id.title);
        activatelay = getView().findViewById(R.id.activatelay);
        activateTxt = getView().findViewById(R.id.activate);
        itemlay = getView().findViewById(R.id.itemlay);
        activateTxt = getView().findViewById(R.id.activate);
        alertTxt = getView().findViewById(R.id.alertTxt);
        contactTxt = getView().findViewById(R.id.contactadmin);
        alertlay = getView().findViewById(R.id.alertlay);
        // Cleared on every creation so onResume does nothing until another screen sets this flag
        // back to true.
        CalendarSetting.isCalendarEdit = false;
        // Spinner shows and tiles stay hidden until the admindata reply picks which panel is
        // visible.
        loading.setVisibility(View.VISIBLE);
        itemlay.setVisibility(View.GONE);
        titleTxt.setVisibility(View.VISIBLE);
        titleTxt.setText(getResources().getString(R.string.dashboard));
        adapter = new RecyclerViewAdapter(getContext(), homeArray);
        // Two columns, so the adapter's six fixed tiles lay out as three rows.
        gridLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        // The request is sent only when checkNetwork reports a connected or connecting network;
        // otherwise the user gets the network-error toast.
        if (checkNetwork()) {
            getadmindata();
        }
        activateTxt.setOnClickListener(this);
        contactTxt.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a calendar edit elsewhere has raised the flag, and it can only reveal
        // the tiles, never hide them again.
        if (CalendarSetting.isCalendarEdit) {
            // Both flags must read "true", case ignored; an empty string left by a missing server
            // field counts as not ready.
            if (GetSet.getIspayout().equalsIgnoreCase("true") && GetSet.getIsCalendar().equalsIgnoreCase("true")) {
                itemlay.setVisibility(View.VISIBLE);
                activatelay.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routing follows the payout flag first: payout "true" with calendar "false" opens
        // CalendarSetting with an empty type, payout "true" with calendar "true" does nothing, and
        // any other payout value, empty included, opens StripeHostAccount.
        switch (v.getId()) {
            case R.id.activate:
                if (GetSet.getIspayout().equalsIgnoreCase("true")) {
                    if (GetSet.getIsCalendar().equalsIgnoreCase("false")) {
                        Intent i = new Intent(getActivity(), CalendarSetting.class);
                        i.putExtra("type", "");
                        startActivity(i);
                    }
                } else {
                    Intent i = new Intent(getActivity(), StripeHostAccount.class);
                    startActivity(i);
                }
                break;
            case R.id.contactadmin:
                // Guards the contact link against repeated taps before the settings screen opens
                // with the "unapprovehospital" way type.
                MeetDocApplication.preventMultipleClick(contactTxt);
                Intent in = new Intent(getActivity(), SettingsActivity.class);
                in.putExtra("wayType", "unapprovehospital");
                startActivity(in);
        }
    }

    //Home Api
    private void getadmindata() {
        // Posts user_id and currentdate as form parameters, then copies the result's fields into
        // GetSet and sets the dashboard panels from them.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/api/admindata",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", "- admindata" + response.toString());
                        try {
                            // The spinner is hidden before parsing, so it also goes away when the
                            // status is neither "true" nor "error", or when the JSON is malformed.
                            loading.setVisibility(View.GONE);
                            JSONObject jResponse = new JSONObject(response);
                            String status = DefensiveClass.optString(jResponse, "status");
                            // Any status other than "true" or "error" leaves GetSet and all panels
                            // untouched.
                            if (status.equalsIgnoreCase("true")) {
                                JSONObject result = jResponse.getJSONObject("result");
                                // A field missing from the result is stored as an empty string, so
                                // later equalsIgnoreCase checks fail rather than hit null.
                                GetSet.setHospital_status(result.has("hospital_status") ? result.getString("hospital_status") : "");
                                GetSet.setIsCalendar(result.has("isCalendar") ? result.getString("isCalendar") : "");
                                GetSet.setIspayout(result.has("ispayout") ? result.getString("ispayout") : "");
                                GetSet.setMsgCount(result.has("message_count") ? result.getString("message_count") : "");
                                GetSet.setReviewCount(result.has("review_count") ? result.getString("review_count") : "");
                                GetSet.setBookingCount(result.has("booking_count") ? result.getString("booking_count") : "");
                                GetSet.setNotifyCount(result.has("notification_count") ? result.getString("notification_count") : "");
                                // Rebinds all six tiles so they show the counters just stored in
                                // GetSet.
                                adapter.notifyDataSetChanged();
                                // Three outcomes: both flags "true" shows the tiles; calendar
                                // "false" with payout "true" shows the calendar prompt; anything
                                // else shows the payout prompt. Example: ispayout "true" with
                                // isCalendar missing (stored as "") matches neither check and gets
                                // the payout alert.
                                if (GetSet.getIspayout().equalsIgnoreCase("true") && GetSet.getIsCalendar().equalsIgnoreCase("true")) {
                                    itemlay.setVisibility(View.VISIBLE);
                                    activatelay.setVisibility(View.GONE);
                                } else if (GetSet.getIsCalendar().equalsIgnoreCase("false") && GetSet.getIspayout().equalsIgnoreCase("true")) {
                                    itemlay.setVisibility(View.GONE);
                                    activatelay.setVisibility(View.VISIBLE);
                                    alertTxt.setText(R.string.actcalendar);
                                } else {
                                    itemlay.setVisibility(View.GONE);
                                    activatelay.setVisibility(View.VISIBLE);
                                    alertTxt.setText(R.string.payoutdashalert);
                                }
                                // The admin alert strip appears only for an explicit "false"
                                // hospital status; an empty or other value hides it.
                                if (GetSet.getHospital_status().equalsIgnoreCase("false")) {
                                    alertlay.setVisibility(View.VISIBLE);
                                } else {
                                    alertlay.setVisibility(View.GONE);
                                }
                            } else if (status.equalsIgnoreCase("error")) {
                                // Opens the disabled dialog with the server message unless one is
                                // already on screen, so repeated replies do not stack dialogs.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                    MeetDocApplication.disabledDialog(getActivity(), DefensiveClass.optString(jResponse, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Logger.e("Admin Error", "Error: " + error.getMessage());
                // On a network or server failure, the spinner is hidden and a generic toast is
                // shown; the panels stay as they were.
                loading.setVisibility(View.GONE);
                MeetDocApplication.normalToast(loading.getContext(), loading.getContext().getString(R.string.something_went_wrong));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                // The server receives the start of today's local calendar day expressed as GMT
                // midnight in seconds, not the current instant.
                params.put("currentdate", getCurrentTimeStamp(new Date()));
                Log.e("inputparamdas ", "-" + params);
                return params;
            }

        };
        // A 20 000 ms timeout with zero retries, so the POST is sent at most once per getadmindata
        // call.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Takes the device-local calendar day of the date, reads that day back as midnight GMT, and
     * returns the epoch seconds as a string. Example: any moment whose local day is 02-01-1970
     * gives "86400". If parsing fails, an empty string is returned.
     */
    public String getCurrentTimeStamp(Date date) {
        String timestamp = "";
        try {
            Calendar mindate = Calendar.getInstance();
            SimpleDateFormat sdfmto = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat gmtFormat = new SimpleDateFormat("dd-MM-yyyy");
            gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            // Formats in the default zone but parses in GMT, which drops the time of day and any
            // zone offset and keeps only the local date.
            mindate.setTime(gmtFormat.parse(sdfmto.format(date)));
            // Formatting and reparsing in GMT leaves the midnight value unchanged; dividing by
            // 1000 turns milliseconds into seconds.
            long unixtime = gmtFormat.parse(gmtFormat.format(mindate.getTime())).getTime() / 1000L;
            timestamp = unixtime + "";
            Log.e("timest", "- " + unixtime);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(timestamp);
    }

    /**
     * Uses the same steps as getCurrentTimeStamp and gives the same result for the same date.
     */
    public String convertToServerTime(Date date) {
        String timestamp = "";
        try {
            Calendar mindate = Calendar.getInstance();
            SimpleDateFormat sdfmto = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat gmtFormat = new SimpleDateFormat("dd-MM-yyyy");
            gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            mindate.setTime(gmtFormat.parse(sdfmto.format(date)));
            long unixtime = gmtFormat.parse(gmtFormat.format(mindate.getTime())).getTime() / 1000L;
            timestamp = unixtime + "";
            Log.e("timest", "- " + unixtime);
        } catch (java.text.ParseException e) {
            e.printStackTrace();
        }
        return String.valueOf(timestamp);
    }

    /**
     * Builds a Caldroid month view limited to the range from now to one year ahead, greys out
     * booked dates, highlights selected dates, and then swaps it in as the activity's content.
     */
    private void chooseDates() {
        // Initialize CaldroidFragment
        Calendar minCal = Calendar.getInstance();
        minCal.setTimeZone(gmtTime);
        // Calendar.MONTH counts from zero, so one is added to give the 1 to 12 month that the
        // calendar is opened on.
        calendar = CaldroidFragment.newInstance("Select a date", minCal.get(Calendar.MONTH) + 1, minCal.get(Calendar.YEAR));
        calendar.setwayType("activate");
        Map<String, Object> extraData = new HashMap<String, Object>();
        final ArrayList<Date> minStayDates = new ArrayList<Date>();
        Logger.v("bookedDates", "bookedDates==" + bookedDates);
        if (!bookedDates.isEmpty()) {
            calendar.setDisableDates(bookedDates);
        }
        java.util.Calendar mincal = Calendar.getInstance();
        calendar.setMinDate(mincal.getTime());
        // The maximum date is exactly one year after the minimum taken on the line above.
        mincal.add(Calendar.YEAR, 1);
        calendar.setMaxDate(mincal.getTime());
        for (int i = 0; i < selectedDates.size(); i++) {
            calendar.setSelectedDate(selectedDates.get(i));
            calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.button_bg), selectedDates.get(i));
            // Context.getColor exists only from API 23, so older devices keep the default text
            // colour on selected dates.
            if (Build.VERSION.SDK_INT >= 23) {
                calendar.setTextColorForDate(getActivity().getColor(R.color.primary_text), selectedDates.get(i));
            }

        }
        Log.e("checkDate", "-" + selectedDates);
        // Redraws so the disabled dates, limits and highlights set above take effect.
        calendar.refreshView();
        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {

            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                // Header views exist only once the calendar's view is built, so they are looked up
                // and wired here and not when the fragment is created.
                calendar.setEnableSwipe(false);
                editlay = calendar.getEdit();
                settingIcon = calendar.getSetting();
                backImg = calendar.getCloseButton();
                titleTxt = calendar.getTitle();
                titleTxt.setText("   Booking Calendar");
                backImg.setVisibility(View.GONE);
                Logger.v("calendarText.getMonth()", "==" + calendar.getMonth());
                Logger.v("Calendar.MONTH", "==" + minCal.get(Calendar.MONTH));
                editlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> onlydate = new ArrayList<>();
                        Log.e("dateparam","-"+onlydate.toString());
                        // Opens the day-off screen only when the calendar flag reads "true";
                        // otherwise a toast asks for time slots first.
                        if (GetSet.getIsCalendar().equalsIgnoreCase("true")) {
                            Intent i = new Intent(getActivity(), CalendarSetting.class);
                            i.putExtra("type", "dayoff");
                            i.putExtra("offdates", "" + onlydate.toString());
                            startActivity(i);
                        } else {
                            Toast.makeText(getActivity(), "Before off the date, Please add time slot", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                settingIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(getActivity(), CalendarSetting.class);
                        i.putExtra("type", "");
                        startActivity(i);
                    }
                });

            }

            public void resetCalendar() {
                calendar.clearBackgroundDrawableForDates(selectedDates);
                calendar.clearSelectedDates();
                calendar.clearTextColorForDates(minStayDates);
                selectedDates.clear();
                minStayDates.clear();
                if (!bookedDates.isEmpty()) {
                    calendar.setDisableDates(bookedDates);
                }
                calendar.refreshView();
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                Logger.v("onChangeMonth", "month==" + month + " " + "year==" + year);
            }

            @Override
            public void onSelectDate(Date date, View view) {
                // The library's selection is cleared and then rebuilt from the whole selectedDates
                // list, so every date tapped so far stays highlighted with white text.
                calendar.clearSelectedDates();
                selectedDates.add(date);
                for (int i = 0; i < selectedDates.size(); i++) {
                    calendar.setBackgroundDrawableForDate(getActivity().getDrawable(R.drawable.button_bg), selectedDates.get(i));
                    calendar.setSelectedDate(selectedDates.get(i));
                    if (Build.VERSION.SDK_INT >= 23) {
                        calendar.setTextColorForDate(getActivity().getColor(R.color.white), selectedDates.get(i));
                    }
                }
                // The list is never empty after the add above, so a tap always shows the edit row.
                if (selectedDates.size() > 0) {
                    editlay.setVisibility(View.VISIBLE);
                } else {
                    editlay.setVisibility(View.GONE);
                }
                calendar.refreshView();
                Log.e("vsss", "-" + date.getTime());
            }
        };
        // Setup Caldroid
        calendar.setCaldroidListener(listener);
        ((DoctorMainActivity) getActivity()).switchContent(calendar);
    }

    @Override
    public void onRefresh() {

    }

    private boolean checkNetwork() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A connecting network counts as available, so the request may be sent before the link is
        // fully up; no active network shows the error toast and returns false.
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.normalToast(getActivity(), getString(R.string.neterror));
            return false;
        }
    }

    /**
     * Grid adapter for the six dashboard tiles; the list passed in is kept, but what each tile
     * shows depends only on its position and GetSet.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        private ArrayList<HashMap<String, String>> Items;
        Context context;
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> theItems) {
            this.Items = theItems;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            switch (viewType) {
                case VIEW_TYPE_ITEM:
                    View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_listitem, parent, false);
                    // Every tile uses the shared list-item layout, whose holder hides the doctor
                    // row and shows the dashboard row.
                    viewHolder = new MyViewHolder(v1);
                    break;
                case VIEW_TYPE_LOADING:
                    View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                    viewHolder = new LoadingViewHolder(v2);
                    break;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder myViewHolder = ((MyViewHolder) holder);
                // Positions 0 to 3 show a GetSet counter before a label; an empty counter leaves
                // just a space before the label. Positions 4 and 5 show fixed verification text.
                if (position == 0) {
                    myViewHolder.image.setImageResource(R.drawable.messagecolor);
                    myViewHolder.contentTxt.setText(GetSet.getMsgCount() + " " + getResources().getString(R.string.newmessage));
                } else if (position == 1) {
                    myViewHolder.image.setImageResource(R.drawable.dash_rev);
                    myViewHolder.contentTxt.setText(GetSet.getReviewCount() + " " + getResources().getString(R.string.reviews));
                } else if (position == 2) {
                    myViewHolder.image.setImageResource(R.drawable.dashbook);
                    myViewHolder.contentTxt.setText(GetSet.getBookingCount() + " " + getResources().getString(R.string.bookings));
                } else if (position == 3) {
                    myViewHolder.image.setImageResource(R.drawable.dash_notify);
                    myViewHolder.contentTxt.setText(GetSet.getNotifyCount() + " " + getResources().getString(R.string.notifications));
                } else if (position == 4) {
                    myViewHolder.image.setImageResource(R.drawable.dash_verify);
                    myViewHolder.contentTxt.setText(getString(R.string.email_verify));
                } else if (position == 5) {
                    myViewHolder.image.setImageResource(R.drawable.dash_mobverify);
                    myViewHolder.contentTxt.setText(getString(R.string.phone_verify));
                }
                // The listener captures the bound position, so every click on a tile goes to the
                // screen fixed for its slot.
                myViewHolder.cardview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tiles 4 and 5 open the earnings and verification summary.
                        if (position == 0) {
                            ((DoctorMainActivity) getActivity()).switchFrag(3);
                        } else if (position == 1) {
                            Intent i = new Intent(getActivity(), ReviewListActivity.class);
                            startActivity(i);
                        } else if (position == 2) {
                            ((DoctorMainActivity) getActivity()).switchFrag(2);
                        } else if (position == 3) {
                            Intent i = new Intent(getActivity(), AdminNotification.class);
                            i.putExtra("type", "notify");
                            startActivity(i);
                        } else {
                            ((DoctorMainActivity) getActivity()).switchContent(new DashBoardTest());
                        }

                    }
                });

            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;

            }

        }

        @Override
        public int getItemCount() {
            // Fixed at six to match the positions handled in onBindViewHolder, whatever the list
            // holds.
            return 6;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets the item type, so onCreateViewHolder always takes its
            // VIEW_TYPE_ITEM branch.
            return VIEW_TYPE_ITEM;
        }

        class LoadingViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loading;
            public static final int LAYOUT_RES = R.layout.layout_loading_item;


            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);

            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView contentTxt;
            ImageView image;
            CardView cardview;
            RelativeLayout doctor_item, dash_item;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {

                }

            }

            /**
             * Shows the dashboard row of the shared layout and gives each card a 10 dp margin on
             * all sides, converted to pixels for the device's density.
             */
            public MyViewHolder(final View itemView) {
                super(itemView);
                doctor_item = (RelativeLayout) itemView.findViewById(R.id.doctor_item);
                dash_item = (RelativeLayout) itemView.findViewById(R.id.dash_item);
                image = (ImageView) itemView.findViewById(R.id.image);
                contentTxt = (TextView) itemView.findViewById(R.id.content);
                cardview = (CardView) itemView.findViewById(R.id.mainLay);
                doctor_item.setVisibility(View.GONE);
                dash_item.setVisibility(View.VISIBLE);
                int pad = MeetDocApplication.dpToPx(context, 10);
                // Casting to MarginLayoutParams needs the card's parent to supply margin-capable
                // layout params, and setting them back applies the new margins.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) cardview.getLayoutParams();
                layoutParams.setMargins(pad, pad, pad, pad);
                cardview.setLayoutParams(layoutParams);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View headerView) {
                super(headerView);
                pageTitle = (TextView) headerView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) headerView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View footerView) {
                super(footerView);
                loadingIndicator = (AVLoadingIndicatorView) footerView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

    }

}
