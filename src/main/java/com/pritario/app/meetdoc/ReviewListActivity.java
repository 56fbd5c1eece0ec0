/*
 * Shows a list of reviews fetched from a POST request, with pull-to-refresh and a scroll listener
 * for paging. onCreate wires the views and copies the saved login state into GetSet. onResume and
 * onRefresh reset the paging counters and call getList(0); its response handler parses the
 * "review" array into string maps, builds a new adapter and shows or hides the empty view. The
 * refreshing flag is set when a request starts and cleared on response or error, so onRefresh
 * cannot start a second request while one is running. The nested adapter binds each map to a card
 * and, for user accounts, can open EditReviewActivity with that review's fields.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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
import com.pritario.app.external.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    RecyclerView recyclerViewReview;
    ImageView backImg;
    LinearLayout linearLayoutNullLay, linearLayoutItemLay;
    SwipeRefreshLayout swipeLayout;
    EditText editTextSearch;
    TextView savedTitle, noData, customTextViewTitle;
    RelativeLayout relativeLayoutApplyLay, bannerLay;
    ReviewListAdapter reviewListAdapter;
    /**
     * Filled in onCreate from the "MeetDocPref" preferences; it is static, so it outlives any
     * single instance of the activity.
     */
    public static SharedPreferences pref;
    AVLoadingIndicatorView loading;
    /**
     * The backing list for the adapter. getList and setAdapter assign a brand-new list rather than
     * mutating this one, which is why getList also builds a fresh adapter around the new
     * reference.
     */
    ArrayList<HashMap<String, String>> formList = new ArrayList<>();
    /**
     * Guard flag: true from the moment getList queues a request until its success or error
     * callback runs.
     */
    boolean refreshing = false;
    String TAG = "LikedList",stringReviewId;

    private boolean isScroll = false;
    /**
     * Paging state. offsetCnt counts pages and limitCnt is the page size, so the scroll listener
     * computes item offsets such as 1 * 30 = 30 for the second page. visibleThreshold 1 triggers a
     * load once the last visible position reaches the final item.
     */
    private final int visibleThreshold = 1;
    private int lastVisibleItem, totalItemCount, offsetCnt = 0;
    private boolean isLoading;
    private final int limitCnt = 30 ;

    /**
     * When wayType is "doctordetails", the reviews requested are those of doctor_id; otherwise
     * they belong to the logged-in account. The empty defaults keep equalsIgnoreCase calls on a
     * non-null receiver.
     */
    String wayType = "",doctor_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_list);


        // setStatusBarColor only exists from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.primary));
        }

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);

        swipeLayout.setVisibility(View.VISIBLE);
        customTextViewTitle = (TextView) findViewById(R.id.title);
        editTextSearch = (EditText) findViewById(R.id.search);
        editTextSearch.setVisibility(View.GONE);
        recyclerViewReview = (RecyclerView) findViewById(R.id.recyclerViewReview);
        linearLayoutNullLay = (LinearLayout) findViewById(R.id.nullLay);
        relativeLayoutApplyLay = (RelativeLayout) findViewById(R.id.applyLay);
        relativeLayoutApplyLay.setVisibility(View.GONE);
        linearLayoutItemLay = (LinearLayout) findViewById(R.id.itemlay);
        savedTitle = (TextView) findViewById(R.id.savedtitle);
        backImg = (ImageView) findViewById(R.id.back);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        backImg.setVisibility(View.VISIBLE);
        customTextViewTitle.setVisibility(View.VISIBLE);
        backImg.setOnClickListener(this);

        customTextViewTitle.setText(getString(R.string.reviewtitle));
        // Only overwritten when the extra is present, so a missing extra leaves wayType as "".
        if(getIntent().hasExtra("wayType")){
            wayType = getIntent().getStringExtra("wayType");
        }

        // Read without a check, so this is null when the extra is absent; it is only used in the
        // doctordetails branch of getParams.
        doctor_id = getIntent().getStringExtra("doctor_id");

        pref = getApplicationContext().getSharedPreferences("MeetDocPref", 0);

        // Mirrors the back arrow so it points the right way in right-to-left layouts.
        if(MeetDocApplication.isRTL(ReviewListActivity.this)){
            backImg.setRotation(180f);
        }else{
            backImg.setRotation(0f);
        }

        // Copies the stored login into GetSet before any request runs, because getParams and
        // onBindViewHolder read the user type and id from GetSet.
        if(pref.getBoolean("isLogged",false)){
            GetSet.setLogged(true);
            GetSet.setUserType(pref.getString("user_type", ""));
            GetSet.setUserId(pref.getString("user_id", null));
            GetSet.setFirstName(pref.getString(Constants.TAG_FIRSTNAME, null));
        }
        // Stays visible until getList's success or error callback hides it; if checkNetwork fails,
        // no callback ever hides it.
        loading.setVisibility(View.VISIBLE);
        // If the UI refreshes it reloads the data
        swipeLayout.setOnRefreshListener(this);


        // An adapter over the still-empty list is attached at once. The layout manager is only
        // attached later, in getList's success handler.
        reviewListAdapter = new ReviewListAdapter(this, formList);
        recyclerViewReview.setAdapter(reviewListAdapter);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads from the first page, for example after coming back
        // from EditReviewActivity. isLoading = true keeps the scroll listener quiet while that
        // load runs.
        offsetCnt = 0;
        isScroll = false;
        isLoading = true;
        if (checkNetwork()) {
            getList(0);
        }

    }

    /**
     * Reads the whole reviewlist.json asset into one buffer sized by available(). It returns null
     * on an IOException, and also below KitKat, because json is only assigned inside the version
     * check.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("reviewlist.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                json = new String(buffer, StandardCharsets.UTF_8);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Parses the asset file into formList using keys ("results", "user_name", "user_image",
     * "date", "rating", "review") that differ from the keys getList produces. It does not notify
     * or rebuild the adapter.
     */
    private void setAdapter(){
        try {
            JSONObject jsonObject = new JSONObject(loadJSONFromAsset());
            formList = new ArrayList<>();
            // Rows are only added when "status" equals "true" in any case; otherwise formList
            // stays as the new empty list.
            if(DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")){
                JSONArray jsonArray = jsonObject.getJSONArray("results");
                for(int i=0;i<jsonArray.length();i++){
                    HashMap<String,String> map = new HashMap<>();
                    JSONObject object = jsonArray.getJSONObject(i);
                    map.put(Constants.TAG_USERID,DefensiveClass.optString(object,Constants.TAG_USERID));
                    map.put("user_name",DefensiveClass.optString(object,"user_name"));
                    map.put("user_image",DefensiveClass.optString(object,"user_image"));
                    map.put("reviewer_id",DefensiveClass.optString(object,"reviewer_id"));
                    map.put("date",DefensiveClass.optString(object,"date"));
                    map.put("rating",DefensiveClass.optString(object,"rating"));
                    map.put("review_id",DefensiveClass.optString(object,"review_id"));
                    map.put("booking_id",DefensiveClass.optString(object,"booking_id"));
                    map.put("review",DefensiveClass.optString(object,"review"));

                    formList.add(map);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view){

        switch (view.getId()) {
            case R.id.back:
                onBackPressed();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // When no activity lies below this one in the task, going back would leave the app. It
        // therefore finishes and opens the home screen that matches the user type, with flags that
        // clear the task. For any other user type, back does nothing here.
        if(isTaskRoot()){
            if(GetSet.getUserType().equalsIgnoreCase("user")){
                finish();
                Intent i=new Intent(ReviewListActivity.this,UserMainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }else if (GetSet.getUserType().equalsIgnoreCase("doctor")){
                finish();
                Intent i=new Intent(ReviewListActivity.this,DoctorMainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRefresh() {
        // Ignored while a request is in flight. The spinner from the pull is then stopped by that
        // request's own callback.
        if(!refreshing){
            offsetCnt = 0;
            isScroll = false;
            isLoading = true;
            // Clears and notifies before the request so the old rows disappear immediately instead
            // of when the response arrives.
            formList.clear();
            reviewListAdapter.notifyDataSetChanged();
            if (checkNetwork()) {
                getList(0);
            }
        }

    }

    /**
     * offsetcnt is not put into the request parameters. It only decides whether the list is
     * cleared when the response arrives.
     */
    private void getList(final int offsetcnt) {
        // Set before the request is queued so that onRefresh ignores pulls until one of the
        // callbacks below resets it.
        refreshing = true;
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/reviewlist", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Log.d("ResponseList", "onResponse: "+response);
                    // Indicators are hidden and the flag cleared before parsing, so a
                    // JSONException still leaves the screen idle.
                    loading.setVisibility(View.GONE);
                    swipeLayout.setRefreshing(false);
                    refreshing = false;
                    JSONObject jsonObject = new JSONObject(response);
                    // A new empty list per response; the offset-0 clear below therefore acts on
                    // this new list.
                    formList = new ArrayList<>();
                    if(DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")){

                        if(offsetcnt == 0)
                            formList.clear();


                        JSONArray jsonArray = jsonObject.getJSONArray("review");
                        for(int i=0;i<jsonArray.length();i++){
                            HashMap<String,String> map = new HashMap<>();
                            JSONObject object = jsonArray.getJSONObject(i);
                            map.put("reviewer_name",DefensiveClass.optString(object,"reviewer_name"));
                            map.put("reviewer_id",DefensiveClass.optString(object,"reviewer_id"));
                            map.put("reviewer_image",DefensiveClass.optString(object,"reviewer_image"));
                            map.put("user_review",DefensiveClass.optString(object,"user_review"));
                            map.put("review_date",DefensiveClass.optString(object,"review_date"));
                            map.put("review_rating",DefensiveClass.optString(object,"review_rating"));
                            map.put("review_id",DefensiveClass.optString(object,"review_id"));
                            map.put("booking_id",DefensiveClass.optString(object,"booking_id"));

                            formList.add(map);
                        }

                        // A new layout manager and adapter are attached on every successful
                        // response, which also resets the scroll position to the top.
                        recyclerViewReview.setVisibility(View.VISIBLE);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(ReviewListActivity.this);
                        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                        recyclerViewReview.setLayoutManager(layoutManager);
                        reviewListAdapter = new ReviewListAdapter(ReviewListActivity.this, formList);
                        recyclerViewReview.setAdapter(reviewListAdapter);


                        // An empty page sets isLoading to true, which stops the scroll listener
                        // from asking for more until onResume or onRefresh resets the paging
                        // state.
                        if(jsonArray.length() > 0){
                            isLoading = false;
                        }else{
                            isLoading = true;
                        }
                    }
                    // Also shows the empty view when status is not "true", since formList was
                    // replaced by an empty list above.
                    if(formList.size() == 0){
                        linearLayoutNullLay.setVisibility(View.VISIBLE);
                    }else{
                        linearLayoutNullLay.setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors leave formList and the empty view untouched and are not retried.
                Logger.e("Error", "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                refreshing = false;
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // In the doctor-details path, the doctor's id is sent with type "doctor".
                // Otherwise the logged-in id and type from GetSet are sent.
                if(wayType.equalsIgnoreCase("doctordetails")){
                    params.put(Constants.TAG_USERID, doctor_id);
                    params.put("type", "doctor");
                }else {
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                    params.put("type", GetSet.getUserType());
                }
                Log.e("parameters", " Filter api " + params.toString());
                return params;
            }
        };

        // 20-second timeout with zero retries, so a slow request fails once and is not sent again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(strReq);

    }


    /**
     * Must run after recyclerViewReview has a layout manager, since the cast result is used inside
     * the listener on every scroll.
     */
    public void ScrollMethod(){
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)recyclerViewReview.getLayoutManager();
        recyclerViewReview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();

                // Example: with 30 items and the last visible position at 29, 30 <= 29 + 1 holds,
                // so the next page is requested.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                    // End has been reached
                    Log.e("haint", "Load More");
                    // Appends a null row as an end-of-list marker and announces it with
                    // notifyItemInserted at the last index.
                    formList.add(null);
                    reviewListAdapter.notifyItemInserted(formList.size() - 1);
                    // The page counter is incremented before multiplying, so the first load-more
                    // uses offset 30 and the next uses 60.
                    offsetCnt++;
                    int offsetcnt = offsetCnt * limitCnt;
                    isScroll = true;

                    if (checkNetwork()) {
                        getList(offsetcnt);
                    }

                    // Set after issuing the request so that further onScrolled calls don't queue
                    // duplicates. A non-empty page sets it back to false; when offline it stays
                    // true.
                    isLoading = true;
                }

            }
        });

    }





    /*------------------Network Checking-------------------*/
    private boolean checkNetwork() {
        // Reading Network Status
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connec.getActiveNetworkInfo();
        // A CONNECTED or CONNECTING network counts as available. Otherwise a toast is shown and
        // false is returned, and callers skip the request.
        if (activeNetInfo != null && (activeNetInfo.getState() == NetworkInfo.State.CONNECTED || activeNetInfo.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.normalToast(ReviewListActivity.this,getString(R.string.neterror));
            return false;
        }
    }

    /*--------------- Adapter Class---------------------*/

    public class ReviewListAdapter extends RecyclerView.Adapter<ReviewListAdapter.MyViewHolder> {

        /**
         * Holds the list reference given at construction. The activity swaps in a new adapter
         * instead of updating this field.
         */
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public ReviewListAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView textViewName, textViewDate,textViewComments;
            RoundedImageView imageViewProfile;
            RatingBar customRatingBar;
            ImageView imageViewEdit;
            CardView mainLay;

            public MyViewHolder(View view) {
                super(view);

                textViewName = (TextView) view.findViewById(R.id.name);
                textViewDate = (TextView) view.findViewById(R.id.date);
                textViewComments = (TextView) view.findViewById(R.id.reviewComments);
                imageViewProfile = (RoundedImageView) view.findViewById(R.id.docimage);
                customRatingBar = (RatingBar) view.findViewById(R.id.ratingBar);
                imageViewEdit = (ImageView) view.findViewById(R.id.editOption);
                mainLay = (CardView) view.findViewById(R.id.mainLay);

            }

        }

        @Override
        public ReviewListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.review_list_adapter, parent, false);

            return new ReviewListAdapter.MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final ReviewListAdapter.MyViewHolder holder, final int position) {
            // Filters set on a TextView also apply to setText, so the review text below is limited
            // to 100 characters and passed through EMOJI_FILTER.
            holder.textViewComments.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(100)});
            holder.textViewName.setText(Items.get(position).get("reviewer_name"));
            holder.textViewComments.setText(Items.get(position).get("user_review"));
            // review_date must be a numeric string of seconds; an empty or non-numeric value makes
            // Long.parseLong throw NumberFormatException.
            holder.textViewDate.setText(getDate(Long.parseLong(Items.get(position).get("review_date"))));
            holder.customRatingBar.setRating(Float.parseFloat(Items.get(position).get("review_rating")));
            // User accounts get the edit button, except when viewing a doctor's reviews. Accounts
            // of other types fall to the else branch with no edit button.
            if(GetSet.getUserType().equalsIgnoreCase("user")){
                if(wayType.equalsIgnoreCase("doctordetails")){
                    holder.imageViewEdit.setVisibility(View.GONE);
                }else {
                    holder.imageViewEdit.setVisibility(View.VISIBLE);
                }
                // An empty image string shows the local placeholder directly. Otherwise Picasso
                // uses that same drawable while loading and on failure.
                if(Items.get(position).get("reviewer_image").equalsIgnoreCase("")){
                    holder.imageViewProfile.setImageResource(R.drawable.menplaceholder);
                }else {
                    Picasso.get().load(Items.get(position).get("reviewer_image")).error(R.drawable.menplaceholder).placeholder(R.drawable.menplaceholder).fit().centerCrop().into(holder.imageViewProfile);
                }


                holder.imageViewEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position captured at bind time selects the row. The review id is
                        // also kept in the activity's stringReviewId field.
                        stringReviewId=Items.get(position).get("review_id");
                        String comments = Items.get(position).get("user_review");
                        String rating = Items.get(position).get("review_rating");
                        // The reviewer_id value is sent under the "ReviewDoctorId" extra.
                        String doctorId=Items.get(position).get("reviewer_id");
                        String bookingId=Items.get(position).get("booking_id");

                        Intent i = new Intent(context,EditReviewActivity.class);
                        i.putExtra("ReviewId",stringReviewId);
                        i.putExtra("Title",getResources().getString(R.string.edit_review));
                        i.putExtra("ReviewComments",comments);
                        i.putExtra("ReviewRating",rating);
                        i.putExtra("ReviewDoctorId",doctorId);
                        i.putExtra("ReviewBookingId",bookingId);
                        Log.d("ReviewId",stringReviewId);


                        // Started through the adapter's context, which is this activity. onResume
                        // reloads the list when the user comes back.
                        context.startActivity(i);
                    }
                });
            }else {
                // For non-user accounts the edit button is hidden and the doctor placeholder is
                // used instead of the men placeholder.
                holder.imageViewEdit.setVisibility(View.GONE);
                if(Items.get(position).get("reviewer_image").equalsIgnoreCase("")){
                    holder.imageViewProfile.setImageResource(R.drawable.doctorplaceholder);
                }else {
                    Picasso.get().load(Items.get(position).get("reviewer_image")).error(R.drawable.doctorplaceholder).placeholder(R.drawable.doctorplaceholder).fit().centerCrop().into(holder.imageViewProfile);
                }
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }
    }

    //----------------------------- Convert timestamp to Date ----------------------------------------------//
    private String getDate(long timeStamp) {
        // The timestamp is in seconds and is scaled to milliseconds. For example, 86400 becomes
        // 86,400,000 ms, which formats as 02-01-1970 in UTC, in the calendar's default time zone.
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(timeStamp * 1000L);
        String date = DateFormat.format("dd-MM-yyyy", cal).toString();
        return date;
    }



}
