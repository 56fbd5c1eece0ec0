/*
 * RecyclerView adapter that lists hour choices from a list of maps, showing each map's "time"
 * value. When a row's choose view is tapped, it passes that time string to the caller's
 * onClickInterface. The adapter keeps a reference to the caller's list rather than a copy, so
 * changes to that list appear after the caller notifies the adapter.
 */
package com.roomorama.caldroid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.caldroid.R;

import java.util.ArrayList;
import java.util.HashMap;

public class HourChooseAdapter extends RecyclerView.Adapter {
    private ArrayList<HashMap<String, String>> items;
    private Context context;
    private onClickInterface onClickInterface;

    public HourChooseAdapter(Context context, ArrayList<HashMap<String, String>> listData, onClickInterface onclickInterface) {
        this.onClickInterface = onclickInterface;
        this.items = listData;
        this.context = context;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView time;
        TextView hourPrice;
        TextView choose;

        public MyViewHolder(View view) {
            super(view);
            time = view.findViewById(R.id.time);
            choose = view.findViewById(R.id.choose);
            choose.setOnClickListener(this);

        }

        public void onClick(View v) {
            if (v.getId() == R.id.choose) {
                preventMultipleClick(choose);
                // A holder can be unbound or mid-animation during layout changes; such taps report
                // NO_POSITION and are ignored instead of indexing the list with -1.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                onClickInterface.oncallback(items.get(position).get("time"));
            }
        }


    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.choose_hour_lay, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MyViewHolder viewHolder = (MyViewHolder) holder;
        HashMap<String, String> item = items.get(position);
        viewHolder.time.setText(items.get(position).get("time"));

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The re-enable is posted to the view's own handler, so it runs on the main thread after 1000
     * ms even if the holder has been rebound in the meantime.
     */
    private void preventMultipleClick(final View view) {
        // Disable the view for a second to ignore repeated taps
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Enable the view again
                view.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * Receives the "time" string of the tapped row.
     */
    public interface onClickInterface {
        void oncallback(String sHoure);
    }

}
