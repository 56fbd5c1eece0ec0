/*
 * Restores a saved login into GetSet from the "MeetDocPref" preferences, then starts three
 * independent actions: a POST that fetches a map API key into Constants.TAG_MAP_KEY, an
 * asynchronous Firebase instance-ID lookup that stores the push token, and a one-second delayed
 * jump to the main screen for the saved user type. The static pref and editor fields are shared by
 * onCreate and the token callback, which repoints them at a separate "PushNotPref" file. Neither
 * network result gates navigation: the delayed runnable reads only GetSet, so it can run before
 * either reply arrives.
 */
package com.pritario.app.meetdoc;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Static fields; once getToken succeeds they refer to the "PushNotPref" file rather than
     * "MeetDocPref", so any later write through editor lands there.
     */
    public static SharedPreferences.Editor editor;
    public static SharedPreferences pref;
    /**
     * Set when the back key finishes the splash screen.
     */
    boolean isBackPressed = false;
    String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        pref = getApplicationContext().getSharedPreferences("MeetDocPref", 0);
        editor = pref.edit();
        // Only a session saved with isLogged restores GetSet; otherwise GetSet is left as it was
        // and openActivity takes its not-logged branch to UserMainActivity.
        if (pref.getBoolean("isLogged", false)) {
            GetSet.setLogged(true);
            // With the empty default, neither "user" nor "doctor" matches in openActivity, so a
            // logged flag without a type just finishes the splash without starting another screen.
            GetSet.setUserType(pref.getString("user_type", ""));
            GetSet.setUserId(pref.getString("user_id", null));
            GetSet.setEmail(pref.getString(Constants.TAG_EMAIL, null));
            GetSet.setPassword(pref.getString(Constants.TAG_PASSWORD, null));
            GetSet.setFirstName(pref.getString(Constants.TAG_FIRSTNAME, null));
            GetSet.setLastName(pref.getString(Constants.TAG_LASTNAME, null));
            GetSet.setDob(pref.getString("dateOfBirth", null));
            GetSet.setReferUrl(pref.getString("referUrl", null));
            GetSet.setUserImage(pref.getString("userImage", null));
            // This token is read from MeetDocPref, while getToken writes to PushNotPref; the
            // callback's value replaces this one in GetSet when it arrives.
            GetSet.setToken(pref.getString("fcmToken", null));
        }
        Log.e("checkLogin", "userType " + pref.getString("user_type", "") + " " + pref.getBoolean("isLogged", false));

        // All three calls only schedule work (a queued request, a Firebase task, a delayed post),
        // so onCreate returns before any of them completes.
        getMapkey();
        getToken();
        openActivity();

    }

    /**
     * Firebase answers asynchronously: on failure the callback logs and leaves GetSet's token
     * unchanged, on success it updates GetSet and persists the token under "fcmToken".
     */
    public void getToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                            return;
                        }

                        // Get new Instance ID token
                        String mToken = task.getResult().getToken();
                        // Reassigns the shared static fields, so the token is stored in
                        // PushNotPref and later users of pref or editor see that file.
                        pref = getApplicationContext().getSharedPreferences("PushNotPref", 0);
                        editor = pref.edit();
                        GetSet.setToken(mToken);
                        editor.putString("fcmToken", mToken);
                        editor.apply();
                        editor.commit();
                        Log.e(TAG, " getshre" + pref.getString("fcmToken", ""));
                    }
                });
    }

    /**
     * Waits 1000 ms on the looper of the thread that called it (the main thread from onCreate),
     * then routes logged users by case-insensitive type, "user" to UserMainActivity and "doctor"
     * to DoctorMainActivity, and everyone else to UserMainActivity; the splash is finished in
     * every branch.
     */
    private void openActivity() {
        new Handler().postDelayed(new Runnable() {

            public void run() {
                if (GetSet.isLogged()) {
                    if (GetSet.getUserType().equalsIgnoreCase("user")) {
                        startActivity(new Intent(SplashActivity.this, UserMainActivity.class));
                    } else if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                        startActivity(new Intent(SplashActivity.this, DoctorMainActivity.class));
                    }
                    finish();
                } else {
                    startActivity(new Intent(SplashActivity.this, UserMainActivity.class));
                    finish();
                }
                // Called after startActivity and finish so the switch away from the splash uses
                // the fade animations instead of the default transition.
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }

        }, 1000);
    }

    /**
     * For request code 102 both the granted and the denied outcome call openActivity, which posts
     * another delayed navigation; any other code falls through the switch and does nothing
     * further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.v("requestCode", "requestCode=" + requestCode);
        switch (requestCode) {
            case 102:
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    openActivity();
                } else {
                    // Continue even when a permission was denied
                    openActivity();
                }
                return;
        }
    }

    /**
     * Posts an empty form; a status of "true" stores googleapikey in the static
     * Constants.TAG_MAP_KEY, or an empty string when the key is absent. A status of "error" shows
     * the app's disabled dialog, any other status shows the server message as a toast, and
     * malformed JSON or network errors are only logged.
     */
    private void getMapkey() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/adminlistingproperties",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "onResponse: adminlisting " + response);
                            JSONObject jsonObj = new JSONObject(response);
                            if (DefensiveClass.optString(jsonObj, "status").equalsIgnoreCase("true")) {
                                Constants.TAG_MAP_KEY = jsonObj.has("googleapikey") ? jsonObj.getString("googleapikey") : "";
                            } else {
                                if (DefensiveClass.optString(jsonObj, "status").equalsIgnoreCase("error")) {
                                    // The null and isShowing check keeps a second disabled dialog
                                    // from opening over one already visible.
                                    if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                        MeetDocApplication.disabledDialog(getApplicationContext(), DefensiveClass.optString(jsonObj, "message"));
                                    }

                                } else {
                                    MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObj, "message"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        // 20-second timeout with zero retries: a failed fetch leaves TAG_MAP_KEY at whatever value
        // it already held.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key sets the flag and finishes; every key event, including back, still
        // reaches the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBackPressed = true;
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Logs a Base64 SHA-1 digest (the JCA "SHA" alias) of each signing certificate of this
     * package; a missing package or digest algorithm produces no log.
     */
    public void getKeyhash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo("com.pritario.app.meetdoc", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
}
