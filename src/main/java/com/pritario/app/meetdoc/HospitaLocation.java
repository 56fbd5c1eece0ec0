/*
 * Shows a list of locations obtained through ApiParsing.getAdminListing for the key passed in the
 * "data" extra, and hands the tapped location back to the caller. The list is filled synchronously
 * in onCreate, so no loading indicator is shown. The static locationArray holds the selected
 * locations shared by all instances; binding checks it to decide which rows appear checked, and
 * the apply handler copies the working selection locationarraycopy back into it. Tapping a row or
 * its checkbox toggles that row's mark, updates locationarraycopy, and finishes with RESULT_OK and
 * an intent carrying the row's "id" and "location".
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.JsonParsing.ApiParsing;
import com.pritario.app.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HospitaLocation extends BaseActivity implements View.OnClickListener {

    ImageView back;
    TextView title,apply;
    RelativeLayout arabicLay, englishLay, frenchLay;
    RecyclerView recyclerView;
    EditText searchEdit;
    RecyclerViewAdapter adapter;
    /**
     * Working selection: seeded from locationArray in onCreate, edited by row clicks and committed
     * to locationArray by apply.
     */
    ArrayList<HashMap<String, String>> locationarraycopy = new ArrayList<HashMap<String, String>>();
    ArrayList<HashMap<String, String>> locationDetailList = new ArrayList<HashMap<String, String>>();
    /**
     * Static, so it outlives the activity and is shared by every instance; onBindViewHolder tests
     * each row's "location" value against its contents.
     */
    public static ArrayList<HashMap<String, String>> locationArray = new ArrayList<>();
    AVLoadingIndicatorView loading;
    String waytype="";
    String TAG = getClass().getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        apply = (TextView) findViewById(R.id.apply);
        searchEdit = (EditText) findViewById(R.id.search);
        // The search box is hidden, so this screen does no filtering.
        searchEdit.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        apply.setVisibility(View.GONE);
        title.setText(getString(R.string.location));
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);

        if (MeetDocApplication.isRTL(this)){
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }

        // Hidden straight away because the list is built synchronously below rather than by a
        // network request.
        loading.setVisibility(View.GONE);
        // The "data" extra selects which locations getLocations returns and is compared with
        // "signup" in the apply handler.
        waytype = getIntent().getStringExtra("data");

        // Any exception during parsing is swallowed, leaving locationDetailList empty and the
        // screen showing no rows.
        try {
            ApiParsing parsing = new ApiParsing(this);
            ApiParsing.getAdminListing getadminlistings = parsing.new getAdminListing();
            locationDetailList.addAll(getadminlistings.getLocations(waytype));
        } catch (Exception e) {

        }
        // Seeds the working selection from the shared static one before any row is tapped.
        locationarraycopy.clear();
        locationarraycopy.addAll(locationArray);

        // The adapter receives locationDetailList itself, not a copy.
        adapter = new RecyclerViewAdapter(this, locationDetailList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        back.setOnClickListener(this);

        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Commits the working selection to the static list; for "signup" the caller also
                // gets RESULT_OK, with no data in the result.
                locationArray.clear();
                locationArray.addAll(locationarraycopy);
                String locationsJson = getLocationsJson();

                if (waytype.equalsIgnoreCase("signup")) {
                    Intent in = new Intent();
                    setResult(RESULT_OK);
                }

                finish();
            }
        });



    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            onBackPressed();

        }
    }

    /**
     * Builds a JSON array with one object per entry in locationArray, each holding that entry
     * under "name"; for example two selected entries give a two-element array. Any exception is
     * printed and the method returns an empty string.
     */
    private String getLocationsJson() {
        String json = "";
        try {
            JSONArray arraydata = new JSONArray();
            for (int i = 0; i < locationArray.size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("name", locationArray.get(i));
                arraydata.put(obj);
            }
            json = arraydata.toString();
            Logger.v("LANGUAGE ARRY", "  ..------->" + json);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Adapter that renders one row per map, labelled with its "location" value, with a checkbox
     * reflecting the shared static selection.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        /**
         * Same list object as locationDetailList.
         */
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> Text) {
            Items = Text;
            this.context = context;
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView text;
            ImageView chk;
            LinearLayout listlayout;
            CheckBox checkBox;

            public MyViewHolder(View view) {
                super(view);
                text = (TextView) view.findViewById(R.id.languagetext);
                checkBox = (CheckBox) view.findViewById(R.id.languagecheck);
                chk=(ImageView)view.findViewById(R.id.chk);
                listlayout = (LinearLayout) view.findViewById(R.id.listlayout);
            }

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.cancel:
                        // getAdapterPosition returns NO_POSITION (-1) once the holder has been
                        // detached from the adapter, and remove(-1) would throw, so removal is
                        // skipped then.
                        if (getAdapterPosition() != RecyclerView.NO_POSITION)
                            Items.remove(getAdapterPosition());
                        notifyDataSetChanged();
                        break;
                }
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle,pageTitleSearch;
            public HeaderViewHolder(View view) {
                super(view);
                pageTitle = (TextView) view.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) view.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View view) {
                super(view);
                loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView;
            if (viewType == TYPE_ITEM) {
                itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
                return new MyViewHolder(itemView);
            }
            return null;

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position1) {
            if (holder instanceof MyViewHolder) {
                final int position = position1;
                final MyViewHolder holder1 = (MyViewHolder) holder;
                holder1.text.setText(Items.get(position).get("location"));

                // Both the CheckBox and the chk tag and image are reset on every bind, because
                // holders are reused and would otherwise keep another row's state; the row click
                // reads the chk tag.
                if (locationArray.contains(Items.get(position).get("location"))) {
                    holder1.checkBox.setChecked(true);
                    holder1.chk.setTag("true");
                    holder1.chk.setImageResource(R.drawable.primary_checkbox);
                } else {
                    holder1.checkBox.setChecked(false);
                    holder1.chk.setTag("false");
                    holder1.chk.setImageResource(R.drawable.blank_checkbox);
                }

                holder1.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HashMap<String, String> itemList = new HashMap<>();
                        // The working selection receives a map holding the row's displayed text
                        // under "name".
                        itemList.put("name",holder1.text.getText().toString());
                        // The tag set during binding decides the direction: "false" marks the row
                        // and adds it, "true" unmarks it and removes it.
                        if (holder1.chk.getTag().equals("false")) {
                            holder1.chk.setTag("true");
                            holder1.chk.setImageResource(R.drawable.primary_checkbox);
                            locationarraycopy.add(itemList);
                        }else if (holder1.chk.getTag().equals("true")){

                            holder1.chk.setImageResource(R.drawable.blank_checkbox);
                            holder1.chk.setTag("false");
                            locationarraycopy.remove(holder1.text.getText().toString());
                        }

                        // Whichever direction the toggle went, this row's id and location are
                        // returned and the activity closes, so one tap ends the selection.
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("id", Items.get(position).get("id"));
                        resultIntent.putExtra("name", Items.get(position).get("location"));
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                });

                holder1.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HashMap<String, String> itemList = new HashMap<>();
                        itemList.put("name",holder1.text.getText().toString());
                        // A CheckBox has already flipped its checked state when its click listener
                        // runs, so isChecked gives the new state.
                        if (holder1.checkBox.isChecked()) {
                            locationarraycopy.add(itemList);
                        }else {
                            locationarraycopy.remove(holder1.text.getText().toString());
                        }

                        Logger.v("languagearray","===="+locationarraycopy);

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("id", Items.get(position).get("id"));
                        resultIntent.putExtra("name", Items.get(position).get("location"));
                        setResult(RESULT_OK, resultIntent);
                        finish();
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared locationDetailList, which is filled once in onCreate.
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Every position is an item row, so onCreateViewHolder always takes its TYPE_ITEM
            // branch.
            return TYPE_ITEM;
        }

    }

}
