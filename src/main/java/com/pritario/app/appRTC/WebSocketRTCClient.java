/*
 * Keeps one socket.io connection per room, turning the outgoing SDP and candidates into JSON
 * messages and the incoming ones into SignalingEvents callbacks. connectToRoom registers the
 * socket handlers: every connect runs onChannelOpen, and each relayed message goes to
 * onChannelMessage. Outgoing messages pass through send and then transmit, and send parks the
 * caller's messages in pending until the callee's join sets peerJoined. The methods that touch
 * this state are synchronized on the client, because socket callbacks and the send methods can
 * arrive on different threads.
 */
package com.pritario.app.appRTC;

import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Signals through the socket.io room server at the room URL. It joins the room
 * {@code roomId + "-rtc"} with "create or join", apart from the room the call screen's
 * SignallingClient uses for presence, sends each message as "rtcmessage" {"room", "message"},
 * and leaves with "bye". The server relays "rtcmessage" (its "message") and "bye" to the other
 * member of the room.
 * <p>
 * Messages are JSON objects with a "type": "join", "offer"/"answer" (with "sdp"), "candidate"
 * (with "label", "id", "candidate") or "remove-candidates" (with "candidates"). Both sides send
 * "join" when their channel opens, and the callee answers the first "join" it gets with its own.
 * The caller (the initiator) holds its messages until the callee's "join" arrives; the callee
 * reports the room as connected when the offer arrives, with the candidates received before it.
 * The room server names no ICE servers. DirectRTCClient carries the same messages over its own
 * channel, in place of connectToRoom, transmit and disconnectFromRoom.
 */
public class WebSocketRTCClient implements AppRTCClient {
    private static final String TAG = WebSocketRTCClient.class.getSimpleName();
    private static final List<PeerConnection.IceServer> NO_ICE_SERVERS = Collections.emptyList();
    /**
     * Receives every signalling callback; set once, at construction.
     */
    final SignalingEvents events;
    private Socket socket;
    private String room;
    /**
     * opened marks the first channel opening, when initiator is fixed. peerJoined is only set on
     * the caller path and joinAnswered only on the callee path. roomConnected becomes true once
     * onConnectedToRoom has fired, on either side.
     */
    private boolean opened, initiator, peerJoined, joinAnswered, roomConnected;
    /**
     * The caller's outgoing messages, held until peerJoined, then flushed in their original order
     * and cleared.
     */
    private final List<JSONObject> pending = new ArrayList<>();
    /**
     * Candidates the callee gets before the first offer; a copy goes out with that offer in
     * SignalingParameters, then the list is cleared.
     */
    private final List<IceCandidate> earlyCandidates = new ArrayList<>();

    public WebSocketRTCClient(SignalingEvents events) {
        this.events = events;
    }

    @Override
    public synchronized void connectToRoom(RoomConnectionParameters connectionParameters) {
        // The role is read now and captured by the connect handler, so every reconnect reuses it.
        final boolean caller = isCaller(connectionParameters);
        final Socket roomSocket;
        try {
            // IO.socket only builds the socket; no connection starts until connect() below, after
            // every handler is registered.
            roomSocket = IO.socket(connectionParameters.roomUrl);
        } catch (URISyntaxException e) {
            events.onChannelError("Bad room URL: " + connectionParameters.roomUrl);
            return;
        }
        // For example, roomId "abc" gives room "abc-rtc".
        room = connectionParameters.roomId + "-rtc";
        socket = roomSocket;
        // EVENT_CONNECT fires again on every reconnect, so the room is rejoined and onChannelOpen
        // runs again each time.
        roomSocket.on(Socket.EVENT_CONNECT, args -> {
            roomSocket.emit("create or join", room);
            onChannelOpen(caller);
        });
        // String concatenation turns args[0] into text whether it arrives as a String or a
        // JSONObject; onChannelMessage then parses it again.
        roomSocket.on("rtcmessage", args -> onChannelMessage("" + args[0]));
        // A bye relayed from the other member closes the channel on this side.
        roomSocket.on("bye", args -> events.onChannelClose());
        roomSocket.connect();
    }

    /**
     * Sends one message to the other side.
     */
    synchronized void transmit(JSONObject message) {
        // Before connectToRoom has set a socket, or after disconnectFromRoom, messages are dropped
        // silently.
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
            // off() removes every handler before disconnecting, so nothing more reaches events
            // from this socket.
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }

    /**
     * The side that places the call ("from=send" in the URL parameters) makes the offer.
     */
    static boolean isCaller(RoomConnectionParameters parameters) {
        // "from=send&x=1" splits into "from=send" and "x=1", which gives true. Whole pieces must
        // match, so "from=sender" and "from=receive" give false, and so does a null parameter
        // string.
        return parameters.urlParameters != null && Arrays.asList(parameters.urlParameters.split("&")).contains("from=send");
    }

