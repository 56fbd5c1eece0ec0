/*
 * Shows the signed-in user's message list in a paged RecyclerView, loading rows from a server with
 * Volley POST requests. onActivityCreated wires up the adapter and an endless-scroll listener,
 * then fetches page 0. Scrolling, pull-to-refresh and a resume with the static resume flag set
 * each call getMesageDatas again. Every page lands in the static messageAry, which the adapter
 * reads directly, so each change to it is followed by an adapter notify call. A null entry at the
 * end of the list acts as a loading footer: getParams adds it before a paged request, and both
 * listeners remove it when the answer arrives.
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

public class UserMessage extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so its rows outlive this fragment and are shared by every instance. It is cleared on
     * the first load, on refresh and on a flagged resume, and it may end with one null footer
     * entry.
     */
    public static ArrayList<HashMap<String, String>> messageAry = new ArrayList<HashMap<String, String>>();
    public static String TAG = "MessageFragment";
    RecyclerView recyclerView;
    MessageAdapter messageAdapter;
    /**
     * True only after a page came back with at least 10 rows, or after a failed page while rows
     * were already shown. onLoadMore clears it before fetching, so scrolling cannot start a second
     * page request while one is pending.
     */
    boolean loadMore = false;
    EndlessRecyclerOnScrollListener mScrollListener;
    /**
     * Public static so it can be set from outside this class; onResume resets it to false and
     * reloads from page 0 when it is true.
     */
    public static boolean resume = false;
    RelativeLayout bannerLay, nullLay;
    AVLoadingIndicatorView progress;
    SwipeRefreshLayout swipeLayout;
    TextView title, startExplore;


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
        startExplore = view.findViewById(R.id.startExplore);
        title = view.findViewById(R.id.title);
        title.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.message));
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocApplication.registerReceiver(getContext());
        nullLay.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        // Clears rows left in the static list by an earlier instance before the adapter is bound
        // to it.
        messageAry.clear();
        title.setText(getString(R.string.message));
        startExplore.setOnClickListener(this);
        swipeLayout.setOnRefreshListener(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        messageAdapter = new MessageAdapter(getActivity(), messageAry, TAG);
        recyclerView.setAdapter(messageAdapter);
        // Fires with a page count as the user nears the end of the list. The page is fetched only
        // when the previous page allowed more and no pull-to-refresh is running, because a refresh
        // reloads from page 0 anyway.
        mScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int pagecount) {
                if (loadMore && !(swipeLayout).isRefreshing()) {
                    loadMore = false;
                    getMesageDatas(pagecount);
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);
        getMesageDatas(0);
    }

    /**
     * Posts one page request. offset is a page index that getParams turns into a row offset of
     * offset * 10, so page 2 asks for rows from 20 onward.
     */
    private void getMesageDatas(int offset) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://clinic-app.example/api/getmessages",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v(TAG, "res=" + response);
                        try {
                            progress.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            (swipeLayout).setEnabled(true);
                            // Drops the null footer row that getParams added for a paged load, so
                            // it is not left between the old rows and the new ones.
                            if (messageAry.size() >= Constants.OVERALL_LIMIT && messageAry.get(messageAry.size() - 1) == null) {
                                messageAry.remove(messageAry.size() - 1);
                                messageAdapter.notifyItemRemoved(messageAry.size());
                            }
                            // A response that arrives during pull-to-refresh replaces the list
                            // instead of appending to it.
                            if ((swipeLayout) != null && (swipeLayout).isRefreshing()) {
                                messageAry.clear();
                                (swipeLayout).setRefreshing(false);
                            }
                            ApiParsing apiParsing = new ApiParsing(getActivity());
                            ArrayList<HashMap<String, String>> add_Array = new ArrayList<HashMap<String, String>>();
                            add_Array.addAll(apiParsing.getMessages(response));
                            messageAry.addAll(add_Array);
                            recyclerView.stopScroll();
                            messageAdapter.notifyDataSetChanged();
                            // A page of fewer than 10 rows is treated as the last one; for
                            // example, 7 rows leaves loadMore false, so further scrolling fetches
                            // nothing.
                            loadMore = add_Array.size() >= 10;
                            // Lets the scroll listener report the next threshold only when a full
                            // page of OVERALL_LIMIT rows arrived.
                            if (mScrollListener != null && add_Array.size() >= Constants.OVERALL_LIMIT) {
                                mScrollListener.setLoading(false);
                            }
                            // Chooses between the list and the empty-state layout from the total
                            // row count, not from the size of this page.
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
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Error", "Error: " + error.getMessage());
                        // On failure the empty-state layout is shown only when no rows were
                        // loaded; otherwise the footer goes and paging is allowed again.
                        if (!messageAry.isEmpty() && messageAry.get(messageAry.size() - 1) == null) {
                            messageAry.remove(messageAry.size() - 1);
                            messageAdapter.notifyItemRemoved(messageAry.size());
                        }
                        if (messageAry.isEmpty()) {
                            recyclerView.setVisibility(View.GONE);
                            nullLay.setVisibility(View.VISIBLE);
                        } else {
                            // Re-arms paging so the same page can be requested again on the next
                            // scroll.
                            loadMore = true;
                            mScrollListener.setLoading(false);
                        }
                        progress.setVisibility(View.GONE);
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(true);
                    }
                }) {

            // Volley calls this while building the POST body, off the main thread, so the view
            // changes are posted with runOnUiThread while the parameter map is built directly.
            protected Map<String, String> getParams() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        nullLay.setVisibility(View.GONE);
                        // With at least OVERALL_LIMIT rows shown this is a paged load, so a null
                        // footer row is appended. An empty list that is not being refreshed
                        // instead shows the centre progress indicator and blocks pull-to-refresh
                        // until the answer arrives.
                        if (messageAry.size() >= Constants.OVERALL_LIMIT) {
                            messageAry.add(null);
                            messageAdapter.notifyItemInserted(messageAry.size() - 1);
                        } else if (messageAry.size() == 0 && !swipeLayout.isRefreshing()) {
                            progress.setVisibility(View.VISIBLE);
                            swipeLayout.setEnabled(false);
                        }
                    }
                });
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                // Row offset derived from the page index, for example page 3 gives 30; the page
                // size is sent separately as OVERALL_LIMIT.
                params.put("offset", Integer.toString(offset * 10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                params.put("type", GetSet.getUserType());
                Logger.v(TAG, "parameters==" + params);
                return params;
            }

        };
        // Sets no retries, so each call sends the request once and a failure goes straight to the
        // error listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(0, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(postRequest);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from page 0 only once per setting of the flag, and resets the scroll listener's
        // page count so paging starts again from the top.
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
        // Empties the list and resets the page count before fetching page 0. The response handler
        // also clears the list while the refresh indicator is spinning, so rows that arrived in
        // between are dropped.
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
                MeetDocApplication.switchToHomeUser(getContext());
                break;
        }
    }
}
