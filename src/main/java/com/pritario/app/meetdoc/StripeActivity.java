/*
 * Collects card details, turns them into a Stripe token and posts that token with booking data to
 * the server. The intent supplies a string map (fees, currency, total, publishable key and booking
 * fields), an optional "wayType" forwarded to the success screen, and an optional "paymenttype".
 * Pressing pay validates the card, shows the progress dialog and calls getNonce; its success
 * callback strips the publishable key and calls pendingPayment for "pendingpay" or makePayment
 * otherwise. Both requests return the shared map from getParams, so whatever keys remain in
 * paymentData are what the server receives.
 */
package com.pritario.app.meetdoc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardMultilineWidget;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StripeActivity extends BaseActivity implements View.OnClickListener {
    TextView title, payok, taxTxt, totalAmttxt, sitechargeTxt, feetxt;
    ImageView back;
    CardMultilineWidget cardMultilineWidget;
    /**
     * Holds the Stripe token id once createToken succeeds; it is posted as paytoken.
     */
    String nonce = "";
    Stripe stripe;
    final String TAG = "StripeActivity";
    Card card;
    Dialog dialog;
    /**
     * waytType comes from the "wayType" extra and is only forwarded as slot_type; paymentType
     * chooses which endpoint receives the payment.
     */
    String waytType = "", paymentType = "";
    /**
     * One map serves both display and request: setData and getNonce remove keys from it, and
     * getParams adds paytoken and user_id before it is posted.
     */
    HashMap<String, String> paymentData = new HashMap<>();
    /**
     * Public and static, so the flag outlives this activity; it is set true only after a
     * successful server response.
     */
    public static boolean completePayment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stripe_activity);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        payok = findViewById(R.id.payOk);
        feetxt = findViewById(R.id.fee);
        taxTxt = findViewById(R.id.tax);
        sitechargeTxt = findViewById(R.id.sitecharge);
        totalAmttxt = findViewById(R.id.total);
        cardMultilineWidget = findViewById(R.id.card_input_widget);
        // The card widget is forced left-to-right even in right-to-left locales, while only the
        // back arrow is rotated 180 degrees for RTL.
        cardMultilineWidget.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        // Unchecked cast: the sender must put a HashMap<String, String> under Constants.TAG_DATA,
        // and the extra is required because the next log line calls toString on it.
        paymentData = (HashMap<String, String>) getIntent().getSerializableExtra(Constants.TAG_DATA);
        waytType = getIntent().getStringExtra("wayType");
        Log.e("paymentDataa", "-" + paymentData.toString());
        back.setVisibility(View.VISIBLE);
        if (getIntent().hasExtra("paymenttype")) {
            paymentType = getIntent().getStringExtra("paymenttype");
        }
        // The button reads the pay string, a space, then currency and grand_total joined directly,
        // so currency "$" and total "25.00" end in "$25.00".
        payok.setText(getString(R.string.pay)+" "+paymentData.get("currency") + paymentData.get("grand_total"));

        setData();
        payok.setOnClickListener(this);
        back.setOnClickListener(this);
        // Created once and reused: shown when pay is pressed, dismissed on token failure and on
        // every server response or network error.
        dialog = MeetDocApplication.showProgressBar(this, getString(R.string.booking_in_progress));
        MeetDocApplication.setupUI(StripeActivity.this, findViewById(R.id.parentLay));
    }

    /**
     * Each amount label is the currency string followed directly by its value from paymentData.
     */
    public void setData() {
        feetxt.setText((paymentData.get("currency") + paymentData.get("doctor_fees")));
        sitechargeTxt.setText(paymentData.get("currency") + paymentData.get("sitefees"));
        taxTxt.setText(paymentData.get("currency") + paymentData.get("tax"));
        totalAmttxt.setText((paymentData.get("currency") + paymentData.get("grand_total")));
        // With a payment type present, the five display-only keys are dropped so getParams does
        // not post them; without it they stay in the map and are sent with the booking.
        if (getIntent().hasExtra("paymenttype")) {
            paymentData.remove("doctor_fees");
            paymentData.remove("sitefees");
            paymentData.remove("tax");
            paymentData.remove("currency");
            paymentData.remove("grand_total");
        }


    }


    /**
     * The publishable key must still be in paymentData here because the success callback removes
     * it; createToken runs asynchronously and its callback decides the endpoint.
     */
    private void getNonce() {
        Log.e("checkKey", "" + paymentData.get(Constants.TAG_STRIPE_PUBLISHKEY));
        stripe = new Stripe(this, paymentData.get(Constants.TAG_STRIPE_PUBLISHKEY));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stripe.createToken(
                        card,
                        new TokenCallback() {
                            public void onSuccess(Token token) {
                                nonce = token.getId();
                                // Removing the publishable key before either request keeps it out
                                // of the posted form.
                                paymentData.remove(Constants.TAG_STRIPE_PUBLISHKEY);
                                // Case-insensitive match: only "pendingpay" goes to
                                // pendingPayment, and any other value, including the empty
                                // default, books through makePayment.
                                if (paymentType.equalsIgnoreCase("pendingpay")) {
                                    Log.d("PendingPay", "SUCCESS" + paymentData.toString());
                                    pendingPayment(nonce);
                                } else {
                                    makePayment(nonce);
                                }
                            }

                            // Re-enables the pay button that onClick disabled, so the user can
                            // correct the card and retry.
                            public void onError(Exception error) {
                                dialog.dismiss();
                                payok.setEnabled(true);
                                MeetDocApplication.normalToast(getApplicationContext(), "" + error);
                            }
                        }
                );
            }
        });

    }

    /**
     * Posts paymentData to the appointment-booking endpoint. Status "true" sets completePayment,
     * hides the keyboard and opens PaymentSuccess with type "instant" and slot_type from wayType;
     * "error" shows the disabled dialog unless one is already visible; any other status toasts the
     * message and closes this screen.
     */
    private void makePayment(final String nonce) {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/bookappointment",
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the progress dialog closes even if the
                        // response is not valid JSON.
                        dialog.dismiss();
                        try {
                            Log.d(TAG, "onResponse: " + response);
                            JSONObject jsonObj = new JSONObject(response);
                            if (DefensiveClass.optString(jsonObj, "status").equalsIgnoreCase("true")) {
                                completePayment = true;
                                closeKeyboard();
                                Intent i = new Intent(StripeActivity.this, PaymentSuccess.class);
                                // NEW_TASK together with CLEAR_TASK clears the existing task, so
                                // back from the success screen does not return to this card form.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("type", "instant");
                                i.putExtra("slot_type", waytType);
                                startActivity(i);
                                finish();
                            } else {
                                if (DefensiveClass.optString(jsonObj, "status").equalsIgnoreCase("error")) {
                                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                        MeetDocApplication.disabledDialog(StripeActivity.this, DefensiveClass.optString(jsonObj, "message"));
                                    }

                                } else {
                                    MeetDocApplication.normalToast(StripeActivity.this, DefensiveClass.optString(jsonObj, "message"));
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("StripeActivity", "onErrorResponse: " + error.getMessage());
                dialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when building the body; it writes into the shared map and
                // returns that same map, so paytoken and user_id remain in paymentData afterwards.
                paymentData.put("paytoken", nonce);
                paymentData.put("user_id", GetSet.getUserId());

                Log.d("StripeActivity", "f:  payment " + paymentData);
                return paymentData;
            }
        };
        // 20-second timeout with zero retries, so Volley does not resend a timed-out request
        // carrying the card token.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Same response handling as makePayment, but posts to the payment endpoint used when
     * paymenttype is "pendingpay"; the success screen still receives type "instant".
     */
    private void pendingPayment(final String nonce) {
        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/payment",
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            Log.d("StripeActivity", "onResponse: " + response);
                            JSONObject jsonObj = new JSONObject(response);
                            if (DefensiveClass.optString(jsonObj, "status").equalsIgnoreCase("true")) {
                                completePayment = true;
                                closeKeyboard();
                                Intent i = new Intent(StripeActivity.this, PaymentSuccess.class);
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.putExtra("type", "instant");
                                i.putExtra("slot_type", waytType);
                                startActivity(i);
                                finish();
                            } else {
                                if (DefensiveClass.optString(jsonObj, "status").equalsIgnoreCase("error")) {
                                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                        MeetDocApplication.disabledDialog(StripeActivity.this, DefensiveClass.optString(jsonObj, "message"));
                                    }

                                } else {
                                    MeetDocApplication.normalToast(StripeActivity.this, DefensiveClass.optString(jsonObj, "message"));
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("StripeActivity", "onErrorResponse: " + error.getMessage());
                dialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Same shared-map behaviour as in makePayment: the token and user id are added to
                // paymentData itself.
                paymentData.put("paytoken", nonce);
                paymentData.put("user_id", GetSet.getUserId());

                Log.d("StripeActivity", "getParams:  payment " + paymentData);
                return paymentData;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }


    /**
     * Hides the soft keyboard for the focused view; does nothing when no view has focus.
     */
    private void closeKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                finish();
                break;

            case R.id.payOk:
                MeetDocApplication.preventMultipleClick(payok);
                // Disabled before tokenizing so repeated taps cannot start a second token request;
                // it is re-enabled only for an invalid card or a token error.
                payok.setEnabled(false);
                card = cardMultilineWidget.getCard();
                // The Stripe card widget returns null from getCard when its input is incomplete or
                // invalid.
                if (card == null) {
                    MeetDocApplication.normalToast(this, getString(R.string.invalid_card_data));
                    payok.setEnabled(true);
                } else {
                    dialog.show();
                    getNonce();
                }
                break;
        }
    }

}
