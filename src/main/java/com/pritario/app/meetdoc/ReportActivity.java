/*
 * Lets the user pick one reason from a server-supplied list and submit a report against either a
 * doctor listing or another user. onCreate reads the intent extras to choose the mode, then
 * getReport fetches the reasons into reportAry, which the adapter shares and redraws when they
 * arrive. Tapping a row stores its report_id in the activity field reportId through the inner
 * adapter's view holder. The next button then sends that id with reportList or reportUser,
 * depending on type. Each submit shows a progress dialog that its response or error callback
 * dismisses, and any reply closes the activity.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the chosen reason and the reported ids as plain fields, so the network callbacks and the
 * nested adapter can read and write them directly.
 */
public class ReportActivity extends BaseActivity implements View.OnClickListener{

    RecyclerView reportList;
    TextView pageTitle;
    RelativeLayout nextLay;
    ImageView backImg;
    NestedScrollView mainLay;
    RelativeLayout nullLay;
    TextView nullText;
    FrameLayout frameLayout;
    /**
     * Created only when a submit starts; both submit callbacks dismiss it, so they rely on onClick
     * having set it first.
     */
    Dialog progressDialog;
    RecyclerAdapter recyclerAdapter;
    LinearLayoutManager linearLayoutManager;
    /**
     * The adapter holds this same list object, so rows appended by getReport show up after
     * notifyDataSetChanged without passing a new list in.
     */
    ArrayList<HashMap<String, String>> reportAry = new ArrayList<>();
    /**
     * Intent extra; "list" selects the listing report and any other value selects the user report.
     */
    String type = "";
    String TAG = "ReportActivity";
    /**
     * Id of the reported listing, sent under whichever key idKey names.
     */
    String doctorId = "";
    /**
     * The key the reported id is read and posted under: PlaceDetail reports a space by its
     * "list_id", DoctorDetailsActivity a doctor by "doctor_id".
     */
    String idKey = "doctor_id";
    /**
     * Id of the reported user, filled only when type is not "list".
     */
    String reportUserId = "";
    /**
     * report_id of the chosen reason; it stays empty until a row is tapped, and onClick checks for
     * that before submitting.
     */
    String reportId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        // The intent must carry a "type" extra, because every later branch compares against it.
        type = getIntent().getExtras().getString("type");
        reportList = findViewById(R.id.reportList);
        pageTitle = findViewById(R.id.pageTitle);
        nextLay = findViewById(R.id.nextLay);
        backImg = findViewById(R.id.back);
        frameLayout = findViewById(R.id.frameLay);
        mainLay = findViewById(R.id.mainLay);
        nullLay = findViewById(R.id.nullLay);
        nullText = findViewById(R.id.nullText);

        if (MeetDocApplication.isRTL(this)){
            // In right-to-left layouts the back arrow is turned 180 degrees so that it points
            // toward the start edge.
            backImg.setRotation(180);
        }else {
            backImg.setRotation(0);
        }

        // "list" reports a doctor listing, anything else reports a user
        if (type.equals("list")){
            // A "list_id" extra takes precedence over the default key, and the same key is reused
            // as the POST parameter name in reportList.
            if (getIntent().hasExtra("list_id")) idKey = "list_id";
            doctorId = getIntent().getExtras().getString(idKey);
            pageTitle.setText(getString(R.string.report_listing));
        }else {
            reportUserId = getIntent().getExtras().getString("user_id");
            pageTitle.setText(getString(R.string.report_user));
        }

        // frameLay stays visible until getReport's request ends, whether it succeeds or fails.
        frameLayout.setVisibility(View.VISIBLE);
        backImg.setVisibility(View.VISIBLE);
        nextLay.setOnClickListener(this);
        backImg.setOnClickListener(this);

        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        reportList.setLayoutManager(linearLayoutManager);

        // Cleared before the fetch so the shared list starts empty for this screen.
        reportAry.clear();
        // The request is only queued here; its callback runs later, by which time the adapter
        // below has been created and attached.
        getReport(type);

