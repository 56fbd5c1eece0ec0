/*
 * A fragment that shows the signed-in user's liked doctors as a paged, pull-to-refresh list.
 * onActivityCreated wires the views, binds DoctorAdapter to the shared homeArray and asks getList
 * for the first page. The scroll listener asks for later pages and adds a null entry that the
 * adapter draws as a loading row. A swipe refresh clears the list and starts again at offset 0.
 * Together, isLoading, isScroll and refreshing keep a single scroll load or refresh going at once.
 * Tapping a row's heart removes the row at once and then calls likeApi.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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
import org.json.JSONObject;

public class LikedList extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    RecyclerView recyclerView;
    DoctorAdapter adapter;
    /**
     * The adapter holds this same list object, so every add, remove or clear here changes what the
     * RecyclerView shows. A null entry stands for the loading row at the bottom.
     */
    public ArrayList<HashMap<String, String>> homeArray = new ArrayList<>();
    String TAG = "LikedList";

    LinearLayout emptylay;
    TextView nodata, savedTitle, applyTxt;
    AVLoadingIndicatorView loading, loader;
    /**
     * isLoading blocks scroll-triggered loads while true. isScroll marks that the request in
     * flight came from scrolling, so its response must first remove the placeholder row.
     */
    private boolean isLoading, isScroll = false;
    /**
     * With a threshold of 1, a load starts once the last visible position plus one reaches the
     * item count. For example, with 15 items and position 14 visible, 15 <= 15 triggers it.
     */
    private int lastVisibleItem, totalItemCount, visibleThreshold = 1;
    ImageView backImg, galleryBtn;
    RelativeLayout applyLay, bannerLay;
    SwipeRefreshLayout swipeLayout;
    EditText searchEdit;
    /**
     * offsetCnt counts pages and limitCnt is the page size. The offset actually sent is offsetCnt
     * * limitCnt, so the pages start at 0, 15, 30 and so on.
     */
    private int offsetCnt = 0, limitCnt = 15;
    /**
     * Set from the start of getList until its response or error. onRefresh ignores pulls while it
     * is true.
     */
    boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_doctor,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeLayout = getView().findViewById(R.id.swipeLayout);
        recyclerView = getView().findViewById(R.id.recyclerView);
        applyLay = getView().findViewById(R.id.applyLay);
        savedTitle = getView().findViewById(R.id.savedtitle);
        backImg = getView().findViewById(R.id.back);
        galleryBtn = getView().findViewById(R.id.galleryBtn);
        loading = getView().findViewById(R.id.loading);
        searchEdit = getView().findViewById(R.id.search);
        emptylay = getView().findViewById(R.id.nullLay);
        nodata = getView().findViewById(R.id.nodata);
        applyTxt = getView().findViewById(R.id.apply);
        savedTitle.setText(getString(R.string.mydoctor));
        nodata.setText(getString(R.string.nosaved));
        applyTxt.setVisibility(View.GONE);
        searchEdit.setVisibility(View.GONE);
        savedTitle.setVisibility(View.VISIBLE);

        loading.setVisibility(View.VISIBLE);
        // homeArray must be the instance passed to the adapter on the next line. Reassigning it
        // after that would leave the adapter showing the old list.
        homeArray = new ArrayList<>();
        adapter = new DoctorAdapter(getContext(), homeArray);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // isLoading starts true so that scrolling cannot fire a second request before the first
        // page arrives. If the network check fails, no request is sent and it stays true, so
        // paging stays off until a pull-to-refresh.
        offsetCnt = 0;
        isScroll = false;
        isLoading = true;
        if (checkNetwork()) {
            getList(offsetCnt);
        }
        // Must come after setLayoutManager, because ScrollMethod reads the layout manager once
        // when it registers its listener.
        ScrollMethod();
        galleryBtn.setOnClickListener(this);

        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.primary));
        swipeLayout.setOnRefreshListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }

    @Override
    public void onRefresh() {
        // Old rows are cleared at once so the pull shows an empty list. getList(0) also clears on
        // its response, because its offset is 0.
        if (!refreshing) {
            homeArray.clear();
            adapter.notifyDataSetChanged();
            offsetCnt = 0;
            isLoading = true;
            isScroll = false;
            getList(offsetCnt);
        }

    }

    /**
     * Adds the infinite-scroll listener. Each qualifying scroll queues one request, then sets
     * isLoading so that no further request starts until a response clears it.
     */
    public void ScrollMethod() {
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)
                recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager
                        .findLastVisibleItemPosition();
                // checkNetwork is tested last, so thanks to short-circuiting the offline toast
                // only appears when a load would otherwise start.
                if (!isLoading
                        && totalItemCount <= (lastVisibleItem + visibleThreshold) && checkNetwork()) {

                    Log.e("haint", "Load More");
                    // The null entry makes getItemViewType return the loading type for the new
                    // last position.
                    homeArray.add(null);
                    adapter.notifyItemInserted(homeArray.size() - 1);
                    offsetCnt++;// adding one more page to it's offset value..
                    // For example, on the second scroll load offsetCnt is 2 and the offset sent is
                    // 30.
                    int offset = offsetCnt * limitCnt;
                    isScroll = true;
                    // The network is checked before the placeholder is added, so every
                    // placeholder has a request behind it.
                    getList(offset);
                    // Volley delivers the response later, so this flag is already set before the
                    // response callback can clear it.
                    isLoading = true;
                }
            }
        });
    }

    /**
     * offsetcnt is the row offset sent to the server, not a page number. A value of 0 means the
     * result replaces the list instead of extending it.
     */
    private void getList(final int offsetcnt) {
        refreshing = true;
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/getlikes",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Log.d(TAG, "onResponse: likedlist" + isScroll+ response);
                            swipeLayout.setRefreshing(false);
                            refreshing = false;
                            loading.setVisibility(View.GONE);
                            JSONObject object = new JSONObject(response);
                            // The placeholder is always the last entry, because it is added right
                            // before the request. After removing it, homeArray.size() equals its
                            // old index, which is why that value goes to notifyItemRemoved.
                            if (isScroll && homeArray.size() > 0) {
                                homeArray.remove(homeArray.size() - 1);
                                adapter.notifyItemRemoved(homeArray.size());
                            }
                            isScroll = false;
                            // Rows are only added while the fragment still has a view. A response
                            // that arrives after the view is gone changes nothing beyond the flags
                            // above.
                            if (DefensiveClass.optString(object, "status").equalsIgnoreCase("true") && getView() != null) {
                                if (offsetcnt == 0) {
                                    homeArray.clear();
                                }
                                JSONArray itemArray = object.getJSONArray("result");

                                for (int i = 0; i < itemArray.length(); i++) {

                                    HashMap<String, String> map = new HashMap<>();
                                    JSONObject obj = itemArray.getJSONObject(i);
                                    map.put("doctor_id", DefensiveClass.optString(obj, "doctor_id"));
                                    map.put("doctor_name", DefensiveClass.optString(obj, "doctor_name"));
                                    map.put("doctor_image", DefensiveClass.optString(obj, "doctor_image"));
                                    map.put("isliked", DefensiveClass.optString(obj, "isliked"));
                                    map.put("average_rating", DefensiveClass.optString(obj, "average_rating"));
                                    map.put("total_review", DefensiveClass.optString(obj, "total_review"));
                                    // Speciality is kept as raw JSON text and parsed again in
                                    // onBindViewHolder. A missing array throws JSONException,
                                    // which skips the rest of this block.
                                    map.put("speciality", obj.getJSONArray("speciality").toString());
                                    map.put("isVideovisit", DefensiveClass.optString(obj, "isVideovisit"));

                                    homeArray.add(map);
                                }

                                adapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                                // An empty page means there is nothing more to fetch, so isLoading
                                // stays true and scroll paging stops until a refresh resets it.
                                if (itemArray.length() > 0) {
                                    isLoading = false;
                                } else {
                                    isLoading = true;
                                }
                                // The "no saved doctors" layout is shown when the list is still
                                // empty after merging.
                                if (homeArray.size() == 0) {
                                    emptylay.setVisibility(View.VISIBLE);
                                } else {
                                    emptylay.setVisibility(View.GONE);
                                }
                            } else if (DefensiveClass.optString(object, "status").equalsIgnoreCase("error")) {
                                // An error message is shown only if no dialog is already open, so
                                // repeated error responses do not stack dialogs.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                                    MeetDocApplication.disabledDialog(getActivity(), DefensiveClass.optString(object, "message"));
                                }
                            } else {
                                // Any other status also stops paging.
                                isLoading = true;
                            }
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logger.e("Login Error", "Error: " + error.getMessage());
                        // On a failed request, the refresh state and spinner are cleared so a new
                        // pull can start. isLoading is left as it was.
                        swipeLayout.setRefreshing(false);
                        refreshing = false;
                        loading.setVisibility(View.GONE);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // The POST form sends the user id, the row offset, the page size and the language
                // code stored under LangPref, with "en" as the default.
                Map<String, String> params = new HashMap<String, String>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("offset", offsetcnt + "");
                params.put("limit", limitCnt + "");
                params.put("language", getActivity().getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en"));
                Log.e("getParams", "saved" + params.toString());
                return params;
            }
        };
        // A 20-second timeout with zero retries, so the request is sent once.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy
                .DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Posts the doctor id to the like endpoint, where the same call toggles the like. The icon is
     * then set from the server's message: "Liked successfully" gives the filled heart, and any
     * other success message gives the outline.
     */
    private void likeApi(final String isLiked, final String doctorId, final DoctorAdapter.MyViewHolder holder, final int position) {

        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://api.example/api/sendlike",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            Logger.v(TAG, "response=like" + object);

                            String status = DefensiveClass.optString(object, "status");
                            if (status.equalsIgnoreCase("true")) {
                                // getString throws JSONException when "message" is absent, and the
                                // catch below absorbs it.
                                if (object.getString("message").equalsIgnoreCase("Liked successfully")) {
                                    holder.likeImg.setImageResource(R.drawable.liked);
                                } else {
                                    holder.likeImg.setImageResource(R.drawable.like);
                                }
                                // Checked again because the row was already removed before this
                                // request was sent.
                                if (homeArray.size() == 0) {
                                    emptylay.setVisibility(View.VISIBLE);
                                } else {
                                    emptylay.setVisibility(View.GONE);
                                }
                            } else if (status.equalsIgnoreCase("false")) {
                                // Both "false" and "error" statuses show the server's message in
                                // an alert. Any other status is ignored.
                                MeetDocApplication.showDialog(getActivity(), getString(R.string.alert), DefensiveClass.optString(object, "message"));
                            }else if (status.equalsIgnoreCase("error")) {
                                MeetDocApplication.showDialog(getActivity(), getString(R.string.alert), DefensiveClass.optString(object, "message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put(Constants.TAG_USERID, GetSet.getUserId());
                params.put("doctor_id", doctorId);
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        strRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy
                .DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(strRequest);
    }

    /**
     * Items is the fragment's homeArray. Non-null entries are doctor rows keyed by the field names
     * that getList stores, and null entries are loading rows.
     */
    public class DoctorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        ArrayList<HashMap<String, String>> Items;
        private final int VIEW_TYPE_ITEM = 1;
        private final int VIEW_TYPE_LOADING = 2;

        public DoctorAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            if (viewType == VIEW_TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.doctor_listitem, parent, false);
                return new MyViewHolder(view);
            } else if (viewType == VIEW_TYPE_LOADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(LoadingViewHolder.LAYOUT_RES, parent, false);
                return new LoadingViewHolder(view);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof MyViewHolder) {
                Log.e("holdercheck", "-myviewholder" + position);
                final MyViewHolder holder1 = (MyViewHolder) holder;

                // The map's values come from getList, so every key read below is present. What a
                // value contains depends on the server.
                final HashMap<String, String> map = Items.get(position);
                // An empty image URL shows the placeholder drawable directly. Otherwise Picasso
                // shows the same drawable while loading or on failure, and fit().centerCrop()
                // scales the image to the view.
                if (map.get("doctor_image").equalsIgnoreCase("")) {
                    holder1.image.setImageResource(R.drawable.doctorplaceholder);
                } else {
                    Picasso.get().load(map.get("doctor_image")).
                            error(R.drawable.doctorplaceholder).
                            placeholder(R.drawable.doctorplaceholder).fit().centerCrop()
                            .into(holder1.image);
                }
                holder1.name.setText(map.get("doctor_name"));
                holder1.reviewCountTxt.setText(Items.get(position).get("total_review"));
                if (Items.get(position).get("isVideovisit").equalsIgnoreCase("true")) {
                    holder1.videolay2.setVisibility(View.VISIBLE);
                } else {
                    holder1.videolay2.setVisibility(View.GONE);
                }
                // Only the first speciality's name is shown. A parse failure or empty array leaves
                // the text as it was.
                try {
                    if (!map.get("speciality").equalsIgnoreCase("")) {
                        JSONArray array = new JSONArray(map.get("speciality"));
                        if (array.length() > 0) {
                            JSONObject obj = array.getJSONObject(0);
                            String name = obj.getString("name");
                            holder1.speciality.setText(name);
                        }
                    }
                } catch (Exception e) {

                }
                // A row is drawn with a filled heart only when isliked is "true", ignoring case.
                if (map.get("isliked").equalsIgnoreCase("true")) {
                    holder1.likeImg.setImageResource(R.drawable.liked);
                } else {
                    holder1.likeImg.setImageResource(R.drawable.like);
                }

                holder1.total_review.setText(map.get("total_review"));


                // average_rating that does not parse as a float is shown as no rating.
                try {
                    holder1.ratingBar.setRating(Float.parseFloat(map.get("average_rating")));
                } catch (NumberFormatException | NullPointerException e) {
                    holder1.ratingBar.setRating(0);
                }

                // Unliking removes the row before the request goes out, so the screen changes
                // without waiting for the server. likeApi then updates this holder's icon from the
                // reply.
                holder1.likeImg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The map is read before the removal, because removing shifts later
                        // entries down one position.
                        HashMap<String, String> map = Items.get(position);
                        homeArray.remove(position);
                        adapter.notifyDataSetChanged();
                        if (homeArray.size() == 0) {
                            emptylay.setVisibility(View.VISIBLE);
                        } else {
                            emptylay.setVisibility(View.GONE);
                        }

                        likeApi(map.get("isliked"), map.get("doctor_id"), holder1, position);

                    }
                });

            } else if (holder instanceof LoadingViewHolder) {
                final LoadingViewHolder loadingviewholder = (LoadingViewHolder) holder;
            }
        }


        /**
         * The item layout has two variants. This screen hides doctor_item and uses
         * doctor_itemsecond, which is also the only clickable part of the row.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView image, likeImg;
            TextView name, speciality, total_review,reviewCountTxt;
            RatingBar ratingBar;
            RelativeLayout doctor_item, doctor_itemsecond, videolay2;

            CardView mainLay;

            public MyViewHolder(View itemView) {
                super(itemView);
                doctor_item = itemView.findViewById(R.id.doctor_item);
                reviewCountTxt = itemView.findViewById(R.id.total_review2);
                doctor_itemsecond = itemView.findViewById(R.id.doctor_itemsecond);
                videolay2 = itemView.findViewById(R.id.videolay2);

                image = itemView.findViewById(R.id.doctorimage);
                likeImg = itemView.findViewById(R.id.doc_like);
                name = itemView.findViewById(R.id.doc_name);
                speciality = itemView.findViewById(R.id.speciality);
                ratingBar = itemView.findViewById(R.id.average_rat);
                total_review = itemView.findViewById(R.id.total_review);

                doctor_item.setVisibility(View.GONE);
                doctor_itemsecond.setVisibility(View.VISIBLE);

                doctor_itemsecond.setOnClickListener(this);
            }

            /**
             * Reads the adapter's current position at click time, so the right doctor opens even
             * after rows above it have been removed.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.doctor_itemsecond:
                        Intent i = new Intent(getContext(), DoctorDetailsActivity.class);
                        i.putExtra("doctor_id", Items.get(getAdapterPosition()).get("doctor_id"));
                        i.putExtra("name", Items.get(getAdapterPosition()).get("doctor_name"));
                        startActivity(i);
                        break;
                }
            }
        }

        public class LoadingViewHolder extends RecyclerView.ViewHolder {
            /**
             * onCreateViewHolder inflates this layout for the loading view type.
             */
            public static final int LAYOUT_RES = R.layout.layout_loading_item;
            AVLoadingIndicatorView loading;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                loading = itemView.findViewById(R.id.loadingIndicator);
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the loading placeholder while one is present.
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null entry marks the loading row; every other entry is a doctor row.
            return Items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }
    }

    /**
     * A network counts as usable when it is CONNECTED or CONNECTING. When it is not, a toast is
     * shown and false is returned, so every failed check also notifies the user.
     */
    private boolean checkNetwork() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null && (activeNetwork.getState() == NetworkInfo.State.CONNECTED || activeNetwork.getState() == NetworkInfo.State.CONNECTING);
        if (isConnected) {
            Log.v("we are connected", "we are connected");
            return true;
        } else {
            MeetDocApplication.normalToast(getActivity(), getString(R.string.neterror));
            return false;
        }
    }
}
