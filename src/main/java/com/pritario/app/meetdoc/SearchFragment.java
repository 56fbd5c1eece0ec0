/*
 * Shows a paged list of listings from a POST search. The search is either a free search driven by
 * the filter map in the fragment's arguments or a typed listing such as "traverse", "featured" or
 * "recent". onActivityCreated wires the views, builds the adapter over the static searchAry and
 * fetches page 0 through getHomeDatas or getTypeDatas; scrolling, swipe refresh, returning from a
 * listing and applying a date range all refetch through those same two methods. Each request
 * appends parsed rows to searchAry and may add a null entry as a loading-footer marker, and the
 * adapter shifts every row by one to make room for a header showing homeCount. A Caldroid dialog
 * picks a check-in/check-out range and writes it into the static data map before a fresh search.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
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
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.CustomRatingBar;
import com.pritario.app.external.EndlessRecyclerOnScrollListener;
import com.pritario.app.external.ItemOffsetDecoration;
import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;
import com.roomorama.caldroid.MyDialogCloseListener;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own click, refresh, dialog-close and back-stack listener. Several fields are
 * public static, so they outlive any instance and a new instance starts with whatever the last one
 * left. onActivityCreated clears only searchAry; type, data and homeCount carry over.
 */
public class SearchFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener,MyDialogCloseListener,FragmentManager.OnBackStackChangedListener {

    public static String TAG = "SearchFragment";
    /**
     * Static, so the single live adapter can be reached without an instance; setAdapter replaces
     * it on every onActivityCreated.
     */
    public static RecyclerViewAdapter recyclerViewAdapter;
    LinearLayoutManager linearLayoutManager;
    EndlessRecyclerOnScrollListener mScrollListener;
    SwipeRefreshLayout swipeLayout;
    AVLoadingIndicatorView loader;
    RecyclerView recyclerView;
    CaldroidFragment calendar;
    Display display;
    CardView cardView;
    ImageView back,fab,close,leftButton,rightButton;
    TextView filter,date,clear,save,startDate,endDate,searchText;
    /**
     * Extras for the map screen opened by the fab. Page-0 requests fill it with the endpoint, the
     * search type and the filters, and the page-0 response adds result_count.
     */
    HashMap<String,String> mapData = new HashMap<>();
    /**
     * Holds the 1-based month last reported by the calendar's onChangeMonth.
     */
    int thisMonth;
    /**
     * 220dp converted to pixels in onActivityCreated; MyViewHolder forces each listing image to
     * this height.
     */
    private int imageHeight;
    /**
     * Dates picked in the calendar dialog. onSelectDate keeps either one entry (start only) or two
     * (start, then end), and the clear button empties it.
     */
    ArrayList<Date> selectedDates = new ArrayList<>();
    /**
     * Bounds of the calendar: the moment the dialog opens, and one year after it.
     */
    Date minDate, maxDate;
    /**
     * Filter map sent as POST parameters by getHomeDatas and passed to the search, filter and map
     * screens. check_in and check_out hold numeric strings that getDate reads as seconds since the
     * epoch.
     */
    public static HashMap<String, String> data = new HashMap<String, String>();
    /**
     * Backing list of the adapter. A trailing null entry is a placeholder that the adapter draws
     * as the loading footer.
     */
    public static ArrayList<HashMap<String, String>> searchAry = new ArrayList<>();
    /**
     * Gate for onLoadMore. A response sets it when its row count suggests more rows exist, and it
     * is cleared as soon as a page load starts.
     */
    boolean loadMore = false;
    /**
     * homeCount is the page-0 result count shown in the header, and an empty value shows the
     * no-listings text. type is the typed listing kind taken from the arguments; it is static, so
     * it survives into later instances.
     */
    public static String homeCount = "",check_in="",check_out="",type = "",textSearch = "";
    /**
     * Set when a listing is opened from this list; onResume resets it and reloads page 0.
     */
    public static boolean isIntentNext = false,fromSearch;
    Bundle bundle;
    /**
     * Start of the range being picked in the dialog, or null when nothing is picked.
     */
    Date tempFrom = null;
    /**
     * End of the range being picked; it stays null while only a start date is chosen.
     */
    Date tempTo = null;
    /**
     * Scratch map of date to background drawable. selectedDateBackground fills it and empties it
     * after passing it to the calendar, and onSelectDate also clears it.
     */
    Map<Date, Drawable> dateMap = new HashMap<Date, Drawable>();

    public SearchFragment() {
        // Required empty public constructor
    }

