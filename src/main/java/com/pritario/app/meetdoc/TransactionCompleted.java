/*
 * Fragment that pages through the user's transaction history, fetched with Volley POST requests
 * and parsed by ApiParsing.getTransactions into transactionAry, which it shares with
 * TransactionAdapter. The first page loads as the fragment's activity is created, and further
 * pages load when an EndlessRecyclerOnScrollListener reaches the end, gated by loadMore.
 * Pull-to-refresh raises requestGeneration, clears the list, resets the listener's page count and
 * reloads from the start, and replies from earlier generations are discarded. An empty result or a
 * network error swaps the list for the empty-state layout.
 */
package com.pritario.app.meetdoc;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.EndlessRecyclerOnScrollListener;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as both the swipe-refresh handler and the adapter's TransDetail callback.
 */
public class TransactionCompleted extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TransactionAdapter.TransDetail {
    RecyclerView recyclerView;
    /**
     * This same object is given to the adapter; it is appended to in onResponse and cleared only
     * in onRefresh.
     */
    ArrayList<HashMap<String, String>> transactionAry = new ArrayList<HashMap<String, String>>();
    EndlessRecyclerOnScrollListener mScrollListener;
    int currentPage = 0;
    AVLoadingIndicatorView progress;
    LinearLayout wishNullLay;
    TextView nullText, nullTitle, startExplore;
    /**
     * Starts false so scroll events before the first reply do nothing. It is set false again just
     * before each scroll-triggered load, so only one page request runs at a time.
     */
    private boolean loadMore = false;
    /**
     * Raised by each refresh; every request remembers the value it started with so that replies
     * from before a refresh can be recognised.
     */
    private int requestGeneration = 0;
    SwipeRefreshLayout swipeLayout;
    RelativeLayout bannerLay;
    TransactionAdapter transactionAdapter;
    public static String TAG = TransactionCompleted.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wish_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here because getView() is non-null by this point in the lifecycle.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        progress = (AVLoadingIndicatorView) getView().findViewById(R.id.loadingIndicator);
        nullText = (TextView) getView().findViewById(R.id.nullText);
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        wishNullLay = (LinearLayout) getView().findViewById(R.id.wishNullLay);
        nullTitle = (TextView) getView().findViewById(R.id.nullTitle);
        startExplore = (TextView) getView().findViewById(R.id.startExplore);
        nullTitle.setVisibility(View.GONE);
        startExplore.setVisibility(View.GONE);
        // The spinner stays up until the first reply or error hides it.
        progress.setVisibility(View.VISIBLE);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
        nullText.setText(getString(R.string.no_transaction));
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        transactionAdapter = new TransactionAdapter(getContext(), transactionAry, this, TAG);
        recyclerView.setAdapter(transactionAdapter);
        // The first load starts before the scroll listener is attached; loadMore is still false,
        // so early scroll callbacks are ignored.
        loadData(0);
        mScrollListener = new EndlessRecyclerOnScrollListener((LinearLayoutManager) layoutManager) {
            @Override
            public void onLoadMore(int offset) {
                // Skips while a refresh is showing, so paging does not mix with a reload. The
                // offset is passed to loadData, which treats it as a page index.
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    loadData(offset);
                    Log.v(TAG, "On offset" + offset);
                }

            }
        };
        recyclerView.addOnScrollListener(mScrollListener);
    }


    private void loadData(int page) {
        // Captured now and compared in onResponse against the current value.
        final int generation = requestGeneration;
        // Stops the pull-to-refresh spinner when the request is sent, not when the reply arrives.
        swipeLayout.setRefreshing(false);
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://backend.example/api/transactionhistory", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v(TAG, "res="+response);
                // A reply from before a refresh is dropped. For example, a request sent at
                // generation 0 returns after a refresh raised it to 1, so its old page is not
                // appended to the newly cleared list.
                if (generation != requestGeneration) {
                    return;
                }
                progress.setVisibility(View.GONE);
                ApiParsing parsing = new ApiParsing(getActivity());
                // Appends to the list rather than replacing it, so each page adds to the earlier
                // ones.
                transactionAry.addAll(parsing.getTransactions(response));
                Logger.v(TAG, "transactionAry==" + transactionAry);
                // Based on the total size so far, not on the size of this page: a first page of 10
                // gives true, and one of 7 gives false.
                loadMore = transactionAry.size() >= 10;
                // Once the total reaches Constants.OVERALL_LIMIT, setLoading(false) is called on
                // the scroll listener.
                if(mScrollListener != null && transactionAry.size() >= Constants.OVERALL_LIMIT)
                    mScrollListener.setLoading(false);
                if (transactionAry.isEmpty()){
                    recyclerView.setVisibility(View.GONE);
                    wishNullLay.setVisibility(View.VISIBLE);
                }else {
                    recyclerView.setVisibility(View.VISIBLE);
                    wishNullLay.setVisibility(View.GONE);
                    transactionAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // An error hides the list even if earlier pages were loaded. loadMore stays false,
                // so no further paging happens until a refresh.
                recyclerView.setVisibility(View.GONE);
                wishNullLay.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("option","0");
                params.put("offset", String.valueOf(page*10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                Log.d(TAG, "getParams: "+params);
                return params;
            }

        };
        // Uses a 20-second timeout with zero retries, so each page is attempted only once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the application-wide request queue; the reply is delivered to the listeners
        // above.
        MeetDocApplication.getInstance().addToRequestQueue(strReq);
    }


    @Override
    public void onRefresh() {
        // The generation is raised first so that any reply already in flight is discarded. The
        // list is then cleared and the adapter notified before the scroll listener's page count is
        // reset and page 0 is requested again.
        requestGeneration++;
        transactionAry.clear();
        transactionAdapter.notifyDataSetChanged();
        mScrollListener.resetpagecount();
        loadData(0);
    }

    @Override
    public void showDetail(HashMap<String, String> transLay) {

    }
}
