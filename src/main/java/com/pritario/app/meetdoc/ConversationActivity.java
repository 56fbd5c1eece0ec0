/*
 * Shows one conversation and keeps it in step with the server and the app's socket. onCreate reads
 * the chat id and origin from the intent, loads the newest page with getChat(0), registers the
 * connect and message listeners, and joins the chat's room either right away or once the socket
 * connects. Scrolling to the top requests an older page, using the current list size as the
 * offset, and prepends it so the list stays oldest to newest. sendMessage shows a message locally
 * only after the server accepts it, then emits it to the room. messageList is shared by the
 * loader, the socket listener and ChatAdapter, which binds the same list object.
 */
package com.pritario.app.meetdoc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.Utils.Logger;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import io.socket.client.Socket;
import io.socket.emitter.Emitter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One chat, by chat id. The history pages in from getchat (newest first, shown oldest first), new
 * messages are posted to sendmessage and relayed over the app socket, where this screen joins the
 * chat's room and appends what the other side sends.
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Also sent as the "from" extra when opening ProceedToPay, so that screen can tell it was
     * opened from here.
     */
    public static String TAG = "ConversationActivity";
    /**
     * True while a chat is on screen; the push service then shows no chat notification.
     */
    public static boolean isOnChat = false;
    /**
     * Chat language code chosen in ChatLanguageActivity ("none" by default).
     */
    public static String chatlanguageStr = "none";
    ImageView back;
    TextView title, subTitle, detailsTxt, languageTxt, sendTxt;
    EditText messageEdit;
    RecyclerView recyclerView;
    AVLoadingIndicatorView loading;
    LinearLayoutManager layoutManager;
    ChatAdapter chatAdapter;
    /**
     * Held in display order with the oldest message at index 0. ChatAdapter keeps this same
     * object, so it is only changed in place and each change is followed by an adapter notify
     * call.
     */
    ArrayList<HashMap<String, String>> messageList = new ArrayList<>();
    /**
     * receiverId starts empty and is filled by whichever source supplies it first: the getChat
     * reply, a history message or an incoming socket message. sendMessage posts whatever value it
     * holds at that moment. from is dereferenced in onCreate, so the intent must carry it.
     */
    String chatId = "", from = "", receiverId = "";
    /**
     * loadMore is true only while the last page came back full. isLoading blocks a second page
     * request while one is still in flight.
     */
    boolean loadMore = false, isLoading = false;
    /**
     * Page size sent to getchat. A reply with fewer messages than this means the start of the
     * history was reached.
     */
    final int limit = 20;
    Socket socket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        subTitle = findViewById(R.id.subTitle);
        detailsTxt = findViewById(R.id.detailsTxt);
        languageTxt = findViewById(R.id.languageTxt);
        sendTxt = findViewById(R.id.send);
        messageEdit = findViewById(R.id.messageEdit);
        recyclerView = findViewById(R.id.recyclerView);
        loading = findViewById(R.id.loading);
        if (MeetDocApplication.isRTL(this)) {
            back.setRotation(180);
        } else {
            back.setRotation(0);
        }
        chatId = getIntent().getStringExtra("id");
        from = getIntent().getStringExtra("from");
        // The saved chat language is copied into the public static field so it holds the stored
        // choice while this screen is open.
        chatlanguageStr = getSharedPreferences("MeetDocPref", MODE_PRIVATE).getString("chat_language", "none");
        title.setText(getString(R.string.chat));
        if (getIntent().hasExtra("StringBookedDateTime")) {
            subTitle.setText(getIntent().getStringExtra("StringBookedDateTime"));
            subTitle.setVisibility(View.VISIBLE);
        } else {
            subTitle.setVisibility(View.GONE);
        }
        // Booking chats show the booking in the header; other chats can open their reservation.
        detailsTxt.setVisibility(from.equalsIgnoreCase("BookingDetails") || from.equalsIgnoreCase(ProceedToPay.TAG) ? View.GONE : View.VISIBLE);
        // EMOJI_FILTER is applied to typed input before it can become a message.
        messageEdit.setFilters(new InputFilter[]{MeetDocApplication.EMOJI_FILTER});

        layoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps a short conversation pinned to the bottom, next to the
        // input.
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        chatAdapter = new ChatAdapter(this, messageList);
        recyclerView.setAdapter(chatAdapter);
        // Reaching the top asks for the next older page.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // All four conditions must hold: an upward scroll, more pages available, no
                // request running, and the list at its top. For example, after the first 20
                // messages load, offset 20 asks for the next 20 older ones.
                if (dy < 0 && loadMore && !isLoading && !recyclerView.canScrollVertically(-1)) {
                    getChat(messageList.size());
                }
            }
        });

        back.setOnClickListener(this);
        sendTxt.setOnClickListener(this);
        detailsTxt.setOnClickListener(this);
        languageTxt.setOnClickListener(this);

        // The spinner is shown only for the first load. Later pages do not show it.
        loading.setVisibility(View.VISIBLE);
        getChat(0);

        socket = MeetDocApplication.getInstance().getSocket();
        socket.on(Socket.EVENT_CONNECT, onConnect);
        socket.on("message", onMessage);
        // An already connected socket will not raise another connect event, so the join is emitted
        // directly. Otherwise onConnect joins once the connection is made.
        if (socket.connected()) {
            socket.emit("join", chatId);
        } else {
            socket.connect();
        }
    }

    private final Emitter.Listener onConnect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Runs on every connect event while the listener is registered, so a reconnected
            // socket joins the room again.
            socket.emit("join", chatId);
        }
    };

    /**
     * A relayed message of this chat from the other side is appended; the user's own messages
     * are already shown when sent.
     */
    private final Emitter.Listener onMessage = new Emitter.Listener() {
        @Override
        public void call(final Object... args) {
            // Socket callbacks arrive off the UI thread, while messageList and the adapter must
            // only be changed on it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The payload is accepted either as a JSONObject or as its string form,
                        // which is parsed.
                        JSONObject data = args[0] instanceof JSONObject ? (JSONObject) args[0] : new JSONObject(args[0].toString());
                        Logger.v(TAG, "socket message=" + data);
                        String senderId = DefensiveClass.optString(data, "sender_id");
                        // Messages for any other chat id are ignored, and so are those whose
                        // sender is the current user.
                        if (!DefensiveClass.optString(data, "chat_id").equals(chatId) || senderId.equals(GetSet.getUserId())) {
                            return;
                        }
                        // When neither the history nor its reply named the other party, the first
                        // message that party sends supplies it.
                        if (receiverId.equals("")) {
                            receiverId = senderId;
                        }
                        addMessage(getMessage(data));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };

    /**
     * Every message, whether from history, the socket or the user's own send, is reduced to these
     * five string keys, which is the shape ChatAdapter reads.
     */
    private HashMap<String, String> getMessage(JSONObject object) {
        HashMap<String, String> map = new HashMap<>();
        map.put("message_id", DefensiveClass.optString(object, "message_id"));
        map.put("sender_id", DefensiveClass.optString(object, "sender_id"));
        map.put("receiver_id", DefensiveClass.optString(object, "receiver_id"));
        map.put("message", DefensiveClass.optString(object, "message"));
        map.put("time", DefensiveClass.optString(object, "time"));
        return map;
    }

    private void addMessage(HashMap<String, String> map) {
        messageList.add(map);
        // The new message is inserted at the last index and the list scrolls there so it is
        // visible.
        chatAdapter.notifyItemInserted(messageList.size() - 1);
        recyclerView.scrollToPosition(messageList.size() - 1);
    }

    /**
     * Loads one page starting offset messages back from the newest. The other party is taken from
     * the reply's receiver_id, or else from the first message that names someone else.
     */
    private void getChat(final int offset) {
        // Set before the request is queued and cleared in both listeners, so a failed page does
        // not block later scroll-triggered loads.
        isLoading = true;
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/getchat", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                isLoading = false;
                loading.setVisibility(View.GONE);
                try {
                    Logger.v(TAG, "res=" + response);
                    JSONObject object = new JSONObject(response);
                    String status = DefensiveClass.optString(object, "status");
                    if (status.equalsIgnoreCase("true")) {
                        if (receiverId.equals("")) {
                            receiverId = DefensiveClass.optString(object, "receiver_id");
                        }
                        JSONArray result = object.optJSONArray("result");
                        if (result == null) {
                            result = new JSONArray();
                        }
                        ArrayList<HashMap<String, String>> page = new ArrayList<>();
                        for (int i = 0; i < result.length(); i++) {
                            HashMap<String, String> map = getMessage(result.getJSONObject(i));
                            // Inserting at the front reverses the server's newest-first order. For
                            // example, [m20, m19, …, m1] becomes [m1, …, m20].
                            page.add(0, map);
                            if (receiverId.equals("")) {
                                // Takes whichever of sender and receiver is not the current user.
                                receiverId = map.get("sender_id").equals(GetSet.getUserId()) ? map.get("receiver_id") : map.get("sender_id");
                            }
                        }
                        // For example, 20 results keep loadMore true, while 7 results set it false
                        // and the scroll listener stops asking.
                        loadMore = result.length() >= limit;
                        // Offset 0 is a fresh load, so the list is replaced instead of having the
                        // same messages added twice.
                        if (offset == 0) {
                            messageList.clear();
                        }
                        // An older page goes in front of everything already shown.
                        messageList.addAll(0, page);
                        chatAdapter.notifyDataSetChanged();
                        if (offset == 0) {
                            recyclerView.scrollToPosition(messageList.size() - 1);
                        } else {
                            // After prepending, the message that was at the top now sits at index
                            // page.size(). Scrolling to it keeps the view on that message instead
                            // of jumping; for example, 20 new rows put the old top row at index
                            // 20.
                            layoutManager.scrollToPositionWithOffset(page.size(), 0);
                        }
                    } else if (status.equalsIgnoreCase("error")) {
                        // A dialog is opened only when none is showing, so repeated error replies
                        // do not stack dialogs.
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(ConversationActivity.this, DefensiveClass.optString(object, "message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isLoading = false;
                loading.setVisibility(View.GONE);
                Logger.e(TAG, "Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("chat_id", chatId);
                params.put("user_id", GetSet.getUserId());
                params.put("offset", String.valueOf(offset));
                params.put("limit", String.valueOf(limit));
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // 20-second timeout and zero retries, so Volley never re-sends this POST on its own.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Posts the message; once stored it is shown and relayed to the chat room over the socket.
     */
    private void sendMessage(final String message) {
        // The send button stays disabled until one of the listeners answers, which blocks a second
        // post of the same text.
        sendTxt.setEnabled(false);
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/api/sendmessage", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                sendTxt.setEnabled(true);
                try {
                    Logger.v(TAG, "res=" + response);
                    JSONObject object = new JSONObject(response);
                    String status = DefensiveClass.optString(object, "status");
                    if (status.equalsIgnoreCase("true")) {
                        JSONObject result = object.optJSONObject("result");
                        // The message is rebuilt from the sent text plus what the server returned.
                        // The same object fills the local row and the socket emit, so the other
                        // side receives the keys getMessage reads.
                        JSONObject payload = new JSONObject();
                        payload.put("chat_id", chatId);
                        payload.put("sender_id", GetSet.getUserId());
                        payload.put("receiver_id", receiverId);
                        payload.put("message", message);
                        // Uses the server's time when given, otherwise the current epoch seconds;
                        // for example, 1234567890 ms gives "1234567".
                        payload.put("time", result != null && result.has("time") ? DefensiveClass.optString(result, "time") : String.valueOf(System.currentTimeMillis() / 1000));
                        if (result != null && result.has("message_id")) {
                            payload.put("message_id", DefensiveClass.optString(result, "message_id"));
                        }
                        // The input is cleared only on success, so text from a failed send stays
                        // in the box.
                        messageEdit.setText("");
                        addMessage(getMessage(payload));
                        socket.emit("message", payload);
                    } else if (status.equalsIgnoreCase("error")) {
                        if (MeetDocApplication.dialog == null || !MeetDocApplication.dialog.isShowing()) {
                            MeetDocApplication.disabledDialog(ConversationActivity.this, DefensiveClass.optString(object, "message"));
                        }
                    } else {
                        MeetDocApplication.normalToast(ConversationActivity.this, DefensiveClass.optString(object, "message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendTxt.setEnabled(true);
                Logger.e(TAG, "Error: " + error.getMessage());
                MeetDocApplication.normalToast(ConversationActivity.this, getString(R.string.something_went_wrong));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("chat_id", chatId);
                params.put("sender_id", GetSet.getUserId());
                params.put("receiver_id", receiverId);
                params.put("message", message);
                Log.d(TAG, "getParams: " + params);
                return params;
            }
        };
        // Same no-retry policy as getChat, for the same reason.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MeetDocApplication.getInstance().addToRequestQueue(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume and cleared on pause, so it is true only while this screen is in the
        // foreground.
        isOnChat = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnChat = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both listeners are removed so the socket, which comes from the application object, stops
        // calling into this finished activity. The socket is then disconnected.
        socket.off(Socket.EVENT_CONNECT, onConnect);
        socket.off("message", onMessage);
        socket.disconnect();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.send:
                String message = messageEdit.getText().toString().trim();
                // Text that is empty after trimming only shows a field error and sends nothing.
                if (message.equals("")) {
                    messageEdit.setError(getString(R.string.emptymessage));
                } else {
                    sendMessage(message);
                }
                break;
            case R.id.detailsTxt:
                MeetDocApplication.preventMultipleClick(detailsTxt);
                Intent intent = new Intent(this, ProceedToPay.class);
                // Passes this chat's id as "id", with this screen's TAG as "from".
                intent.putExtra("id", chatId);
                intent.putExtra("from", TAG);
                startActivity(intent);
                break;
            case R.id.languageTxt:
                MeetDocApplication.preventMultipleClick(languageTxt);
                startActivity(new Intent(this, ChatLanguageActivity.class).putExtra("wayType", "chat"));
                break;
        }
    }

    /**
     * The user's own messages sit on the end side, the other party's on the start side.
     */
    public class ChatAdapter extends RecyclerView.Adapter<ChatAdapter.MyViewHolder> {
        ArrayList<HashMap<String, String>> Items;
        Context context;

        public ChatAdapter(Context context, ArrayList<HashMap<String, String>> Items) {
            this.Items = Items;
            this.context = context;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_item, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            HashMap<String, String> item = Items.get(position);
            // Comparing sender_id with the current user decides both the side and the colours of
            // the bubble.
            boolean mine = item.get("sender_id").equals(GetSet.getUserId());
            holder.msgLay.setGravity(mine ? Gravity.END : Gravity.START);
            holder.message.setBackgroundColor(getResources().getColor(mine ? R.color.primary : R.color.divider));
            holder.message.setTextColor(getResources().getColor(mine ? R.color.white : R.color.primary_text));
            holder.message.setText(item.get("message"));
            try {
                // A numeric time is formatted as day, month and 12-hour time. Anything
                // Long.parseLong rejects is shown as the raw text.
                holder.time.setText(MeetDocApplication.getDate(Long.parseLong(item.get("time")), "dd MMM, hh:mm a"));
            } catch (NumberFormatException e) {
                holder.time.setText(item.get("time"));
            }
        }

        @Override
        public int getItemCount() {
            return Items.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            LinearLayout msgLay;
            TextView message, time;

            public MyViewHolder(View itemView) {
                super(itemView);
                msgLay = itemView.findViewById(R.id.msgLay);
                message = itemView.findViewById(R.id.message);
                time = itemView.findViewById(R.id.time);
            }
        }
    }
}
