/*
 * Shows the user's message threads in a paged list, with pull-to-refresh and loading of further
 * pages while scrolling. Each fetch is a POST for one page, whose rows are parsed and appended to
 * the static messageAry that the adapter displays directly. A null entry appended to messageAry
 * serves as a loading row while a later page is requested, and is taken out when the reply or
 * error arrives. The loadMore flag stops scrolling from starting a new page request until the
 * previous reply decides whether more pages exist. Refresh, or a set resume flag, clears the list
 * and starts again from page 0.
 */
package com.pritario.app.meetdoc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pritario.app.external.MessageAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MessageFragment extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    RecyclerView recyclerView;
    /**
     * Static and given to the adapter by reference. A null element stands for the loading row at
     * the end.
     */
    public static ArrayList<HashMap<String, String>> messageAry = new ArrayList<>();
    public static String TAG = "MessageFragment";
    /**
     * When true, the next onResume clears the flag, empties the list and reloads from page 0.
     */
    public static boolean resume = false;
    AVLoadingIndicatorView progress;
    RelativeLayout nullLay;
    SwipeRefreshLayout swipeLayout;
    TextView startExplore, title;

    MessageAdapter messageAdapter;
    /**
     * Becomes true after a reply with at least 10 rows, or after an error while rows are shown.
     * onLoadMore sets it false before each fetch.
     */
    boolean loadMore = false;
    EndlessRecyclerOnScrollListener mScrollListener;

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        progress = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
        nullLay = (RelativeLayout) view.findViewById(R.id.nullLay);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        startExplore = (TextView) view.findViewById(R.id.startExplore);
        title = (TextView) view.findViewById(R.id.title);

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocApplication.registerReceiver(getContext());
        nullLay.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        // messageAry is static, so rows left by an earlier instance are dropped before the adapter
        // is attached.
        messageAry.clear();
        title.setText(getString(R.string.message));

        startExplore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.preventMultipleClick(startExplore);
                MeetDocApplication.switchToHomeUser(getActivity());
            }
        });


        swipeLayout.setOnRefreshListener(this);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        messageAdapter = new MessageAdapter(getActivity(), messageAry, TAG);
        recyclerView.setAdapter(messageAdapter);

        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Scroll-triggered fetches are skipped during a refresh, because the refresh's
                // reply clears and rebuilds the list.
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    getMesageDatas(current_page);
                }
            }
        };

        recyclerView.addOnScrollListener(mScrollListener);

        getMesageDatas(0);

    }

    private void getMesageDatas(final int page) {

        // Requests rows starting at offset page*10. For example, page 2 asks for offset 20 with
        // limit Constants.OVERALL_LIMIT.
        StringRequest rq = new StringRequest(Request.Method.POST, "https://clinic-api.example/api/getmessages", new Response.Listener<String>() {
            @Override
            public void onResponse(final String res) {
                Logger.v(TAG, "res=" + res);
                try {
                    progress.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                    swipeLayout.setEnabled(true);
                    // Removes the null loading row that getParams appended when the list already
                    // held at least OVERALL_LIMIT rows.
                    if (messageAry.size() >= Constants.OVERALL_LIMIT && messageAry.get(messageAry.size() - 1) == null) {
                        messageAry.remove(messageAry.size() - 1);
                        messageAdapter.notifyItemRemoved(messageAry.size());
                    }
                    // A reply that arrives during pull-to-refresh replaces the list instead of
                    // extending it.
                    if (swipeLayout != null && swipeLayout.isRefreshing()) {
                        messageAry.clear();
                        swipeLayout.setRefreshing(false);
                    }
                    ApiParsing apiParsing = new ApiParsing(getActivity());
                    ArrayList<HashMap<String, String>> data = new ArrayList<>();
                    data.addAll(apiParsing.getMessages(res));

                    messageAry.addAll(data);
                    recyclerView.stopScroll();
                    messageAdapter.notifyDataSetChanged();
                    // Fewer than 10 new rows is taken as the last page, so scrolling stops
                    // fetching. For example, 7 rows sets false and 10 rows sets true.
                    loadMore = data.size() < 10 ? false : true;
                    // The scroll listener is released for further paging only when at least
                    // OVERALL_LIMIT rows came back.
                    if (mScrollListener != null && data.size() >= Constants.OVERALL_LIMIT) {
                        mScrollListener.setLoading(false);
                    }
                    // Shows the empty layout when no rows remain after the merge.
                    if (messageAry.size() > 0) {
                        nullLay.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                        nullLay.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                // Same removal of the null loading row as on success, but checked against
                // emptiness instead of the limit.
                if (!messageAry.isEmpty() && messageAry.get(messageAry.size() - 1) == null) {
                    messageAry.remove(messageAry.size() - 1);
                    messageAdapter.notifyItemRemoved(messageAry.size());
                }
                if (messageAry.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    nullLay.setVisibility(View.VISIBLE);
                } else {
                    // Re-arms paging so scrolling can request the same page again.
                    loadMore = true;
                    mScrollListener.setLoading(false);
                }
                progress.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nullLay.setVisibility(View.GONE);
                        // With at least OVERALL_LIMIT rows shown this is a next-page load, so a
                        // null loading row is appended. With no rows and no refresh, the
                        // full-screen progress shows and swipe is disabled until the reply.
                        if (messageAry.size() >= Constants.OVERALL_LIMIT) {
                            messageAry.add(null);
                            messageAdapter.notifyItemInserted(messageAry.size() - 1);
                        } else if (messageAry.size() == 0 && !swipeLayout.isRefreshing()) {
                            progress.setVisibility(View.VISIBLE);
                            swipeLayout.setEnabled(false);
                        }
                    }
                });
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("offset", Integer.toString(page * 10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                params.put("type", "guest");
                Logger.v(TAG, "parameters==" + params);
                return params;

            }
        };

        // No retries, so a failed attempt goes straight to the error listener.
        rq.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //Adding request to the queue
        MeetDocApplication.getInstance().addToRequestQueue(rq);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (resume) {
            resume = false;
            messageAry.clear();
            messageAdapter.notifyDataSetChanged();
            mScrollListener.resetpagecount();
            getMesageDatas(0);
        }
    }

    @Override
    public void onRefresh() {
        messageAry.clear();
        messageAdapter.notifyDataSetChanged();
        mScrollListener.resetpagecount();
        getMesageDatas(0);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startExplore:
                MeetDocApplication.preventMultipleClick(startExplore);
                break;
        }
    }
}
