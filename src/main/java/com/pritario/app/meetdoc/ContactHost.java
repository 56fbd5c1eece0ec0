/*
 * Shows a booking summary (host name, dates or date plus booking time, guest count and listing
 * image) taken from the launching intent, and lets the user post a message to the host. onCreate
 * copies the intent extras into fields that sendMessage's getParams reads later, so those fields
 * must be set before any send. Tapping send checks the trimmed text, disables the button, shows
 * the progress dialog and queues a POST. The response and error listeners dismiss the dialog and
 * turn the button back on. A true or false status closes the screen.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows users to send message to host who has listed list.
 */

public class ContactHost extends BaseActivity implements View.OnClickListener {
    EditText messageEdit;
    TextView name,listPrice,guestCount;
    ImageView image,back;
    TextView title,send;
    Dialog progressDialog;
    /**
     * Booking details copied from the intent extras in onCreate and read again by getParams when
     * the request is built; bookingTime is only filled for the perhour duration type and otherwise
     * stays empty.
     */
    String fromDate,toDate,listName="",listId="",guestCountString="",totalNights = "",durationType="",bookingTime="";
    String TAG = "ContactHost";
    /**
     * Listing details passed under Constants.TAG_DATA: host_name and image_url feed the header,
     * while host_id and list_id go into the request parameters.
     */
    HashMap<String, String> detailMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_host);
        MeetDocApplication.registerReceiver(this);
        messageEdit = findViewById(R.id.messageEdit);
        name = findViewById(R.id.listName);
        listPrice = findViewById(R.id.listPrice);
        image = findViewById(R.id.listImage);
        back = findViewById(R.id.back);
        send = findViewById(R.id.sendMessage);
        guestCount=findViewById(R.id.guestCount);
        // set back arrow according to localization.
        if (MeetDocApplication.isRTL(this)){
            back.setRotation(180);
        }
        else {
            back.setRotation(0);
        }
        fromDate = getIntent().getExtras().getString("start_date");
        toDate = getIntent().getExtras().getString("end_date");
        guestCountString = getIntent().getExtras().getString("guest_count");
        detailMap = (HashMap<String, String>) getIntent().getExtras().get(Constants.TAG_DATA);
        // total_days is read with getInt, so a missing extra gives 0 and totalNights becomes "0".
        totalNights = String.valueOf(getIntent().getExtras().getInt("total_days"));
        durationType = getIntent().getExtras().getString("duration_type");
        if (durationType.equals("perhour")){
            // A booking_timing extra is read only for the perhour duration type.
            bookingTime = getIntent().getExtras().getString("booking_timing");
        }
        Log.d(TAG, "detailMap: "+detailMap);
// hide keyboard when touch parent layout.
        MeetDocApplication.setupUI(this, findViewById(R.id.parentLay));
        back.setOnClickListener(this);
        send.setOnClickListener(this);
        messageEdit.setFilters(new InputFilter[] { MeetDocApplication.EMOJI_FILTER }); // Filter emoji input for the message edit.
        // Both dates are expected as MM/dd/yyyy; if parsing fails the stack trace is printed and
        // the date variable stays null.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
        Date date1 = null, date2 = null;
        try {
            date1 = dateFormat.parse(fromDate);
            date2 = dateFormat.parse(toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        name.setText(detailMap.get("host_name"));
        // Per-hour bookings show the start date and the booking time, while other types show the
        // start and end dates, each reformatted through the app's timestamp and GMT date helpers.
        if (durationType.equalsIgnoreCase("perhour")){
            listPrice.setText(MeetDocApplication.getGMTDate(MeetDocApplication.getTimeStamp(date1),"MM/dd/yyyy")+" - "+bookingTime);
        }else {
            listPrice.setText(MeetDocApplication.getGMTDate(MeetDocApplication.getTimeStamp(date1),"MM/dd/yyyy")+" - "+MeetDocApplication.getGMTDate(MeetDocApplication.getTimeStamp(date2),"MM/dd/yyyy"));
        }
        guestCount.setText(guestCountString+getString(R.string.guest));
        Picasso.get().load(detailMap.get("image_url")).placeholder(R.mipmap.app_icon).fit().centerCrop().into(image);
        // The dialog is built once here with the host's name in its text, and it is only shown
        // when a send starts.
        progressDialog =  MeetDocApplication.showProgressBar(ContactHost.this,getString(R.string.sendmsgto)+" "+detailMap.get("host_name"));
        MeetDocApplication.setMaxCharacter(messageEdit,500);
    }

    /**
     * Posts the message with the stored booking details; onClick has already disabled send and
     * shown the progress dialog before calling this.
     */
    private void sendMessage(final String message) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/contacthost",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try
                        {
                            Log.d(TAG, "onResponse: "+response);
                            JSONObject object = new JSONObject(response);
                            String status = DefensiveClass.optString(object,"status");
                            String message = DefensiveClass.optString(object,"message");
                            // A status of true or false shows the server message, clears the input
                            // and closes the screen; error opens the shared disabled dialog unless
                            // one is already showing; any other status only turns send back on.
                            if (status.equalsIgnoreCase("true") || status.equalsIgnoreCase("false")){
                                MeetDocApplication.normalToast(ContactHost.this, message);
                                messageEdit.setText("");
                                finish();
                            }else if (status.equalsIgnoreCase("error")) {
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(ContactHost.this, message);
                                }
                            }
                            send.setEnabled(true);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                            send.setEnabled(true);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            send.setEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                            send.setEnabled(true);
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        send.setEnabled(true);
                        progressDialog.dismiss();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("host_id", detailMap.get("host_id"));
                params.put("message", message);
                params.put("list_id", detailMap.get("list_id"));
                params.put("start_date", fromDate);
                params.put("end_date", toDate);
                params.put("guest_count", guestCountString);
                params.put("duration_type", durationType);
                // bookingtime is sent only for per-hour bookings, matching what onCreate read.
                if (durationType.equals("perhour")){
                    params.put("bookingtime", bookingTime);
                }
                Log.d(TAG, "getParams: "+params);
                return params;
            }
        };
        // A 20 second timeout with zero retries, so Volley never posts the same message to the
        // host a second time on a slow reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app receiver is registered while the screen is in the foreground and released again
        // in onPause.
        MeetDocApplication.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterReceiver(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                finish();
                break;
            case R.id.sendMessage:
                MeetDocApplication.preventMultipleClick(send);
                // hide keyboard
                MeetDocApplication.hideSoftKeyboard(this);
                // Trimming means a message of only spaces counts as empty and gets the inline
                // error instead of a request.
                String message = messageEdit.getText().toString().trim();
                if (message.length() == 0){
                    messageEdit.setError(getResources().getString(R.string.emptymessage));
                }
                else {
                    // Send stays disabled until a listener turns it back on, which blocks
                    // duplicate posts while one is in flight.
                    send.setEnabled(false);
                    progressDialog.show();
                    sendMessage(message);
                }
                break;

        }
    }
}
