/*
 * Shows a scrolling list of reviews for either a listing or a host, chosen by the "type" intent
 * extra, and fetches them with Volley POST requests. onCreate wires the views and calls loadData,
 * which picks getListReview or getHostReview. Each response handler parses the JSON into string
 * maps, appends them to reviewAry, stores the average rating and review count, and notifies the
 * adapter. RecyclerAdapter reads that same list shifted by one row, because position 0 is a header
 * built from the rating and reviewCount fields. Pull-to-refresh clears the list and reloads from
 * page 0.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.CustomRatingBar;
import com.pritario.app.external.EndlessRecyclerOnScrollListener;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener,View.OnClickListener {

    /**
     * Rows shown by the adapter, which holds this same list instance, so appending here and
     * calling notifyDataSetChanged is how new data reaches the screen. Each map holds one review's
     * fields as strings; a null entry would be drawn as a loading footer.
     */
    ArrayList<HashMap<String, String>> reviewAry = new ArrayList<>();
    String TAG = "ReviewActivity", listId = "", hostId = "";
    /**
     * Filled from each successful response and read by HeaderViewHolder when the header row is
     * created.
     */
    String type = "", reviewCount="", rating = "";
    RecyclerAdapter recyclerAdapter;
    AVLoadingIndicatorView progress;
    ImageView close;
    RecyclerView recyclerView;
    /**
     * loadMore is set true only when the last page returned at least 10 rows, and onLoadMore sets
     * it back to false. refresh is set to false by both error handlers.
     */
    boolean loadMore = false, loading = true, refresh = false;
    /**
     * Both are reset to 0 by loadData whenever the list is empty.
     */
    int previousTotal = 0, currentPage = 0;
    LinearLayoutManager linearLayoutManager;
    EndlessRecyclerOnScrollListener mScrollListener;
    LinearLayout reviewNullLay;
    SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review);
        // The intent must carry a "type" extra; "list" selects listing reviews and any other value
        // selects host reviews.
        type = getIntent().getExtras().getString("type");
        progress = (AVLoadingIndicatorView) findViewById(R.id.loading);
        close = (ImageView) findViewById(R.id.close);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        reviewNullLay = (LinearLayout) findViewById(R.id.reviewNullLay);
        // Mirrors the close icon for right-to-left layouts so it points the other way.
        if (MeetDocApplication.isRTL(this))
            close.setRotation(180);
        else
            close.setRotation(0);
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        // Only the id matching the chosen type is read; the other stays an empty string and is not
        // sent.
        if (type.equals("list")) {
            listId = getIntent().getExtras().getString("list_id");
        } else {
            hostId = getIntent().getExtras().getString("user_id");
        }
        linearLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // On each page reported by the scroll listener, the flag is cleared and the offset logged,
        // but only when the last page was full and no pull-to-refresh is running.
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    Log.v(TAG, "On offset" + currentPage);
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);
        recyclerAdapter = new RecyclerAdapter(this, reviewAry);
        recyclerView.setAdapter(recyclerAdapter);
        // Emptying the list first makes loadData take its first-page branch, which shows the
        // full-screen loader.
        reviewAry.clear();
        loadData(type, 0);
    }

    /**
     * An empty list resets the page counters, hides the list behind the loader and requests page
     * 0, ignoring the currentPage argument. A non-empty list requests the page passed in without
     * showing the loader.
     */
    private void loadData(String type, int currentPage) {
        try {
            if (reviewAry.size() == 0) {
                this.currentPage = 0;
                previousTotal = 0;
                swipeLayout.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);
                if (type.equals("list")) {
                    getListReview(this.currentPage);
                } else {
                    getHostReview(this.currentPage);
                }
            } else if (reviewAry.size() > 0) {
                if (type.equals("list")) {
                    getListReview(currentPage);
                } else {
                    getHostReview(currentPage);
                }
            } else {
                swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                        refreshData();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests one page of a listing's reviews, sending the signed-in user's id, the listing id,
     * an offset and a limit.
     */
    private void getListReview(int currentPage) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://reviews-server.example/api/readreview", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "list+onResponse: " + response);
                try {
                    // The loader is hidden and the list shown before the status is checked, so
                    // even a failed or malformed reply leaves the loading state.
                    progress.setVisibility(View.GONE);
                    swipeLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setRefreshing(false);
                    JSONObject resultObj = new JSONObject(response);
                    // The status string is compared case-insensitively, so "TRUE" is accepted too.
                    if (DefensiveClass.optString(resultObj, "status").equalsIgnoreCase("true")) {
                        rating  = DefensiveClass.optString(resultObj, "average_rating");
                        reviewCount  = DefensiveClass.optString(resultObj, "total_review");
                        ArrayList<HashMap<String, String>> tmpAry = new ArrayList<>();
                        // getJSONArray throws JSONException when "review" is missing. The catch
                        // below then skips the rest, leaving the list unchanged but visible.
                        JSONArray values = resultObj.getJSONArray("review");
                        for (int i = 0; i < values.length(); i++) {
                            HashMap<String, String> reviewRow = new HashMap<>();
                            JSONObject object = values.getJSONObject(i);
                            reviewRow.put("reviewer_name", DefensiveClass.optString(object, "reviewer_name"));
                            reviewRow.put("reviewer_id", DefensiveClass.optString(object, "reviewer_id"));
                            reviewRow.put("reviewer_image", DefensiveClass.optString(object, "reviewer_image"));
                            reviewRow.put("user_review", DefensiveClass.optString(object, "user_review"));
                            reviewRow.put("review_date", DefensiveClass.optString(object, "review_date"));
                            reviewRow.put("review_rating", DefensiveClass.optString(object, "review_rating"));
                            tmpAry.add(reviewRow);
                        }
                        // A full page hints that more may follow. For example, 10 rows sets
                        // loadMore to true and 7 rows sets it to false.
                        loadMore = tmpAry.size() >= 10; // To handle load more
                        reviewAry.addAll(tmpAry);
                        // The empty state appears only when nothing has been loaded at all. An
                        // empty later page leaves the rows already shown in place.
                        if (reviewAry.size() > 0) {
                            recyclerAdapter.notifyDataSetChanged();
                        } else {
                            reviewNullLay.setVisibility(View.VISIBLE);
                            swipeLayout.setVisibility(View.GONE);
                        }
                    }
                    else if (DefensiveClass.optString(resultObj, "status").equalsIgnoreCase("error")) {
                        if(MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(ReviewActivity.this, DefensiveClass.optString(resultObj, "message"));
                        }
                    } else {
                        // Any other status is treated as having no reviews.
                        reviewNullLay.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                // A network failure stops the refresh spinner, hides the loader and shows the
                // swipe container, so the user can pull to refresh again.
                swipeLayout.setRefreshing(false);
                progress.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.VISIBLE);
                refresh = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("list_id", listId);
                // Offsets step in tens from the page number captured when the request was built.
                // For example, page 2 sends offset 20.
                params.put("offset", String.valueOf(currentPage * 10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                Log.d(TAG, "getParams: " + params);
                return params;
            }

        };
        // A 20-second timeout with zero retries, so a timeout goes straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both listeners on the main thread, so the handlers can touch views
        // directly.
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }
    /**
     * Host variant of getListReview. Its reply nests the data under "result", and each row also
     * carries list_id and list_name for the list-name link in each row.
     */
    private void getHostReview(int currentPage) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://reviews-server.example/api/readhostreview", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "host+onResponse: " + response);
                try {
                    // As in the list handler, the loader is hidden and the list shown before the
                    // status is checked.
                    progress.setVisibility(View.GONE);
                    swipeLayout.setVisibility(View.VISIBLE);
                    swipeLayout.setRefreshing(false);
                    JSONObject jObj = new JSONObject(response);
                    if (DefensiveClass.optString(jObj, "status").equalsIgnoreCase("true")) {
                        // Unlike the listing reply, rating, count and reviews sit inside "result";
                        // a missing "result" throws and is caught below.
                        JSONObject resultObj = jObj.getJSONObject("result");
                        rating  = DefensiveClass.optString(resultObj, "average_rating");
                        reviewCount  = DefensiveClass.optString(resultObj, "total_review");
                        ArrayList<HashMap<String, String>> tmpAry = new ArrayList<>();
                        JSONArray values = resultObj.getJSONArray("review");
                        for (int i = 0; i < values.length(); i++) {
                            HashMap<String, String> reviewRow = new HashMap<>();
                            JSONObject object = values.getJSONObject(i);
                            reviewRow.put("reviewer_name", DefensiveClass.optString(object, "reviewer_name"));
                            reviewRow.put("reviewer_id", DefensiveClass.optString(object, "reviewer_id"));
                            reviewRow.put("reviewer_image", DefensiveClass.optString(object, "reviewer_image"));
                            reviewRow.put("user_review", DefensiveClass.optString(object, "user_review"));
                            reviewRow.put("review_date", DefensiveClass.optString(object, "review_date"));
                            reviewRow.put("review_rating", DefensiveClass.optString(object, "review_rating"));
                            reviewRow.put("list_id", DefensiveClass.optString(object, "list_id"));
                            reviewRow.put("list_name", DefensiveClass.optString(object, "list_name"));
                            tmpAry.add(reviewRow);
                        }
                        // The rows are appended before loadMore is set; nothing in between reads
                        // the flag, so the order has no effect.
                        reviewAry.addAll(tmpAry);
                        loadMore = tmpAry.size() >= 10; // To handle load more
                        if (reviewAry.size() > 0) {
                            recyclerAdapter.notifyDataSetChanged();
                        } else {
                            reviewNullLay.setVisibility(View.VISIBLE);
                            swipeLayout.setVisibility(View.GONE);
                        }
                    }
                    else if (DefensiveClass.optString(jObj, "status").equalsIgnoreCase("error")) {
                        if(MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(ReviewActivity.this, DefensiveClass.optString(jObj, "message"));
                        }
                    } else {
                        reviewNullLay.setVisibility(View.VISIBLE);
                        swipeLayout.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                swipeLayout.setRefreshing(false);
                progress.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.VISIBLE);
                refresh = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The host's id, not the signed-in user's, is sent as user_id.
                params.put("user_id", hostId);
                params.put("offset", String.valueOf(currentPage * 10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                Log.d(TAG, "getParams: " + params);
                return params;
            }

        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Clears the rows and the scroll listener's page count, then reloads. Because the list is now
     * empty, loadData shows the full-screen loader and requests page 0.
     */
    private void refreshData() {
        reviewAry.clear();
        mScrollListener.resetpagecount();
        loadData(type, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the scroll listener's page count each time the screen returns to the foreground.
        mScrollListener.resetpagecount();
    }

    @Override
    public void onRefresh() {

        // Runs on the swipe gesture. The spinner it starts is stopped by setRefreshing(false) in
        // whichever response or error handler runs next.
        reviewAry.clear();
        mScrollListener.resetpagecount();
        refreshData();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.close){
            // Guards the close button against repeated taps before the activity finishes.
            MeetDocApplication.preventMultipleClick(close);
            finish();
        }
    }

    /**
     * Adapter position 0 is a header, and positions 1 to n map to Items at index position minus 1.
     * A null entry is drawn as a loading footer.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter {

        private static final int TYPE_HEADER = 0;  // Declaring Variable to Understand which View is being worked on
        // IF the view under inflation and population is header or Item
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private Context mContext;
        ArrayList<HashMap<String, String>> Items;

        public RecyclerAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            mContext = context;
            Items = items;
            Log.d(TAG, "CancellationRecyclerAdapter: " + Items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v;
            if (viewType == TYPE_HEADER) {
                // if viewType is TYPE_HEADER
                // Inflating recyclerview_header_title xml
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_header_title, parent, false);
                return new HeaderViewHolder(v);
            } else if (viewType == TYPE_FOOTER) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore_layout, parent, false);
                return new FooterViewHolder(v);
            } else if (viewType == TYPE_ITEM) {
                // else if the viewType is TYPE_ITEM
                // Inflating review_item xml
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.review_item, parent, false);
                return new MyViewHolder(v);
            }
            // getItemViewType only returns the three known types, so this null is not reached
            // through it.
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // For example, with 3 reviews getItemCount returns 4, position 0 is the header, and
            // positions 1 to 3 read indices 0 to 2.
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (Items.get(position - 1) == null) {
                return TYPE_FOOTER;
            } else {
                // else return the viewType TYPE_ITEM
                return TYPE_ITEM;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // Header holders are not bound here; their rating and title are set once in the
            // HeaderViewHolder constructor.
            if (holder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                try {
                    HashMap<String, String> list = Items.get(position - 1);
                    myViewHolder.reviewerName.setText(list.get("reviewer_name"));
                    // review_date is parsed as a long and formatted as "dd MMM yyyy". A
                    // non-numeric value throws and is caught below, so that row's remaining fields
                    // are not set.
                    myViewHolder.time.setText(MeetDocApplication.getDate(Long.parseLong(list.get("review_date")),"dd MMM yyyy"));
                    myViewHolder.review.setText(list.get("user_review"));
                    myViewHolder.ratingBar.setRating(Float.parseFloat(list.get("review_rating")));
                    // Picasso shows the app icon while the reviewer image loads, then fits and
                    // center-crops the image into the view.
                    Picasso.get().load(list.get("reviewer_image")).placeholder(R.mipmap.app_icon).fit().centerCrop().into(myViewHolder.reviewerImage);
                    // list_name is only present in host replies, so it is only shown for the host
                    // type.
                    if(type.equals("host")){
                        myViewHolder.listName.setText(list.get("list_name"));
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else if(holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        // return the size of arraylist
        @Override
        public int getItemCount() {
            // i have added one extra row for header row

            return Items.size() + 1;
        }

        /**
         * One review row. Whether the list name is visible is fixed when the holder is created,
         * based on the activity's type.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView reviewerImage;
            TextView reviewerName, time, review, listName;
            CustomRatingBar ratingBar;

            public MyViewHolder(View v) {
                super(v);
                reviewerImage = (ImageView) v.findViewById(R.id.reviewerImage);
                reviewerName = (TextView) v.findViewById(R.id.reviewerName);
                time = (TextView) v.findViewById(R.id.time);
                review = (TextView) v.findViewById(R.id.review);
                listName = (TextView) v.findViewById(R.id.listName);
                ratingBar = (CustomRatingBar) v.findViewById(R.id.ratingBar);
                ratingBar.setIndicator(true);
                if(type.equals("list")){
                    listName.setVisibility(View.GONE);
                }
                else {
                    listName.setVisibility(View.VISIBLE);
                    review.setRight(R.id.reviewerImage);
                }
                listName.setOnClickListener(this);
                reviewerImage.setOnClickListener(this);
                reviewerName.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // A list-name tap opens PlaceDetail with that row's list_id, using the adapter
                // position minus one to skip the header. The image case has no break, so an image
                // tap also runs the name case.
                switch (view.getId()) {
                    case R.id.listName:
                        MeetDocApplication.preventMultipleClick(listName);
                        Intent listIntent = new Intent(ReviewActivity.this, PlaceDetail.class);
                        listIntent.putExtra("list_id", Items.get(getAdapterPosition()-1).get("list_id"));
                        startActivity(listIntent);
                        break;
                    case R.id.reviewerImage:
                        MeetDocApplication.preventMultipleClick(reviewerImage);
                    case R.id.reviewerName:
                        MeetDocApplication.preventMultipleClick(reviewerName);
                        break;
                }
            }
        }

        /**
         * Header row showing the average rating and, for listings, the review count. Its close
         * button finishes the activity, just like the close button outside the list.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView pageTitle;
            ImageView close;
            CustomRatingBar ratingBar;

            public HeaderViewHolder(View v) {

                super(v);
                pageTitle = (TextView) v.findViewById(R.id.pageTitle);
                close = (ImageView) v.findViewById(R.id.close);
                ratingBar = (CustomRatingBar) v.findViewById(R.id.ratingBar);
                close.setVisibility(View.VISIBLE);
                ratingBar.setIndicator(true);
                ratingBar.setVisibility(View.VISIBLE);
                // The header is built from the activity-level rating field, which the response
                // handlers set before notifyDataSetChanged. An empty rating shows as zero;
                // Float.parseFloat throws on a non-numeric string.
                ratingBar.setRating(rating == null || rating.isEmpty() ? 0f : Float.parseFloat(rating));
                close.setOnClickListener(this);
                if(type.equals("list")) {
                    pageTitle.setText(reviewCount + " " + getString(R.string.reviews));
                }
            }

            @Override
            public void onClick(View view) {
                if(view.getId() == R.id.close){
                    MeetDocApplication.preventMultipleClick(close);
                    finish();
                }
            }

        }

        /**
         * Loading row shown for null entries in Items; its indicator is made visible on creation
         * and again on every bind.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View v) {
                super(v);
                loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }
}