    /**
     * Called each time the channel (re)opens; only the first opening sets the role.
     */
    synchronized void onChannelOpen(boolean caller) {
        // join goes out on every opening, reopenings included, and goes through transmit rather
        // than send, so the caller never holds it in pending.
        transmit(message("join"));
        // Role and the caller's connected report happen once; later reopenings only resend join.
        if (opened) {
            return;
        }
        opened = true;
        initiator = caller;
        if (initiator) {
            // The caller reports the room connected at once, with no offer, because it makes the
            // offer itself; what it sends waits in pending until the callee joins.
            roomConnected = true;
            events.onConnectedToRoom(new SignalingParameters(NO_ICE_SERVERS, true, null, null));
        }
    }

    synchronized void onChannelMessage(String text) {
        try {
            JSONObject json = new JSONObject(text);
            switch (json.optString("type")) {
                case "join":
                    // The callee answers only the first join, so the two sides don't keep echoing
                    // joins back and forth.
                    if (!initiator) {
                        if (!joinAnswered) {
                            joinAnswered = true;
                            transmit(message("join"));
                        }
                    } else if (!peerJoined) {
                        peerJoined = true;
                        for (JSONObject message : pending) {
                            transmit(message);
                        }
                        pending.clear();
                    }
                    break;
                case "offer":
                    SessionDescription offer = new SessionDescription(SessionDescription.Type.OFFER, json.getString("sdp"));
                    // The first offer counts as the room connection and carries the early
                    // candidates; every later offer goes to onRemoteDescription.
                    if (!roomConnected) {
                        roomConnected = true;
                        events.onConnectedToRoom(new SignalingParameters(NO_ICE_SERVERS, false, offer, new ArrayList<>(earlyCandidates)));
                        earlyCandidates.clear();
                    } else {
                        events.onRemoteDescription(offer);
                    }
                    break;
                case "answer":
                    events.onRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, json.getString("sdp")));
                    break;
                case "candidate":
                    IceCandidate candidate = toCandidate(json);
                    // Candidates arriving before the first offer are kept for onConnectedToRoom;
                    // after it they pass straight through.
                    if (!roomConnected) {
                        earlyCandidates.add(candidate);
                    } else {
                        events.onRemoteIceCandidate(candidate);
                    }
                    break;
                case "remove-candidates":
                    // A missing "candidates" array throws and ends in onChannelError.
                    JSONArray array = json.getJSONArray("candidates");
                    IceCandidate[] candidates = new IceCandidate[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        candidates[i] = toCandidate(array.getJSONObject(i));
                    }
                    events.onRemoteIceCandidatesRemoved(candidates);
                    break;
                default:
                    Log.d(TAG, "Ignored message: " + text);
            }
        } catch (JSONException e) {
            // Reached on unparsable text or on any required field missing (sdp, label, id,
            // candidate, candidates).
            events.onChannelError("Bad signalling message: " + text);
        }
    }

    @Override
    public void sendOfferSdp(SessionDescription sdp) {
        send(sdpMessage(sdp));
    }

    @Override
    public void sendAnswerSdp(SessionDescription sdp) {
        send(sdpMessage(sdp));
    }

    @Override
    public void sendLocalIceCandidate(IceCandidate candidate) {
        try {
            send(toJson(candidate).put("type", "candidate"));
        } catch (JSONException e) {
            Log.e(TAG, "sendLocalIceCandidate: " + e.getMessage());
        }
    }

    @Override
    public void sendLocalIceCandidateRemovals(IceCandidate[] candidates) {
        try {
            JSONArray array = new JSONArray();
            for (IceCandidate candidate : candidates) {
                array.put(toJson(candidate));
            }
            send(message("remove-candidates").put("candidates", array));
        } catch (JSONException e) {
            Log.e(TAG, "sendLocalIceCandidateRemovals: " + e.getMessage());
        }
    }

    private synchronized void send(JSONObject message) {
        // Only the caller queues, and only before peerJoined; the callee and a joined caller
        // transmit at once.
        if (initiator && !peerJoined) {
            pending.add(message);
        } else {
            transmit(message);
        }
    }

    private static JSONObject message(String type) {
        JSONObject json = new JSONObject();
        try {
            json.put("type", type);
        } catch (JSONException e) {
            // If the put fails, the message is still returned, without a type.
            Log.e(TAG, "message: " + e.getMessage());
        }
        return json;
    }

    private static JSONObject sdpMessage(SessionDescription sdp) {
        // canonicalForm gives the lowercase type name, "offer" or "answer", which matches the
        // receiving switch.
        JSONObject json = message(sdp.type.canonicalForm());
        try {
            json.put("sdp", sdp.description);
        } catch (JSONException e) {
            Log.e(TAG, "sdpMessage: " + e.getMessage());
        }
        return json;
    }

    private static JSONObject toJson(IceCandidate candidate) throws JSONException {
        JSONObject json = new JSONObject();
        // label carries the m-line index and id the mid; toCandidate reads the same three keys
        // back.
        json.put("label", candidate.sdpMLineIndex);
        json.put("id", candidate.sdpMid);
        json.put("candidate", candidate.sdp);
        return json;
    }

    private static IceCandidate toCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }
}
