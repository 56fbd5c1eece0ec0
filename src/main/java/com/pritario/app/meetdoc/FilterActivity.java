/*
 * Edits the doctor search filter kept in static maps that outlive this screen. It starts from the
 * speciality passed in by the caller and from the illness and insurance last applied. Each picker
 * returns through onActivityResult, or through LanguageListActivity's static lists for languages,
 * and setData then redraws the labels. Picks live only in this instance's fields until Apply
 * copies them into filterParam and dataParam and sets isFilter. Reset instead rebuilds both maps
 * around the starting speciality and sets isReset. Closing with back discards the picks.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doctor search filter for SearchDoctors: speciality, illness, insurance (with its sub plan) and
 * languages, each picked on its list screen in "filter" mode. Apply writes the choice into
 * filterParam (the getdoctors request parameters) and the shown names into dataParam; Reset
 * clears them back to the speciality SearchDoctors was showing.
 */
public class FilterActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds only non-empty choices under speciality_id, illness_id, insurance_id, sub_id and
     * doctor_language; speciality_id is always present after Apply or Reset.
     */
    public static HashMap<String, String> filterParam = new HashMap<>();
    /**
     * Display names under speciality_name, illness_name and insurance_name, read back by onCreate
     * for the labels.
     */
    public static HashMap<String, String> dataParam = new HashMap<>();
    /**
     * Apply sets isFilter true; Reset sets isFilter false and isReset true.
     */
    public static boolean isFilter = false, isReset = false;
    String TAG = "FilterActivity";
    ImageView back;
    TextView title, resetTxt, specialityTxt, illnessTxt, insuranceTxt, languageTxt, applyTxt;
    /**
     * Working copies of the choices; none of them reach the static maps until Apply.
     */
    String specialityId = "", specialityName = "", illnessId = "", illnessName = "", insuranceId = "", insuranceName = "", subId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        resetTxt = findViewById(R.id.reset);
        specialityTxt = findViewById(R.id.specialityTxt);
        illnessTxt = findViewById(R.id.illnessTxt);
        insuranceTxt = findViewById(R.id.insuranceTxt);
        languageTxt = findViewById(R.id.languageTxt);
        applyTxt = findViewById(R.id.apply);
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        title.setText(getString(R.string.all_filters));
        // SearchDoctors reloads on every resume while isReset is set; a new visit clears it.
        isReset = false;
        // The speciality always comes from the caller's extras, not from the last applied filter.
        specialityId = getExtra("speciality_id");
        specialityName = getExtra("speciality_name");
        // Illness and insurance resume from the last Apply, or are "" when absent.
        illnessId = getValue(filterParam, "illness_id");
        illnessName = getValue(dataParam, "illness_name");
        insuranceId = getValue(filterParam, "insurance_id");
        subId = getValue(filterParam, "sub_id");
        insuranceName = getValue(dataParam, "insurance_name");
        setData();
        back.setOnClickListener(this);
        resetTxt.setOnClickListener(this);
        specialityTxt.setOnClickListener(this);
        illnessTxt.setOnClickListener(this);
        insuranceTxt.setOnClickListener(this);
        languageTxt.setOnClickListener(this);
        applyTxt.setOnClickListener(this);
        // The language rows are loaded by doctor sign-up; a patient loads them here.
        if (DoctorSignUpActivity.languagedetails.size() == 0) {
            getLanguages();
        }
    }

    private String getExtra(String key) {
        String value = getIntent().getStringExtra(key);
        return value == null ? "" : value;
    }

    private String getValue(HashMap<String, String> map, String key) {
        // An absent key reads as "", which setData shows as the matching "any" label.
        return map.get(key) == null ? "" : map.get(key);
    }

    private void setData() {
        specialityTxt.setText(specialityName.equals("") ? getString(R.string.filter_any_speciality) : specialityName);
        illnessTxt.setText(illnessName.equals("") ? getString(R.string.filter_any_illness) : illnessName);
        insuranceTxt.setText(insuranceName.equals("") ? getString(R.string.filter_any_insurance) : insuranceName);
        String languages = "";
        // Joins the picked language names with ", "; "English" and "French" show as "English,
        // French".
        for (int i = 0; i < LanguageListActivity.languagearray.size(); i++) {
            languages = languages + (i == 0 ? "" : ", ") + LanguageListActivity.languagearray.get(i).get("lname");
        }
        languageTxt.setText(languages.equals("") ? getString(R.string.filter_any_language) : languages);
    }

    private void getLanguages() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://clinic.example/api/getlanguagelist", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Logger.v(TAG, "response==" + jsonObject);
                    if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("true")) {
                        JSONArray resultArray = jsonObject.getJSONArray("result");
                        DoctorSignUpActivity.languagedetails.clear();
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject json = resultArray.getJSONObject(i);
                            HashMap<String, String> map = new HashMap<>();
                            map.put("id", DefensiveClass.optString(json, "id"));
                            map.put("lname", DefensiveClass.optString(json, "name"));
                            DoctorSignUpActivity.languagedetails.add(map);
                        }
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
                params.put("language", getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns here, leaving the choices and labels unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Codes 1 to 3 match the startActivityForResult calls in onClick.
        if (requestCode == 1) {
            specialityId = data.getStringExtra("id");
            specialityName = data.getStringExtra("name");
        } else if (requestCode == 2) {
            illnessId = data.getStringExtra("id");
            illnessName = data.getStringExtra("name");
        } else if (requestCode == 3) {
            insuranceId = data.getStringExtra("id");
            insuranceName = data.getStringExtra("name");
            // With no sub_id extra the sub plan becomes "", so a new insurance never keeps the
            // previous one's sub plan.
            subId = data.hasExtra("sub_id") ? data.getStringExtra("sub_id") : "";
        }
        // Code 4 (languages) comes back through LanguageListActivity's static lists.
        setData();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.specialityTxt:
                MeetDocApplication.preventMultipleClick(specialityTxt);
                intent = new Intent(this, SpecialityActivity.class);
                intent.putExtra("wayType", "filter");
                // Both pickers receive the current speciality and illness ids.
                intent.putExtra("speciality_id", specialityId);
                intent.putExtra("illness_id", illnessId);
                startActivityForResult(intent, 1);
                break;
            case R.id.illnessTxt:
                MeetDocApplication.preventMultipleClick(illnessTxt);
                intent = new Intent(this, IllnessList.class);
                intent.putExtra("wayType", "filter");
                intent.putExtra("speciality_id", specialityId);
                intent.putExtra("illness_id", illnessId);
                startActivityForResult(intent, 2);
                break;
            case R.id.insuranceTxt:
                MeetDocApplication.preventMultipleClick(insuranceTxt);
                intent = new Intent(this, InsuranceListActivity.class);
                intent.putExtra("wayType", "filter");
                intent.putExtra("insurance_id", insuranceId);
                startActivityForResult(intent, 3);
                break;
            case R.id.languageTxt:
                MeetDocApplication.preventMultipleClick(languageTxt);
                intent = new Intent(this, LanguageListActivity.class);
                intent.putExtra("wayType", "filter");
                // This result carries no extras; onActivityResult still redraws the labels from
                // the language lists.
                startActivityForResult(intent, 4);
                break;
            case R.id.apply:
                // speciality_id is stored even when empty, unlike the keys set through putParam.
                filterParam.put("speciality_id", specialityId);
                putParam(filterParam, "illness_id", illnessId);
                putParam(filterParam, "insurance_id", insuranceId);
                putParam(filterParam, "sub_id", subId);
                // The language ids are sent as JSON array text; a list holding the strings "2" and
                // "5" becomes ["2","5"], and an empty list removes the key.
                putParam(filterParam, "doctor_language", LanguageListActivity.languageIdarray.size() > 0 ? new JSONArray(LanguageListActivity.languageIdarray).toString() : "");
                dataParam.put("speciality_name", specialityName);
                putParam(dataParam, "illness_name", illnessName);
                putParam(dataParam, "insurance_name", insuranceName);
                // Set only after both maps are written, then the screen closes.
                isFilter = true;
                finish();
                break;
            case R.id.reset:
                // New maps are assigned, so after Reset the filter holds only the starting
                // speciality and its name.
                filterParam = new HashMap<>();
                dataParam = new HashMap<>();
                filterParam.put("speciality_id", getExtra("speciality_id"));
                dataParam.put("speciality_name", getExtra("speciality_name"));
                // Clearing the shared language lists makes the next visit show the "any language"
                // label.
                LanguageListActivity.languageIdarray.clear();
                LanguageListActivity.languagearray.clear();
                isFilter = false;
                isReset = true;
                finish();
                break;
        }
    }

    /**
     * Empty choices are left out of the request rather than sent as "".
     */
    private void putParam(HashMap<String, String> map, String key, String value) {
        // Both null and "" remove the key, so an earlier choice does not stay in the map.
        if (value == null || value.equals("")) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }
}
