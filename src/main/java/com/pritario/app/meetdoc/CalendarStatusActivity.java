/*
 * Lets a host set the status and price of one or more calendar dates of a listing and sends the
 * change to the server. onCreate reads the listing map and the selected dates from the intent and
 * requests the base price for the HostCalendar currency. It also builds a price hint from the
 * dates' special prices and picks the initial available or blocked state. The status rows change
 * the status field and checkboxes; save checks the entered price against the base price, then
 * changeStatus sends status, price and notes as they stand when the request body is built.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarStatusActivity extends BaseActivity implements View.OnClickListener {
    EditText notes, price;
    TextView date, durationType, currency, basePrice;
    JSONArray dates;
    CheckBox blockCheck, availCheck;
    RelativeLayout availabilityLay, blockLay, saveLay,loadingLay;
    ImageView close;
    Dialog progressDialog;
    ArrayList<HashMap<String, String>> dateList = new ArrayList<>();// date from hostcalendar activity
    ArrayList<HashMap<String, String>> dateListDummy = new ArrayList<>();// dates removed for blocked status dates
    /**
     * Defaults to available; it becomes blocked when every selected date is blocked or the block
     * row is tapped, and getParams may rewrite it to default.
     */
    String status = "available";
    String TAG = "CalendarStatusActivity";
    HashMap<String, String> hashMap;
    LinearLayout priceLayout;
    /**
     * Minimum allowed price from the base price request; it stays 0 until a successful response
     * arrives, so the save check compares against 0 until then.
     */
    int basePriceText;
    String priceText = "";
    /**
     * Becomes true as soon as any selected date is not blocked; once true, later blocked dates no
     * longer change the checkboxes.
     */
    Boolean isAvailEnable = false;
    ArrayList<String> lowerSpecialPrice = new ArrayList<>();
    ArrayList<String> higherSpecialPrice = new ArrayList<>();

    //hashmap