    /**
     * Treats strDate as seconds since the epoch, multiplies by 1000 for milliseconds and formats
     * in the default time zone. For example, "86400" with "dd-MM-yyyy" becomes 86,400,000 ms,
     * which prints as 02-01-1970 in a UTC zone. Any exception, such as a non-numeric or null
     * string or a bad pattern, returns null.
     */
    public static String getDate(String DATE_FORMAT,String strDate) {
        try {
            DateFormat formatter;
            long strToLong = Long.parseLong(strDate) * 1000;
            java.sql.Date date = new java.sql.Date(strToLong);
            formatter = new SimpleDateFormat(DATE_FORMAT);
            return formatter.format(date);
        }
        catch (Exception ex) {}
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Only inflates the layout. View lookups happen in onActivityCreated through getView().
        View rootView = inflater.inflate(R.layout.search_fragment, container, false);
        Logger.i("search_main_layout", "search_main_layout: onCreateView");
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loader = (AVLoadingIndicatorView)getView().findViewById(R.id.loadingIndicator);
        swipeLayout = (SwipeRefreshLayout)getView().findViewById(R.id.swipeLayout);
        cardView = (CardView) getView().findViewById(R.id.cardView);
        filter = (TextView) getView().findViewById(R.id.filter);
        date = (TextView) getView().findViewById(R.id.date);
        searchText = (TextView) getView().findViewById(R.id.searchText);
        back = (ImageView) getView().findViewById(R.id.back);
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        fab = (ImageView)getView().findViewById(R.id.fab);
        
        // Right-to-left layouts turn the back arrow 180 degrees so it points the other way.
        if (MeetDocApplication.isRTL(getContext())){
            back.setRotation(180);
        }else {
            back.setRotation(0);
        }
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
        display = getActivity().getWindowManager().getDefaultDisplay();
        imageHeight = MeetDocApplication.dpToPx(getActivity(), 220);

        cardView.setOnClickListener(this);
        filter.setOnClickListener(this);
        date.setOnClickListener(this);
        back.setOnClickListener(this);
        fab.setOnClickListener(this);
        // Must run before the scroll listener is built, because that listener takes the
        // linearLayoutManager created in setAdapter.
        setAdapter();
        // Empties rows an earlier instance left in the static list; the new adapter wraps this
        // same list object.
        searchAry.clear();
        bundle = getArguments();
        // offset is a page index, not a row offset; the fetch methods turn it into page * 10.
        mScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int offset) {
                // Loads only when the last response allowed more and no refresh is running.
                // loadMore is cleared at once so repeated scroll callbacks don't send duplicate
                // requests before the response arrives.
                if (loadMore && !swipeLayout.isRefreshing()) {
                    loadMore = false;
                    // The typed endpoint is used only when type is set and MoreFilter.searchType
                    // differs from it; every other case goes to the general search endpoint.
                    if(!type.equalsIgnoreCase("") && !MoreFilter.searchType.equals(type)) {
                        getTypeDatas(offset);
                        Log.v("offset:", "On offset" + offset);
                    } else {
                        getHomeDatas(offset);
                        Log.v("offset:", "On offset" + offset);
                    }
                }
            }
        };
        recyclerView.addOnScrollListener(mScrollListener);
        // Starts the listener's paging over for this fresh list.
        mScrollListener.resetpagecount();
        // Needs non-null arguments. A non-empty "type" argument selects typed mode: it records the
        // type in MoreFilter.searchType, fetches page 0 from the typed endpoint, and titles the
        // screen from the three known types or from the raw type string.
        if (bundle.get("type") != null && !bundle.getString("type").equalsIgnoreCase("")) {
            type = bundle.getString("type");
            MoreFilter.searchType = type;
            getTypeDatas(0);
            if (type.equalsIgnoreCase("traverse")) {
                textSearch = getString(R.string.traverse_the_world);
            } else if(type.equalsIgnoreCase("featured")){
                textSearch = getString(R.string.featured);
            }else if(type.equalsIgnoreCase("recent")){
                textSearch = getString(R.string.homes_around_the_world);
            } else {
                textSearch = type;
            }
        } else {
            // Free-search mode. The search type is set to "search" only if no type is left over
            // from an earlier instance.
            if (type.equalsIgnoreCase("")) {
                MoreFilter.searchType = "search";
            }
            // Replaces the static filter map with the one passed in the arguments; the cast
            // assumes a HashMap was put there.
            data = (HashMap<String, String>) getArguments().getSerializable(Constants.TAG_DATA);
            // Title precedence: a non-empty search_key first, then a leftover type, then the
            // "anywhere" text. For example, a search_key of "Paris" shows "Paris" even if type is
            // still "featured".
            if(data.containsKey("search_key") && !data.get("search_key").equalsIgnoreCase("")){
                textSearch = data.get("search_key");
            } else if (!type.equalsIgnoreCase("")) {
                if (type.equalsIgnoreCase("traverse")) {
                    textSearch = getString(R.string.traverse_the_world);
                } else if (type.equalsIgnoreCase("featured")) {
                    textSearch = getString(R.string.featured);
                } else if (type.equalsIgnoreCase("recent")) {
                    textSearch = getString(R.string.homes_around_the_world);
                } else {
                    textSearch = type;
                }
            } else {
                textSearch = getString(R.string.anywhere);
            }
            // The chips are styled from the filters before the first request goes out.
            setdata(data);
            getHomeDatas(0);

        }
        searchText.setText(textSearch);
    }

    /**
     * Styles the date and filter chips from a filter map. A TAG_FILTER_COUNT that isn't numeric
     * throws NumberFormatException. A non-empty check_in needs check_out to be present too,
     * because both are parsed as longs.
     */
    private void setdata(HashMap<String, String> data) {
        int count = 0;
        if (data.containsKey(Constants.TAG_FILTER_COUNT)) {
            count = Integer.parseInt(data.get(Constants.TAG_FILTER_COUNT));
        }
        if (data.containsKey("check_in") && !data.get("check_in").equals("")) {
            date.setBackgroundResource(R.drawable.accent_round_corner_bg);
            date.setTextColor(getResources().getColor(R.color.white));
            // The two dates are compared by month abbreviation only. When the abbreviations match,
            // the second date drops the month, as in "Mar 05 - 09"; otherwise both carry it, as in
            // "Mar 28 - Apr 02".
            if (MeetDocApplication.getDate(Long.parseLong(data.get("check_in")), "MMM").equalsIgnoreCase(MeetDocApplication.getDate(Long.parseLong(data.get("check_out")), "MMM"))) {
                date.setText(getDate("MMM dd", data.get("check_in"))+" - "+getDate("dd", data.get("check_out")));
            } else {
                date.setText(getDate("MMM dd", data.get("check_in"))+" - "+getDate("MMM dd", data.get("check_out")));
            }
        }
        if (count != 0) {
            filter.setBackgroundResource(R.drawable.accent_round_corner_bg);
            filter.setTextColor(getResources().getColor(R.color.white));
            filter.setText(getString(R.string.all_filters)+" "+count);
        }
        ApiParsing apiParsing = new ApiParsing(getContext());
        ArrayList<String> filterAry = new ArrayList<>();

    }

    /**
     * Queues a POST for one page of general search results. Volley calls getParams while it builds
     * the request body, off the main thread, so the view changes made there are posted with
     * runOnUiThread. The listeners below run on the main thread.
     */
    private void getHomeDatas(final int page) {
        StringRequest searchRequest = new StringRequest(Request.Method.POST,
                "https://api.clinic-search.example/api/search",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "search+onResponse: "+response );
                        // Any response restores the list, hides the full-screen loader and
                        // re-enables swipe refresh, whichever state getParams put them in.
                        recyclerView.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                        swipeLayout.setEnabled(true);
                        // Drops the footer placeholder that getParams appended for a long list, so
                        // new rows are added after real rows and not after the null.
                        if (searchAry.size() >= Constants.OVERALL_LIMIT && searchAry.get(searchAry.size() - 1) == null) {
                            searchAry.remove(searchAry.size() - 1);
                            recyclerViewAdapter.notifyItemRemoved(searchAry.size());
                        }
                        // On a pull-to-refresh the old rows are cleared only now, so they stay on
                        // screen until the replacement page arrives.
                        if (swipeLayout != null && swipeLayout.isRefreshing()) {
                            searchAry.clear();
                            swipeLayout.setRefreshing(false);
                        }
                        ApiParsing apiParsing = new ApiParsing(getActivity());
                        ArrayList<HashMap<String, String>> parseAry = new ArrayList<>();
                        parseAry.addAll(apiParsing.getListings(response,"search"));
                        searchAry.addAll(parseAry);
                        recyclerViewAdapter.notifyDataSetChanged();
                        // Only the first page carries the total count used by the header and the
                        // map screen.
                        if (page == 0) {
                            homeCount = apiParsing.getResultCount();
                            mScrollListener.resetpagecount();
                            mapData.put("result_count",homeCount);
                        }
                        // Any multiple of 10 allows another page: 10 rows gives true and 7 gives
                        // false. Because 0 % 10 == 0, an empty page also gives true.
                        if(parseAry.size() % 10 == 0){
                            loadMore = true;
                        }
                        // Loading is switched off in the listener only when a full OVERALL_LIMIT
                        // page came back. Otherwise it stays marked as loading, as getParams left
                        // it.
                        if (mScrollListener != null && parseAry.size() >= Constants.OVERALL_LIMIT) {
                            mScrollListener.setLoading(false);
                        }
                        // With no results at all, the map button has nothing to show and is
                        // hidden.
                        if(searchAry.size() == 0){
                            fab.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the spinners stop and the rows stay as they are. loadMore
                        // remains false, so scrolling fetches nothing until a later response sets
                        // it again.
                        Logger.e("Login Error", "Error: " + error.getMessage());
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(true);
                        loader.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (searchAry.size() >= Constants.OVERALL_LIMIT) {
                            searchAry.add(null);
                            recyclerViewAdapter.notifyItemInserted(searchAry.size() - 1);
                        } else if (searchAry.size() == 0 && !swipeLayout.isRefreshing()) {
                            if (page == 0) {
                                recyclerView.setVisibility(View.GONE);
                                mapData.put("url", "https://api.clinic-search.example/api/search");
                                mapData.put("searchtype",MoreFilter.searchType);
                                mapData.putAll(data);
                            }
                            loader.setVisibility(View.VISIBLE);
                            swipeLayout.setEnabled(false);
                        }
                        if (mScrollListener != null) {
                            mScrollListener.setLoading(true);
                        }
                    }
                });
                Map<String, String> params = new HashMap<String, String>();
                // A missing user id is sent as "1".
                if (GetSet.getUserId() == null)
                    params.put(Constants.TAG_USERID, "1");
                else
                    params.put(Constants.TAG_USERID, GetSet.getUserId());

                // Converts the page index to a row offset, so page 3 sends "30". data is merged
                // last, so any of its keys override the same-named keys set above.
                params.put("offset",Integer.toString(page * 10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                params.put("searchtype",MoreFilter.searchType);
                params.putAll(data);
                Log.e(TAG, "search+getParams: " + params);
                return params;
            }
        };
        // 20-second socket timeout with zero retries, so a slow server goes straight to the error
        // listener.
        searchRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(searchRequest);
    }

    /**
     * Same request shape as getHomeDatas but aimed at the typed endpoint. It sends only the user
     * id, type, offset and limit, without the filter map.
     */
    private void getTypeDatas(final int page) {
        StringRequest searchRequest = new StringRequest(Request.Method.POST,
                "https://api.clinic-search.example/api/typesearch",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "type+onResponse: "+response );
                        recyclerView.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                        swipeLayout.setEnabled(true);
                        if (searchAry.size() >= Constants.OVERALL_LIMIT && searchAry.get(searchAry.size() - 1) == null) {
                            searchAry.remove(searchAry.size() - 1);
                            recyclerViewAdapter.notifyItemRemoved(searchAry.size());
                        }
                        if (swipeLayout != null && swipeLayout.isRefreshing()) {
                            searchAry.clear();
                            swipeLayout.setRefreshing(false);
                        }
                        ApiParsing apiParsing = new ApiParsing(getActivity());
                        ArrayList<HashMap<String, String>> parseAry = new ArrayList<>();
                        // Only the three known types are parsed; any other type leaves parseAry
                        // empty, so nothing is appended.
                        if (type.equalsIgnoreCase("traverse")) {
                            parseAry.addAll(apiParsing.getListings(response,"traverse"));
                        } else if (type.equalsIgnoreCase("featured")) {
                            parseAry.addAll(apiParsing.getListings(response,"featured"));
                        } else if (type.equalsIgnoreCase("recent")) {
                            parseAry.addAll(apiParsing.getListings(response,"recent"));
                        }
                        // The count is taken from this response, but unlike the general search it
                        // is not copied into mapData.
                        if (page == 0) {
                            homeCount = apiParsing.getResultCount();
                            mScrollListener.resetpagecount();
                        }
                        searchAry.addAll(parseAry);
                        recyclerViewAdapter.notifyDataSetChanged();
                        // Another page is allowed only after at least 10 rows, so an empty page
                        // stops paging here.
                        loadMore = parseAry.size() < 10 ? false :true;
                        if (mScrollListener != null && parseAry.size() >= Constants.OVERALL_LIMIT) {
                            mScrollListener.setLoading(false);
                        }
                        if(searchAry.size() == 0){
                            fab.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        swipeLayout.setRefreshing(false);
                        swipeLayout.setEnabled(true);
                        loader.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Same UI preparation as the general search, except that the map extras record
                // type and limit and not the filter map.
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (searchAry.size() >= Constants.OVERALL_LIMIT) {
                            searchAry.add(null);
                            recyclerViewAdapter.notifyItemInserted(searchAry.size() - 1);
                        } else if (searchAry.size() == 0 && !swipeLayout.isRefreshing()) {
                            if (page == 0) {
                                recyclerView.setVisibility(View.GONE);
                                mapData.put("url", "https://api.clinic-search.example/api/typesearch");
                                mapData.put("type", type);
                                mapData.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                            }
                            loader.setVisibility(View.VISIBLE);
                            swipeLayout.setEnabled(false);
                        }
                        if (mScrollListener != null) {
                            mScrollListener.setLoading(true);
                        }
                    }
                });
                Map<String, String> params = new HashMap<String, String>();
                // The user id is sent exactly as GetSet returns it, with no "1" fallback.
                params.put("user_id", GetSet.getUserId());
                params.put("type", type);
                params.put("offset",Integer.toString(page * 10));
                params.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                Log.e(TAG, "type+getParams: "+params );
                return params;
            }
        };
        searchRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(searchRequest);
    }

    /**
     * The adapter holds the same searchAry object, so each list change followed by a notify call
     * shows up directly.
     */
    private void setAdapter() {
        linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        ItemOffsetDecoration itemDecoration = new ItemOffsetDecoration(getActivity(), R.dimen.item_offset);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerViewAdapter = new RecyclerViewAdapter(getActivity(), searchAry);
        recyclerView.setAdapter(recyclerViewAdapter);
    }

    /**
     * Builds a new Caldroid dialog on each tap. Calendar months are 0-based while Caldroid months
     * are 1-based, hence the + 1.
     */
    private void chooseDates() {
        Logger.v("openChooseDates","openChooseDates");
        Calendar curTime = Calendar.getInstance();
        calendar = CaldroidFragment.newInstance("Select a date", curTime.get(Calendar.MONTH)+1, curTime.get(Calendar.YEAR));
        final Calendar nextYear = Calendar.getInstance();
        // Adding zero days leaves curTime at the current moment, so today is the earliest
        // selectable date.
        curTime.add(Calendar.DAY_OF_MONTH, 0);
        minDate = curTime.getTime();
        nextYear.add(Calendar.YEAR, 1);
        maxDate = nextYear.getTime();
        calendar.setMinDate(minDate);
        calendar.setMaxDate(maxDate);
        // Restores a saved range. Each timestamp is formatted to a day string and parsed back,
        // which leaves the Date at local midnight to match calendar cells. On a ParseException,
        // tempFrom and tempTo keep their previous values.
        if (data.containsKey("check_in") && !data.get("check_in").equals("")) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            try {
                tempFrom = sdf.parse(getDate("dd-MM-yyyy", data.get("check_in")));
                tempTo = sdf.parse(getDate("dd-MM-yyyy", data.get("check_out")));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            selectedDates.add(tempFrom);
            selectedDates.add(tempTo);
            selectedDateBackground(tempFrom,tempTo);
        }
        // The list is emptied after the saved range is painted. onSelectDate then sees no
        // selection, and the first tap starts a new range and clears the painted bounds, since
        // tempFrom and tempTo are both set.
        if(!selectedDates.isEmpty()) {
            selectedDates.clear();
        }
        calendar.refreshView();
        calendar.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onCaldroidViewCreated() {
                super.onCaldroidViewCreated();
                calendar.setEnableSwipe(false);
                leftButton = calendar.getLeftArrowButton();
                rightButton = calendar.getRightArrowButton();
                close = calendar.getCloseButton();
                clear = calendar.getClear();
                save = calendar.getSave();
                startDate = calendar.getStartDate();
                endDate = calendar.getEndDate();
                save.setText(getString(R.string.apply_filters));

                // Save stays hidden until a full range is picked or the clear button is used.
                save.setVisibility(View.GONE);
                if (save != null) {
                    save.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Save is visible only after clear, which removes check_in and nulls
                            // both bounds, or after a range is completed, which sets both bounds.
                            // A completed range stores both bounds through getGmtTimeStamp; after
                            // clear, the chip returns to the "all dates" style.
                            if(data.containsKey("check_in") || (tempFrom != null && tempTo != null)){
                                data.remove("check_in");
                                data.remove("check_out");

                                long checkInDate = MeetDocApplication.getGmtTimeStamp(tempFrom);
                                long checkOutDate = MeetDocApplication.getGmtTimeStamp(tempTo);
                                data.put("check_in", String.valueOf(checkInDate));
                                data.put("check_out", String.valueOf(checkOutDate));
                                date.setBackgroundResource(R.drawable.accent_round_corner_bg);
                                date.setTextColor(getResources().getColor(R.color.white));
                                if (MeetDocApplication.getDate(Long.parseLong(data.get("check_in")), "MMM").equalsIgnoreCase(MeetDocApplication.getDate(Long.parseLong(data.get("check_out")), "MMM"))) {
                                    date.setText(getDate("MMM dd", data.get("check_in"))+" - "+getDate("dd", data.get("check_out")));
                                } else {
                                    date.setText(getDate("MMM dd", data.get("check_in"))+" - "+getDate("MMM dd", data.get("check_out")));
                                }
                            } else {
                                date.setText(getString(R.string.all_dates));
                                date.setBackgroundResource(R.drawable.accent_round_corner);
                                date.setTextColor(getResources().getColor(R.color.accent));
                            }
                            // Applying the dates always reruns the general search from page 0,
                            // whatever the type.
                            calendar.dismiss();
                            searchAry.clear();
                            getHomeDatas(0);
                        }
                    });
                }
                leftButton.setVisibility(View.INVISIBLE);
                if (close != null) {
                    close.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closing leaves data as it is.
                            calendar.dismiss();
                        }
                    });
                }
                if (clear != null) {
                    clear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clearing also removes check_in and check_out from the static data
                            // map at once. That removal stays even if the dialog is closed without
                            // pressing save.
                            save.setVisibility(View.VISIBLE);
                            if(tempFrom != null) {
                                calendar.clearSelectedDate(tempFrom);
                                calendar.clearBackgroundDrawableForDate(tempFrom);
                            }
                            if(tempTo != null) {
                                calendar.clearSelectedDate(tempTo);
                                calendar.clearBackgroundDrawableForDate(tempTo);
                            }
                            tempFrom = null;
                            tempTo = null;
                            calendar.clearBackgroundDrawableForDates(selectedDates);
                            calendar.clearSelectedDates();
                            selectedDates.clear();
                            calendar.refreshView();
                            startDate.setText(getString(R.string.start_date));
                            endDate.setText(getString(R.string.end_date));
                            data.remove("check_out");
                            data.remove("check_in");
                        }
                    });
                }
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                thisMonth = month;
                if (leftButton != null) {
                    if (month == curTime.get(Calendar.MONTH) + 1 && year == curTime.get(Calendar.YEAR)) {
                        leftButton.setVisibility(View.INVISIBLE);
                    } else {
                        leftButton.setVisibility(View.VISIBLE);
                    }
                }
                if (rightButton != null) {
                    if (month == curTime.get(Calendar.MONTH) + 1 && year == curTime.get(Calendar.YEAR) + 1) {
                        rightButton.setVisibility(View.INVISIBLE);
                    } else {
                        rightButton.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onSelectDate(Date date, View view) {

                if (save.getVisibility() == View.VISIBLE)
                    save.setVisibility(View.GONE);

                // No start yet, so this tap becomes the start. Bounds painted from a restored
                // range are cleared first.
                if (selectedDates.isEmpty()) {
                    calendar.clearSelectedDates();
                    if (tempFrom != null && tempTo != null) {
                        calendar.clearBackgroundDrawableForDate(tempFrom);
                        calendar.clearBackgroundDrawableForDate(tempTo);
                    }
                    tempFrom = date;
                    tempTo = null;
                    selectedDates.add(tempFrom);
                    calendar.setSelectedDate(tempFrom);
                    calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), tempFrom);
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM");
                    startDate.setText(sdf.format(tempFrom));
                    endDate.setText(getString(R.string.end_date));
                }
                else if(selectedDates.size() > 1 && !selectedDates.contains(date)) {
                    calendar.clearBackgroundDrawableForDate(tempFrom);
                    calendar.clearBackgroundDrawableForDate(tempTo);

                    calendar.clearSelectedDates();
                    calendar.clearSelectedDate(tempFrom);
                    selectedDates.clear();
                    tempFrom = date;
                    tempTo = null;
                    selectedDates.add(tempFrom);
                    calendar.setSelectedDate(tempFrom);
                    calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), tempFrom);
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM");
                    startDate.setText(sdf.format(tempFrom));
                    endDate.setText(getString(R.string.end_date));
                }
                else if (!selectedDates.contains(date)) {
                    save.setVisibility(View.VISIBLE);
                    dateMap.clear();
                    Date dummy = null;
                    if (date.before(tempFrom)) {
                        dummy = tempFrom;
                        tempFrom = date;
                        selectedDates.remove(0);
                        selectedDates.add(tempFrom);
                        date = dummy;
                    }
                    tempTo = date;
                    selectedDates.add(tempTo);
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM");
                    startDate.setText(sdf.format(tempFrom));
                    endDate.setText(sdf.format(tempTo));
                    selectedDateBackground(tempFrom, tempTo);
                }
                else {
                    selectedDates.clear();
                    if (tempFrom != null) {
                        calendar.clearSelectedDate(tempFrom);
                        calendar.clearBackgroundDrawableForDate(tempFrom);
                    }
                    if (tempTo != null) {
                        calendar.clearSelectedDate(tempTo);
                        calendar.clearBackgroundDrawableForDate(tempTo);
                    }
                    calendar.clearSelectedDates();
                    save.setVisibility(View.GONE);
                    tempFrom = date;
                    tempTo = null;
                    selectedDates.add(tempFrom);
                    calendar.setSelectedDate(tempFrom);
                    calendar.setBackgroundDrawableForDate(getResources().getDrawable(R.drawable.calendar_selector_circle), tempFrom);
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE dd MMM");
                    startDate.setText(sdf.format(tempFrom));
                    endDate.setText(getString(R.string.end_date));
                }
                calendar.refreshView();
            }
        });
        // Shown through the child fragment manager under a fixed tag.
        calendar.show(getChildFragmentManager(), "CALDROID_DIALOG_FRAGMENT");
    }

    @Override
    public void handleDialogClose(DialogInterface dialog) {
        getFragmentManager().beginTransaction().remove(calendar).commit();
    }

    /**
     * Paints a picked range. The first entry of selectedDates gets one end cap and the last entry
     * the other, swapped in right-to-left layouts, and any entries between get the flat accent
     * colour. For [from, to] in left-to-right, from gets the left selector and to the right one; a
     * single entry gets only the start cap. setSelectedDates marks the whole range between the two
     * bounds.
     */
    private void selectedDateBackground(Date startDate,Date endDate){
        if(MeetDocApplication.isRTL(getContext())){
            for (int i = 0; i < selectedDates.size(); i++)
            {
                if(i==0) {
                    dateMap.put(selectedDates.get(i), getResources().getDrawable(R.drawable.calendar_right_selector));
                }
                else if(i==selectedDates.size()-1) {
                    dateMap.put(selectedDates.get(i), getResources().getDrawable(R.drawable.calendar_left_selector));
                }
                else {
                    dateMap.put(selectedDates.get(i), new ColorDrawable(getResources().getColor(R.color.accent)));
                }
            }
        } else {
            for (int i = 0; i < selectedDates.size(); i++)
            {
                if(i==0) {
                    dateMap.put(selectedDates.get(i), getResources().getDrawable(R.drawable.calendar_left_selector));
                }
                else if(i==selectedDates.size()-1) {
                    dateMap.put(selectedDates.get(i), getResources().getDrawable(R.drawable.calendar_right_selector));
                }
                else {
                    dateMap.put(selectedDates.get(i), new ColorDrawable(getResources().getColor(R.color.accent)));
                }
            }
        }
        calendar.refreshView();
        calendar.setSelectedDates(startDate, endDate);
        calendar.setBackgroundDrawableForDates(dateMap);
        dateMap.clear();
    }

    @Override
    public void onRefresh() {
        mScrollListener.resetpagecount();
        if(!type.equalsIgnoreCase("") && !MoreFilter.searchType.equals(type)) {
            getTypeDatas(0);
        } else {
            getHomeDatas(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mScrollListener.resetpagecount();
        if (isIntentNext) {
            isIntentNext = false;
            searchAry.clear();
            if(!type.equalsIgnoreCase("") && !MoreFilter.searchType.equals(type)) {
                getTypeDatas(0);
            } else {
                getHomeDatas(0);
            }
        }
    }

    @Override
    public void onBackStackChanged() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                break;
            case R.id.date:
                MeetDocApplication.preventMultipleClick(date);
                chooseDates();
                break;
            case R.id.cardView:
                MeetDocApplication.preventMultipleClick(cardView);
                Intent intent = new Intent(getActivity(), SearchView.class);
                intent.putExtra(Constants.TAG_DATA, data);
                startActivity(intent);
                break;
            case R.id.filter:
                MeetDocApplication.preventMultipleClick(filter);
                Intent moreIntent = new Intent(getActivity(), MoreFilter.class);
                moreIntent.putExtra("query", "");
                moreIntent.putExtra(Constants.TAG_DATA, data);
                startActivity(moreIntent);
                break;
            case R.id.fab:
                MeetDocApplication.preventMultipleClick(fab);
                Intent mapIntent = new Intent(getActivity(), SearchMap.class);
                mapIntent.putExtra("query", "");
                mapIntent.putExtra(Constants.TAG_DATA, mapData);
                startActivity(mapIntent);
                break;
        }
    }

    /**
     * Row 0 is always a header, and row p > 0 shows Items[p - 1]; a null item is drawn as the
     * loading footer.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_HEADER) {
                View view = layoutInflater.inflate(R.layout.recyclerview_header_title, parent, false);
                holder = new HeaderViewHolder(view);
            } else if (viewType == TYPE_FOOTER) {
                View v = layoutInflater.inflate(R.layout.loadmore_layout, parent, false);
                holder = new FooterViewHolder(v);
                } else if (viewType == TYPE_ITEM) {
                View view = layoutInflater.inflate(R.layout.home_listings_item, parent, false);
                holder = new MyViewHolder(view);
            }
            return holder;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_HEADER;
            } else if (Items.get(position - 1) == null) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof MyViewHolder) {
                final MyViewHolder myHolder = (MyViewHolder) holder;
                HashMap<String, String> map = Items.get(position-1);
                if (map.get("host_id").equalsIgnoreCase(GetSet.getUserId())) {
                    myHolder.like.setVisibility(View.GONE);
                } else {
                    myHolder.like.setVisibility(View.VISIBLE);
                    if (map.get("liked").equalsIgnoreCase("yes"))
                        myHolder.like.setImageResource(R.drawable.liked);
                    else
                        myHolder.like.setImageResource(R.drawable.like);
                }
                Picasso.get().load(map.get("image_url")).centerCrop().fit().
                        into(myHolder.listImage);
                myHolder.listName.setText(map.get("list_name"));
                // Shows the room type and bed count joined by a separator string.
                myHolder.listType.setText(map.get("room_type")+" "+getString(R.string.center_fullstop)+" "+map.get("beds")+" "+getString(R.string.beds));
                myHolder.listPrice.setText(map.get("currency")+" "+map.get("price")+" "+MeetDocApplication.translateString(SearchFragment.this.getContext(), map.get("duration_type"), "duration_type"));
                if (map.get("total_review").equalsIgnoreCase("0")) {
                    myHolder.reviewLay.setVisibility(View.GONE);
                } else {
                    myHolder.reviewLay.setVisibility(View.VISIBLE);
                    myHolder.reviewCount.setText(map.get("total_review"));
                    myHolder.ratingBar.setRating(Float.parseFloat(map.get("average_rating")));
                }
            } else if (holder instanceof HeaderViewHolder) {
                HeaderViewHolder myHolder = (HeaderViewHolder) holder;
                if (homeCount.equals("")) {
                    myHolder.pageTitleSearch.setText(getString(R.string.nolistings));
                } else {
                    myHolder.pageTitleSearch.setText(homeCount+" "+getString(R.string.listing_left));
                }
            }
        }

        /**
         * Each listing image is forced to imageHeight, and taps on the row body and on the heart
         * are handled below.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView listPrice, listName,listType,reviewCount;
            ImageView listImage,like;
            LinearLayout mainLay,hourlyLay,reviewLay;
            CustomRatingBar ratingBar;

            public MyViewHolder(View itemView) {
                super(itemView);
                listImage = (ImageView) itemView.findViewById(R.id.listImage);
                like = (ImageView) itemView.findViewById(R.id.like);
                listPrice = (TextView) itemView.findViewById(R.id.listPrice);
                listName = (TextView) itemView.findViewById(R.id.listName);
                listType = (TextView) itemView.findViewById(R.id.listType);
                reviewCount = (TextView) itemView.findViewById(R.id.reviewCount);
                mainLay = (LinearLayout) itemView.findViewById(R.id.mainLay);
                hourlyLay = (LinearLayout) itemView.findViewById(R.id.hourlyLay);
                reviewLay = (LinearLayout) itemView.findViewById(R.id.reviewLay);
                ratingBar = (CustomRatingBar)itemView.findViewById(R.id.ratingBar);
                ratingBar.setIndicator(true);
                listImage.getLayoutParams().height = imageHeight;
                mainLay.setOnClickListener(this);
                like.setOnClickListener(this);
            }

            @Override
            public void onClick(final View v) {
                switch (v.getId()){
                    case R.id.mainLay:
                        if(Items.size() > 0){
                            MeetDocApplication.preventMultipleClick(mainLay);
                            isIntentNext = true;
                            Intent listIntent = new Intent(getActivity(), PlaceDetail.class);
                            listIntent.putExtra("list_id", Items.get(getAdapterPosition() - 1).get("list_id"));
                            listIntent.putExtra("list_name", Items.get(getAdapterPosition() - 1).get("list_name"));
                            startActivity(listIntent);
                        }
                        break;
                    case R.id.like:
                        MeetDocApplication.preventMultipleClick(like);
                        Intent saveIntent = new Intent(getActivity(), AddWishList.class);
                        saveIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        saveIntent.putExtra("from", "search");
                        saveIntent.putExtra("position", getAdapterPosition()-1);
                        saveIntent.putExtra("list_id", Items.get(getAdapterPosition() - 1).get("list_id"));
                        startActivity(saveIntent);
                        break;
                }
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            /**
             * The header shows only the search title line; the plain page title is hidden.
             */
            TextView pageTitle,pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        /**
         * The footer only shows a spinner while the next page loads.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return Items.size() + 1 ;
        }
    }
}
