/*
 * Wraps a Socket.IO connection used as a call signalling channel. A lazily created shared instance
 * connects in init, registers listeners for the "rtcmessage" and "bye" events, and forwards their
 * payloads to the SignalingInterface callback. Outgoing traffic goes through createOrJoin,
 * emitOnlineStatus and close. init must run before createOrJoin, because socket is null until
 * then. close sends "bye", drops the socket and resets the flags, while disconnect clears the
 * shared instance so the next getInstance builds a new one.
 */
package com.pritario.app.helper;

import android.util.Log;

import com.pritario.app.JsonParsing.Constants;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.net.URISyntaxException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SignallingClient {
    /**
     * Null before init and after close.
     */
    private Socket socket;

    /**
     * Public flags kept for callers; close resets all three to false.
     */
    public boolean isChannelReady = false;
    public boolean isInitiator = false;
    public boolean isStarted = false;
    private SignalingInterface callback;
    private static SignallingClient instance;
    private static final String TAG = SignallingClient.class.getSimpleName();

    /**
     * Every caller shares one socket and callback; after disconnect clears instance, the next call
     * creates a fresh object.
     */
    public static SignallingClient getInstance(){
        if(instance==null){
            instance = new SignallingClient();
        }
        return instance;
    }

    /**
     * Each call replaces the callback and opens a new socket before registering listeners; a
     * malformed URI only prints the stack trace, leaving socket unchanged.
     */
    public void init(SignalingInterface signalingInterface){
        this.callback = signalingInterface;
        try {
            socket = IO.socket("https://signal.example:8089");
            socket.connect();
            Log.i(TAG, "init: Connected");
            listenRTCMessage();
            listenByeMessage();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void listenRTCMessage() {
        // The first event argument is stringified and then parsed, so a JSONObject payload and a
        // JSON string both reach the callback as a JSONObject; unparsable payloads are dropped
        // after printing.
        socket.on("rtcmessage", os -> {
            Log.i(TAG, "onAwayStatus: " + os[0]);
            try {
                JSONObject data = new JSONObject(""+os[0]);
                callback.onAwayStatus(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });
    }

    private void listenByeMessage() {
        socket.on("bye", os -> {
            Log.i(TAG, "listenByeMessage: " + os[0]);
            // Concatenation turns a null argument into the text "null" rather than throwing.
            callback.onByeStatus(""+os[0]);
        });
    }

    public void createOrJoin(String roomId){
        Log.v(TAG, "emitInitStatement() called with: event = [" + "create or join" + "], message = [" + roomId + "]");
        // Sends the room id bare, not wrapped in JSON, and does no null check, so init must have
        // run.
        socket.emit("create or join", roomId);
    }

    /**
     * Builds a room-wrapped message, for example room "r1" gives
     * {"room":"r1","message":{"type":...,"room_id":"r1",...}}, so the id appears at both levels.
     */
    public void emitOnlineStatus(String type, String userID, String receiverId, String roomId) {
        try {
            JSONObject room = new JSONObject();
            JSONObject dataOBJ = new JSONObject();
            dataOBJ.put("type", type);
            dataOBJ.put(Constants.TAG_USERID, userID);
            dataOBJ.put(Constants.TAG_RECEIVER_ID, receiverId);
            dataOBJ.put("room_id", roomId);
            room.put("room", roomId);
            room.put("message", dataOBJ);
            Log.i(TAG, "emitOnlineStatus: " + room);
            // Skips sending when init never ran or after close.
            if(socket != null) socket.emit("rtcmessage", room);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits "bye" before disconnecting so the server learns of the exit; the flags reset even when
     * socket is already null, and the instance survives for a later init.
     */
    public void close(String roomId) {
        if(socket != null) {
            socket.emit("bye", roomId);
            socket.disconnect();
            socket = null;
        }
        isInitiator = false;
        isChannelReady = false;
        isStarted = false;
    }

    /**
     * Unlike close, sends no "bye", leaves the flags as they are and clears instance only when a
     * socket exists.
     */
    public void disconnect() {
        if(socket != null) {
            socket.disconnect();
            instance = null;
        }
    }

    public interface SignalingInterface {
        void onAwayStatus(JSONObject data);
        void onByeStatus(String status);
    }

    // Accepts every certificate; not used by the socket connection.
    private final TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{};
        }
    }};
}
