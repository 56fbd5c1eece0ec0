/*
 * Shows the details of one hospital. On creation it reads the hospital id and name from the
 * launching intent, hides the scroll content behind a loading indicator and posts one details
 * request. The response callback fills the shared hosdetails map and the three row lists. setData
 * then binds the header views and attaches one adapter per list, and the share button later reads
 * the share URL from the same map. Location rows open a maps app at that row's coordinates.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalDetailActivity extends BaseActivity implements View.OnClickListener {
    ImageView backImg, shareImg;
    RoundedImageView logoImage;
    RecyclerView insuranceview, specialityview, locationview;
    TextView nameTxt, descTxt;
    NestedScrollView scrollview;
    LocationAdapter locationAdapter;
    InsuranceAdapter insuranceAdapter, specialityAdapter;
    /**
     * Row data for the three recycler views, one map of string fields per row. The response
     * callback is the only code that adds to them, and setData passes them to the adapters by
     * reference.
     */
    ArrayList<HashMap<String, String>> insurancelist = new ArrayList<>();
    ArrayList<HashMap<String, String>> specialitylist = new ArrayList<>();
    ArrayList<HashMap<String, String>> locationlist = new ArrayList<>();
    /**
     * hospital_id is sent as a request parameter and name is shown on every location row. Both
     * come from intent extras, and getStringExtra gives null for an absent extra.
     */
    String hospital_id = "", name ="";
    AVLoadingIndicatorView loading;
    String TAG = HospitalDetailActivity.class.getSimpleName();
    /**
     * Holds the scalar fields of a successful response under the same keys as the JSON. It stays
     * empty until that response arrives, so get returns null for every key before then.
     */
    HashMap<String, String> hosdetails = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospital_details);
        backImg = findViewById(R.id.back);
        logoImage = findViewById(R.id.logo);
        shareImg = findViewById(R.id.share);
        nameTxt = findViewById(R.id.hos_name);
        descTxt = findViewById(R.id.des);
        scrollview = findViewById(R.id.scrollView);
        loading = findViewById(R.id.loadingIndicator);
        insuranceview = findViewById(R.id.insurancelist);
        specialityview = findViewById(R.id.specialityview);
        locationview = findViewById(R.id.locationview);
        backImg.setVisibility(View.VISIBLE);
        shareImg.setVisibility(View.VISIBLE);
        // The content stays hidden and the indicator shown until a request callback swaps them.
        scrollview.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        hospital_id = getIntent().getStringExtra("hospital_id");
        name =  getIntent().getStringExtra("hospital_name");
        // In right-to-left layouts the back arrow is turned 180 degrees so that it points the
        // other way.
        if (MeetDocApplication.isRTL(this)){
            backImg.setRotation(180);
        }else {
            backImg.setRotation(0);
        }
        backImg.setOnClickListener(this);
        shareImg.setOnClickListener(this);
        // The request is sent once per onCreate, so a recreated activity fetches the data again.
        getDatas();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.share:
                MeetDocApplication.preventMultipleClick(shareImg);
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                // The shared text is only the share URL from the last successful response. Before
                // one arrives the key is absent and the extra is null.
                i.putExtra(Intent.EXTRA_TEXT, hosdetails.get("share_url"));
                Log.d("ShareURL", "onClick: "+ hosdetails.get("share_url"));
                startActivity(Intent.createChooser(i,"Share"));
                break;
        }
    }

    /**
     * Called only after a successful response has filled hosdetails and the lists. It binds the
     * name and description, shows the placeholder for an empty image URL and otherwise loads the
     * URL with the placeholder shown meanwhile. It then builds the adapters: insurances in a
     * vertical list, specialities in a two-column grid with the same adapter class, and locations
     * in a vertical list.
     */
    public void setData(){
        nameTxt.setText(hosdetails.get("hospital_name"));
        descTxt.setText(hosdetails.get("description"));
        if (hosdetails.get("image").equalsIgnoreCase("")) {
            logoImage.setImageResource(R.drawable.doctorplaceholder);
        } else {
            Picasso.get().load(hosdetails.get("image")).placeholder(R.drawable.doctorplaceholder).centerCrop().fit().into(logoImage);
        }
        insuranceAdapter = new InsuranceAdapter(this,insurancelist);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        insuranceview.setLayoutManager(mLayoutManager);
        insuranceview.setAdapter(insuranceAdapter);
        specialityAdapter = new InsuranceAdapter(this,specialitylist);
        // Two columns: six specialities fill three rows, and five fill three rows with the last
        // one half empty.
        specialityview.setLayoutManager(new GridLayoutManager(this, 2));
        specialityview.setAdapter(specialityAdapter);
        locationAdapter = new LocationAdapter(this,locationlist);
        RecyclerView.LayoutManager mLayoutManager1 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        locationview.setLayoutManager(mLayoutManager1);
        locationview.setAdapter(locationAdapter);
    }

    /**
     * Builds a form-encoded POST carrying the user id, hospital id and language, then queues it on
     * the application's request queue. Volley delivers the response and error callbacks on the
     * main thread, so they can touch views directly.
     */
    private void getDatas() {
        StringRequest sr = new StringRequest(Request.Method.POST, "https://clinic-api.example/api/hospitaldetails", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // These lines run before the status check. Every reply that reaches this callback
                // leaves the indicator hidden and the content shown, even for a false or error
                // status.
                loading.setVisibility(View.GONE);
                scrollview.setVisibility(View.VISIBLE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger.v(TAG, "response==" + "hospitaldetails" + " " + jsonObject);
                    String status = DefensiveClass.optString(jsonObject,"status");
                    // Status is compared as text. "true" fills the data, while "false" and "error"
                    // show the server message in two different dialogs. Any other value does
                    // nothing more.
                    if (status.equalsIgnoreCase("true")) {
                        scrollview.setVisibility(View.VISIBLE);
                        // getJSONObject throws when result is missing. That lands in the
                        // JSONException catch and skips setData.
                        JSONObject result = jsonObject.getJSONObject("result");
                        String hospital_id = DefensiveClass.optString(result, "hospital_id");
                        String hospital_name = DefensiveClass.optString(result, "hospital_name");
                        String description = DefensiveClass.optString(result,"description");
                        String image = DefensiveClass.optString(result, "image");
                        String share_url = DefensiveClass.optString(result,"share_url");
                        hosdetails.put("hospital_id",hospital_id);
                        hosdetails.put("hospital_name",hospital_name);
                        hosdetails.put("description",description);
                        hosdetails.put("share_url",share_url);
                        hosdetails.put("image",image);
                        JSONArray insurances;
                        // Each of the three arrays is optional. A missing key becomes an empty
                        // array, so its loop runs zero times.
                        if (result.has("insurance")){
                            insurances = result.getJSONArray("insurance");
                        }else
                            insurances = new JSONArray();
                        // Each element must carry name and id, because getString throws on a
                        // missing key. That stops parsing midway: rows added so far stay in the
                        // list, and setData is not called.
                        for (int j=0; j<insurances.length(); j++){
                            HashMap<String, String> p = new HashMap<>();
                            JSONObject js = insurances.getJSONObject(j);
                            p.put("name",js.getString("name"));
                            p.put("id",js.getString("id"));
                            insurancelist.add(p);
                        }
                        JSONArray specialities;
                        if (result.has("speciality")){
                            specialities = result.getJSONArray("speciality");
                        }else {
                            specialities = new JSONArray();
                        }
                        // Specialities are parsed exactly like insurances, into the same name and
                        // id keys, so one adapter class can show both lists.
                        for (int j=0; j<specialities.length(); j++){
                            HashMap<String, String> p = new HashMap<>();
                            JSONObject js = specialities.getJSONObject(j);
                            p.put("name",js.getString("name"));
                            p.put("id",js.getString("id"));
                            specialitylist.add(p);
                        }
                        JSONArray locations;
                        if (result.has("location")){
                            locations = result.getJSONArray("location");
                        }else {
                            locations = new JSONArray();
                        }
                        // Coordinates are kept as the strings received. They are later joined into
                        // the geo URI and the static map URL.
                        for (int j=0; j<locations.length(); j++){
                            HashMap<String, String> p = new HashMap<>();
                            JSONObject js = locations.getJSONObject(j);
                            p.put("location",js.getString("location"));
                            p.put("latitude",js.getString("latitude"));
                            p.put("longitude",js.getString("longitude"));
                            locationlist.add(p);
                        }
                        // setData runs only after all three lists are complete, so each adapter
                        // starts with its full list.
                        setData();
                    } else if (status.equalsIgnoreCase("false")) {
                        MeetDocApplication.showDialog(HospitalDetailActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject,"message"));
                    } else if (status.equalsIgnoreCase("error")) {
                        MeetDocApplication.showErrorDialog(HospitalDetailActivity.this, getString(R.string.alert), DefensiveClass.optString(jsonObject,"message"));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                } catch (NullPointerException e2) {
                    e2.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure hides the indicator but leaves the content hidden. The
                // boolean from checkNetwork is ignored, and only its toast reaches the user.
                loading.setVisibility(View.GONE);
                checkNetwork();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // When no user id is set, the literal "1" is sent in its place.
                if (GetSet.getUserId() == null) {
                    params.put(Constants.TAG_USERID, "1");
                } else {
                    params.put(Constants.TAG_USERID, GetSet.getUserId());
                }
                params.put("hospital_id", hospital_id);
                SharedPreferences langPreferences = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                // The language code comes from the LangPref preferences and defaults to "en" when
                // unset.
                params.put("language", langPreferences.getString("language_code", "en"));
                Log.d(TAG, "getParams: "+ params);
                return params;
            }
        };
        // A 20-second timeout with zero retries: a reply slower than that fails once and goes
        // straight to the error listener.
        sr.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Returns true when the active network is connected or connecting. In every other case,
     * including when no network is active, it shows the network-error toast and returns false.
     */
    private boolean checkNetwork() {
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService(
                Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = conMgr.getActiveNetworkInfo();
        if(info==null||( info.getState() != NetworkInfo.State.CONNECTED && info.getState() != NetworkInfo.State.CONNECTING )){
        }else{
            Log.v("we are connected", "we are connected");
            return true;
        }
        MeetDocApplication.normalToast(this, getString(R.string.neterror));
        return false;
    }

    /**
     * Shows one row per location, using the insurance row layout. getItemViewType returns
     * TYPE_ITEM for every position, and onCreateViewHolder builds a holder only for that type.
     */
    public class LocationAdapter extends RecyclerView.Adapter {
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        Context context;

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle;
            TextView pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);

            }
        }

        /**
         * Uses the insurance row layout with its location part shown and its insurance part
         * hidden. Only the location area listens for taps.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView mapImg;
            TextView locationtxt, hosTxt;
            LinearLayout locationlay;
            RelativeLayout insurancelay;

            public MyViewHolder(View view) {
                super(view);
                locationlay = view.findViewById(R.id.locationlay);
                insurancelay = view.findViewById(R.id.insurancelay);
                mapImg = view.findViewById(R.id.mapimag);
                locationtxt = view.findViewById(R.id.locationtxt);
                hosTxt = view.findViewById(R.id.hos_name);
                locationlay.setVisibility(View.VISIBLE);
                insurancelay.setVisibility(View.GONE);
                locationlay.setOnClickListener(this);
            }
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.locationlay:
                        // Reads the holder's adapter position when the tap happens. For example, a
                        // row with latitude 12.9 and longitude 77.6 gives geo:12.9,77.6.
                        Uri gmmIntentUri = Uri.parse("geo:"+Items.get(getAdapterPosition()).get("latitude")+","+Items.get(getAdapterPosition()).get("longitude"));
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                        // The intent is limited to the Google Maps package. If no installed
                        // activity matches, resolveActivity returns null and the tap does nothing.
                        mapIntent.setPackage("com.google.android.apps.maps");
                        if (mapIntent.resolveActivity(getPackageManager()) != null) {
                            startActivity(mapIntent);
                        }
                        break;
                }
            }
        }
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View footerView) {
                super(footerView);
                loadingIndicator = footerView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
        /**
         * This is the activity's own locationlist, not a copy, so rows appended there appear after
         * the adapter is set or notified.
         */
        ArrayList<HashMap<String, String>> Items;

        public LocationAdapter(Context context,ArrayList<HashMap<String, String>> list) {
            this.Items = list;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View v;
            // Only TYPE_ITEM inflates a view. Any other type would leave vh null.
            if (viewType == TYPE_ITEM) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.insurance_item, parent, false);
                vh = new MyViewHolder(v);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            if (holder instanceof MyViewHolder) {
                MyViewHolder viewHolder = (MyViewHolder) holder;
                HashMap<String, String> hashMap = Items.get(pos);
                // Every row shows the hospital name from the launching intent, not the name in the
                // response.
                viewHolder.hosTxt.setText(name);
                viewHolder.locationtxt.setText(hashMap.get("location"));
                // Requests a static map image centred on this row's coordinates at zoom 16, sized
                // 200 by 200 pixels, using the key held in Constants.
                String url = "https://maps.googleapis.com/maps/api/staticmap?center="+ hashMap.get("latitude") +","+ hashMap.get("longitude") +"&zoom=16&size=200x200&maptype=roadmap&key="+ Constants.TAG_MAP_KEY;
                Picasso.get().load(url).fit().centerCrop().into(viewHolder.mapImg);
            }
        }

        @Override
        public int getItemCount() {
            // The count reads the shared list directly, so it stays zero until the response adds
            // locations.
            return Items.size();
        }


        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }
    }

}
