/*
 * Android fragment that shows a user's dashboard: total and current-month earnings, booking count,
 * average rating and email/phone verification status. onActivityCreated binds every view to a
 * field, hides the content behind a loading indicator and calls getMesageDatas, which posts the
 * user id to the dashboard endpoint through the application's Volley queue. The success and error
 * listeners both hide the loader, show the content and stop the pull-to-refresh spinner, and on
 * success they fill the shared view fields from the JSON reply. Pull-to-refresh and onResume call
 * the same method again. On first display both onActivityCreated and onResume send a request.
 */
package com.pritario.app.meetdoc;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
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
import com.wang.avi.AVLoadingIndicatorView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the transaction-history link and its own refresh listener for
 * the swipe layout.
 */
public class DashBoardTest extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {

    String TAG = "DashBoard";
    ScrollView scrollView;
    SwipeRefreshLayout swipeLayout;
    AVLoadingIndicatorView loader;
    TextView totalEarning, monthEarning, totalBooking, rating, transactionHistory;
    CustomRatingBar ratingBar;
    ImageView emailVerify, phoneVerify;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.dashboard_layout, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        MeetDocApplication.registerReceiver(getContext());

        // getView() is non-null here because onCreateView has returned the inflated layout. All
        // fields must be bound before getMesageDatas runs, since its callbacks write to them.
        emailVerify = getView().findViewById(R.id.emailVerify);
        phoneVerify = getView().findViewById(R.id.phoneVerify);
        loader = getView().findViewById(R.id.loadingIndicator);
        scrollView = getView().findViewById(R.id.scrollView);
        swipeLayout = getView().findViewById(R.id.swipeLayout);
        totalEarning = getView().findViewById(R.id.totalEarning);
        monthEarning = getView().findViewById(R.id.monthEarning);
        transactionHistory = getView().findViewById(R.id.transactionHistory);
        totalBooking = getView().findViewById(R.id.totalBooking);
        rating = getView().findViewById(R.id.rating);
        ratingBar = getView().findViewById(R.id.ratingBar);

        // The "MMMM" pattern gives the full month name in the default locale. For a date in March
        // the label reads "March " followed by the earnings string.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
        String currentDateandTime = sdf.format(new Date());

        monthEarning.setText(currentDateandTime+" "+getString(R.string.earnings));

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
        ratingBar.setIndicator(true);

        transactionHistory.setOnClickListener(this);

        // Content stays hidden until the first response or error callback swaps it back in.
        scrollView.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);

        getMesageDatas();
    }

    /**
     * Builds a form POST carrying only user_id. It sets a single-attempt retry policy and queues
     * the request, and the UI is updated only inside the two listeners.
     */
    private void getMesageDatas() {
        try {
            StringRequest strReq = new StringRequest(Request.Method.POST,
                    "https://app.example/api/dashboard", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Logger.v(TAG, "res=" + response);
                    // The success and error paths restore the same visibility, so the loader is
                    // cleared whatever the outcome.
                    loader.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    swipeLayout.setRefreshing(false);
                    try {

                        JSONObject object = new JSONObject(response);

                        // The status is matched case-insensitively, so "TRUE" also passes. Any
                        // other or missing status leaves the previously shown values in place.
                        if (DefensiveClass.optString(object,"status").equalsIgnoreCase("true")) {

                            // getJSONObject throws if "result" is absent. The catch below then
                            // leaves the views unchanged, with the loader already hidden.
                            JSONObject result = object.getJSONObject("result");
                            totalEarning.setText(Constants.DEFAULT_CURRENCY+" "+DefensiveClass.optString(result,"total_earning"));
                            totalBooking.setText(DefensiveClass.optString(result,"total_booking"));
                            rating.setText(DefensiveClass.optString(result,"average_rating"));
                            // Parsing has its own try block so a non-numeric rating leaves only
                            // the bar untouched while the text above is still set. For example
                            // "4.5" becomes 4.5f, but "" throws NumberFormatException.
                            try {
                                ratingBar.setRating(Float.parseFloat(DefensiveClass.optString(result,"average_rating")));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                            // Any value other than a case-insensitive "true", including a missing
                            // key, shows the cancel icon.
                            if(DefensiveClass.optString(result,"email_verified").equalsIgnoreCase("true")){
                                emailVerify.setImageResource(R.drawable.tick_rounded);
                            }else{
                                emailVerify.setImageResource(R.drawable.cancel_rounded);
                            }
                            if(DefensiveClass.optString(result,"phone_verified").equalsIgnoreCase("true")){
                                phoneVerify.setImageResource(R.drawable.tick_rounded);
                            }else{
                                phoneVerify.setImageResource(R.drawable.cancel_rounded);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.e("Login Error", "Error: " + error.getMessage());
                    loader.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                    swipeLayout.setRefreshing(false);
                }
            }) {
                // Volley calls this when it builds the request body, so the user id is read from
                // GetSet at send time.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", GetSet.getUserId());
                    return params;
                }
            };
            // A 20000 ms timeout with zero retries means a slow or failed call reaches the error
            // listener once, after at most 20 seconds.
            strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Adding request to request queue
            MeetDocApplication.getInstance().addToRequestQueue(strReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        Logger.v("onRefresh", "onRefresh");
        // The spinner is set explicitly and is cleared only by one of the response listeners.
        swipeLayout.setRefreshing(true);
        getMesageDatas();
    }

    @Override
    public void onResume() {
        // The data is reloaded on every resume, so values refresh after returning from
        // TransactionHistory.
        getMesageDatas();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // transactionHistory is the only view registered with this listener, but the id is still
        // checked before acting.
        if(v.getId() == R.id.transactionHistory){
            MeetDocApplication.preventMultipleClick(transactionHistory);
            startActivity(new Intent(getActivity(),TransactionHistory.class));
        }
    }
}
