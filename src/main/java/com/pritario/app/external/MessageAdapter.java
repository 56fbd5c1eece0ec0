/*
 * RecyclerView adapter over a list of string maps keyed by user_name, last_message, user_image,
 * date, time and message_id. Each row shows a name, the last message, an avatar loaded with
 * Picasso and a relative time from TimeAgo. A click opens ConversationActivity with the row's
 * message_id. The adapter keeps the caller's list object itself, not a copy, so callers change
 * that list and then notify the adapter.
 */
package com.pritario.app.external;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritario.app.meetdoc.ConversationActivity;
import com.pritario.app.meetdoc.MeetDocApplication;
import com.pritario.app.meetdoc.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Inbox rows (from ApiParsing.getMessages) of HostInbox, MessageFragment and UserMessage. A null
 * row is the load-more footer. Tapping a row opens its chat, with the caller's tag as "from".
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context mContext;
    private final ArrayList<HashMap<String, String>> Items;
    private final String from;

    public MessageAdapter(Context context, ArrayList<HashMap<String, String>> items, String from) {
        mContext = context;
        Items = items;
        this.from = from;
    }

    @Override
    public int getItemViewType(int position) {
        // Footer rows are null entries, so appending null shows the load-more row and removing
        // that entry hides it.
        return Items.get(position) == null ? TYPE_FOOTER : TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loadmore_layout, parent, false);
            // The footer needs no binding, so an anonymous holder around the inflated layout is
            // enough.
            return new RecyclerView.ViewHolder(view) {
            };
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.message_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
        // Footer holders are skipped here; every other position is assumed to hold a non-null map.
        if (!(holder1 instanceof MyViewHolder)) {
            return;
        }
        MyViewHolder holder = (MyViewHolder) holder1;
        HashMap<String, String> item = Items.get(position);
        holder.userName.setText(item.get("user_name"));
        holder.lastMessage.setText(item.get("last_message"));
        // With an empty or missing URL, Picasso is not called and the app icon is set directly.
        // Otherwise the app icon also shows while the image loads or if the load fails.
        if (!TextUtils.isEmpty(item.get("user_image"))) {
            Picasso.get().load(item.get("user_image")).placeholder(R.mipmap.app_icon).error(R.mipmap.app_icon).into(holder.userImage);
        } else {
            holder.userImage.setImageResource(R.mipmap.app_icon);
        }
        // "date" is when the message was sent, "time" the server's present time.
        String lastSeen = "";
        // A missing or non-numeric date or time makes Long.parseLong throw NumberFormatException,
        // which leaves the date text empty instead of failing the bind.
        try {
            lastSeen = new TimeAgo(mContext).getTimeAgo(Long.parseLong(item.get("date")), Long.parseLong(item.get("time")));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        holder.date.setText(lastSeen);
    }

    @Override
    public int getItemCount() {
        return Items.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RoundedImageView userImage;
        TextView userName, lastMessage, date;

        MyViewHolder(View view) {
            super(view);
            userImage = view.findViewById(R.id.messageUserImage);
            userName = view.findViewById(R.id.messageUserName);
            lastMessage = view.findViewById(R.id.messageLastMessage);
            date = view.findViewById(R.id.messageDate);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION covers a row that is being removed or is not yet laid out. The null
            // check skips a position that now holds the footer.
            if (position == RecyclerView.NO_POSITION || Items.get(position) == null) {
                return;
            }
            MeetDocApplication.preventMultipleClick(view);
            Intent intent = new Intent(mContext, ConversationActivity.class);
            intent.putExtra("id", Items.get(position).get("message_id"));
            intent.putExtra("from", from);
            mContext.startActivity(intent);
        }
    }
}
