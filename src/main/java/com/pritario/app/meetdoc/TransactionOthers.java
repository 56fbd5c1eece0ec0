/*
 * Shows the "other" tab of the transaction history as a list that loads more pages on scroll and
 * reloads on pull-down. onActivityCreated wires the views, adapter and scroll listener before
 * requesting page 0. Further pages are requested by the scroll listener, and onRefresh clears the
 * list and begins again. Parsed rows from each successful response are appended to transactionAry,
 * which the adapter shows. A generation counter stamps each request, and replies stamped before
 * the latest refresh are ignored.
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

public class TransactionOthers extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TransactionAdapter.TransDetail {
    RecyclerView recyclerView;
    AVLoadingIndicatorView progress;
    TextView nullText, nullTitle, startExplore;
    SwipeRefreshLayout swipeLayout;
    LinearLayout wishNullLay;

    ArrayList<HashMap<String, String>> transactionAry = new ArrayList<>();
    TransactionAdapter transactionAdapter;
    int currentPage = 0;
    public static String TAG = "TransactionOthers";
    /**
     * Paging gate: switched off just before each scroll-driven load so that only one is in flight,
     * and switched back on only by a successful response whose running total reaches 10 rows.
     */
    private boolean loadMore = false;
    /**
     * Incremented by onRefresh; each loadData call captures it, and onResponse compares that
     * capture with the current value.
     */
    private int requestGeneration = 0;
    EndlessRecyclerOnScrollListener mScrollListener;
    RelativeLayout bannerLay;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wish_fragment, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = getView().findViewById(R.id.recyclerView);
        progress = getView().findViewById(R.id.loadingIndicator);
        nullText = getView().findViewById(R.id.nullText);
        swipeLayout = getView().findViewById(R.id.swipeLayout);
        wishNullLay = getView().findViewById(R.id.wishNullLay);

        // Empty state views
        nullTitle = getView().findViewById(R.id.nullTitle);
        startExplore = getView().findViewById(R.id.startExplore);
        bannerLay = getView().findViewById(R.id.bannerlay);
        nullTitle.setVisibility(View.GONE);
        // Only nullText is shown in this tab's empty state; the title and explore prompt stay
        // hidden.
        startExplore.setVisibility(View.GONE);

        progress.setVisibility(View.VISIBLE);

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);

        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(gridLayoutManager);
        transactionAdapter = new TransactionAdapter(getContext(), transactionAry, this, TAG);
        recyclerView.setAdapter(transactionAdapter);
        nullText.setText(getString(R.string.no_transaction));
        // Page 0 is fetched before mScrollListener is created, so this first load does not go
        // through the loadMore check.
        loadData(0);
        mScrollListener = new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int offset) {
                // A load starts only if loadMore is set and no pull-to-refresh spinner is showing.
                // After a first page of 4 rows loadMore is false, so reaching the end of the list
                // does nothing.
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    loadData(offset);
                    Log.v(TAG,"On offset"+offset);
                }
            }
        };

        this.recyclerView.addOnScrollListener(mScrollListener);
    }

    /* call the api for the transaction list */
    private void loadData(int offset) {
        final int generation = requestGeneration;
        StringRequest request = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/transactionhistory", new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                Logger.v(TAG, "res=" + res);
                // Drops replies from before a refresh: a request stamped 0 that returns after
                // onRefresh raised the counter to 1 exits here, and the cleared list is not
                // refilled with old rows.
                if (generation != requestGeneration) {
                    return;
                }
                progress.setVisibility(View.GONE);
                ApiParsing parsing = new ApiParsing(getActivity());
                transactionAry.addAll(parsing.getTransactions(res));
                Logger.v(TAG, "transactionAry==" + transactionAry);
                // Uses the total list size: 10 rows followed by a page of 2 gives 12, so loadMore
                // remains true.
                loadMore = transactionAry.size() >= 10;
                if (mScrollListener != null && transactionAry.size() >= Constants.OVERALL_LIMIT) {
                    mScrollListener.setLoading(false);
                }
                // With no rows the empty-state layout replaces the RecyclerView, and
                // notifyDataSetChanged runs only in the non-empty branch.
                if (transactionAry.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    wishNullLay.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    wishNullLay.setVisibility(View.GONE);
                    transactionAdapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the list is hidden and the empty state shown, whatever the
                // generation. loadMore is left as it was, so after a failed page only a refresh
                // triggers another load.
                recyclerView.setVisibility(View.GONE);
                wishNullLay.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                // Option 2 marks this tab's request on the endpoint that TransactionFuture also
                // calls with option 1.
                params.put("option", "2");
                // Page numbers are turned into row offsets of 10 per page, so onLoadMore(3) posts
                // offset "30".
                params.put("offset", String.valueOf(offset * 10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                Log.d(TAG, "getParams: "+params);
                return params;
            }

        };

        // 20-second timeout and no retries: the POST goes out once, and a timeout is reported
        // through onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onRefresh() {
        // The pull-to-refresh spinner is stopped here, at the start of the refresh, so
        // isRefreshing() does not hold back scroll paging while page 0 loads.
        swipeLayout.setRefreshing(false);
        // Raising the counter before clearing makes any page already in flight be discarded when
        // it returns. The scroll listener is then reset, and loading restarts from offset 0.
        requestGeneration++;
        transactionAry.clear();
        transactionAdapter.notifyDataSetChanged();
        mScrollListener.resetpagecount();
        loadData(0);
    }

    @Override
    public void showDetail(HashMap<String, String> details) {
    }
}
