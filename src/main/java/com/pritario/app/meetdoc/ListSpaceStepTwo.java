/*
 * Drives the second step of listing a space: a checklist screen whose rows open editor screens and
 * whose check boxes show which sections of the listing are filled. The listing is either the
 * MyListings.listingAry entry at position or the static datas map, chosen by the "status" extra.
 * Admin option lists (countries, currencies, amenities, policies) are fetched once into static
 * lists and handed to the editors. Submit, the back arrow and the system back key validate the
 * listing and may post it to the createlisting endpoint through submitList and createListing. A
 * completed response shows a success dialog that opens PlaceDetail.
 */
package com.pritario.app.meetdoc;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ListSpaceStepTwo extends BaseActivity implements View.OnClickListener {

    TextView open, title, preview, moreDetails, submit;
    public static TextView addPhotos;
    ImageView back, photoIcon, image;
    LinearLayout mainLay;
    RelativeLayout imageLay, titleLay, summaryLay, priceLay, addressLay, amenitiesLay, safetyLay, cancellationLay, bookingLay, calendarLay;
    AVLoadingIndicatorView progress;
    /**
     * Launch mode from the "status" extra: "incomplete" and "completed" work on the
     * MyListings.listingAry entry at position, and "add" works on datas.
     */
    String status = "";
    /**
     * Option lists parsed from the admin listing response. They are static, so they outlive this
     * activity, and a later visit with country, currency and common lists already filled skips the
     * fetch.
     */
    public static ArrayList<HashMap<String, String>> countryAry = new ArrayList<>(), currencyAry = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> commonAry = new ArrayList<>(), extrasAry = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> featuresAry = new ArrayList<>(), safetyAry = new ArrayList<>();
    /**
     * Cancellation policies, handed to the cancellation tab of ListSpaceMoreDetails.
     */
    public static ArrayList<HashMap<String, String>> cancellationPolicyAry = new ArrayList<>();
    /**
     * Section markers that setAddedDatas ticks. They are public static, so they can be reached
     * without an instance of this activity.
     */
    public static CheckBox imageCheck, titleCheck, summaryCheck, priceCheck, addressCheck, amenitiesCheck, safetyCheck, cancellationCheck, bookingCheck, calendarCheck;
    /**
     * Index into MyListings.listingAry, read only for "incomplete" and "completed"; for "add" it
     * stays 0.
     */
    int position;
    /**
     * Listing being created when status is "add", taken from the "data" extra.
     */
    public static HashMap<String, String> datas = new HashMap<>();
    Intent intent;
    public static String TAG = "ListSpaceStepTwo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_space_steptwo);
        MeetDocApplication.registerReceiver(this);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        preview = findViewById(R.id.reset);
        imageCheck = findViewById(R.id.imageCheck);
        titleCheck = findViewById(R.id.titleCheck);
        summaryCheck = findViewById(R.id.summaryCheck);
        priceCheck = findViewById(R.id.priceCheck);
        addressCheck = findViewById(R.id.addressCheck);
        imageLay = findViewById(R.id.imageLay);
        titleLay = findViewById(R.id.titleLay);
        summaryLay = findViewById(R.id.summaryLay);
        priceLay = findViewById(R.id.priceLay);
        addressLay = findViewById(R.id.addressLay);
        addPhotos = findViewById(R.id.addPhotos);
        moreDetails = findViewById(R.id.moreDetails);
        mainLay = findViewById(R.id.mainLay);
        progress = findViewById(R.id.loadingIndicator);
        photoIcon = findViewById(R.id.photoIcon);
        image = findViewById(R.id.image);
        submit = findViewById(R.id.submit);
        amenitiesCheck = findViewById(R.id.amenitiesCheck);
        safetyCheck = findViewById(R.id.safetyCheck);
        cancellationCheck = findViewById(R.id.cancellationCheck);
        bookingCheck = findViewById(R.id.bookingCheck);
        calendarCheck = findViewById(R.id.calendarCheck);
        amenitiesLay = findViewById(R.id.amenitiesLay);
        safetyLay = findViewById(R.id.safetyLay);
        cancellationLay = findViewById(R.id.cancellationLay);
        bookingLay = findViewById(R.id.bookingLay);
        calendarLay = findViewById(R.id.gridLay);
        open = findViewById(R.id.open);
        // The title, summary, price and address rows open this screen with their own extras.
        intent = new Intent(ListSpaceStepTwo.this, ListSpaceDetails.class);
        // Mirrors the back arrow in right-to-left layouts so it still points toward the start
        // edge.
        if (MeetDocApplication.isRTL(ListSpaceStepTwo.this))
            back.setRotation(180);
        else
            back.setRotation(0);
        title.setText(getString(R.string.list_your_space));
        preview.setText(getString(R.string.preview));
        back.setVisibility(View.VISIBLE);
        preview.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
        imageLay.setOnClickListener(this);
        titleLay.setOnClickListener(this);
        summaryLay.setOnClickListener(this);
        priceLay.setOnClickListener(this);
        addressLay.setOnClickListener(this);
        submit.setOnClickListener(this);
        preview.setOnClickListener(this);
        amenitiesLay.setOnClickListener(this);
        safetyLay.setOnClickListener(this);
        cancellationLay.setOnClickListener(this);
        bookingLay.setOnClickListener(this);
        calendarLay.setOnClickListener(this);
        open.setOnClickListener(this);
        // Status must be read before loadData runs, because both loadData and the fetch callback
        // branch on it.
        status = (String) getIntent().getExtras().get("status");
        // Only the edit modes carry a position; "add" carries the whole listing map instead.
        if (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase(("completed"))) {
            position = (int) getIntent().getExtras().get("position");
        } else if (status.equalsIgnoreCase("add")) {
            datas = (HashMap<String, String>) getIntent().getExtras().get("data");
        }
        loadData();
    }

    // region---------------------------- Load data --------------------------------------------

    /**
     * This method is used to load the admin listing details or set all added datas
     */

    private void loadData() {
        // All three lists must be non-empty to skip the network call. Only "incomplete"
        // repopulates the check boxes; "completed" and "add" leave them unticked here.
        if (countryAry.size() != 0 && currencyAry.size() != 0 && commonAry.size() != 0) {
            if (status.equalsIgnoreCase("incomplete"))
                setAddedDatas();
        } else {
            getApiDatas();
        }
    }

    // endregion

    // region------------- get ApiDatas --------------------

    /**
     * This method is used to get admin listing details
     */

    private void getApiDatas() {
        // POST with an empty parameter map; the response carries every option list that is parsed
        // below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/adminlistingproperties",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v("res", "res=" + response);
                        ApiParsing apiParsing = new ApiParsing(ListSpaceStepTwo.this);
                        ApiParsing.getAdminListing getAdminListing = apiParsing.new getAdminListing();
                        // Each list is filled with addAll, appending to the static list instead of
                        // replacing it.
                        countryAry.addAll(getAdminListing.getProperty(response, "country"));
                        Logger.v("countryAry", "countryAry=" + countryAry);
                        currencyAry.addAll(getAdminListing.getCurrency(response));
                        Logger.v("currencyAry", "currencyAry=" + currencyAry);
                        commonAry.addAll(getAdminListing.getProperty(response, "common_amenities"));
                        Logger.v("commonAry", "commonAry=" + commonAry);
                        extrasAry.addAll(getAdminListing.getProperty(response, "additional_amenities"));
                        Logger.v("extrasAry", "extrasAry=" + extrasAry);
                        featuresAry.addAll(getAdminListing.getProperty(response, "safety_features"));
                        Logger.v("featuresAry", "featuresAry=" + featuresAry);
                        safetyAry.addAll(getAdminListing.getProperty(response, "safety_checklist"));
                        Logger.v("safetyAry", "safetyAry=" + safetyAry);
                        cancellationPolicyAry.addAll(getAdminListing.getCancellation(response));
                        Logger.v("cancelAry", "cancelAry=" + cancellationPolicyAry);
                        // The check boxes need the listing only, but they are set here so the
                        // layout is revealed already populated.
                        if (status.equalsIgnoreCase("incomplete"))
                            setAddedDatas();
                        mainLay.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                return map;
            }
        };
        // Hides the form and shows the spinner until the response handler reverses both.
        mainLay.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
        // 20-second timeout with zero retries, so a POST that does not answer in time goes
        // straight to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }

    // endregion

    // region---------------------------- Set Added datas --------------------------------------------

    /**
     * This method is used to set all added datas
     */

    private void setAddedDatas() {
        // Guards the get(position) below when the shared listing list is empty.
        if (MyListings.listingAry.size() > 0) {
            HashMap<String, String> settings = MyListings.listingAry.get(position);
            Logger.v("map", "map=" + settings);
            addPhotos.setText(settings.get("image_count") + " " + getString(R.string.photos));
            // image_count is the photo count as text; above zero the first photo ("image_org")
            // replaces the camera icon.
            if (Integer.parseInt(settings.get("image_count")) > 0) {
                imageCheck.setChecked(true);
                image.setVisibility(View.VISIBLE);
                photoIcon.setVisibility(View.GONE);
                Picasso.get().load(settings.get("image_org")).placeholder(R.mipmap.app_icon).fit().centerCrop().into(image);
            } else {
                image.setVisibility(View.GONE);
                photoIcon.setVisibility(View.VISIBLE);
            }
            if (settings.get("list_name").length() > 0) {
                titleCheck.setChecked(true);
            }
            if (settings.get("description").length() > 0) {
                summaryCheck.setChecked(true);
            }
            // The price check depends on duration_type. "perday" needs both price and hour_price,
            // "perhour" needs hour_price, and any other type needs price. For example, perday with
            // price "50" and hour_price "" stays unticked.
            if (settings.get("duration_type").equals("perday")) {
                if (settings.get("price").length() > 0 && settings.get("hour_price").length() > 0) {
                    priceCheck.setChecked(true);
                }
            } else if (settings.get("duration_type").equals("perhour")) {
                if (settings.get("hour_price").length() > 0) {
                    priceCheck.setChecked(true);
                }
            } else {
                if (settings.get("price").length() > 0) {
                    priceCheck.setChecked(true);
                }
            }
            if (settings.get("street_address").length() > 0) {
                addressCheck.setChecked(true);
            }
            if (settings.get("fire_extinguisher").length() > 0 && settings.get("emergency_medical").length() > 0) {
                safetyCheck.setChecked(true);
            }
            if (settings.get("instant_book").length() > 0) {
                bookingCheck.setChecked(true);
            }
            // The calendar counts as filled only with an availability value plus at least one of
            // the night or hourly time ranges.
            if (!settings.get("availability").equals("")) {
                if (!settings.get("night_availabletime").equals("") || !settings.get("hours_availabletime").equals("")) {
                    calendarCheck.setChecked(true);
                }
            }
            if (!settings.get("cancellation_type").equals("")) {
                cancellationCheck.setChecked(true);
            }
            // The local commonAry shadows the static field. Amenities are ticked only when both
            // common_amenities and safety_checklist hold non-empty JSON arrays, and a parse
            // failure leaves the box unticked.
            try {
                JSONArray commonAry = new JSONArray(settings.get("common_amenities"));
                JSONArray safety = new JSONArray(settings.get("safety_checklist"));
                if (commonAry.length() > 0) {
                    if (safety.length() > 0) {
                        amenitiesCheck.setChecked(true);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // endregion

    // region  ------------------------------------- Api calling --------------------------------------------

    /**
     * This method is used to send the details for listing in Api calling
     */
    private void createListing(final Map<String, String> jsonParams) {
        try {
            // Same 20-second, no-retry policy as the admin fetch. On a non-completed response the
            // screen closes; on a network error it stays open with its buttons re-enabled for
            // another try.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app.example/api/createlisting",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            Log.d(TAG, "onResponse: " + response);
                            ApiParsing apiParsing = new ApiParsing(ListSpaceStepTwo.this);
                            HashMap<String, String> map = new HashMap<>();
                            map.putAll(apiParsing.getMyListingResponse(response));
                            // Only a "completed" status counts as success. Writing it into the
                            // shared listing entry lets the MyListings list show the new state
                            // when the adapter redraws.
                            if (map.get("status").equalsIgnoreCase("completed")) {
                                if (MyListings.listingAry.size() > 0 && status.equalsIgnoreCase("incomplete")) {
                                    if (MyListings.listingAdapter != null) {
                                        MyListings.listingAry.get(position).put("status", map.get("status"));
                                        MyListings.listingAdapter.notifyDataSetChanged();
                                    }
                                } else if (status.equalsIgnoreCase("add")) {
                                }
                                showDialog();
                            } else {
                                // Re-enables the controls before finishing, in case the activity
                                // is not destroyed right away.
                                submit.setEnabled(true);
                                back.setEnabled(true);
                                finish();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Re-enables submit, which onClick disabled before calling submitList, so the
                    // user can resend.
                    Logger.e("Login Error", "Error: " + error.getMessage());
                    submit.setEnabled(true);
                    back.setEnabled(true);
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<>();
                    // user_id is put first, so a user_id key in jsonParams would replace it.
                    map.put("user_id", GetSet.getUserId());
                    map.putAll(jsonParams);
                    Logger.v("createlisting_map", "map=" + map);
                    return map;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
        } catch (NullPointerException e) {
            submit.setEnabled(true);
            back.setEnabled(true);
            e.printStackTrace();
        } catch (Exception e) {
            submit.setEnabled(true);
            back.setEnabled(true);
            e.printStackTrace();
        }
    }

    // endregion

    // region -------------------------- Show Dialog --------------------------------------------

    /**
     * This method is used to show the success dialog
     */
    private void showDialog() {
        final AlertDialog alertDialog = new AlertDialog.Builder(ListSpaceStepTwo.this).create();
        alertDialog.setTitle(getResources().getString(R.string.success));
        alertDialog.setMessage(getResources().getString(R.string.listing_completed));
        // Not cancelable, so the only way out is OK, which always leaves for PlaceDetail.
        alertDialog.setCancelable(false);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ListSpaceStepTwo.this, PlaceDetail.class);
                // The listing id comes from the same source the screen edits: datas for "add",
                // otherwise the shared list entry.
                if (status.equalsIgnoreCase("add"))
                    intent.putExtra("list_id", datas.get("list_id"));
                else
                    intent.putExtra("list_id", MyListings.listingAry.get(position).get("list_id"));
                startActivity(intent);
                finish();
                submit.setEnabled(true);
                back.setEnabled(true);
                alertDialog.dismiss();
            }
        });
        // Showing Alert Message
        alertDialog.show();
    }

    // endregion

    // region ---------------------------Api Calling----------------------------

    /**
     * This method is used to send the listing details in api.
     */
    private void submitList(HashMap<String, String> settings) {
        Log.d(TAG, "submitList: " + settings);
        HashMap<String, String> jsonParams = new HashMap<>();
        JSONArray photoArray = new JSONArray();
        ArrayList<String> commonList = new ArrayList<>(), specialList = new ArrayList<>(), amenitiesList = new ArrayList<>(), safetyList = new ArrayList<>();
        try {
            // Only the last path segment of each photo URL is sent. For example, "dir/sub/a.jpg"
            // becomes "a.jpg", and entries without "/" are skipped. A JSONException in any parse
            // below skips the remaining lists, which are then sent empty.
            JSONArray imageAry = new JSONArray(settings.get("photos"));
            for (int i = 0; i < imageAry.length(); i++) {
                String imageUrl = DefensiveClass.optString(imageAry.getJSONObject(i), "image_org");
                if (imageUrl.contains("/")) {
                    String imageName[] = imageUrl.split("/");
                    photoArray.put(imageName[imageName.length - 1]);
                }
            }
            // Each id list keeps only the type_id of its entries, in array order.
            JSONArray safetyAry = new JSONArray(settings.get("safety_checklist"));
            for (int i = 0; i < safetyAry.length(); i++)
                safetyList.add(DefensiveClass.optString(safetyAry.getJSONObject(i), "type_id"));
            JSONArray commonAry = new JSONArray(settings.get("common_amenities"));
            for (int i = 0; i < commonAry.length(); i++)
                commonList.add(DefensiveClass.optString(commonAry.getJSONObject(i), "type_id"));
            JSONArray additionalAry = new JSONArray(settings.get("additional_amenities"));
            for (int i = 0; i < additionalAry.length(); i++)
                amenitiesList.add(DefensiveClass.optString(additionalAry.getJSONObject(i), "type_id"));
            JSONArray specialAry = new JSONArray(settings.get("safety_features"));
            for (int i = 0; i < specialAry.length(); i++)
                specialList.add(DefensiveClass.optString(specialAry.getJSONObject(i), "type_id"));
            Logger.v("photoJson", "photoJson==" + photoArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Several local keys are renamed for the server: property_id becomes home_type, room_id
        // becomes room_type, description becomes list_des, emergency_instruction becomes
        // emergency_exit, availability becomes available_booking, and lat/lon become
        // latitude/longitude.
        jsonParams.put("list_id", settings.get("list_id"));
        jsonParams.put("home_type", settings.get("property_id"));
        jsonParams.put("room_type", settings.get("room_id"));
        jsonParams.put("accomodates", settings.get("accommodates"));
        jsonParams.put("city", settings.get("city"));
        jsonParams.put("bedrooms", settings.get("bedrooms"));
        jsonParams.put("beds", settings.get("beds"));
        jsonParams.put("bathrooms", settings.get("bathrooms"));
        jsonParams.put("list_name", settings.get("list_name"));
        jsonParams.put("list_des", settings.get("description"));
        jsonParams.put("country_id", settings.get("country_id"));
        jsonParams.put("street_address", settings.get("street_address"));
        jsonParams.put("apt_address", settings.get("apt_address"));
        jsonParams.put("state", settings.get("state"));
        jsonParams.put("zipcode", settings.get("zipcode"));
        // id lists are sent as comma separated values without brackets or spaces
        jsonParams.put("common_amenities", commonList.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
        jsonParams.put("additional_amenities", amenitiesList.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
        jsonParams.put("special_features", specialList.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
        jsonParams.put("photo", photoArray.toString());
        jsonParams.put("safety_checklist", safetyList.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
        jsonParams.put("fire_extinguisher", settings.get("fire_extinguisher"));
        jsonParams.put("fire_alarm", settings.get("fire_alarm"));
        jsonParams.put("gas_shutoff", settings.get("gas_shutoff"));
        jsonParams.put("emergency_exit", settings.get("emergency_instruction"));
        jsonParams.put("emergency_medical", settings.get("emergency_medical"));
        jsonParams.put("emergency_fire", settings.get("emergency_fire"));
        jsonParams.put("emergency_police", settings.get("emergency_police"));
        jsonParams.put("price", settings.get("price"));
        jsonParams.put("security_deposit", settings.get("security_deposit"));
        jsonParams.put("instant_book", settings.get("instant_book"));
        jsonParams.put("available_booking", settings.get("availability"));
        jsonParams.put("start_date", settings.get("start_date"));
        jsonParams.put("end_date", settings.get("end_date"));
        jsonParams.put("minimum_stay", settings.get("minimum_stay"));
        jsonParams.put("maximum_stay", settings.get("maximum_stay"));
        jsonParams.put("latitude", settings.get("lat"));
        jsonParams.put("longitude", settings.get("lon"));
        jsonParams.put("currency_id", settings.get("currency_id"));
        jsonParams.put("duration_type", settings.get("duration_type"));
        jsonParams.put("hour_price", settings.get("hour_price"));
        jsonParams.put("hours_availabletime", settings.get("hours_availabletime"));
        jsonParams.put("night_availabletime", settings.get("night_availabletime"));
        jsonParams.put("cancellation_type", settings.get("cancellation_type"));
        // Only these two optional keys are left out when absent; the other keys are put even when
        // the map holds no value for them.
        if (settings.get("video_url") != null)
            jsonParams.put("video_url", settings.get("video_url"));
        if (settings.get(Constants.TAG_WEEKEND_FEE) != null)
            jsonParams.put(Constants.TAG_WEEKEND_FEE, settings.get(Constants.TAG_WEEKEND_FEE));
        jsonParams.put("cleaning_fee", settings.get("cleaning_fee"));
        jsonParams.put("service_fee", settings.get("service_fee"));
        createListing(jsonParams);
    }

    // endregion

    // region ------------------------------ Activity life cycle --------------------------------------------

    /**
     * This method is automatically called when the activity is in pause stage. It unregisters the receiver.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onCreate and onResume, so the receiver is only active
        // while the screen is in front.
        MeetDocApplication.unregisterReceiver(this);
    }

    /**
     * Static flag that onResume consumes, resetting it first so the photo is redrawn once per
     * request.
     */
    static boolean reloadImage = false;

    /**
     * This method is automatically called when the activity is in resume stage. It registers the receiver and reloads the image when needed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.registerReceiver(this);
        // Picks the same listing source as the rest of the screen, with datas for "add" and the
        // shared entry otherwise.
        if (reloadImage) {
            reloadImage = false;
            HashMap<String, String> map = new HashMap<>();
            if (status.equalsIgnoreCase("add"))
                map = datas;
            else
                map = MyListings.listingAry.get(position);
            Log.d(TAG, "onResume: " + map.get("photos"));
            String uri = "";
            // An empty "photos" string means no photos, so the icon returns and the image box is
            // unticked.
            if (map.get("photos") != null && map.get("photos").equalsIgnoreCase("")) {
                photoIcon.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                imageCheck.setChecked(false);
            } else {
                try {
                    JSONArray photoJson = new JSONArray(map.get("photos"));
                    // The loop leaves uri holding the last photo's image_org, so the most recently
                    // listed photo is shown.
                    for(int i=0; i<photoJson.length(); i++) {
                        uri = DefensiveClass.optString(photoJson.getJSONObject(i), "image_org");
                        Logger.v("image_org", "image_org==" + uri);
                    }
                    image.setVisibility(View.VISIBLE);
                    photoIcon.setVisibility(View.GONE);
                    Picasso.get().load(uri).placeholder(R.mipmap.app_icon).fit().centerCrop().into(image);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * onBackPressed is used to check all the listing values and to check all the data are completed. If it completed send the details in api call.
     */
    @Override
    public void onBackPressed() {
        HashMap<String, String> map = new HashMap<>();
        // The listing is copied, so checking it cannot alter the shared entry or datas.
        if (MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))) {
            map.putAll(MyListings.listingAry.get(position));
        } else if (datas.size() > 0 && status.equalsIgnoreCase("add")) {
            map.putAll(datas);
        }
        // Any missing section just closes the screen without saving. The checks are stricter than
        // those on the submit button: price, the safety contacts and the stay limits are all
        // required.
        if (map.get("list_id").equals("") || map.get("list_name").equals("") || map.get("description").equals("") || map.get("price").equals("") || map.get("street_address").equals(""))
            finish();
        else if (map.get("image_count").equals("0"))
            finish();
        else if (map.get("common_amenities").equals("") || map.get("additional_amenities").equals("") || map.get("safety_features").equals("") || map.get("safety_checklist").equals(""))
            finish();
        else if (map.get("fire_extinguisher").equals("") || map.get("emergency_instruction").equals("") || map.get("emergency_medical").equals("") || map.get("emergency_fire").equals(""))
            finish();
        else if (map.get("availability").equals("") || map.get("minimum_stay").equals("") || map.get("maximum_stay").equals(""))
            finish();
        else if (map.get("instant_book").equals(""))
            finish();
        else if (map.get("cancellation_type").equals(""))
            finish();
        else if (Constants.isHostBlocked && !(MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed"))))
            finish();
        else
            submitList(map);
    }

    // endregion------------------------------------------------------------------------

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    // region --------------------------Onclick listener ---------------------------------

    /**
     * OnClick listener is used to control and perform the tasks for the click actions in view
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // No break: after guarding the open button, control falls into the imageLay case and
            // opens the photos screen.
            case R.id.open:
                MeetDocApplication.preventMultipleClick(open);
                // falls through to open the photos screen
            case R.id.imageLay: {
                MeetDocApplication.preventMultipleClick(imageLay);
                Intent intent = new Intent(ListSpaceStepTwo.this, ListAddPhotos.class);
                // While the label still reads the "add photos" text, the photos screen is opened
                // in add mode whatever this screen's status.
                if (addPhotos.getText().toString().equals(getString(R.string.add_photos))) {
                    intent.putExtra("status", "add");
                    intent.putExtra("position", position);
                } else {
                    intent.putExtra("status", status);
                    intent.putExtra("position", position);
                }
                startActivity(intent);
                break;
            }
            case R.id.titleLay:
                MeetDocApplication.preventMultipleClick(titleLay);
                // The shared intent is reused, and putExtra only overwrites keys of the same name,
                // so extras from an earlier row (for example durationType or data) remain when a
                // later row opens it.
                intent.putExtra("from", "listing");
                intent.putExtra("type", "title");
                intent.putExtra("status", status);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.summaryLay:
                MeetDocApplication.preventMultipleClick(summaryLay);
                intent.putExtra("from", "listing");
                intent.putExtra("type", "summary");
                intent.putExtra("status", status);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.priceLay:
                MeetDocApplication.preventMultipleClick(priceLay);
                intent.putExtra("from", "listing");
                intent.putExtra("type", "currency");
                intent.putExtra("durationType", "both");
                // Passes the currency list fetched by getApiDatas; it is empty if that fetch has
                // not answered yet.
                intent.putExtra("data", currencyAry);
                intent.putExtra("status", status);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.addressLay:
                MeetDocApplication.preventMultipleClick(addressLay);
                intent.putExtra("from", "listing");
                intent.putExtra("type", "address");
                intent.putExtra("data", countryAry);
                intent.putExtra("status", status);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            case R.id.amenitiesLay: {
                MeetDocApplication.preventMultipleClick(amenitiesLay);
                Intent intent = new Intent(ListSpaceStepTwo.this, SelectAmenities.class);
                intent.putExtra("status", status);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            }
            case R.id.safetyLay: {
                MeetDocApplication.preventMultipleClick(safetyLay);
                Intent intent = new Intent(ListSpaceStepTwo.this, HomeSafety.class);
                intent.putExtra("status", status);
                intent.putExtra("position", position);
                startActivity(intent);
                break;
            }
            case R.id.cancellationLay: {
                MeetDocApplication.preventMultipleClick(cancellationLay);
                Intent intent = new Intent(ListSpaceStepTwo.this, ListSpaceMoreDetails.class);
                intent.putExtra("status", status);
                intent.putExtra("position", position);
                // Cancellation, booking and calendar open the same screen on tabs 0, 1 and 2. Only
                // the cancellation tab receives the policy list.
                intent.putExtra("tabPosition", 0);
                intent.putExtra("cancellationAry", cancellationPolicyAry);
                startActivity(intent);
                break;
            }
            case R.id.bookingLay: {
                MeetDocApplication.preventMultipleClick(bookingLay);
                Intent intent = new Intent(ListSpaceStepTwo.this, ListSpaceMoreDetails.class);
                intent.putExtra("status", status);
                intent.putExtra("position", position);
                intent.putExtra("tabPosition", 1);
                startActivity(intent);
                break;
            }
            case R.id.gridLay: {
                MeetDocApplication.preventMultipleClick(calendarLay);
                Intent intent = new Intent(ListSpaceStepTwo.this, ListSpaceMoreDetails.class);
                intent.putExtra("status", status);
                intent.putExtra("position", position);
                intent.putExtra("tabPosition", 2);
                startActivity(intent);
                break;
            }
            case R.id.reset: {
                MeetDocApplication.preventMultipleClick(preview);
                Intent intent = new Intent(ListSpaceStepTwo.this, PlaceDetail.class);
                if (status.equalsIgnoreCase("add")) {
                    intent.putExtra("list_id", datas.get("list_id"));
                    intent.putExtra("list_name", datas.get("list_name"));
                } else {
                    // With an empty shared list, PlaceDetail is opened without a list id or name.
                    if (MyListings.listingAry.size() > 0) {
                        intent.putExtra("list_id", MyListings.listingAry.get(position).get("list_id"));
                        intent.putExtra("list_name", MyListings.listingAry.get(position).get("list_name"));
                    }
                }
                startActivity(intent);
                break;
            }
            case R.id.submit:
                MeetDocApplication.preventMultipleClick(submit);
                HashMap<String, String> settings = new HashMap<>();
                // Works on a copy of the listing, chosen as in onBackPressed.
                if (MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")))
                    settings.putAll(MyListings.listingAry.get(position));
                else if (datas.size() > 0 && status.equalsIgnoreCase("add"))
                    settings.putAll(datas);
                // The checks run in order, and the first missing section decides which toast is
                // shown.
                if (settings.get("list_id").equals("") || settings.get("list_name").equals("") || settings.get("description").equals("") || settings.get("street_address").equals(""))
                    MeetDocApplication.normalToast(ListSpaceStepTwo.this, getString(R.string.fill_listing_details));
                else if (settings.get("price").equals("") && (settings.get("duration_type").equals("pernight") || settings.get("duration_type").equals("perday")))
                    MeetDocApplication.normalToast(ListSpaceStepTwo.this, getString(R.string.fill_price_details));
                else if (settings.get("hour_price").equals("") && (settings.get("duration_type").equals("perhour") || settings.get("duration_type").equals("perday")))
                    MeetDocApplication.normalToast(ListSpaceStepTwo.this, getString(R.string.fill_price_details));
                else if (settings.get("image_count").equals("0"))
                    MeetDocApplication.normalToast(ListSpaceStepTwo.this, getString(R.string.please_upload_photos));
                else if (settings.get("common_amenities").equals("") || settings.get("additional_amenities").equals("") || settings.get("safety_features").equals("") || settings.get("safety_checklist").equals(""))
                    MeetDocApplication.normalToast(ListSpaceStepTwo.this, getString(R.string.choose_amenities_details));
                else if (settings.get("availability").equals(""))
                    MeetDocApplication.normalToast(ListSpaceStepTwo.this, getString(R.string.fill_calendar_details));
                else if (settings.get("instant_book").equals(""))
                    MeetDocApplication.normalToast(ListSpaceStepTwo.this, getString(R.string.fill_booking_details));
                else if (settings.get("cancellation_type").equals(""))
                    MeetDocApplication.normalToast(ListSpaceStepTwo.this, getString(R.string.select_cancellation_policy));
                else if (Constants.isHostBlocked && !(MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")))) {
                    if (datas.size() > 0 && status.equalsIgnoreCase("add"))
                        showDialog();
                    else
                        MeetDocApplication.normalToast(ListSpaceStepTwo.this, getString(R.string.host_access));
                } else {
                    // Disabled until createListing re-enables it, which stops a second submit
                    // while the request is pending.
                    submit.setEnabled(false);
                    submitList(settings);
                }
                break;
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                HashMap<String, String> settings1 = new HashMap<>();
                if (MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")))
                    settings1.putAll(MyListings.listingAry.get(position));
                else if (datas.size() > 0 && status.equalsIgnoreCase("add"))
                    settings1.putAll(datas);
                // Unlike onBackPressed, this skips the fire and emergency checks.
                if (settings1.get("list_id").equals("") || settings1.get("list_name").equals("") || settings1.get("description").equals("") || settings1.get("price").equals("") || settings1.get("street_address").equals(""))
                    finish();
                else if (settings1.get("image_count").equals("0"))
                    finish();
                else if (settings1.get("common_amenities").equals("") || settings1.get("additional_amenities").equals("") || settings1.get("safety_features").equals("") || settings1.get("safety_checklist").equals(""))
                    finish();
                else if (settings1.get("availability").equals("") || settings1.get("minimum_stay").equals("") || settings1.get("maximum_stay").equals(""))
                    finish();
                else if (settings1.get("instant_book").equals(""))
                    finish();
                else if (settings1.get("cancellation_type").equals(""))
                    finish();
                else if (!Constants.isHostBlocked && MyListings.listingAry.size() > 0 && (status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")))
                    submitList(settings1);
                else
                    finish();
                break;
        }
    }
//endregion----------------------------------------------------------------------------------------
}
