/*
 * Builds a fixed list of seven medicine frequencies, each pairing the English phrase sent to the
 * server with its localized label, and lets the user tick exactly one. The choice lives in the
 * activity's frequencyId and frequencyName fields: onCreate seeds them from the frequency_id
 * extra, row taps in the adapter overwrite them, and binding reads them to draw the tick. Apply
 * hands those two fields back to the caller, so it refuses to finish until a row has been picked.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen for picking one medicine frequency. The extra frequency_id marks the current choice;
 * Apply returns RESULT_OK with the chosen "id" (the English phrase stored by the server) and
 * "name" (its label).
 */
public class FrequencyList extends BaseActivity implements View.OnClickListener {
    /**
     * Rows keep no selected flag of their own; each bind compares its id with the outer activity's
     * frequencyId, so the tick always follows that one field.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
            this.Items = arrayList;
            this.context = context;
        }

        public int getItemCount() {
            return this.Items.size();
        }

        /**
         * onCreateViewHolder only ever builds MyViewHolder, so this check always passes here.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
                final HashMap<String, String> item = this.Items.get(position);
                myViewHolder.text.setText(item.get("name"));
                // With frequencyId still "" no row matches and nothing is ticked; ids come from
                // the fixed array, so item.get("id") is never null.
                if (item.get("id").equalsIgnoreCase(FrequencyList.this.frequencyId)) {
                    // Both the hidden CheckBox and the visible image are set in each branch
                    // because recycled holders keep the previous row's state.
                    myViewHolder.checkBox.setChecked(true);
                    myViewHolder.chk.setImageResource(R.drawable.primary_checkbox);
                } else {
                    myViewHolder.checkBox.setChecked(false);
                    myViewHolder.chk.setImageResource(R.drawable.blank_checkbox);
                }
                // One choice only: a tap moves the tick to this row.
                myViewHolder.listlayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // These writes are what Apply later returns; the tap alone does not close
                        // the screen.
                        FrequencyList.this.frequencyId = item.get("id");
                        FrequencyList.this.frequencyName = item.get("name");
                        // Rebinding every row clears the old tick and draws the new one, e.g.
                        // tapping "At bedtime" after "Once Daily" moves the tick between them.
                        notifyDataSetChanged();
                    }
                });
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // The language-list row layout is reused, hence the language* view ids in
            // MyViewHolder.
            return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_list_item, viewGroup, false));
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            ImageView chk;
            LinearLayout listlayout;
            TextView text;

            public MyViewHolder(View view) {
                super(view);
                this.text = (TextView) view.findViewById(R.id.languagetext);
                this.checkBox = (CheckBox) view.findViewById(R.id.languagecheck);
                this.chk = (ImageView) view.findViewById(R.id.chk);
                this.listlayout = (LinearLayout) view.findViewById(R.id.listlayout);
            }
        }
    }

    RecyclerViewAdapter adapter;
    TextView apply;
    ImageView backImg;
    ArrayList<HashMap<String, String>> frequencyDetails = new ArrayList();
    /**
     * "" means nothing chosen yet; onClick checks for exactly this value before returning a
     * result.
     */
    String frequencyId = "", frequencyName = "";
    RecyclerView recyclerView;
    EditText searchEdit;
    TextView title;

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.language_list);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.primary));
        }
        this.title = (TextView) findViewById(R.id.title);
        this.apply = (TextView) findViewById(R.id.apply);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        this.searchEdit = (EditText) findViewById(R.id.search);
        this.backImg = (ImageView) findViewById(R.id.back);
        // The shared layout carries a search box; it is hidden because this list is fixed and
        // short.
        this.searchEdit.setVisibility(View.GONE);
        this.title.setVisibility(View.VISIBLE);
        this.backImg.setVisibility(View.VISIBLE);
        this.title.setText(getResources().getString(R.string.freq));
        // Mirrors the back arrow in right-to-left locales.
        if (MeetDocApplication.isRTL(this)) {
            this.backImg.setRotation(180.0f);
        } else {
            this.backImg.setRotation(0.0f);
        }
        // The "id" values are the English phrases MeetDocApplication.getFrequency knows; the
        // "name" values are their localized labels.
        String[] ids = {"Once Daily", "Twice Daily", "Three times daily", "Four times daily", "Alternate days", "At bedtime", "When the pain is severe"};
        for (String id : ids) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("id", id);
            hashMap.put("name", MeetDocApplication.getFrequency(this, id));
            this.frequencyDetails.add(hashMap);
            // getStringExtra returns null when the extra is absent, and equalsIgnoreCase(null) is
            // false, so no row is preselected; a value such as "twice daily" still matches "Twice
            // Daily".
            if (id.equalsIgnoreCase(getIntent().getStringExtra("frequency_id"))) {
                this.frequencyId = id;
                // The label is taken from the row map so the returned name matches what the list
                // shows.
                this.frequencyName = hashMap.get("name");
            }
        }
        this.adapter = new RecyclerViewAdapter(this, this.frequencyDetails);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.apply.setOnClickListener(this);
        this.backImg.setOnClickListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply:
                // Without a choice the screen stays open and only shows a toast.
                if (!this.frequencyId.equals("")) {
                    Intent intent = new Intent();
                    intent.putExtra("id", this.frequencyId);
                    intent.putExtra("name", this.frequencyName);
                    setResult(RESULT_OK, intent);
                    finish();
                    return;
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_atleast_one), Toast.LENGTH_LONG).show();
                return;
            case R.id.back:
                // Back leaves without calling setResult, so no id or name is delivered.
                onBackPressed();
                return;
            default:
                return;
        }
    }
}
