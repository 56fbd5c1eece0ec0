/*
 * Shows search results as a horizontally paged strip of cards over a map, with one price marker
 * for each result. onCreate reads the request parameters from the launching intent, attaches an
 * adapter to the shared searchAry list and requests page 0. Each response appends parsed rows to
 * that same list, refreshes the pager and adds markers for the new rows once the map exists;
 * onMapReady adds markers for rows that arrived earlier. Swiping the pager highlights the matching
 * marker, moves the camera and fetches the next page ahead of time. A row's list index, its
 * markerMap key and its pager position are the same number, and the marker click handlers depend
 * on this.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SearchMap extends BaseActivity implements View.OnClickListener,OnMapReadyCallback {
    String TAG="SearchMap",query;
    ImageView back;
    GoogleMap map;
    SupportMapFragment mapView;
    ViewPager viewPager;
    /**
     * positionVisible is the selected pager position that the adapter reads to show the highlight
     * strip; page is the last page requested, and totalPage is derived from the server's result
     * count.
     */
    int positionVisible=0,totalPage=0,page=0,imageWidth,imageHeight,mapWidth,mapHeight,leftPadding,rightPadding,homeCount;
    /**
     * The adapter holds this same list object, so appending rows and calling notifyDataSetChanged
     * is enough to show them in the pager.
     */
    ArrayList<HashMap<String,String>> searchAry=new ArrayList<>();
    /**
     * Request parameters copied from the intent; getParams adds user_id, offset and limit to this
     * map and returns it as the POST body, so those keys stay in the map for later requests.
     */
    HashMap<String,String> mapData=new HashMap<>();
    TextView title;
    Display display;
    /**
     * Keyed by row index in searchAry; changeMarker loops from 0 to size-1, so the keys must run
     * without gaps from 0.
     */
    Map<Integer,Marker> markerMap=new HashMap<>();
    SearchAdapter searchAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_map);
        MeetDocApplication.registerReceiver(this);
        back=findViewById(R.id.back);
        viewPager=findViewById(R.id.viewPager);
        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // leading edge.
        if (MeetDocApplication.isRTL(getBaseContext())) {
            back.setRotation(180);
        }
        else
            back.setRotation(0);
        mapView=(SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.mapView);
        // The map arrives later through onMapReady, so map stays null until then, and every later
        // use of it checks for null.
        mapView.getMapAsync(this);
        query=(String)getIntent().getExtras().get("query");
        // The intent must carry a HashMap under Constants.TAG_DATA that has at least a "url"
        // entry, because getHomeDatas posts to that address.
        mapData.putAll((HashMap<String,String>)getIntent().getExtras().get(Constants.TAG_DATA));
        back.setOnClickListener(this);
        display= getWindowManager(). getDefaultDisplay();

        leftPadding=MeetDocApplication.dpToPx(this,15);
        rightPadding=MeetDocApplication.dpToPx(this,5);
        imageWidth=MeetDocApplication.dpToPx(this,100);
        imageHeight=MeetDocApplication.dpToPx(this,100);
        mapWidth=(display.getWidth()-MeetDocApplication.dpToPx(this,80));
        mapHeight=(display.getHeight()- MeetDocApplication.dpToPx(this,190));

        Logger.v("map","map=="+map);
        if (map != null) {
            map.getUiSettings().setMyLocationButtonEnabled(false);
        }

        try {
            MapsInitializer.initialize(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // loadData has to run before the first request, because the response handler calls
        // notifyDataSetChanged on searchAdapter.
        loadData();
        getHomeDatas(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Load the next page before the user reaches the end of the current one
                if(position % 10==7 && page <totalPage ){
                    // Each block of ten rows triggers the next request at its eighth card:
                    // reaching position 7 with page 0 requests page 1 (offset 10), and position 17
                    // with page 1 requests page 2 (offset 20); page < totalPage stops the requests
                    // after the last page.
                    page++;
                    getHomeDatas(page);
                }
                // positionVisible is set before notifyDataSetChanged, so the rebuilt pages place
                // the highlight on the newly selected card.
                positionVisible= position;
                changeMarker(position);
                // The row's "lat" and "lon" strings are parsed as doubles, so a non-numeric value
                // throws NumberFormatException here.
                double lat = Double.parseDouble(searchAry.get(position).get("lat"));
                double lng = Double.parseDouble(searchAry.get(position).get("lon"));
                CameraUpdate center = CameraUpdateFactory.newLatLng(new LatLng(lat, lng));
                if (map != null)
                    map.animateCamera(center);
                searchAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }
    private void loadData(){
        Logger.v("searchAry","searchAry="+searchAry);
        searchAdapter=new SearchAdapter(this,searchAry);
        viewPager.setAdapter(searchAdapter);
        // The page margin adds rightPadding pixels of space between neighbouring cards.
        viewPager.setPageMargin(rightPadding);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map=googleMap;
        Log.d(TAG, "onMapReady: "+map);
        // Results that arrived before the map was ready get their markers and click handling here.
        if (!searchAry.isEmpty() && markerMap.isEmpty()) {
            map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // Returning false leaves the map's default marker-click behaviour in place
                    // after the pager has moved to that row.
                    viewPager.setCurrentItem( Integer.parseInt(marker.getId().replace("m","")));
                    return false;
                }
            });
            // Starting from page 0 adds a marker for every row fetched so far, whichever pages
            // they came from.
            addMarkers(0);
        }
    }
    private void getHomeDatas(int page) {
        // Posts mapData to its "url" entry; the page argument is captured by getParams and decides
        // the offset.
        StringRequest searchReq=new StringRequest(Request.Method.POST, mapData.get("url"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: "+response);
                ApiParsing apiParsing= new ApiParsing(SearchMap.this);
                ArrayList<HashMap<String,String>> clearList=new ArrayList<>();
                // For the type-search endpoint, the parse mode comes from the "type" entry, and a
                // type other than the three listed adds no rows; any other URL is parsed in
                // "search" mode.
                if(mapData.get("url").equals("https://api.clinic-search.example/api/typesearch")){
                    if(mapData.get("type").equalsIgnoreCase("traverse"))
                        clearList.addAll(apiParsing.getListings(response,"traverse"));
                    else if(mapData.get("type").equalsIgnoreCase("featured"))
                        clearList.addAll(apiParsing.getListings(response,"featured"));
                    else if(mapData.get("type").equalsIgnoreCase("recent"))
                        clearList.addAll(apiParsing.getListings(response,"recent"));
                }else {
                    clearList.addAll(apiParsing.getListings(response,"search"));
                }
                searchAry.addAll(clearList);
                if(searchAry.size()==1){
                    viewPager.beginFakeDrag();
                }
                searchAdapter.notifyDataSetChanged();
                if(!searchAry.isEmpty()) {
                    if(page==0){
                        // The total count is read only from the first response; for example, a
                        // count of 25 gives totalPage = 25/10 + 1 = 3. A non-numeric count throws
                        // NumberFormatException.
                        homeCount= Integer.parseInt(apiParsing.getResultCount());
                        totalPage=homeCount/10+1;
                        // If the map is not ready yet, onMapReady installs the same click listener
                        // later.
                        if (map != null)
                        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                            @Override
                            public boolean onMarkerClick(Marker marker) {
                                // Marker ids have the form "m<index>", which matches the pager position
                                viewPager.setCurrentItem( Integer.parseInt(marker.getId().replace("m","")));
                                return false;
                            }
                        });
                    }
                    // addMarkers starts at page*10, so only the rows from this response get new
                    // markers.
                    addMarkers(page);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged; nothing is added to searchAry.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }){

            @Override
            protected Map<String, String> getParams() {
                // Called when Volley builds the request body; offset is page*10, so page 2 sends
                // offset 20.
                mapData.put("user_id", GetSet.getUserId());
                mapData.put("offset", Integer.toString(page * 10));
                mapData.put("limit", String.valueOf(Constants.OVERALL_LIMIT));
                Log.e(TAG, "search+getParams: " +mapData);
                return mapData;
            }
        };
        // 20-second timeout and zero retries, so a POST that times out is not sent a second time.
        searchReq.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT)
        );
        MeetDocApplication.getInstance().addToRequestQueue(searchReq);
    }


    /**
     * Adds markers for rows page*10 up to the end of the list; with 18 rows and page 1 this covers
     * indexes 10 to 17. Each marker is stored under its row index, matching the pager position.
     */
    private void addMarkers(int page) {
        if (map != null) {
            Drawable buble = this.getResources().getDrawable(R.drawable.bubble_mask);
            IconGenerator iconGenerator= new IconGenerator(this);
            iconGenerator.setBackground(buble);
            iconGenerator.setColor(Color.WHITE);
            // Both arrays are sized for the whole list but are filled only from page*10 upward.
            LatLng[] ltLng = new LatLng[searchAry.size()];
            Bitmap[] bitmaps= new Bitmap[searchAry.size()];
            for (int i = page*10; i <searchAry.size(); i++) {
                HashMap<String, String> latLong = searchAry.get(i);
                LatLng point = new LatLng(Double.parseDouble(latLong.get("lat")),Double.parseDouble(latLong.get("lon")));
                ltLng[i]=point;
                // The label is "currency price", the same text changeMarker draws, so restyling a
                // marker keeps its label.
                bitmaps[i]=iconGenerator.makeIcon(latLong.get("currency")+" "+latLong.get("price"));
                Marker m=map.addMarker(new MarkerOptions().
                        icon(BitmapDescriptorFactory.fromBitmap(bitmaps[i])).position(ltLng[i])
                        .anchor(0.5f, 0.5f));
                markerMap.put(i,m);
                // Center the camera on the first listing
                if(i==0){
                    // Zoom 10 is applied only for row 0, which is only reached on the first page.
                    CameraUpdate center =
                            CameraUpdateFactory.newLatLngZoom(point, 10);
                    map.animateCamera(center);
                }
            }
            Log.d(TAG, "addMarkers: "+markerMap);
            Log.d(TAG, "addMarkers: "+ltLng);
        }
    }
    /**
     * Redraws the icon of every marker: the selected row gets the highlight colour with the white
     * text style, and the others get white with the black text style. The label is rebuilt from
     * searchAry at the same index.
     */
    private void changeMarker(int position) {
        if (map != null) {
            Drawable buble = this.getResources().getDrawable(R.drawable.bubble_mask);
            IconGenerator iconGenerator= new IconGenerator(SearchMap.this);
            iconGenerator.setBackground(buble);
            for (int i = 0; i <markerMap.size(); i++) {
                HashMap<String, String> latLong = searchAry.get(i);
                String value=latLong.get("currency")+" "+latLong.get("price");
                Bitmap bitmaps;
                if(i==position){
                    iconGenerator.setColor(Color.parseColor("#115e68"));
                    iconGenerator.setTextAppearance(R.style.markerWhiteText);
                    bitmaps=iconGenerator.makeIcon(value);
                    markerMap.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(bitmaps));
                }
                else {
                    iconGenerator.setColor(Color.WHITE);
                    iconGenerator.setTextAppearance(R.style.markerBlackText);
                    bitmaps=iconGenerator.makeIcon(value);
                    markerMap.get(i).setIcon(BitmapDescriptorFactory.fromBitmap(bitmaps));
                }

            }
        }
    }
