package com.pritario.app.meetdoc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists insurance names from maps keyed by "name". Every position is TYPE_ITEM; the header and
 * footer holders are declared but never created.
 */
public class InsuranceAdapter extends RecyclerView.Adapter
{
    ArrayList<HashMap<String,String>> Items;
    Context context;

    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    private static final int TYPE_HEADER = 0;


    /** Called when RecyclerView needs a new ViewHolder of the given type

     * @param parent ViewGroup into which the new View will be added after it is bound to an adapter position
     * @param viewType The view type of the new View
     * @return the item holder, or null for any other view type
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        if(viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.insurance_item, parent, false);
            vh = new MyViewHolder(view);
        }
        return vh;
    }
    /**
     * Called by RecyclerView to display data at the specific position
     *
     * @param viewHolder The View Holder which should be updated to represent the content of the
     *                   Item at the given position in the data set.
     * @param position   The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {
        if (viewHolder instanceof MyViewHolder) {
            MyViewHolder vh = (MyViewHolder) viewHolder;
            HashMap<String, String> map = Items.get(position);
            // A missing "name" key gives null, which TextView shows as empty text.
            vh.name.setText(map.get("name"));
        }

    }

    /**
     * Return the number of items in the data set held by adapter
     */
    @Override
    public int getItemCount()
    {
        return Items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView pageTitle,pageTitleSearch;

        public HeaderViewHolder(View headerView) {
            super(headerView);
            pageTitle = (TextView) headerView.findViewById(R.id.pageTitle);
            pageTitleSearch = (TextView) headerView.findViewById(R.id.pageTitleSearch);
            pageTitleSearch.setVisibility(View.VISIBLE);
            pageTitle.setVisibility(View.GONE);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        AVLoadingIndicatorView loadingIndicator;

        public FooterViewHolder(View footerView) {
            super(footerView);
            loadingIndicator = (AVLoadingIndicatorView)footerView.findViewById(R.id.loadingIndicator);
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The click handler has no cases and is never registered, so rows do nothing when tapped.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;

        public MyViewHolder(View view)
        {
            super(view);
            name=(TextView)view.findViewById(R.id.name);
        }



        @Override
        public void onClick(View view) {
            switch(view.getId())
            {
            }
        }
    }

    public InsuranceAdapter(Context context, ArrayList<HashMap<String,String>> Items) {
        this.Items = Items;
        this.context = context;
    }

}
