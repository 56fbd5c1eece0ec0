/*
 * Lists plain strings, one row each, with a cancel icon that removes its row. The adapter keeps a
 * reference to the list it is given, so a removal also changes the caller's list. getItemViewType
 * always answers TYPE_ITEM, so onCreateViewHolder here builds only MyViewHolder rows and never the
 * header or footer holders.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;

public class CertificationAdapter extends RecyclerView.Adapter {

    ArrayList<String> Items;
    Context context;
    /**
     * View type codes; of these, only TYPE_ITEM is ever returned by getItemViewType.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;

    public CertificationAdapter(Context context, ArrayList<String> Items) {
        this.Items = Items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_ITEM) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.certificationlist_item, parent, false);
            return new MyViewHolder(v);
        }
        // Reached only for a type other than TYPE_ITEM, which getItemViewType here never reports.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The instanceof check limits binding to MyViewHolder rows; any other holder is left
        // unbound.
        if (holder instanceof MyViewHolder) {

            MyViewHolder viewHolder = (MyViewHolder) holder;

            final String data = Items.get(position);

            viewHolder.name.setText(data);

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

        TextView name;
        ImageView cancel;

        public MyViewHolder(View view) {
            super(view);
            cancel = (ImageView) view.findViewById(R.id.cancel);
            name = (TextView) view.findViewById(R.id.name);
            cancel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.cancel:
                    // getAdapterPosition gives NO_POSITION when the row no longer maps to a valid
                    // spot, such as during a removal or layout change. The click is then ignored,
                    // so remove is never called with -1.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        break;
                    }
                    Items.remove(position);
                    // notifyDataSetChanged rebinds every row, so later rows shift up by one. For
                    // example, removing index 1 of 3 moves the former index 2 to index 1.
                    notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * When built, this holder shows pageTitleSearch and hides pageTitle.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView pageTitleSearch, pageTitle;

        public HeaderViewHolder(View view) {
            super(view);
            pageTitle = (TextView) view.findViewById(R.id.pageTitle);
            pageTitleSearch = (TextView) view.findViewById(R.id.pageTitleSearch);
            pageTitleSearch.setVisibility(View.VISIBLE);
            pageTitle.setVisibility(View.GONE);
        }
    }

    /**
     * This holder makes its loading indicator visible as soon as it is created.
     */
    public class FooterViewHolder extends RecyclerView.ViewHolder {

        AVLoadingIndicatorView loadingIndicator;

        public FooterViewHolder(View view) {
            super(view);
            loadingIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.loadingIndicator);
            loadingIndicator.setVisibility(View.VISIBLE);
        }
    }
}
