/*
 * Lists the host's listings in a pull-to-refresh list and keeps them in the static listingAry that
 * the editor screens index. The views are bound in onActivityCreated, and every onResume and every
 * pull reloads the list with one POST. The reply replaces the array's contents in place before the
 * static adapter is told to redraw. A row click opens step two with the row's status and index,
 * and the add text opens step one unless the host is blocked.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The host's listings. A row opens ListSpaceStepTwo on its index in listingAry, which the
 * listing editor screens read and update in place; the add button starts a new listing.
 */
public class MyListings extends Fragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared with the listing editor screens, which index it by the position they were given.
     */
    public static ArrayList<HashMap<String, String>> listingAry = new ArrayList<HashMap<String, String>>();
    /**
     * Set while this list is shown, so the editors can refresh it; null otherwise.
     */
    public static RecyclerView.Adapter<?> listingAdapter;
    public static String TAG = "MyListings";
    RecyclerView recyclerView;
    SwipeRefreshLayout swipeLayout;
    TextView title, addTxt, nullLay;
    AVLoadingIndicatorView progress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_listings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are looked up here, after onCreateView, because getView() returns the layout
        // only once it has been created.
        recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
        swipeLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeLayout);
        title = (TextView) getView().findViewById(R.id.title);
        addTxt = (TextView) getView().findViewById(R.id.addTxt);
        nullLay = (TextView) getView().findViewById(R.id.nullLay);
        progress = (AVLoadingIndicatorView) getView().findViewById(R.id.loadingIndicator);
        title.setText(getString(R.string.mylistings_title));
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
        addTxt.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is given listingAry itself, not a copy, so the in-place updates below reach
        // the rows after notifyDataSetChanged.
        listingAdapter = new ListingAdapter(getActivity(), listingAry);
        recyclerView.setAdapter(listingAdapter);
        // The empty message stays hidden until the first reply decides it.
        nullLay.setVisibility(View.GONE);
    }

    /**
     * Reloaded on every resume, so listings added or finished in the editors show up.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The loader shows only when nothing is cached, so otherwise the old rows stay visible
        // while the reload runs.
        if (listingAry.size() == 0) {
            progress.setVisibility(View.VISIBLE);
        }
        getListings();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared along with the view, and set again by a later onActivityCreated.
        listingAdapter = null;
    }

    @Override
    public void onRefresh() {
        // Sends the same request as on resume, and both listeners stop the refresh indicator.
        getListings();
    }

    private void getListings() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://listings.example/api/mylistings",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v("res", "res=" + response);
                        // The reply can arrive after the view is destroyed. Returning leaves the
                        // released views untouched, and listingAry then keeps its old rows.
                        if (getView() == null) {
                            return;
                        }
                        progress.setVisibility(View.GONE);
                        swipeLayout.setRefreshing(false);
                        // Cleared and refilled rather than reassigned, because the adapter and the
                        // editors hold this same list. An index an editor was given then points at
                        // whatever row is now in that place.
                        listingAry.clear();
                        listingAry.addAll(new ApiParsing(getActivity()).getMyListing(response));
                        listingAdapter.notifyDataSetChanged();
                        // Example: a reply with no listings leaves listingAry empty and shows the
                        // empty message.
                        nullLay.setVisibility(listingAry.size() == 0 ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error: " + error.getMessage());
                if (getView() == null) {
                    return;
                }
                progress.setVisibility(View.GONE);
                swipeLayout.setRefreshing(false);
                // Earlier rows are kept on failure, and the empty message shows only when the list
                // holds no rows.
                nullLay.setVisibility(listingAry.size() == 0 ? View.VISIBLE : View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", GetSet.getUserId());
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // 20000 ms timeout with zero retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addTxt) {
            MeetDocApplication.preventMultipleClick(addTxt);
            // A blocked host gets a toast instead of the add flow.
            if (Constants.isHostBlocked) {
                MeetDocApplication.normalToast(getContext(), getString(R.string.host_access));
            } else {
                startActivity(new Intent(getActivity(), ListSpaceStepOne.class));
            }
        }
    }

    /**
     * Binds each map of listingAry to a row. As an inner class it uses the fragment's getString
     * and getActivity.
     */
    public class ListingAdapter extends RecyclerView.Adapter<ListingAdapter.MyViewHolder> {
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public ListingAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_listing_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            HashMap<String, String> item = Items.get(position);
            // Each row needs the list_name, status and image_org keys, since get on a missing key
            // returns null and equals would then throw. An empty name shows the untitled text.
            holder.listName.setText(item.get("list_name").equals("") ? getString(R.string.mylistings_untitled) : item.get("list_name"));
            // Any status other than "completed", in any letter case, shows as incomplete.
            holder.listStatus.setText(item.get("status").equalsIgnoreCase("completed") ? getString(R.string.completed) : getString(R.string.incomplete));
            if (item.get("image_org").equals("")) {
                holder.listImage.setImageResource(R.mipmap.app_icon);
            } else {
                // Picasso loads the image scaled and cropped to fit the view, with the app icon
                // shown while it loads.
                Picasso.get().load(item.get("image_org")).placeholder(R.mipmap.app_icon).fit().centerCrop().into(holder.listImage);
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView listImage;
            TextView listName, listStatus;

            public MyViewHolder(View itemView) {
                super(itemView);
                listImage = itemView.findViewById(R.id.listImage);
                listName = itemView.findViewById(R.id.listName);
                listStatus = itemView.findViewById(R.id.listStatus);
                itemView.setOnClickListener(this);
            }

            /**
             * The editor takes "completed" or "incomplete" with the row's index in listingAry.
             */
            @Override
            public void onClick(View v) {
                int position = getAdapterPosition();
                // getAdapterPosition is NO_POSITION while the adapter is mid-update, for example
                // just after notifyDataSetChanged, and such taps are ignored.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ListSpaceStepTwo.class);
                // Any status other than "completed" is sent as "incomplete", the two values the
                // editor matches.
                intent.putExtra("status", Items.get(position).get("status").equalsIgnoreCase("completed") ? "completed" : "incomplete");
                intent.putExtra("position", position);
                startActivity(intent);
            }
        }
    }
}
