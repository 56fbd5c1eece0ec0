// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// A peer connection that carries no media and gathers no candidates. It takes descriptions in
// offer/answer order and keeps the remote candidates; once an answer is set on either side it is
// connected, and disposing it closes it.
package org.webrtc;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PeerConnection {

    /**
     * Lacks the library's two pranswer states, since no provisional answer is taken here.
     */
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_REMOTE_OFFER, CLOSED }

    /**
     * No candidates are gathered here, so no gathering state is reported.
     */
    public enum IceGatheringState { }

    /**
     * Lacks the library's CHECKING and COMPLETED, so an answer moves the state straight from NEW
     * to CONNECTED.
     */
    public enum IceConnectionState { NEW, CONNECTED, FAILED, DISCONNECTED, CLOSED }

    public enum PeerConnectionState { CONNECTED, DISCONNECTED, CLOSED }

    /**
     * The room servers here name no ICE servers, so none is made.
     */
    public static class IceServer {
        private IceServer() {
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    // Observers waiting for the connection made with the handle they were given.
    private static Map<Long, Observer> newObservers;
    private static long lastHandle;

    private final Observer observer;
    private final String sessionId = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE);
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private SessionDescription remoteDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private IceConnectionState iceState = IceConnectionState.NEW;

    /**
     * Handles count up from 1, and each observer waits in the map until the constructor takes it
     * out; the library makes a native observer instead.
     */
    public static synchronized long createNativePeerConnectionObserver(Observer observer) {
        if (newObservers == null) {
            newObservers = new HashMap<>();
        }
        newObservers.put(++lastHandle, observer);
        return lastHandle;
    }

    PeerConnection(long nativePeerConnection) {
        synchronized (PeerConnection.class) {
            observer = newObservers.remove(nativePeerConnection);
        }
    }

    /**
     * Adds nothing, unlike the library; the track and stream ids are ignored, and the sender gets
     * handle 0.
     */
    public synchronized RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        return new RtpSender(0);
    }

    public synchronized void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState == SignalingState.CLOSED) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
        } else {
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, description()));
        }
    }

    public synchronized void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (signalingState != SignalingState.HAVE_REMOTE_OFFER) {
            sdpObserver.onCreateFailure("No remote offer to answer");
        } else {
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, description()));
        }
    }

    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        apply(sdpObserver, sdp, false);
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        apply(sdpObserver, sdp, true);
    }

    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || signalingState == SignalingState.CLOSED) {
            return false;
        }
        remoteCandidates.add(candidate);
        return true;
    }

    public synchronized boolean removeIceCandidates(IceCandidate[] candidates) {
        for (IceCandidate removed : candidates) {
            remoteCandidates.removeIf(candidate -> candidate.sdp.equals(removed.sdp));
        }
        return true;
    }

    /**
     * There are no figures: no media is carried.
     */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        // onComplete runs before this returns, whereas the library reports asynchronously.
        statsObserver.onComplete(new StatsReport[0]);
        return true;
    }

    /**
     * There is nothing to cap: no media is carried.
     */
    public boolean setBitrate(Integer min, Integer current, Integer max) {
        return true;
    }

    public synchronized void dispose() {
        if (signalingState == SignalingState.CLOSED) {
            return;
        }
        signalingState = SignalingState.CLOSED;
        observer.onSignalingChange(signalingState);
        iceState = IceConnectionState.CLOSED;
        observer.onIceConnectionChange(iceState);
        observer.onConnectionChange(PeerConnectionState.CLOSED);
    }

    /**
     * An offer applies in the stable state; an answer applies to the other side's offer, and
     * makes the connection.
     */
    private void apply(SdpObserver sdpObserver, SessionDescription sdp, boolean remote) {
        boolean offer = sdp.type == SessionDescription.Type.OFFER;
        SignalingState ownOffer = remote ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.HAVE_LOCAL_OFFER;
        SignalingState otherOffer = remote ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.HAVE_REMOTE_OFFER;
        if (signalingState != (offer ? SignalingState.STABLE : otherOffer)) {
            sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
            return;
        }
        if (remote) {
            remoteDescription = sdp;
        }
        signalingState = offer ? ownOffer : SignalingState.STABLE;
        // These callbacks run on the caller's thread, inside this lock and in this order, whereas
        // the library delivers them asynchronously.
        observer.onSignalingChange(signalingState);
        sdpObserver.onSetSuccess();
        if (!offer && iceState == IceConnectionState.NEW) {
            iceState = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(iceState);
            observer.onConnectionChange(PeerConnectionState.CONNECTED);
        }
    }

    private String description() {
        // Only session-level lines with no media sections, unlike the library's descriptions.
        return "v=0\r\no=- " + sessionId + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n";
    }
}
