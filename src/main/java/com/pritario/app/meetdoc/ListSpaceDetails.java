/*
 * Shows the form fields for one part of a listing, chosen by the "type" extra and filled from the
 * listing's map, then posts the edited values back. onCreate reads the extras. setValues picks the
 * map and shows the fields through show and showList. The save click gathers only the visible
 * fields with putValue, checks them and hands them to createListing. On a true status the reply's
 * values are written into the same map object that step two or MyListings hold, and step two's
 * check box for that part is ticked before the screen closes.
 */
package com.pritario.app.meetdoc;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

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
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the part of a listing that a row of ListSpaceStepTwo opens, by the "type" extra: "title"
 * (list_name), "summary" (description), "currency" (the price, the hour price and the currency from
 * the list in "data") or "address" (street_address, apt_address, city, state, zipcode and the
 * country from the list in "data"). The listing is MyListings.listingAry at "position" for an
 * "incomplete" or "completed" one, or ListSpaceStepTwo.datas for a new one ("add").
 */
public class ListSpaceDetails extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title, save;
    EditText listName, description, price, hourPrice, streetAddress, aptAddress, city, state, zipcode;
    Spinner currency, country;
    /**
     * Set in setValues to one of ListSpaceStepTwo's static check boxes, and stays null when type
     * matches none of the four cases.
     */
    CheckBox check;

    /**
     * Index into MyListings.listingAry, used only when status is "incomplete" or "completed".
     */
    int position;

    /**
     * The map being edited. It starts empty and setValues replaces it with a shared map, so later
     * puts change that shared map, not a copy. If listingAry is empty for an existing listing, it
     * stays this empty map.
     */
    HashMap<String, String> listing = new HashMap<>();
    /**
     * Rows of the "data" extra for the currency or country spinner, each read by its "id" and by a
     * label key. It stays empty when no "data" was passed, so the spinner then lists nothing.
     */
    ArrayList<HashMap<String, String>> dataAry = new ArrayList<>();

    String status = "";
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_space_details);
        MeetDocApplication.registerReceiver(this);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        save = (TextView) findViewById(R.id.save);
        listName = (EditText) findViewById(R.id.listName);
        description = (EditText) findViewById(R.id.description);
        price = (EditText) findViewById(R.id.price);
        hourPrice = (EditText) findViewById(R.id.hourPrice);
        currency = (Spinner) findViewById(R.id.currency);
        streetAddress = (EditText) findViewById(R.id.streetAddress);
        aptAddress = (EditText) findViewById(R.id.aptAddress);
        city = (EditText) findViewById(R.id.city);
        state = (EditText) findViewById(R.id.state);
        zipcode = (EditText) findViewById(R.id.zipcode);
        country = (Spinner) findViewById(R.id.country);

        back.setVisibility(View.VISIBLE);
        // The back arrow is turned half round in right-to-left layouts.
        if (MeetDocApplication.isRTL(ListSpaceDetails.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setOnClickListener(this);
        save.setOnClickListener(this);

        // The status, position and type extras must all be present, since getExtras() is used
        // without a null check and position is unboxed to int.
        status = (String) getIntent().getExtras().get("status");
        position = (int) getIntent().getExtras().get("position");
        type = (String) getIntent().getExtras().get("type");
        if (getIntent().hasExtra("data")) {
            dataAry = (ArrayList<HashMap<String, String>>) getIntent().getExtras().get("data");
        }
        setValues();
    }

    /**
     * Shows the fields of the form that "type" asks for, filled with the listing's current values.
     */
    private void setValues() {
        // An existing listing is read from listingAry only when that list has rows, while "add"
        // edits step two's map directly. Example: status "completed" with position 2 edits
        // listingAry.get(2).
        if (MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
            listing = MyListings.listingAry.get(position);
        } else if (status.equalsIgnoreCase("add")) {
            listing = ListSpaceStepTwo.datas;
        }
        switch (type) {
            case "title":
                title.setText(getString(R.string.hosts_title));
                show(listName, "list_name");
                check = ListSpaceStepTwo.titleCheck;
                break;
            case "summary":
                title.setText(getString(R.string.hosts_summary));
                show(description, "description");
                check = ListSpaceStepTwo.summaryCheck;
                break;
            case "currency":
                title.setText(getString(R.string.price));
                // The prices ListSpaceStepTwo checks: a per-day listing has both, a per-hour one
                // only the hour price and any other only the price.
                if (!getValue("duration_type").equals("perhour"))
                    show(price, "price");
                if (getValue("duration_type").equals("perhour") || getValue("duration_type").equals("perday"))
                    show(hourPrice, "hour_price");
                showList(currency, "currency_id", "code");
                check = ListSpaceStepTwo.priceCheck;
                break;
            case "address":
                title.setText(getString(R.string.hosts_address));
                show(streetAddress, "street_address");
                show(aptAddress, "apt_address");
                show(city, "city");
                show(state, "state");
                show(zipcode, "zipcode");
                showList(country, "country_id", "name");
                check = ListSpaceStepTwo.addressCheck;
                break;
        }
    }

    private String getValue(String key) {
        // A missing key reads as "", so the fields and the comparisons in setValues never get null
        // from the map.
        return listing.get(key) == null ? "" : listing.get(key);
    }

    private void show(EditText field, String key) {
        // Making the field visible is what later tells putValue to send it.
        field.setVisibility(View.VISIBLE);
        field.setText(getValue(key));
    }

    /**
     * Lists the rows handed in "data" by their label and selects the listing's own by its id.
     */
    private void showList(Spinner spinner, String key, String label) {
        // names is built in dataAry order, so spinner position i is dataAry row i, which putValue
        // relies on.
        ArrayList<String> names = new ArrayList<>();
        for (HashMap<String, String> row : dataAry) {
            names.add(row.get(label));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ListSpaceDetails.this, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setVisibility(View.VISIBLE);
        // There is no break, so if several rows share the id the last one is selected, and if none
        // matches the spinner keeps its first row. Example: a currency_id of "3" with rows whose
        // ids are 1, 3 and 5 selects position 1.
        for (int i = 0; i < dataAry.size(); i++) {
            if (dataAry.get(i).get("id").equals(getValue(key)))
                spinner.setSelection(i);
        }
    }

    /**
     * Adds a shown field's text to the form under the listing's key.
     */
    private void putValue(HashMap<String, String> values, View field, String key) {
        // Hidden fields are left out entirely, so values holds only the keys of the shown part,
        // and the save checks read null rather than "" for the rest.
        if (field.getVisibility() != View.VISIBLE) {
            return;
        }
        if (field instanceof Spinner) {
            // With no rows there is no selection to map to an id, so the key is left out.
            if (dataAry.size() > 0)
                values.put(key, dataAry.get(((Spinner) field).getSelectedItemPosition()).get("id"));
        } else {
            // The text is trimmed, so a field holding only spaces counts as empty.
            values.put(key, ((EditText) field).getText().toString().trim());
        }
    }

    /**
     * Posts the user id, the listing's list_id and the edited values in one request, and the reply
     * decides whether the screen closes.
     */
    private void createListing(final HashMap<String, String> values) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://listings.example/api/createlisting", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.v("res", "res=" + response);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    String status = DefensiveClass.optString(mainJson, "status");
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject result = mainJson.getJSONObject("result");
                        // The saved values go back into the listing's shared map, which step two
                        // reads, and its row is ticked.
                        for (String key : values.keySet()) {
                            listing.put(key, DefensiveClass.optString(result, key));
                        }
                        check.setChecked(true);
                        finish();
                        // return skips the error toast below. Every other outcome reaches it,
                        // including a status other than "true" and a parse failure.
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                MeetDocApplication.normalToast(ListSpaceDetails.this, getString(R.string.something_went_wrong));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged, and the screen stays open with its text.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley builds the body from this when it sends the request, after values has
                // been filled.
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("list_id", getValue("list_id"));
                // putAll comes after user_id and list_id, so a key of the same name in values
                // would replace them. The keys putValue adds never collide with them.
                params.putAll(values);
                // The description is sent as "list_des", as ListSpaceStepTwo's submit sends it.
                if (values.containsKey("description"))
                    params.put("list_des", params.remove("description"));
                Logger.v("map", "map=" + params);
                return params;
            }

        };
        // 50 * 400 = 20000 ms timeout with zero retries, so a slow reply fails once after 20 s.
        strReq.setRetryPolicy(new DefaultRetryPolicy(50 * 400, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(strReq);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, which registers it again when the screen returns.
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
                // Every field is offered here, but putValue keeps only the visible ones, so one
                // block serves all four types.
                HashMap<String, String> values = new HashMap<>();
                putValue(values, listName, "list_name");
                putValue(values, description, "description");
                putValue(values, price, "price");
                putValue(values, hourPrice, "hour_price");
                putValue(values, currency, "currency_id");
                putValue(values, streetAddress, "street_address");
                putValue(values, aptAddress, "apt_address");
                putValue(values, city, "city");
                putValue(values, state, "state");
                putValue(values, zipcode, "zipcode");
                putValue(values, country, "country_id");
                // The same fields and messages as ListSpaceStepTwo's submit check.
                if ("".equals(values.get("price")) || "".equals(values.get("hour_price"))) {
                    MeetDocApplication.normalToast(ListSpaceDetails.this, getString(R.string.fill_price_details));
                } else if ("".equals(values.get("list_name")) || "".equals(values.get("description")) || "".equals(values.get("street_address"))) {
                    MeetDocApplication.normalToast(ListSpaceDetails.this, getString(R.string.fill_listing_details));
                } else {
                    // Reached only when every shown field that is checked has text. The screen
                    // closes later, from the reply.
                    createListing(values);
                }
                break;
        }
    }
}
