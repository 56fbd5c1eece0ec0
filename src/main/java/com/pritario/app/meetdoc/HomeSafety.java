/*
 * Edits the seven safety fields of a listing and saves them to the server. onCreate picks the
 * listing map from the status and position extras, fills the fields from it, and Save trims the
 * input, requires four fields, then posts the safety values with the user id and the listing's
 * list_id. Only when the server answers "true" are the values merged into that same map, the
 * safety tick on ListSpaceStepTwo set, and the screen closed; other answers leave the user here.
 * The broadcast receiver is registered in onCreate and onResume and unregistered in onPause.
 */
package com.pritario.app.meetdoc;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits a listing's safety details (fire extinguisher, fire alarm, gas shutoff and the emergency
 * instructions and numbers). The listing is MyListings.listingAry at "position" for an
 * "incomplete" or "completed" one, or ListSpaceStepTwo.datas for a new one ("add"). Saving posts
 * them to createlisting and, once accepted, writes them back to that map.
 */
public class HomeSafety extends BaseActivity implements View.OnClickListener {
    String TAG = "HomeSafety";
    ImageView back;
    TextView title, save;
    EditText fireExtinguisher, fireAlarm, gasShutoff, emergencyInstruction, emergencyMedical, emergencyFire, emergencyPolice;
    /**
     * Refers to the caller's map itself, not a copy, so the putAll after a successful save is
     * visible to MyListings or ListSpaceStepTwo.
     */
    HashMap<String, String> listing = new HashMap<>();
    /**
     * Copied from the "status" extra; createListing's response handler uses its own local of the
     * same name.
     */
    String status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_safety);
        MeetDocApplication.registerReceiver(this);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        save = findViewById(R.id.save);
        fireExtinguisher = findViewById(R.id.fireExtinguisher);
        fireAlarm = findViewById(R.id.fireAlarm);
        gasShutoff = findViewById(R.id.gasShutoff);
        emergencyInstruction = findViewById(R.id.emergencyInstruction);
        emergencyMedical = findViewById(R.id.emergencyMedical);
        emergencyFire = findViewById(R.id.emergencyFire);
        emergencyPolice = findViewById(R.id.emergencyPolice);
        if (MeetDocApplication.isRTL(HomeSafety.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        title.setText(getString(R.string.safety_features));
        // Both extras must be present; "position" is only used for the incomplete or completed
        // cases.
        status = (String) getIntent().getExtras().get("status");
        int position = (int) getIntent().getExtras().get("position");
        // Any other status, or an empty listingAry, leaves listing as an empty map, so every field
        // starts blank and list_id is sent as "".
        if (MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
            listing = MyListings.listingAry.get(position);
        } else if (status.equalsIgnoreCase("add")) {
            // A new listing edits the draft map being built in ListSpaceStepTwo.
            listing = ListSpaceStepTwo.datas;
        }
        fireExtinguisher.setText(getValue("fire_extinguisher"));
        fireAlarm.setText(getValue("fire_alarm"));
        gasShutoff.setText(getValue("gas_shutoff"));
        emergencyInstruction.setText(getValue("emergency_instruction"));
        emergencyMedical.setText(getValue("emergency_medical"));
        emergencyFire.setText(getValue("emergency_fire"));
        emergencyPolice.setText(getValue("emergency_police"));
        back.setOnClickListener(this);
        save.setOnClickListener(this);
    }

    private String getValue(String key) {
        // Missing keys become "", so setText and the request parameters never receive null.
        return listing.get(key) == null ? "" : listing.get(key);
    }

    /**
     * Sends only the safety fields; the keys are those of ListSpaceStepTwo's full submit
     * (emergency_exit carries the emergency instruction).
     */
    private void createListing(final HashMap<String, String> values) {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://listings.example/api/createlisting", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Logger.v("res", "res=" + response);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    String status = DefensiveClass.optString(mainJson, "status");
                    if (status.equalsIgnoreCase("true")) {
                        // The map keeps the screen's own keys, e.g. emergency_instruction, not the
                        // emergency_exit name used in the request.
                        listing.putAll(values);
                        ListSpaceStepTwo.safetyCheck.setChecked(true);
                        finish();
                    } else if (status.equalsIgnoreCase("error")) {
                        // Shows the error dialog only if one is not already showing.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(HomeSafety.this, DefensiveClass.optString(mainJson, "message"));
                        }
                    } else {
                        // Any other status only shows the server's message; the screen stays open.
                        MeetDocApplication.normalToast(HomeSafety.this, DefensiveClass.optString(mainJson, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged; nothing is merged and the user can press Save
                // again.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                // list_id comes from the listing map, so it is "" when that map has none.
                params.put("list_id", getValue("list_id"));
                params.put("fire_extinguisher", values.get("fire_extinguisher"));
                params.put("fire_alarm", values.get("fire_alarm"));
                params.put("gas_shutoff", values.get("gas_shutoff"));
                // The instruction text is sent under emergency_exit.
                params.put("emergency_exit", values.get("emergency_instruction"));
                params.put("emergency_medical", values.get("emergency_medical"));
                params.put("emergency_fire", values.get("emergency_fire"));
                params.put("emergency_police", values.get("emergency_police"));
                Logger.v("map", "map=" + params);
                return params;
            }
        };
        // 20-second timeout with zero retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(strReq);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterReceiver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.registerReceiver(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                finish();
                break;
            case R.id.save:
                MeetDocApplication.preventMultipleClick(save);
                // Values are trimmed, so whitespace-only input counts as empty in the check below.
                HashMap<String, String> values = new HashMap<>();
                values.put("fire_extinguisher", fireExtinguisher.getText().toString().trim());
                values.put("fire_alarm", fireAlarm.getText().toString().trim());
                values.put("gas_shutoff", gasShutoff.getText().toString().trim());
                values.put("emergency_instruction", emergencyInstruction.getText().toString().trim());
                values.put("emergency_medical", emergencyMedical.getText().toString().trim());
                values.put("emergency_fire", emergencyFire.getText().toString().trim());
                values.put("emergency_police", emergencyPolice.getText().toString().trim());
                // These four are the ones ListSpaceStepTwo requires before a listing is submitted.
                if (values.get("fire_extinguisher").equals("") || values.get("emergency_instruction").equals("")
                        || values.get("emergency_medical").equals("") || values.get("emergency_fire").equals("")) {
                    // Fire alarm, gas shutoff and police number may stay blank; e.g. all filled
                    // but emergency_fire as "  " trims to "", shows this toast and sends nothing.
                    MeetDocApplication.normalToast(HomeSafety.this, getString(R.string.fill_details));
                } else {
                    createListing(values);
                }
                break;
        }
    }
}
