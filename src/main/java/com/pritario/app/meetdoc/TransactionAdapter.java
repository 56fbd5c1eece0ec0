/*
 * Binds transaction records, each a map of strings, into RecyclerView rows, and draws any null
 * entry as a spinning load-more footer. The owning screen passes in its own list, a TransDetail
 * callback and a tag string; the list is kept by reference, so the screen adds or clears entries
 * and then notifies this adapter. The tag is compared with TransactionOthers.TAG to decide whether
 * the status line is shown.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;

public class TransactionAdapter extends RecyclerView.Adapter {

    /**
     * Only these two view types exist; getItemViewType picks between them by checking whether the
     * entry is null.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_FOOTER = 2;
    /**
     * Shared with the caller and may contain null entries, which stand for the footer.
     */
    ArrayList<HashMap<String, String>> items;
    Context context;
    TransDetail transDetail;
    /**
     * Decides whether rows get the translated status; it is fixed for the adapter's lifetime.
     */
    String TAG = "";

    public TransactionAdapter(Context context, ArrayList<HashMap<String, String>> list, TransDetail transDetail, String TAG) {
        this.transDetail = transDetail;
        this.items = list;
        this.context = context;
        this.TAG = TAG;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Footer layout for null entries and transaction layout for everything else; no other type
        // is produced.
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore_layout, parent, false);
            FooterViewHolder holder = new FooterViewHolder(view);
            viewHolder = holder;
        } else if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.transaction_item, parent, false);
            ViewHolder holder = new ViewHolder(view);
            viewHolder = holder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            final ViewHolder tripHolder = (ViewHolder) holder;
            HashMap<String, String> publicList = items.get(position);
            // guest_name fills tripDate and also listingName, but listingName is hidden just
            // below, so only tripDate shows it.
            tripHolder.tripDate.setText(publicList.get("guest_name"));
            // An empty ordered_date leaves the date view unchanged. Otherwise the value is parsed
            // as a long and formatted as "MMM dd, yyyy" through getGMTDate. A non-numeric value
            // throws NumberFormatException, and a missing key gives null, so equalsIgnoreCase
            // throws.
            if (!publicList.get("ordered_date").equalsIgnoreCase("")) {
                tripHolder.orderDate.setText(MeetDocApplication.getGMTDate(Long.parseLong(publicList.get("ordered_date")), "MMM dd, yyyy"));
            }
            tripHolder.transactionId.setText(publicList.get("transaction_id"));
            tripHolder.listingName.setText(publicList.get("guest_name"));
            tripHolder.listingName.setVisibility(View.GONE);
            // Currency and total are joined with no separator, so "$" and "25.00" display as
            // "$25.00".
            tripHolder.amount.setText(publicList.get("currency")+publicList.get("grand_total"));
            // Status is shown only when this adapter was built with TransactionOthers.TAG, and its
            // text is passed through translateString under the "status" group.
            if(TAG.equals(TransactionOthers.TAG)) {
                tripHolder.status.setVisibility(View.VISIBLE);
                String status = MeetDocApplication.translateString(context,publicList.get("status"), "status");
                tripHolder.status.setText(status);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return isPositionFooter(position) ? TYPE_FOOTER : TYPE_ITEM;
    }

    // A null entry marks the load-more footer
    private boolean isPositionFooter(int position) {
        return items.get(position) == null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Clicks on the card are routed to this holder through mainLay.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CardView mainLay;
        TextView orderDate, tripDate, transactionId, listingName, amount, status;
        View divider;

        public ViewHolder(View view) {
            super(view);
            orderDate = (TextView) view.findViewById(R.id.orderDate);
            tripDate = (TextView) view.findViewById(R.id.tripDate);
            transactionId = (TextView) view.findViewById(R.id.transactionId);
            listingName = (TextView) view.findViewById(R.id.listingName);
            amount = (TextView) view.findViewById(R.id.amount);
            mainLay = (CardView) view.findViewById(R.id.mainLay);
            divider = (View) view.findViewById(R.id.divider);
            status = (TextView) view.findViewById(R.id.status);

            mainLay.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

            }
        }
    }

    /**
     * Implemented by the screen that owns the list; it receives one transaction's map.
     */
    public interface TransDetail {
        public void showDetail(HashMap<String, String> transLay);
    }

    /**
     * Used for null entries; the spinner is turned visible as soon as the holder is created.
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
