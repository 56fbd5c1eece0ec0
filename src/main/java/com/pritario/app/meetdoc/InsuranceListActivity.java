/*
 * Lets the user pick insurers from a searchable list fetched from the server, in one of two modes
 * chosen by the "wayType" extra. In "filter" mode the list is single-select: choosing an insurer
 * opens SubPlanActivity for its sub plans, and the chosen id, name and sub plan id go back in the
 * result Intent. In any other mode the list is multi-select. There, edits go to a working copy of
 * the static insuranceArray, and only Apply writes them back. getList fills both the displayed
 * list and the unfiltered tempList, and the search box rebuilds the displayed list from tempList.
 */
package com.pritario.app.meetdoc;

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

public class InsuranceListActivity extends BaseActivity implements View.OnClickListener {
    RecyclerView recyclerView;
    ImageView back;
    TextView title,apply,nodata,addhospital;
    RecyclerViewAdapter adapter;
    EditText searchEdit;
    SwipeRefreshLayout swipeLayout;
    /**
     * Selection shared with the calling screen. It is read once in onCreate and overwritten only
     * when Apply is pressed, so leaving by the back arrow discards any changes made here.
     */
    public static ArrayList<HashMap<String, String>> insuranceArray = new ArrayList<HashMap<String, String>>();
    /**
     * Working copy of the selection that row and checkbox taps edit in multi-select mode. Row
     * binding reads it to decide which boxes appear checked.
     */
    ArrayList<HashMap<String, String>> insurancearraycopy = new ArrayList<HashMap<String, String>>();
    /**
     * The list the adapter displays. It is the same object the adapter holds, so it is cleared and
     * refilled in place rather than reassigned.
     */
    ArrayList<HashMap<String, String>> insurancedetaillist = new ArrayList<HashMap<String, String>>();
    /**
     * Every insurer from the response, kept intact so that clearing the search can restore the
     * full list.
     */
    ArrayList<HashMap<String, String>> tempList = new ArrayList<HashMap<String, String>>();


