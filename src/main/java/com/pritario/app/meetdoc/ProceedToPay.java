/*
 * Shows a booking's summary and price breakdown, and lets the user pay for it, cancel it, or
 * accept or decline it. onCreate reads the intent's "from" extra to choose between a new
 * reservation and an existing inquiry, then getBookingDetails posts to the server. The parsed
 * response fills paymentData, which setData turns into text, visibility and button roles. The
 * click handler later reads the same map to build either the hand-off to StripeActivity or the
 * status change that changeStatus sends, so both rely on the first request having succeeded. The
 * "from" field decides whether the screen acts for the guest or the host, and setData rewrites it
 * once for notifications.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProceedToPay extends BaseActivity implements View.OnClickListener {
    /**
     * Also sent as the "from" extra when opening ConversationActivity, so that screen knows where
     * it was opened from.
     */
    public static String TAG = "ProceedToPay";
    ImageView back, cancelBtn, closePrice, acceptBtn;
    LinearLayout bookTripLay, cancelLay, chatLay, oldLay, parentLayout;
    TextView listName, hostName, checkIn, checkOut, guests, bookTrip, dateguest,
            cancelTrip, cancellationPolicy, cancellationType, totalPrice, returnAmountStatus,
            pageTitle, about, securityText, securityDeposit, returnAmount;
    RelativeLayout totalPriceLay, returnAmountLay, normalPriceLay, stayLay, specialPriceLay;
    LinearLayout payLay;
    Dialog progressDialog, priceDialog;
    ScrollView priceLay;
    TextView stayFee, commissionFee, serviceFee, occupancyTax, stayFeeText, total,
            cleaningFee, specialPrice, specialPriceText, weekendFeeText, weekendFee, normalPrice, normalPriceText, siteFee;
    RelativeLayout weekendFeeLay;
    ImageView listImage;
    String fromDate, toDate;
    AVLoadingIndicatorView loader;
    /**
     * Listing data passed in by the caller in the reservation flow; only its "list_id" entry is
     * read here.
     */
    HashMap<String, String> detailArray = new HashMap<>();
    /**
     * id is the booking id used in the inquiry flow and stays empty in the reservation flow;
     * dialogText holds the progress message that changeStatus shows.
     */
    String id = "", status = "", dialogText = "";
    String guestCount = "", durationType = "", bookingTime = "";
    int imageWidth, imageHeight, weekendCount, totalHours;
    /**
     * type is either "reservation" or "inquiry" and is sent both to the server and to the payment
     * screen; from holds the origin screen's tag and drives every role branch.
     */
    String type = "", totalNights = "", from = "";
    /**
     * Filled by each getBookingDetails response; every other method reads its keys as strings.
     */
    HashMap<String, String> paymentData = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_page);
        SharedPreferences pref = getApplicationContext().getSharedPreferences("MeetDocPref", 0); // 0 - for private mode
        // A logged-out session closes the screen. finish only schedules the close, so the rest of
        // onCreate still runs.
        if (!pref.getBoolean("isLogged", false)) {
            finish();
        } else if (!pref.getString("user_id", "").equalsIgnoreCase(GetSet.getUserId())) {
            startActivity(new Intent(getApplicationContext(), UserMainActivity.class));
            finish();
        } else {
            // Paired with the unregister call in onPause and the register call in onResume.
            MeetDocApplication.registerReceiver(this);
        }

        // The price breakdown dialog is built once here at full-screen size on white. It opens
        // from totalPriceLay and closes through closePrice or, because it is cancelable, through
        // back.
        priceDialog = new Dialog(ProceedToPay.this, R.style.AppCusTheme);
        priceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        priceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        priceDialog.setContentView(R.layout.default_dialog);
        priceDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        priceDialog.setCancelable(true);

        back = findViewById(R.id.back);
        listName = findViewById(R.id.listName);
        hostName = findViewById(R.id.hostName);
        checkIn = findViewById(R.id.checkIn);
        checkOut = findViewById(R.id.checkOut);
        guests = findViewById(R.id.guestCount);
        bookTrip = findViewById(R.id.bookTrip);
        listImage = findViewById(R.id.listImage);
        loader = findViewById(R.id.loadingIndicator);
        dateguest = findViewById(R.id.dateguest);
        parentLayout = findViewById(R.id.parentLayout);
        cancelTrip = findViewById(R.id.cancelTrip);
        payLay = findViewById(R.id.payLay);
        cancellationPolicy = findViewById(R.id.cancellationPolicy);
        cancellationType = findViewById(R.id.cancellationType);
        totalPriceLay = findViewById(R.id.totalPriceLay);
        totalPrice = findViewById(R.id.totalPrice);
        pageTitle = findViewById(R.id.pageTitle);
        about = findViewById(R.id.about);
        cancelLay = findViewById(R.id.cancelLay);
        bookTripLay = findViewById(R.id.bookTripLay);
        chatLay = findViewById(R.id.chatLay);

        // Additional Payout Details
        returnAmountLay = findViewById(R.id.returnAmountLay);
        returnAmountStatus = findViewById(R.id.returnAmountStatus);
        returnAmount = findViewById(R.id.returnAmount);

        // Cancel & Accept Button
        cancelBtn = findViewById(R.id.cancelBtn);
        acceptBtn = findViewById(R.id.acceptBtn);

        // Price Popup elements
        stayFeeText = priceDialog.findViewById(R.id.stayFeeText);
        stayFee = priceDialog.findViewById(R.id.stayFee_deposit);
        commissionFee = priceDialog.findViewById(R.id.commissionFee);
        securityText = priceDialog.findViewById(R.id.securityText);
        securityDeposit = priceDialog.findViewById(R.id.securityDeposit);
        serviceFee = priceDialog.findViewById(R.id.serviceFee);
        occupancyTax = priceDialog.findViewById(R.id.occupancyTax);
        total = priceDialog.findViewById(R.id.total);
        cleaningFee = priceDialog.findViewById(R.id.cleaningFee);
        specialPriceLay = priceDialog.findViewById(R.id.specialPriceLay);
        weekendFeeLay = priceDialog.findViewById(R.id.weekendFeeLay);
        normalPriceLay = priceDialog.findViewById(R.id.normalPriceLay);
        specialPriceText = priceDialog.findViewById(R.id.specialPriceText);
        specialPrice = priceDialog.findViewById(R.id.specialPrice);
        weekendFeeText = priceDialog.findViewById(R.id.weekendFeeText);
        weekendFee = priceDialog.findViewById(R.id.weekendFee);
        normalPriceText = priceDialog.findViewById(R.id.normalPriceText);
        normalPrice = priceDialog.findViewById(R.id.normalPrice);
        stayLay = priceDialog.findViewById(R.id.stayLay);
        priceLay = priceDialog.findViewById(R.id.priceLay);
        closePrice = priceDialog.findViewById(R.id.closePrice);
        oldLay = priceDialog.findViewById(R.id.oldLay);
        siteFee = priceDialog.findViewById(R.id.siteFee);
        // Only the priceLay section of the shared dialog layout is used here; oldLay is always
        // hidden.
        oldLay.setVisibility(View.GONE);
        priceLay.setVisibility(View.VISIBLE);


        // Directional icons are mirrored for right-to-left layouts, and the else branch resets
        // them to their normal rotation.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
            closePrice.setRotation(180);
            acceptBtn.setRotation(180);
            cancelBtn.setRotation(180);
        } else {
            back.setRotation(0);
            closePrice.setRotation(0);
            acceptBtn.setRotation(0);
            cancelBtn.setRotation(0);
        }
        // Pixel sizes for a 140 by 100 dp image at this screen's density.
        imageWidth = MeetDocApplication.dpToPx(ProceedToPay.this, 140);
        imageHeight = MeetDocApplication.dpToPx(ProceedToPay.this, 100);

        // The launching intent must carry extras with a "from" string, because each later branch
        // compares against it.
        from = getIntent().getExtras().getString("from");
        // The content stays hidden behind the loader until setData completes or the request fails.
        parentLayout.setVisibility(View.GONE);
        loader.setVisibility(View.VISIBLE);

        // From PlaceDetail no booking exists yet, so every query value comes from the extras, and
        // chat is hidden because there is no conversation. Any other origin looks up an existing
        // booking by its id.
        if (from.equalsIgnoreCase("PlaceDetail")) {
            type = "reservation";
            fromDate = getIntent().getExtras().getString("start_date");
            toDate = getIntent().getExtras().getString("end_date");
            guestCount = getIntent().getExtras().getString("guest_count");
            // Unchecked cast: the caller must put a HashMap under Constants.TAG_DATA.
            detailArray = (HashMap<String, String>) getIntent().getExtras().get(Constants.TAG_DATA);
            totalNights = String.valueOf(getIntent().getExtras().getInt("total_days"));
            durationType = (getIntent().getExtras().getString("duration_type"));
            weekendCount = getIntent().getExtras().getInt("weekend_count");
            bookingTime = getIntent().getExtras().getString("booking_timing");
            totalHours = getIntent().getExtras().getInt("totalHours");
            chatLay.setVisibility(View.GONE);
        } else {
            type = "inquiry";
            id = getIntent().getExtras().getString("id");
        }
        // Every clickable view shares this activity's onClick, which switches on the view id.
        back.setOnClickListener(this);
        bookTripLay.setOnClickListener(this);

        cancelLay.setOnClickListener(this);

        totalPriceLay.setOnClickListener(this);
        closePrice.setOnClickListener(this);
        chatLay.setOnClickListener(this);
        listName.setOnClickListener(this);

        hostName.setOnClickListener(this);
        listImage.setOnClickListener(this);

        // The request runs asynchronously, and its Volley listeners are called back on the main
        // thread.
        getBookingDetails();
    }

    // Fetches the booking details from the API
    private void getBookingDetails() {

        // On success the parsed response replaces paymentData, and setData renders it.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/getbookingdetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v(TAG, "res=" + response);

                        // Clearing before putAll means keys from an earlier response never linger
                        // alongside new ones.
                        paymentData.clear();
                        ApiParsing apiParsing = new ApiParsing(ProceedToPay.this);
                        paymentData.putAll(apiParsing.getbookingdetails(response));

                        setData();

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Login Error", "Error: " + error.getMessage());
                        // On failure the content is revealed unfilled so the loader does not spin
                        // forever, and paymentData keeps its previous contents.
                        parentLayout.setVisibility(View.VISIBLE);
                        loader.setVisibility(View.GONE);
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                params.put("type", type);
                if (from.equalsIgnoreCase("PlaceDetail")) {
                    params.put("list_id", detailArray.get("list_id"));
                    params.put("start_date", fromDate);
                    params.put("end_date", toDate);
                    params.put("booking_timing", bookingTime);
                    params.put("guest_count", String.valueOf(guestCount));
                } else {
                    params.put("id", id);
                }
                Logger.v(TAG, "map=" + params);
                return params;
            }

        };
        // A 20-second timeout with zero retries, so the POST is never sent a second time
        // automatically.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Posts a new status for the order named by paymentData's "order_id", with a progress dialog
     * shown until any reply arrives. The status parameter hides the field of the same name.
     */
    private void changeStatus(String status) {
        // The progress message is chosen by comparing status with localized labels; if none
        // matches, dialogText keeps its previous value.
        if (status.equalsIgnoreCase(getString(R.string.cancel))) {
            dialogText = getString(R.string.cancelling_your_trip);
        } else if (status.equalsIgnoreCase(getString(R.string.decline))) {
            dialogText = getString(R.string.declining_request);
        } else if (status.equalsIgnoreCase(getString(R.string.accept))) {
            dialogText = getString(R.string.accepting_request);
        }
        progressDialog = MeetDocApplication.showProgressBar(ProceedToPay.this, dialogText);
        progressDialog.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://meetdoc.example/api/changereservestatus",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        try {
                            JSONObject jObject = new JSONObject(response);
                            Log.d(TAG, "StatusResponse: " + response);
                            String stringResult = DefensiveClass.optString(jObject, "status");
                            // "true" shows the message and closes the screen, "false" shows the
                            // message and stays, and "error" opens the app's disabled dialog only
                            // if one is not already showing, so they never stack. Any other value
                            // does nothing.
                            if (stringResult.equalsIgnoreCase("true")) {
                                MeetDocApplication.normalToast(ProceedToPay.this, DefensiveClass.optString(jObject, "message"));
                                finish();
                            } else if (stringResult.equalsIgnoreCase("false")) {
                                MeetDocApplication.normalToast(ProceedToPay.this, DefensiveClass.optString(jObject, "message"));
                            } else if (stringResult.equalsIgnoreCase("error")) {
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(ProceedToPay.this, DefensiveClass.optString(jObject, "message"));
                                }

                            }
                        } catch (JSONException je) {
                            // Parse failures are only logged; the progress dialog was already
                            // dismissed above.
                            je.printStackTrace();

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is also dismissed on a network error, and the user stays on
                        // the page to try again.
                        progressDialog.dismiss();
                        Log.d(TAG, "onErrorResponse: " + error.getMessage());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                // order_id only exists after getBookingDetails has filled paymentData.
                params.put("id", paymentData.get("order_id"));
                params.put("status", status);
                Log.d(TAG, "getParams: " + params);
                return params;
            }

        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(postRequest);
    }

    /**
     * Renders paymentData into the page and the price dialog. Any exception, such as a missing key
     * producing null or a date that fails to parse, skips the remaining steps. Because revealing
     * the content is the last step, the page then stays hidden behind the loader.
     */
    private void setData() {
        try {
            String status;
            // This local status hides the field. A new reservation gets a fixed review label,
            // while an existing booking uses the server's status and also shows when it was
            // booked.
            if (from.equalsIgnoreCase("PlaceDetail")) {
                status = getString(R.string.reviewpay);
            } else {
                status = paymentData.get("status");
                // "date" must be a numeric epoch value; it is shown as, for example, a day, month
                // and year in the "dd MMM/yyyy" pattern.
                dateguest.setText(getString(R.string.bookedat) + " " + MeetDocApplication.getDate(Long.parseLong(paymentData.get("date")), "dd MMM/yyyy"));
                dateguest.setVisibility(View.VISIBLE);
            }
            pageTitle.setText(MeetDocApplication.translateString(ProceedToPay.this, status, "status"));
            // A notification origin is turned into a role: the host side if the current user
            // matches host_id, otherwise the guest side. Rewriting from means the later click
            // branches see the same role.
            if (from.equalsIgnoreCase("notification")) {
                if (GetSet.getUserId().equalsIgnoreCase(paymentData.get("host_id"))) {
                    from = HostCalendar.TAG;
                } else {
                    from = TripFragment.TAG;
                }
            }
            listName.setText(paymentData.get("list_name"));
            // Guest side: shows the host's image and name. Cancel appears only when the server's
            // cancel_status is "true", and the pay button appears for inquiries or a new
            // reservation.
            if (from.equalsIgnoreCase(TripFragment.TAG) || from.equalsIgnoreCase(MessageFragment.TAG) || from.equalsIgnoreCase("PlaceDetail")) {
                Picasso.get().load(paymentData.get("host_image")).placeholder(R.mipmap.app_icon).into(listImage);
                cancelTrip.setText(getString(R.string.cancel));
                cancelBtn.setImageDrawable(getDrawable(R.drawable.cancel));
                linkTextView(ProceedToPay.this, hostName, getString(R.string.hostedby), paymentData.get("host_name"));
                if (paymentData.get("cancel_status").equalsIgnoreCase("true")) {
                    cancelLay.setVisibility(View.VISIBLE);
                }
                if (status.equalsIgnoreCase("inquiry") || from.equalsIgnoreCase("PlaceDetail")) {
                    bookTripLay.setVisibility(View.VISIBLE);
                }

            } else if (from.equalsIgnoreCase(HostCalendar.TAG) || from.equalsIgnoreCase(HostInbox.TAG)) {
                Picasso.get().load(paymentData.get("guest_image")).placeholder(R.mipmap.app_icon).into(listImage);
                bookTrip.setText(getString(R.string.accept));
                cancelTrip.setText(getString(R.string.decline));
                acceptBtn.setImageDrawable(getDrawable(R.drawable.accept_icon));
                cancelBtn.setImageDrawable(getDrawable(R.drawable.decline_icon));
                linkTextView(ProceedToPay.this, hostName, getString(R.string.bookedby), paymentData.get("guest_name"));

                if (status.equalsIgnoreCase("requested") && !paymentData.get("accept_status").equalsIgnoreCase("false")) {
                    bookTripLay.setVisibility(View.VISIBLE);
                    cancelLay.setVisibility(View.VISIBLE);
                }

            }
            guests.setText(paymentData.get("guest_count"));

            cancellationPolicy.setText(paymentData.get("cancellation_policy"));
            cancellationType.setText(getString(R.string.cancellationpolicy) + ": " + paymentData.get("cancellation_type"));

            checkIn.setText(MeetDocApplication.getGMTDate(Long.parseLong(paymentData.get("start_date")), "EEE, d MMM h:mm a"));
            checkOut.setText(MeetDocApplication.getGMTDate(Long.parseLong(paymentData.get("end_date")), "EEE, d MMM h:mm a"));

            // This local type hides the field and is used only as the unit word in the breakdown
            // rows. For example, perhour with average_price 20 and total_days 3 gives "20/hr  x
            // 3".
            String type = "nights";
            if (paymentData.get("duration_type").equalsIgnoreCase("perhour")) {
                type = "hours";
                stayFeeText.setText(paymentData.get("average_price") + "/hr  x " + paymentData.get("total_days"));
                about.setText(paymentData.get("guest_count") + " " + getString(R.string.guests) + " . " + paymentData.get("total_days") + " " + getString(R.string.hours) + " . " + paymentData.get("currency") + paymentData.get("grand_total"));
            } else {
                stayFeeText.setText("Totalnights  x " + paymentData.get("total_days"));
                about.setText(paymentData.get("guest_count") + " " + getString(R.string.guests) + " . " + paymentData.get("total_days") + " " + getString(R.string.nights) + " . " + paymentData.get("currency") + paymentData.get("grand_total"));
            }


            // The special, weekend and list price rows are made visible only when the server sent
            // a non-empty value.
            if (paymentData.get("special_price") != null && !paymentData.get("special_price").equals("")) {
                specialPriceLay.setVisibility(View.VISIBLE);
                specialPrice.setText(paymentData.get("currency") + paymentData.get("special_price"));
                // For example, special_count 2 on a nightly booking gives "2 * nights (Special
                // Price)".
                specialPriceText.setText(paymentData.get("special_count") + " * " + type + " (Special Price)");

            }
            if (paymentData.get("weekend_price") != null && !paymentData.get("weekend_price").equals("")) {
                weekendFeeLay.setVisibility(View.VISIBLE);
                weekendFee.setText(paymentData.get("currency") + paymentData.get("weekend_price"));
                weekendFeeText.setText(paymentData.get("weekend_count") + " * " + type + " (Weekend Price)");

            }
            if (paymentData.get("normal_price") != null && !paymentData.get("normal_price").equals("")) {
                normalPriceLay.setVisibility(View.VISIBLE);
                normalPrice.setText(paymentData.get("currency") + paymentData.get("normal_price"));
                normalPriceText.setText(paymentData.get("normal_count") + " * " + type + "(List Price)");

            }

            // The returned amount row is labelled with the current status followed by the
            // localized "amount" word.
            if (paymentData.get("return_amount") != null && !paymentData.get("return_amount").equals("")) {
                returnAmountLay.setVisibility(View.VISIBLE);
                returnAmount.setText(paymentData.get("currency") + paymentData.get("return_amount"));
                returnAmountStatus.setText(status + " " + getString(R.string.amount));

            }

            // The currency is prefixed with no space, so a currency symbol and "120" become that
            // symbol directly followed by 120.
            stayFee.setText(paymentData.get("currency") + paymentData.get("stay_fee"));
            commissionFee.setText(paymentData.get("currency") + paymentData.get("commission_fee"));
            serviceFee.setText(paymentData.get("currency") + paymentData.get("service_fee"));
            occupancyTax.setText(paymentData.get("currency") + paymentData.get("occupancy_tax"));
            cleaningFee.setText(paymentData.get("currency") + paymentData.get("cleaning_fee"));
            siteFee.setText(paymentData.get("currency") + paymentData.get("site_fee"));
            total.setText(paymentData.get("currency") + paymentData.get("grand_total"));
            totalPrice.setText(paymentData.get("currency") + paymentData.get("grand_total"));
            // When there is no deposit, both the label and the value are hidden instead of showing
            // an empty amount.
            if (paymentData.get("security_deposit") != null && !paymentData.get("security_deposit").equals("")) {
                securityDeposit.setText(paymentData.get("currency") + paymentData.get("security_deposit"));
            } else {
                securityText.setVisibility(View.GONE);
                securityDeposit.setVisibility(View.GONE);
            }



            // Revealing the content last means a render that fails partway is never shown.
            parentLayout.setVisibility(View.VISIBLE);
            loader.setVisibility(View.GONE);


        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "label name", where only the name part is styled by MyClickableSpan. The span starts
     * after the label and its trailing space; for example, a 9-character label and a 4-character
     * name give a span from 10 to 14.
     */
    private void linkTextView(Context context, TextView txtView, String text1, String link) {
        String text = text1 + " ";
        SpannableStringBuilder spanTxt = new SpannableStringBuilder(text);
        int linkStart = spanTxt.length();

        spanTxt.append(link);

        spanTxt.setSpan(new MyClickableSpan(context) {

            @Override
            public void onClick(View tv) {

            }
        }, linkStart, spanTxt.length(), 0);
        // LinkMovementMethod is what lets the span receive touches inside the TextView.
        txtView.setMovementMethod(LinkMovementMethod.getInstance());
        txtView.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    /**
     * Draws linked text in the accent colour without the default underline.
     */
    class MyClickableSpan extends ClickableSpan {
        Context context;

        public MyClickableSpan(Context context) {
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            int textColor = (ContextCompat.getColor(context, R.color.accent));
            ds.setColor(textColor);

        }

        @Override
        public void onClick(View tv) {

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The receiver is active only while the screen is in the foreground.
        MeetDocApplication.unregisterReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.registerReceiver(this);
        // StripeActivity.completePayment is a static flag, so after a finished payment, returning
        // here closes this screen too.
        if(StripeActivity.completePayment){
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.back:
                // Each handler first calls preventMultipleClick on the tapped view before acting.
                MeetDocApplication.preventMultipleClick(back);
                finish();
                break;

            case R.id.bookTripLay:
                MeetDocApplication.preventMultipleClick(bookTripLay);
                // grand_total is parsed as a float. A total above this limit shows a toast and
                // starts no payment.
                if (Float.parseFloat(paymentData.get("grand_total")) > 90000000) {
                    MeetDocApplication.normalToast(this, getString(R.string.less_than_9C));
                } else {
                    // The payment screen always receives the Stripe publish key, type, currency
                    // and total. A new reservation also sends the listing and booking details, a
                    // guest viewing an existing booking sends its id, and any other origin is the
                    // host side, where this button means accept.
                    HashMap<String, String> map = new HashMap<String, String>();
                    Intent in = new Intent(ProceedToPay.this, StripeActivity.class);
                    map.put(Constants.TAG_STRIPE_PUBLISHKEY, paymentData.get(Constants.TAG_STRIPE_PUBLISHKEY));
                    map.put("type", type);
                    map.put("currency", paymentData.get("currency"));
                    map.put("grand_total", paymentData.get("grand_total"));
                    if (from.equalsIgnoreCase("PlaceDetail")) {
                        map.put("list_id", detailArray.get("list_id"));
                        // Server epoch dates are converted to English-locale GMT strings such as
                        // 03/14/2024 style MM/dd/yyyy, so the payment screen gets a
                        // locale-independent format.
                        map.put("start_date", MeetDocApplication.getEnglishGMTDate(Long.parseLong(paymentData.get("start_date")), "MM/dd/yyyy"));
                        map.put("end_date", MeetDocApplication.getEnglishGMTDate(Long.parseLong(paymentData.get("end_date")), "MM/dd/yyyy"));
                        map.put("guest_count", guestCount);
                        map.put("booking_timing", bookingTime);
                        in.putExtra(Constants.TAG_DATA, map);
                        startActivity(in);
                        finish();
                    } else if (from.equalsIgnoreCase(TripFragment.TAG) || from.equalsIgnoreCase(MessageFragment.TAG)) {
                        map.put("id", id);
                        in.putExtra(Constants.TAG_DATA, map);
                        startActivity(in);
                        finish();
                    } else {
                        // On the host side setData relabelled this button Accept, so tapping it
                        // posts an accept.
                        changeStatus("accept");
                    }
                }
                break;

            case R.id.cancelLay:
                MeetDocApplication.preventMultipleClick(cancelLay);
                // When reviewing a new reservation, cancel just leaves the screen. The host side
                // declines, and a guest must confirm before the cancel is posted.
                if (from.equalsIgnoreCase("PlaceDetail")) {
                    finish();
                } else if (from.equalsIgnoreCase(HostCalendar.TAG) || from.equalsIgnoreCase(HostInbox.TAG)) {
                    changeStatus("decline");
                } else {

                    // Confirmation is needed because pressing OK posts the cancel immediately.
                    final AlertDialog alertDialog = new AlertDialog.Builder(ProceedToPay.this).create();
                    alertDialog.setMessage(getResources().getString(R.string.sure_to_cancel_trip));
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    changeStatus("cancel");
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    alertDialog.dismiss();
                                }
                            });
                    alertDialog.show();
                }
                break;

            case R.id.chatLay:
                MeetDocApplication.preventMultipleClick(chatLay);
                // If this screen was opened from a conversation, finishing returns to it instead
                // of stacking a second one. Otherwise the chat opens with this booking's id and
                // this screen's tag.
                if (from.equalsIgnoreCase(ConversationActivity.TAG)) {
                    finish();
                } else {
                    Intent chatIntent = new Intent(ProceedToPay.this, ConversationActivity.class);
                    chatIntent.putExtra("id", id);
                    chatIntent.putExtra("from", TAG);
                    startActivity(chatIntent);
                }
                break;

            case R.id.closePrice:
                priceDialog.dismiss();
                break;

            case R.id.listImage:

                // With no break here, an image tap also runs the host-name guard; neither case
                // opens anything.
                MeetDocApplication.preventMultipleClick(listImage);
            case R.id.hostName:

                MeetDocApplication.preventMultipleClick(hostName);
                break;

            case R.id.listName:
                MeetDocApplication.preventMultipleClick(listName);
                // The listing opens only when the server's "block" value is not "yes".
                if (!paymentData.get("block").equalsIgnoreCase("yes")) {
                    Intent intentPlace = new Intent(ProceedToPay.this, PlaceDetail.class);
                    intentPlace.putExtra("list_id", paymentData.get("list_id"));
                    startActivity(intentPlace);
                }
                break;
            case R.id.totalPriceLay:
                MeetDocApplication.preventMultipleClick(totalPriceLay);
                // The dialog's contents were already filled by setData.
                priceDialog.show();
                break;
        }
    }
}
