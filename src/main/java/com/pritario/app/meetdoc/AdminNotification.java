/*
 * Shows a signed-in user's notifications as a paged, pull-to-refresh list, in one of two modes
 * chosen by the "type" intent extra: "admin_notify" lists admin messages and "notify" lists
 * activity notifications. Each mode posts a Volley request with an offset, parses the reply
 * through ApiParsing and appends the rows to a list that its adapter holds by reference, so
 * notifyDataSetChanged is enough to show them. The loadmore, loading, currentPage and
 * previousTotal fields are shared by onScroll, onRefresh and both fetch methods, and they keep at
 * most one request running. In notify mode each row's text is built by customTextView from styled,
 * clickable spans that open the booking, review, prescription, doctor or place screen for that
 * row.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.CustomTypefaceSpan;
import com.roomorama.caldroid.FontCache;
import com.pritario.app.external.TimeAgo;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own scroll and refresh listener, so onScroll drives paging and onRefresh
 * drives the pull-down reload for whichever mode Type selects.
 */
public class AdminNotification extends BaseActivity implements AbsListView.OnScrollListener, SwipeRefreshLayout.OnRefreshListener {

    TextView title;
    /**
     * progress and loader (below) are both looked up by R.id.loadingIndicator, so they are the
     * same view and whichever visibility call runs last wins.
     */
    AVLoadingIndicatorView progress;
    ImageView back;
    View footer, divider1;
    ListView listView, messagelist;
    RelativeLayout bannerLay;
    /**
     * Type holds the "type" extra and chooses the mode. Only "admin_notify" and "notify" load
     * anything.
     */
    String Type;
    Typeface medium;
    AVLoadingIndicatorView loader;

    /**
     * currentPage is the index of the next page to fetch and is sent as offset currentPage * 10.
     * previousTotal is the list's item count when paging last advanced. visibleThreshold is how
     * many rows from the end paging starts. At 0, it starts once the last item is on screen.
     */
    int currentPage = 0, previousTotal = 0, visibleThreshold = 0;
    /**
     * loadmore is false while a request is in flight. loading is true while a new page is awaited,
     * and onScroll uses it to advance currentPage just once for each growth in the item count.
     */
    private boolean loadmore = false, loading = true;
    /**
     * The admin_notify rows, one map per message. The adminnotify adapter holds this same list
     * object, so appending here and then notifying the adapter is enough to refresh the screen.
     */
    ArrayList<HashMap<String, String>> adminnotifications = new ArrayList<>();
    SwipeRefreshLayout swipeLayout;

    adminnotify adapter;
    notify notifyadapter;
    /**
     * The notify rows. The notify adapter and the span click handlers in customTextView both read
     * this list, the handlers by position at the time of the click.
     */
    ArrayList<HashMap<String, String>> notifications = new ArrayList<>();

