/*
 * Shows the pending tab of the transaction history as a list that loads more pages on scroll and
 * reloads on pull-down. onActivityCreated wires the views, adapter and scroll listener, then
 * requests page 0. Later pages come from the scroll listener, and onRefresh empties the list and
 * starts over. Each successful response appends parsed rows to transactionAry, the list the
 * adapter displays. A generation counter, bumped on refresh, makes responses sent before the
 * refresh be dropped.
 */
package com.pritario.app.meetdoc;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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

public class TransactionFuture extends Fragment implements SwipeRefreshLayout.OnRefreshListener, TransactionAdapter.TransDetail {
    RecyclerView recyclerView;
    AVLoadingIndicatorView progress;
    TextView nullText, nullTitle, startExplore;
    SwipeRefreshLayout swipeLayout;
    LinearLayout wishNullLay;

    ArrayList<HashMap<String, String>> transactionAry = new ArrayList<>();
    TransactionAdapter transactionAdapter;
    int currentPage = 0;
    public static String TAG = "TransactionFuture";
    /**
     * Gates paging. It is cleared before each scroll-triggered request so repeated scroll
     * callbacks cannot start a second one, and it is set again only by a successful response.
     */
    private boolean loadMore = false;
    private int requestGeneration = 0;
    EndlessRecyclerOnScrollListener mScrollListener;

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
        // Only the nullText message is used in this tab's empty state; the title and explore
        // prompt stay hidden.
        nullTitle.setVisibility(View.GONE);
        startExplore.setVisibility(View.GONE);

        progress.setVisibility(View.VISIBLE);

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);


        nullText.setText(getString(R.string.no_transaction));
        LinearLayoutManager gridLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(gridLayoutManager);
        transactionAdapter = new TransactionAdapter(getContext(), transactionAry, this, TAG);
        recyclerView.setAdapter(transactionAdapter);
        // The first page is requested at offset 0 before the scroll listener exists, so this load
        // does not pass through the loadMore gate.
        loadData(0);

        mScrollListener = new EndlessRecyclerOnScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int offset) {
                // Pages only when the last response allowed more and no pull-to-refresh is
                // running. For example, after a first page of 7 rows loadMore is false, so
                // scrolling to the end sends nothing.
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    loadData(offset);
                    Log.v(TAG,"On offset"+offset);
                }
            }
        };

        recyclerView.addOnScrollListener(mScrollListener);
    }

    /* call the api for the transaction list */
    private void loadData(int offset) {
        final int generation = requestGeneration;
        // Stops the pull-to-refresh spinner as soon as any load is sent, so isRefreshing() no
        // longer blocks the scroll gate.
        swipeLayout.setRefreshing(false);
        StringRequest request = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/transactionhistory", new Response.Listener<String>() {
            @Override
            public void onResponse(String res) {
                Logger.v(TAG, "res=" + res);
                // Stale check: a page sent at generation 0 whose reply arrives after a refresh
                // moved the counter to 1 returns here, so old rows are not appended to the freshly
                // cleared list.
                if (generation != requestGeneration) {
                    return;
                }
                progress.setVisibility(View.GONE);
                ApiParsing parsing = new ApiParsing(getActivity());
                transactionAry.addAll(parsing.getTransactions(res));
                Logger.v(TAG, "transactionAry==" + transactionAry);
                // Compares the running total, not this page's size: pages of 10 and then 3 leave
                // 13 rows, and loadMore stays true.
                loadMore = transactionAry.size() >= 10;
                if (mScrollListener != null && transactionAry.size() >= Constants.OVERALL_LIMIT) {
                    mScrollListener.setLoading(false);
                }
                // An empty list swaps the RecyclerView for the empty-state layout; the adapter is
                // only notified when there are rows to show.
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
                // Failure hides the list and shows the empty state without checking the
                // generation, and loadMore keeps its current value, so only a refresh starts a new
                // load after a failed page.
                Logger.e("Login Error", "Error: " + error.getMessage());
                recyclerView.setVisibility(View.GONE);
                wishNullLay.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                // Option 1 distinguishes this tab's request on the shared endpoint from
                // TransactionOthers, which sends 2.
                params.put("option", "1");
                // The page index becomes a row offset in steps of 10: onLoadMore(2) sends offset
                // "20".
                params.put("offset", String.valueOf(offset * 10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));

                Log.d(TAG, "getParams: "+params);
                return params;
            }

        };

        // A 20-second timeout with zero retries, so Volley sends the POST once and a timeout goes
        // straight to onErrorResponse.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onRefresh() {
        // The counter is bumped before clearing so any page still in flight is dropped on arrival
        // instead of refilling the emptied list. The scroll listener is then reset, and loading
        // restarts at offset 0.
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
