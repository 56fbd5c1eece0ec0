/*
 * Shows a checklist of languages and lets the user tick several before returning the choice to the
 * caller. The starting selection is read from two public static lists, one holding the selected
 * rows as maps and one holding their ids, which callers share. onCreate copies both lists into
 * instance copies, and ticking or unticking a row changes only those copies. Apply writes the
 * copies back into the static lists and finishes with RESULT_OK. Back leaves the static lists as
 * they were, except that in filter mode it empties them.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritario.app.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageListActivity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    TextView title, apply;
    EditText searchEdit;
    RecyclerView recyclerView;
    RecyclerViewAdapter adapter;
    /**
     * Read from the "wayType" intent extra in onCreate; only the value "filter", compared without
     * case, changes what Back does.
     */
    String waytype = "";
    /**
     * Shared selection read and written across screens; each entry is a language row map, with its
     * id at the same index of languageIdarray.
     */
    public static ArrayList<HashMap<String, String>> languagearray = new ArrayList<HashMap<String, String>>();
    public static ArrayList<String> languageIdarray = new ArrayList<String>();
    /**
     * Working copies that row taps change; the static lists get them only when Apply is pressed.
     */
    ArrayList<HashMap<String, String>> languagearraycopy = new ArrayList<HashMap<String, String>>();
    ArrayList<String> languageIdarraycopy = new ArrayList<String>();
    SwipeRefreshLayout swipeLayout;
    RelativeLayout englishLay, arabicLay, frenchLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.language_list);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        apply = (TextView) findViewById(R.id.apply);
        searchEdit = (EditText) findViewById(R.id.search);
        back.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.language));
        searchEdit.setVisibility(View.GONE);
        swipeLayout.setEnabled(false);
        // In right-to-left layouts the back arrow is turned 180 degrees so that it points the
        // right way.
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }


        // May be null when the extra is missing; the equalsIgnoreCase call in onBackPressed is
        // made on the literal, so a null value just counts as not filter mode.
        waytype = getIntent().getStringExtra("wayType");

        // Work on copies so that leaving without applying keeps the previous selection
        languagearraycopy.clear();
        languagearraycopy.addAll(languagearray);

        languageIdarraycopy.clear();
        languageIdarraycopy.addAll(languageIdarray);

        // The rows come from the language list held by DoctorSignUpActivity, while ticks are
        // tracked separately in the copy lists, so the list shown and the selection are two
        // separate lists.
        adapter = new RecyclerViewAdapter(this, DoctorSignUpActivity.languagedetails);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        back.setOnClickListener(this);
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing before addAll replaces the shared selection instead of appending to it,
                // so the copies become the new full selection.
                languagearray.clear();
                languagearray.addAll(languagearraycopy);
                languageIdarray.clear();
                languageIdarray.addAll(languageIdarraycopy);

                Intent in = new Intent();
                // The result has no data attached; the caller reads the chosen languages from the
                // static lists.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In filter mode leaving with Back removes the whole selection; in other modes the static
        // lists are left untouched and the copied ticks are dropped.
        if ("filter".equalsIgnoreCase(waytype)) {
            languageIdarray.clear();
            languagearray.clear();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back) {
            onBackPressed();
        }
    }

    private String getlanguage() {
        String array = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < languagearray.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", languagearray.get(i));
                jsonArray.put(jsonObject);
            }
            array = jsonArray.toString();
            Logger.v("LANGUAGE ARRY", "  ..------->" + array);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return array;
    }


    public class RecyclerViewAdapter extends RecyclerView.Adapter {

        /**
         * The rows on show; each map supplies "lname" for the label and "id" for the id list.
         */
        private ArrayList<HashMap<String, String>> Items;
        Context context;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> data) {
            this.Items = data;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_ITEM) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.language_list_item, parent, false);

                MyViewHolder hvh = new MyViewHolder(view);

                return hvh;
            }
            // getItemViewType only ever returns TYPE_ITEM, so the branch above handles every row
            // this adapter creates.
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {

            if (holder1 instanceof MyViewHolder) {

                final MyViewHolder holder = (MyViewHolder) holder1;


                holder.text.setText(Items.get(position).get("lname"));

                // A row counts as ticked when any copied selection has the same "lname" ignoring
                // case, so a selected "English" ticks a row labelled "english"; this is rechecked
                // on every bind, so recycled views show the right state.
                boolean recopy = false;
                for (int i = 0; i < languagearraycopy.size(); i++) {
                    if (languagearraycopy.get(i).get("lname").equalsIgnoreCase(Items.get(position).get("lname"))) {
                        recopy = true;
                    }
                }
                if (recopy) {
                    holder.checkBox.setChecked(true);
                    // The image tag "true" or "false" records the row's state for the click
                    // handler, which reads it instead of the CheckBox.
                    holder.chk.setTag("true");
                    holder.chk.setImageResource(R.drawable.primary_checkbox);

                } else {
                    holder.checkBox.setChecked(false);
                    holder.chk.setTag("false");
                    holder.chk.setImageResource(R.drawable.blank_checkbox);
                }


                // The listener is set again on each bind and captures this bind's position, so it
                // acts on the row now shown in this holder.
                holder.listlayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> langstring = new HashMap<String, String>();
                        // The row map itself, not a copy, is what gets added to the selection, so
                        // the selection holds the same map objects as the list shown.
                        langstring = Items.get(position);
                        if (holder.chk.getTag().equals("false")) {
                            holder.chk.setTag("true");
                            holder.chk.setImageResource(R.drawable.primary_checkbox);
                            // Adding the map and its id in the same step keeps the two copy lists
                            // at equal length and in the same order.
                            languagearraycopy.add(langstring);
                            languageIdarraycopy.add(Items.get(position).get("id"));


                        } else if (holder.chk.getTag().equals("true")) {
                            holder.chk.setImageResource(R.drawable.blank_checkbox);
                            holder.chk.setTag("false");
                            // Finds the index of the last copied entry whose "lname" matches this
                            // row, ignoring case, and removes that index from both lists.
                            int k = 0;
                            for (int i = 0; i < languagearraycopy.size(); i++) {
                                if (languagearraycopy.get(i).get("lname").equalsIgnoreCase(langstring.get("lname"))) {
                                    k = i;
                                }
                            }
                            // Both lists are trimmed at the same index because they run in
                            // parallel: with copies [English, Arabic] and ids [1, 2], unticking
                            // Arabic gives k = 1 and leaves [English] and [1].
                            languagearraycopy.remove(k);
                            languageIdarraycopy.remove(k);

                        }
                    }
                });

            }

        }

        @Override
        public int getItemCount() {
            // One row per language; there is no extra header or footer row.
            return Items.size();
        }


        @Override
        public int getItemViewType(int position) {
            // Every position is a plain item, so onCreateViewHolder always inflates
            // language_list_item.
            return TYPE_ITEM;
        }


        /**
         * Holds the views of one row; the adapter reads them when binding and when handling a tap.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            TextView text;
            CheckBox checkBox;
            ImageView chk;
            LinearLayout listlayout;

            public MyViewHolder(View itemView) {
                super(itemView);
                text = (TextView) itemView.findViewById(R.id.languagetext);
                checkBox = (CheckBox) itemView.findViewById(R.id.languagecheck);
                chk = (ImageView) itemView.findViewById(R.id.chk);
                listlayout = (LinearLayout) itemView.findViewById(R.id.listlayout);
            }

            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.cancel) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        Items.remove(getAdapterPosition());
                    notifyDataSetChanged();
                }
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;


            /**
             * Footerview layout
             */
            public FooterViewHolder(View itemView) {
                super(itemView);

                loadingIndicator = (AVLoadingIndicatorView) itemView.findViewById(R.id.loadingIndicator);
                loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            TextView pageTitle,pageTitleSearch;

            public HeaderViewHolder(View itemView) {
                super(itemView);

                pageTitle = (TextView) itemView.findViewById(R.id.pageTitle);
                pageTitleSearch = (TextView) itemView.findViewById(R.id.pageTitleSearch);
                pageTitleSearch.setVisibility(View.VISIBLE);
                pageTitle.setVisibility(View.GONE);
            }
        }
    }
}
