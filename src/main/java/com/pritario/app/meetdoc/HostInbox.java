/*
 * Shows the host's message inbox as a list that loads in pages. messageAry is a static list bound
 * to MessageAdapter. getMesageDatas posts an offset and appends the parsed messages. The first
 * load, a pull refresh and an onResume with the static resume flag set each clear the list and
 * restart at offset 0. An EndlessRecyclerOnScrollListener asks for further pages as the user
 * scrolls, and the loadMore flag gates those scroll requests, stopping paging once a page comes
 * back short.
 */
package com.pritario.app.meetdoc;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.pritario.app.external.MessageAdapter;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HostInbox extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Static, so its contents outlive a recreated fragment. Every full reload clears it first.
     */
    public static ArrayList<HashMap<String, String>> messageAry = new ArrayList<HashMap<String, String>>();
    RecyclerView recyclerView;
    RelativeLayout nullLay;

    MessageAdapter messageAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * loadMore gates scroll paging. It is set false when a scroll request starts, and set true
     * again when a response holds at least 10 messages, or when a request fails while rows are
     * already shown.
     */
    boolean loadMore = false, loadmore = false, loading = true;
    EndlessRecyclerOnScrollListener mScrollListener;
    int currentPage = 0;
    AVLoadingIndicatorView progress;
    SwipeRefreshLayout swipeLayout;
    TextView title, inbox;
    /**
     * Static flag that can be set from outside this fragment. The next onResume consumes it and
     * reloads from offset 0.
     */
    public static boolean resume = false;
    public static String TAG = "HostInbox";
    LinearLayout message_nullLay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.message_fragment, container, false);
        Logger.i("message_main_layout", "message_main_layout: onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MeetDocApplication.registerReceiver(getContext());
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        progress = (AVLoadingIndicatorView) getView().findViewById(R.id.loadingIndicator);
        nullLay = (RelativeLayout) getView().findViewById(R.id.nullLay);
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        title = (TextView) getView().findViewById(R.id.title);
        inbox = (TextView) getView().findViewById(R.id.inbox);
        message_nullLay = (LinearLayout) getView().findViewById(R.id.message_nullLay);

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
        // Until the first response arrives, only the spinner is visible.
        nullLay.setVisibility(View.GONE);
        swipeLayout.setVisibility(View.GONE);
        message_nullLay.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.inbox));

        // Must run before the scroll listener is built, because the listener is given
        // linearLayoutManager.
        setAdapter();
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(final int pageNumber) {

                // Pages only when the last response allowed more and no pull refresh is running.
                // The offset is pageNumber times 10, so page 2 asks from offset 20.
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    getMesageDatas(pageNumber * 10);
                    Log.v("offset:", "On offset" + pageNumber);
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);

        swipeLayout.setOnRefreshListener(this);
        // Clears the static list, which may still hold rows from an earlier instance, before the
        // first load.
        messageAry.clear();
        getMesageDatas(0);

    }


    private void setAdapter() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        messageAdapter = new MessageAdapter(getActivity(), messageAry, TAG);
        recyclerView.setAdapter(messageAdapter);
    }

    private void getMesageDatas(final int page) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/api/getmessages",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v("res", "res=" + response);
                        try {
                            progress.setVisibility(View.GONE);
                            swipeLayout.setVisibility(View.VISIBLE);
                            swipeLayout.setEnabled(true);
                            // Once the list holds at least Constants.OVERALL_LIMIT items, a null
                            // entry at its end is removed before new rows are appended.
                            if (messageAry.size() >= Constants.OVERALL_LIMIT) {
                                if (messageAry.get(messageAry.size() - 1) == null) {
                                    messageAry.remove(messageAry.size() - 1);
                                    messageAdapter.notifyItemRemoved(messageAry.size());
                                }
                            }
                            // A response that arrives during a pull refresh replaces the list
                            // instead of appending to it.
                            if (swipeLayout != null && swipeLayout.isRefreshing()) {
                                messageAry.clear();
                                swipeLayout.setRefreshing(false);
                            }
                            ApiParsing apiParsing = new ApiParsing(getActivity());
                            ArrayList<HashMap<String, String>> messageAryTemp = new ArrayList<HashMap<String, String>>();
                            messageAryTemp.addAll(apiParsing.getMessages(response));
                            // A full page resets the scroll listener's loading state, so it can
                            // fire again on further scrolling.
                            if (mScrollListener != null && messageAryTemp.size() >= Constants.OVERALL_LIMIT) {
                                mScrollListener.setLoading(false);
                            }
                            // For example, 10 or more new messages let scrolling ask for the next
                            // page, while 7 stop paging until a refresh.
                            loadMore = messageAryTemp.size() >= 10;

                            messageAry.addAll(messageAryTemp);
                            messageAdapter.notifyDataSetChanged();
                            Logger.v("messageAry", "messageAry=" + messageAry);

                            if (messageAry.size() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                nullLay.setVisibility(View.GONE);
                            } else {
                                recyclerView.setVisibility(View.GONE);
                                nullLay.setVisibility(View.VISIBLE);
                            }
                            recyclerView.stopScroll();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progress.setVisibility(View.GONE);
                // On failure with nothing loaded, the empty view appears and the list container is
                // hidden below.
                if (messageAry.size() == 0)
                    nullLay.setVisibility(View.VISIBLE);
                swipeLayout.setRefreshing(false);
                swipeLayout.setEnabled(true);
                // On error the list container is hidden only when there is nothing loaded, and
                // then only nullLay shows. Otherwise paging is allowed again.
                if (messageAry.size() == 0) {
                    swipeLayout.setVisibility(View.GONE);
                } else {
                    loadMore = true;
                    mScrollListener.setLoading(false);
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                // 0 for the first load, a refresh or a resume reload; pageNumber times 10 for
                // scroll-driven pages.
                params.put("offset", Integer.toString(page));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                params.put("type", "host");
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // 20-second timeout and no retries, so a failed page request is not sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (resume) {
            resume = false;
            // Clears the list and the listener's page count together, so the scroll page numbers
            // line up with a restart from offset 0.
            messageAry.clear();
            messageAdapter.notifyDataSetChanged();
            mScrollListener.resetpagecount();
            getMesageDatas(0);
        }
    }

    @Override
    public void onRefresh() {
        // Clears the list before the request, so old rows disappear at once while the refreshed
        // page loads.
        messageAry.clear();
        messageAdapter.notifyDataSetChanged();
        mScrollListener.resetpagecount();
        getMesageDatas(0);
    }
}
