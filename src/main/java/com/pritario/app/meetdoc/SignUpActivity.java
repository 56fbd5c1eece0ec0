/*
 * Runs the patient sign-up screen: it validates a name, e-mail and password form and posts it to
 * the sign-up endpoint, or lets the user join through Google, Facebook or a Firebase UI phone
 * check. Each route ends in a Volley POST whose JSON reply, when its status is "true", fills the
 * static GetSet session. That session is written to the "MeetDocPref" preferences through the
 * static editor, after which device registration is queued and UserMainActivity opens. The Google,
 * Facebook and phone flows start other activities, and their results come back through
 * onActivityResult, which routes them by request code. The one progress dialog built in onCreate
 * is shown before each request and dismissed on its success, failure and exception paths.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;

import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks through the single onClick switch, so every clickable view registered in
 * onCreate needs a matching case keyed by its id.
 */
public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes passed to startActivityForResult; onActivityResult compares the returned
     * requestCode against them to tell the Google result from the phone-verification result, so
     * they must stay distinct.
     */
    private final static int RC_SIGN_IN = 9001, APP_REQUEST_CODE = 9002, APP_SIGNUP_PHONE_CODE = 9003;
    public static final String TAG = "SignUpActivity";
    EditText signupEmail, passwordEdit, confirmPassEdit, confirmpassword, signuppassword, first_nameEdit, lastnameEdit;
    TextView signupText, signincontinue, welcome, doctorloginTxt, signinTxt;
    ImageView facebook, google, showPassImg, confirmshowImg;
    ImageView backImg;
    /**
     * Created once in onCreate and reused by every request, so each show() must be matched by a
     * dismiss() on the success, failure and exception paths of that request.
     */
    Dialog progressDialog;
    /**
     * Replaced on every loginToFacebook call; onActivityResult forwards results to whichever
     * instance is current, which is the one the Facebook callback was last registered with.
     */
    CallbackManager callbackManager;
    GoogleSignInClient googleSignInClient;
    LinearLayout signinLay, signupField, loginField, bottomlay;

    /**
     * Static, so other classes can reach the same preferences and editor; they are assigned in
     * onCreate and stay null until an instance has been created. "MeetDocPref" holds the login
     * session and "PushNotPref" holds the push token that addDeviceId reads.
     */
    public static SharedPreferences pref, fcmPref;
    public static SharedPreferences.Editor editor;
    /**
     * Track whether the password and confirm fields currently show their text; each tap on an eye
     * icon flips its flag together with the input type and icon.
     */
    boolean loginShow = false;
    boolean showConfirm = false;
    /**
     * Holds the last phone number returned by the phone verification, leading plus sign included.
     */
    String phoneStr = "";
    String countryCode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the login layout and switches it to sign-up mode below: the sign-up fields, the
        // sign-in link and the back arrow are shown, while the login fields, the bottom bar and
        // the doctor-login link are hidden.
        setContentView(R.layout.login);
        loginField = findViewById(R.id.loginField);
        signupField = findViewById(R.id.signupField);
        signincontinue = findViewById(R.id.signincontinue);
        welcome = findViewById(R.id.welcome);
        backImg = findViewById(R.id.back);
        doctorloginTxt = findViewById(R.id.doctorlogin);
        first_nameEdit = findViewById(R.id.first_name);
        lastnameEdit = findViewById(R.id.last_name);
        signupEmail = findViewById(R.id.signupEmail);
        passwordEdit = findViewById(R.id.signupPassword);
        confirmPassEdit = findViewById(R.id.confirm_pass);
        showPassImg = findViewById(R.id.signupshowPassword);
        confirmshowImg = findViewById(R.id.confirmshowPassword);
        bottomlay = findViewById(R.id.bottomlay);
        signinLay = findViewById(R.id.signinLay);
        signupText = findViewById(R.id.signupText);
        signinTxt = findViewById(R.id.signin);
        facebook = findViewById(R.id.facebook);
        google = findViewById(R.id.google);
        pref = getApplicationContext().getSharedPreferences("MeetDocPref", 0); // 0 - for private mode
        fcmPref = getApplicationContext().getSharedPreferences("PushNotPref", 0);
        editor = pref.edit();
        MeetDocApplication.setupUI(this, findViewById(R.id.parentlay));
        signupField.setVisibility(View.VISIBLE);
        signinLay.setVisibility(View.VISIBLE);
        backImg.setVisibility(View.VISIBLE);
        loginField.setVisibility(View.GONE);
        bottomlay.setVisibility(View.GONE);
        doctorloginTxt.setVisibility(View.GONE);
        signincontinue.setText(getResources().getString(R.string.signupjoin));
        welcome.setText(getResources().getString(R.string.welcome_user));
        signupText.setOnClickListener(this);
        showPassImg.setOnClickListener(this);
        confirmshowImg.setOnClickListener(this);
        signinTxt.setOnClickListener(this);
        facebook.setOnClickListener(this);
        google.setOnClickListener(this);
        backImg.setOnClickListener(this);
        // Built here but only shown when a request starts.
        progressDialog = MeetDocApplication.showProgressBar(SignUpActivity.this, getString(R.string.loading));
        // Names are capped at 30 characters and passwords at 12, and each field also passes the
        // emoji filter; the 12-character cap plus the 6-character minimum checked in onClick gives
        // passwords of 6 to 12 characters.
        first_nameEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(30)});
        lastnameEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(30)});
        signupEmail.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        passwordEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(12)});
        confirmPassEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(12)});
        // Registers the Facebook callback up front, so a login result arriving in onActivityResult
        // always finds a callback manager.
        loginToFacebook();
        // Asks for profile and e-mail, which handleSignInResult reads back as display name, e-mail
        // and photo URL, plus an ID token for the given web client.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestProfile()
                .requestEmail()
                .requestIdToken("YOUR_GOOGLE_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; all views wired in onCreate share this listener.
        switch (v.getId()) {
            case R.id.signupshowPassword:
                // The first tap switches to the visible-password variation and the closed-eye
                // icon; setting the selection to the text length afterwards puts the cursor back
                // at the end once the input type has changed.
                if (!loginShow) {
                    loginShow = true;
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPassImg.setImageDrawable(getResources().getDrawable(R.drawable.eye_hide));
                    passwordEdit.setSelection(passwordEdit.getText().length());
                } else {
                    // A second tap reverses the first: the flag is cleared, masked text input and
                    // the open-eye icon are restored, and the cursor is again placed at the end.
                    loginShow = false;
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    showPassImg.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                    passwordEdit.setSelection(passwordEdit.getText().length());
                }
                break;

            // Same toggle as above for the confirm field, with its own flag so the two fields can
            // be shown or hidden independently.
            case R.id.confirmshowPassword:
                if (!showConfirm) {
                    showConfirm = true;
                    confirmPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmshowImg.setImageDrawable(getResources().getDrawable(R.drawable.eye_hide));
                    confirmPassEdit.setSelection(confirmPassEdit.getText().length());
                } else {
                    showConfirm = false;
                    confirmPassEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    confirmshowImg.setImageDrawable(getResources().getDrawable(R.drawable.eye));
                    confirmPassEdit.setSelection(confirmPassEdit.getText().length());
                }
                break;
            // Finishing returns to whichever screen started sign-up; no new sign-in screen is
            // started here.
            case R.id.signin:
                finish();
                break;

            case R.id.signupText:
                MeetDocApplication.preventMultipleClick(signupText);
                // All five inputs are trimmed, so surrounding spaces are dropped before the checks
                // and before sending; a password typed as " secret1 " is sent as "secret1".
                String firstnameStr = first_nameEdit.getText().toString().trim();
                String lastnameStr = lastnameEdit.getText().toString().trim();
                String signupemailStr = signupEmail.getText().toString().trim();
                String signuppasswordStr = passwordEdit.getText().toString().trim();
                String confPaswrdStr = confirmPassEdit.getText().toString().trim();

                // Checks run in order and stop at the first failure, showing a single message. For
                // example, first name "Ann" passes the empty check but fails 3 < 4 and shows the
                // first-name message, and nothing after it is checked. The password must be
                // non-empty, at least 6 characters long and equal to the trimmed confirmation.
                if (firstnameStr.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.fillFields), Toast.LENGTH_SHORT).show();
                } else if (lastnameStr.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.fillFields), Toast.LENGTH_SHORT).show();
                } else if (firstnameStr.length() < 4) {
                    Toast.makeText(getApplicationContext(), getString(R.string.firstnam_valid), Toast.LENGTH_SHORT).show();
                } else if (lastnameStr.length() < 4) {
                    Toast.makeText(getApplicationContext(), getString(R.string.lastnam_valid), Toast.LENGTH_SHORT).show();
                } else if (!Patterns.EMAIL_ADDRESS.matcher(signupemailStr).matches()) {
                    MeetDocApplication.normalToast(this, getString(R.string.verifyEmail));
                } else if (signuppasswordStr.isEmpty()) {
                    MeetDocApplication.normalToast(this, getString(R.string.fillFields));
                } else if (signuppasswordStr.length() < 6) {
                    MeetDocApplication.normalToast(this, getString(R.string.verifyPassword));
                } else if (!signuppasswordStr.equals(confPaswrdStr)) {
                    MeetDocApplication.normalToast(this, getString(R.string.passwordmismatch));
                } else {
                    // Only when every check passes is the keyboard hidden and the request sent.
                    MeetDocApplication.hideSoftKeyboard(SignUpActivity.this);
                    signupOn(signupemailStr, signuppasswordStr, firstnameStr, lastnameStr);
                }
                break;

            case R.id.facebook:
                MeetDocApplication.preventMultipleClick(facebook);
                // Re-registering right before the login call replaces the callback manager and
                // logs out any earlier Facebook session, so each tap starts a fresh login whose
                // result reaches the new callback.
                loginToFacebook();
                // The e-mail permission is requested because the Graph callback reads an e-mail
                // for loginWithSocial.
                LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", Constants.TAG_EMAIL, "user_birthday", "user_friends"));
                break;

            case R.id.google:
                MeetDocApplication.preventMultipleClick(google);
                // Signs out of any cached Google account first and then launches the sign-in
                // intent; the result comes back under RC_SIGN_IN.
                GPlusSignOut();
                break;

            case R.id.back:
                MeetDocApplication.preventMultipleClick(backImg);
                finish();
                break;
        }
    }

    /**
     * Posts the validated form to the sign-up endpoint and, on a "true" status, stores the
     * returned user as the logged-in session. The reply must be JSON with a "status" field and, on
     * success, a "result" object. The password is not taken from the result, so the one passed in
     * here is the value that gets saved.
     */
    private void signupOn(final String emailAddress, final String passWord, final String firstname, final String lastname) {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/usersignup",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject respObj = new JSONObject(response);
                            Logger.v(TAG, "response==" + respObj);
                            String statusString = DefensiveClass.optString(respObj, "status");
                            // The dialog is dismissed before branching, so any status, including
                            // one that is neither "true" nor "false", leaves no spinner behind.
                            progressDialog.dismiss();
                            // The status comparison is case-insensitive, so "TRUE" also counts as
                            // success.
                            if (statusString.equalsIgnoreCase("true")) {
                                // getJSONObject throws if "result" is missing; that lands in the
                                // JSONException handler with the dialog already dismissed and no
                                // session stored.
                                JSONObject resobj = respObj.getJSONObject("result");
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.user_signupsuccess), Toast.LENGTH_SHORT).show();
                                // The in-memory session is filled first and then copied into
                                // preferences, so both hold the same values.
                                GetSet.setLogged(true);
                                GetSet.setUserType("user");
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
                                // commit writes synchronously, so the stored session is on disk
                                // before UserMainActivity starts and reads it.
                                editor.commit();
                                Intent navigationIntent = new Intent(SignUpActivity.this, UserMainActivity.class);
                                // NEW_TASK together with CLEAR_TASK empties the back stack, so
                                // Back from the main screen cannot return to sign-up or login.
                                navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(navigationIntent);
                                finish();
                                // finish only schedules this activity's destruction, so execution
                                // continues and device registration is still queued; it reads the
                                // user id that was just set in GetSet.
                                addDeviceId();
                            } else if (statusString.equalsIgnoreCase("false")) {
                                progressDialog.dismiss();
                                MeetDocApplication.showDialog(SignUpActivity.this, getString(R.string.alert), DefensiveClass.optString(respObj, "message"));
                            }
                        } catch (JSONException e) {
                            // Each handler dismisses the dialog; the later ones catch a null
                            // status or any other failure while the reply is being read.
                            e.printStackTrace();
                            progressDialog.dismiss();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.v("Volley Error", "onErrorResponse");
                progressDialog.dismiss();
                // Called for its side effect of showing the no-network toast when the device is
                // offline; its return value is ignored.
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the language
                // preference is read at send time, with "en" used when none is stored.
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_EMAIL, emailAddress);
                params.put("first_name", firstname);
                params.put("last_name", lastname);
                params.put(Constants.TAG_PASSWORD, passWord);
                SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                String languageCode = prefs.getString("language_code", "en");
                params.put("language", languageCode);
                // only the keys are logged so the password stays out of the log
                Logger.v(TAG, "parameters==" + params.keySet());
                return params;
            }
        };
        // 20-second timeout and zero retries, so the sign-up POST is sent at most once and a
        // timeout goes straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Registers this device for the user who just logged in, sending the stored push token and the
     * Android ID. Every successful login path fires it after GetSet holds the user id. Both
     * outcomes are only logged, so a failure here does not affect the login.
     */
    private void addDeviceId() {
        // An empty string is sent when no token has been stored yet under "fcmToken".
        final String deviceToken = fcmPref.getString("fcmToken", "");
        final String andoid_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/adddeviceid", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("res", "res=" + response);
                try {
                    JSONObject object = new JSONObject(response);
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
                VolleyLog.d(TAG, "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The user id is read from GetSet when the body is built, which happens after the
                // caller has stored it.
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put(Constants.TAG_DEVICE_TOKEN, deviceToken);
                params.put(Constants.TAG_DEVICE_TYPE, "1");
                params.put(Constants.TAG_DEVICE_ID, andoid_id);
                params.put(Constants.TAG_DEVICE_MODE, "1"); //user type
                SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                String languageCode = prefs.getString("language_code", "en");
                params.put("language", languageCode);
                Log.v(TAG, "addDeviceIdParams=" + params);
                return params;
            }
        };

        // Same 20-second, no-retry policy as the other requests.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        MeetDocApplication.getInstance().addToRequestQueue(request, TAG);
    }


    /**
     * Starts the Firebase UI phone-number flow with the OTP theme after a connectivity check. Type
     * "signup" uses APP_SIGNUP_PHONE_CODE; any other type uses APP_REQUEST_CODE, whose result
     * onActivityResult turns into a mobile login.
     */
    public void verifyMobileNo(String type) {
        // Without a connected or connecting network, the phone flow is not started.
        if (checkNetwork()) {

            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.PhoneBuilder().build());

            if (type.equalsIgnoreCase("signup")) {
                startActivityForResult(AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setTheme(R.style.OTPTheme)
                        .build(), APP_SIGNUP_PHONE_CODE);
            } else {
                startActivityForResult(AuthUI.getInstance()
                        .createSignInIntentBuilder()
                        .setAvailableProviders(providers)
                        .setTheme(R.style.OTPTheme)
                        .build(), APP_REQUEST_CODE);

            }
        } else {
            MeetDocApplication.normalToast(this, getString(R.string.neterror));
        }
    }

    /**
     * Receives every returned activity result: the Google sign-in, the phone verification, and
     * Facebook login results passed on to the callback manager. The branches are independent ifs,
     * so a code that matches neither branch still reaches the Facebook forwarding at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // Converts the returned intent into a task that handleSignInResult inspects; a
            // cancelled or failed sign-in gives an unsuccessful task.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        if (requestCode == APP_REQUEST_CODE) {
            // Only a successful phone verification continues; a cancelled one falls through to the
            // Facebook forwarding.
            if (resultCode == RESULT_OK) {
                // Firebase UI leaves the verified user signed in, so the number is read from the
                // current user.
                FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if(user!=null && user.getPhoneNumber()!=null){
                            final PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
                            Log.d(TAG, "onActivityResult: " + user.getPhoneNumber());

                            try {
                                // Parsing with a null region only succeeds for numbers in
                                // international form with a leading plus. A number that fails to
                                // parse lands in the catch, shows a generic error toast and skips
                                // the login.
                                PhoneNumber phnbr = phoneNumberUtil.parse(user.getPhoneNumber(), null);
                                Log.e("countryCode", "-" + phoneNumberUtil.getRegionCodeForNumber(phnbr));
                                SharedPreferences langSharedPreference = getSharedPreferences("LangPref", MODE_PRIVATE);

                                String phoneDigits = user.getPhoneNumber();
                                // The number is kept exactly as returned, plus sign included, and
                                // that form is what loginWithMobile sends.
                                phoneStr = phoneDigits;

                                if (phoneDigits.contains("+"))
                                    phoneDigits = phoneDigits.replace("+", "");

                                StringBuilder builder = new StringBuilder();
                                if (langSharedPreference.getString("language_code", "en").equalsIgnoreCase("ar")) {
                                    builder.append(phoneDigits).append("+");
                                } else {
                                    builder.append("+").append(phoneDigits);
                                }

                                // The mobile login starts only after the number has parsed.
                                loginWithMobile(phoneStr);
                            } catch (NumberParseException e) {
                                Log.d(TAG, "NumberParseException: " + e.getMessage());
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                // The Firebase session is only used to read the number, so it is signed out once
                // the result is handled, whether or not a number was found; the completion
                // listener does nothing.
                AuthUI.getInstance().signOut(this)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {

                            }
                        });
            }
        }

        // Facebook login results arrive here and must reach the manager for the callback
        // registered in loginToFacebook to run.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Turns a finished Google sign-in into the map loginWithSocial expects. The whole display name
     * goes under the first-name key and the last name is empty. "image" is set only when the
     * account has a photo URL, and getParams adds image_url only when that key is present.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            if (completedTask.isSuccessful()) {
                GoogleSignInAccount acct = completedTask.getResult(ApiException.class);
                Log.v("acct==", "acctinfo==" + acct.getId());
                final HashMap googleData = new HashMap();
                String profilePic = "";
                if (acct.getPhotoUrl() != null) {
                    profilePic = acct.getPhotoUrl().toString();
                    googleData.put("image", profilePic);
                }
                Log.d(TAG, "handleSignInResult: " + acct.getId() + "\n" + acct.getDisplayName() + "\n" + acct.getEmail() + "\n" + profilePic);
                googleData.put("id", acct.getId());
                String name = acct.getDisplayName();
                googleData.put(Constants.TAG_FIRSTNAME, name);
                googleData.put(Constants.TAG_LASTNAME, "");
                googleData.put(Constants.TAG_EMAIL, acct.getEmail());
                googleData.put("userName", name);

                // loginWithSocial shows the progress dialog, so it is run on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("googleMap", "googleMap==" + String.valueOf(googleData));
                        loginWithSocial("google", googleData);
                    }
                });
            } else {
                // On an unsuccessful task, the no-network toast appears only when the device is
                // offline, and the dialog is dismissed.
                checkNetwork();
                progressDialog.dismiss();
            }
        } catch (ApiException e) {
        }
    }


    /**
     * Signing out clears the cached Google account, so the sign-in intent offers account choice
     * again. The completion listener is empty, and loginToGoogle is called as soon as the sign-out
     * has been requested rather than after it completes.
     */
    public void GPlusSignOut() {
        googleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
        loginToGoogle();
    }

    private void loginToGoogle() {
        // The result returns to onActivityResult under RC_SIGN_IN.
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }


    /**
     * Logs out of Facebook, creates a new callback manager and registers the callback on it.
     * Because onActivityResult forwards to the callbackManager field, this must run before each
     * login so that the field and the registered callback match. On success, a Graph me-request
     * fetches the profile asynchronously and hands id, name, e-mail and picture URL to
     * loginWithSocial.
     */
    public void loginToFacebook() {
        LoginManager.getInstance().logOut();
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {

                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        // id and e-mail default to empty when the Graph object
                                        // lacks them; name is read with getString, so a missing
                                        // name throws JSONException and no login is attempted.
                                        String id = "", name = "", email = "";
                                        Log.e("Mode", "completeJsonobject" + object);
                                        try {
                                            if (object.has("id")) {
                                                id = object.getString("id");
                                            }
                                            name = object.getString("name");
                                            // The e-mail is taken only when the response's JSON
                                            // carries it; otherwise it stays empty.
                                            if (response.getJSONObject().has(Constants.TAG_EMAIL)) {
                                                email = response.getJSONObject().getString(Constants.TAG_EMAIL);
                                            }
                                            URL imageURL = null;
                                            try {
                                                // The picture URL is built from the id; with the
                                                // default empty id it still forms a URL, just with
                                                // no id in the path.
                                                imageURL = new URL("https://graph.facebook.com/" + id + "/picture?type=large");
                                            } catch (Exception e) {
                                            }

                                            HashMap<String, String> facebookParams = new HashMap<>();
                                            facebookParams.put(Constants.TAG_EMAIL, email);
                                            facebookParams.put("id", id);
                                            // As with Google, the full name goes under the
                                            // first-name key and the last name is left empty.
                                            facebookParams.put(Constants.TAG_FIRSTNAME, name);
                                            facebookParams.put(Constants.TAG_LASTNAME, "");
                                            facebookParams.put("image", imageURL.toString());

                                            Log.e("facebookParam", "-" + facebookParams.toString());

                                            if (email != null) {
                                                loginWithSocial("facebook", facebookParams);
                                            } else {
                                                Toast.makeText(getApplicationContext(), getString(R.string.emailnotfound), Toast.LENGTH_SHORT).show();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.d("tag", "onFbJSONException onFbJSONException");
                                        }
                                    }
                                });
                        // Limits the Graph reply to these profile fields; the callback reads only
                        // id, name and email.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields",
                                "id,name,email,birthday,gender,location,hometown,about,likes,work,education");

                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled login dismisses the dialog and shows a failure toast.
                        progressDialog.dismiss();
                        MeetDocApplication.normalToast(SignUpActivity.this, "Login failed");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        progressDialog.dismiss();
                        MeetDocApplication.normalToast(SignUpActivity.this, "Facebook - " + error.getMessage());
                        // An authorization error with a token still present logs out, so the next
                        // attempt starts without that token.
                        if (error instanceof FacebookAuthorizationException) {
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                        }
                    }
                });
    }

    /**
     * Posts a Google or Facebook profile to the social-login endpoint; loginType becomes the
     * "type" field. The map must hold the email, first-name, last-name and "id" keys, with "image"
     * optional. On a "true" status the returned user is stored as in the other logins, with the
     * social flag set only in GetSet, then device registration is queued and UserMainActivity is
     * started.
     */
    private void loginWithSocial(final String loginType, final HashMap<String, String> data) {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/sociallogin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so every later branch and exception leaves the dialog
                        // closed; the dismisses in the "false" and "error" branches repeat it.
                        progressDialog.dismiss();
                        try {
                            JSONObject respObj = new JSONObject(response);
                            Logger.v("response", "response==" + respObj);
                            String statusString = DefensiveClass.optString(respObj, "status");
                            if (statusString.equalsIgnoreCase("true")) {
                                JSONObject resObj = respObj.getJSONObject("result");
                                GetSet.setLogged(true);
                                GetSet.setUserType("user");
                                GetSet.setUserId(DefensiveClass.optString(resObj, Constants.TAG_USERID));
                                GetSet.setEmail(DefensiveClass.optString(resObj, Constants.TAG_EMAIL));
                                GetSet.setFirstName(DefensiveClass.optString(resObj, Constants.TAG_FIRSTNAME));
                                GetSet.setLastName(DefensiveClass.optString(resObj, Constants.TAG_LASTNAME));
                                GetSet.setReferUrl(DefensiveClass.optString(resObj, Constants.TAG_REFERAL_URL));
                                GetSet.setUserImage(DefensiveClass.optString(resObj, "user_image"));
                                GetSet.setSocialLogin("true");
                                editor.putBoolean("isLogged", true);
                                editor.putString("user_id", GetSet.getUserId());
                                editor.putString("user_type", "user");
                                editor.putString(Constants.TAG_EMAIL, GetSet.getEmail());
                                editor.putString(Constants.TAG_FIRSTNAME, GetSet.getFirstName());
                                editor.putString(Constants.TAG_LASTNAME, GetSet.getLastName());
                                editor.putString("referUrl", GetSet.getReferUrl());
                                editor.putString("userImage", GetSet.getUserImage());
                                editor.commit();
                                // Queued before leaving; it reads the user id just stored in
                                // GetSet.
                                addDeviceId();
                                Log.v("responseee", "responsee==" + respObj);
                                // Started without the clear-task flags used after e-mail sign-up;
                                // finishing removes only this screen, so whatever started it stays
                                // in the back stack.
                                startActivity(new Intent(SignUpActivity.this, UserMainActivity.class));
                                finish();
                            } else if (statusString.equalsIgnoreCase("false")) {
                                progressDialog.dismiss();
                                MeetDocApplication.showDialog(SignUpActivity.this, getString(R.string.alert), DefensiveClass.optString(respObj, "message"));
                            } else if (statusString.equalsIgnoreCase("error")) {
                                progressDialog.dismiss();
                                MeetDocApplication.showDialog(SignUpActivity.this, getString(R.string.alert), DefensiveClass.optString(respObj, "message"));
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
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_EMAIL, data.get(Constants.TAG_EMAIL));
                params.put("first_name", data.get(Constants.TAG_FIRSTNAME));
                params.put("last_name", data.get(Constants.TAG_LASTNAME));
                // Only sent when an image was found, so a Google account without a photo sends no
                // image_url field.
                if (data.get("image") != null)
                    params.put("image_url", data.get("image"));
                params.put("type", loginType);
                params.put("id", data.get("id"));
                Logger.v("parameters", "parameterssocial==" + params);
                return params;
            }
        };
        // 20-second timeout, no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Logs in with the phone number verified through Firebase UI, as passed from onActivityResult
     * with its leading plus sign. A "true" status stores the session and opens UserMainActivity;
     * "false" or "error" shows the server message; any other status is ignored.
     */
    private void loginWithMobile(final String mobilenumber) {
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/mobilelogin", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so no branch or exception leaves the dialog open.
                progressDialog.dismiss();
                try {
                    JSONObject respObj = new JSONObject(response);
                    Logger.v(TAG, "response==" + respObj);
                    String statusString = DefensiveClass.optString(respObj, "status");
                    if (statusString.equalsIgnoreCase("true")) {
                        JSONObject resObj = respObj.getJSONObject("result");
                        GetSet.setLogged(true);
                        GetSet.setUserType("user");
                        GetSet.setUserId(DefensiveClass.optString(resObj, Constants.TAG_USERID));
                        GetSet.setEmail(DefensiveClass.optString(resObj, Constants.TAG_EMAIL));
                        GetSet.setFirstName(DefensiveClass.optString(resObj, Constants.TAG_FIRSTNAME));
                        GetSet.setLastName(DefensiveClass.optString(resObj, Constants.TAG_LASTNAME));
                        GetSet.setReferUrl(DefensiveClass.optString(resObj, Constants.TAG_REFERAL_URL));
                        GetSet.setUserImage(DefensiveClass.optString(resObj, "user_image"));
                        editor.putBoolean("isLogged", true);
                        editor.putString("user_type", GetSet.getUserType());
                        editor.putString("user_id", GetSet.getUserId());
                        editor.putString(Constants.TAG_EMAIL, GetSet.getEmail());
                        editor.putString(Constants.TAG_FIRSTNAME, GetSet.getFirstName());
                        editor.putString(Constants.TAG_LASTNAME, GetSet.getLastName());
                        editor.putString("referUrl", GetSet.getReferUrl());
                        editor.putString("userImage", GetSet.getUserImage());
                        editor.commit();
                        Log.v("responseee", "responsee==" + respObj);
                        // Queued after the session is committed, so the user id it reads is the
                        // new one.
                        addDeviceId();
                        Log.v("responseee", "responsee==" + respObj);
                        startActivity(new Intent(SignUpActivity.this, UserMainActivity.class));
                        finish();
                    } else if (statusString.equalsIgnoreCase("false")) {
                        MeetDocApplication.showDialog(SignUpActivity.this, getString(R.string.alert), DefensiveClass.optString(respObj, "message"));

                    } else if (statusString.equalsIgnoreCase("error")) {
                        MeetDocApplication.showDialog(SignUpActivity.this, getString(R.string.alert), DefensiveClass.optString(respObj, "message"));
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
                Log.e("Error", "severerror" + error.toString());
                progressDialog.dismiss();
                // Shows the no-network toast when offline; the return value is unused.
                checkNetwork();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("mobilenumber", mobilenumber);
                // The account type is fixed to "user" on this screen.
                params.put("type", "user");
                SharedPreferences prefs = getSharedPreferences("LangPref", MODE_PRIVATE);
                String languageCode = prefs.getString("language_code", "en");
                params.put("language", languageCode);
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // Allows 30 seconds, longer than the 20 used by the other requests, still with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request); // Adding request to request queue
    }

    /**
     * Returns true when the active network is connected or still connecting, so a network that is
     * coming up counts as available. With no active network, or one in any other state, it shows
     * the no-network toast and returns false, so callers that ignore the result still give the
     * user feedback.
     */
    private boolean checkNetwork() {
        // check network connection
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.getState() == NetworkInfo.State.CONNECTED || activeNetInfo.getState() == NetworkInfo.State.CONNECTING) {
                Log.v("we are connected", "we are connected");
                return true;
            }
        }
        MeetDocApplication.normalToast(this, getString(R.string.neterror));
        return false;
    }


}
