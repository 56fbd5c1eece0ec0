/*
 * Shows a fixed set of six medicine timing choices as a multi-select list and writes the chosen
 * ones back to the shared static directionArray. On create, the screen copies directionArray into
 * a working list, directionarraycopy, and binds the six id/name entries to the adapter. The
 * adapter marks each row by looking up its id in that working list. Tapping a row flips its
 * checkbox image and adds the entry to the working list or removes it. The static list is replaced
 * only when Apply is pressed with at least one choice, and the Back button does not copy anything.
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

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class MedicineDirectionList extends BaseActivity implements View.OnClickListener {
    /**
     * Binds each entry of Items as one row. A row counts as selected while an entry with the same
     * id, compared ignoring case, is in the activity's directionarraycopy, which both binding and
     * taps read and change.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter {
        /**
         * View-type codes. getItemViewType returns TYPE_ITEM (1) for every position, and that is
         * the value onCreateViewHolder inflates a row for.
         */
        private static final int TYPE_FOOTER = 2;
        private static final int TYPE_HEADER = 0;
        private static final int TYPE_ITEM = 1;
        /**
         * Rows to show, each a map with "id" and "name" keys. The constructor assigns the caller's
         * list reference, so this field and the activity's directionDetails are the same list.
         */
        private ArrayList<HashMap<String, String>> Items;
        Context context;

        public RecyclerViewAdapter(Context context, ArrayList<HashMap<String, String>> arrayList) {
            this.Items = arrayList;
            this.context = context;
        }

        public int getItemCount() {
            return this.Items.size();
        }

        public int getItemViewType(int i) {
            return TYPE_ITEM;
        }

        /**
         * Rebuilds the selected state from directionarraycopy on every bind instead of keeping it
         * in the holder, because a recycled holder still carries the previous row's tag and
         * images.
         */
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            if (viewHolder instanceof MyViewHolder) {
                MyViewHolder myViewHolder = (MyViewHolder) viewHolder;
                boolean selected = false;
                myViewHolder.text.setText(this.Items.get(position).get("name"));
                // Scans the whole working list. For example, if it holds "Before lunch" and "After
                // Dinner", the row whose id is "after dinner" in any letter case is shown checked.
                for (int i2 = 0; i2 < MedicineDirectionList.this.directionarraycopy.size(); i2++) {
                    if (MedicineDirectionList.this.directionarraycopy.get(i2).get("id").equalsIgnoreCase(this.Items.get(position).get("id"))) {
                        selected = true;
                    }
                }
                if (selected) {
                    myViewHolder.checkBox.setChecked(true);
                    // The ImageView's tag, "true" or "false", records the state on screen. The
                    // click handler reads it to decide whether to add or remove the entry.
                    myViewHolder.chk.setTag("true");
                    myViewHolder.chk.setImageResource(R.drawable.primary_checkbox);
                } else {
                    myViewHolder.checkBox.setChecked(false);
                    myViewHolder.chk.setTag("false");
                    myViewHolder.chk.setImageResource(R.drawable.blank_checkbox);
                }
                // Copies into final locals so the anonymous listener can capture the position and
                // holder bound here.
                final int itemPosition = position;
                final MyViewHolder holder = myViewHolder;
                // A tap changes only the tag and the chk image. The CheckBox is set again from the
                // working list at the next bind.
                myViewHolder.listlayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        HashMap<String, String> item = RecyclerViewAdapter.this.Items.get(itemPosition);
                        // Tag "false" means the row was unchecked. A new map with the row's id and
                        // name is appended, so the working list holds its own maps rather than the
                        // adapter's.
                        if (holder.chk.getTag().equals("false")) {
                            holder.chk.setTag("true");
                            holder.chk.setImageResource(R.drawable.primary_checkbox);
                            hashMap = new HashMap<>();
                            hashMap.put("id", RecyclerViewAdapter.this.Items.get(itemPosition).get("id"));
                            hashMap.put("name", RecyclerViewAdapter.this.Items.get(itemPosition).get("name"));
                            MedicineDirectionList.this.directionarraycopy.add(hashMap);
                        } else if (holder.chk.getTag().equals("true")) {
                            holder.chk.setImageResource(R.drawable.blank_checkbox);
                            holder.chk.setTag("false");
                            // -1 means no entry with this id was found.
                            int i = -1;
                            // Finds the last entry with a matching id. If none matches, nothing is
                            // removed.
                            for (int i2 = 0; i2 < MedicineDirectionList.this.directionarraycopy.size(); i2++) {
                                if (MedicineDirectionList.this.directionarraycopy.get(i2).get("id").equalsIgnoreCase(item.get("id"))) {
                                    i = i2;
                                }
                            }
                            if (i >= 0)
                                MedicineDirectionList.this.directionarraycopy.remove(i);
                        }
                    }
                });
            }
        }

        /**
         * Only view type 1 gets a row. It is inflated without attaching to the parent, as
         * RecyclerView requires.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            if (i == 1) {
                return new MyViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.language_list_item, viewGroup, false));
            }
            return null;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            AVLoadingIndicatorView loadingIndicator;

            public FooterViewHolder(View view) {
                super(view);
                this.loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
                this.loadingIndicator.setVisibility(View.VISIBLE);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            TextView pageTitle;
            TextView pageTitleSearch;

            public HeaderViewHolder(View view) {
                super(view);
                this.pageTitle = (TextView) view.findViewById(R.id.pageTitle);
                this.pageTitleSearch = (TextView) view.findViewById(R.id.pageTitleSearch);
                this.pageTitleSearch.setVisibility(View.VISIBLE);
                this.pageTitle.setVisibility(View.GONE);
            }
        }

        public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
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

            /**
             * When a view with the cancel id is clicked, removes the row at the holder's current
             * adapter position. The removal is skipped when the holder has no position, and the
             * whole list is refreshed either way.
             */
            public void onClick(View view) {
                if (view.getId() == R.id.cancel) {
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        RecyclerViewAdapter.this.Items.remove(getAdapterPosition());
                    RecyclerViewAdapter.this.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Static, so the chosen directions outlive this screen. It is copied into the working list on
     * create and overwritten only by Apply.
     */
    public static ArrayList<HashMap<String, String>> directionArray = new ArrayList();
    RecyclerViewAdapter adapter;
    TextView apply;
    ImageView backImg;
    /**
     * The six fixed choices shown as rows, in display order.
     */
    ArrayList<HashMap<String, String>> directionDetails = new ArrayList();
    /**
     * Working selection changed by row taps. It is kept apart from directionArray so a selection
     * can be dropped without being applied.
     */
    ArrayList<HashMap<String, String>> directionarraycopy = new ArrayList();
    RecyclerView recyclerView;
    EditText searchEdit;
    TextView title;

    /**
     * Order matters: directionArray is copied into directionarraycopy before the adapter is
     * created, so the first bind already shows the previous selection.
     */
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
        this.searchEdit.setVisibility(View.GONE);
        this.title.setVisibility(View.VISIBLE);
        this.backImg.setVisibility(View.VISIBLE);
        this.title.setText(getResources().getString(R.string.direction));
        // In right-to-left layouts the back arrow is turned 180 degrees so it points the other
        // way.
        if (MeetDocApplication.isRTL(this)) {
            this.backImg.setRotation(180.0f);
        } else {
            this.backImg.setRotation(0.0f);
        }
        HashMap<String, String> hashMap = new HashMap<>();
        // The id is a fixed English key used for matching and stored in the selection, while name
        // is the localized label shown. Changing an id string stops it matching selections already
        // stored under the old id.
        hashMap.put("id", "Before Breakfast");
        hashMap.put("name", getResources().getString(R.string.bfrbreakfast));
        this.directionDetails.add(hashMap);
        hashMap = new HashMap<>();
        hashMap.put("id", "After Breakfast");
        hashMap.put("name", getResources().getString(R.string.aftbreakfast));
        this.directionDetails.add(hashMap);
        hashMap = new HashMap<>();
        hashMap.put("id", "Before lunch");
        hashMap.put("name", getResources().getString(R.string.bfrlunch));
        this.directionDetails.add(hashMap);
        hashMap = new HashMap<>();
        hashMap.put("id", "After lunch");
        hashMap.put("name", getResources().getString(R.string.aftlunch));
        this.directionDetails.add(hashMap);
        hashMap = new HashMap<>();
        hashMap.put("id", "Before Dinner");
        hashMap.put("name", getResources().getString(R.string.bfrdinner));
        this.directionDetails.add(hashMap);
        hashMap = new HashMap<>();
        hashMap.put("id", "After Dinner");
        hashMap.put("name", getResources().getString(R.string.aftdinner));
        this.directionDetails.add(hashMap);
        // Clearing first makes the working list an exact copy of directionArray.
        this.directionarraycopy.clear();
        this.directionarraycopy.addAll(directionArray);
        this.adapter = new RecyclerViewAdapter(this, this.directionDetails);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
        this.apply.setOnClickListener(this);
        this.backImg.setOnClickListener(this);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.apply:
                // Apply needs at least one selection. With none, a toast asks for a choice and the
                // screen stays open.
                if (this.directionarraycopy.size() > 0) {
                    // Replaces the static list's contents in place instead of assigning a new
                    // list, so every holder of that list reference sees the new contents.
                    directionArray.clear();
                    directionArray.addAll(this.directionarraycopy);
                    Intent intent = new Intent();
                    // No data is attached because the result is passed through the static
                    // directionArray.
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.choose_atleast_one), Toast.LENGTH_LONG).show();
                return;
            case R.id.back:
                onBackPressed();
                return;
            default:
                return;
        }
    }
}
