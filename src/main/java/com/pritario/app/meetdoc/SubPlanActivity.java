/*
 * Shows a vertical list of sub-plan entries for the kind given in the "data" extra, loaded through
 * ApiParsing's getAdminListing, and hands the tapped entry back to the caller as an activity
 * result. Selections are tracked in a working list that is copied from the static subplanarray in
 * onCreate and written back into it only by the apply handler. A tap on a row or its checkbox
 * updates the working list, sets RESULT_OK with the entry's "id" and a name extra, and finishes at
 * once, so one tap ends the screen.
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

/**
 * Implements OnClickListener itself only for the back arrow; the apply button and the rows use
 * their own anonymous listeners.
 */
public class SubPlanActivity extends BaseActivity implements View.OnClickListener {

    RecyclerView recyclerView;
    TextView apply, title;
    ImageView back;
    EditText searchEdit;
    AVLoadingIndicatorView loading;
    RelativeLayout frenchLay, englishLay, arabicLay;
    /**
     * Static, so it belongs to the class rather than to one screen: it outlives each instance and
     * keeps its contents between launches until the apply handler replaces them.
     */
    public static ArrayList<HashMap<String, String>> subplanarray = new ArrayList<HashMap<String, String>>();
    /**
     * Working copy that row clicks add to and remove from, so the shared list is left untouched
     * unless apply copies this back.
     */
    ArrayList<HashMap<String, String>> subplanarraycopy = new ArrayList<HashMap<String, String>>();
    /**
     * Rows that are displayed; the adapter is given this same list object, not a copy.
     */
    ArrayList<HashMap<String, String>> subplandetailList = new ArrayList<HashMap<String, String>>();
    RecyclerViewAdapter adapter;
    /**
     * getStringExtra returns null when the "data" extra is absent, which replaces this empty
     * default.
     */
    String waytype = "";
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
        // Search, title and apply are all hidden, leaving the back arrow as the only toolbar
        // control; the title text set below is therefore not shown.
        searchEdit.setVisibility(View.GONE);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.GONE);
        apply.setVisibility(View.GONE);
        title.setText(getString(R.string.location));
        loading = (AVLoadingIndicatorView) findViewById(R.id.loading);
        loading.setVisibility(View.GONE);

        // The same value is sent to getSubPlan and, in the apply handler, compared with "signup".
        waytype = getIntent().getStringExtra("data");

        // getAdminListing is an inner class of ApiParsing, so it is created through an ApiParsing
        // instance with the ".new" form. Any exception during the fetch leaves subplandetailList
        // empty, and the screen then shows no rows.
        try {
            ApiParsing.getAdminListing objgetadminlisting = (new ApiParsing(SubPlanActivity.this)).new getAdminListing();
            subplandetailList.addAll(objgetadminlisting.getSubPlan(waytype));
        } catch (Exception e) {

        }

        // In right-to-left layouts the back arrow is turned 180 degrees so it points the way back
        // for that reading direction.
        if (MeetDocApplication.isRTL(SubPlanActivity.this))
            back.setRotation(180);
        else
            back.setRotation(0);

        // The working copy is reset and refilled from the shared list, so each opening starts from
        // the last applied selection.
        subplanarraycopy.clear();
        subplanarraycopy.addAll(subplanarray);
        // The adapter holds subplandetailList by reference, so it sees the rows already fetched
        // above.
        adapter = new RecyclerViewAdapter(SubPlanActivity.this, subplandetailList);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(this);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the shared selection with the working copy: clearing first means
                // entries that were removed in the working copy disappear, instead of being
                // merged.
                subplanarray.clear();
                subplanarray.addAll(subplanarraycopy);
                // For the signup flow only, RESULT_OK is set with no data intent.
                if (waytype.equalsIgnoreCase("signup")) {
                    Intent i = new Intent();
                    setResult(RESULT_OK);
                }
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow's id is handled; any other view passed here is ignored.
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;

        }
    }

    /**
     * Every position is reported as TYPE_ITEM, so only MyViewHolder instances are created; the
     * header and footer holders are defined but never built.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        /**
         * Of these three codes, getItemViewType returns only TYPE_ITEM, and onCreateViewHolder
         * returns null for any other type.
         */
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView text;
            ImageView chk;
            CheckBox checkBox;
            LinearLayout listlayout;

            public MyViewHolder(View view) {
                super(view);
                text = (TextView) view.findViewById(R.id.languagetext);
                checkBox = (CheckBox) view.findViewById(R.id.languagecheck);
                chk = (ImageView) view.findViewById(R.id.chk);
                listlayout = (LinearLayout) view.findViewById(R.id.listlayout);

            }

            /**
             * For a view with id R.id.cancel, drops the bound item from Items. The NO_POSITION
             * check skips the removal when the holder is not currently tied to a position, for
             * example during a pending layout, while notifyDataSetChanged still runs.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.cancel:
                        if (getAdapterPosition() != RecyclerView.NO_POSITION)
                            Items.remove(getAdapterPosition());
                        notifyDataSetChanged();
                        break;
                }
            }
        }

        /**
         * Shows the search-style title and hides the plain one as soon as it is built.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView pageTitle, pageTitleSearch;

            public HeaderViewHolder(View view) {
                super(view);
                pageTitle = (TextView) view.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) view.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }

        }

        /**
         * Its spinner is made visible on creation, so a footer row always shows as loading.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {

            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View view) {
                super(view);
                loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> List) {
            this.Items = List;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            // Only TYPE_ITEM is inflated; any other view type falls through and null is returned.
            if (viewType == TYPE_ITEM) {

                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);
                final MyViewHolder holder = new MyViewHolder(view);
                viewHolder = holder;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

            if (viewHolder instanceof MyViewHolder) {

                final MyViewHolder holder = (MyViewHolder) viewHolder;
                // The row label comes from the item's "name" key, and later clicks read the label
                // back rather than the item.
                holder.text.setText(Items.get(position).get("name"));

                if (subplanarray.contains(Items.get(position).get("name"))) {
                    // The tag on chk ("true" or "false") is set along with the checkbox and image;
                    // the row click reads this tag, not the checkbox, to decide whether to add or
                    // remove.
                    holder.checkBox.setChecked(true);
                    holder.chk.setTag("true");
                    holder.chk.setImageResource(R.drawable.primary_checkbox);
                } else {
                    holder.checkBox.setChecked(false);
                    holder.chk.setTag("false");
                    holder.chk.setImageResource(R.drawable.blank_checkbox);
                }

                // A row tap flips the tag and image, adds a one-key map {"name": label} to the
                // working copy on select, and then returns a result and finishes, so the flipped
                // image is seen only briefly.
                holder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> subPlan = new HashMap<String, String>();
                        subPlan.put("name", holder.text.getText().toString());
                        if (holder.chk.getTag().equals("false")) {
                            holder.chk.setTag("true");
                            holder.chk.setImageResource(R.drawable.primary_checkbox);
                            subplanarraycopy.add(subPlan);
                        } else if (holder.chk.getTag().equals("true")) {
                            holder.chk.setImageResource(R.drawable.blank_checkbox);
                            holder.chk.setTag("false");
                            subplanarraycopy.remove(holder.text.getText().toString());
                        }

                        Intent i = new Intent();
                        // position is the value captured when this row was bound, not
                        // getAdapterPosition(), so it stays tied to the item at that index at bind
                        // time.
                        i.putExtra("id", Items.get(position).get("id"));
                        i.putExtra("name", Items.get(position).get("name"));
                        setResult(RESULT_OK, i);
                        finish();
                    }
                });
                // By the time this listener runs, the checkbox has already toggled itself, so
                // isChecked() reports the new state.
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> subPlan = new HashMap<String, String>();
                        subPlan.put("name", holder.text.getText().toString());
                        if (holder.checkBox.isChecked())
                            subplanarraycopy.add(subPlan);
                        else
                            subplanarraycopy.remove(holder.text.getText().toString());
                        Logger.v("languagearray", "====" + subplanarraycopy);

                        Intent i = new Intent();
                        i.putExtra("id", Items.get(position).get("id"));
                        // Unlike the row tap, the "name" extra here is read from the item's
                        // "location" key.
                        i.putExtra("name", Items.get(position).get("location"));
                        setResult(RESULT_OK, i);
                        finish();
                    }
                });

            }
        }

        @Override
        public int getItemCount() {
            // The count equals the number of fetched rows; there is no extra header or footer
            // slot.
            return Items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return TYPE_ITEM;
        }
    }

}
