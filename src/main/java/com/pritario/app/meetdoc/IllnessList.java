/*
 * Lets the user pick illnesses from a server-fetched list, in a mode chosen by the wayType extra.
 * In filter mode it calls getList and hands the tapped row's id and name back to the caller. In
 * any other mode it calls getDoctorIllness and keeps a multi-selection in illnessarraycopy. In
 * book mode that selection starts from AppointmentActivity.illnessArray and is written back to it
 * only when apply is pressed. Each successful response appends rows to tempList, the full set the
 * search box filters, and to illnessDetailList, the list the adapter draws. Every bind reads
 * illnessarraycopy or illness_id to decide which rows appear checked.
 */
package com.pritario.app.meetdoc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

public class IllnessList extends BaseActivity implements View.OnClickListener{
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    SwipeRefreshLayout swipeLayout;
    ImageView back;
    TextView title, apply, nodata;
    AVLoadingIndicatorView loading;
    RelativeLayout englishLay, arabicLay, frenchLay;
    /**
     * Full unfiltered result set from the server. The search box always filters this list, never
     * the displayed one, so clearing the text brings every row back.
     */
    ArrayList<HashMap<String, String>> tempList = new ArrayList<>();
    /**
     * Working copy of the selection, edited by row taps. AppointmentActivity.illnessArray is only
     * overwritten from it when apply is pressed in book mode, so leaving by back discards the
     * edits.
     */
    ArrayList<HashMap<String, String>> illnessarraycopy = new ArrayList<>();
    /**
     * Rows currently shown. The adapter holds this same list instance, so it is always updated
     * with clear and addAll followed by notifyDataSetChanged rather than replaced.
     */
    ArrayList<HashMap<String, String>> illnessDetailList = new ArrayList<>();
    /**
     * Copied from the launching intent in onCreate. waytype selects the mode, speciality_id is
     * sent with the request, and illness_id marks the preselected row in filter mode.
     */
    String waytype="",speciality_id="", illness_id="";
    EditText searchEdit;
    LinearLayout emptylay;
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
        emptylay=findViewById(R.id.nullLay);
        nodata=findViewById(R.id.nodata);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        swipeLayout.setEnabled(false);
        title.setText(getString(R.string.illness_hint));
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        nodata.setText(getResources().getString(R.string.illnessnot));

        Intent intent = getIntent();
        waytype=intent.getStringExtra("wayType");
        speciality_id=intent.getStringExtra("speciality_id");
        illness_id=intent.getStringExtra("illness_id");

