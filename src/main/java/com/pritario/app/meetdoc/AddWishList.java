/*
 * Lets the user put one listing into their wishlists, or take it out, and create new wishlists
 * from a single screen. loadData fetches the lists for the "list_id" extra into wishLists, which
 * the adapter shows as checkbox rows. Tapping a row flips its flag and count at once, then
 * CreateOrAdd posts the toggle; a refusal or network error undoes the flip through revertToggle.
 * Creating a list posts the name first and, on success, appends the new row and chains a toggle
 * request that adds the listing to it. After a toggle succeeds, notifyPages updates the "liked"
 * flag in the static list of the screen named by the "from" extra.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddWishList extends BaseActivity implements View.OnClickListener {
    TextView title, create;
    ImageView close;
    /**
     * The same list object is handed to the adapter, so any change here shows on the next
     * notifyDataSetChanged.
     */
    ArrayList<HashMap<String, String>> wishLists = new ArrayList<>();
    EditText newWishName;
    RecyclerView recyclerView;
    FilterAdapter wishAdapter;
    /**
     * Static list of names used to block duplicate names. It is cleared at the start of each load
     * response and compared exactly, so case matters.
     */
    public static ArrayList<String> wishNameArray = new ArrayList<>();
    AVLoadingIndicatorView loader;
    RelativeLayout cancelLay;
    /**
     * listId identifies the listing being saved; from and position describe the calling screen.
     * position is an index into that screen's list, not into wishLists.
     */
    String listId = "";
    String from = "";
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_wishlist);
        MeetDocApplication.registerReceiver(AddWishList.this);
        title = findViewById(R.id.title);
        close = findViewById(R.id.close);
        newWishName = findViewById(R.id.wishListInput);
        recyclerView = findViewById(R.id.recyclerView);
        loader = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicator);
        cancelLay = findViewById(R.id.cancelButtonLay);
        create = findViewById(R.id.create);
        if (MeetDocApplication.isRTL(this)) {
            close.setRotation(180);
        } else {
            close.setRotation(0);
        }
        title.setText(getResources().getString(R.string.wishlist));
        close.setVisibility(View.VISIBLE);
        MeetDocApplication.setupUI(AddWishList.this, findViewById(R.id.parentLay));
        // The extras bundle must be present; a missing "position" reads as 0.
        listId = getIntent().getExtras().getString("list_id");
        from = getIntent().getExtras().getString("from");
        position = getIntent().getExtras().getInt("position");
        newWishName.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});
        create.setOnClickListener(this);
        close.setOnClickListener(this);
        loadData();
    }

    private void loadData() {
        loader.setVisibility(View.VISIBLE);
        StringRequest sr = new StringRequest(Request.Method.POST, "https://api.example/api/getwishlists", new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Logger.v("res", "res=" + response);
                wishNameArray.clear();
                ApiParsing apiParsing = new ApiParsing(AddWishList.this);
                // addAll appends, and loadData runs only from onCreate, so rows are filled once.
                wishLists.addAll(apiParsing.getWishlist("addwish", response));
                Logger.v("wishLists", "wishLists=" + wishNameArray);
                // The adapter is only created here, so toggle responses that call
                // notifyDataSetChanged rely on this load having succeeded first.
                wishAdapter = new FilterAdapter(AddWishList.this, wishLists);
                recyclerView.setAdapter(wishAdapter);
                loader.setVisibility(View.GONE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loader.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                params.put("user_id", GetSet.getUserId());
                params.put("list_id", listId);
                Logger.v("parameters", "parameters==" + params);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * from selects the mode: "addorRemove" handles a toggle, and any other value handles a create.
     * The position parameter indexes wishLists and hides the field of the same name, which
     * notifyPages still uses.
     */
    private void CreateOrAdd(String url, final int position, final String from, final HashMap<String, String> temp) {
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Logger.v("res", "res=" + response);
                try {
                    if (from.equals("addorRemove")) {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = DefensiveClass.optString(jsonObject, "status");
                        String message = DefensiveClass.optString(jsonObject, "message");
                        if (status.equalsIgnoreCase("true")) {
                            // The row was already flipped on tap, so its current flag is the new
                            // state; a row turned to "true" marks the caller's item as liked
                            // "yes".
                            notifyPages(wishLists.get(position).get("already_added"));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    wishAdapter.notifyDataSetChanged();
                                }
                            });
                        } else if (status.equalsIgnoreCase("false")) {
                            revertToggle(position);
                            MeetDocApplication.normalToast(AddWishList.this, message);
                        } else if (DefensiveClass.optString(jsonObject, "status").equalsIgnoreCase("error")) {
                            revertToggle(position);
                            if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                MeetDocApplication.disabledDialog(AddWishList.this, DefensiveClass.optString(jsonObject, "message"));
                        }
                    } else {
                        JSONObject jsonObject = new JSONObject(response);
                        String createStatus = DefensiveClass.optString(jsonObject, "status");
                        if (createStatus.equalsIgnoreCase("error")) {
                            if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                MeetDocApplication.disabledDialog(AddWishList.this, DefensiveClass.optString(jsonObject, "message"));
                            return;
                        } else if (!createStatus.equalsIgnoreCase("true")) {
                            MeetDocApplication.normalToast(AddWishList.this, DefensiveClass.optString(jsonObject, "message"));
                            return;
                        }
                        MeetDocApplication.normalToast(AddWishList.this, getString(R.string.wishlistcreated));
                        newWishName.setText("");
                        HashMap<String, String> temp = new HashMap<>();
                        temp.putAll(new ApiParsing(AddWishList.this).createWishlist(response));
                        // The new row is marked as added before the chained request. If that
                        // request fails, revertToggle sets it back to "false", which needs a
                        // numeric listing_count from the parsed response.
                        temp.put("already_added", "true");
                        wishLists.add(temp);
                        HashMap<String, String> params = new HashMap<>();
                        params.put("user_id", GetSet.getUserId());
                        params.put("list_id", listId);
                        params.put("wish_id", temp.get("wish_id"));
                        // The chained toggle targets the row just appended at the last index, so a
                        // failure reverts that row.
                        CreateOrAdd("https://api.example/api/addandremovewishlist", wishLists.size() - 1, "addorRemove", params);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e("Login Error", "Error: " + error.getMessage());
                // Network errors undo only toggles; a failed create leaves the list and the input
                // as they were.
                if (from.equals("addorRemove")) {
                    revertToggle(position);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                //Creating parameters
                Map<String, String> params = new HashMap<>();
                // The parameters are copied from the map given to this call, so create and toggle
                // requests send different fields.
                params.putAll(temp);
                Logger.v("parameters", "parameters==" + params);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(sr);
    }

    /**
     * Does the reverse of the tap: for example "true" with count "4" becomes "false" with "3".
     * Exceptions from a missing key or a non-numeric count are only logged.
     */
    private void revertToggle(int position) {
        try {
            HashMap<String, String> row = wishLists.get(position);
            if (row.get("already_added").equalsIgnoreCase("true")) {
                row.put("already_added", "false");
                row.put("listing_count", Integer.toString(Integer.parseInt(row.get("listing_count")) - 1));
            } else {
                row.put("already_added", "true");
                row.put("listing_count", Integer.toString(Integer.parseInt(row.get("listing_count")) + 1));
            }
            wishAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyPages(String already_added) {
        String liked;
        // "true" maps to "yes"; any other value maps to "no".
        if(already_added.equalsIgnoreCase("true")) {
            liked = "yes";
        } else {
            liked = "no";
        }
        // Only the "search" and "similarlist" callers have a list updated; every other source
        // leaves its screen unchanged. The static lists must still hold the item at this index.
        switch (from) {
            case "homeRecent":
                break;
            case "homeAdded":
                break;
            case "search":
                SearchFragment.searchAry.get(position).put("liked", liked);
                SearchFragment.recyclerViewAdapter.notifyDataSetChanged();
                break;
            case "wishlisting":
                break;
            case "detail":
                break;
            case "similarlist":
                PlaceDetail.similarArray.get(position).put("liked", liked);
                PlaceDetail.similarAdapter.notifyDataSetChanged();
                break;
            case "profile":
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MeetDocApplication.registerReceiver(AddWishList.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.unregisterReceiver(AddWishList.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                MeetDocApplication.preventMultipleClick(close);
                finish();
                break;
            case R.id.create:
                MeetDocApplication.preventMultipleClick(create);
                MeetDocApplication.hideSoftKeyboard(AddWishList.this);
                String input = newWishName.getText().toString().trim();
                // The name is trimmed first, so a name of only spaces counts as empty.
                if (input.length() == 0) {
                    MeetDocApplication.showDialog(AddWishList.this, getString(R.string.alert), getString(R.string.fillfields));
                } else if (wishNameArray.contains(input)) {
                    MeetDocApplication.showDialog(AddWishList.this, getString(R.string.alert), getString(R.string.wishlistalreadyexists));
                } else {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", GetSet.getUserId());
                    params.put("wish_name", input);
                    params.put("wish_id", "0");
                    // wish_id "0" goes with a new list, and index 0 is unused in create mode.
                    CreateOrAdd("https://api.example/api/createwishlist", 0, "create", params);
                }
                break;
        }
    }

    /**
     * Rows come from the list passed in, which is the activity's wishLists, so the holder's click
     * handler can read and write either name for the same rows.
     */
    public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {
        ArrayList<HashMap<String, String>> Items;
        Context mContext;

        public FilterAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            mContext = context;
            Items = items;
        }

        @Override
        public FilterAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listing_type_items, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try {
                HashMap<String, String> temp = Items.get(position);
                holder.typeName.setText(temp.get("wish_name"));
                // A row with no already_added value throws here; the error is logged and the
                // holder keeps its previous checkbox image.
                if (temp.get("already_added").equalsIgnoreCase("true")) {
                    holder.typeCheckImage.setImageResource(R.drawable.primary_checkbox);
                } else {
                    holder.typeCheckImage.setImageResource(R.drawable.blank_checkbox);
                }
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
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView typeName;
            ImageView typeCheckImage;
            RelativeLayout mainLay;

            public MyViewHolder(View itemView) {
                super(itemView);
                typeName = itemView.findViewById(R.id.typeName);
                mainLay = itemView.findViewById(R.id.mainLay);
                typeCheckImage = itemView.findViewById(R.id.typeCheckImage);
                // The checkbox is shown in this row layout so it can show each list's added state.
                typeCheckImage.setVisibility(View.VISIBLE);
                mainLay.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.mainLay:
                        // Flips the flag and shifts listing_count by one before the server
                        // replies. A non-numeric count throws NumberFormatException, which is not
                        // caught, so the request is not sent. A row with no position is left.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                            break;
                        }
                        if (wishLists.get(getAdapterPosition()).get("already_added").equalsIgnoreCase("true")) {
                            wishLists.get(getAdapterPosition()).put("already_added", "false");
                            wishLists.get(getAdapterPosition()).put("listing_count", Integer.toString(Integer.parseInt(wishLists.get(getAdapterPosition()).get("listing_count")) - 1));
                        } else {
                            wishLists.get(getAdapterPosition()).put("already_added", "true");
                            wishLists.get(getAdapterPosition()).put("listing_count", Integer.toString(Integer.parseInt(wishLists.get(getAdapterPosition()).get("listing_count")) + 1));
                        }
                        // The flip is already done above, so the request carries only the ids.
                        // user_id is included, as in every request on this screen.
                        HashMap<String, String> temp = new HashMap<>();
                        temp.put("user_id", GetSet.getUserId());
                        temp.put("list_id", listId);
                        temp.put("wish_id", Items.get(getAdapterPosition()).get("wish_id"));
                        // The adapter position goes with the request so the response can undo this
                        // exact row.
                        CreateOrAdd("https://api.example/api/addandremovewishlist", getAdapterPosition(), "addorRemove", temp);
                        break;
                }
            }
        }
    }
}
