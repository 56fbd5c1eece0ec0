/*
 * Lets the user pick amenities for a listing across four checkbox sections (common amenities,
 * additional amenities, safety features and a safety checklist) and posts the choices to the
 * listing API. onCreate reads the intent's status and position, then setValues preloads
 * already-chosen type ids into four id lists, from either a MyListings row or
 * ListSpaceStepTwo.datas. Only after that are the four FilterAdapter instances built over
 * ListSpaceStepTwo's option arrays. Each adapter reads and toggles the id list for its own
 * section, so those lists hold the shared selection state. Save needs at least one id per section;
 * on a "true" reply the server's arrays are copied back into the same store before the screen
 * closes.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAmenities extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title, save;
    RecyclerView commonRecyclerView, additionalRecyclerView, specialFeatureRecyclerView, homeSafetyRecyclerView;
    FilterAdapter commonAdapter, extrasAdapter, featuresAdapter, filterAdapter;

    /**
     * Index into MyListings.listingAry of the listing being edited, read from the intent; used
     * both when preloading and when writing the saved arrays back.
     */
    int position;

    /**
     * Selected type ids, one list per section. setValues preloads them, FilterAdapter clicks add
     * and remove entries, and the save click requires every list to be non-empty.
     */
    ArrayList<String> commonId = new ArrayList<>();
    ArrayList<String> extrasId = new ArrayList<>();
    ArrayList<String> featuresId = new ArrayList<>();
    ArrayList<String> safetyId = new ArrayList<>();

    /**
     * Intent mode: "add" reads from ListSpaceStepTwo.datas, while "incomplete" or "completed" read
     * from MyListings. Every comparison ignores case.
     */
    String status = "";
    /**
     * Listing id sent with the request; it stays empty when setValues finds no source entry.
     */
    String listId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_amenities);
        // Paired with unregisterReceiver in onPause and with registerReceiver again in onResume.
        MeetDocApplication.registerReceiver(this);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        save = (TextView) findViewById(R.id.save);
        commonRecyclerView = (RecyclerView) findViewById(R.id.commonRecyclerView);
        additionalRecyclerView = (RecyclerView) findViewById(R.id.additionalRecyclerView);
        specialFeatureRecyclerView = (RecyclerView) findViewById(R.id.specialFeatureRecyclerView);
        homeSafetyRecyclerView = (RecyclerView) findViewById(R.id.homeSafetyRecyclerView);

        back.setVisibility(View.VISIBLE);
        if (MeetDocApplication.isRTL(SelectAmenities.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        back.setOnClickListener(this);
        save.setOnClickListener((this));

        // Both extras are needed. A null getExtras() throws here, and a missing position throws on
        // the next line because the cast to int unboxes the value.
        status = (String) getIntent().getExtras().get("status");
        position = (int) getIntent().getExtras().get("position");
        // Must run before the adapters are created so that their first bind already shows the
        // preloaded ids as checked.
        setValues();


        // Each adapter gets an option list from ListSpaceStepTwo and a tag that picks which of the
        // four id lists it reads and changes. The tag strings must match the ones compared in
        // onBindViewHolder.
        filterAdapter = new FilterAdapter(SelectAmenities.this, ListSpaceStepTwo.safetyAry, "safety_checklist");
        homeSafetyRecyclerView.setAdapter(filterAdapter);

        commonAdapter = new FilterAdapter(SelectAmenities.this, ListSpaceStepTwo.commonAry, "common_amenities");
        commonRecyclerView.setAdapter(commonAdapter);

        extrasAdapter = new FilterAdapter(SelectAmenities.this, ListSpaceStepTwo.extrasAry, "additional_amenities");
        additionalRecyclerView.setAdapter(extrasAdapter);

        featuresAdapter = new FilterAdapter(SelectAmenities.this, ListSpaceStepTwo.featuresAry, "safety_features");
        specialFeatureRecyclerView.setAdapter(featuresAdapter);


    }

    /**
     * Fills the four id lists from the stored JSON of the listing, keeping the type_id of each
     * element. Parse errors, missing entries or a bad position are only printed; ids added before
     * the failure stay, and the remaining lists stay empty.
     */
    private void setValues() {

        try {
            // An existing listing is read from the MyListings row at position; status add reads
            // ListSpaceStepTwo.datas instead.
            if (MyListings.listingAry.size() > 0 && status.equalsIgnoreCase("incomplete") || status.equalsIgnoreCase("completed")) {
                listId = MyListings.listingAry.get(position).get("list_id");
                // All four stored strings must be non-empty before anything is preloaded. For
                // example, if safety_checklist is "" while the other three hold arrays, no section
                // is preloaded and every section must be picked again. A null value here throws
                // and is caught below.
                if (!MyListings.listingAry.get(position).get("common_amenities").equals("") && !MyListings.listingAry.get(position).get("additional_amenities").equals("") && !MyListings.listingAry.get(position).get("safety_features").equals("") && !MyListings.listingAry.get(position).get("safety_checklist").equals("")) {
                    // Each element is an object carrying type_id. Only that field is kept, so the
                    // lists hold the same id strings that adapter rows compare against their "id"
                    // value.
                    JSONArray commonArray = new JSONArray(MyListings.listingAry.get(position).get("common_amenities"));
                    for (int i = 0; i < commonArray.length(); i++) {
                        JSONObject jsonObject = commonArray.getJSONObject(i);
                        commonId.add(DefensiveClass.optString(jsonObject, "type_id"));
                    }
                    JSONArray extrasArray = new JSONArray(MyListings.listingAry.get(position).get("additional_amenities"));
                    for (int i = 0; i < extrasArray.length(); i++) {
                        JSONObject jsonObject = extrasArray.getJSONObject(i);
                        extrasId.add(DefensiveClass.optString(jsonObject, "type_id"));
                    }
                    JSONArray featuresArray = new JSONArray(MyListings.listingAry.get(position).get("safety_features"));
                    for (int i = 0; i < featuresArray.length(); i++) {
                        JSONObject jsonObject = featuresArray.getJSONObject(i);
                        featuresId.add(DefensiveClass.optString(jsonObject, "type_id"));
                    }
                    JSONArray safetyArray = new JSONArray(MyListings.listingAry.get(position).get("safety_checklist"));
                    for (int i = 0; i < safetyArray.length(); i++) {
                        JSONObject jsonObject = safetyArray.getJSONObject(i);
                        safetyId.add(DefensiveClass.optString(jsonObject, "type_id"));
                    }
                }
            } else if (status.equalsIgnoreCase("add") && ListSpaceStepTwo.datas.size() > 0) {
                // Same parsing as above, applied to the in-progress data that ListSpaceStepTwo
                // keeps while a listing is being created.
                listId = ListSpaceStepTwo.datas.get("list_id");
                if (!ListSpaceStepTwo.datas.get("common_amenities").equals("") && !ListSpaceStepTwo.datas.get("additional_amenities").equals("") && !ListSpaceStepTwo.datas.get("safety_features").equals("") && !ListSpaceStepTwo.datas.get("safety_checklist").equals("")) {

                    JSONArray commonArray = new JSONArray(ListSpaceStepTwo.datas.get("common_amenities"));
                    for (int i = 0; i < commonArray.length(); i++) {
                        JSONObject jsonObject = commonArray.getJSONObject(i);
                        commonId.add(DefensiveClass.optString(jsonObject, "type_id"));
                    }
                    JSONArray extrasArray = new JSONArray(ListSpaceStepTwo.datas.get("additional_amenities"));
                    for (int i = 0; i < extrasArray.length(); i++) {
                        JSONObject jsonObject = extrasArray.getJSONObject(i);
                        extrasId.add(DefensiveClass.optString(jsonObject, "type_id"));
                    }
                    JSONArray featuresArray = new JSONArray(ListSpaceStepTwo.datas.get("safety_features"));
                    for (int i = 0; i < featuresArray.length(); i++) {
                        JSONObject jsonObject = featuresArray.getJSONObject(i);
                        featuresId.add(DefensiveClass.optString(jsonObject, "type_id"));
                    }
                    JSONArray safetyArray = new JSONArray(ListSpaceStepTwo.datas.get("safety_checklist"));
                    for (int i = 0; i < safetyArray.length(); i++) {
                        JSONObject jsonObject = safetyArray.getJSONObject(i);
                        safetyId.add(DefensiveClass.optString(jsonObject, "type_id"));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the four selections for listId. On success it stores the arrays the server returns, so
     * the previous step and later visits see the saved state.
     */
    private void createListing() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://listings.example/api/createlisting", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Logger.v("res", "res=" + response);
                try {
                    JSONObject mainJson = new JSONObject(response);
                    String status = DefensiveClass.optString(mainJson, "status");
                    // Only the string "true", in any case, counts as success; any other status
                    // falls through to the toast below.
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject result = mainJson.getJSONObject("result");

                        // optJSONArray yields null when a key is missing or is not an array. The
                        // toString calls below would then throw, which is caught and ends in the
                        // toast without closing the screen.
                        JSONArray commonArray = result.optJSONArray("common_amenities");
                        JSONArray additionalArray = result.optJSONArray("additional_amenities");
                        JSONArray featuresArray = result.optJSONArray("safety_features");
                        JSONArray safetyArray = result.optJSONArray("safety_checklist");

                        // Qualified with SelectAmenities.this because the local status parsed from
                        // the reply shadows the field. The row or datas map written here is the
                        // same one setValues reads, so reopening the screen shows the saved ids.
                        if ((SelectAmenities.this.status.equalsIgnoreCase("completed") || SelectAmenities.this.status.equalsIgnoreCase("incomplete")) && MyListings.listingAry.size() > 0) {
                            MyListings.listingAry.get(position).put("common_amenities", commonArray.toString());
                            MyListings.listingAry.get(position).put("additional_amenities", additionalArray.toString());
                            MyListings.listingAry.get(position).put("safety_features", featuresArray.toString());
                            MyListings.listingAry.get(position).put("safety_checklist", safetyArray.toString());
                            // Marks the amenities step as done on ListSpaceStepTwo's checkbox.
                            ListSpaceStepTwo.amenitiesCheck.setChecked(true);
                        } else if (SelectAmenities.this.status.equalsIgnoreCase("add") && ListSpaceStepTwo.datas.size() > 0) {
                            ListSpaceStepTwo.datas.put("common_amenities", commonArray.toString());
                            ListSpaceStepTwo.datas.put("additional_amenities", additionalArray.toString());
                            ListSpaceStepTwo.datas.put("safety_features", featuresArray.toString());
                            ListSpaceStepTwo.datas.put("safety_checklist", safetyArray.toString());
                            ListSpaceStepTwo.amenitiesCheck.setChecked(true);
                        }
                        // Closing here and returning skips the failure toast, so the screen closes
                        // only after a successful save.
                        finish();
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The screen closes only once the amenities are saved; otherwise it stays open.
                MeetDocApplication.normalToast(SelectAmenities.this, getString(R.string.something_went_wrong));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged; the screen stays open and shows no
                // message.
                Logger.e("Login Error", "Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("list_id", listId);
                // ArrayList.toString gives "[3, 7, 12]"; the regex removes both brackets and any
                // whitespace that follows a comma, giving "3,7,12". An empty list would give "",
                // but the save click never sends one.
                params.put("common_amenities", commonId.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
                params.put("additional_amenities", extrasId.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
                // Feature ids are posted under special_features, while the reply returns them
                // under safety_features.
                params.put("special_features", featuresId.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));
                params.put("safety_checklist", safetyId.toString().replaceAll("[\\[\\]]|(?<=,)\\s+", ""));

                Logger.v("map", "map=" + params);
                return params;
            }

        };
        // 50 * 400 = 20000 ms timeout with zero retries, so a slow reply is reported once through
        // onErrorResponse.
        strReq.setRetryPolicy(new DefaultRetryPolicy(50 * 400, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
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
                // Absorbs repeated taps. The check below requires every section to have at least
                // one selection; otherwise only a toast is shown and nothing is sent.
                MeetDocApplication.preventMultipleClick(save);
                if (commonId.size() != 0 && extrasId.size() != 0 && featuresId.size() != 0 && safetyId.size() != 0) {
                    createListing();
                } else {
                    MeetDocApplication.normalToast(SelectAmenities.this, getString(R.string.choose_atleast_one));
                }
                break;


        }
    }

    /**
     * Renders one section's options as checkbox rows and keeps no selection state of its own. The
     * from tag names which of the activity's four id lists it reads and toggles, so checks survive
     * row recycling and are exactly what createListing sends.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {

        Context mContext;
        /**
         * Shared reference to an option list from ListSpaceStepTwo; each map is read for its "id"
         * and "name" entries.
         */
        ArrayList<HashMap<String, String>> Items;
        String from = "";

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView typeName;
            RelativeLayout mainLay;
            ImageView typeCheckImage;

            public MyViewHolder(final View view) {
                super(view);
                typeName = view.findViewById(R.id.typeName);
                mainLay = view.findViewById(R.id.mainLay);
                typeCheckImage = view.findViewById(R.id.typeCheckImage);

                // Every row on this screen shows the check image.
                typeCheckImage.setVisibility(View.VISIBLE);

            }
        }


        public FilterAdapter(Context mContext, ArrayList<HashMap<String, String>> mainArray, String name) {
            this.mContext = mContext;
            this.Items = mainArray;
            this.from = name;
        }

        @Override
        public FilterAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listing_type_items, parent, false);
            FilterAdapter.MyViewHolder myViewHolder = new FilterAdapter.MyViewHolder(itemView);
            return myViewHolder;
        }

        @Override
        public void onBindViewHolder(final FilterAdapter.MyViewHolder holder, final int position) {
            try {
                final HashMap<String, String> mainList = Items.get(position);
                // Compared by String equality, through contains, against the id list of this
                // adapter's section.
                final String id = mainList.get("id");
                String name = mainList.get("name");

                holder.typeName.setText(name);

                // A tag matching none of the four leaves the image as the layout defines it, and
                // clicks on that row do nothing.
                if (from.equals("safety_checklist")) {
                    if (safetyId.contains(id)) {
                        holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                } else if (from.equals("additional_amenities")) {
                    if (extrasId.contains(id)) {
                        holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                } else if (from.equals("common_amenities")) {
                    if (commonId.contains(id)) {
                        holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                } else if (from.equals("safety_features")) {
                    if (featuresId.contains(id)) {
                        holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                    } else {
                        holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                    }
                }

                // A new listener is set on every bind and captures this row's id and holder, so a
                // recycled view always toggles the option it currently shows. Removing deletes one
                // matching entry, and an id is added only when absent, so clicks never create
                // duplicates.
                holder.mainLay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (from.equals("safety_checklist")) {
                            if (safetyId.contains(id)) {
                                safetyId.remove(id);
                                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                            } else {
                                safetyId.add(id);
                                holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                            }
                        } else if (from.equals("additional_amenities")) {
                            if (extrasId.contains(id)) {
                                extrasId.remove(id);
                                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                            } else {
                                extrasId.add(id);
                                holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                            }
                        } else if (from.equals("common_amenities")) {
                            if (commonId.contains(id)) {
                                commonId.remove(id);
                                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                            } else {
                                commonId.add(id);
                                holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                            }
                        } else if (from.equals("safety_features")) {
                            if (featuresId.contains(id)) {
                                featuresId.remove(id);
                                holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                            } else {
                                featuresId.add(id);
                                holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                            }
                        }
                    }
                });

            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // The row count follows the shared option list passed to the constructor.
            return Items.size();
        }

    }

}
