// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// Makes the stand-in peer connections, tracks and sources. Nothing here is native: tracks and sources
// get the handle 0, and a peer connection the handle its observer is kept under.
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {
    private static boolean initialized;

    public static class InitializationOptions {

        private InitializationOptions() {
        }

        public static Builder builder(Context applicationContext) {
            return new Builder();
        }

        public static class Builder {

            private Builder() {
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions();
            }
        }
    }

    /**
     * Network options; there are no networks here.
     */
    public static class Options {
        public int networkIgnoreMask;
    }

    /**
     * Encoders, decoders and options go to the engine; this one carries no media.
     */
    public static class Builder {

        private Builder() {
        }

        /**
         * Each setter here ignores its argument and only returns this.
         */
        public Builder setOptions(Options options) {
            return this;
        }

        public Builder setVideoEncoderFactory(VideoEncoderFactory videoEncoderFactory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory videoDecoderFactory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (!initialized) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called before creating a PeerConnectionFactory.");
            }
            return new PeerConnectionFactory();
        }
    }

    private PeerConnectionFactory() {
    }

    public static void initialize(InitializationOptions options) {
        // Only sets the flag that createPeerConnectionFactory checks; the library also loads its
        // native code here.
        initialized = true;
    }

    public static Builder builder() {
        return new Builder();
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        // The configuration, ICE servers included, is ignored.
        return new PeerConnection(PeerConnection.createNativePeerConnectionObserver(observer));
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(0);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(0);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource(0);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(0);
    }

    /**
     * Frees nothing, unlike the library.
     */
    public void dispose() {
    }
}
