/*
 * Lists specialities fetched from the server and lets the user pick them in one of two modes
 * chosen by the "wayType" extra. In "filter" mode a tap returns that item's id and name in the
 * result intent and finishes. In any other mode taps toggle entries in the working list
 * specialityarraycopy, which is seeded from DoctorDetailSignup.specialityArray for "signup" and
 * from AddHospital.specialityArray otherwise, and Apply copies it back into the same static list.
 * tempList keeps every fetched item, and the search box filters it into specialityDetailList, the
 * list the adapter shows.
 */
package com.pritario.app.meetdoc;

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
import android.widget.RelativeLayout;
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

public class SpecialityActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeLayout;
    RecyclerViewAdapter adapter;
    /**
     * tempList is the unfiltered source for search; specialityDetailList is the shown list and is
     * the very instance handed to the adapter, so it is only ever cleared and refilled in place,
     * never reassigned.
     */
    ArrayList<HashMap<String, String>> tempList = new ArrayList<>();
    /**
     * Holds the selection being edited; the static list it came from changes only when Apply is
     * pressed.
     */
    ArrayList<HashMap<String, String>> specialityarraycopy = new ArrayList<>();
    ArrayList<HashMap<String, String>> specialityDetailList = new ArrayList<>();
    RelativeLayout englishLay, frenchLay, arabicLay;

    ImageView back;
    TextView title, nodata, apply;
    /**
     * illness_id is set only in filter mode; otherwise it stays "" and getParams sends "0" in its
     * place.
     */
    String waytype = "", speciality_id = "", illness_id = "", TAG = getClass().getName();
    AVLoadingIndicatorView loading;
    LinearLayout emptylay;
    EditText searchEdit;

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
        emptylay = (LinearLayout) findViewById(R.id.nullLay);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.specialities));
        nodata.setText(getResources().getString(R.string.nospeciality));
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        // The "wayType" extra must be present, since equalsIgnoreCase is called on it below;
        // speciality_id is compared only in filter mode, to mark the preselected row.
        waytype = getIntent().getStringExtra("wayType");
        speciality_id = getIntent().getStringExtra("speciality_id");

        // On a right-to-left layout the back arrow is turned 180 degrees so it points the other
        // way.
        if (MeetDocApplication.isRTL(this))
            back.setRotation(180);
        else
            back.setRotation(0);

        // Filter mode hides Apply because a row tap there returns the result and finishes at once.
        if(waytype.equalsIgnoreCase("filter")){
            illness_id = getIntent().getStringExtra("illness_id");
            apply.setVisibility(View.GONE);
        }

        // Only "signup" selects DoctorDetailSignup's list, so filter mode and every other value
        // seed the copy from AddHospital.specialityArray.
        specialityarraycopy.clear();
        if (waytype.equalsIgnoreCase("signup"))
            specialityarraycopy.addAll(DoctorDetailSignup.specialityArray);
        else
            specialityarraycopy.addAll(AddHospital.specialityArray);

        // getList is called before the adapter exists, but Volley delivers the response later on
        // the main thread, by which point the adapter field below is set.
        getList();
        // Swipe-to-refresh is turned off, so the list loads once per activity creation.
        swipeLayout.setEnabled(false);
        loading.setVisibility(View.VISIBLE);
        adapter = new RecyclerViewAdapter(this, specialityDetailList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(this);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Apply replaces the contents of the chosen static list with the working copy and
                // returns RESULT_OK with no data; leaving through back keeps the static list as it
                // was.
                if (waytype.equalsIgnoreCase("signup")) {
                    DoctorDetailSignup.specialityArray.clear();
                    DoctorDetailSignup.specialityArray.addAll(specialityarraycopy);
                    Intent output = new Intent();
                    setResult(RESULT_OK);
                } else {
                    AddHospital.specialityArray.clear();
                    AddHospital.specialityArray.addAll(specialityarraycopy);
                    Intent output = new Intent();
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

            // Matching is a case-insensitive substring test on "name" over tempList: typing "card"
            // keeps "Cardiology" because "cardiology".contains("card") is true.
            @Override
            public void afterTextChanged(Editable s) {
                final ArrayList<HashMap<String, String>> list = new ArrayList<>();
                emptylay.setVisibility(View.GONE);
                for (int i = 0; i < tempList.size(); i++) {
                    final String text = tempList.get(i).get("name").toLowerCase();
                    if (text.contains(s.toString().toLowerCase())) {
                        HashMap<String, String> map = new HashMap<>();
                        list.add(tempList.get(i));
                    }
                }
                // An empty query restores the full tempList and hides the empty state; a non-empty
                // query with zero matches shows the empty state in place of the list.
                if (s.toString().equalsIgnoreCase("")) {

                    specialityDetailList.clear();
                    specialityDetailList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptylay.setVisibility(View.GONE);
                } else {
                    if (list.size() == 0) {
                        emptylay.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptylay.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    specialityDetailList.clear();
                    specialityDetailList.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Adapter over the shared specialityDetailList; the selection is held in the activity's
     * specialityarraycopy, not in the adapter.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        private ArrayList<HashMap<String, String>> Items;
        Context context;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == TYPE_ITEM) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
                return new MyViewHolder(itemView);
            }
            return null;
        }

        /**
         * Every position reports TYPE_ITEM, so onCreateViewHolder always takes the branch that
         * inflates language_list_item.
         */
        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        /**
         * The check state is recomputed on each bind from the data because holders are recycled
         * and would otherwise show a previous row's state.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
            if (holder1 instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) holder1;
                holder.text.setText(Items.get(position).get("name"));
                if (waytype.equalsIgnoreCase("filter")) {
                    boolean add = false;
                    for (int s = 0; s < specialityarraycopy.size(); s++) {
                        if (specialityarraycopy.get(s).get("id").equalsIgnoreCase(Items.get(position).get("id"))) {
                            add = true;
                        }
                    }
                    // In filter mode a row is checked only when its id equals the speciality_id
                    // extra, compared case-insensitively.
                    if (speciality_id.equalsIgnoreCase(Items.get(position).get("id"))) {
                        holder.checkBox.setChecked(true);
                        holder.chk.setTag("true");
                        holder.chk.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        holder.checkBox.setChecked(false);
                        holder.chk.setTag("false");
                        holder.chk.setImageResource(R.drawable.blank_checkbox);
                    }
                } else {
                    boolean add = false;
                    for (int s = 0; s < specialityarraycopy.size(); s++) {
                        if (specialityarraycopy.get(s).get("id").equalsIgnoreCase(Items.get(position).get("id"))) {
                            add = true;
                        }
                    }
                    // In other modes a row is checked when any entry of the working copy has the
                    // same id, compared case-insensitively.
                    if (add) {
                        holder.checkBox.setChecked(true);
                        // The "true"/"false" tag on chk mirrors the shown state; the row-tap
                        // handler reads it to decide which way to toggle.
                        holder.chk.setTag("true");
                        holder.chk.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        holder.checkBox.setChecked(false);
                        holder.chk.setTag("false");
                        holder.chk.setImageResource(R.drawable.blank_checkbox);
                    }
                }

                // The position is the one captured at bind time; outside filter mode the tap
                // toggles the tag, image, checkbox and working copy together.
                holder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = Items.get(position);
                        if (waytype.equalsIgnoreCase("filter")) {
                            holder.chk.setImageResource(R.drawable.primary_checkbox);
                            holder.chk.setTag("true");
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("id", map.get("id"));
                            resultIntent.putExtra("name", map.get("name"));
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        }
                        else if (holder.chk.getTag().equals("false")) {
                            holder.chk.setImageResource(R.drawable.primary_checkbox);
                            holder.chk.setTag("true");
                            holder.checkBox.setChecked(true);
                            specialityarraycopy.add(map);
                        } else if (holder.chk.getTag().equals("true")) {
                            holder.chk.setImageResource(R.drawable.blank_checkbox);
                            holder.chk.setTag("false");
                            holder.checkBox.setChecked(false);
                            // The scan keeps the index of the last entry whose id matches,
                            // case-insensitively, and removes that entry.
                            int deleteindex = 0;
                            for (int s = 0; s < specialityarraycopy.size(); s++) {
                                if (specialityarraycopy.get(s).get("id").equalsIgnoreCase(map.get("id"))) {
                                    deleteindex = s;
                                }
                            }
                            specialityarraycopy.remove(deleteindex);
                        }
                    }
                });

                // A CheckBox has already toggled itself by the time onClick runs, so isChecked()
                // gives the new state, and the image, tag and working copy are brought into line
                // with it.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = Items.get(position);
                        if (waytype.equalsIgnoreCase("filter")) {
                            Intent resultIntent = new Intent();
                            resultIntent.putExtra("id", map.get("id"));
                            resultIntent.putExtra("name", map.get("name"));
                            setResult(Activity.RESULT_OK, resultIntent);
                            finish();
                        }
                        else if (holder.checkBox.isChecked()) {
                            holder.chk.setImageResource(R.drawable.primary_checkbox);
                            holder.chk.setTag("true");
                            specialityarraycopy.add(map);
                        } else {
                            holder.chk.setImageResource(R.drawable.blank_checkbox);
                            holder.chk.setTag("false");
                            int deleteindex = 0;
                            for (int s = 0; s < specialityarraycopy.size(); s++) {
                                if (specialityarraycopy.get(s).get("id").equalsIgnoreCase(map.get("id"))) {
                                    deleteindex = s;
                                }
                            }
                            specialityarraycopy.remove(deleteindex);
                        }
                        Logger.v("languagearray", "====" + specialityarraycopy);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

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
                loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView text;
            CheckBox checkBox;
            LinearLayout listlayout;
            ImageView chk;

            /**
             * Holds the label, the real CheckBox, the chk image used as the visible check mark,
             * and the row layout that receives the row taps.
             */
            public MyViewHolder(View view) {
                super(view);
                text = (TextView) view.findViewById(R.id.languagetext);
                checkBox = (CheckBox) view.findViewById(R.id.languagecheck);
                chk = (ImageView) view.findViewById(R.id.chk);
                listlayout = (LinearLayout) view.findViewById(R.id.listlayout);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        if (getAdapterPosition() != RecyclerView.NO_POSITION)
                            Items.remove(getAdapterPosition());
                        notifyDataSetChanged();
                        break;
                }
            }
        }
    }

    /**
     * POSTs illness_id, hospital_id "0" and the language code, then fills both lists from the
     * "result" array when status is "true".
     */
    private void getList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://clinic-app.example/api/getspecialitylist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, "onResponse: " + response);
                    // The spinner is hidden before parsing, so it clears even when the JSON cannot
                    // be parsed and the exception is only printed.
                    loading.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                        JSONArray resultArray = jsonObject.getJSONArray("result");
                        for (int i = 0; i < resultArray.length(); i++) {
                            HashMap<String, String> map = new HashMap<>();
                            JSONObject json = resultArray.getJSONObject(i);
                            map.put("id", DefensiveClass.optString(json, "id"));
                            map.put("name", DefensiveClass.optString(json, "name"));
                            specialityDetailList.add(map);
                            // The same map object goes into both lists, so the search results and
                            // the full list share entries.
                            tempList.add(map);
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        // The empty state is based on how many items were fetched; with zero
                        // results it shows over the list.
                        if (specialityDetailList.size() == 0) {
                            emptylay.setVisibility(View.VISIBLE);
                        } else {
                            emptylay.setVisibility(View.GONE);
                        }
                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                        // A status of "error" opens the disabled dialog only when none is showing,
                        // so repeated responses do not stack dialogs; any other status shows the
                        // server's message as a toast.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(SpecialityActivity.this, DefensiveClass.optString(jsonObject, "message"));
                        }
                    } else
                        MeetDocApplication.normalToast(SpecialityActivity.this.getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                // On a network error only the spinner is hidden; the list stays empty and the
                // empty state is not changed.
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // An empty illness_id is sent as "0".
                if (illness_id.equalsIgnoreCase(""))
                    params.put("illness_id","0");
                else
                    params.put("illness_id", illness_id);
                params.put("hospital_id", "0");
                // The language comes from the "LangPref" preferences under "language_code" and
                // falls back to "en".
                params.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                Log.e("parameters", "speciality = " + params);
                return params;
            }

        };
        // A 20000 ms timeout with 0 retries gives a single attempt per request.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }
}
