/*
 * Lets the user invite people by email or share a referral link, and shows invitation content
 * fetched from the server in a WebView. Tokens entered in the completion view are mirrored into
 * the static sendmail list through the token callbacks. Tapping invite joins that list, or else
 * one typed address, into the comma-separated Emails field, which SendInvite posts with the user
 * id and language. When the screen is created it requests admin data and renders its main_content
 * and sub_content in the WebView. stepcount switches between the invite layout and the terms
 * layout, and back first returns from terms before finishing.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.pritario.app.external.ContactsCompletionView;
import com.pritario.app.external.Person;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriends extends BaseActivity implements TokenCompleteTextView.TokenListener, View.OnClickListener {
    ContactsCompletionView completionView;
    ImageView back;
    WebView mainContent;
    LinearLayout inviteLay, termsLay;
    Dialog dialog;
    /**
     * Comma-separated addresses built in onClick and read by SendInvite's getParams when the
     * request body is built.
     */
    String Emails;
    /**
     * 0 while the invite layout is shown, 1 while the terms layout is shown; backAction branches
     * on it.
     */
    int stepcount = 0;
    /**
     * Static, so it outlives any single screen; it holds one email per token currently in
     * completionView.
     */
    public static ArrayList<String> sendmail = new ArrayList<String>();
    TextView titletxt, share, terms, invit;

    /**
     * Filled from the admindata response; the WebView reads the main_content and sub_content keys
     * from it.
     */
    HashMap<String, String> admindata = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is static, so addresses left over from an earlier screen must be dropped before
        // new tokens arrive.
        sendmail.clear();
        setContentView(R.layout.invite_friends);
        MeetDocApplication.registerReceiver(this);

        back = findViewById(R.id.back);
        titletxt = findViewById(R.id.title);
        share = findViewById(R.id.shareTxt);
        invit = findViewById(R.id.invit);
        terms = findViewById(R.id.terms);
        completionView = findViewById(R.id.searchView);
        mainContent = findViewById(R.id.mainContent);
        inviteLay = findViewById(R.id.inviteLay);
        termsLay = findViewById(R.id.termsLay);

        back.setVisibility(View.VISIBLE);
        titletxt.setVisibility(View.VISIBLE);

        titletxt.setText(getString(R.string.invite_friends));
        if (MeetDocApplication.isRTL(InviteFriends.this)) {
            completionView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        rotateImage();
        back.setOnClickListener(this);
        share.setOnClickListener(this);
        invit.setOnClickListener(this);
        terms.setOnClickListener(this);
        // A space typed in the field completes the current text into a token.
        completionView.setSplitChar(' ');
        completionView.setTokenListener(this);
        completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        MeetDocApplication.setupUI(InviteFriends.this, findViewById(R.id.parentLay));
        getadmindata();
        // The progress dialog is only created here; SendInvite shows it, so it must exist before
        // the invite button can be used.
        dialog = MeetDocApplication.showProgressBar(InviteFriends.this, getString(R.string.please_wait));
    }

    private void rotateImage() {
        if (MeetDocApplication.isRTL(InviteFriends.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
    }

    /**
     * Posts the invite for Emails and reports the server's status; each outcome, including parse
     * exceptions and network errors, re-enables invit, which onClick disabled before calling here.
     */
    private void SendInvite() {
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/sendinvitefriends",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String status = "", message = "";
                        Logger.v("res", "res=" + response);
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            status = DefensiveClass.optString(jsonObject, "status");
                            message = DefensiveClass.optString(jsonObject, "message");
                            // Status "true" is success, "error" uses the shared disabled-account
                            // dialog, and any other status shows a failure dialog with the server
                            // message.
                            if (status.equalsIgnoreCase("true")) {
                                MeetDocApplication.defaultdialog(InviteFriends.this, InviteFriends.this.getResources().getString(R.string.invited),
                                        message);
                                // Both the visible tokens and the mirrored list are emptied, so
                                // the next invite starts with no addresses.
                                completionView.clear();
                                sendmail.clear();
                            } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                                // Skips the dialog when the shared application dialog is already
                                // showing, so two of them are not stacked.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(
                                            InviteFriends.this,
                                            DefensiveClass.optString(jsonObject, "message"));
                                }
                            } else {
                                MeetDocApplication.defaultdialog(InviteFriends.this, "Failed", message);
                            }
                            for (int j = 0; j < 20; j++) {
                            }
                            invit.setEnabled(true);
                        } catch (JSONException e) {
                            invit.setEnabled(true);
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            invit.setEnabled(true);
                            e.printStackTrace();
                        } catch (Exception e) {
                            invit.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server error only the progress dialog is dismissed and the
                // button re-enabled; tokens are kept for another attempt.
                Logger.e("Login Error", "Error: " + error.getMessage());
                dialog.dismiss();
                invit.setEnabled(true);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                SharedPreferences lanPref = getSharedPreferences("LangPref", Context.MODE_PRIVATE);

                params.put("user_id", GetSet.getUserId());
                params.put("email_id", Emails);
                // Falls back to "en" when no language has been chosen; LanguageActivity writes
                // language_code to this same LangPref file.
                params.put("language", lanPref.getString("language_code", "en"));
                Logger.v("parameters","parameters=="+params);
                return params;
            }
        };
        // 20 s timeout and zero retries, so a slow response does not resend the same invitations.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);

    }

    /**
     * Fetches admin content for the user; the response is parsed into admindata before the status
     * is checked, so the map is filled whatever the status.
     */
    private void getadmindata() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.example/api/admindata",
                response -> {

                    ApiParsing adminParsing = new ApiParsing(InviteFriends.this);
                    admindata.putAll(adminParsing.getadmindata(response));
                    Logger.v("ADMINDATA=====>>", Constants.TAG_DATA + admindata);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = DefensiveClass.optString(jsonObject, "status");
                        if (status.equalsIgnoreCase("true")) {
                            WebSettings webSettings = mainContent.getSettings();
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setLoadWithOverviewMode(true);
                            SharedPreferences themePref = getSharedPreferences("ThemePref", Context.MODE_PRIVATE);
                            String themeColor = themePref.getString("theme", "default");
                            // Forced dark rendering is applied only when the stored theme is
                            // "dark"; any other value keeps the WebView default.
                            if (themeColor.equalsIgnoreCase("dark"))
                                webSettings.setForceDark(WebSettings.FORCE_DARK_ON);

                            if (MeetDocApplication.isRTL(InviteFriends.this)) {
                                // In RTL the fragments are wrapped in an html element with
                                // dir="rtl" so the content lays out right to left; otherwise they
                                // are loaded as given.
                                mainContent.loadDataWithBaseURL(null,
                                        "<html " + "dir=\"rtl\" " + "lang=\"" + "" + "\">" + "<body>" + admindata.get("main_content") + "\n" + admindata.get("sub_content") + "</body></html>",
                                        "text/html; charset=utf-8", "utf-8", null);
                            } else {
                                mainContent.loadDataWithBaseURL(null, admindata.get("main_content") + "\n" + admindata.get("sub_content"), "text/html; charset=utf-8", "utf-8", null);
                            }
                        } else if (status.equalsIgnoreCase("error")) {
                            // A status of "error" shows the server message; any other non-true
                            // status leaves the WebView empty.
                            MeetDocApplication.showErrorDialog(InviteFriends.this, getString(R.string.alert),
                                    DefensiveClass.optString(jsonObject, "message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                },
                error -> Logger.e("Login Error", "Error: " + error.getMessage())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                return params;
            }
        };
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * From the terms view (stepcount 1) this restores the invite view; from the invite view it
     * closes the activity.
     */
    private void backAction() {
        if (stepcount == 1) {
            stepcount = 0;
            invit.setVisibility(View.VISIBLE);
            inviteLay.setVisibility(View.VISIBLE);
            termsLay.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onTokenAdded(Object token) {
        // ArrayList keeps duplicates, so the same address added twice appears twice; each removal
        // then drops only one occurrence.
        sendmail.add(((Person) token).getEmail());
        Log.v("Add" + ((Person) token).getEmail(), "mail" + sendmail);
    }

    @Override
    public void onTokenRemoved(Object token) {
        for (Object object : completionView.getObjects()) {
        }
        sendmail.remove(((Person) token).getEmail());
        Log.v("remove" + ((Person) token).getEmail(), "mail" + sendmail);
    }

    @Override
    public void onBackPressed() {
        backAction();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The share click disables the button before opening the chooser; returning from the
        // chooser resumes the activity and re-enables it here.
        share.setEnabled(true);
        MeetDocApplication.registerReceiver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterReceiver(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                backAction();
                break;
            case R.id.invit:
                MeetDocApplication.preventMultipleClick(invit);
                invit.setEnabled(false);
                if (!sendmail.isEmpty()) {
                    Emails = sendmail.toString();
                    Emails = Emails.replace("[", "");
                    Emails = Emails.replace("]", "");
                    Emails = Emails.replaceAll(" ", "");
                    Logger.v("Emails====", "" + Emails);
                    SendInvite();
                } else {
                    // With no tokens, the raw typed text is sent only if the whole trimmed text
                    // matches a single email address.
                    if (completionView.getText().toString().trim().length() != 0 && Patterns.EMAIL_ADDRESS.matcher(completionView.getText().toString().trim()).matches()) {
                        Emails = completionView.getText().toString().trim();
                        SendInvite();
                    } else {
                        // Neither tokens nor a valid typed address: an alert is shown and the
                        // button re-enabled, since nothing was sent.
                        MeetDocApplication.showDialog(this,
                                getResources().getString(R.string.alert),
                                getResources().getString(R.string.enteremail));
                        invit.setEnabled(true);
                    }
                }
                break;
            case R.id.shareTxt:
                MeetDocApplication.preventMultipleClick(share);
                share.setEnabled(false);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // Shares the referral URL as plain text through the system chooser.
                sendIntent.putExtra(Intent.EXTRA_TEXT, GetSet.getReferUrl());
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.send_to)));
                break;
            case R.id.terms:
                MeetDocApplication.preventMultipleClick(terms);
                MeetDocApplication.hideSoftKeyboard(this);
                // Switches to the terms view and records it, so back returns here instead of
                // finishing.
                stepcount = 1;
                invit.setVisibility(View.GONE);
                inviteLay.setVisibility(View.GONE);
                termsLay.setVisibility(View.VISIBLE);
                break;
        }
    }
}
