/*
 * Lets the user choose English, French or Arabic, with the check mark placed on the language of
 * the current default locale. Choosing a different language stores its code in LangPref, applies
 * it through LocaleManager and queues a push sign-out request carrying the device id and the new
 * language. It then starts the user or doctor home screen in a fresh task. Choosing the language
 * already in use only shows a toast.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.pritario.app.external.LocaleManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LanguageActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "LanguageActivity";
    ImageView arCheck, engCheck, frenchCheck;
    TextView title;
    ImageView back;
    RelativeLayout frenchLay, englishLay, arabicLay;
    /**
     * Static editor for LangPref, assigned in onCreate; setNewLocale writes through it, so it
     * relies on onCreate having run first.
     */
    public static android.content.SharedPreferences.Editor editor;
    SharedPreferences lanpref;
    public SharedPreferences fcmPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);


        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        englishLay = findViewById(R.id.englishLay);
        frenchLay = findViewById(R.id.frenchLay);
        arabicLay = findViewById(R.id.arabicLay);
        engCheck = findViewById(R.id.engCheck);
        frenchCheck = findViewById(R.id.frCheck);
        arCheck = findViewById(R.id.arCheck);
        arabicLay.setVisibility(View.VISIBLE);

        lanpref = getSharedPreferences("LangPref", Context.MODE_PRIVATE);
        editor = lanpref.edit();
        fcmPref = getApplicationContext().getSharedPreferences("PushNotPref", Context.MODE_PRIVATE);

        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        englishLay.setOnClickListener(this);
        frenchLay.setOnClickListener(this);
        arabicLay.setOnClickListener(this);
        title.setText(getString(R.string.change_language));

        // Any default language other than "en" or "fr" puts the check on Arabic.
        if (Locale.getDefault().getLanguage().equals("en")) {
            engCheck.setImageResource(R.drawable.primary_checkbox);
            frenchCheck.setImageResource(R.drawable.blank_checkbox);
            arCheck.setImageResource(R.drawable.blank_checkbox);
        } else if (Locale.getDefault().getLanguage().equals("fr")) {
            engCheck.setImageResource(R.drawable.blank_checkbox);
            frenchCheck.setImageResource(R.drawable.primary_checkbox);
            arCheck.setImageResource(R.drawable.blank_checkbox);
        } else {
            engCheck.setImageResource(R.drawable.blank_checkbox);
            frenchCheck.setImageResource(R.drawable.blank_checkbox);
            arCheck.setImageResource(R.drawable.primary_checkbox);
        }

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
    }

    /**
     * Order matters: the code is committed first, then the locale applied, then the sign-out
     * request queued, and only then is the home screen started. It always returns true, and with
     * restartProcess set it ends the process after starting the new task.
     */
    private boolean setNewLocale(String language, boolean restartProcess) {
        editor.putString("language_code", language);
        // commit writes synchronously, so the new code is stored before the activity switch or a
        // process exit.
        editor.commit();

        LocaleManager.setNewLocale(this, language);
        signOut(language);

        Intent intent;
        // User type "user" goes to the user home screen; any other type goes to the doctor home
        // screen.
        if (GetSet.getUserType().equals("user")) { /*Change language action,move to user home screen*/
            intent = new Intent(this, UserMainActivity.class);
        } else {
            intent = new Intent(this, DoctorMainActivity.class);
        }
        // NEW_TASK with CLEAR_TASK drops the existing back stack, so no screen built with the old
        // language stays open.
        startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        if (restartProcess) {
            System.exit(0);
        }
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Each language case has the same shape: a toast if it is already the current
            // language, otherwise the check marks are moved and the new locale applied without a
            // process restart.
            case R.id.frenchLay:
                MeetDocApplication.preventMultipleClick(frenchLay);
                if (Locale.getDefault().getLanguage().equals("fr")) {
                    MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.choose_other_language));
                } else {
                    engCheck.setImageResource(R.drawable.blank_checkbox);
                    frenchCheck.setImageResource(R.drawable.primary_checkbox);
                    arCheck.setImageResource(R.drawable.blank_checkbox);
                    setNewLocale("fr", false);
                }
                break;

            case R.id.englishLay:
                MeetDocApplication.preventMultipleClick(englishLay);
                if (Locale.getDefault().getLanguage().equals("en")) {
                    MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.choose_other_language));
                } else {
                    engCheck.setImageResource(R.drawable.primary_checkbox);
                    arCheck.setImageResource(R.drawable.blank_checkbox);
                    frenchCheck.setImageResource(R.drawable.blank_checkbox);
                    setNewLocale("en", false);
                }
                break;

            case R.id.arabicLay:
                MeetDocApplication.preventMultipleClick(arabicLay);
                if (Locale.getDefault().getLanguage().equals("ar")) {
                    MeetDocApplication.normalToast(getApplicationContext(), getString(R.string.choose_other_language));
                } else {
                    engCheck.setImageResource(R.drawable.blank_checkbox);
                    frenchCheck.setImageResource(R.drawable.blank_checkbox);
                    arCheck.setImageResource(R.drawable.primary_checkbox);
                    setNewLocale("ar", false);
                }
                break;
        }

    }

    //SIGN OUT PUSH NOTIFICATION WHILE CHANGING LANGUAGE
    private void signOut(String languagePass) {
        // The ANDROID_ID setting identifies this device to the push sign-out endpoint.
        String device_id = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);

        StringRequest signoutreq = new StringRequest(Request.Method.POST, "https://api.example/api/pushsignout",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("response", "-" + response.toString());
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("signoutError", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> addDeviceIdParams = new HashMap<>();
                addDeviceIdParams.put(Constants.TAG_DEVICE_ID, device_id);
                // The request is tagged with type "language" and carries the newly chosen language
                // code.
                addDeviceIdParams.put("type", "language");
                addDeviceIdParams.put("language", languagePass);
                Log.v(TAG, "addDeviceIdParams=" + addDeviceIdParams);
                return addDeviceIdParams;
            }
        };
        // 20 s timeout and no retries; the response and any error are only logged, so the language
        // change goes ahead whatever happens to this request.
        signoutreq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(signoutreq);

    }
}
