/*
 * Shows a searchable list of hospitals loaded from the backend, lets the user pick one and then
 * one of its locations, and returns the choice to the calling screen as an activity result.
 * getList posts one request and fills two lists: tempList keeps the full fetched set, while
 * hospitalDetailList is what the adapter shows, so the search watcher rebuilds the shown list from
 * tempList on every edit. Tapping a row stores the hospital in the activity's fields and opens a
 * location picker with request code 11. That picker's result fills location_id, which the apply
 * button needs before it returns. Adding a new hospital goes through request code 5 and returns at
 * once with that hospital.
 */
package com.pritario.app.meetdoc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitalListActivity extends BaseActivity implements View.OnClickListener {

    AVLoadingIndicatorView loading;
    RecyclerView recyclerView;
    ImageView back;
    TextView title, apply;
    EditText searchEdit;
    LinearLayout emptylay;
    RelativeLayout arabicLay, englishLay, frenchLay;
    /**
     * The list the adapter is bound to. It is only cleared and refilled in place, never
     * reassigned, so the adapter keeps seeing the same object.
     */
    ArrayList<HashMap<String, String>> hospitalDetailList = new ArrayList<>();
    /**
     * Full, unfiltered result of getList. The search watcher reads from it but never changes it,
     * so clearing the query can restore every row.
     */
    ArrayList<HashMap<String, String>> tempList = new ArrayList<>();
    /**
     * Current selection, shared by the adapter's click handlers, onActivityResult and the apply
     * button. hospital_id can also arrive from the caller's intent, so the matching row starts out
     * checked.
     */
    String waytype = "", hospital = "", hospital_id = "", location_id = "", location_name = "";
    String TAG = getClass().getName();
    TextView addhospital;
    RecyclerViewAdapter adapter;
    SwipeRefreshLayout swipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.language_list);

        recyclerView = findViewById(R.id.recyclerView);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        apply = findViewById(R.id.apply);
        searchEdit = findViewById(R.id.search);
        emptylay = findViewById(R.id.emptylay);
        addhospital = findViewById(R.id.addhospital);
        swipeLayout = findViewById(R.id.swipeLayout);
        swipeLayout.setEnabled(false);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.hospitals));
        loading=(AVLoadingIndicatorView) findViewById(R.id.loading);
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        Intent intent = getIntent();
        // getStringExtra returns null when an extra is missing. With a null hospital_id the
        // adapter's equalsIgnoreCase comparison matches no row, so nothing starts checked.
        waytype = intent.getStringExtra("wayType");
        hospital_id = intent.getStringExtra("hospital_id");
        searchEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(30)});

        // Volley delivers the response later on the main thread, after onCreate has built the
        // adapter below, which onResponse relies on when it calls notifyDataSetChanged.
        getList();
        loading.setVisibility(View.VISIBLE);
        adapter = new RecyclerViewAdapter(HospitalListActivity.this, hospitalDetailList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext(), 1, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);


        back.setOnClickListener(this);
        apply.setOnClickListener(this);
        addhospital.setOnClickListener(this);


        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Case-insensitive substring match against each name. For example, "CITY" keeps
                // both "City Clinic" and "North city hospital".
                ArrayList<HashMap<String, String>> filterList = new ArrayList<>();
                emptylay.setVisibility(View.GONE);
                for (int i = 0; i < tempList.size(); i++) {
                    if (tempList.get(i).get("name").toLowerCase().contains(s.toString().toLowerCase())) {
                        HashMap<String, String> item = new HashMap<>();
                        filterList.add(tempList.get(i));
                    }
                }
                // An empty query restores the full list. Since contains("") is true for every
                // name, filterList would hold every row anyway; this branch also makes sure the
                // list and apply button are shown.
                if (s.toString().equalsIgnoreCase("")) {
                    hospitalDetailList.clear();
                    hospitalDetailList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptylay.setVisibility(View.GONE);
                    apply.setVisibility(View.VISIBLE);
                } else {
                    // When nothing matches, the list and the apply button are hidden together, so
                    // nothing can be applied from an empty view.
                    if (filterList.size() == 0) {
                        emptylay.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        apply.setVisibility(View.GONE);
                    } else {
                        emptylay.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        apply.setVisibility(View.VISIBLE);
                    }
                    hospitalDetailList.clear();
                    hospitalDetailList.addAll(filterList);
                    adapter.notifyDataSetChanged();

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply:
                // A location must be chosen first. location_id is set only by a request-11 result
                // and is reset to "" on every row tap, so picking a hospital and backing out of
                // the location picker keeps apply blocked.
                if (!location_id.equalsIgnoreCase("")) {
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("hospital", hospital);
                    returnIntent.putExtra("hospital_id", hospital_id);
                    returnIntent.putExtra("location_id", location_id);
                    returnIntent.putExtra("name", location_name);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();

                } else
                    Toast.makeText(getApplicationContext(), getString(R.string.choosehoslocat), Toast.LENGTH_SHORT).show();

                break;
            case R.id.back:
                onBackPressed();
                break;
            case R.id.addhospital:
                // Request code 5 is matched in onActivityResult, which passes the added hospital
                // straight back to this screen's caller.
                startActivityForResult(new Intent(HospitalListActivity.this, AddHospital.class), 5);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11 is the location picker started from the adapter. Only RESULT_OK stores a
        // location; a cancel leaves location_id empty, as the row tap left it.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            location_name = data.getStringExtra("name");
            location_id = data.getStringExtra("id");
            Log.e("locationGet", "-" + location_name);
        } else if (requestCode == 5 && resultCode == RESULT_OK) {
            // These locals shadow the activity's selection fields, so this path leaves those
            // fields unchanged.
            String hospital = data.getStringExtra("hospital");
            String hospital_id = data.getStringExtra("hospital_id");
            String location = data.getStringExtra("location");
            String location_id = data.getStringExtra("location_id");
            Log.e("hospitalGet", "-" + location_id);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("hospital_id", hospital_id);
            returnIntent.putExtra("hospital", hospital);
            returnIntent.putExtra("location_id", location_id);
            returnIntent.putExtra("location", location);
            returnIntent.putExtra("type", "addhospital");
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
    }

    /**
     * Posts one request for the first 90 hospitals, with an empty search and the stored language.
     * Each result becomes a map with id, name and locations, where locations is the JSON array
     * kept as text and handed unparsed to the location picker.
     */
    private void getList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/api/gethospital",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "onResponse: " + response);
                            loading.setVisibility(View.GONE);
                            JSONObject obj = new JSONObject(response);
                            // Status "true" fills the lists. Status "error" shows the
                            // application's disabled dialog unless one is already showing. Any
                            // other status shows the server message as a toast.
                            if (DefensiveClass.optString(obj, "status").equalsIgnoreCase("true")) {
                                JSONArray jsonArray = obj.getJSONArray("result");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> item = new HashMap<>();
                                    JSONObject eachobj = jsonArray.getJSONObject(i);
                                    item.put("id", DefensiveClass.optString(eachobj, "id"));
                                    item.put("name", DefensiveClass.optString(eachobj, "name"));
                                    // A hospital with no "locations" key gets an empty array, so
                                    // the picker always receives array text such as "[]".
                                    JSONArray locations = eachobj.has("locations") ? eachobj.getJSONArray("locations") : new JSONArray();
                                    item.put("locations", locations.toString());
                                    // The same map object goes into both lists, so filtering moves
                                    // shared entries around rather than copies.
                                    hospitalDetailList.add(item);
                                    tempList.add(item);
                                }
                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                                if (tempList.size() > 0) {
                                    emptylay.setVisibility(View.GONE);
                                }
                            } else if (DefensiveClass.optString(obj, "status").equalsIgnoreCase("error")) {
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                    MeetDocApplication.disabledDialog(HospitalListActivity.this, DefensiveClass.optString(obj, "message"));
                            } else {
                                MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(obj, "message"));
                            }

                        } catch (JSONException e) {
                            // A parse error part way through leaves the items already added in
                            // both lists. The loading indicator was hidden before parsing began.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("gethospital Error", "Error: " + error.getMessage());
                // On a network failure only the spinner is hidden. The list stays empty, and with
                // pull-to-refresh disabled in onCreate there is no retry from this screen.
                loading.setVisibility(View.GONE);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> jsonParams = new HashMap<>();
                // Fixed paging values: one page from offset 0, up to 90 hospitals, with no
                // server-side search. Filtering happens locally in the text watcher.
                jsonParams.put("offset", "0");
                jsonParams.put("limit", "90");
                jsonParams.put("search", "");
                SharedPreferences languageprefs = getSharedPreferences("LangPref",
                        Context.MODE_PRIVATE);
                // Language code read from the "LangPref" preferences, defaulting to "en" when none
                // was saved.
                String languageCode = languageprefs.getString("language_code", "en");
                jsonParams.put("language", languageCode);
                Log.e("inputparam", "-" + jsonParams);
                return jsonParams;
            }
        };
        // 20-second timeout with zero retries, so a slow or failed request is not sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }

    //=============================== Adapter Class ====================================================//
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        Context context;

        /**
         * Holds the activity's hospitalDetailList, so changes made by the search watcher show up
         * after a notify.
         */
        private ArrayList<HashMap<String, String>> Items;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> data) {
            this.Items = data;
            this.context = context;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // getItemViewType always returns TYPE_ITEM, so every holder this adapter builds is a
            // MyViewHolder.
            if (viewType == TYPE_ITEM) {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.language_list_item, parent, false);

                return new MyViewHolder(itemView);

            }

            return null;

        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {

            if (holder1 instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) holder1;
                holder.text.setText(Items.get(position).get("name"));
                // The checked state comes from hospital_id rather than from the view. That way,
                // after notifyDataSetChanged every recycled row redraws to match the current
                // selection.
                if (Items.get(position).get("id").equalsIgnoreCase(hospital_id)) {
                    holder.checkBox.setChecked(true);
                    // The tag keeps the icon state as the text "true" or "false", which the row
                    // click handler reads back to decide between selecting and clearing.
                    holder.chk.setTag("true");
                    holder.chk.setImageResource(R.drawable.primary_checkbox);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.chk.setTag("false");
                    holder.chk.setImageResource(R.drawable.blank_checkbox);
                }
                holder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An unchecked row selects this hospital, drops any earlier location, and
                        // opens the location picker with request code 11 and this row's locations
                        // text.
                        if(holder.chk.getTag().equals("false")){
                            holder.chk.setImageResource(R.drawable.primary_checkbox);
                            holder.chk.setTag("true");
                            hospital = Items.get(position).get("name");
                            hospital_id = Items.get(position).get("id");
                            location_id = "";
                            location_name = "";
                            Intent intent = new Intent(context, HospitaLocation.class);
                            intent.putExtra("data", Items.get(position).get("locations"));
                            startActivityForResult(intent, 11);
                        }else{
                            // Clears the whole selection, including the location. The rebind below
                            // redraws every icon from hospital_id.
                            hospital = "";
                            hospital_id = "";
                            location_id = "";
                            location_name = "";
                            holder.chk.setImageResource(R.drawable.primary_checkbox);
                            holder.chk.setTag("true");
                        }
                        // Rebinds all rows so that a previously selected row redraws unchecked.
                        notifyDataSetChanged();
                    }
                });
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = new HashMap<>();
                        // Same selection rules as the row tap, but driven by the CheckBox's own
                        // toggled state instead of the image tag.
                        if (holder.checkBox.isChecked()) {
                            hospital = Items.get(position).get("name");
                            hospital_id = Items.get(position).get("id");
                            location_id = "";
                            location_name = "";
                            Intent intent = new Intent(context, HospitaLocation.class);
                            intent.putExtra("data", Items.get(position).get("locations"));
                            startActivityForResult(intent, 11);
                        } else {
                            hospital = "";
                            hospital_id = "";
                            location_id = "";
                            location_name = "";
                        }
                        notifyDataSetChanged();

                    }
                });


            }

        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View itemView) {
                super(itemView);
                loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
                // The indicator is made visible as soon as the holder is built.
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle;
            TextView pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = itemView.findViewById(R.id.pageTitleSearch);
                // The search title is shown and the plain title hidden as the holder is built.
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            CheckBox checkBox;
            ImageView chk;
            LinearLayout listlayout;
            TextView text;

            public MyViewHolder(View v) {
                super(v);

                text = v.findViewById(R.id.languagetext);
                checkBox = v.findViewById(R.id.languagecheck);
                chk = v.findViewById(R.id.chk);
                listlayout = v.findViewById(R.id.listlayout);
            }

            /**
             * Removes this holder's row when the clicked view is the cancel view, skipping holders
             * no longer bound. It removes only from Items, so tempList still has the row and
             * clearing the search brings it back.
             */
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case R.id.cancel:
                        if (getAdapterPosition() != RecyclerView.NO_POSITION)
                            Items.remove(getAdapterPosition());
                        notifyDataSetChanged();
                        break;

                }
            }
        }

    }
}