        if (MeetDocApplication.isRTL(this)){
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        // Seeds the working selection from the shared appointment list only in book mode; any
        // other non-filter mode starts with nothing selected.
        illnessarraycopy.clear();
         if(waytype.equalsIgnoreCase("book")){
             illnessarraycopy.addAll(AppointmentActivity.illnessArray);
         }

        // Exactly one of the two requests is sent per creation, so the append-only response
        // handlers never add the same rows twice.
        if(waytype.equalsIgnoreCase("filter"))
        {
            apply.setVisibility(View.GONE);
            getList();
        }
        else {
            getDoctorIllness();
        }
        // The spinner is hidden again by whichever response or error callback runs. Volley
        // delivers those callbacks on the main thread, so they run after onCreate returns, by
        // which time the adapter below is attached.
        loading.setVisibility(View.VISIBLE);
        adapter = new RecyclerViewAdapter(IllnessList.this, illnessDetailList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        back.setOnClickListener(this);

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Apply does nothing outside book mode. An empty selection is refused with a
                // toast, so the shared list is never emptied from here. Otherwise the shared
                // list's contents are replaced in place with the working copy, and RESULT_OK tells
                // the caller to read it again.
                if(waytype.equalsIgnoreCase("book")){
                    if(illnessarraycopy.size()==0){
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.choosereason),Toast.LENGTH_LONG).show();
                    }
                    else {
                        AppointmentActivity.illnessArray.clear();
                        AppointmentActivity.illnessArray.addAll(illnessarraycopy);
                        setResult(RESULT_OK);
                        finish();
                    }


                }

            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
            @Override
            public void afterTextChanged(Editable s) {
                final ArrayList<HashMap<String, String>> filteredList = new ArrayList<>();
                // Iterating through the list to extract the user inputed items.
                for (int i = 0; i < tempList.size(); i++) {
                    final String text = tempList.get(i).get("name").toLowerCase();
                    if (text.contains(s.toString().toLowerCase())) {
                        // Adding the list to the filter list
                        HashMap<String, String> hashMap = new HashMap<>();
                        filteredList.add(tempList.get(i));
                    }
                }
                // An empty query restores the whole list and the apply button. A query with no
                // matches swaps the list for the empty layout and hides apply; any match shows the
                // filtered rows.
                if (s.toString().equalsIgnoreCase("")) {
                    illnessDetailList.clear();
                    illnessDetailList.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptylay.setVisibility(View.GONE);
                    apply.setVisibility(View.VISIBLE);
                } else {
                    if (filteredList.size() == 0) {
                        emptylay.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        apply.setVisibility(View.GONE);
                    } else {
                        emptylay.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        apply.setVisibility(View.VISIBLE);
                    }
                    illnessDetailList.clear();
                    illnessDetailList.addAll(filteredList);
                    adapter.notifyDataSetChanged();
                }
            }
        });

        // Keeps the soft keyboard closed when the screen opens, even though the search field is on
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    @Override
    public void onClick(View view) {
        // Only the back arrow is routed here; apply and the rows have their own listeners.
        switch (view.getId()){
            case R.id.back:
                onBackPressed();
                break;
        }
    }



    /**
     * Draws each illness row with a check state derived from the current selection. It turns a row
     * tap into either a returned result in filter mode or a toggle of illnessarraycopy.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        private ArrayList<HashMap<String, String>> Items;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> list) {
            this.Items = list;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = null;
            // getItemViewType returns TYPE_ITEM for every position, so every row is inflated
            // through this branch.
            if (viewType == TYPE_ITEM) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
                return new MyViewHolder(v);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder1, @SuppressLint("RecyclerView") final int position) {
            if (holder1 instanceof MyViewHolder) {
                final MyViewHolder holder = (MyViewHolder) holder1;
                holder.text.setText(Items.get(position).get("name"));

                // Scans the whole working selection, comparing ids case-insensitively, so each
                // bind costs one pass over the selected items.
                boolean isinvoice= false;
                for(int i=0;i<illnessarraycopy.size();i++)
                {
                    if(illnessarraycopy.get(i).get("id").equalsIgnoreCase(Items.get(position).get("id")))
                        isinvoice = true;
                }

                // In filter mode the mark comes from the single illness_id passed in, not from
                // illnessarraycopy. Both branches set the checkbox, the tag and the image on every
                // bind because recycled holders keep the previous row's state.
                if(waytype.equalsIgnoreCase("filter"))
                {
                    if(illness_id.equalsIgnoreCase(Items.get(position).get("id")))
                    {
                        holder.checkBox.setChecked(true);
                        // The chk tag holds the state as the string true or false. The click
                        // handler below reads it to decide whether to add or remove, so it must
                        // stay in step with the drawable.
                        holder.chk.setTag("true");
                        holder.chk.setImageResource(R.drawable.primary_checkbox);
                    }
                    else
                    {
                        holder.checkBox.setChecked(false);
                        holder.chk.setTag("false");
                        holder.chk.setImageResource(R.drawable.blank_checkbox);
                    }
                }
                else
                {
                    if(isinvoice)
                    {
                        holder.checkBox.setChecked(true);
                        holder.chk.setTag("true");
                        holder.chk.setImageResource(R.drawable.primary_checkbox);
                    }
                    else
                    {
                        holder.checkBox.setChecked(false);
                        holder.chk.setTag("false");
                        holder.chk.setImageResource(R.drawable.blank_checkbox);
                    }
                }

                holder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> item = Items.get(position);

                        // Filter mode returns the tapped row's id and name to the caller and
                        // closes at once.
                        if (waytype.equalsIgnoreCase("filter")) {
                            Intent intent =new Intent();
                            intent.putExtra("id", item.get("id"));
                            intent.putExtra("name", item.get("name"));
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                        else {
                            // Toggles using the tag set during bind. An unselected row is appended
                            // to the working copy, and a selected one is removed by matching id.
                            if (holder.chk.getTag().equals("false")) {
                                holder.chk.setImageResource(R.drawable.primary_checkbox);
                                holder.chk.setTag("true");
                                illnessarraycopy.add(item);
                            } else if (holder.chk.getTag().equals("true")) {
                                holder.chk.setImageResource(R.drawable.blank_checkbox);
                                holder.chk.setTag("false");
                                // Keeps the index of the last entry whose id matches
                                // case-insensitively, then removes that index.
                                int loc = 0;
                                for (int i = 0; i < illnessarraycopy.size(); i++) {
                                    if (illnessarraycopy.get(i).get("id").equalsIgnoreCase(item.get("id")))
                                        loc = i;
                                }
                                illnessarraycopy.remove(loc);
                            }

                            Logger.v("illnesssar", "====" + illnessarraycopy);
                        }
                    }
                });

            }
        }

        @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
        }



        @Override
        public int getItemCount() {
            return Items.size();
        }

        /**
         * The header view holder
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            /**
             * Shows the search-style title and hides the plain one in the header layout.
             */
            public HeaderViewHolder(View itemView) {
                super(itemView);
                pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        /**
         * The normal view holder
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView text;
            CheckBox checkBox;
            ImageView chk;
            LinearLayout listlayout;

            /**
             * Looks up the row label, the CheckBox, the chk image and the tappable container. Both
             * check widgets are set on bind, but only the chk tag drives toggling.
             */
            public MyViewHolder(View v) {
                super(v);
                text = (TextView) v.findViewById(R.id.languagetext);
                checkBox = (CheckBox) v.findViewById(R.id.languagecheck);
                chk = (ImageView) v.findViewById(R.id.chk);
                listlayout = (LinearLayout) v.findViewById(R.id.listlayout);

            }

            /**
             * Removes this holder's row from the displayed list when a view with id cancel is
             * clicked. The removal is skipped if the holder is no longer bound to a position, but
             * the refresh runs either way.
             */
            public void onClick(View v) {
                if (v.getId() == R.id.cancel) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        Items.remove(getAdapterPosition());
                    notifyDataSetChanged();
                }
            }
        }

        /**
         * Shows its loading indicator as soon as it is created.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View view) {
                super(view);
                loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Requests the illness list for filter mode. Each id and name pair in a successful response is
     * appended to both tempList and illnessDetailList.
     */
    private void getList() {

        StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/getillnesslist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.d(TAG, "onResponse: " + response);
                            // The spinner is hidden before parsing, so a malformed body that
                            // throws JSONException still leaves it hidden.
                            loading.setVisibility(View.GONE);
                            JSONObject jsonmain = new JSONObject(response);
                            // The status value selects one of three outcomes. true fills the
                            // lists, and error opens the app's disabled dialog unless one is
                            // already showing. Any other value shows the server message as a
                            // toast.
                            if (DefensiveClass.optString(jsonmain, "status").equalsIgnoreCase("true")) {
                                JSONArray result = jsonmain.getJSONArray("result");
                                for (int a = 0; a < result.length(); a++) {
                                    HashMap<String, String> item = new HashMap<>();
                                    JSONObject js = result.getJSONObject(a);
                                    item.put("id", DefensiveClass.optString(js, "id"));
                                    item.put("name", DefensiveClass.optString(js, "name"));
                                    illnessDetailList.add(item);
                                    tempList.add(item);
                                }
                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                            } else if (DefensiveClass.optString(jsonmain, "status").equalsIgnoreCase("error")) {
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(IllnessList.this, DefensiveClass.optString(jsonmain, "message"));
                                }
                            } else
                                MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonmain, "message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // An empty speciality_id is sent as 0, so the parameter is never blank; any other
                // value is passed through unchanged.
                if(speciality_id.equalsIgnoreCase("")){
                    params.put("speciality_id", "0");
                }else {
                    params.put("speciality_id", speciality_id);
                }
                // The language comes from the LangPref preferences under language_code, and
                // defaults to en when none has been saved.
                SharedPreferences sharedPref = getSharedPreferences("LangPref", 0);
                params.put("language", sharedPref.getString("language_code", "en"));
                android.util.Log.e("parameters", "illness = " + params);
                return params;
            }
        };
        // Sets a 20 second timeout with zero retries, so a slow server produces a single error
        // callback instead of a resent POST.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MeetDocApplication.getInstance().addToRequestQueue(jsonReq);
    }
    /**
     * Uses the same request shape, parsing and outcome handling as getList, but against a
     * different endpoint. It serves book mode and any other non-filter mode.
     */
    private void getDoctorIllness() {

        StringRequest jsonReq = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/getdoctorillnesslist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            Log.d(TAG, "onResponse: " + response);
                            loading.setVisibility(View.GONE);
                            JSONObject jsonmain = new JSONObject(response);
                            if (DefensiveClass.optString(jsonmain, "status").equalsIgnoreCase("true")) {
                                JSONArray result = jsonmain.getJSONArray("result");
                                for (int a = 0; a < result.length(); a++) {
                                    HashMap<String, String> item = new HashMap<>();
                                    JSONObject js = result.getJSONObject(a);
                                    item.put("id", DefensiveClass.optString(js, "id"));
                                    item.put("name", DefensiveClass.optString(js, "name"));
                                    illnessDetailList.add(item);
                                    tempList.add(item);
                                }
                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                            } else if (DefensiveClass.optString(jsonmain, "status").equalsIgnoreCase("error")) {
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(IllnessList.this, DefensiveClass.optString(jsonmain, "message"));
                                }
                            } else
                                MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonmain, "message"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Unlike getList, speciality_id is sent exactly as received, empty or not.
                params.put("speciality_id", speciality_id);
                SharedPreferences sharedPref = getSharedPreferences("LangPref", 0);
                params.put("language", sharedPref.getString("language_code", "en"));
                android.util.Log.e("parameters", "illness = " + params);
                return params;
            }
        };
        // Uses the same single-attempt, 20 second policy as getList.
        jsonReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MeetDocApplication.getInstance().addToRequestQueue(jsonReq);
    }
}