    /**
     * Set by onRefresh and cleared by the next response. While it is true, a response replaces the
     * list instead of appending to it.
     */
    boolean pulldown = false;
    TextView nullText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_notification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.primary));
        }
        SharedPreferences sharedpreferences = getApplicationContext().getSharedPreferences("MeetDocPref", Context.MODE_PRIVATE);
        boolean isLogged = sharedpreferences.getBoolean("isLogged", false);

        if (!isLogged) {
            Intent i = new Intent(getApplicationContext(), LoginActivity.class);
            startActivity(i);
            finish();
        } else {
            SharedPreferences appPreferences = getApplicationContext().getSharedPreferences("MeetDocPref", Context.MODE_PRIVATE);
            String user_id = appPreferences.getString("user_id", "");
            // This compares against GetSet before the block further down copies the stored login
            // into GetSet. A different in-memory user ends up on UserMainActivity or
            // DoctorMainActivity, chosen by GetSet's user type.
            if (!user_id.equalsIgnoreCase(GetSet.getUserId())) {
                if (GetSet.getUserType().equalsIgnoreCase("User")) {
                    Intent i = new Intent(getApplicationContext(), UserMainActivity.class);
                    startActivity(i);
                    finish();

                } else {
                    Intent i = new Intent(getApplicationContext(), DoctorMainActivity.class);
                    startActivity(i);
                    finish();

                }
            } else {
                MeetDocApplication.registerReceiver(this);
            }
        }

        listView = findViewById(R.id.adminnotification);

        back = findViewById(R.id.back);
        messagelist = findViewById(R.id.messages);
        divider1 = findViewById(R.id.line1);
        progress = findViewById(R.id.loadingIndicator);

        title = findViewById(R.id.title);
        nullText = findViewById(R.id.nullText);
        swipeLayout = findViewById(R.id.swipeLayout);
        SharedPreferences appPreferences = getApplicationContext().getSharedPreferences("MeetDocPref", Context.MODE_PRIVATE);

        boolean islogged = appPreferences.getBoolean("isLogged", false);
        // Copies the stored login fields into GetSet, so the request parameters and the
        // per-user-type choices in the adapters read the stored user id and type.
        if (islogged) {
            GetSet.setLogged(true);
            GetSet.setUserType(appPreferences.getString("user_type", ""));

            String userid = appPreferences.getString("user_id", null);
            String firstname = appPreferences.getString(Constants.TAG_FIRSTNAME, null);
            GetSet.setUserId(userid);
            GetSet.setFirstName(firstname);
        }
        // The back arrow is flipped 180 degrees in right-to-left layouts so it points the way
        // back.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        title.setText(getResources().getString(R.string.notification));
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Type = getIntent().getStringExtra("type");
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The load-more footer is added before loadData sets the adapter. Because it is a list
        // item, it counts in totalItemCount in onScroll. With 10 rows loaded, the total is 11.
        footer = inflater.inflate(R.layout.loadmore_layout, null, false);
        listView.addFooterView(footer);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        // This is the same view as progress, so showing the loader here makes the indicator
        // visible until the first response hides it.
        loader = findViewById(R.id.loadingIndicator);
        loader.setVisibility(View.VISIBLE);
        swipeLayout .setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
        medium = FontCache.get("font_medium.ttf", this);
        // currentPage is 0 here, so loadData also creates and attaches the adapter for the chosen
        // mode.
        loadData(currentPage);
    }


    @Override
    public void onBackPressed() {
        if (isTaskRoot()) {
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                finish();
                Intent intent = new Intent(AdminNotification.this, UserMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            } else if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                finish();
                Intent intent = new Intent(AdminNotification.this, DoctorMainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);

            }
        } else
            super.onBackPressed();
    }

    /**
     * Page 0 attaches a new adapter on the shared list before fetching. Later pages only fetch and
     * append. Type must not be null, because a switch on a null String throws
     * NullPointerException. Any value other than the two cases loads nothing.
     */
    private void loadData(int currentPage) {


        switch (Type) {
            case "admin_notify":
                if (currentPage == 0) {
                    setAdapter();
                }

                getadminnotifications(currentPage);
                break;
            case "notify":
                if (currentPage == 0) {
                    setNotifyAdapter();
                }
                getnotifications(currentPage);
                break;
        }


    }

    /**
     * The scroll listener is removed first so that onScroll cannot start a second page while this
     * request runs. The response puts it back only when the list is not empty.
     */
    private void getadminnotifications(final int currentPage) {
        listView.setOnScrollListener(null);
        loadmore = false;
        // The three branches pick the indicator. A pull-down relies on the swipe spinner, an empty
        // list shows the centre indicator, and a list that already has rows shows the loader (the
        // same view) while the next page loads.
        if (pulldown) {
            loader.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else if (adminnotifications.isEmpty()) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
            loader.setVisibility(View.VISIBLE);
        }
        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/api/getadminmessages",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progress.setVisibility(View.GONE);
                        loader.setVisibility(View.GONE);
                        swipeLayout.setRefreshing(false);
                        Logger.v("getadminnotifications", response);

                        ApiParsing apiParsing = new ApiParsing(AdminNotification.this);
                        // A pull-down fetches page 0 again, so clearing here replaces the old rows
                        // instead of adding a copy of the first page after them.
                        if (pulldown) {
                            adminnotifications.clear();
                            pulldown = false;
                        }
                        adminnotifications.addAll(apiParsing.getadminnotification(response));

                        // An empty result with no earlier rows shows the empty text and leaves the
                        // scroll listener detached, so no further pages are requested until a
                        // pull-down.
                        if (adminnotifications.size() == 0) {
                            nullText.setVisibility(View.VISIBLE);
                        } else {
                            swipeLayout.setVisibility(View.VISIBLE);
                            nullText.setVisibility(View.GONE);
                            // Setting loading back to true lets onScroll advance currentPage once
                            // the adapter reports the larger item count.
                            loading = true;
                            listView.setOnScrollListener(AdminNotification.this);
                        }
                        // The adapter is notified in every response, so a pull-down that returns
                        // nothing also clears the stale rows.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                adapter.notifyDataSetChanged();

                            }
                        });
                        // loadmore is set back to true once the response is handled, so paging
                        // and pull-down refresh can run again.
                        loadmore = true;

                    }
                }, new Response.ErrorListener() {
            // The error path hides the indicators, stops the refresh spinner and restores
            // loadmore.
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progress.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                loadmore = true;
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                // The offset steps by 10 for each page. currentPage 2 sends offset "20". The limit
                // sent is Constants.OVERALL_LIMIT.
                params.put("offset", Integer.toString(currentPage * 10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));

                return params;
            }

        };
        // DefaultRetryPolicy takes a timeout in milliseconds, a retry count and a backoff
        // multiplier. This gives a single attempt that fails after 20 seconds, and the error
        // listener then restores loadmore.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * A fresh adapter is built on the existing adminnotifications list. loadData calls this only
     * for page 0.
     */
    public void setAdapter() {

        adapter = new adminnotify(AdminNotification.this, adminnotifications);
        listView.setAdapter(adapter);
    }

    /**
     * Same as setAdapter, but for the notify list and its adapter.
     */
    public void setNotifyAdapter() {

        notifyadapter = new notify(AdminNotification.this, notifications);
        listView.setAdapter(notifyadapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Paging runs only while no request is in flight, since both fetch methods clear loadmore
        // before posting and set it back once the request is done.
        if (loadmore) {
            // This runs once for each growth in the item count. After the first page, the total is
            // 11 with the footer. 11 > 0, so loading becomes false, previousTotal becomes 11 and
            // currentPage becomes 1.
            if (loading && (totalItemCount > previousTotal)) {
                loading = false;
                previousTotal = totalItemCount;
                currentPage++;
            }
            // With visibleThreshold 0, this fires when the last item is visible. For example,
            // total 11, visible 6 and first 5 gives 5 <= 5, which fetches page 1 at offset 10.
            if (!loading && (totalItemCount - visibleItemCount <= (firstVisibleItem + visibleThreshold))) {
                // The guard keeps page 0 from being requested here, since loadData(0) would also
                // replace the adapter.
                if (currentPage != 0) {
                    loadData(currentPage);
                }

                // Blocks further requests from scrolling until the item count grows past
                // previousTotal again.
                loading = true;
            }
        }
    }

    @Override
    public void onRefresh() {
        if (loadmore) {
            nullText.setVisibility(View.GONE);
            switch (Type) {
                case "admin_notify":
                    progress.setVisibility(View.GONE);
                    pulldown = true;
                    currentPage = 0;
                    previousTotal = 0;
                    getadminnotifications(currentPage);
                    break;
                case "notify":
                    progress.setVisibility(View.GONE);
                    pulldown = true;
                    currentPage = 0;
                    previousTotal = 0;
                    getnotifications(currentPage);
                    break;
            }
        } else
            swipeLayout.setRefreshing(false);
    }

    /**
     * This works like getadminnotifications but for the notify list. It keeps the scroll listener
     * attached, and the loadmore guard in onScroll prevents overlapping requests instead.
     */
    private void getnotifications(final int currentPage) {
        loadmore = false;

        if (pulldown) {
            loader.setVisibility(View.GONE);
            progress.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else if (notifications.isEmpty()) {
            nullText.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        } else {
            loader.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }

        StringRequest strRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/api/getnotifications",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        ApiParsing apiParsing = new ApiParsing(AdminNotification.this);
                        // A pull-down response replaces the rows. Any other response appends a
                        // page.
                        if (pulldown) {
                            notifications.clear();
                            pulldown = false;
                        }
                        notifications.addAll(apiParsing.getnotification(response));

                        Logger.v("notifications", "notifications==" + notifications);
                        progress.setVisibility(View.GONE);

                        // The adapter is notified in both branches, which matters for a
                        // pull-down that clears everything.
                        if (notifications.size() == 0) {
                            notifyadapter.notifyDataSetChanged();
                            nullText.setVisibility(View.VISIBLE);
                        } else {
                            notifyadapter.notifyDataSetChanged();
                            nullText.setVisibility(View.GONE);
                            // Re-attaching the listener is needed after a refresh that earlier
                            // returned an empty list, since paging only resumes once it is back.
                            loading = true;
                            listView.setOnScrollListener(AdminNotification.this);
                        }
                        loader.setVisibility(View.GONE);
                        swipeLayout.setRefreshing(false);
                        loadmore = true;

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progress.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                loadmore = true;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                // Offset example: page 1 sends "10". The parameter map is built each time Volley
                // asks for it, and currentPage is the value captured when the request was made.
                params.put("offset", Integer.toString(currentPage * 10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                Logger.e("map", "map: " + params);
                return params;
            }

        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Binds admin_notify rows. It holds the caller's list, not a copy, so rows appended by
     * getadminnotifications appear after notifyDataSetChanged. The holder field is reused by every
     * getView call.
     */
    public class adminnotify extends BaseAdapter {

        Context mContext;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        ViewHolder holder = null;

        public adminnotify(Context context, ArrayList<HashMap<String, String>> arraylist) {
            mContext = context;
            data = arraylist;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // New row views get a ViewHolder stored as their tag. Recycled views reuse the holder
            // so findViewById is not repeated on each scroll.
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.adminmessage_item, parent, false);
                holder = new ViewHolder();
                holder.name = view.findViewById(R.id.adminname);
                holder.message = view.findViewById(R.id.message);
                holder.image = view.findViewById(R.id.userImage);
                holder.date = view.findViewById(R.id.date);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            // Any exception while binding, for example a date that is not a number, is printed and
            // the row is returned as bound so far. Fields that were not reached keep the recycled
            // view's content.
            try {
                final HashMap<String, String> tempMap = data.get(position);
                Picasso.get().load((tempMap.get("admin_image"))).placeholder(R.mipmap.app_icon).fit().centerCrop().into(holder.image);
                holder.message.setText(tempMap.get("message"));

                long milliseconds = 0, setmilliseconds = 0;
                // Both "date" and "time" must be present to be parsed as longs. If either is
                // missing, TimeAgo receives 0 for both.
                if (tempMap.get("date") != null && tempMap.get("time") != null) {
                    milliseconds = Long.parseLong(tempMap.get("date"));
                    setmilliseconds = Long.parseLong(tempMap.get("time"));
                }
                TimeAgo timeAgo = new TimeAgo(mContext);
                String lastseen = timeAgo.getTimeAgo(milliseconds, setmilliseconds);
                holder.date.setText(lastseen);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public class ViewHolder {

            TextView name, message, date;
            ImageView image;
        }
    }

    /**
     * An adapter for rows with a name, an image and a hidden host name, inflated from
     * notification_item. It follows the same holder pattern as adminnotify.
     */
    public class message extends BaseAdapter {

        Context mContext;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        ViewHolder holder = null;

        public message(Context context, ArrayList<HashMap<String, String>> arraylist) {
            mContext = context;
            data = arraylist;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.notification_item, parent, false);
                holder = new ViewHolder();
                holder.name = view.findViewById(R.id.adminname);
                holder.message = view.findViewById(R.id.message);
                holder.image = view.findViewById(R.id.userImage);
                holder.hostname = view.findViewById(R.id.hostname);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            try {
                final HashMap<String, String> tempMap = data.get(position);
                holder.name.setText(tempMap.get("user_name"));
                Picasso.get().load((tempMap.get("user_image"))).placeholder(R.mipmap.app_icon).fit().centerCrop().into(holder.image);
                holder.hostname.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public class ViewHolder {

            TextView name, message, hostname;
            ImageView image;
        }
    }

    /**
     * Binds notify rows. It chooses the avatar, sets a click target by notification type, and
     * builds the row text through customTextView from the type-specific pieces.
     */
    public class notify extends BaseAdapter {

        Context mContext;
        ArrayList<HashMap<String, String>> data = new ArrayList<>();
        ViewHolder holder = null;

        public notify(Context context, ArrayList<HashMap<String, String>> arraylist) {
            mContext = context;
            data = arraylist;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.notification_list_item, parent, false);
                holder = new ViewHolder();
                holder.message = view.findViewById(R.id.message);
                holder.image = view.findViewById(R.id.userImage);
                holder.date = view.findViewById(R.id.date);
                holder.divider = view.findViewById(R.id.divider);
                holder.contentlay = view.findViewById(R.id.contentLay);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            try {
                final HashMap<String, String> tempMap = data.get(position);
                // An empty "user_image" shows a local placeholder. Users see the doctor
                // placeholder and any other user type sees the men placeholder. If the key is
                // absent, equalsIgnoreCase throws and the catch below ends binding.
                if (tempMap.get("user_image").equalsIgnoreCase("")) {

                    if (GetSet.getUserType().equalsIgnoreCase("user")) {
                        holder.image.setImageResource(R.drawable.doctorplaceholder);

                    } else {
                        holder.image.setImageResource(R.drawable.menplaceholder);
                    }
                } else {
                    // In both branches Picasso loads "user_image" with the app icon shown until it
                    // arrives.
                    if (tempMap.get("user_name").equalsIgnoreCase("Admin")) {
                        Picasso.get().load((tempMap.get("user_image"))).placeholder(R.mipmap.app_icon).centerCrop().fit().into(holder.image);

                    } else {
                        Picasso.get().load((tempMap.get("user_image"))).placeholder(R.mipmap.app_icon).centerCrop().fit().into(holder.image);
                    }

                }

                long milliseconds = 0, setmilliseconds = 0;

                if (tempMap.get("date") != null && tempMap.get("time") != null) {
                    milliseconds = Long.parseLong(tempMap.get("date"));
                    setmilliseconds = Long.parseLong(tempMap.get("time"));
                }
                // A tap on the row body routes by type. Booking types open BookingDetails with the
                // whole row map, "review" opens the review list, and "prescription" passes the
                // booking_id in a map. Other types do nothing here.
                holder.contentlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (tempMap.get("type").equalsIgnoreCase("accepted") || tempMap.get("type").equalsIgnoreCase("declined") || tempMap.get("type").equalsIgnoreCase("cancelled") || tempMap.get("type").equalsIgnoreCase("request")) {

                            Intent intent = new Intent(getApplicationContext(), BookingDetails.class);
                            intent.putExtra("ValuesBookingDetails", tempMap);
                            intent.putExtra("FragmentStatus", "");
                            startActivity(intent);

                        } else if (tempMap.get("type").equalsIgnoreCase("review")) {
                            Intent i = new Intent(getApplicationContext(), ReviewListActivity.class);
                            startActivity(i);

                        } else if (tempMap.get("type").equalsIgnoreCase("prescription")) {
                            Intent viewIntent = new Intent(getApplicationContext(), PrescriptionActivity.class);
                            HashMap<String, Object> data = new HashMap<>();
                            data.put("booking_id", tempMap.get("booking_id"));
                            viewIntent.putExtra("data", data);
                            startActivity(viewIntent);
                        }
                    }
                });
                TimeAgo timeAgo = new TimeAgo(mContext);
                String lastseen = timeAgo.getTimeAgo(milliseconds, setmilliseconds);
                holder.date.setText(lastseen);
                // customTextView takes the parts in order: a name, a message, a second name, a
                // second message and a place name. The names and the place are bold and clickable,
                // and the messages use the secondary colour. For "review", the row reads as the
                // user name, the review text and then the list name.
                switch (tempMap.get("type")) {

                    case "review":
                        customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.review_notify_message) + " ", "", "", tempMap.get("list_name"), position, tempMap.get("block"));

                        break;
                    case "accepted":
                        // A doctor sees an accepted booking worded as a received reservation with
                        // the user's name. Others see the user name followed by the acceptance
                        // text and the list name.
                        if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                            customTextView(holder.message, "", getString(R.string.reservation_got_notify_message) + " ", tempMap.get("user_name"), getString(R.string.apostrophe_s) + " ", "", position, tempMap.get("block"));
                        } else {
                            customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.accept_notify_message) + " ", "", "", tempMap.get("list_name"), position, tempMap.get("block"));
                        }
                        break;

                    case "declined":
                        customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.decline_notify_message) + " ", "", "", tempMap.get("list_name"), position, tempMap.get("block"));

                        break;
                    case "cancelled":
                        customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.cancel_notify_message) + "  ", "", "", tempMap.get("list_name"), position, tempMap.get("block"));

                        break;


                    // Message-type rows pass "" as the status, so the clickable tail never opens
                    // PlaceDetail. See the status check in customTextView.
                    case "message":
                        customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.message_notify_message) + " ", "", "", tempMap.get("message"), position, "");

                        break;
                    case "reservation":
                        customTextView(holder.message, "", getString(R.string.reservation_got_notify_message) + " ", tempMap.get("user_name"), " " + getString(R.string.at) + " ", tempMap.get("list_name"), position, tempMap.get("block"));

                        break;

                    case "request":

                        if (GetSet.getUserType().equalsIgnoreCase("doctor")) {

                            customTextView(holder.message, "", getString(R.string.reservation_got_notify_message) + " ", tempMap.get("user_name"), getString(R.string.apostrophe_s) + " ", "", position, tempMap.get("block"));
                        } else {
                            customTextView(holder.message, "", getString(R.string.reservation_made_notify_message) + " ", tempMap.get("user_name"), getString(R.string.apostrophe_s) + " ", "", position, tempMap.get("block"));

                        }


                        break;

                    case "hospital_approve":
                        customTextView(holder.message, "", " " + getString(R.string.hospitalapprove_message) + " ", "", "", tempMap.get("list_name"), position, tempMap.get("block"));


                        break;
                    case "refunded":
                        customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.refund_msg) + " ", "", "", tempMap.get("list_name"), position, tempMap.get("block"));

                        break;
                    case "paid":
                        customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.paid_message) + " ", "", "", tempMap.get("list_name"), position, tempMap.get("block"));

                        break;
                    case "prescription":
                        customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.prescriptionadd) + "  ", "", "", tempMap.get("list_name"), position, tempMap.get("block"));

                        break;
                    case "claim":
                        // A claim row takes its middle text from the row's own "notifymessage"
                        // value instead of a string resource.
                        customTextView(holder.message, tempMap.get("user_name"), " " + tempMap.get("notifymessage") + " " + getString(R.string.on) + " ", "", "", tempMap.get("list_name"), position, tempMap.get("block"));
                        break;
                    case "adminmessage":
                        customTextView(holder.message, tempMap.get("user_name"), " " + getString(R.string.message_notify_message) + " ", "", "", tempMap.get("message"), position, "");
                        break;
                    case "adminlog":
                        // A type not listed leaves the message TextView with whatever a recycled
                        // view last showed.
                        customTextView(holder.message, tempMap.get("user_name"), " " + tempMap.get("message"), "", "", "", position, "");
                        break;
                }

                holder.divider.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        public class ViewHolder {
            RelativeLayout contentlay;
            TextView message, date;
            ImageView image;
            View divider;
        }
    }

    /**
     * A touch listener that fires ClickableSpans in a TextView. It converts the touch point to a
     * character offset and calls the first span found there.
     */
    public class MyLinkMovementMethod implements View.OnTouchListener {
        @Override
        public boolean onTouch(View widget, MotionEvent event) {
            TextView mWidget = (TextView) widget;
            Object text = mWidget.getText();
            if (text instanceof Spanned) {
                Spanned buffer = (Spanned) text;

                int action = event.getAction();

                if (action == MotionEvent.ACTION_UP
                        || action == MotionEvent.ACTION_DOWN) {
                    // The touch point is moved into text coordinates by removing the padding and
                    // adding the scroll offset, so that the line and offset lookups match what is
                    // drawn.
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    x -= mWidget.getTotalPaddingLeft();
                    y -= mWidget.getTotalPaddingTop();

                    x += mWidget.getScrollX();
                    y += mWidget.getScrollY();

                    Layout layout = mWidget.getLayout();
                    int line = layout.getLineForVertical(y);
                    int off = layout.getOffsetForHorizontal(line, x);

                    ClickableSpan[] link = buffer.getSpans(off, off,
                            ClickableSpan.class);

                    if (link.length != 0) {
                        // consume both down and up, but fire the span only on up
                        if (action == MotionEvent.ACTION_UP) {
                            link[0].onClick(mWidget);
                        }
                        // Returning true consumes the event, so the TextView's own touch handling,
                        // including its movement method, does not see it. Touches that miss every
                        // span return false and are handled as usual.
                        return true;
                    }
                }
            }
            return false;
        }

    }

    /**
     * Builds the row text as five appended segments, each styled by a span over the range just
     * appended: length minus segment length up to length. For example, with "Ann" and " reviewed "
     * the first span covers 0 to 3 and the message covers 3 to 13. The click handlers read
     * notifications by position when tapped.
     */
    private void customTextView(final TextView view, String firstUsername, String NotifyMessage, String secondUsername, String NotifyMessage1, String shopname, final int position, final String status) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(
                ""
        );
        spanTxt.append(firstUsername);

        spanTxt.setSpan(new CustomTypefaceSpan("", medium), spanTxt.length() - firstUsername.length(), spanTxt.length(),
                0);


        // Tapping the first name routes booking, review and prescription types as the row click
        // does. For other types it opens the doctor details, using the row's TAG_USERID value, but
        // only for a "user" user type and a name other than "Admin".
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                view.invalidate();
                Log.e("CLick", "- span");

                if (notifications.get(position).get("type").equalsIgnoreCase("accepted") || notifications.get(position).get("type").equalsIgnoreCase("declined") || notifications.get(position).get("type").equalsIgnoreCase("cancelled") || notifications.get(position).get("type").equalsIgnoreCase("request")) {

                    Intent intent = new Intent(getApplicationContext(), BookingDetails.class);
                    intent.putExtra("ValuesBookingDetails", notifications.get(position));
                    intent.putExtra("FragmentStatus", "");
                    startActivity(intent);

                } else if (notifications.get(position).get("type").equalsIgnoreCase("review")) {
                    Intent i = new Intent(getApplicationContext(), ReviewListActivity.class);
                    startActivity(i);

                } else if (notifications.get(position).get("type").equalsIgnoreCase("prescription")) {
                    Intent viewIntent = new Intent(getApplicationContext(), PrescriptionActivity.class);
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("booking_id", notifications.get(position).get("booking_id"));
                    viewIntent.putExtra("data", data);
                    startActivity(viewIntent);
                } else {
                    if (!firstUsername.equalsIgnoreCase("Admin") && GetSet.getUserType().equalsIgnoreCase("user")) {
                        Intent showHospital = new Intent(AdminNotification.this, DoctorDetailsActivity.class);
                        showHospital.putExtra("doctor_id", notifications.get(position).get(Constants.TAG_USERID));
                        showHospital.putExtra("name", notifications.get(position).get("user_name"));
                        startActivity(showHospital);
                    }
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setUnderlineText(false); // set to false to remove underline
                ds.setColor(getResources().getColor(R.color.primary_text));
            }
        }, spanTxt.length() - firstUsername.length(), spanTxt.length(), 0);


        spanTxt.append(NotifyMessage);
        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_text)),
                spanTxt.length() - NotifyMessage.length(), spanTxt.length(),
                0);


        spanTxt.append(secondUsername);

        spanTxt.setSpan(new CustomTypefaceSpan("", medium), spanTxt.length() - secondUsername.length(), spanTxt.length(),
                0);


        // The second name works like the first, except that the "Admin" check uses the second
        // name. This matters for the reservation and request rows, where the first name is empty.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                view.invalidate();
                Log.v("onClick", "username");
                if (notifications.get(position).get("type").equalsIgnoreCase("accepted") || notifications.get(position).get("type").equalsIgnoreCase("declined") || notifications.get(position).get("type").equalsIgnoreCase("cancelled") || notifications.get(position).get("type").equalsIgnoreCase("request")) {

                    Intent intent = new Intent(getApplicationContext(), BookingDetails.class);
                    intent.putExtra("ValuesBookingDetails", notifications.get(position));
                    intent.putExtra("FragmentStatus", "");
                    startActivity(intent);

                } else if (notifications.get(position).get("type").equalsIgnoreCase("review")) {
                    Intent i = new Intent(getApplicationContext(), ReviewListActivity.class);
                    startActivity(i);

                } else if (notifications.get(position).get("type").equalsIgnoreCase("prescription")) {
                    Intent viewIntent = new Intent(getApplicationContext(), PrescriptionActivity.class);
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("booking_id", notifications.get(position).get("booking_id"));
                    viewIntent.putExtra("data", data);
                    startActivity(viewIntent);
                } else {
                    if (!secondUsername.equalsIgnoreCase("Admin") && GetSet.getUserType().equalsIgnoreCase("user")) {
                        Intent showHospital = new Intent(AdminNotification.this, DoctorDetailsActivity.class);
                        showHospital.putExtra("doctor_id", notifications.get(position).get(Constants.TAG_USERID));
                        showHospital.putExtra("name", notifications.get(position).get("user_name"));
                        startActivity(showHospital);
                    }
                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setUnderlineText(false); // set to false to remove underline
                ds.setColor(getResources().getColor(R.color.primary_text));
            }
        }, spanTxt.length() - secondUsername.length(), spanTxt.length(), 0);


        spanTxt.append(NotifyMessage1);
        spanTxt.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.secondary_text)),
                spanTxt.length() - NotifyMessage1.length(), spanTxt.length(),
                0);

        spanTxt.append(shopname);

        // This span starts one character before the place name, so it also covers the last
        // character appended before it, usually the trailing space of the preceding message.
        spanTxt.setSpan(new CustomTypefaceSpan("", medium), spanTxt.length() - shopname.length() - 1, spanTxt.length(),
                0);


        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                view.invalidate();

                if (notifications.get(position).get("type").equalsIgnoreCase("accepted") || notifications.get(position).get("type").equalsIgnoreCase("declined") || notifications.get(position).get("type").equalsIgnoreCase("cancelled") || notifications.get(position).get("type").equalsIgnoreCase("request")) {

                    Intent intent = new Intent(getApplicationContext(), BookingDetails.class);
                    intent.putExtra("ValuesBookingDetails", notifications.get(position));
                    intent.putExtra("FragmentStatus", "");
                    startActivity(intent);

                } else if (notifications.get(position).get("type").equalsIgnoreCase("review")) {
                    Intent i = new Intent(getApplicationContext(), ReviewListActivity.class);
                    startActivity(i);

                } else if (notifications.get(position).get("type").equalsIgnoreCase("prescription")) {
                    Intent viewIntent = new Intent(getApplicationContext(), PrescriptionActivity.class);
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("booking_id", notifications.get(position).get("booking_id"));
                    viewIntent.putExtra("data", data);
                    startActivity(viewIntent);
                } else {
                    // For types without their own screen, the place opens only when the status is
                    // exactly "no" and NotifyMessage differs from the literal here. A status of
                    // "yes" shows the blocked-listing toast. Any other status, including "", does
                    // nothing.
                    if (NotifyMessage.equals(" sent you a message ") || !status.equalsIgnoreCase("no")) {
                        if (status.equalsIgnoreCase("yes")) {
                            MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.select_list_block_admin));
                        }
                    } else {
                        Intent intent = new Intent(AdminNotification.this, PlaceDetail.class);
                        intent.putExtra("list_id", notifications.get(position).get("list_id"));
                        intent.putExtra("list_name", notifications.get(position).get("list_name"));
                        startActivity(intent);
                    }

                }

            }

            @Override
            public void updateDrawState(TextPaint ds) {// override updateDrawState
                ds.setUnderlineText(false); // set to false to remove underline
                ds.setColor(getResources().getColor(R.color.primary_text));
            }
        }, spanTxt.length() - shopname.length() - 1, spanTxt.length(), 0);

        // The movement method makes the spans clickable. The touch listener set below receives
        // touches before it and consumes those that land on a span.
        view.setMovementMethod(LinkMovementMethod.getInstance());
        view.setText(spanTxt, TextView.BufferType.SPANNABLE);
        view.setOnTouchListener(new MyLinkMovementMethod());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterReceiver(this);
    }

}
