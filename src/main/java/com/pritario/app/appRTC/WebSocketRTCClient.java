package com.pritario.app.appRTC;

import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URISyntaxException;

/**
 * Signals through the socket.io room server at the room URL. It joins the room
 * {@code roomId + "-rtc"} with "create or join", apart from the room the call screen's
 * SignallingClient uses for presence, sends each message as "rtcmessage" {"room", "message"},
 * and leaves with "bye". The server relays "rtcmessage" (its "message") and "bye" to the other
 * member of the room.
 */
public class WebSocketRTCClient extends JsonRoomClient {
    private static final String TAG = WebSocketRTCClient.class.getSimpleName();
    private Socket socket;
    private String room;

    public WebSocketRTCClient(SignalingEvents events) {
        super(events);
    }

    @Override
    public synchronized void connectToRoom(RoomConnectionParameters connectionParameters) {
        final boolean caller = isCaller(connectionParameters);
        final Socket roomSocket;
        try {
            roomSocket = IO.socket(connectionParameters.roomUrl);
        } catch (URISyntaxException e) {
            events.onChannelError("Bad room URL: " + connectionParameters.roomUrl);
            return;
        }
        room = connectionParameters.roomId + "-rtc";
        socket = roomSocket;
        roomSocket.on(Socket.EVENT_CONNECT, args -> {
            roomSocket.emit("create or join", room);
            onChannelOpen(caller);
        });
        roomSocket.on("rtcmessage", args -> onChannelMessage("" + args[0]));
        roomSocket.on("bye", args -> events.onChannelClose());
        roomSocket.connect();
    }

    @Override
    synchronized void transmit(JSONObject message) {
        if (socket == null) {
            return;
        }
        try {
            JSONObject envelope = new JSONObject();
            envelope.put("room", room);
            envelope.put("message", message);
            socket.emit("rtcmessage", envelope);
        } catch (JSONException e) {
            Log.e(TAG, "transmit: " + e.getMessage());
        }
    }

    @Override
    public synchronized void disconnectFromRoom() {
        if (socket != null) {
            socket.emit("bye", room);
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }
}