        recyclerAdapter = new RecyclerAdapter(this, reportAry);
        reportList.setAdapter(recyclerAdapter);
    }

    private void getReport(String type) {
        StringRequest reportRequest = new StringRequest(Request.Method.POST, "https://api.example/api/getreportlist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        try {
                            JSONObject jsonResult = new JSONObject(response);
                            // Any status other than "true" adds no rows and does not switch on the
                            // empty-state layout; only the overlay is hidden afterwards.
                            if (DefensiveClass.optString(jsonResult,"status").equalsIgnoreCase("true")){
                                try {
                                    JSONArray resultJson = jsonResult.getJSONArray("result");
                                    for (int i = 0; i < resultJson.length(); i++){
                                        JSONObject obj = resultJson.getJSONObject(i);
                                        HashMap<String, String> reportMap = new HashMap<>();
                                        reportMap.put("report_id",DefensiveClass.optString(obj,"report_id"));
                                        reportMap.put("report_name",DefensiveClass.optString(obj,"report_name"));
                                        reportMap.put("type",DefensiveClass.optString(obj,"type"));
                                        reportAry.add(reportMap);
                                    }

                                    // An empty result replaces the scroll view with the
                                    // empty-state layout instead of showing a blank list.
                                    if (reportAry.isEmpty()){
                                        mainLay.setVisibility(View.GONE);
                                        nullLay.setVisibility(View.VISIBLE);
                                    }else {
                                        recyclerAdapter.notifyDataSetChanged();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached after a parsed reply of any status, but not when the body is
                            // not valid JSON, because that throws before this line.
                            frameLayout.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                frameLayout.setVisibility(View.GONE);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences languagePrefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                // Falls back to "en" when no language code has been saved.
                params.put("language", languagePrefs.getString("language_code", "en"));
                return params;
            }
        };

        int socketTime = 20000;
        // A 20000 ms timeout with 0 retries means Volley makes a single attempt and reports an
        // error after about 20 seconds without a reply.
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        reportRequest.setRetryPolicy(policy);

        // add it to the RequestQueue
        MeetDocApplication.getInstance().addToRequestQueue(reportRequest);
    }

    /**
     * Submits the chosen reason against reportUserId together with the signed-in user's id, then
     * closes the screen once a reply arrives.
     */
    private void reportUser() {
        StringRequest reportRequests = new StringRequest(Request.Method.POST, "https://api.example/api/reportuser",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first so that the dialog is gone whatever the body contains.
                        progressDialog.dismiss();
                        Logger.v("response","response=="+response);
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A "true" status shows the server message as a toast, "error" opens the
                        // app's disabled dialog instead, and any other status also toasts the
                        // message.
                        if (DefensiveClass.optString(obj,"status").equalsIgnoreCase("true")){
                            MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(obj,"message"));
                        }else if (DefensiveClass.optString(obj,"status").equalsIgnoreCase("error")){
                            // The check keeps a second dialog from opening over one that is
                            // already showing.
                            if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                MeetDocApplication.disabledDialog(ReportActivity.this, DefensiveClass.optString(obj,"message"));
                        }else {
                            MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(obj,"message"));
                        }

                        // Runs whichever status branch was taken.
                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                // Unlike a reply, a network error leaves the screen open with the selection kept,
                // so the user can press submit again.
                progressDialog.dismiss();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences languagePrefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                params.put("user_id", GetSet.getUserId());
                params.put("report_id", reportId);
                // Only the user-report endpoint receives reportuser_id; reportList sends the
                // listing id in its place.
                params.put("reportuser_id", reportUserId);
                params.put("language", languagePrefs.getString("language_code", "en"));

                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };

        int socketTime = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        reportRequests.setRetryPolicy(policy);

        // add it to the RequestQueue
        MeetDocApplication.getInstance().addToRequestQueue(reportRequests);
    }

    /**
     * Same flow as reportUser, but against the doctor-report endpoint; the only parameter that
     * differs is the reported id.
     */
    private void reportList() {
        StringRequest reportRequests = new StringRequest(Request.Method.POST, "https://api.example/api/reportdoctor",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Logger.v("response","response=="+response);
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (DefensiveClass.optString(obj,"status").equalsIgnoreCase("true")){
                            MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(obj,"message"));
                        }else if (DefensiveClass.optString(obj,"status").equalsIgnoreCase("error")){
                            if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                MeetDocApplication.disabledDialog(ReportActivity.this, DefensiveClass.optString(obj,"message"));
                        }else {
                            MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(obj,"message"));
                        }

                        finish();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progressDialog.dismiss();
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                SharedPreferences languagePrefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                params.put("user_id", GetSet.getUserId());
                params.put("report_id", reportId);
                // The key follows idKey. For example, a "list_id" extra of 42 posts list_id=42,
                // while without that extra the same id posts as doctor_id=42.
                params.put(idKey, doctorId);
                params.put("language", languagePrefs.getString("language_code", "en"));

                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };

        int socketTime = 20000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTime, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        reportRequests.setRetryPolicy(policy);

        // add it to the RequestQueue
        MeetDocApplication.getInstance().addToRequestQueue(reportRequests);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                MeetDocApplication.preventMultipleClick(backImg);
                finish();
                break;
            case R.id.nextLay:
                MeetDocApplication.preventMultipleClick(nextLay);
                // With no row tapped, submitting only shows a toast and sends nothing.
                if (reportId.equals("")){
                    MeetDocApplication.normalToast(ReportActivity.this, getString(R.string.please_select_any_one));
                }else {
                    // The dialog must exist before either submit method is called, because their
                    // callbacks dismiss it.
                    progressDialog = MeetDocApplication.showProgressBar(ReportActivity.this, getString(R.string.loading));
                    progressDialog.show();
                    if (type.equals("list")) {
                        reportList();
                    } else {
                        reportUser();
                    }
                }
                break;
        }
    }

    /**
     * Single-choice list: mCheckedPostion tracks the one ticked row, and selecting a row writes
     * straight into the activity's reportId.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter {
        private Context mContext;
        ArrayList<HashMap<String, String>> Items;
        /**
         * -1 means no row is ticked, so every row first binds with the blank checkbox.
         */
        int mCheckedPostion = -1;

        public RecyclerAdapter(Context context, ArrayList<HashMap<String, String>> Lists) {
            this.mContext = context;
            this.Items = Lists;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.listing_type_items, parent, false);
            return new MyViewHolder(listItem);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int pos) {
            if (holder instanceof MyViewHolder) {

                final MyViewHolder mHolder = (MyViewHolder) holder;

                // Any exception thrown while binding is printed, and the row keeps whatever was
                // set before it.
                try {

                    HashMap<String, String> map = Items.get(pos);

                    mHolder.typeName.setText(map.get("report_name"));

                    // Example: with three rows and the second one selected (mCheckedPostion 1),
                    // row 1 gets primary_checkbox and rows 0 and 2 get the blank one.
                    if (pos == mCheckedPostion) {
                        mHolder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        mHolder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                } catch (NullPointerException n) {
                    n.printStackTrace();
                } catch (NumberFormatException nu) {
                    nu.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

            TextView typeName;
            ImageView typeCheckImage;
            RelativeLayout mainLay;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.typeName = itemView.findViewById(R.id.typeName);
                this.typeCheckImage = itemView.findViewById(R.id.typeCheckImage);
                this.mainLay = itemView.findViewById(R.id.mainLay);

                // Made visible for every row, because the checkbox is what shows the current
                // selection.
                this.typeCheckImage.setVisibility(View.VISIBLE);
                mainLay.setOnClickListener(this);
                typeCheckImage.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.typeCheckImage:
                        MeetDocApplication.preventMultipleClick(typeCheckImage);
                        // falls through to select the row
                    case R.id.mainLay:
                        MeetDocApplication.preventMultipleClick(mainLay);
                        // Tapping the row that is already ticked changes nothing, so a pick can
                        // only be replaced by another, never cleared.
                        if (getAdapterPosition() != mCheckedPostion) {
                            mCheckedPostion = getAdapterPosition();
                            reportId = Items.get(getAdapterPosition()).get("report_id");
                            // Rebinds every row, which removes the tick from the previously chosen
                            // row and sets it on this one.
                            notifyDataSetChanged();
                        }
                        break;
                }
            }
        }
    }
}
