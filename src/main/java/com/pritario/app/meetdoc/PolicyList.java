/*
 * Shows a single-choice list of cancellation policies fetched from the server and returns the
 * chosen one to the calling activity. onCreate binds the views and reads the preselected id from
 * the "id" extra. It then starts the POST request in getList and attaches an adapter that holds
 * policyList itself. The response listener later fills policyList and tempList with the same maps
 * and refreshes the adapter. The adapter checks the row whose id equals policy_id; tapping a row
 * either selects it or clears the selection, then returns both values through setResult and
 * finishes the activity.
 */
package com.pritario.app.meetdoc;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.TextView;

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

public class PolicyList extends BaseActivity implements View.OnClickListener {

    TextView title;
    ImageView back;
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeLayout;
    RecyclerViewAdapter adapter;
    EditText searchEdit;
    TextView nodata,addhospital,apply;
    LinearLayout emptylay;
    AVLoadingIndicatorView loading;
    /**
     * Static list shared across the app; onCreate copies whatever it holds at that moment into
     * insurancearraycopy.
     */
    public static ArrayList<HashMap<String, String>> insuranceArray = new ArrayList<>();
    ArrayList<HashMap<String, String>> insurancearraycopy = new ArrayList<>();
    /**
     * Rows the adapter shows. The adapter keeps this same list object, so it is always cleared and
     * refilled in place rather than replaced.
     */
    ArrayList<HashMap<String, String>> policyList = new ArrayList<HashMap<String, String>>();
    /**
     * Unfiltered rows, filled alongside policyList, from which the search watcher rebuilds the
     * visible list on each edit.
     */
    ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();
    String waytype = "";
    String policyname = "";
    /**
     * Id of the checked policy. It starts as the "id" extra (null when that extra is absent) and a
     * row tap rewrites it before it is returned.
     */
    String policy_id = "";
    String location_id = "";
    String location_name = "";
    String sub_id = "";
    String TAG = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        apply = (TextView) findViewById(R.id.apply);
        searchEdit = (EditText) findViewById(R.id.search);
        nodata = (TextView) findViewById(R.id.nodata);
        emptylay = findViewById(R.id.nullLay);
        addhospital = findViewById(R.id.addhospital);

        // Apply, search and pull-to-refresh are all switched off, so the list is shown exactly as
        // fetched.
        apply.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        swipeLayout.setEnabled(false);

