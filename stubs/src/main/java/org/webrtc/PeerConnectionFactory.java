// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
package org.webrtc;

public class PeerConnectionFactory {

    public static class Options {
        static final int ADAPTER_TYPE_LOOPBACK = 1 << 4;

        /**
         * Network adapter types left out of candidate gathering; loopback by default.
         */
        public int networkIgnoreMask = ADAPTER_TYPE_LOOPBACK;
    }

    private final Options options;

    public PeerConnectionFactory(Options options) {
        this.options = options;
    }

    public PeerConnection createPeerConnection(PeerConnection.Observer observer) {
        return new PeerConnection(options.networkIgnoreMask, observer);
    }

    public MediaStreamTrack createAudioTrack(String id) {
        return new MediaStreamTrack(MediaStreamTrack.AUDIO_TRACK_KIND, id);
    }

    public MediaStreamTrack createVideoTrack(String id) {
        return new MediaStreamTrack(MediaStreamTrack.VIDEO_TRACK_KIND, id);
    }
}
