/*
 * Adds a new medicine line to a booking's prescription, or edits an existing one. onCreate reads
 * the booking map from the "data" extra; when "wayType" is "edit", setData fills the form and
 * rebuilds the direction picks. Directions are held in the static
 * MedicineDirectionList.directionArray, which this screen clears, fills in edit mode, reads on
 * save and lets the direction picker change. Frequency and direction come back from child screens
 * through onActivityResult with request codes 2 and 3. Save checks every field in a fixed order,
 * and AddData posts the form; on success it sets the static isMedicineAdded flag and closes the
 * screen.
 */
package com.pritario.app.meetdoc;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddPrescription extends BaseActivity implements View.OnClickListener {

    TextView title, saveTxt, directionTxt, frequencyTxt;
    ImageView back;
    EditText medicineEdit, drugEdit, instructEdit;
    TextView durationEdit, routeEdit;
    /**
     * Neither list is read or filled in this class.
     */
    ArrayList<String> frequencylist = new ArrayList<>();
    ArrayList<String> directionlist = new ArrayList<>();
    /**
     * Replaced in onCreate by the "data" extra; save reads booking_id from it and setData reads
     * every field, so callers must pass it.
     */
    HashMap<String, String> detailsMap = new HashMap<>();
    Dialog progressDialog;
    /**
     * frequency_id holds the id sent to the server, while frequencyTxt only shows the label; an
     * empty id blocks saving. wayType starts as "" so the edit check is safe when no extra is
     * given.
     */
    String frequency_id = "", wayType = "";
    String TAG = "AddPrescription";
    /**
     * Static, so it outlives this screen; it is set only after the server confirms a save, and is
     * never reset here.
     */
    public static boolean isMedicineAdded = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addprescription);
        directionTxt = findViewById(R.id.direction);
        frequencyTxt = findViewById(R.id.frequency);
        medicineEdit = findViewById(R.id.medicine);
        durationEdit = findViewById(R.id.duration);
        drugEdit = findViewById(R.id.drugstg);
        routeEdit = findViewById(R.id.route);
        instructEdit = findViewById(R.id.instruction);
        title = findViewById(R.id.title);
        saveTxt = findViewById(R.id.save);
        back = findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getResources().getString(R.string.addmedicine));
        // Clearing must come before setData, or picks left over from an earlier visit would mix
        // with this entry's directions and be sent on save.
        MedicineDirectionList.directionArray.clear();
        Log.e("LangCheck", "-" + Locale.getDefault().getLanguage());
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        progressDialog = MeetDocApplication.showProgressBar(AddPrescription.this, getString(R.string.please_wait));

        detailsMap = (HashMap<String, String>) getIntent().getSerializableExtra("data");
        if (getIntent().hasExtra("wayType")) {
            wayType = getIntent().getStringExtra("wayType");
        }
        if (wayType.equalsIgnoreCase("edit")) {
            setData();
        }

        frequencyTxt.setOnClickListener(this);
        directionTxt.setOnClickListener(this);
        saveTxt.setOnClickListener(this);
        back.setOnClickListener(this);

        // Emoji input is blocked on every field; the instruction field allows up to 500 characters
        // and the others 250.
        medicineEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(250)});
        drugEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(250)});
        durationEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(250)});
        routeEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(250)});
        instructEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER, new InputFilter.LengthFilter(500)});
    }

    public void setData() {
        medicineEdit.setText(detailsMap.get("medicine_name"));
        drugEdit.setText(detailsMap.get("drug_strength"));
        String frequency = MeetDocApplication.getFrequency(this, detailsMap.get("frequency"));
        frequencyTxt.setText(frequency);
        durationEdit.setText(detailsMap.get("duration"));
        routeEdit.setText(detailsMap.get("route"));
        directionTxt.setText(detailsMap.get("direction"));
        instructEdit.setText(detailsMap.get("instruction"));
        frequency_id = detailsMap.get("frequency");
        Log.e("detailDirection", "-" + detailsMap.get("direction"));
        // The stored direction must not be null here. A non-empty value is parsed as a JSON array
        // of direction ids.
        if (!detailsMap.get("direction").equalsIgnoreCase("")) {
            String type = "";
            try {
                // For example "[1,3]" adds two maps with ids "1" and "3" plus their localized
                // names, and the label becomes "Name1, Name3". No separator follows the last name.
                // If parsing fails, the label keeps the raw text set above and the direction list
                // stays empty, so save will ask for directions.
                JSONArray keyArray = new JSONArray(detailsMap.get("direction"));
                for (int i = 0; i < keyArray.length(); i++) {
                    HashMap<String, String> typeMap = new HashMap<>();
                    typeMap.put("id", keyArray.get(i) + "");
                    typeMap.put("name", MeetDocApplication.getMedicalDirection(this, keyArray.get(i) + ""));
                    MedicineDirectionList.directionArray.add(typeMap);
                    if (i == keyArray.length() - 1) {
                        type = type + MeetDocApplication.getMedicalDirection(this, keyArray.get(i) + "");
                    } else {
                        type = type + MeetDocApplication.getMedicalDirection(this, keyArray.get(i) + "") + ", ";
                    }
                }
                directionTxt.setText(type);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.direction:
                startActivityForResult(new Intent(this, MedicineDirectionList.class), 3);
                break;

            case R.id.frequency:
                startActivityForResult(new Intent(this, FrequencyList.class).putExtra("frequency_id", frequency_id), 2);
                break;

            case R.id.save:
                String medicine = medicineEdit.getText().toString().trim();
                String drug = drugEdit.getText().toString().trim();
                String duration = durationEdit.getText().toString().trim();
                String route = routeEdit.getText().toString().trim();
                String instruction = instructEdit.getText().toString().trim();

                // Checks run in screen order and only the first failure is shown. Directions are
                // checked through the shared list, not the label text.
                if (medicine.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.fillFields), Toast.LENGTH_LONG).show();
                } else if (drug.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.fillFields), Toast.LENGTH_LONG).show();
                } else if (frequency_id.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.fillFields), Toast.LENGTH_LONG).show();
                } else if (duration.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.fillFields), Toast.LENGTH_LONG).show();
                } else if (route.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.fillFields), Toast.LENGTH_LONG).show();
                } else if (MedicineDirectionList.directionArray.size() == 0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.fillFields), Toast.LENGTH_LONG).show();
                }  else if (instruction.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.fillFields), Toast.LENGTH_LONG).show();
                }else if (instruction.length()<5) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.instructvalid), Toast.LENGTH_LONG).show();
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("booking_id", detailsMap.get("booking_id"));
                    params.put("medicine_name", medicine);
                    params.put("drug_strength", drug);
                    params.put("frequency", frequency_id);
                    params.put("duration", duration);
                    params.put("route", route);
                    params.put("direction", getDirectionParam());
                    params.put("instruction", instruction);
                    // The prescription id is sent only when the incoming map holds one; otherwise
                    // the request carries no such key.
                    if (detailsMap.containsKey("prescription_id")) {
                        params.put("prescription_id", detailsMap.get("prescription_id"));
                    }

                    Log.e("Addprescrip para", "-" + params);
                    AddData(params);
                }


                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The direction picker returns no data; it edits directionArray in place, so the label is
        // rebuilt from that list. A cancelled result leaves both fields as they were.
        if (requestCode == 3 && resultCode == RESULT_OK) {
            String names = "";
            for (int i = 0; i < MedicineDirectionList.directionArray.size(); i++) {
                if (i == MedicineDirectionList.directionArray.size() - 1) {
                    names = names + MedicineDirectionList.directionArray.get(i).get("name");
                } else {
                    names = names + MedicineDirectionList.directionArray.get(i).get("name") + ", ";
                }
            }
            directionTxt.setText(names);
            Log.e("directionParam", "-" + names);
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            // The frequency picker returns its choice as the "id" and "name" extras; the id is
            // kept for the request and the name is only shown.
            frequency_id = data.getStringExtra("id");
            String frequencyTypeValue = data.getStringExtra("name");
            frequencyTxt.setText(frequencyTypeValue);
            Log.e("freqParam", "-" + frequency_id);
        }
    }

    private void AddData(final HashMap<String, String> param) {
        // The progress dialog is dismissed in both the success and error listeners, so it closes
        // even when the response fails to parse.
        progressDialog.show();
        StringRequest sr = new StringRequest(Request.Method.POST,
                "https://api.example/api/saveprescription", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                Logger.v("SENDPROFILE DATA", "============" + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = DefensiveClass.optString(jsonObject, "status");
                    // Only "true" closes the screen. "error" opens the shared blocking dialog
                    // unless one is already showing. Any other status just leaves the form open.
                    if (status.equalsIgnoreCase("true")) {
                        isMedicineAdded = true;
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.prescaddmsg), Toast.LENGTH_SHORT).show();
                        finish();
                    } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                            MeetDocApplication.disabledDialog(AddPrescription.this, DefensiveClass.optString(jsonObject, "message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // user_id is added when Volley builds the body, writing into the same map the save
                // handler built.
                param.put("user_id", GetSet.getUserId());
                Logger.v(TAG, "parameters==" + String.valueOf(param));
                return param;
            }
        };
        // 20-second timeout with zero retries, so a slow save is not posted twice.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Serializes the picked direction ids as a JSON array of strings. For example, ids "1" and "3"
     * give ["1","3"], and no picks give [].
     */
    public String getDirectionParam() {
        ArrayList<String> idAry = new ArrayList<>();
        for (int i = 0; i < MedicineDirectionList.directionArray.size(); i++) {
            idAry.add(MedicineDirectionList.directionArray.get(i).get("id"));
        }
        return new JSONArray(idAry).toString();
    }
}
