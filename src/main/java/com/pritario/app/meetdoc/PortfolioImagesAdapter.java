/*
 * Displays a list of images held as maps, loading each map's "image" value with Picasso, and lets
 * the user remove an entry with its cancel button. The adapter keeps the caller's list object
 * itself, so a removal here also shrinks the caller's list. getItemViewType always returns the
 * item type, so every row is a MyViewHolder.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class PortfolioImagesAdapter extends RecyclerView.Adapter {

    /**
     * The caller's own list, not a copy; it is edited in place by the cancel handler.
     */
    ArrayList<HashMap<String, String>> Items;
    Context context;

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    public PortfolioImagesAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
        this.Items = Items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ITEM) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.portfolioimage_item, parent, false);
            return new MyViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder1, final int position) {
        if (holder1 instanceof MyViewHolder) {
            MyViewHolder holder = (MyViewHolder) holder1;
            HashMap<String, String> item = Items.get(position);

            // centerCrop with fit scales each image to the view's measured size and crops the
            // overflow, so images of any aspect ratio fill the cell.
            Picasso.get().load(item.get("image")).centerCrop().fit().into(holder.image);
        }


    }

    @Override
    public int getItemCount() {
        return Items.size();

    }

    @Override
    public int getItemViewType(int position) {

        return TYPE_ITEM;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image,cancel;

        public MyViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.imageitem);
            cancel = (ImageView) view.findViewById(R.id.cancel);

            // The holder is its own listener, so a cancel tap runs onClick below with this
            // holder's current position.
            cancel.setOnClickListener(this);
        }


        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.cancel:
                    int pos = getAdapterPosition();
                    // A holder whose row is being removed or rebound reports NO_POSITION; stopping
                    // here avoids removing a wrong index or throwing.
                    if (pos == RecyclerView.NO_POSITION) break;
                    Items.remove(pos);
                    // Rebinds every row, so the rows after the removed one show their new
                    // positions.
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView pageTitle;
        TextView  pageTitleSearch;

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
            loadingIndicator = view.findViewById(R.id.loadingIndicator);
            loadingIndicator.setVisibility(View.VISIBLE);

        }
    }

}
