/*
 * Shows the patient home screen: a two-column grid of specialities fetched from the server, a
 * search entry and links to the spaces, trips and space-messages screens. Tapping a speciality, or
 * picking one in HomeSearchView, opens SearchDoctors with that speciality's id and name; the
 * search result comes back through the static SearchDoctors.fromSearch flag and
 * Constants.searchData, consumed in onResume. Every navigation casts the host to UserMainActivity
 * and swaps fragments with switchContent, so this fragment only works inside that activity.
 * Spaces, trips and messages are gated by loginIfGuest.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Patient home: the speciality grid, a search entry (HomeSearchView) and links to the spaces
 * screens. A speciality opens SearchDoctors inside UserMainActivity.
 */
public class HomeFragment extends Fragment implements View.OnClickListener {
    String TAG = "HomeFragment";
    RecyclerView recyclerView;
    AVLoadingIndicatorView loading;
    LinearLayout emptylay;
    TextView searchTxt, spacesTxt, tripsTxt, spaceMessagesTxt;
    /**
     * Shared with SpecialityAdapter: getList refills this same list and the adapter reads it on
     * bind and on tap.
     */
    ArrayList<HashMap<String, String>> specialityList = new ArrayList<>();
    SpecialityAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.home_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up here, after onCreateView has inflated the layout that getView
        // returns.
        recyclerView = getView().findViewById(R.id.recyclerView);
        loading = getView().findViewById(R.id.loading);
        emptylay = getView().findViewById(R.id.nullLay);
        searchTxt = getView().findViewById(R.id.searchTxt);
        spacesTxt = getView().findViewById(R.id.spacesTxt);
        tripsTxt = getView().findViewById(R.id.tripsTxt);
        spaceMessagesTxt = getView().findViewById(R.id.spaceMessagesTxt);
        // TripFragment sends a doctor back through switchToHomeDoctor, which needs
        // DoctorMainActivity, so trips are offered here to patients and guests only.
        if ("doctor".equalsIgnoreCase(GetSet.getUserType())) {
            tripsTxt.setVisibility(View.GONE);
        }
        emptylay.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        // A fresh list is made before the adapter, so the adapter and the response handler share
        // this one instance each time the view is rebuilt.
        specialityList = new ArrayList<>();
        adapter = new SpecialityAdapter(getContext(), specialityList);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        recyclerView.setAdapter(adapter);
        searchTxt.setOnClickListener(this);
        spacesTxt.setOnClickListener(this);
        tripsTxt.setOnClickListener(this);
        spaceMessagesTxt.setOnClickListener(this);
        getList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // HomeSearchView leaves the picked speciality in Constants.searchData.
        if (SearchDoctors.fromSearch) {
            SearchDoctors.fromSearch = false;
            openDoctors(Constants.searchData.get("id"),
                    Constants.searchData.get("name"));
        }
    }

    @Override
    public void onClick(View v) {
        // The host must be UserMainActivity; every branch below needs it.
        UserMainActivity activity = (UserMainActivity) getActivity();
        switch (v.getId()) {
            case R.id.searchTxt:
                MeetDocApplication.preventMultipleClick(searchTxt);
                Intent intent = new Intent(getActivity(), HomeSearchView.class);
                intent.putExtra("wayType", "home");
                intent.putExtra("speciality_id", "");
                startActivity(intent);
                break;
            case R.id.spacesTxt:
                MeetDocApplication.preventMultipleClick(spacesTxt);
                // The spaces screens send and compare the user id, so guests log in first.
                if (activity.loginIfGuest())
                    break;
                SearchFragment searchFragment = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", "traverse");
                searchFragment.setArguments(bundle);
                activity.switchContent(searchFragment);
                break;
            case R.id.tripsTxt:
                MeetDocApplication.preventMultipleClick(tripsTxt);
                // loginIfGuest returning true ends the tap; the fragment is swapped in only when
                // it returns false.
                if (!activity.loginIfGuest())
                    activity.switchContent(new TripFragment());
                break;
            case R.id.spaceMessagesTxt:
                MeetDocApplication.preventMultipleClick(spaceMessagesTxt);
                if (!activity.loginIfGuest())
                    activity.switchContent(new MessageFragment());
                break;
        }
    }

    /**
     * Passes the speciality on as fragment arguments; both the grid and the search result come
     * through here.
     */
    private void openDoctors(String id, String name) {
        SearchDoctors searchDoctors = new SearchDoctors();
        Bundle bundle = new Bundle();
        bundle.putString("speciality_id", id);
        bundle.putString("speciality_name", name);
        searchDoctors.setArguments(bundle);
        ((UserMainActivity) getActivity()).switchContent(searchDoctors);
    }

    private void getList() {
        // The language is read once while building the request and captured so getParams can use
        // it.
        final String language = getContext().getSharedPreferences("LangPref", Context.MODE_PRIVATE).getString("language_code", "en");
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://clinic-api.example/api/getspecialitylist",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger.v(TAG, "res=" + response);
                        try {
                            // The spinner is hidden first so it goes away even when parsing below
                            // throws.
                            loading.setVisibility(View.GONE);
                            JSONObject res = new JSONObject(response);
                            String status = DefensiveClass.optString(res, "status");
                            // "true" replaces the list, "error" shows a dialog, and any other
                            // status leaves the list as it was.
                            if (status.equalsIgnoreCase("true")) {
                                specialityList.clear();
                                // A missing "result" array throws into the catch, which also skips
                                // the empty-layout update below.
                                JSONArray result = res.getJSONArray("result");
                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject object = result.getJSONObject(i);
                                    HashMap<String, String> speciality = new HashMap<>();
                                    speciality.put("id", DefensiveClass.optString(object, "id"));
                                    speciality.put("name", DefensiveClass.optString(object, "name"));
                                    specialityList.add(speciality);
                                }
                                adapter.notifyDataSetChanged();
                            } else if (status.equalsIgnoreCase("error")) {
                                // The check keeps a second dialog from stacking over one already
                                // showing.
                                if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing())
                                    MeetDocApplication.disabledDialog(getActivity(), DefensiveClass.optString(res, "message"));
                            }
                            // Runs for every parsed status, so an "error" answer with no loaded
                            // specialities also shows the empty layout.
                            emptylay.setVisibility(specialityList.size() == 0 ? View.VISIBLE : View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.e(TAG, "Error: " + error.getMessage());
                loading.setVisibility(View.GONE);
                // A network failure shows the empty layout; the grid keeps whatever it held.
                emptylay.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("illness_id", "0");
                params.put("hospital_id", "0");
                // The language captured above; illness_id and hospital_id go as "0".
                params.put("language", language);
                return params;
            }
        };
        // 20-second timeout, no retries.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(postRequest);
    }

    public class SpecialityAdapter extends RecyclerView.Adapter<SpecialityAdapter.MyViewHolder> {
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public SpecialityAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_speciality_item, parent, false));
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Only the name is shown; the id is read from Items when the cell is tapped.
            holder.name.setText(Items.get(position).get("name"));
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView name;

            public MyViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition gives NO_POSITION while the list is changing, and such taps
                // are ignored rather than indexing Items.
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    openDoctors(Items.get(position).get("id"), Items.get(position).get("name"));
                }
            }
        }
    }
}
