/*
 * Builds the search filter screen. It fetches the available options and upper limits from a
 * server, then lets the user set guest, bedroom, bed and bathroom counts, a price range, an hourly
 * or nightly choice, and checkable lists of property types, room types and amenities. Apply writes
 * the assembled map into Constants.searchData and finishes. Counts and selected ids live in static
 * fields, so they outlive this activity, while the intent's map (data) describes the filter
 * already applied. The three adapters exist only once the response arrives, so setData runs last;
 * back or close calls clearUnApplyFilter to roll selections back toward the applied filter.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.RangeSeekBar;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MoreFilter extends BaseActivity implements View.OnClickListener {

    ImageView back, guestPlus, guestMinus, bedPlus, bedMinus, bedsPlus, bedsMinus, bathsPlus, bathsMinus, hourImage, nightImage;
    /**
     * Selected ids per list. They are static, so choices reappear checked when the screen is
     * reopened. FilterAdapter reads and toggles these lists directly.
     */
    static ArrayList<String> roomId = new ArrayList<>();
    static ArrayList<String> propertyId = new ArrayList<>();
    static ArrayList<String> amenitiesId = new ArrayList<>();
    RecyclerView roomList, amenitiesList, propertyList;
    /**
     * Option rows for the three lists, filled from the response. When a list has more than four
     * entries, an extra row named with R.string.close is appended to serve as the collapse
     * control.
     */
    ArrayList<HashMap<String, String>> propertyAry = new ArrayList<>();
    ArrayList<HashMap<String, String>> roomAry = new ArrayList<>();
    ArrayList<HashMap<String, String>> amenitiesAry = new ArrayList<>();
    /**
     * Output of Apply: a copy of data with every filter key overwritten, which then becomes
     * Constants.searchData.
     */
    HashMap<String, String> filterData = new HashMap<>();
    /**
     * Upper limits from the response under "accommodates", "bedrooms", "beds" and "bathrooms".
     * While this map is empty, every plus button only shows a toast.
     */
    HashMap<String, String> datas = new HashMap<>();
    /**
     * Filter map passed in under Constants.TAG_DATA. It restores price and duration, and decides
     * what clearUnApplyFilter rolls back.
     */
    HashMap<String, String> data = new HashMap<>();
    TextView guest, bedrooms, beds, baths, priceValue, applyFilter, reset;
    String query = "";
    NestedScrollView scrollView;
    AVLoadingIndicatorView loading;
    RelativeLayout bottomLay, hourLay, nightLay;
    LinearLayout priceRangeLay, contentLay;
    /**
     * Price filter as "min-max", updated only when a drag ends; an empty string means no price
     * filter.
     */
    String priceRange = "";
    boolean isHourCheck = false, isNightCheck = false;
    String TAG = "MoreFilter";
    RangeSeekBar seekBar;
    /**
     * Raised once per active filter during Apply and written out as Constants.TAG_FILTER_COUNT.
     */
    int filterCount = 0;
    FilterAdapter propertyAdapter, roomAdapter, amenitiesAdapter;
    public static String searchType = "";
    /**
     * A value of 1 is treated as "no filter" for each count: the minus buttons stop at 1, and
     * Apply counts only values other than 1.
     */
    static int guestCount = 1, bedRoomCount = 1, bedsCount = 1, bathsCount = 1;
    Toast toast;

    /**
     * Wires every view and click handler, builds the price seek bar, then starts the request that
     * fills the lists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_filter);
        // Registered here and again in onResume; onPause unregisters it.
        MeetDocApplication.registerReceiver(this);
        back = findViewById( R.id.close);
        reset = findViewById( R.id.reset);
        priceRangeLay = findViewById( R.id.priceRangeLay);
        roomList = findViewById( R.id.roomList);
        amenitiesList = findViewById( R.id.amenitiesList);
        propertyList = findViewById( R.id.propertyList);
        guest = findViewById(  R.id.guest);
        guestPlus = findViewById( R.id.guestPlus);
        guestMinus = findViewById(R.id.guestMinus);
        bedrooms = findViewById( R.id.bedrooms);
        bedPlus = findViewById( R.id.bedPlus);
        bedMinus = findViewById( R.id.bedMinus);
        beds = findViewById(  R.id.beds);
        bedsPlus = findViewById( R.id.bedsPlus);
        bedsMinus = findViewById( R.id.bedsMinus);
        baths = findViewById( R.id.baths);
        bathsPlus = findViewById( R.id.bathsPlus);
        bathsMinus = findViewById( R.id.bathsMinus);
        priceValue = findViewById( R.id.priceValue);
        applyFilter = findViewById( R.id.applyFilter);
        scrollView=findViewById( R.id.scrollView);
        loading=findViewById( R.id.loadingIndicator);
        bottomLay=findViewById( R.id.bottomLay);
        contentLay=findViewById( R.id.contentLay);
        hourLay=findViewById( R.id.hourLay);
        nightLay=findViewById( R.id.nightLay);
        hourImage=findViewById(R.id.hourImage);
        nightImage=findViewById(R.id.nightImage);

        // In right-to-left layouts the close icon is turned 180 degrees so its arrow points the
        // mirrored way.
        if (MeetDocApplication.isRTL(this))
            back.setRotation(180);
        else
            back.setRotation(0);
        back.setVisibility(View.VISIBLE);
        reset.setVisibility(View.VISIBLE);

        // With nested scrolling off, the three lists scroll as part of the outer NestedScrollView
        // instead of on their own.
        roomList.setNestedScrollingEnabled(false);
        amenitiesList.setNestedScrollingEnabled(false);
        propertyList.setNestedScrollingEnabled(false);

        // The intent must carry extras, with a HashMap under Constants.TAG_DATA; setData and
        // clearUnApplyFilter read this map without a null check.
        query = getIntent().getExtras().getString("query");
        data = (HashMap<String, String>) getIntent().getExtras().get(Constants.TAG_DATA);
        Log.d(TAG,"data: "+data);

        // The range runs from 0 to 10000 and starts fully open; 10000 is shown as "10000+" as an
        // open top bucket.
        seekBar = new RangeSeekBar<>(0, 10000, this);
        seekBar.setNotifyWhileDragging(true);
        seekBar.setSelectedMinValue(0);
        seekBar.setSelectedMaxValue(10000);
        priceValue.setText("0 - 10000+");
        seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
                // Example: thumbs at 500 and 10000 show "500 - 10000+"; thumbs at 500 and 8000
                // show "500 - 8000".
                if (maxValue > 9999) {
                    priceValue.setText(Integer.toString(minValue) + " - " + Integer.toString(maxValue) + "+");
                } else {
                    priceValue.setText(Integer.toString(minValue) + " - " + Integer.toString(maxValue));
                }
                // The label follows the drag live, but priceRange is stored only once the drag
                // ends, e.g. "500-8000".
                if (!bar.isDragging())
                    priceRange = minValue + "-" + maxValue;
            }
        });
        priceRangeLay.addView(seekBar);

        applyFilter.setOnClickListener(this);
        back.setOnClickListener( this);
        guestPlus.setOnClickListener(this);
        guestMinus.setOnClickListener(this);
        bedPlus.setOnClickListener(this);
        bedMinus.setOnClickListener(this);
        bedsPlus.setOnClickListener(this);
        bedsMinus.setOnClickListener(this);
        bathsPlus.setOnClickListener(this);
        bathsMinus.setOnClickListener(this);
        reset.setOnClickListener(this);
        nightLay.setOnClickListener(this);
        hourLay.setOnClickListener(this);
        // Content and the bottom bar stay hidden until this request answers.
        getApiDatas();
    }

    /**
     * Restores the applied price and duration from data. Run only from onResponse, after all three
     * adapters exist, because it notifies each one. Example: "200-10000" splits into 200 and
     * 10000, sets both thumbs and priceRange, and shows "200 - 10000+". The value must be two
     * integers joined by '-'.
     */
    private void setData() {
        Log.d(TAG,"setData: "+data);
        if (data.containsKey("price_range")&&!data.get("price_range").equals("")){
            String[] ranges=data.get("price_range").split("-");
            seekBar.setSelectedMinValue(Integer.parseInt(ranges[0]));
            seekBar.setSelectedMaxValue(Integer.parseInt(ranges[1]));
            priceRange=data.get("price_range");
            if (ranges[1].equalsIgnoreCase("10000")){
                ranges[1]=ranges[1]+"+";
            }
            priceValue.setText(ranges[0] + " - " + ranges[1]);
        }
        // "pernight" checks the nightly box; any other non-empty value checks the hourly box.
        if (data.containsKey("duration_type")&&!data.get("duration_type").equals("")){
            if (data.get("duration_type").equalsIgnoreCase("pernight")){
                isNightCheck=true;
                nightImage.setImageResource(R.drawable.primary_checkbox);
            }else {
                isHourCheck=true;
                hourImage.setImageResource(R.drawable.primary_checkbox);
            }
        }
        // Rebinds every row so its checkbox matches the static id lists.
        propertyAdapter.notifyDataSetChanged();
        roomAdapter.notifyDataSetChanged();
        amenitiesAdapter.notifyDataSetChanged();
    }

    /**
     * Posts with no parameters and shows the loading indicator until the answer arrives.
     * onResponse fills limits and lists, builds the adapters, then calls setData.
     */
    private void getApiDatas() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://app.example/api/adminlistingproperties",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: " + response);
                        contentLay.setVisibility(View.VISIBLE);
                        bottomLay.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                        ApiParsing apiParsing = new ApiParsing(MoreFilter.this);
                        ApiParsing.getAdminListing adminListing = apiParsing.new getAdminListing();
                        // ApiParsing.getAdminListing turns the same response into the limits map
                        // here and into each list below.
                        datas.putAll(adminListing.getDatas(response));
                        // The counters show the static values, so counts chosen on an earlier
                        // visit reappear rather than 1.
                        if (datas.size() > 0) {

                            guest.setText(String.valueOf(guestCount)); //set guest
                            bedrooms.setText(String.valueOf(bedRoomCount)); //set bedrooms
                            beds.setText(String.valueOf(bedsCount)); //set beds
                            baths.setText(String.valueOf(bathsCount)); //set baths
                        }
                        // Example: six home types become seven rows, with the close row at index
                        // 6. With four or fewer, no row is added and every item shows.
                        propertyAry.addAll(adminListing.getProperty(response, "home_type"));
                        Logger.v(TAG, "propertyAry=" + propertyAry);
                        if (propertyAry.size() > 4) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("name", getString(R.string.close));
                            propertyAry.add(data);
                        }
                        // Each setXAdapter creates a fresh adapter over its list.
                        setPropertyAdapter();
                        roomAry.addAll(adminListing.getProperty(response, "room_type"));
                        Logger.v(TAG, "roomAry=" + roomAry);
                        if (roomAry.size() > 4) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("name", getString(R.string.close));
                            roomAry.add(data);
                        }
                        setRoomAdapter();
                        amenitiesAry.addAll(adminListing.getProperty(response, "common_amenities"));
                        Logger.v(TAG, "amenitiesAry=" + amenitiesAry);
                        if (amenitiesAry.size() > 4) {
                            HashMap<String, String> data = new HashMap<>();
                            data.put("name", getString(R.string.close));
                            amenitiesAry.add(data);
                        }
                        setAmenitiesAdapter();
                        // Must stay last: it notifies the adapters created just above.
                        setData();
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged; the content stays hidden and the indicator
                        // keeps showing.
                        Logger.e("Login Error", "Error: " + error.getMessage());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        contentLay.setVisibility(View.GONE);
        bottomLay.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // 20-second timeout and zero retries, so a timeout goes straight to the error listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(postRequest);


    }

    /**
     * Each call builds a new FilterAdapter, so the list starts collapsed again. resetData relies
     * on this to redraw rows after clearing selections. The "common_amenities" tag ties rows to
     * amenitiesId.
     */
    public void setAmenitiesAdapter() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        amenitiesList.setLayoutManager(mLayoutManager);
        amenitiesAdapter = new FilterAdapter(this, amenitiesAry, "common_amenities");
        amenitiesList.setAdapter(amenitiesAdapter);
    }

    public void setRoomAdapter() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        roomList.setLayoutManager(mLayoutManager);
        roomAdapter = new FilterAdapter(this, roomAry, "room_type");
        roomList.setAdapter(roomAdapter);
    }

    public void setPropertyAdapter() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        propertyList.setLayoutManager(mLayoutManager);
        // The tag "property_type" links these rows to propertyId, though the rows come from the
        // response's "home_type" entries.
        propertyAdapter = new FilterAdapter(this, propertyAry, "property_type");
        propertyList.setAdapter(propertyAdapter);
    }

    /**
     * Shows one option list as checkable rows, tied to one static id list by the from tag. Until
     * expanded, only the first four rows plus a "show all" row are shown.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {

        ArrayList<HashMap<String, String>> Items;
        Context mContext;
        String from = "";
        /**
         * False means collapsed. A "show all" click sets it and the close row clears it; each
         * change rebinds every row.
         */
        boolean moreEnabled = false;

        public FilterAdapter(Context context, ArrayList<HashMap<String, String>> Items, String from) {
            this.mContext = context;
            this.Items = Items;
            this.from = from;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listing_type_items, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            try {
                final HashMap<String, String> map = Items.get(position);
                String id = map.get("id");
                // When collapsed, the row at index 4 is drawn as "show all" whatever its own data,
                // with no checkbox. Example: seven items collapsed show rows 0-3 plus "show all";
                // expanded they show all seven, with "close" last.
                if (position == 4 && !moreEnabled) {
                    holder.typeName.setText(getString(R.string.show_all));
                    holder.typeName.setTextColor(ContextCompat.getColor(mContext, R.color.accent));
                    holder.typeCheckImage.setVisibility(View.INVISIBLE);
                } else if (map.get("name").equals(getString(R.string.close))) {
                    holder.typeName.setText(getString(R.string.close));
                    holder.typeName.setTextColor(ContextCompat.getColor(mContext, R.color.accent));
                    holder.typeCheckImage.setVisibility(View.INVISIBLE);
                } else {
                    holder.typeName.setText(map.get("name"));
                    holder.typeName.setTextColor(ContextCompat.getColor(mContext, R.color.primary_text));
                    holder.typeCheckImage.setVisibility(View.VISIBLE);
                }
                // The from tag picks which static list marks this row checked. The close row has
                // no "id", so it never matches.
                if (from.equals("property_type")) {
                    if (propertyId.contains(id)) {
                        holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                } else if (from.equals("room_type")) {
                    if (roomId.contains(id)) {
                        holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                } else if (from.equals("common_amenities")) {
                    if (amenitiesId.contains(id)) {
                        holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                }

                // The listener captures position and map from this bind; the notifyDataSetChanged
                // calls below rebind rows so these stay current.
                holder.mainLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // "Show all" is recognised by index 4 plus its displayed text, since that
                        // row's map holds an ordinary option.
                        if (position == 4 && holder.typeName.getText().toString().equalsIgnoreCase(getString(R.string.show_all))) {
                            moreEnabled = true;
                            notifyDataSetChanged();
                        } else if (map.get("name").equals(getString(R.string.close))) {
                            moreEnabled = false;
                            notifyDataSetChanged();
                        } else {
                            // A toggle updates the list and the icon in place without notifying,
                            // so other rows are not redrawn.
                            if (from.equals("property_type")) {
                                if (propertyId.contains(id)) {
                                    propertyId.remove(id);
                                    holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                                } else {
                                    propertyId.add(id);
                                    holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                                }
                            } else if (from.equals("room_type")) {
                                if (roomId.contains(id)) {
                                    roomId.remove(id);
                                    holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                                } else {
                                    roomId.add(id);
                                    holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                                }
                            } else if (from.equals("common_amenities")) {
                                if (amenitiesId.contains(id)) {
                                    amenitiesId.remove(id);
                                    holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                                } else {
                                    amenitiesId.add(id);
                                    holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                                }
                            }

                        }
                    }
                });
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Example: three items give 3 rows. Five items grow to six with the close row, and
            // collapsed show 5 (four options plus "show all").
            if (Items.size() > 4 && !moreEnabled)
                return 5;
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView typeName;
            RelativeLayout mainLay;
            ImageView typeCheckImage;

            public MyViewHolder(View view) {
                super(view);
                typeName = view.findViewById( R.id.typeName);
                mainLay = view.findViewById( R.id.mainLay);
                typeCheckImage = view.findViewById( R.id.typeCheckImage);
                typeCheckImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                }
            }
        }
    }

    /**
     * Runs when the screen is left without applying. If no filter was applied (no filter-count
     * key), everything is cleared. Otherwise each setting whose applied value is the default ("1"
     * or empty) is rolled back, while settings applied with other values keep the user's edits.
     * Example: applied bedrooms "1", raised to 3, then back: bedRoomCount returns to 1.
     */
    private void clearUnApplyFilter() {
        if (data.get(Constants.TAG_FILTER_COUNT) == null) {
            clearData();
        } else {
            if (data.get("accommodates") != null && data.get("accommodates").equalsIgnoreCase("1")) {
                if (guestCount != 1) {
                    guestCount = 1;
                }
            }
            if (data.get("bathrooms") != null && data.get("bathrooms").equalsIgnoreCase("1")) {
                if (bathsCount != 1) {
                    bathsCount = 1;
                } }
            if (data.get("beds") != null && data.get("beds").equalsIgnoreCase("1")) {
                if (bedsCount != 1) {
                    bedsCount = 1;
                }
            }
            if (data.get("bedrooms") != null && data.get("bedrooms").equalsIgnoreCase("1")) {
                if (bedRoomCount != 1) {
                    bedRoomCount = 1;
                }
            }
            // Both duration flags are cleared only when the applied duration was empty.
            if (data.get("duration_type") != null && data.get("duration_type").equals("")) {
                if (isHourCheck || isNightCheck) {
                    isHourCheck = false;
                    isNightCheck = false;
                }
            }
            if (data.get("property_type") != null && data.get("property_type").equals("")) {
                if (!propertyId.isEmpty()) {
                    propertyId.clear();
                }
            }
            if (data.get("room_type") != null && data.get("room_type").equals("")) {
                if (!roomId.isEmpty()) {
                    roomId.clear();
                }
            }
            if (data.get("amenities") != null && data.get("amenities").equals("")) {
                if (!amenitiesId.isEmpty()) {
                    amenitiesId.clear();
                }
            }
            if (data.get("price_range") != null && data.get("price_range").equals("")) {
                if (!priceRange.equalsIgnoreCase("")) {
                    priceRange = "";
                }
            }

        }
    }

    /**
     * Restores every default and redraws it, keeping the screen open: counts 1, no selected ids,
     * both duration boxes unchecked, price fully open.
     */
    public void resetData() {
        guestCount = 1;
        bedRoomCount = 1;
        bedsCount = 1;
        bathsCount = 1;
        propertyId.clear();
        roomId.clear();
        amenitiesId.clear();

        if (isHourCheck) {
            isHourCheck = false;
            hourImage.setImageResource(R.drawable.square_check_box);
        }
        if (isNightCheck) {
            isNightCheck = false;
            nightImage.setImageResource(R.drawable.square_check_box);
        }
        // price_range is also dropped from data, so the incoming map no longer holds the earlier
        // price.
        data.remove("price_range");
        priceRange = "";
        seekBar.setSelectedMinValue(0);
        seekBar.setSelectedMaxValue(10000);
        // New adapters redraw every list collapsed and unchecked, since the id lists are empty
        // now.
        setPropertyAdapter();
        setAmenitiesAdapter();
        setRoomAdapter();
        priceValue.setText("0 - 10000+");
        guest.setText(" " + guestCount);
        bedrooms.setText(" " + bedRoomCount);
        beds.setText(" " + bedsCount);
        baths.setText(" " + bathsCount);
    }

    /**
     * Resets state only, without touching any view, because it runs as the screen is closing.
     */
    public void clearData() {
        guestCount = 1;
        bedRoomCount = 1;
        bedsCount = 1;
        bathsCount = 1;
        propertyId.clear();
        roomId.clear();
        amenitiesId.clear();
        priceRange = "";
        isHourCheck = false;
        isNightCheck = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterReceiver(this);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * super finishes the activity first; the rollback then only changes static state, which the
     * next visit shows.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        clearUnApplyFilter();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The two duration boxes toggle on their own; both checked or both unchecked give an
            // empty duration_type on Apply.
            case R.id.nightLay:
                if (!isNightCheck) {
                    isNightCheck = true;
                    nightImage.setImageResource(R.drawable.primary_checkbox);
                } else {
                    isNightCheck = false;
                    nightImage.setImageResource(R.drawable.blank_checkbox);
                }
                break;
            case R.id.hourLay:
                if (!isHourCheck) {
                    isHourCheck = true;
                    hourImage.setImageResource(R.drawable.primary_checkbox);
                } else {
                    isHourCheck = false;
                    hourImage.setImageResource(R.drawable.blank_checkbox);
                }
                break;
            case R.id.guestPlus:
                // Raises the count only below the server limit. Example: "accommodates" "4" and
                // guestCount 4 shows a toast naming the 4-guest limit instead.
                if (datas.size() > 0 && guestCount < Integer.parseInt(datas.get("accommodates"))) {
                    guestCount = guestCount + 1;
                    guest.setText(String.valueOf(guestCount));
                } else {
                    MeetDocApplication.normalToast(this, getString(R.string.you_can_add) + " " + datas.get("accommodates") + " " + getString(R.string.guests));
                }
                break;
            case R.id.guestMinus:
                // Counts never drop below 1, the value Apply treats as no filter.
                if (1 < guestCount) {
                    guestCount = guestCount - 1;
                    guest.setText(String.valueOf(guestCount));
                }
                break;
            case R.id.bedPlus:
                if (datas.size() > 0 && bedRoomCount < Integer.parseInt(datas.get("bedrooms"))) {
                    bedRoomCount = bedRoomCount + 1;
                    bedrooms.setText(String.valueOf(bedRoomCount));
                } else {
                    MeetDocApplication.normalToast(this, getString(R.string.you_can_add) + " " + datas.get("bedrooms") + " " + getString(R.string.bedrooms));
                }
                break;
            case R.id.bedMinus:
                if (1 < bedRoomCount) {
                    bedRoomCount = bedRoomCount - 1;
                    bedrooms.setText(String.valueOf(bedRoomCount));
                }
                break;
            case R.id.bedsPlus:
                if (datas.size() > 0 && bedsCount < Integer.parseInt(datas.get("beds"))) {
                    bedsCount = bedsCount + 1;
                    beds.setText(String.valueOf(bedsCount));
                } else {
                    MeetDocApplication.normalToast(this, getString(R.string.you_can_add) + " " + datas.get("beds") + " " + getString(R.string.beds));
                }
                break;
            case R.id.bedsMinus:
                if (1 < bedsCount) {
                    bedsCount = bedsCount - 1;
                    beds.setText(String.valueOf(bedsCount));
                }
                break;
            case R.id.bathsPlus:
                if (datas.size() > 0 && bathsCount < Integer.parseInt(datas.get("bathrooms"))) {
                    bathsCount = bathsCount + 1;
                    baths.setText(String.valueOf(bathsCount));
                } else {
                    MeetDocApplication.normalToast(this, getString(R.string.you_can_add) + " " + datas.get("bathrooms") + " " + getString(R.string.bathrooms));
                }
                break;
            case R.id.bathsMinus:
                if (1 < bathsCount) {
                    bathsCount = bathsCount - 1;
                    baths.setText(String.valueOf(bathsCount));
                }
                break;
            // Leaving without applying rolls back unapplied edits before finishing.
            case R.id.close:
                MeetDocApplication.preventMultipleClick(back);
                clearUnApplyFilter();
                finish();
                break;
            case R.id.applyFilter:
                MeetDocApplication.preventMultipleClick(applyFilter);
                Log.d(TAG,"data "+data);
                // Starting from a copy of data carries over any other keys the caller passed in.
                filterData.clear();
                filterData.putAll(data);
                // A label at the full range "0 - 10000+" means no price limit, so the stored range
                // is dropped even if it was set.
                if (priceValue.getText().equals("0 - 10000+")) {
                    priceRange = "";
                }
                filterData.put("price_range", priceRange);
                filterData.put("bedrooms", Integer.toString(bedRoomCount));
                filterData.put("beds", Integer.toString(bedsCount));
                filterData.put("bathrooms", Integer.toString(bathsCount));
                filterData.put("accommodates", Integer.toString(guestCount));
                filterData.remove("property_type");
                filterData.remove("room_type");
                filterData.remove("amenities");
                // The list's bracketed text is stripped to a plain list. Example: propertyId [3,
                // 7] gives "[3, 7]", stored as "3, 7".
                filterData.put("property_type", propertyId.toString().replaceAll("\\[|\\]",""));
                filterData.put("room_type", roomId.toString().replaceAll("\\[|\\]",""));
                filterData.put("amenities", amenitiesId.toString().replaceAll("\\[|\\]",""));
                // Exactly one checked box picks "perhour" or "pernight"; otherwise the value is
                // empty.
                if (isHourCheck && !isNightCheck) {
                    filterData.put("duration_type", "perhour");
                } else if (isNightCheck && !isHourCheck) {
                    filterData.put("duration_type", "pernight");
                } else {
                    filterData.put("duration_type", "");
                }
                SearchFragment.fromSearch = true;
                // One is added per active filter. Example: 3 guests, two property ids and nightly
                // only give a count of 3.
                if (guestCount != 1) {
                    filterCount=filterCount+1;
                }
                if (bedRoomCount != 1) {
                    filterCount=filterCount+1;
                }
                if (bedsCount != 1) {
                    filterCount=filterCount+1;
                }
                if (bathsCount != 1) {
                    filterCount=filterCount+1;
                }
                if (!filterData.get("price_range").equals("")) {
                    filterCount=filterCount+1;
                }
                if (!propertyId.isEmpty()) {
                    filterCount=filterCount+1;
                }
                if (!roomId.isEmpty()) {
                    filterCount=filterCount+1;
                }
                if (!amenitiesId.isEmpty()) {
                    filterCount=filterCount+1;
                }

                if (!filterData.get("duration_type").equals("")){
                    filterCount=filterCount+1;
                }
                // A zero count removes the key, which clearUnApplyFilter reads on the next visit
                // as "nothing applied".
                if (filterCount != 0) {
                    filterData.put(Constants.TAG_FILTER_COUNT, Integer.toString(filterCount));
                } else {
                    filterData.remove(Constants.TAG_FILTER_COUNT);
                }
                // The old map is emptied, then the shared reference is pointed at filterData.
                Constants.searchData.clear();
                Constants.searchData = filterData;
                Log.d(TAG,"filterData: "+Constants.searchData);
                finish();
                break;
            // Reset clears the screen but does not finish; Apply is still needed to publish the
            // cleared filter.
            case R.id.reset:
                MeetDocApplication.preventMultipleClick(reset);
                resetData();
                break;
        }
    }
}
