/*
 * Runs the first step of doctor sign-up. It checks the entered name, email, password, phone and
 * gender in a fixed order, then stores the values in the static inputParam map and starts
 * DoctorDetailSignup. While the form is open it loads the language list into the static
 * languagedetails, which other screens read later. Both maps are static, so their contents outlive
 * this activity instance.
 */
package com.pritario.app.meetdoc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//doctor signup, first step; DoctorDetailSignup completes it
public class DoctorSignUpActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = "DoctorSignUpActivity";
    /**
     * Cleared on every onCreate and filled only when every check passes, under the first name,
     * last name, email, password, "phone" and "gender" keys.
     */
    public static HashMap<String, String> inputParam = new HashMap<>();
    /**
     * Set to the running instance in onCreate, so other code can reach this screen.
     */
    public static Activity doctorsignupact;
    /**
     * One map per language, holding "id" and "lname"; FilterActivity fills the same list when it
     * is empty.
     */
    public static ArrayList<HashMap<String, String>> languagedetails = new ArrayList<>();
    EditText first_nameEdit, lastnameEdit, signupEmail, passwordEdit, confirmPassEdit, phoneEdit;
    RadioGroup genderGroup;
    TextView signupText;
    ImageView backImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doctor_signup_first);
        doctorsignupact = this;
        backImg = findViewById(R.id.back);
        first_nameEdit = findViewById(R.id.first_name);
        lastnameEdit = findViewById(R.id.last_name);
        signupEmail = findViewById(R.id.signupEmail);
        passwordEdit = findViewById(R.id.signupPassword);
        confirmPassEdit = findViewById(R.id.confirm_pass);
        phoneEdit = findViewById(R.id.phone);
        genderGroup = findViewById(R.id.genderGroup);
        signupText = findViewById(R.id.signupText);
        // Wires the views under parentlay to the app's shared UI handling.
        MeetDocApplication.setupUI(this, findViewById(R.id.parentlay));
        if (MeetDocApplication.isRTL(this)) {
            // Mirrors the back arrow so it points the right way in right-to-left layouts.
            backImg.setRotation(180);
        }
        backImg.setOnClickListener(this);
        signupText.setOnClickListener(this);
        // Every field drops emoji. Length caps are 30 for each name, 12 for the passwords and 20
        // for the phone; email has no length cap.
        first_nameEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(30)});
        lastnameEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(30)});
        signupEmail.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        passwordEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(12)});
        confirmPassEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(12)});
        phoneEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(20)});
        // A new sign-up starts from an empty map; the language rows are needed by the second step
        inputParam.clear();
        getLanguages();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Guards against double taps before the screen closes.
                MeetDocApplication.preventMultipleClick(backImg);
                finish();
                break;

            case R.id.signupText:
                MeetDocApplication.preventMultipleClick(signupText);
                // All values are trimmed, so a field holding only spaces counts as empty.
                String firstnameStr = first_nameEdit.getText().toString().trim();
                String lastnameStr = lastnameEdit.getText().toString().trim();
                String signupemailStr = signupEmail.getText().toString().trim();
                String signuppasswordStr = passwordEdit.getText().toString().trim();
                String confPaswrdStr = confirmPassEdit.getText().toString().trim();
                String phoneStr = phoneEdit.getText().toString().trim();
                // -1 means no gender radio button is checked.
                int genderId = genderGroup.getCheckedRadioButtonId();

                // Only the first failing check shows its message, so the user fixes one field per
                // tap.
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
                } else if (phoneStr.isEmpty()) {
                    MeetDocApplication.normalToast(this, getString(R.string.fillFields));
                } else if (!Patterns.PHONE.matcher(phoneStr).matches()) {
                    MeetDocApplication.normalToast(this, getString(R.string.verifyPhone));
                } else if (genderId == -1) {
                    MeetDocApplication.normalToast(this, getString(R.string.choose_gender));
                } else {
                    MeetDocApplication.hideSoftKeyboard(DoctorSignUpActivity.this);
                    inputParam.put(Constants.TAG_FIRSTNAME, firstnameStr);
                    inputParam.put(Constants.TAG_LASTNAME, lastnameStr);
                    inputParam.put(Constants.TAG_EMAIL, signupemailStr);
                    inputParam.put(Constants.TAG_PASSWORD, signuppasswordStr);
                    inputParam.put("phone", phoneStr);
                    // Any checked id other than R.id.male is stored as "female".
                    inputParam.put("gender", genderId == R.id.male ? "male" : "female");
                    // Only the keys are logged, so the password value stays out of the log.
                    Logger.v(TAG, "inputParam==" + inputParam.keySet());
                    // This activity is not finished, so back from the next step returns to the
                    // filled form.
                    startActivity(new Intent(DoctorSignUpActivity.this, DoctorDetailSignup.class));
                }
                break;
        }
    }

    // Languages offered in the second step (LanguageListActivity)
    private void getLanguages() {
        // Posts the user's language code and fills languagedetails from the reply.
        StringRequest request = new StringRequest(Request.Method.POST, "https://clinic.example/api/getlanguagelist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger.v(TAG, "response==" + jsonObject);
                    // A "true" status fills the list, "error" shows the disabled dialog and any
                    // other status shows the server message as a toast.
                    String status = DefensiveClass.optString(jsonObject, "status");
                    if (status.equalsIgnoreCase("true")) {
                        JSONArray resultArray = jsonObject.getJSONArray("result");
                        // Cleared just before the refill so a repeat load does not append
                        // duplicates; a failed load keeps the previous rows.
                        languagedetails.clear();
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject json = resultArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", DefensiveClass.optString(json, "id"));
                            map.put("lname", DefensiveClass.optString(json, "name"));
                            languagedetails.add(map);
                        }
                    } else if (status.equalsIgnoreCase("error")) {
                        // Skips the dialog when one is already showing, so repeated errors do not
                        // stack dialogs.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(DoctorSignUpActivity.this, DefensiveClass.optString(jsonObject, "message"));
                        }
                    } else {
                        MeetDocApplication.normalToast(getApplicationContext(), DefensiveClass.optString(jsonObject, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "languages: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Falls back to "en" when no language code has been saved.
                params.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                return params;
            }
        };
        // A single 20-second attempt with no retries.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }
}
