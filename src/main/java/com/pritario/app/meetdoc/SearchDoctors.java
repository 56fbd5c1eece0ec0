/*
 * Shows a list of doctors for one speciality, fetched with Volley, with free-text search, a filter
 * screen and a like toggle on each row. onActivityCreated resets FilterActivity's static filter
 * state, builds the adapter over homeArray and loads the first page with getList. The scroll
 * listener then asks getList for further pages of limitCnt rows, marking each pending page with a
 * null row. Typing in the search box, or coming back from the filter screen, calls getFilterlist
 * instead, which replaces the whole list with one result set. isScroll, isLoading and offsetCnt
 * are shared between the scroll listener and the response handlers, and together they decide when
 * another page may be requested; parentPos carries a tapped row into onResume.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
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
import com.roomorama.caldroid.MyDialogCloseListener;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchDoctors extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, MyDialogCloseListener, FragmentManager.OnBackStackChangedListener {

    SwipeRefreshLayout swipeLayout;
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    /**
     * Rows of the list: one map of string fields per doctor, or a null entry while a page is
     * loading. The adapter holds this same list object, so after the adapter is built it is only
     * changed in place, never reassigned.
     */
    ArrayList<HashMap<String, String>> homeArray = new ArrayList<>();
    String TAG = "SearchDoctors";
    EditText searchEdit;
    ImageView galleryBtn;
    TextView titleTxt, applyTxt, totalcntTxt;
    ImageView backImg;
    /**
     * Sent with every getList request; onResume replaces both values with the ones chosen on the
     * filter screen when a filter is active.
     */
    String speciality_id = "", speciality_name = "";
    /**
     * Latest text of the search box, posted as the search parameter by getFilterlist; it starts
     * empty.
     */
    String search = "";
    RelativeLayout bannerLay, applyLay;
    AVLoadingIndicatorView loading, loader;
    LinearLayout emptylay;
    /**
     * True from a scroll-triggered getList call until its response or error arrives; the handlers
     * use it to know that the last row is a placeholder to remove.
     */
    private boolean isScroll = false;
    /**
     * While true, scrolling cannot request another page. It is set before every list request and
     * cleared only when getList receives a non-empty page or when a scroll page fails.
     */
    private boolean isLoading;
    private int lastVisibleItem, totalItemCount;
    /**
     * A page is requested once the last visible position plus this value reaches the item count,
     * so with 1 the load starts when the final row is on screen.
     */
    private int visibleThreshold = 1;
    /**
     * Adapter position of the row last opened in the details screen, used by onResume to copy back
     * a like change.
     */
    private int parentPos = 0;
    /**
     * The newest request of each kind, kept so that it can be cancelled: pageRequest when the
     * search text changes, searchRequest before a new search is sent.
     */
    private StringRequest pageRequest, searchRequest;

    /**
     * offsetCnt counts pages already requested by scrolling and limitCnt is rows per page; the row
     * offset sent is their product, for example page 2 gives 2 * 15 = 30.
     */
    private int offsetCnt = 0, limitCnt = 15;
    public static boolean fromSearch;

    public SearchDoctors() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_doctor, container, false);
        Logger.i("search_main_layout", "search_main_layout: onCreateView");
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here rather than in onCreateView, through getView(), which is set
        // once onCreateView has returned.
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        applyLay = (RelativeLayout) getView().findViewById(R.id.applyLay);
        titleTxt = (TextView) getView().findViewById(R.id.title);
        applyTxt = (TextView) getView().findViewById(R.id.apply);
        searchEdit = (EditText) getView().findViewById(R.id.search);
        backImg = (ImageView) getView().findViewById(R.id.back);
        galleryBtn = (ImageView) getView().findViewById(R.id.galleryBtn);
        loading = (AVLoadingIndicatorView) getView().findViewById(R.id.loading);
        emptylay = (LinearLayout) getView().findViewById(R.id.nullLay);
        totalcntTxt = (TextView) getView().findViewById(R.id.total_cnt);
        // In right-to-left layouts the back arrow is turned half a circle so that it points the
        // other way.
        if (MeetDocApplication.isRTL(getActivity())) {
            backImg.setRotation(180);
        } else {
            backImg.setRotation(0);
        }
        // Pull-to-refresh is switched off, so the list is only reloaded by the paths in this
        // class.
        swipeLayout.setEnabled(false);
        // The fragment must be created with arguments holding speciality_id and speciality_name; a
        // missing key gives null, and missing arguments make getArguments() return null and throw
        // here.
        speciality_id = getArguments().getString("speciality_id");
        speciality_name = getArguments().getString("speciality_name");

        // Fresh static maps are installed so that filters chosen on an earlier visit do not carry
        // over, and the speciality is seeded into filterParam because getFilterlist posts that map
        // as its parameters.
        FilterActivity.filterParam = new HashMap<>();
        FilterActivity.dataParam = new HashMap<>();
        FilterActivity.isFilter = false;
        FilterActivity.filterParam.put("speciality_id", speciality_id);
        LanguageListActivity.languageIdarray.clear();
        titleTxt.setText(speciality_name);
        applyTxt.setVisibility(View.GONE);
        backImg.setVisibility(View.VISIBLE);
        titleTxt.setVisibility(View.VISIBLE);
        galleryBtn.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        galleryBtn.setImageResource(R.drawable.filter);
        homeArray = new ArrayList<>();
        Log.e("oncreateDoctor", "working");
        adapter = new RecyclerViewAdapter(getContext(), homeArray);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        // isLoading is set before the first request so that scrolling cannot start a second load
        // until the first page has arrived.
        offsetCnt = 0;
        isScroll = false;
        isLoading = true;
        getList(offsetCnt);
        backImg.setOnClickListener(this);
        galleryBtn.setOnClickListener(this);
        ScrollMethod();
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so each keystroke starts a new search; an empty box still
                // searches, with an empty search value.
                search = s.toString();
                // A page load still in flight is cancelled so its rows cannot be appended after
                // the list is cleared below.
                if (pageRequest != null) {
                    pageRequest.cancel();
                }
                homeArray.clear();
                adapter.notifyDataSetChanged();
                isScroll = false;
                isLoading = true;
                // isScroll is false and isLoading true here, so paging stays off while search
                // results are shown, because getFilterlist never clears isLoading.
                getFilterlist();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                getActivity().onBackPressed();
                break;
            case R.id.galleryBtn:
                // The filter screen reports back only through FilterActivity's static fields,
                // which onResume reads.
                Intent intent = new Intent(getActivity(), FilterActivity.class);
                intent.putExtra("speciality_id", speciality_id);
                intent.putExtra("speciality_name", speciality_name);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("checkResume", "-searchDoctorspos " + FilterActivity.isReset);
        // Both flags below are checked independently, so a single resume can reload the first page
        // and also run the filtered search.
        if (FilterActivity.isReset) {
            // A reset starts paging again from row 0 with an empty list, as on first creation.
            offsetCnt = 0;
            isScroll = false;
            isLoading = true;
            homeArray.clear();
            adapter.notifyDataSetChanged();
            getList(offsetCnt);
        }
        if (FilterActivity.isFilter) {
            // The filter screen's choices replace the fragment's speciality, so later getList
            // pages and every row's speciality label use the new one.
            speciality_id = FilterActivity.filterParam.get("speciality_id");
            speciality_name = FilterActivity.dataParam.get("speciality_name");
            titleTxt.setText(speciality_name);
            homeArray.clear();
            adapter.notifyDataSetChanged();
            loading.setVisibility(View.VISIBLE);
            isLoading = true;
            totalcntTxt.setVisibility(View.GONE);
            getFilterlist();
        }
        // A like toggled on the details screen is written into the row opened from here, at
        // parentPos. Any exception, such as an index out of range after the list was reloaded,
        // leaves the list unchanged, and the flag is cleared in either case.
        if (DoctorDetailsActivity.isLikeChange) {
            try {
                if (DoctorDetailsActivity.isLiked) {
                    homeArray.get(parentPos).put("isliked", "true");
                } else {
                    homeArray.get(parentPos).put("isliked", "false");
                }
                adapter.notifyDataSetChanged();
            } catch (Exception e) {

            }
            DoctorDetailsActivity.isLikeChange = false;
        }
    }


    public void ScrollMethod() {
        // This cast relies on the LinearLayoutManager installed in onActivityCreated.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // With 15 rows loaded, scrolling until row 14 is the last visible one gives 15 <=
                // 14 + 1 and starts a load, but only when no load is pending and checkNetwork
                // reports a connection.
                if (!isLoading && totalItemCount <= (lastVisibleItem + visibleThreshold) && checkNetwork()) {
                    Log.e("haint", "Load More");
                    // getItemViewType turns this null row into a spinner at the end of the list
                    // until the page arrives.
                    homeArray.add(null);
                    adapter.notifyItemInserted(homeArray.size() - 1);
                    // The page index moves forward before the request: the first scroll sends
                    // offset 15, the second 30.
                    offsetCnt = offsetCnt + 1;
                    int offset = offsetCnt * limitCnt;
                    isScroll = true;
                    // The network is checked before the placeholder is added, so every
                    // placeholder has a request behind it.
                    getList(offset);
                    // Volley delivers responses on the main thread, so setting the flag after
                    // enqueueing still happens before any response handler can run.
                    isLoading = true;

                }
            }
        });
    }

    /**
     * Posts one page request for the current speciality, starting at row offsetcnt, and appends
     * the returned doctors to homeArray. It also updates the result count, the empty view and
     * isLoading, which controls further paging.
     */
    private void getList(final int offsetcnt) {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/filter", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    Log.d(TAG, "onResponse: " + response);
                    loading.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);

                    try {
                        // After removal the list size equals the removed index, for example 16
                        // rows with the placeholder at 15 leave 15, so notifyItemRemoved(15)
                        // targets the right row.
                        if (isScroll && homeArray.size() > 0) {
                            homeArray.remove(homeArray.size() - 1);
                            adapter.notifyItemRemoved(homeArray.size());
                        }
                    } catch (Exception e) {
                    }

                    isScroll = false;
                    // Rows are added only while the fragment still has a view; with no view and a
                    // "true" status, the final else branch below stops paging instead.
                    if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true") && getView() != null) {
                        JSONArray jsonArray = jsonObject.getJSONArray("doctors");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HashMap<String, String> objValue = new HashMap<>();
                            JSONObject result = jsonArray.getJSONObject(i);
                            objValue.put("doctor_id", DefensiveClass.optString(result, "doctor_id"));
                            objValue.put("doctor_name", DefensiveClass.optString(result, "doctor_name"));
                            objValue.put("doctor_image", DefensiveClass.optString(result, "doctor_image"));
                            objValue.put("isliked", DefensiveClass.optString(result, "isliked"));
                            objValue.put("average_rating", DefensiveClass.optString(result, "average_rating"));
                            objValue.put("total_review", DefensiveClass.optString(result, "total_review"));
                            objValue.put("isVideovisit", DefensiveClass.optString(result, "isVideovisit"));
                            homeArray.add(objValue);
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        // An empty page is treated as the end of the list, and isLoading stays
                        // true so scrolling asks for no more.
                        if (jsonArray.length() == 0) {
                            isLoading = true;
                        } else {
                            isLoading = false;
                        }
                        // The count comes from total_listcount and is shown only when it is not
                        // "0" and at least one row is present, placed between the showing and
                        // results strings.
                        String resultCnt = "0";
                        if (jsonObject.has("total_listcount")) {
                            resultCnt = jsonObject.getString("total_listcount");
                        }
                        Log.e("resultCnt", "From 1st api" + resultCnt);
                        if (!resultCnt.equalsIgnoreCase("0")) {
                            if (homeArray.size() > 0) {
                                totalcntTxt.setText(getString(R.string.showing) + " " + resultCnt + " " + getString(R.string.results));
                                totalcntTxt.setVisibility(View.VISIBLE);
                            } else
                                totalcntTxt.setVisibility(View.GONE);
                        } else {
                            totalcntTxt.setVisibility(View.GONE);
                        }
                        if (homeArray.size() == 0) {
                            emptylay.setVisibility(View.VISIBLE);
                        } else {
                            emptylay.setVisibility(View.GONE);
                        }
                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                        // The server's message is shown in the disabled dialog unless a dialog is
                        // already showing, so repeated errors do not stack dialogs.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(getActivity(), DefensiveClass.optString(jsonObject, "message"));
                        }
                    } else {
                        // Any other status also stops paging.
                        isLoading = true;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error", "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
                // A failed scroll page removes its placeholder and moves offsetCnt back one page,
                // so the next qualifying scroll requests the same offset again. A failed first
                // load leaves isLoading true, so paging stays off.
                if (isScroll && homeArray.size() > 0) {
                    homeArray.remove(homeArray.size() - 1);
                    adapter.notifyItemRemoved(homeArray.size());
                    offsetCnt = offsetCnt - 1;
                    isScroll = false;
                    isLoading = false;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // With no signed-in user the request is sent with user id "1".
                if (GetSet.getUserId() == null) {
                    params.put(Constants.TAG_USERID, "1");
                } else {
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                }
                // This is the row offset, not the page index: 0 for the first load, offsetCnt *
                // limitCnt for scroll pages.
                params.put("offset", "" + offsetcnt);
                params.put("limit", "" + limitCnt);
                params.put("speciality_id", speciality_id);
                // The language sent is the code stored under language_code in LangPref, or "en"
                // when none is stored.
                SharedPreferences pref = getActivity().getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                params.put("language", pref.getString("language_code", "en"));
                Log.e("parameters", " Filter api " + params.toString());
                return params;
            }

        };
        // Only the newest page request is remembered, so a text change cancels that one.
        pageRequest = sr;
        // One attempt with a 20 000 ms timeout and no retries.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Posts the filter screen's parameters plus the search text and replaces homeArray with the
     * first 50 matching doctors. It does not page and does not change isLoading.
     */
    private void getFilterlist() {
        StringRequest fav = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/getdoctors",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "getDoctorsonResponse: " + response);
                            loading.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(response);
                            if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                                // Returns before touching any view once the fragment's view is
                                // gone.
                                if (getView() == null) {
                                    return;
                                }
                                JSONArray jsonArray = jsonObject.getJSONArray("result");
                                // The list is cleared again on arrival because these results
                                // replace whatever rows are present rather than adding to them.
                                homeArray.clear();
                                adapter.notifyDataSetChanged();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> objValue = new HashMap<>();

                                    JSONObject result = jsonArray.getJSONObject(i);
                                    objValue.put("doctor_id", DefensiveClass.optString(result, "doctor_id"));
                                    objValue.put("doctor_name", DefensiveClass.optString(result, "doctor_name"));
                                    objValue.put("doctor_image", DefensiveClass.optString(result, "doctor_image"));
                                    objValue.put("isliked", DefensiveClass.optString(result, "isliked"));
                                    objValue.put("average_rating", DefensiveClass.optString(result, "average_rating"));
                                    objValue.put("total_review", DefensiveClass.optString(result, "total_review"));
                                    objValue.put("isVideovisit", DefensiveClass.optString(result, "isVideovisit"));
                                    homeArray.add(objValue);

                                }
                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                                String resultCnt = "0";
                                // This endpoint reports its count as result_count, unlike
                                // total_listcount in getList; the display rules are the same.
                                if (jsonObject.has("result_count")) {
                                    resultCnt = jsonObject.getString("result_count");
                                }
                                Log.e("resultCnt", "--" + resultCnt);
                                if (!resultCnt.equalsIgnoreCase("0")) {
                                    if (homeArray.size() > 0) {
                                        totalcntTxt.setText(getString(R.string.showing) + " " + resultCnt + " " + getString(R.string.results));
                                        totalcntTxt.setVisibility(View.VISIBLE);
                                    } else
                                        totalcntTxt.setVisibility(View.GONE);
                                } else {
                                    totalcntTxt.setVisibility(View.GONE);
                                }
                                if (homeArray.size() == 0) {
                                    emptylay.setVisibility(View.VISIBLE);
                                } else {
                                    emptylay.setVisibility(View.GONE);
                                }
                            } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    // The view check sits inside the dialog check, so the dialog
                                    // is skipped both when one is already showing and when the
                                    // fragment has no view.
                                    if (getView() == null) {
                                        return;
                                    }
                                    MeetDocApplication.disabledDialog(getActivity(), DefensiveClass.optString(jsonObject, "message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Error", "Error: " + error.getMessage());
                        // On failure only the spinner is hidden; the list stays as the caller
                        // cleared it.
                        loading.setVisibility(View.GONE);
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // The static FilterActivity.filterParam map itself is used, so user id, offset,
                // limit, search and language are written into it and remain there for later calls
                // and for the filter screen.
                Map<String, String> params = FilterActivity.filterParam;

                if (GetSet.getUserId() == null) {
                    params.put(Constants.TAG_USERID, "1");
                } else {
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                }
                // Always the first 50 rows; scrolling does not fetch further pages of search
                // results.
                params.put("offset", "0");
                params.put("limit", "50");
                params.put("search", search);

                SharedPreferences pref = getActivity().getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                params.put("language", pref.getString("language_code", "en"));
                Log.e("parameters", " Filter api getdoctors" + params.toString());
                return params;
            }

        };
        fav.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Cancelling the previous search means Volley will not deliver its response, so results
        // from an older keystroke cannot overwrite newer ones.
        if (searchRequest != null) {
            searchRequest.cancel();
        }
        searchRequest = fav;
        MeetDocApplication.getInstance().addToRequestQueue(fav);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void handleDialogClose(DialogInterface dialog) {

    }

    /**
     * Binds homeArray to rows, showing a doctor row for each map and a spinner row for each null
     * entry. It holds the same list object the fragment changes.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        private final int VIEW_TYPE_LOADING = 2;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private ArrayList<HashMap<String, String>> Items;
        Context context;


        class LoadingViewHolder extends RecyclerView.ViewHolder {
            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
            }
        }


        /**
         * Holds one doctor row and opens that doctor's details when the row is tapped.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView text, reviewCountTxt, speciality;
            ImageView image;
            RelativeLayout doctor_item, doctor_itemsecond, videolay2;
            ImageView likeImg;
            RatingBar ratingBar;


            public MyViewHolder(View view) {
                super(view);
                text = (TextView) view.findViewById(R.id.doc_name);
                reviewCountTxt = (TextView) view.findViewById(R.id.total_review2);
                image = (ImageView) view.findViewById(R.id.doctorimage);
                speciality = (TextView) view.findViewById(R.id.speciality);
                doctor_item = (RelativeLayout) view.findViewById(R.id.doctor_item);
                doctor_itemsecond = (RelativeLayout) view.findViewById(R.id.doctor_itemsecond);
                likeImg = (ImageView) view.findViewById(R.id.doc_like);
                ratingBar = (RatingBar) view.findViewById(R.id.average_rat);
                videolay2 = (RelativeLayout) view.findViewById(R.id.videolay2);
                // The layout has two row designs; only doctor_itemsecond is shown, and only it
                // responds to taps.
                doctor_item.setVisibility(View.GONE);
                doctor_itemsecond.setVisibility(View.VISIBLE);
                doctor_itemsecond.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.doctor_itemsecond:
                        // The position is recorded before leaving so that onResume can apply a
                        // like change made on the details screen to this row.
                        parentPos = getAdapterPosition();
                        Intent intent = new Intent(getContext(), DoctorDetailsActivity.class);
                        intent.putExtra("doctor_id", Items.get(getAdapterPosition()).get("doctor_id"));
                        intent.putExtra("name", Items.get(getAdapterPosition()).get("doctor_name"));
                        startActivity(intent);
                        break;
                }
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> dataModal) {
            this.Items = dataModal;
            this.context = context;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            View view;
            // getItemViewType returns only these two types, so each path here inflates its own
            // layout.
            if (viewType == TYPE_ITEM) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_listitem, parent, false);
                holder = new MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_loading_item, parent, false);
                return new LoadingViewHolder(view);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry is the load-more placeholder
            return Items.get(position) == null ? VIEW_TYPE_LOADING : TYPE_ITEM;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder myViewHolder = (MyViewHolder) holder;
                // An empty image URL shows the bundled placeholder without starting a Picasso
                // load; otherwise the placeholder shows while loading and if the load fails.
                if (Items.get(position).get("doctor_image").equalsIgnoreCase("")) {
                    myViewHolder.image.setImageResource(R.drawable.doctorplaceholder);
                } else {
                    Picasso.get().load(Items.get(position).get("doctor_image"))
                            .error(R.drawable.doctorplaceholder)
                            .placeholder(R.drawable.doctorplaceholder)
                            .fit().centerCrop()
                            .into(myViewHolder.image);
                }
                myViewHolder.text.setText(Items.get(position).get("doctor_name"));
                // Every row shows the speciality currently held by the fragment, not a value from
                // the row's own data.
                myViewHolder.speciality.setText(speciality_name);
                myViewHolder.reviewCountTxt.setText(Items.get(position).get("total_review"));
                // The video-visit badge appears only when isVideovisit equals "true", ignoring
                // case.
                if (Items.get(position).get("isVideovisit").equalsIgnoreCase("true")) {
                    myViewHolder.videolay2.setVisibility(View.VISIBLE);
                } else {
                    myViewHolder.videolay2.setVisibility(View.GONE);
                }
                if (Items.get(position).get("isliked").equalsIgnoreCase("true")) {
                    myViewHolder.likeImg.setImageResource(R.drawable.liked);
                } else {
                    myViewHolder.likeImg.setImageResource(R.drawable.like);
                }
                // average_rating that does not parse as a float is shown as no rating.
                try {
                    myViewHolder.ratingBar.setRating(Float.parseFloat(Items.get(position).get("average_rating")));
                } catch (NumberFormatException | NullPointerException e) {
                    myViewHolder.ratingBar.setRating(0);
                }
                // The listener captures the position passed to this bind.
                myViewHolder.likeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a signed-in user, tapping like opens the login screen in a new
                        // task, clearing the existing task, and finishes the current activity.
                        if (GetSet.getUserId() == null) {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            getActivity().finish();
                        } else {
                            // The icon and the stored isliked value flip before the request is
                            // sent, and likeApi's handlers do not restore them, so the row shows
                            // the new state even if the server rejects it.
                            HashMap<String, String> data = Items.get(position);
                            if (data.get("isliked").equalsIgnoreCase("true")) {
                                myViewHolder.likeImg.setImageResource(R.drawable.like);
                                Items.get(position).put("isliked", "false");
                            } else {
                                myViewHolder.likeImg.setImageResource(R.drawable.liked);
                                Items.get(position).put("isliked", "true");
                            }
                            likeApi(data.get("isliked"), data.get("doctor_id"), myViewHolder);
                        }
                    }
                });
            } else if (holder instanceof LoadingViewHolder) {
                LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }
    }

    /**
     * Posts a like toggle for one doctor on behalf of the signed-in user. It reports the server's
     * answer only when that answer is "false" or "error", each through its own dialog.
     */
    private void likeApi(final String details, final String doctor_id, final RecyclerViewAdapter.MyViewHolder myHolder) {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/sendlike", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger.v(TAG, "response=like" + jsonObject);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    // A "true" status needs no action, because the row was already updated when it
                    // was tapped.
                    if (status.equalsIgnoreCase("true")) {

                    } else if (status.equalsIgnoreCase("false")) {
                        // "false" shows the server's message in an alert dialog and "error" shows
                        // it in the error dialog; other statuses and network failures are silent.
                        MeetDocApplication.showDialog(getActivity(), getString(R.string.alert),
                                DefensiveClass.optString(jsonObject, "message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showErrorDialog(getActivity(), getString(R.string.alert),
                                DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the signed-in user's id and the doctor id are posted; the like button
                // reaches this method only when a user id is present.
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("doctor_id", doctor_id);
                Log.d(TAG, "getParams: " + params);
                return params;
            }

        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(sr);
    }


    @Override
    public void onBackStackChanged() {
    }

    /**
     * Returns true when the active network is connected or connecting. Otherwise it shows a toast
     * and returns false, and since onScrolled calls it on each qualifying scroll event, the toast
     * can repeat while the user keeps scrolling offline.
     */
    private boolean checkNetwork() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network at all counts as offline, like any state other than CONNECTED or
        // CONNECTING.
        if (activeNetwork != null && (activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork.getState() == NetworkInfo.State.CONNECTING)) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.normalToast(getActivity(), getString(R.string.neterror));
            return false;
        }
    }


}