//    price-> listing price
//    duration_type->duration
//    list_id-> listing id


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar_status);
        // The listing map is expected under "listings"; without a calendar extra, dateList stays
        // the empty list it was initialised with.
        hashMap = (HashMap<String, String>) getIntent().getSerializableExtra("listings");
        if (getIntent().getSerializableExtra(Constants.TAG_CALENDER) != null) {
            dateList = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra(Constants.TAG_CALENDER);
        }
        // Built from dateList here, before the status loop below removes blocked dates from that
        // list.
        dates = new JSONArray(dateList);

        close = (ImageView) findViewById(R.id.close);
        notes = (EditText) findViewById(R.id.notes);
        date = (TextView) findViewById(R.id.date);
        durationType = (TextView) findViewById(R.id.durationType);
        price = (EditText) findViewById(R.id.hostName);
        currency = (TextView) findViewById(R.id.currency);
        availabilityLay = (RelativeLayout) findViewById(R.id.availabilityLay);
        blockLay = (RelativeLayout) findViewById(R.id.blockLay);
        saveLay = (RelativeLayout) findViewById(R.id.saveLay);
        availCheck = (CheckBox) findViewById(R.id.availCheck);
        blockCheck = (CheckBox) findViewById(R.id.blockCheck);
        loadingLay = (RelativeLayout) findViewById(R.id.loadingLay);
        priceLayout = (LinearLayout) findViewById(R.id.priceLayout);
        basePrice = (TextView) findViewById(R.id.basePrice);
        if (MeetDocApplication.isRTL(this)) {
            close.setRotation(180);
        } else {
            close.setRotation(0);
        }
        // getBasePrice shows this dialog right away and dismisses it when its response or error
        // arrives.
        progressDialog = MeetDocApplication.showProgressBar(this, getString(R.string.loading));
        currency.setText("(" + HostCalendar.currencyCode + " " + HostCalendar.currency + ")");
        getBasePrice(HostCalendar.currencyCode, HostCalendar.currency);

        MeetDocApplication.setupUI(this, findViewById(R.id.parentLay));
        // Two or more dates show as a count followed by the dates_selected text; otherwise the
        // first date's numeric timestamp is formatted as day and month.
        if (dateList.size() >= 2) {
            date.setText(dateList.size() + " " + getString(R.string.dates_selected));
        } else {
            date.setText(MeetDocApplication.getDate(Long.parseLong(dateList.get(0).get("date")), "dd MMM"));
        }

        durationType.setText(getString(R.string.price) + " " + MeetDocApplication.translateString(this,hashMap.get("duration_type"), "duration_type"));
        //split special prices into ones lower and higher than the listing price
        if (!dateList.isEmpty()) {
            for (int i = 0; i < dateList.size(); i++) {
                // Prices are compared as text first, so only dates whose price text differs from
                // the listing price are sorted into lower or higher by integer value; with a
                // listing price of 100 and dates at 80, 100 and 120, lower gets 80, higher gets
                // 120, and 100 goes in neither.
                if (!dateList.get(i).get("price").equals(hashMap.get("price"))) {
                    if (Integer.parseInt(hashMap.get("price")) > Integer.parseInt(dateList.get(i).get("price"))) {
                        lowerSpecialPrice.add(dateList.get(i).get("price"));
                    } else {
                        higherSpecialPrice.add(dateList.get(i).get("price"));
                    }
                }
            }
        }
        if (!lowerSpecialPrice.isEmpty()) {
            Collections.sort(lowerSpecialPrice);
        }
        if (!higherSpecialPrice.isEmpty()) {
            Collections.sort(higherSpecialPrice);
        }
        // With several dates the hint is a range: lower [80] with higher [120, 150] gives "80 -
        // 150", and lower [80] alone gives "80 - 100" for a listing price of 100; with no special
        // prices it is just the listing price.
        if (dateList.size() > 1) {
            //set the price if its available
            if (!lowerSpecialPrice.isEmpty() && !higherSpecialPrice.isEmpty()) {
                priceText = lowerSpecialPrice.get(0) + " - " + higherSpecialPrice.get(higherSpecialPrice.size() - 1);
            } else if (!lowerSpecialPrice.isEmpty() && higherSpecialPrice.isEmpty()) {
                priceText = lowerSpecialPrice.get(0) + " - " + hashMap.get("price");
            } else if (lowerSpecialPrice.isEmpty() && !higherSpecialPrice.isEmpty()) {
                priceText = hashMap.get("price") + " - " + higherSpecialPrice.get(0);
            } else {
                priceText = hashMap.get("price");
            }
        } else {
            // A single date shows its own special price, or the listing price if it has none.
            if (!lowerSpecialPrice.isEmpty()) {
                priceText = lowerSpecialPrice.get(0);
            } else if (!higherSpecialPrice.isEmpty()) {
                priceText = higherSpecialPrice.get(0);
            } else {
                priceText = hashMap.get("price");
            }
        }
        // Only a hint: the field stays empty unless the host types a price, and getParams treats
        // an empty field as no new price.
        price.setHint(priceText);
        //check status of selected dates
        if (dateList.size() > 0) {
            dateListDummy = dateList;
            int j = 0;
            // Blocked dates are removed in place without advancing j, while other dates advance
            // it; for statuses [blocked, available, blocked], index 0 is removed, the available
            // date now at 0 is kept, then the last one is removed, leaving one date with the
            // available box checked and the price row hidden.
            while (j < dateList.size()) {
                if (dateList.get(j).get(Constants.TAG_DATE_STATUS).equals("blocked")) {
                    if (!isAvailEnable) {
                        blockCheck.setChecked(true);
                        availCheck.setChecked(false);
                    }
                    priceLayout.setVisibility(View.GONE);
                    // dateListDummy is the same list, so the next date moves to index j
                    dateListDummy.remove(j);
                } else {
                    //at least one date is enable(default/available) availability status button enable
                    availCheck.setChecked(true);
                    blockCheck.setChecked(false);
                    isAvailEnable = true;
                    j++;
                }
            }
            // If every date was blocked, the list is now empty and the status starts as blocked.
            if (!isAvailEnable) {
                status = "blocked";
            }
        }
        close.setVisibility(View.VISIBLE);
        close.setOnClickListener(this);
        availabilityLay.setOnClickListener(this);
        blockLay.setOnClickListener(this);
        availCheck.setOnClickListener(this);
        blockCheck.setOnClickListener(this);
        saveLay.setOnClickListener(this);
    }

    private void changeStatus() {
        // Sends the change for the selected dates; the progress dialog shown by the save click is
        // dismissed on either a response or a network error.
        StringRequest request = new StringRequest(Request.Method.POST, "https://app-server.example/api/changecalendarstatus", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                progressDialog.dismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    // A status other than true shows the disabled dialog for "error", unless one
                    // is already showing, or a toast with the server message for any other value.
                    if (!DefensiveClass.optString(object,"status").equalsIgnoreCase("true")) {
                        if (DefensiveClass.optString(object,"status").equalsIgnoreCase("error")) {
                            if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                MeetDocApplication.disabledDialog(CalendarStatusActivity.this, DefensiveClass.optString(object,"message"));

                        } else {
                            MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(object,"message"));
                        }
                    }
                    // Reached for both success and server-side failure, so the screen closes
                    // whenever the response parses as JSON; a parse failure only logs and leaves
                    // it open.
                    lowerSpecialPrice.clear();
                    higherSpecialPrice.clear();
                    hashMap.clear();
                    dateList.clear();
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only dismisses the dialog, so the host stays on the screen and
                // can save again.
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for these params when it builds the request body, so the fields are
                // read at send time rather than when changeStatus was called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("list_id", hashMap.get("list_id"));
                // All selected dates go as one JSON array string under Constants.TAG_CALENDER.
                params.put(Constants.TAG_CALENDER, String.valueOf(dates));
                // An entered price equal to the listing price is sent as "default" rather than the
                // chosen status, unless the dates are being blocked.
                if (!price.getText().toString().equals("")) {
                    if (price.getText().toString().equals(hashMap.get("price")) && !status.equals("blocked")) {
                        status = "default";
                    }
                    params.put("status", status);
                    params.put("price", price.getText().toString());
                } else {
                    // With no price typed, blocking sends price 0, and any other status is sent as
                    // default with the listing price.
                    if (status.equals("blocked")) {
                        params.put("status", status);
                        params.put("price", "0");
                    } else {
                        params.put("status", "default");
                        params.put("price", hashMap.get("price"));
                    }

                }
                // Notes are sent only when the field is non-empty.
                if (!notes.getText().toString().equals("")) {
                    params.put(Constants.TAG_NOTES, notes.getText().toString());
                }
                Log.d(TAG, "params==" + params);
                return params;
            }
        };
        // A 20 second timeout with zero retries, so a slow server ends in the error listener
        // instead of a repeated POST.
        request.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Fetches the minimum price for the given currency code; currencyName is used only in the
     * label text.
     */
    private void getBasePrice(final String currencyCode, final String currencyName) {
        progressDialog.show();
        StringRequest getRequest = new StringRequest(Request.Method.POST, "https://app-server.example/api/baseprice", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    Log.d(TAG, "getBasePrice: " + response);
                    progressDialog.dismiss();
                    JSONObject object = new JSONObject(response);
                    if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true")) {
                        // A price that is not an integer throws and is caught below, leaving
                        // basePriceText at its previous value and the label unchanged.
                        basePriceText = Integer.parseInt(DefensiveClass.optString(object,"price"));
                        basePrice.setText(getString(R.string.base_price) + ": " + currencyName + " " + DefensiveClass.optString(object, "price"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                progressDialog.dismiss();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("currency_code", currencyCode);
                Log.d(TAG, "getBasePrice: " + currencyCode);
                return params;
            }

        };
        getRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(getRequest);
    }



    @Override
    public void onBackPressed() {
        // Clears the same data as the close button after the normal back handling.
        super.onBackPressed();
        lowerSpecialPrice.clear();
        higherSpecialPrice.clear();
        hashMap.clear();
        dateList.clear();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // No break here: the checkbox case falls through into the row case, so both apply the
            // same available handling.
            case R.id.availCheck:
                MeetDocApplication.preventMultipleClick(availCheck);
            case R.id.availabilityLay:
                MeetDocApplication.preventMultipleClick(availabilityLay);
                status = "available";
                availCheck.setChecked(true);
                if (blockCheck.isChecked()) {
                    blockCheck.setChecked(false);
                }
                // Choosing available shows the price row again, even when it was hidden because
                // some dates were blocked.
                priceLayout.setVisibility(View.VISIBLE);
                break;
            // The checkbox and the row share one handler, and both views are guarded against
            // repeated taps.
            case R.id.blockCheck:
            case R.id.blockLay:
                MeetDocApplication.preventMultipleClick(blockCheck);
                MeetDocApplication.preventMultipleClick(blockLay);
                status = "blocked";
                blockCheck.setChecked(true);
                if (availCheck.isChecked()) {
                    availCheck.setChecked(false);
                }
                priceLayout.setVisibility(View.GONE);
                break;
            case R.id.saveLay:
                MeetDocApplication.preventMultipleClick(saveLay);
                // An empty price skips the base price check; with a base price of 50, entering 40
                // shows the toast and sends nothing, while 50 or more sends.
                if (!price.getText().toString().equalsIgnoreCase("")) {
                    if (Integer.parseInt(price.getText().toString()) < basePriceText) {
                        MeetDocApplication.normalToast(this, getString(R.string.price) + " " + getString(R.string.greater_than_baseprice));
                    } else {
                        progressDialog.show();
                        changeStatus();
                    }
                } else {
                    progressDialog.show();
                    changeStatus();
                }
                break;
            // Clears the listing map and lists, then closes without sending anything.
            case R.id.close:
                MeetDocApplication.preventMultipleClick(close);
                lowerSpecialPrice.clear();
                higherSpecialPrice.clear();
                hashMap.clear();
                dateList.clear();
                finish();
                break;
        }
    }
}