@Override
public void onResume() {
    // The map fragment is resumed and the receiver registered again, matching the unregister in
    // onPause.
    mapView.onResume();
    MeetDocApplication.registerReceiver(this);
    super.onResume();
}
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }
    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterReceiver(this);
    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.back){
            // preventMultipleClick is called on the back button before the activity finishes.
            MeetDocApplication.preventMultipleClick(back);
            finish();
        }
    }
    /**
     * Builds one card for each row of the shared list; every card takes 0.65 of the pager's width,
     * so part of the next card stays visible.
     */
    public class SearchAdapter extends PagerAdapter {
        private Context mContext;
        ArrayList<HashMap<String,String>> datas;
        public SearchAdapter(Context context,ArrayList<HashMap<String,String>> datas) {
            mContext = context;
            this.datas=datas;
        }
        @Override
        public int getCount() {
            return datas.size();
        }
        @Override
        public float getPageWidth(int position) {
            return 0.65f;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.search_map_items, collection, false);
            RoundedImageView listImage = layout.findViewById(R.id.listImage);
            TextView listPrice = (TextView) layout.findViewById(R.id.listPrice);
            TextView listName = (TextView) layout.findViewById(R.id.listName);
            TextView listType = (TextView) layout.findViewById(R.id.listType);
            RelativeLayout mainLay = layout.findViewById(R.id.mainLay);
            LinearLayout greenlay=layout.findViewById(R.id.greenlay);
            HashMap<String,String> result=datas.get(position);
            // Only the last card gets end padding, so it doesn't sit flush against the screen edge
            // when scrolled fully.
            if(position == datas.size() - 1){
                mainLay.setPadding(0,0, leftPadding, 0);
            }
            // fit() and centerCrop() scale the downloaded image to the view's bounds, cropping the
            // overflow.
            Picasso.get().load(result.get("image_url")).fit().centerCrop().into(listImage);
            listPrice.setText(result.get("currency")+" "+result.get("price"));
            listName.setText(result.get("list_name"));
            listType.setText(result.get("room_type")+"/"+result.get("property_type"));
            // This replaces the text set above with currency, price and the translated
            // duration_type.
            listPrice.setText(result.get("currency")+" "+result.get("price")+" "+ MeetDocApplication.translateString(SearchMap.this,result.get("duration_type"),"duration_type"));
            mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click handler captures this card's position and opens PlaceDetail with
                    // that row's list_id and list_name.
                    if(datas.size()> 0){
                        MeetDocApplication.preventMultipleClick(mainLay);
                        Intent placeList = new Intent(SearchMap.this, PlaceDetail.class);
                        placeList.putExtra("list_id",datas.get(position).get("list_id"));
                        placeList.putExtra("list_name",datas.get(position).get("list_name"));
                        startActivity(placeList);
                    }

                }
            });
            // Only the card at positionVisible shows the highlight strip; because every page is
            // rebuilt on each change, a single card shows it at a time.
            if (positionVisible == position) {
                greenlay.setVisibility(View.VISIBLE);
            } else {
                greenlay.setVisibility(View.GONE);
            }
            collection.addView(layout, 0);
            return layout;

        }
        @Override
        public void destroyItem(View view, int position, Object o) {
            ((ViewPager) view).removeView((View) o);
        }

        @Override
        public int getItemPosition(Object object){
            // POSITION_NONE makes the ViewPager destroy and rebuild every page on
            // notifyDataSetChanged, which is how new rows and the moved highlight reach cards
            // already on screen.
            return POSITION_NONE;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no state across recreation of the activity.
            return null;
        }

    }

}
