/*
 * Shows a searchable list of specialities fetched from the server and lets the user pick one for
 * the doctor search. onCreate binds the views, starts getList and attaches an adapter to
 * specialityDetailList. The POST response fills both specialityDetailList, which is what is
 * displayed, and tempList, which keeps the full unfiltered set. Each edit of the search box
 * rebuilds specialityDetailList from tempList with a case-insensitive substring match on "name"
 * and notifies the adapter, which holds that same list object. Tapping a row or its checkbox
 * writes the chosen id and name into Constants.searchData, sets SearchDoctors.fromSearch and
 * finishes the activity.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSearchView extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title,apply,nodata;
    LinearLayout emptylay;
    RelativeLayout arabicLay, englishLay, frenchLay;
    RecyclerView recyclerView;
    EditText searchEdit;
    SwipeRefreshLayout swipeLayout;
    RecyclerViewAdapter adapter;
    /**
     * Full set of specialities from the response; the search filter reads from here, so clearing
     * the displayed list never loses data.
     */
    ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
    /**
     * Copied into the caller's static speciality list when apply is pressed.
     */
    ArrayList<HashMap<String, String>> specialityarraycopy = new ArrayList<HashMap<String, String>>();
    /**
     * The list object handed to the adapter, so it is cleared and refilled in place rather than
     * replaced; a new list object would not be seen by the adapter.
     */
    ArrayList<HashMap<String, String>> specialityDetailList = new ArrayList<HashMap<String, String>>();
    AVLoadingIndicatorView loading;
    /**
     * waytype and speciality_id come from intent extras; illness_id stays empty here, which
     * getParams sends as "0".
     */
    String waytype="",speciality_id="",illness_id="";
    String TAG = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        apply = (TextView) findViewById(R.id.apply);
        searchEdit = (EditText) findViewById(R.id.search);
        emptylay=(LinearLayout)findViewById(R.id.nullLay);
        nodata = (TextView)findViewById(R.id.nodata);
        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.specialities));
        nodata.setText(getResources().getString(R.string.nospeciality));
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);

        // Turns the back arrow around for right-to-left layouts so it still points toward "back".
        if (MeetDocApplication.isRTL(this)){
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        // getStringExtra returns null when the extra is absent, and the apply handler calls
        // equalsIgnoreCase on waytype, so callers are expected to pass "wayType".
        waytype = getIntent().getStringExtra("wayType");
        speciality_id = getIntent().getStringExtra("speciality_id");

        // Apply is hidden and pull-to-refresh disabled; a choice is made by tapping a row, which
        // finishes the activity directly.
        apply.setVisibility(View.GONE);
        swipeLayout.setEnabled(false);

        // Volley delivers responses on the main thread, so onResponse cannot run before onCreate
        // returns; the adapter created below is therefore attached before notifyDataSetChanged is
        // called on it.
        getList();

        // The indicator stays visible until onResponse or onErrorResponse hides it.
        loading.setVisibility(View.VISIBLE);
        adapter = new RecyclerViewAdapter(this, specialityDetailList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        back.setOnClickListener(this);

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "signup" sends the selection to DoctorDetailSignup, any other wayType to
                // AddHospital; both return RESULT_OK without data, since the caller reads the
                // static list.
                if (waytype.equalsIgnoreCase("signup")) {
                    DoctorDetailSignup.specialityArray.clear();
                    DoctorDetailSignup.specialityArray.addAll(specialityarraycopy);
                    Intent in = new Intent();
                    setResult(RESULT_OK);
                } else {
                    AddHospital.specialityArray.clear();
                    AddHospital.specialityArray.addAll(specialityarraycopy);
                    Intent in = new Intent();
                    setResult(RESULT_OK);
                }
                finish();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: with "Cardiology" and "Dermatology" in tempList, typing "LOGY" is
                // lowercased to "logy" and matches both, while "derm" keeps only Dermatology.
                ArrayList<HashMap<String, String>> filteredDetails = new ArrayList<>();
                emptylay.setVisibility(View.GONE);

                for (int j = 0; j < tempList.size(); j++) {
                    String text = tempList.get(j).get("name").toLowerCase();
                    if (text.contains(editable.toString().toLowerCase())) {
                        HashMap<String, String> itemList = new HashMap<>();
                        filteredDetails.add(tempList.get(j));
                    }
                }

                // An empty query restores the full list; the empty-state view stays hidden because
                // it was hidden at the top of this method.
                if (editable.toString().equalsIgnoreCase("")) {
                    specialityDetailList.clear();
                    specialityDetailList.addAll(tempList);

                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                }

                else {
                    // No match swaps the list for the empty-state view; at least one match shows
                    // the list again.
                    if (filteredDetails.size() == 0) {
                        emptylay.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else{
                        emptylay.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    // Refilled in place so the adapter, which shares this list, redraws the
                    // filtered rows.
                    specialityDetailList.clear();
                    specialityDetailList.addAll(filteredDetails);
                    adapter.notifyDataSetChanged();
                }
            }
        });



    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener.
        if (view.getId() == R.id.back) {
            onBackPressed();
        }
    }

    /**
     * Posts the speciality list request as form parameters and fills the lists from the JSON
     * reply. A "status" of "true" loads "result", "error" shows a blocking dialog, and any other
     * value shows the "message" as a toast.
     */
    private void getList(){
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/api/getspecialitylist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG,"onResponse: "+response);
                            // Hidden before parsing, so a malformed reply that throws
                            // JSONException still clears the indicator.
                            loading.setVisibility(View.GONE);
                            JSONObject res = new JSONObject(response);
                            if (DefensiveClass.optString(res, "status").equalsIgnoreCase("true")) {
                                JSONArray results = res.getJSONArray("result");
                                // Each result object becomes a map with "id" and "name"; the same
                                // map instance goes into both lists. Entries are appended without
                                // clearing, and getList runs once per onCreate.
                                for (int i = 0; i < results.length(); i++) {
                                    HashMap<String, String> speciality = new HashMap<>();
                                    JSONObject specialityJson = results.getJSONObject(i);
                                    speciality.put("id", DefensiveClass.optString(specialityJson, "id"));
                                    speciality.put("name", DefensiveClass.optString(specialityJson, "name"));
                                    specialityDetailList.add(speciality);
                                    tempList.add(speciality);
                                }
                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                                // Zero results shows the empty-state view with the "no speciality"
                                // text set in onCreate.
                                if (specialityDetailList.size() == 0)
                                    emptylay.setVisibility(View.VISIBLE);
                                else
                                    emptylay.setVisibility(View.GONE);
                            }

                            else if (DefensiveClass.optString(res, "status").equalsIgnoreCase("error")) {
                                // The dialog is shown only if none is already visible, so repeated
                                // error replies do not stack dialogs.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(HomeSearchView.this, DefensiveClass.optString(res, "message"));
                                }
                            } else {
                                MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(res, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure or timeout only hides the indicator; the lists keep
                        // whatever they held.
                        Logger.e("Login Error", "Error: " + error.getMessage());
                        loading.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // An empty illness_id is sent as "0"; hospital_id is always "0" and the language
                // falls back to "en" when LangPref has no code.
                if (illness_id.equalsIgnoreCase("")){
                    params.put("illness_id", "0");
                }
                else {
                    params.put("illness_id", illness_id);
                }

                params.put("hospital_id", "0");
                params.put("language", getSharedPreferences("LangPref",Context.MODE_PRIVATE).getString("language_code","en"));
                Log.e("parameters", "speciality = "  + params);
                return params;
            }
        };
        // 20000 ms socket timeout with 0 retries, so a slow server fails after a single attempt
        // instead of the POST being sent again.
        int socketTimeout = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        MeetDocApplication.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Adapter that renders one row per map in the list it receives, showing its "name".
     * getItemViewType returns TYPE_ITEM for every position, so each row is built by
     * onCreateViewHolder's TYPE_ITEM branch as a MyViewHolder.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        /**
         * Same list object as specialityDetailList, so filtering in the activity changes what this
         * adapter reads.
         */
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Text) {
            Items = Text;
            this.context = context;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView text;
            ImageView chk;
            LinearLayout listlayout;
            CheckBox checkBox;

            public MyViewHolder(View view) {
                super(view);
                text = (TextView) view.findViewById(R.id.languagetext);
                checkBox = (CheckBox) view.findViewById(R.id.languagecheck);
                chk=(ImageView)view.findViewById(R.id.chk);
                listlayout = (LinearLayout) view.findViewById(R.id.listlayout);
            }

            /**
             * Removes the row at its current adapter position from Items, which is also the
             * activity's displayed list, then redraws everything.
             */
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cancel:
                        Items.remove(getAdapterPosition());
                        notifyDataSetChanged();
                        break;
                }
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle,pageTitleSearch;
            public HeaderViewHolder(View view) {
                super(view);
                pageTitle = (TextView) view.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) view.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View view) {
                super(view);
                loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == TYPE_ITEM) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
                return new MyViewHolder(itemView);
            }
            return null;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position1) {
            if (holder instanceof MyViewHolder) {
                // The bound position is captured by the click handlers below; the filter's
                // notifyDataSetChanged rebinds visible rows, so the captured value follows the
                // current list contents.
                final int position = position1;
                final MyViewHolder holder1 = (MyViewHolder) holder;
                holder1.text.setText(Items.get(position).get("name"));

                // A row tap shows the checked image, stores the row's id and name in the shared
                // Constants.searchData map and sets SearchDoctors.fromSearch before closing this
                // screen.
                holder1.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder1.chk.setImageResource(R.drawable.primary_checkbox);
                        holder1.chk.setTag("true");
                        HashMap<String, String> speciality = new HashMap<>();
                        speciality=Items.get(position);
                        SearchDoctors.fromSearch=true;
                        Constants.searchData.put("id", speciality.get("id"));
                        Constants.searchData.put("name", speciality.get("name"));
                        finish();
                    }
                });

                // Same hand-off as the row tap, without changing the check image, since the
                // activity closes right after.
                holder1.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> speciality = Items.get(position);
                        SearchDoctors.fromSearch=true;
                        Constants.searchData.put("id", speciality.get("id"));
                        Constants.searchData.put("name", speciality.get("name"));
                        finish();
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the row count follows the filter.
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

    }

}