        back.setVisibility(View.VISIBLE);

        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.cancellationpolicy));
        nodata.setText("Insurances not found");
        loading = findViewById(R.id.loading);

        waytype = getIntent().getStringExtra("wayType");
        policy_id = getIntent().getStringExtra("id");

        insurancearraycopy.clear();
        insurancearraycopy.addAll(insuranceArray);

        // Turns the back arrow around for right-to-left layouts so it points toward the start
        // edge.
        if (MeetDocApplication.isRTL(PolicyList.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        // The request runs asynchronously and its listener runs later on the main thread, so the
        // adapter created below already exists when the rows arrive.
        getList();

        // Shown until a reply comes back; both the success and the error listener hide it again.
        loading.setVisibility(View.VISIBLE);
        adapter = new RecyclerViewAdapter(PolicyList.this, policyList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(this);
        addhospital.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
                ArrayList<HashMap<String, String>> templist = new ArrayList<>();
                emptylay.setVisibility(View.GONE);

                for (int i = 0; i < tempList.size(); i++) {
                    String item = tempList.get(i).get("name").toLowerCase();
                    if (item.contains(arg0.toString().toLowerCase())) {
                        HashMap<String, String> map = new HashMap<>();
                        templist.add(tempList.get(i));
                    }

                }

                // The empty-query branch never shows the empty layout, even if tempList itself is
                // empty.
                if (arg0.toString().equalsIgnoreCase("")) {
                    policyList.clear();
                    policyList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);

                } else {
                    if (templist.size() == 0) {
                        emptylay.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptylay.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }

                    policyList.clear();
                    policyList.addAll(templist);
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {

            }

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }
        });

    }

    @Override
    public void onClick(View view) {

        // Only the back arrow has a case here, so a tap on addhospital reaches this method but
        // changes nothing.
        switch (view.getId()){
            case R.id.back:
                onBackPressed();
                break;
        }

    }

    /**
     * Appends rows without clearing either list first, so each call adds to the rows already
     * there. Status "true" adds one map per "result" entry, holding id, policy_name and content.
     * Status "error" opens the disabled dialog, and any other status shows the server message as a
     * toast.
     */
    private void getList() {

        StringRequest stringRequest;
        stringRequest = new StringRequest(Request.Method.POST,
                "https://clinic-api.example/api/adminlistingproperties",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "onResponse: insurance list "+response);
                            // The indicator is hidden before parsing, so it disappears even when
                            // the reply is not valid JSON.
                            loading.setVisibility(View.GONE);
                            JSONObject jsonObj = new JSONObject(response);
                            // The status is compared ignoring case, so "TRUE" also counts as
                            // success.
                            if (DefensiveClass.optString(jsonObj,"status").equalsIgnoreCase("true")) {

                                JSONArray jsonArray = jsonObj.getJSONArray("result");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject object = jsonArray.getJSONObject(i);
                                    map.put("id", DefensiveClass.optString(object,"id"));
                                    map.put("policy_name", DefensiveClass.optString(object,"policy_name"));
                                    map.put("content", DefensiveClass.optString(object,"content"));

                                    // The same map object goes into both lists, so filtering
                                    // reuses these rows rather than copies of them.
                                    policyList.add(map);
                                    tempList.add(map);
                                }
                            adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);

                            // The empty layout appears only when the "result" array had no
                            // entries.
                            if (policyList.size()==0){
                                emptylay.setVisibility(View.VISIBLE);
                            }else {
                                emptylay.setVisibility(View.GONE);
                            }
                        } else if (DefensiveClass.optString(jsonObj,"status").equalsIgnoreCase("error")) {
                            // When the shared dialog is already showing, no second dialog is
                            // opened on top of it.
                            if (!(MeetDocApplication.dialog != null && MeetDocApplication.dialog.isShowing())) {
                                MeetDocApplication.disabledDialog(PolicyList.this, DefensiveClass.optString(jsonObj,"message"));
                            }

                        } else {
                            MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObj,"message"));
                        }
                        } catch (JSONException e) {
                            // A malformed reply is only printed; the list keeps whatever rows it
                            // already had.
                            e.printStackTrace();
                        }

                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures only log the message and hide the indicator, so the list stays
                // empty and no message is shown.
                Logger.e("Error", "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);

            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                // No form fields are sent, so the POST body is empty.
                Map<String, String> params = new HashMap<String, String>();

                return params;
            }

        };

        // A 20000 ms timeout with 0 retries means a slow or failed request reaches onErrorResponse
        // once, after at most about 20 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);

    }


    /**
     * Binds each map in Items to a policy_item row. Items is the activity's policyList, so the
     * activity's changes appear once notifyDataSetChanged runs.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {


        private ArrayList<HashMap<String, String>> Items;

        Context context;

        /**
         * getItemViewType only ever returns TYPE_ITEM, so every row is built as a MyViewHolder.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {

            this.Items = Items;
            this.context = context;


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.policy_item, parent, false);
                return new MyViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, @SuppressLint("RecyclerView") final int position) {
            if (holder1 instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) holder1;

                holder.text.setText(Items.get(position).get("policy_name"));
                holder.contentTxt.setText(Items.get(position).get("content"));

                // A null policy_id (no "id" extra) leaves every row unchecked. A
                // row is checked when its id matches, ignoring case.
                if (policy_id != null && policy_id.equalsIgnoreCase(Items.get(position).get("id"))) {
                    holder.checkBox.setChecked(true);
                    // The tag records the checked state for the row's click handler, which reads
                    // the tag rather than the CheckBox.
                    holder.chk.setTag("true");
                    holder.chk.setImageResource(R.drawable.primary_checkbox);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.chk.setTag("false");
                    holder.chk.setImageResource(R.drawable.blank_checkbox);
                }

                // An unchecked row becomes the new selection, while tapping the checked row clears
                // both values to empty strings. Either way the result goes back at once with
                // RESULT_OK; there is no separate confirm step.
                holder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> result = Items.get(position);
                        if (holder.chk.getTag().equals("false")) {

                            policyname = result.get("policy_name");
                            policy_id = result.get("id");
                        } else {
                            policy_id = "";
                            policyname = "";
                        }


                        Intent intent = new Intent();
                        intent.putExtra("id", policy_id);
                        intent.putExtra("policy_name", policyname);

                        setResult(Activity.RESULT_OK, intent);
                        finish();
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

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView text,contentTxt;
            CheckBox checkBox;
            ImageView chk;
            LinearLayout listlayout;

            public MyViewHolder(View view) {
                super(view);
                text = (TextView) view.findViewById(R.id.languagetext);
                contentTxt = (TextView) view.findViewById(R.id.content);
                checkBox = (CheckBox) view.findViewById(R.id.languagecheck);
                chk = (ImageView) view.findViewById(R.id.chk);
                listlayout = (LinearLayout) view.findViewById(R.id.listlayout);
            }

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

        /**
         * Header layout that shows the search-style title and hides the plain one.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle;
            TextView pageTitleSearch;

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
                loadingIndicator = view.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);

            }
        }
    }
}
