/*
 * Lists the currencies the server offers, checks the user's current one and lets the user switch
 * to another. onCreate queues getCurrencyList. Its response fills the lists array that the adapter
 * holds by reference, and it records the default row's index in mCheckPosition. The adapter draws
 * a filled checkbox only at that index. Tapping a different row moves the check at once and calls
 * changeCurrency. A true status copies the row's code, symbol and minimum amount into the
 * Constants fields and closes the screen, while a network error moves the check back to the
 * default row.
 */
package com.pritario.app.meetdoc;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrencyActivity extends BaseActivity {
    ImageView back;
    TextView title;
    AVLoadingIndicatorView loading;
    RecyclerView recyclerView;
    RecyclerAdapter recyclerAdapter;
    /**
     * Shared with the adapter by reference, so rows added in getCurrencyList appear after
     * notifyDataSetChanged without passing a new list.
     */
    ArrayList<HashMap<String,String>> lists = new ArrayList<>();
    /**
     * defaultCurrency holds the server's current currency id; mCheckPosition is the list index
     * drawn as checked, with -1 meaning no row is checked.
     */
    int defaultCurrency,mCheckPosition = -1;
    String TAG = "CurrencyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_currency);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        recyclerView = findViewById(R.id.recycler_view);
        loading = findViewById(R.id.loading);
        // set back arrow according to localization.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.currency));
        // Cleared before the fetch so the list holds only the rows from this response.
        lists.clear();
        loading.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // The request is queued before the adapter is built, and its response listener calls
        // recyclerAdapter.notifyDataSetChanged, so the adapter has to be set by the time a
        // response is handled.
        getCurrencyList();
        recyclerAdapter = new RecyclerAdapter(lists);
        RecyclerView.LayoutManager layoutManager =new LinearLayoutManager(getApplicationContext(),LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(recyclerAdapter);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MeetDocApplication.preventMultipleClick(back);
                finish();
            }
        });
    }
    /**
     * Fetches the currency list for the current user; every reply and every error hides the
     * loading indicator first.
     */
    private void getCurrencyList() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/getcurrencylist",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "onResponse: "+response);
                            loading.setVisibility(View.GONE);
                            JSONObject object = new JSONObject(response);
                            String status = DefensiveClass.optString(object,"status");
                            if (status.equalsIgnoreCase("true")) {
                                // default_currency must parse as an int; otherwise the
                                // NumberFormatException caught below skips the loop, leaving the
                                // list empty and the recycler hidden.
                                defaultCurrency = Integer.parseInt(DefensiveClass.optString(object,"default_currency"));
                                JSONArray listArray = object.getJSONArray("currencylist");
                                for (int i = 0; i<listArray.length(); i++){
                                    HashMap<String,String> map = new HashMap<>();
                                    JSONObject objects = listArray.getJSONObject(i);
                                    map.put("currency_id",DefensiveClass.optString(objects,"currency_id"));
                                    map.put("currency_name",DefensiveClass.optString(objects,"currency_name"));
                                    map.put("currency_symbol",DefensiveClass.optString(objects,"currency_symbol"));
                                    map.put("currency_code",DefensiveClass.optString(objects,"currency_code"));
                                    map.put("country_name",DefensiveClass.optString(objects,"country_name"));
                                    map.put("country_code",DefensiveClass.optString(objects,"country_code"));
                                    map.put("minimum_amount",DefensiveClass.optString(objects,"minimum_amount"));
                                    // Marks the row whose id matches the default: with
                                    // default_currency 3 and rows with ids 1, 2 and 3,
                                    // mCheckPosition becomes 2; with no match it stays -1 and no
                                    // row is checked.
                                    if (map.get("currency_id").equalsIgnoreCase(String.valueOf(defaultCurrency))){
                                        mCheckPosition = i;
                                    }
                                    lists.add(map);
                                }
                                recyclerAdapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                            } else if (status.equalsIgnoreCase("error")) {
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(CurrencyActivity.this, DefensiveClass.optString(object,"message"));
                                }
                            } else {
                                MeetDocApplication.normalToast(getApplicationContext(),DefensiveClass.optString(object,"message"));
                            }
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Asks the server to switch the user to the tapped currency; tempMap is that row's map from
     * lists.
     */
    private void changeCurrency(HashMap<String, String> tempMap) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/changecurrency",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d(TAG, "onResponse: "+response);
                        try {
                            JSONObject object = new JSONObject(response);
                            String status = DefensiveClass.optString(object,"status");
                            if (status.equalsIgnoreCase("true")) {
                                // Only a true status copies the tapped row's code, symbol and
                                // minimum amount into the shared Constants fields.
                                Constants.DEFAULT_CURRENCY_CODE = tempMap.get("currency_code");
                                Constants.DEFAULT_CURRENCY = tempMap.get("currency_symbol");
                                Constants.DEFAULT_MINIMUM_AMOUNT = tempMap.get("minimum_amount");
                                finish();
                                MeetDocApplication.normalToast(getApplicationContext(),DefensiveClass.optString(object,"message"));
                            } else if (status.equalsIgnoreCase("error")) {
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(CurrencyActivity.this, DefensiveClass.optString(object,"message"));
                                }
                            } else {
                                MeetDocApplication.normalToast(getApplicationContext(),DefensiveClass.optString(object,"message"));
                            }
                            // Whatever the status, the screen closes once the reply parses as
                            // JSON; only a JSONException keeps it open.
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                // The currency did not change, so check the default row again.
                mCheckPosition = -1;
                for (int i = 0; i < lists.size(); i++) {
                    if (lists.get(i).get("currency_id").equalsIgnoreCase(String.valueOf(defaultCurrency))) {
                        mCheckPosition = i;
                    }
                }
                recyclerAdapter.notifyDataSetChanged();
                MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.neterror));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("currency_id", tempMap.get("currency_id"));
                Log.d(TAG, "getParams: "+params);
                return params;
            }
        };
        // A 20 second timeout with no retries, so the retry policy never posts a currency change
        // twice.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Draws one row per currency map with a checkbox icon whose state comes from the activity's
     * mCheckPosition.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> implements View.OnClickListener {
        private ArrayList<HashMap<String,String>> curList;
        boolean[] isCheck;

        public RecyclerAdapter(ArrayList<HashMap<String,String>> currenList) {
            curList = currenList;
            isCheck = new boolean[currenList.size()];
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView typeCheckImage;
            TextView typeName;
            RelativeLayout mainLay;

            public MyViewHolder(View view) {
                super(view);
                typeName = view.findViewById(R.id.typeName);
                mainLay = view.findViewById(R.id.mainLay);
                typeCheckImage = view.findViewById(R.id.typeCheckImage);
                typeCheckImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.curency_item, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            final HashMap<String,String> map = curList.get(position);
            // Each row reads as name plus code; for example a map with currency_name Euro and
            // currency_code EUR shows Euro (EUR).
            holder.typeName.setText(map.get("currency_name")+" ("+map.get("currency_code")+")");
            // Every bind sets the icon again from mCheckPosition, so a recycled holder does not
            // keep the check from an earlier row.
            if (mCheckPosition == position){
                holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
            }else {
                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
            }

            holder.mainLay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MeetDocApplication.preventMultipleClick(holder.mainLay);
                    // allowed unless both amounts are set and the minimum amount exceeds the consult fee
                    boolean flag = !(!Constants.DEFAULT_MINIMUM_AMOUNT.equalsIgnoreCase("") && !Constants.DOCTOR_CONSULT_FEE.equalsIgnoreCase("") && !(Float.parseFloat(Constants.DEFAULT_MINIMUM_AMOUNT) <= Float.parseFloat(Constants.DOCTOR_CONSULT_FEE)));
                    if (flag){
                        // Tapping the row that is already the default does nothing, so no request
                        // is sent.
                        if (!map.get("currency_id").equalsIgnoreCase(String.valueOf(defaultCurrency))){
                            // The check moves before the server answers, and notifyDataSetChanged
                            // redraws the old row unchecked; the error listener moves it back if
                            // the request fails.
                            mCheckPosition = position;
                            holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                            changeCurrency(map);
                            notifyDataSetChanged();
                        }
                    }else {
                        Toast.makeText(getApplicationContext(),"Consult Fee should be more than your currency minimum amount",Toast.LENGTH_LONG).show();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // Reads the shared list live, so the count grows as getCurrencyList adds rows.
            return curList.size();
        }

        @Override
        public void onClick(View view) {
        }
    }
}
