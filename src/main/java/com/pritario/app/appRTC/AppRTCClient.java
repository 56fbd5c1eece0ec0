/*
 * Declares the signalling contract of a call: a client joins the room given by
 * RoomConnectionParameters, hands back SignalingParameters through onConnectedToRoom, and then
 * relays descriptions and candidates both ways until disconnectFromRoom.
 */
package com.pritario.app.appRTC;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

import java.util.List;

/**
 * A call's signalling: joins a room and carries SDP and ICE candidates to the other side.
 */
public interface AppRTCClient {

    /**
     * Where to signal: the room server URL, the room id, and URL parameters such as "from=send".
     */
    class RoomConnectionParameters {
        public final String roomUrl;
        public final String roomId;
        public final String urlParameters;

        /**
         * The loopback flag is accepted but not kept.
         */
        public RoomConnectionParameters(String roomUrl, String roomId, boolean loopback, String urlParameters) {
            this.roomUrl = roomUrl;
            this.roomId = roomId;
            this.urlParameters = urlParameters;
        }
    }

    void connectToRoom(RoomConnectionParameters connectionParameters);

    /**
     * Offer and answer are sent separately so the receiver knows which role the sender took.
     */
    void sendOfferSdp(final SessionDescription sdp);

    void sendAnswerSdp(final SessionDescription sdp);

    void sendLocalIceCandidate(final IceCandidate candidate);

    /**
     * Tells the other side to drop candidates it was sent earlier, matched by the candidates
     * passed.
     */
    void sendLocalIceCandidateRemovals(final IceCandidate[] candidates);

    void disconnectFromRoom();

    /**
     * What joining the room gives: the ICE servers to connect through, whether this side makes the
     * offer, and on the other side the offer with the candidates that came before it.
     */
    class SignalingParameters {
        /**
         * Come from joining the room and feed the peer connection's configuration.
         */
        public final List<PeerConnection.IceServer> iceServers;
        public final boolean initiator;
        public final SessionDescription offerSdp;
        public final List<IceCandidate> iceCandidates;

        public SignalingParameters(List<PeerConnection.IceServer> iceServers, boolean initiator, SessionDescription offerSdp,
                                   List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.offerSdp = offerSdp;
            this.iceCandidates = iceCandidates;
        }
    }

    /**
     * Signalling callbacks, called from the client's own thread.
     */
    interface SignalingEvents {
        void onConnectedToRoom(final SignalingParameters params);

        void onRemoteDescription(final SessionDescription sdp);

        void onRemoteIceCandidate(final IceCandidate candidate);

        /**
         * The counterpart of sendLocalIceCandidateRemovals on the other side.
         */
        void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates);

        /**
         * onChannelClose is an orderly end of the channel; onChannelError carries a description of
         * a failure instead.
         */
        void onChannelClose();

        void onChannelError(final String description);
    }
}
