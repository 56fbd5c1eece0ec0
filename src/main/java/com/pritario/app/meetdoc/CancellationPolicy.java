/*
 * Shows one of four detail screens chosen by the "from" intent extra: cancellation text, house
 * rules text, an amenities list or a safety features list. onCreate reads the extra and starts
 * with the loading indicator visible and the title and list hidden. Each branch then switches on
 * the views it needs. The two text modes fill rulesText from the "rules" extra. The two list modes
 * read a list of string maps from the Constants.TAG_DATA extra into datas and hand it to
 * setAdapter. The back arrow finishes the activity.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.JsonParsing.Constants;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class CancellationPolicy extends BaseActivity implements View.OnClickListener {
    ImageView back;
    RecyclerView recyclerView;
    LinearLayoutManager linearLayoutManager;
    /**
     * Rows for the amenities and safety modes. Those branches replace this empty list with the one
     * from the intent, so the adapter shows whatever list the caller passed in.
     */
    ArrayList<HashMap<String, String>> datas = new ArrayList<>();
    String from;
    TextView pageTitle, rulesText;
    AVLoadingIndicatorView loading;
    AmenitiesAdapter amenitiesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancellation_policy);
        back = (ImageView) findViewById(R.id.back);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        pageTitle = (TextView) findViewById(R.id.pageTitle);
        rulesText = (TextView) findViewById(R.id.rulesText);
        loading = (AVLoadingIndicatorView) findViewById(R.id.loadingIndicator);
        // In right-to-left layouts the back arrow is turned 180 degrees so it points toward the
        // start edge.
        if (MeetDocApplication.isRTL(CancellationPolicy.this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        // getExtras() and the "from" value must both be non-null, because the calls below
        // dereference them with no check.
        from = (String) getIntent().getExtras().get("from");
        back.setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        pageTitle.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        back.setOnClickListener(this);

        // The list does not take part in nested scrolling with its parent.
        recyclerView.setNestedScrollingEnabled(false);

        // With any other "from" value none of these branches runs, so the loading indicator stays
        // visible and the title and list stay hidden.
        if (from.equals("cancellation")) {
            // This branch shows the title but sets no text on it, so the title keeps whatever text
            // the layout gives it.
            rulesText.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            pageTitle.setVisibility(View.VISIBLE);
            String cancellation_rules = (String) getIntent().getExtras().get("rules");
            rulesText.setText(cancellation_rules);
        } else if (from.equals("rules")) {
            rulesText.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            pageTitle.setVisibility(View.VISIBLE);
            pageTitle.setText(getString(R.string.house_rules));
            String rules_string = (String) getIntent().getExtras().get("rules");
            rulesText.setText(rules_string);
        } else if (from.equals("amenities")) {
            rulesText.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            pageTitle.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            pageTitle.setText(getString(R.string.amenities));
            // The unchecked cast relies on the caller putting an ArrayList of
            // HashMap<String,String> under this key. Any other type fails with ClassCastException,
            // either here or when the rows are read.
            datas = (ArrayList<HashMap<String, String>>) CancellationPolicy.this.getIntent().getExtras().get(Constants.TAG_DATA);
            setAdapter();
        } else if (from.equals("safety")) {
            rulesText.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            pageTitle.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            pageTitle.setText(getString(R.string.safety_features));
            datas = (ArrayList<HashMap<String, String>>) CancellationPolicy.this.getIntent().getExtras().get(Constants.TAG_DATA);
            setAdapter();
        }
    }

    /**
     * Builds a fresh vertical layout manager and adapter over the current datas. It is called once
     * per list branch, after datas has been set.
     */
    private void setAdapter() {
        linearLayoutManager = new LinearLayoutManager(CancellationPolicy.this);
        recyclerView.setLayoutManager(linearLayoutManager);
        amenitiesAdapter = new AmenitiesAdapter(CancellationPolicy.this, datas);
        recyclerView.setAdapter(amenitiesAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                MeetDocApplication.preventMultipleClick(back);
                CancellationPolicy.this.finish();
                break;
        }
    }

    /**
     * Binds each map in the list to a row showing its "type_name" text and an icon loaded from its
     * "amenities_image" value.
     */
    public class AmenitiesAdapter extends RecyclerView.Adapter<AmenitiesAdapter.MyViewHolder> {

        ArrayList<HashMap<String, String>> Items;
        Context context;

        public AmenitiesAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.amenities_list_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            final HashMap<String, String> data = Items.get(position);
            holder.text.setText(data.get("type_name"));
            // Picasso's fit() waits until the ImageView has been measured and then scales the
            // image to it. The bath drawable is shown while loading and again if the load fails.
            Picasso.get().load(data.get("amenities_image")).fit()
                    .centerCrop()
                    .placeholder(R.drawable.bath)
                    .error(R.drawable.bath)
                    .centerCrop()
                    .fit()
                    .into(holder.icon);
            // The divider is made visible on every row, including the last.
            holder.divider.setVisibility(View.VISIBLE);
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            TextView text;
            ImageView icon;
            View divider;

            public MyViewHolder(View view) {
                super(view);
                text = (TextView) view.findViewById(R.id.text);
                icon = (ImageView) view.findViewById(R.id.icon);
                divider = (View) view.findViewById(R.id.divider);
            }
        }
    }
}
