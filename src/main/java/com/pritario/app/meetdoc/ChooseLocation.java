/*
 * Turns a typed place query into a short list of candidate places and hands the one the user picks
 * back to the caller. search() checks the text and starts GeocodeTask, which asks the device
 * geocoder for up to five matches off the main thread. When that gives nothing or fails,
 * getLocationFromString asks the web geocode service through the app's shared Volley queue
 * instead. Both paths end in showResults, which refills the index-aligned addresses and names
 * lists behind the single-choice list and clears any earlier pick. Confirm then returns the picked
 * row with RESULT_OK.
 */
package com.pritario.app.meetdoc;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pritario.app.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Place search for AddHospital: the typed text is geocoded (device Geocoder first, the web geocode
 * service when it finds nothing) and the picked place is returned as name, lat, lon and country.
 */
public class ChooseLocation extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    String TAG = "ChooseLocation";
    ImageView back;
    TextView title, searchBtn, confirm;
    EditText searchEdit;
    ListView resultList;
    AVLoadingIndicatorView loading;
    /**
     * addresses and names are kept index-aligned: row i of the list shows names.get(i) and stands
     * for addresses.get(i). showResults is the only place that fills them, and it always adds to
     * both together.
     */
    ArrayList<Address> addresses = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    ArrayAdapter<String> adapter;
    /**
     * Set only by a row tap and reset to null by every new result set, so confirm can never return
     * a place from an earlier search.
     */
    Address selected;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_location);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        searchEdit = findViewById(R.id.searchEdit);
        searchBtn = findViewById(R.id.searchBtn);
        confirm = findViewById(R.id.confirm);
        resultList = findViewById(R.id.resultList);
        loading = findViewById(R.id.loading);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.location));
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        loading.setVisibility(View.GONE);
        // The adapter is bound to the names list object itself, so showResults changes that list
        // in place and then calls notifyDataSetChanged. Assigning a new list to the field would
        // leave the adapter showing the old one.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names);
        resultList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        resultList.setAdapter(adapter);
        resultList.setOnItemClickListener(this);
        back.setOnClickListener(this);
        searchBtn.setOnClickListener(this);
        confirm.setOnClickListener(this);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a lookup. Other actions return false so
                // their default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
    }

    private void search() {
        // Trimming makes whitespace-only input count as empty, so it gets the prompt instead of a
        // lookup.
        String query = searchEdit.getText().toString().trim();
        if (query.isEmpty()) {
            MeetDocApplication.normalToast(this, getString(R.string.please_enter_location));
        } else {
            MeetDocApplication.hideSoftKeyboard(this);
            // The spinner shown here is hidden again by showResults at the end of either lookup
            // path.
            loading.setVisibility(View.VISIBLE);
            new GeocodeTask().execute(query);
        }
    }

    /**
     * doInBackground runs off the UI thread because getFromLocationName blocks on I/O, and
     * onPostExecute runs back on the UI thread to choose the next step. query is kept in a field
     * so onPostExecute can pass it on to the web fallback.
     */
    private class GeocodeTask extends AsyncTask<String, Void, List<Address>> {
        String query;

        @Override
        protected List<Address> doInBackground(String... params) {
            query = params[0];
            // With no geocoder backend on the device, returning null sends onPostExecute straight
            // to the web lookup.
            if (!Geocoder.isPresent()) {
                return null;
            }
            try {
                return new Geocoder(ChooseLocation.this).getFromLocationName(query, 5);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<Address> result) {
            // Both null and an empty list fall back to the web. For example, if the device returns
            // [] for "xyz", a web request is made for "xyz".
            if (result != null && result.size() > 0) {
                showResults(result);
            } else {
                getLocationFromString(query);
            }
        }
    }

    private void getLocationFromString(String location) {
        String url;
        try {
            // The query is URL-encoded as UTF-8, so a space becomes "+" and an "&" inside the
            // place name becomes %26 instead of splitting the parameters.
            url = "https://maps.google.com/maps/api/geocode/json?address=" + URLEncoder.encode(location, "UTF-8") + "&ka&sensor=false&key=" + getString(R.string.map_key);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return;
        }
        // Volley delivers both listeners on the main thread, so showResults can touch views
        // directly from them.
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ArrayList<Address> result = new ArrayList<>();
                try {
                    // If "results" or any nested key is missing, the JSONException skips the
                    // remaining places, but those already added to result are still shown.
                    JSONArray results = response.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject place = results.getJSONObject(i);
                        JSONObject latLng = place.getJSONObject("geometry").getJSONObject("location");
                        Address address = new Address(Locale.getDefault());
                        address.setAddressLine(0, place.getString("formatted_address"));
                        address.setLatitude(latLng.getDouble("lat"));
                        address.setLongitude(latLng.getDouble("lng"));
                        JSONArray components = place.getJSONArray("address_components");
                        for (int j = 0; j < components.length(); j++) {
                            // Only the first entry of each component's types array is compared, so
                            // a country component whose "country" type is not listed first leaves
                            // the country name unset. Confirm then sends "".
                            if (components.getJSONObject(j).getJSONArray("types").get(0).toString().equalsIgnoreCase("country"))
                                address.setCountryName(components.getJSONObject(j).getString("long_name"));
                        }
                        result.add(address);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showResults(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error: " + error.getMessage());
                // A network error is passed on as an empty list, so the spinner hides and the
                // invalid-location toast appears.
                showResults(new ArrayList<Address>());
            }
        });
        MeetDocApplication.getInstance().addToRequestQueue(jsObjRequest);
    }

    private void showResults(List<Address> result) {
        loading.setVisibility(View.GONE);
        selected = null;
        // Clearing the checked row keeps the radio mark from staying on a position that now shows
        // a different place.
        resultList.clearChoices();
        addresses.clear();
        names.clear();
        for (Address address : result) {
            // A place with no address line is listed by its feature name.
            String name = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
            // A place with neither an address line nor a feature name is dropped from both lists
            // at once, keeping them aligned. For example, five geocoder matches with one unnamed
            // give four rows.
            if (name != null) {
                addresses.add(address);
                names.add(name);
            }
        }
        adapter.notifyDataSetChanged();
        // The check runs after filtering, so a result set with only unnamed places also counts as
        // empty.
        if (addresses.size() == 0) {
            MeetDocApplication.normalToast(this, getString(R.string.please_enter_valid_location));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes addresses directly because the two lists are aligned.
        selected = addresses.get(position);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.searchBtn:
                MeetDocApplication.preventMultipleClick(searchBtn);
                search();
                break;
            case R.id.confirm:
                if (selected == null) {
                    MeetDocApplication.normalToast(this, getString(R.string.Please_choose_your_location));
                } else {
                    Intent intent = new Intent();
                    // The name is found again through selected's index in addresses, so the caller
                    // gets exactly the row text the user saw.
                    intent.putExtra("name", names.get(addresses.indexOf(selected)));
                    // Coordinates are sent as strings, for example 24.5 becomes "24.5", so the
                    // receiver has to read them with getStringExtra.
                    intent.putExtra("lat", String.valueOf(selected.getLatitude()));
                    intent.putExtra("lon", String.valueOf(selected.getLongitude()));
                    intent.putExtra("country", selected.getCountryName() != null ? selected.getCountryName() : "");
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
