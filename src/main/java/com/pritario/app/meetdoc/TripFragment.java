/*
 * Shows the signed-in user's trips as a paged list. Each page comes from a POST request, and the
 * rows are kept in a static list that the adapter shares. The adapter puts a title header at
 * position 0, so list index i is drawn at adapter position i + 1. A null entry at the end of the
 * list shows a loading footer while the next page is in flight. Scrolling to the bottom,
 * swipe-to-refresh and returning from ProceedToPay all go through getTripsDatas, and the last two
 * start again from page 0. A review dialog posts the rating and text, then updates the matching
 * row in place.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.pritario.app.external.CustomRatingBar;
import com.pritario.app.external.EndlessRecyclerOnScrollListener;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own click on the explore link and the swipe-to-refresh gesture, so both listeners
 * point back at this fragment.
 */
public class TripFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    RecyclerView recyclerView;
    TripAdapter tripAdapter;
    public static String TAG = "TripFragment";
    AVLoadingIndicatorView progress;
    SwipeRefreshLayout swipeLayout;
    LinearLayout tripsNullLay;
    ImageView trip_nullImage;
    TextView startExplore;
    /**
     * Static, so every instance of this fragment and its adapter work on the same rows. A null
     * entry stands for the loading footer, not for a trip.
     */
    public static ArrayList<HashMap<String, String>> tripAry = new ArrayList<>();
    /**
     * Becomes true only when a response returns at least 10 rows. onLoadMore clears it before each
     * request, so only one scroll-triggered page is in flight at a time.
     */
    boolean loadMore = false;
    /**
     * Set when a trip row opens ProceedToPay. It blocks a second launch, and onResume uses it to
     * reload the list once the user comes back.
     */
    boolean isProceedToPay = false;
    Display display;
    int screenWidth;
    int imageHeight;
    EndlessRecyclerOnScrollListener mScrollListener;
    Dialog progressDialog;
    Dialog dialog;
    LinearLayoutManager linearLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.trip_fragment, container, false);
        Log.i("trip_main_layout", "trip_main_layout: onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        MeetDocApplication.registerReceiver(getContext());

        progress = (AVLoadingIndicatorView) getView().findViewById(R.id.loadingIndicator);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        tripsNullLay = (LinearLayout) getView().findViewById(R.id.tripsNullLay);
        startExplore = (TextView) getView().findViewById(R.id.startExplore);
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        trip_nullImage = (ImageView) getView().findViewById(R.id.trip_nullImage);

        // The empty-state banner is turned 180 degrees for right-to-left layouts and reset to 0
        // otherwise, so a reused view never keeps a stale rotation.
        if (MeetDocApplication.isRTL(getContext())) {
            trip_nullImage.setRotation(180);
        }else {
            trip_nullImage.setRotation(0);
        }

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
        display = getActivity().getWindowManager().getDefaultDisplay();
        // Available width is the display width less 30dp of margin, and image height is a fixed
        // 120dp, both converted to pixels for this device.
        screenWidth = display.getWidth() - MeetDocApplication.dpToPx(getActivity(), 30);
        imageHeight = MeetDocApplication.dpToPx(getActivity(), 120);

       // Builds the progress dialog once, with the trip-cancelling message.
       progressDialog = MeetDocApplication.showProgressBar(getContext(), getString(R.string.cancelling_your_trip));

        try {
            trip_nullImage.setImageBitmap(MeetDocApplication.getAssetImage(getContext(), "list_your_space_banner"));
        } catch (IOException e) {
            e.printStackTrace();
        }

        startExplore.setOnClickListener(this);
        recyclerView.setNestedScrollingEnabled(false);

        tripsNullLay.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);

        // Clears rows left in the static list by an earlier instance. This must happen before
        // setAdapter, which hands the same list object to the adapter.
        if (!tripAry.isEmpty()) tripAry.clear();
        // The adapter must exist before loadData, because the response callbacks call tripAdapter.
        setAdapter();
        loadData();

        //Pagination for fetching the list of items whenever scrolled to bottom
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int offset) {
                // Calling the method that reads data from server
                if (loadMore && !swipeLayout.isRefreshing()) {
                    // Cleared before the request, so repeated bottom-scroll events cannot queue
                    // duplicate page loads before the response sets it again.
                    loadMore = false;
                    getTripsDatas(offset);
                    Log.v(TAG, "On offset" + offset);
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);

    }

    private void loadData() {
        try {
            Logger.v("LOADDATA", "TRIPFRAGMENT"+ tripAry.size());
            // With no rows, the list is hidden and page 0 is loaded under the centre indicator.
            // With existing rows, the swipe spinner is shown instead, and the response then
            // replaces the old rows.
            if (tripAry.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                getTripsDatas(0);
            } else {
                // Posted to the layout's queue so setRefreshing runs once the view is attached.
                // getTripsDatas is called inside the same runnable, so the request sees the
                // refreshing state.
                swipeLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeLayout.setRefreshing(true);
                        getTripsDatas(0);
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the layout manager that the scroll listener needs, and an adapter bound to the
     * shared static list.
     */
    private void setAdapter() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        tripAdapter = new TripAdapter(getActivity(),tripAry);
        recyclerView.setAdapter(tripAdapter);
    }

    /*
     * Calling api for getting Trip details
     * */
    private void getTripsDatas( final int offset) {
        // The response listener, the error listener and getParams all run as one request.
        // getParams shows the loading state, and one of the two listeners then takes it down.
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/gettrips",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "onResponse: " + response);
                            progress.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            swipeLayout.setEnabled(true);

                            /*
                             * If previous item is null will removed
                             * */
                            if (tripAry.size() >= Constants.OVERALL_LIMIT && tripAry.get(tripAry.size() - 1) == null) {
                                tripAry.remove(tripAry.size() - 1);
                                tripAdapter.notifyItemRemoved(tripAry.size());
                            }

                            // A refresh keeps the old rows visible until the new page arrives.
                            // They are cleared here so page 0 replaces them instead of being
                            // appended.
                            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                                tripAry.clear();
                                swipeLayout.setRefreshing(false);
                            }
                            ApiParsing apiParsing = new ApiParsing(getActivity());
                            ArrayList<HashMap<String, String>> adding = new ArrayList<>();
                            adding.addAll(apiParsing.getTrips(response));
                            // A page with fewer than 10 rows is taken as the last page, so further
                            // scroll events stop fetching.
                            loadMore = adding.size() >= 10;

                            tripAry.addAll(adding);
                            // The scroll listener is released only after a full page. After a
                            // short page it stays in its loading state.
                            if (mScrollListener != null && adding.size()>= Constants.OVERALL_LIMIT)
                                mScrollListener.setLoading(false);
                            // The empty layout appears only when nothing is stored and nothing
                            // arrived. Otherwise the whole list is redrawn, because rows may have
                            // been cleared as well as appended.
                            if (tripAry.size() == 0 && adding.size() == 0) {
                                tripsNullLay.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                tripAdapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                                tripsNullLay.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the centre indicator is hidden and swipe is enabled again. The empty
                // layout shows only if no rows are loaded, so a failed next-page fetch keeps the
                // current rows.
                Logger.e("Error", "Error: " + error.getMessage());
                progress.setVisibility(View.GONE);
                if (tripAry.size() == 0) {
                    tripsNullLay.setVisibility(View.VISIBLE);
                }
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
            }
        }) {
            /*
             * Passing the request parameters and showing the loading state
             * */
            @Override
            protected Map<String, String> getParams() {
                // getParams runs while Volley builds the request body, so the view changes are
                // posted to the UI thread rather than made here.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tripsNullLay.setVisibility(View.GONE);
                        // A list that already holds a full page gets a null footer row for paging.
                        // An empty list that is not refreshing shows the centre indicator and
                        // disables swipe until the response.
                        if (tripAry.size() >= Constants.OVERALL_LIMIT) {
                            tripAry.add(null);
                            tripAdapter.notifyItemInserted(tripAry.size() - 1);
                        } else if(tripAry.size() == 0 && !swipeLayout.isRefreshing()){
                            progress.setVisibility(View.VISIBLE);
                            swipeLayout.setEnabled(false);
                        }
                        if (mScrollListener != null) mScrollListener.setLoading(true);
                    }
                });

                Map<String, String> params = new HashMap<String, String>();

                params.put("user_id", GetSet.getUserId());
                params.put("recent", "0");
                // The offset argument is a page number, sent as a row offset. For example, page 2
                // with a limit of 10 sends offset 20 and limit 10.
                params.put("offset", Integer.toString(offset * Constants.OVERALL_LIMIT));
                params.put("limit", Integer.toString(Constants.OVERALL_LIMIT));
                // Current time in whole seconds, since milliseconds are divided by 1000.
                long time = System.currentTimeMillis() / 1000;
                params.put("time", String.valueOf(time));
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };

        // 20-second timeout with zero retries, so a slow request fails once instead of being sent
        // again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /*
     * Showing trip review dialog box
     * */
    public void reviewDialog(final String order_id, String rating, String review, final String list_id, final int position){
        // Full-screen dialog with a white background. It is stored in a field so writeReview can
        // dismiss it after a successful submit.
        dialog = new Dialog(getContext(), R.style.AppCusTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
        dialog.setContentView(R.layout.default_dialog);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(true);

        ImageView closeButton = dialog.findViewById(R.id.close);
        final EditText review_txt = dialog.findViewById(R.id.review);
        final TextView submitButton = dialog.findViewById(R.id.submit);
        final CustomRatingBar ratingBar = dialog.findViewById(R.id.ratingBar);

        LinearLayout oldLay = dialog.findViewById(R.id.oldLay);
        LinearLayout reviewLay = dialog.findViewById(R.id.reviewLay);
        oldLay.setVisibility(View.GONE);
        reviewLay.setVisibility(View.VISIBLE);


        // Existing values are preloaded so the user can read or edit them. An empty string means
        // no rating or review yet; otherwise the rating must parse as a float.
        if(!rating.equals("")) {
            ratingBar.setRating(Float.parseFloat(rating));
        }
        if(!review.equals("")) {
            review_txt.setText(review);
        }

        submitButton.setVisibility(View.VISIBLE);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Review text is checked before the rating, so a dialog missing both shows only
                // the review message. A rating of 0 counts as not given.
                if(review_txt.getText().toString().equals("")){
                    MeetDocApplication.normalToast(getContext(), getString(R.string.enter_review));
                }else if(ratingBar.getRating() == 0){
                    MeetDocApplication.normalToast(getContext(), getString(R.string.enter_rating));
                }else {
                    // The rating is sent as its float string, for example 4.0 for four stars.
                    writeReview(order_id,String.valueOf(ratingBar.getRating()), review_txt.getText().toString(), list_id, position);
                }
            }
        });
        dialog.show();
    }

    /*
     * Calling api for writing review
     * */
    private void writeReview(final String order_id,final String rating,final String review, final String list_id, final int position) {
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/writereview",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject object = new JSONObject(response);
                            if (DefensiveClass.optString(object,"status").equalsIgnoreCase("true")) {
                               // Updates the shown row in place, not by refetching, so the button
                               // label changes to read review.
                               tripAry.get(position).put("review",review);
                               tripAry.get(position).put("rating",rating);
                               tripAdapter.notifyDataSetChanged();
                               dialog.dismiss();
                            } else if (DefensiveClass.optString(object,"status").equalsIgnoreCase("error")) {
                                // A second error dialog is not stacked on top of one already
                                // showing.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                    MeetDocApplication.disabledDialog(getContext(), DefensiveClass.optString(object,"message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MeetDocApplication.normalToast(getContext(),error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("list_id", list_id);
                params.put("reservation_id", order_id);
                params.put("review", review);
                params.put("rating", rating);
                return params;
            }
        };

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        // Resets the scroll listener's page count before the reload, so the next bottom scroll
        // asks for page 1 and not a page counted from before the refresh.
        mScrollListener.resetpagecount();
        tripAry.clear();
        getTripsDatas(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only after a row opened ProceedToPay. The flag is cleared first, so later resumes
        // don't reload, and the list restarts at page 0 to pick up any status change.
        if (isProceedToPay) {
            isProceedToPay = false;
            mScrollListener.resetpagecount();
            tripAry.clear();
            getTripsDatas(0);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.startExplore){
            // Account types other than user are sent to the doctor home screen.
            if (GetSet.getUserType().equalsIgnoreCase("user")) {
                MeetDocApplication.preventMultipleClick(startExplore);
                MeetDocApplication.switchToHomeUser(getContext());
            } else {
                MeetDocApplication.preventMultipleClick(startExplore);
                MeetDocApplication.switchToHomeDoctor(getContext());
            }
        }
    }

    /**
     * Draws a header, trip rows and an optional loading footer from the shared list. Every adapter
     * position past the header maps to list index position - 1.
     */
    public class TripAdapter extends RecyclerView.Adapter {
        Context mContext;
        ArrayList<HashMap<String, String>> Items;

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        public TripAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            this.Items = items;
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only these three types come from getItemViewType, so the null return is never
            // reached by this adapter.
            if (viewType == TYPE_HEADER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_header_title, parent, false);
                return new HeaderViewHolder(v);
            } else if (viewType == TYPE_FOOTER) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore_layout, parent, false);
                return new FooterViewHolder(v);
            } else if (viewType == TYPE_ITEM) {
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.trip_list_items, parent, false);
                return new MyViewHolder(v);
            }
            return null;

        }

        @Override
        public int getItemViewType(int position) {

            // Position 0 is always the header. For example, with rows [A, B, null], positions 1
            // and 2 are items and position 3 reads index 2, which is null, so it becomes the
            // footer.
            if (position == 0) {
                return TYPE_HEADER;
            } else if (Items.get(position - 1) == null) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) holder;
                try {
                    HashMap<String, String> datas = Items.get(position - 1);

                    // Picasso fits and centre-crops each image into its view, loading it
                    // asynchronously.
                    Picasso.get().load(datas.get("list_image")).fit().centerCrop().into(myViewHolder.image);

                    myViewHolder.hostName.setText(datas.get("host_name"));
                    myViewHolder.location.setText(datas.get("address"));
                    myViewHolder.status.setText(MeetDocApplication.translateString(mContext, datas.get("status"), "status"));
                    myViewHolder.price.setText(datas.get("currency") + " " + datas.get("grand_total"));

                    Picasso.get().load(datas.get("host_image")).centerCrop().fit().into(myViewHolder.hostImage);

                    // Hourly bookings repeat only the check-out time, since both ends fall near
                    // the same day, while other bookings show the full check-out date. check_in
                    // and check_out are parsed as long timestamps.
                    if (datas.get("duration_type").equals("perhour")) {
                        myViewHolder.date.setText(MeetDocApplication.getGMTDate(Long.parseLong(datas.get("check_in")), "MMM dd, yyyy hh:mm aa")
                                + " - " + MeetDocApplication.getGMTDate(Long.parseLong(datas.get("check_out")), "hh:mm aa") + " " + getString(R.string.center_fullstop));
                    } else {
                        myViewHolder.date.setText(MeetDocApplication.getGMTDate(Long.parseLong(datas.get("check_in")), "MMM dd, yyyy hh:mm aa")
                                + " - " + MeetDocApplication.getGMTDate(Long.parseLong(datas.get("check_out")), "MMM dd, yyyy hh:mm aa") + " " + getString(R.string.center_fullstop));
                    }

                    myViewHolder.claim.setVisibility(View.GONE);
                    myViewHolder.claimSubject.setVisibility(View.GONE);
                    // The review button shows only when the server allows a review and the trip is
                    // Accepted or Refunded. Its label depends on whether a review or rating
                    // already exists.
                    if (datas.get("review_status").equalsIgnoreCase("true") && (datas.get("status").equalsIgnoreCase("Accepted") || datas.get("status").equalsIgnoreCase("Refunded"))) {
                        myViewHolder.writeReview.setVisibility(View.VISIBLE);
                        if (datas.get("review").equals("") && datas.get("rating").equals("")) {
                            myViewHolder.writeReview.setText(getString(R.string.write_your_review));
                        } else {
                            myViewHolder.writeReview.setText(getString(R.string.read_review));
                        }
                    } else {
                        myViewHolder.writeReview.setVisibility(View.GONE);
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
            // One extra slot for the header row. A footer is already counted as a null entry in
            // Items.
            return Items.size() + 1;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle;

            public HeaderViewHolder(View view) {
                super(view);
                pageTitle = (TextView) view.findViewById(R.id.pageTitle);
                pageTitle.setText(getString(R.string.trips));
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View view) {
                super(view);
                loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
                // The indicator is made visible when the footer is created, so a footer row always
                // shows as loading.
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView image;
            TextView hostName, location, date, status, claimSubject, claim, writeReview, price;
            ImageView hostImage;
            RelativeLayout mainLay;

            public MyViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.image);
                hostName = (TextView) view.findViewById(R.id.hostName);
                date = (TextView) view.findViewById(R.id.date);
                location = (TextView) view.findViewById(R.id.location);
                status = (TextView) view.findViewById(R.id.listName);
                claimSubject = (TextView) view.findViewById(R.id.claimSubject);
                claim = (TextView) view.findViewById(R.id.claim);
                hostImage = (ImageView) view.findViewById(R.id.hostImage);
                writeReview = (TextView) view.findViewById(R.id.writeReview);
                price = (TextView) view.findViewById(R.id.price);
                mainLay = (RelativeLayout) view.findViewById(R.id.mainLay);

                claim.setVisibility(View.GONE);
                claimSubject.setVisibility(View.GONE);
                writeReview.setVisibility(View.GONE);
                price.setVisibility(View.VISIBLE);
                writeReview.setOnClickListener(this);
                mainLay.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                Intent pickupIntent;
                switch (v.getId()) {
                    case R.id.mainLay:
                        MeetDocApplication.preventMultipleClick(mainLay);
                        // With the flag set, later taps are ignored until onResume clears it.
                        if (!isProceedToPay) {
                            isProceedToPay = true;
                            pickupIntent = new Intent(getContext(), ProceedToPay.class);
                            pickupIntent.putExtra("from", TAG);
                            // getAdapterPosition counts the header, so 1 is subtracted to reach
                            // the trip's index in Items.
                            pickupIntent.putExtra("id", Items.get(getAdapterPosition() - 1).get("id"));
                            pickupIntent.putExtra("order_id", Items.get(getAdapterPosition() - 1).get("order_id"));
                            pickupIntent.putExtra("status", Items.get(getAdapterPosition() - 1).get("status"));
                            startActivity(pickupIntent);
                        }
                        break;
                    case R.id.writeReview:
                        MeetDocApplication.preventMultipleClick(writeReview);
                        // Passes the list index so a successful review updates the row that was
                        // tapped.
                        reviewDialog(Items.get(getAdapterPosition()-1).get("order_id"), Items.get(getAdapterPosition()-1).get("rating"), Items.get(getAdapterPosition()-1).get("review"), Items.get(getAdapterPosition()-1).get("list_id"), getAdapterPosition()-1);
                        break;
                }
            }
        }
    }
}