    /**
     * In filter mode, insurance and insurance_id hold the single current choice, and sub_id holds
     * the id returned by SubPlanActivity.
     */
    String waytype = "" ,insurance ="",insurance_id = "",location_id = "",location_name = "",sub_id = "";
    AVLoadingIndicatorView loading;
    LinearLayout emptylay;
    String TAG = getClass().getName();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list);
        swipeLayout = (SwipeRefreshLayout)findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);
        back = (ImageView)findViewById(R.id.back);
        title = (TextView)findViewById(R.id.title);
        apply = (TextView)findViewById(R.id.apply);
        searchEdit = (EditText)findViewById(R.id.search);
        nodata = (TextView)findViewById(R.id.nodata);
        emptylay = (LinearLayout) findViewById(R.id.nullLay);
        addhospital = (TextView)findViewById(R.id.addhospital);

        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        swipeLayout.setEnabled(false);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.insurances));
        nodata.setText(getResources().getString(R.string.noinsurance));
        loading = findViewById(R.id.loading);
        // wayType must be present, because the bind code and Apply call equalsIgnoreCase on it
        // directly. insurance_id preselects a row in filter mode.
        waytype = getIntent().getStringExtra("wayType");
        insurance_id = getIntent().getStringExtra("insurance_id");

        insurancearraycopy.clear();
        insurancearraycopy.addAll(insuranceArray);
        // The request is queued before the adapter exists. This works because Volley delivers the
        // response on the main thread, which cannot happen until onCreate has returned.
        getList();
        loading.setVisibility(View.VISIBLE);
        adapter = new RecyclerViewAdapter(InsuranceListActivity.this, insurancedetaillist);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        back.setOnClickListener(this);
        addhospital.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            // Runs after each edit. It collects the tempList rows whose name contains the query,
            // ignoring case, then either restores every row for an empty query or shows only the
            // matches. For example, with names "Alpha Health" and "Beta Care", typing "HEAL" keeps
            // only the first row. Typing "xyz" matches nothing, so the empty layout replaces the
            // list.
            public void afterTextChanged(Editable s) {
                ArrayList<HashMap<String,String>> searchList = new ArrayList<>();
                emptylay.setVisibility(View.GONE);
                for (int j = 0; j < tempList.size(); j++) {
                    if (tempList.get(j).get("name").toLowerCase().contains(s.toString().toLowerCase())) {
                        HashMap<String, String> objects = tempList.get(j);
                        searchList.add(objects);
                    }
                }
                if (s.toString().equalsIgnoreCase("")) {
                    insurancedetaillist.clear();
                    insurancedetaillist.addAll(tempList);
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                    emptylay.setVisibility(View.GONE);
                } else {
                    if (searchList.size() == 0) {
                        emptylay.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        emptylay.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                    insurancedetaillist.clear();
                    insurancedetaillist.addAll(searchList);
                    adapter.notifyDataSetChanged();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commits the working copy to the shared static list before returning, in either
                // mode.
                insuranceArray.clear();
                insuranceArray.addAll(insurancearraycopy);
                // Filter mode returns the chosen id, name and sub plan id, which may be empty if
                // no row or sub plan was chosen. Other modes return no data, and the caller reads
                // insuranceArray instead.
                if(waytype.equalsIgnoreCase("filter")){
                    Intent i = new Intent();
                    i.putExtra("id",insurance_id);
                    i.putExtra("name",insurance);
                    i.putExtra("sub_id",sub_id);
                    setResult(RESULT_OK,i);
                    finish();
                }else {
                    Intent i = new Intent();
                    setResult(RESULT_OK);
                    finish();
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the filter-mode row tap that opened SubPlanActivity. Its returned
        // id becomes sub_id, and the screen finishes at once with the full choice. A cancelled sub
        // plan screen leaves insurance_id set, so that row stays checked.
        if(requestCode == 1 && resultCode == RESULT_OK){
            sub_id = data.getStringExtra("id");
            Intent i = new Intent();
            i.putExtra("id", insurance_id);
            i.putExtra("name",insurance);
            i.putExtra("sub_id",sub_id);
            setResult(RESULT_OK,i);
            finish();
        }
    }

    /**
     * POSTs the saved language code. When status is "true", it turns each result entry into a map
     * of id, name and sub_plan, and appends the same map object to both the displayed list and
     * tempList.
     */
    private void getList() {

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.clinic-booking.example/api/getinsurancelist", new Response.Listener < String >() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, "onResponse: insurance list "+response);
                    loading.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    // Status is compared ignoring case: "true" fills the list, "error" shows a
                    // blocking dialog, and anything else shows the message as a toast.
                    if (DefensiveClass.optString(jsonObject,"status").equalsIgnoreCase("true")) {
                        JSONArray array = jsonObject.getJSONArray("result");
                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String,String> map = new HashMap<>();
                            JSONObject descobj = array.getJSONObject(i);
                            map.put("id", DefensiveClass.optString(descobj,"id"));
                            map.put("name", DefensiveClass.optString(descobj,"name"));
                            map.put("sub_plan", DefensiveClass.optString(descobj,"sub_plan"));
                            insurancedetaillist.add(map);
                            tempList.add(map);
                        }
                        adapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        // An empty result array shows the empty layout instead of a blank list.
                        if(insurancedetaillist.size() == 0){
                            emptylay.setVisibility(View.VISIBLE);
                        }else {
                            emptylay.setVisibility(View.GONE);
                        }

                    } else if(DefensiveClass.optString(jsonObject,"status").equalsIgnoreCase("error")){
                        // Skips the dialog when one is already showing, so repeated errors do not
                        // stack dialogs.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(InsuranceListActivity.this, DefensiveClass.optString(jsonObject,"message"));
                        }
                    } else {
                        MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject,"message"));
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged. The loading indicator was already hidden
                    // before parsing began.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error", "Error: " + error.getMessage());
                    // Hides the spinner on network failure. The list stays as it was, and no
                    // message is shown.
                    loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map < String, String > getParams() {
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences langPref = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
                // Falls back to "en" when no language has been saved.
                params.put("language", langPref.getString("language_code", "en"));
                return params;
            }
        };
        // 20-second timeout with zero retries, so a failed POST is not sent again.
        strReq.setRetryPolicy(new DefaultRetryPolicy( 20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Binds each insurer map to a row with a label, a CheckBox and an image drawn as a checkbox.
     * The image's tag string, "true" or "false", records the row's checked state. Click listeners
     * are attached on every bind and capture that bind's position and holder.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private static final int TYPE_HEADER = 0;

        private ArrayList<HashMap<String, String>> Items;
        Context context;

        /**
         * Every row of this list is shown as an item.
         *
         * @param position position of item in recyclerview
         * @return integer identifying the type of viewholder
         * which is to be displayed
         */
        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }

        /**
         * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
         * an item.
         *
         * @param parent   The ViewGroup into which the new View will be added after it is bound to
         *                 an adapter position.
         * @param viewType The view type of the new View.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
                vh = new MyViewHolder(view);
            }
            return vh;
        }

        /**
         * Called by RecyclerView to display data at the specific position
         *
         * @param viewHolder The View Holder which should be updated to represent the content of the
         *                   Item at the given position in the data set.
         * @param position   The position of the item within the adapter's data set.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            if (viewHolder instanceof MyViewHolder) {
                MyViewHolder vh = (MyViewHolder) viewHolder;
                vh.text.setText(Items.get(position).get("name"));
                // Becomes true when any entry in the working copy has this row's id, compared
                // ignoring case.
                boolean mSelected = false;
                for(int i = 0; i<insurancearraycopy.size();i++){
                    if(insurancearraycopy.get(i).get("id").equalsIgnoreCase(Items.get(position).get("id")))
                    {
                        mSelected = true;
                    }
                }
                // Filter mode checks only the row matching insurance_id, while other modes check
                // every row found in the working copy. Both branches set the tag as well as the
                // image, because the click handler reads the tag rather than the image.
                if(waytype.equalsIgnoreCase("filter")){
                    if(insurance_id.equalsIgnoreCase(Items.get(position).get("id"))){
                        vh.checkBox.setChecked(true);
                        vh.chk.setTag("true");
                        vh.chk.setImageResource(R.drawable.primary_checkbox);
                    }
                    else {
                        vh.checkBox.setChecked(false);
                        vh.chk.setTag("false");
                        vh.chk.setImageResource(R.drawable.blank_checkbox);
                    }
                } else {
                    if (mSelected) {
                        vh.checkBox.setChecked(true);
                        vh.chk.setTag("true");
                        vh.chk.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        vh.checkBox.setChecked(false);
                        vh.chk.setTag("false");
                        vh.chk.setImageResource(R.drawable.blank_checkbox);
                    }
                }
                vh.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = Items.get(position);
                        // In filter mode, tapping an unchecked row records it as the choice and
                        // opens SubPlanActivity with its sub_plan string under request code 1.
                        // Tapping the checked row clears the choice. Either way, the whole list is
                        // redrawn so that only rows whose id matches the new insurance_id show as
                        // checked.
                        if(waytype.equalsIgnoreCase("filter")){
                            if (vh.chk.getTag().equals("false")) {
                                insurance = map.get("name");
                                insurance_id = map.get("id");
                                Intent i = new Intent(context, SubPlanActivity.class);
                                i.putExtra("data",map.get("sub_plan"));
                                startActivityForResult(i,1);
                            } else{
                                insurance_id = "";
                                insurance = "";
                            }
                            notifyDataSetChanged();
                        }else {
                            // Multi-select: toggles the image and tag directly on this holder
                            // without a redraw, then adds the map to the working copy or removes
                            // it by id.
                            if (vh.chk.getTag().equals("false")) {
                                vh.chk.setImageResource(R.drawable.primary_checkbox);
                                vh.chk.setTag("true");
                                insurancearraycopy.add(map);
                            } else if (vh.chk.getTag().equals("true")) {
                                vh.chk.setImageResource(R.drawable.blank_checkbox);
                                vh.chk.setTag("false");
                                // The last matching id wins, and if no id matches, nothing is
                                // removed.
                                int deletePosition = -1;
                                for (int i = 0; i < insurancearraycopy.size(); i++) {
                                    if (insurancearraycopy.get(i).get("id").equalsIgnoreCase(map.get("id")))
                                        deletePosition = i;
                                }
                                if (deletePosition >= 0)
                                    insurancearraycopy.remove(deletePosition);
                            }
                        }
                    }
                });
                vh.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> map = Items.get(position);
                        // In filter mode, a tap on the CheckBox itself returns the row's id and
                        // name at once, skipping SubPlanActivity, so no sub_id is sent.
                        if(waytype.equalsIgnoreCase("filter")){
                            Intent i = new Intent();
                            i.putExtra("id",map.get("id"));
                            i.putExtra("name",map.get("name"));
                            setResult(RESULT_OK,i);
                            finish();
                        } else if (vh.checkBox.isChecked()) {
                            map = Items.get(position);
                            boolean present = false;
                            for (int i = 0; i < insurancearraycopy.size(); i++) {
                                if (insurancearraycopy.get(i).get("id").equalsIgnoreCase(map.get("id")))
                                    present = true;
                            }
                            if (!present)
                                insurancearraycopy.add(map);
                        } else{
                            // Removes one entry by id. For example, with ids "3" and "7" in the
                            // copy and "7" unchecked, deletePosition becomes 1 and that entry is
                            // removed.
                            int deletePosition = -1;
                            for (int i = 0; i< insurancearraycopy.size(); i++){
                                if(insurancearraycopy.get(i).get("id").equalsIgnoreCase(map.get("id")))
                                    deletePosition = i;
                            }
                            if (deletePosition >= 0)
                                insurancearraycopy.remove(deletePosition);
                        }
                        Logger.v("insurancearray","===="+insurancearraycopy);
                    }
                });
            }
        }

        /**
         * Return the number of items in the data set held by adapter
         */
        @Override
        public int getItemCount() {
            // Counts the displayed list, which the search and getList change in place.
            return Items.size();
        }

        /**
         * Defines a ViewHolder in the RecyclerView.
         * The ViewHolder can bind data to a view.
         * Different types of ViewHolders can be defined for different types of views
         * to be displayed in the RecyclerView
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View headerView) {
                super(headerView);
                pageTitle = (TextView) headerView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) headerView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View footerView) {
                super(footerView);
                loadingIndicator = (AVLoadingIndicatorView) footerView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Holds the row views. The chk image carries the visible checked state and its tag, while
         * checkBox is a separate clickable control.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView text;
            CheckBox checkBox;
            ImageView chk;
            LinearLayout listlayout;
            public MyViewHolder(View view) {
                super(view);
                this.text = (TextView) view.findViewById(R.id.languagetext);
                this.checkBox = (CheckBox) view.findViewById(R.id.languagecheck);
                this.chk = (ImageView) view.findViewById(R.id.chk);
                this.listlayout = (LinearLayout) view.findViewById(R.id.listlayout);
            }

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

        /**
         * Keeps the passed list by reference, so changes the activity makes to insurancedetaillist
         * show after notifyDataSetChanged.
         */
        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }
    }

}
