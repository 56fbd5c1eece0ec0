/*
 * Signs a user in with email and password and opens the main screen that matches the returned user
 * type. A click on the login text checks the fields, then loginOn posts them. On a true status the
 * reply's profile goes into GetSet in memory and into the "MeetDocPref" preferences, addDeviceId
 * registers the push token, and the task is replaced by the doctor or user main screen. A false
 * status shows the server's message and a network failure shows a toast, while the other two texts
 * open the patient or doctor sign-up screens.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Email and password sign-in for patients and doctors. The reply's user_type picks the main
 * screen; the session is stored the way SignUpActivity stores it and SplashActivity reads it.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag, also used as the queue tag of the device id request.
     */
    public static final String TAG = "LoginActivity";
    EditText emailEdit, passwordEdit;
    TextView loginTxt, signupTxt, doctorSignupTxt;
    Dialog progressDialog;
    /**
     * pref holds the stored session, and fcmPref is only read for the push token saved under
     * "fcmToken". Mode 0 is MODE_PRIVATE.
     */
    SharedPreferences pref, fcmPref;
    /**
     * Editor for pref, kept for the whole activity and committed once per successful login.
     */
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        emailEdit = findViewById(R.id.loginEmail);
        passwordEdit = findViewById(R.id.loginPassword);
        loginTxt = findViewById(R.id.loginTxt);
        signupTxt = findViewById(R.id.signupTxt);
        doctorSignupTxt = findViewById(R.id.doctorSignupTxt);
        pref = getApplicationContext().getSharedPreferences("MeetDocPref", 0);
        fcmPref = getApplicationContext().getSharedPreferences("PushNotPref", 0);
        editor = pref.edit();
        MeetDocApplication.setupUI(this, findViewById(R.id.parentlay));
        emailEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        // The password field accepts at most 12 characters and, like the email field, no emoji.
        passwordEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(12)});
        // Created once here and shown or dismissed around each login request.
        progressDialog = MeetDocApplication.showProgressBar(LoginActivity.this, getString(R.string.loading));
        loginTxt.setOnClickListener(this);
        signupTxt.setOnClickListener(this);
        doctorSignupTxt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginTxt:
                MeetDocApplication.preventMultipleClick(loginTxt);
                String emailStr = emailEdit.getText().toString().trim();
                String passwordStr = passwordEdit.getText().toString().trim();
                if (emailStr.isEmpty() || passwordStr.isEmpty()) {
                    MeetDocApplication.normalToast(this, getString(R.string.fillFields));
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailStr).matches()) {
                    MeetDocApplication.normalToast(this, getString(R.string.verifyEmail));
                } else {
                    MeetDocApplication.hideSoftKeyboard(LoginActivity.this);
                    loginOn(emailStr, passwordStr);
                }
                break;
            case R.id.signupTxt:
                MeetDocApplication.preventMultipleClick(signupTxt);
                startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
                break;
            case R.id.doctorSignupTxt:
                MeetDocApplication.preventMultipleClick(doctorSignupTxt);
                startActivity(new Intent(LoginActivity.this, DoctorSignUpActivity.class));
                break;
        }
    }

    /**
     * Posts the credentials and the saved language. Volley runs either the response listener or
     * the error listener for the request, and both dismiss the dialog.
     */
    private void loginOn(final String emailAddress, final String passWord) {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed before parsing, so the dialog closes on every path, including
                        // a parse error.
                        progressDialog.dismiss();
                        try {
                            JSONObject respObj = new JSONObject(response);
                            Logger.v(TAG, "response==" + respObj);
                            String statusString = DefensiveClass.optString(respObj, "status");
                            // status is matched against "true" in any letter case, and anything
                            // else shows the server's message in a dialog.
                            if (statusString.equalsIgnoreCase("true")) {
                                JSONObject resobj = respObj.getJSONObject("result");
                                // GetSet holds the session in memory for this run, and the editor
                                // below saves the same values so a later start can read them back.
                                GetSet.setLogged(true);
                                GetSet.setUserType(DefensiveClass.optString(resobj, "user_type"));
                                GetSet.setUserId(DefensiveClass.optString(resobj, Constants.TAG_USERID));
                                GetSet.setEmail(DefensiveClass.optString(resobj, Constants.TAG_EMAIL));
                                GetSet.setFirstName(DefensiveClass.optString(resobj, Constants.TAG_FIRSTNAME));
                                GetSet.setLastName(DefensiveClass.optString(resobj, Constants.TAG_LASTNAME));
                                GetSet.setReferUrl(DefensiveClass.optString(resobj, Constants.TAG_REFERAL_URL));
                                GetSet.setUserImage(DefensiveClass.optString(resobj, "user_image"));
                                editor.putBoolean("isLogged", true);
                                editor.putString("user_type", GetSet.getUserType());
                                editor.putString("user_id", GetSet.getUserId());
                                editor.putString(Constants.TAG_EMAIL, GetSet.getEmail());
                                editor.putString(Constants.TAG_PASSWORD, passWord);
                                editor.putString(Constants.TAG_FIRSTNAME, GetSet.getFirstName());
                                editor.putString(Constants.TAG_LASTNAME, GetSet.getLastName());
                                editor.putString("referUrl", GetSet.getReferUrl());
                                editor.putString("userImage", GetSet.getUserImage());
                                // commit writes synchronously, so the values are stored before the
                                // next screen starts.
                                editor.commit();
                                // This must come after GetSet.setUserId above, because the device
                                // request reads the user id from GetSet when its body is built.
                                addDeviceId();
                                Intent navigationIntent;
                                // A user_type of "doctor" in any letter case opens the doctor
                                // screen, and every other value, empty included, opens the user
                                // screen.
                                if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                                    navigationIntent = new Intent(LoginActivity.this, DoctorMainActivity.class);
                                } else {
                                    navigationIntent = new Intent(LoginActivity.this, UserMainActivity.class);
                                }
                                // NEW_TASK with CLEAR_TASK drops this screen and everything under
                                // it, so back from the main screen does not return here.
                                navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(navigationIntent);
                                finish();
                            } else {
                                MeetDocApplication.showDialog(LoginActivity.this, getString(R.string.alert), DefensiveClass.optString(respObj, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error: " + error.getMessage());
                progressDialog.dismiss();
                MeetDocApplication.normalToast(LoginActivity.this, getString(R.string.neterror));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_EMAIL, emailAddress);
                params.put(Constants.TAG_PASSWORD, passWord);
                // The language code saved in "LangPref", or "en" when none is stored.
                params.put("language", getSharedPreferences("LangPref", MODE_PRIVATE).getString("language_code", "en"));
                // only the keys are logged so the password stays out of the log
                Logger.v(TAG, "parameters==" + params.keySet());
                return params;
            }
        };
        // 20000 ms timeout with zero retries, so a login attempt is sent only once.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Sends the push token and device id for the signed-in user. The reply is only logged, so a
     * failure here does not undo the login.
     */
    private void addDeviceId() {
        // An empty string is sent when no push token has been saved yet.
        final String deviceToken = fcmPref.getString("fcmToken", "");
        // ANDROID_ID is the platform's per-device identifier string.
        final String andoid_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/adddeviceid", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "res=" + response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put(Constants.TAG_DEVICE_TOKEN, deviceToken);
                params.put(Constants.TAG_DEVICE_TYPE, "1");
                params.put(Constants.TAG_DEVICE_ID, andoid_id);
                params.put(Constants.TAG_DEVICE_MODE, "1");
                params.put("language", getSharedPreferences("LangPref", MODE_PRIVATE).getString("language_code", "en"));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request, TAG);
    }
}
