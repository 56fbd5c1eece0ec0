// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// It carries no media. It writes offers and answers from the tracks added and the remote offer,
// checks the order of descriptions, gathers host candidates from this machine's interfaces on a
// bound UDP port, and is connected once a local and a remote description are both set.
package org.webrtc;

import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PeerConnection {

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, CLOSED }

    public enum PeerConnectionState { NEW, CONNECTING, CONNECTED, CLOSED }

    public static class IceServer {
    }

    public interface Observer {
        void onIceCandidate(IceCandidate candidate);

        void onIceConnectionChange(IceConnectionState newState);

        void onConnectionChange(PeerConnectionState newState);
    }

    private static final SecureRandom random = new SecureRandom();

    private final int networkIgnoreMask;
    private final Observer observer;
    private final List<MediaStreamTrack> tracks = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private final long sessionId = random.nextLong() & Long.MAX_VALUE;
    private final String iceUfrag = token();
    private final String icePwd = token() + token();
    private int sessionVersion;
    private SessionDescription localDescription, remoteDescription;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private DatagramSocket transport;
    private int maxBitrateBps;

    PeerConnection(int networkIgnoreMask, Observer observer) {
        this.networkIgnoreMask = networkIgnoreMask;
        this.observer = observer;
    }

    public synchronized void addTrack(MediaStreamTrack track) {
        tracks.add(track);
    }

    public synchronized void createOffer(SdpObserver sdpObserver) {
        if (iceState == IceConnectionState.CLOSED) {
            sdpObserver.onCreateFailure("PeerConnection is closed");
            return;
        }
        List<String> kinds = new ArrayList<>();
        for (MediaStreamTrack track : tracks) {
            if (!kinds.contains(track.kind)) {
                kinds.add(track.kind);
            }
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, buildSdp(kinds, "actpass")));
    }

    public synchronized void createAnswer(SdpObserver sdpObserver) {
        if (iceState == IceConnectionState.CLOSED || remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("No remote offer to answer");
            return;
        }
        List<String> kinds = new ArrayList<>();
        for (String line : remoteDescription.description.split("\r\n")) {
            if (line.startsWith("m=")) {
                kinds.add(line.substring(2, line.indexOf(' ')));
            }
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, buildSdp(kinds, "active")));
    }

    public synchronized void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (!canApply(sdp, remoteDescription, localDescription)) {
            sdpObserver.onSetFailure("Called in wrong state: local " + sdp.type.canonicalForm());
            return;
        }
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        gatherCandidates();
        updateState();
    }

    public synchronized void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        if (!canApply(sdp, localDescription, remoteDescription)) {
            sdpObserver.onSetFailure("Called in wrong state: remote " + sdp.type.canonicalForm());
            return;
        }
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        updateState();
    }

    public synchronized boolean addIceCandidate(IceCandidate candidate) {
        if (remoteDescription == null || iceState == IceConnectionState.CLOSED) {
            return false;
        }
        remoteCandidates.add(candidate);
        return true;
    }

    public synchronized boolean removeIceCandidates(IceCandidate[] candidates) {
        for (IceCandidate removed : candidates) {
            for (int i = remoteCandidates.size() - 1; i >= 0; i--) {
                if (remoteCandidates.get(i).sdp.equals(removed.sdp)) {
                    remoteCandidates.remove(i);
                }
            }
        }
        return true;
    }

    public synchronized void setMaxBitrate(int bitrateBps) {
        maxBitrateBps = bitrateBps;
    }

    public synchronized StatsReport[] getStats() {
        List<StatsReport.Value> values = new ArrayList<>();
        values.add(new StatsReport.Value("iceConnectionState", iceState.name()));
        values.add(new StatsReport.Value("localPort", transport == null ? "" : String.valueOf(transport.getLocalPort())));
        values.add(new StatsReport.Value("remoteCandidates", String.valueOf(remoteCandidates.size())));
        if (maxBitrateBps > 0) {
            values.add(new StatsReport.Value("maxBitrateBps", String.valueOf(maxBitrateBps)));
        }
        for (MediaStreamTrack track : tracks) {
            values.add(new StatsReport.Value(track.kind + "TrackEnabled", String.valueOf(track.enabled)));
        }
        return new StatsReport[]{new StatsReport("transport", "transport", System.currentTimeMillis(), values.toArray(new StatsReport.Value[0]))};
    }

    public synchronized void close() {
        if (iceState == IceConnectionState.CLOSED) {
            return;
        }
        iceState = IceConnectionState.CLOSED;
        if (transport != null) {
            transport.close();
        }
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
        observer.onConnectionChange(PeerConnectionState.CLOSED);
    }

    /**
     * An offer applies when neither side has a description yet; an answer applies only against
     * an offer from the other side.
     */
    private boolean canApply(SessionDescription sdp, SessionDescription otherSide, SessionDescription sameSide) {
        if (iceState == IceConnectionState.CLOSED || sameSide != null) {
            return false;
        }
        if (sdp.type == SessionDescription.Type.OFFER) {
            return otherSide == null;
        }
        return otherSide != null && otherSide.type == SessionDescription.Type.OFFER;
    }

    private String buildSdp(List<String> kinds, String setup) {
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + sessionId + " " + (++sessionVersion) + " IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE");
        for (int i = 0; i < kinds.size(); i++) {
            sdp.append(' ').append(i);
        }
        sdp.append("\r\n");
        for (int i = 0; i < kinds.size(); i++) {
            String kind = kinds.get(i);
            boolean audio = kind.equals(MediaStreamTrack.AUDIO_TRACK_KIND);
            MediaStreamTrack track = null;
            for (MediaStreamTrack candidate : tracks) {
                if (candidate.kind.equals(kind)) {
                    track = candidate;
                }
            }
            sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(audio ? 111 : 96).append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=mid:").append(i).append("\r\n")
                    .append("a=ice-ufrag:").append(iceUfrag).append("\r\n")
                    .append("a=ice-pwd:").append(icePwd).append("\r\n")
                    .append("a=setup:").append(setup).append("\r\n")
                    .append(track != null ? "a=sendrecv\r\na=msid:ARDAMS " + track.id : "a=recvonly").append("\r\n")
                    .append(audio ? "a=rtpmap:111 opus/48000/2" : "a=rtpmap:96 VP8/90000").append("\r\n");
        }
        return sdp.toString();
    }

    /**
     * One host candidate per IPv4 address of each interface that is up and not ignored, all on
     * the bundled transport (mid 0).
     */
    private void gatherCandidates() {
        if (transport != null) {
            return;
        }
        try {
            transport = new DatagramSocket();
            int foundation = 0;
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || (networkInterface.isLoopback()
                        && (networkIgnoreMask & PeerConnectionFactory.Options.ADAPTER_TYPE_LOOPBACK) != 0)) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address) {
                        observer.onIceCandidate(new IceCandidate("0", 0, "candidate:" + foundation + " 1 udp "
                                + (2122260223 - foundation) + " " + address.getHostAddress() + " "
                                + transport.getLocalPort() + " typ host"));
                        foundation++;
                    }
                }
            }
        } catch (SocketException e) {
            Logging.d("PeerConnection", "Candidate gathering failed: " + e.getMessage());
        }
    }

    private void updateState() {
        if (localDescription == null || remoteDescription == null || iceState != IceConnectionState.NEW) {
            return;
        }
        iceState = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        observer.onConnectionChange(PeerConnectionState.CONNECTING);
        iceState = IceConnectionState.CONNECTED;
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        observer.onConnectionChange(PeerConnectionState.CONNECTED);
    }

    private static String token() {
        return Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
    }
}
