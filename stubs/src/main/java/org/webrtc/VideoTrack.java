// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// A video track; this stand-in carries no media, so no frame reaches its sinks.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {

    public VideoTrack(long nativeTrack) {
        super(nativeTrack);
    }

    /**
     * Keeps no sink, so none is ever called.
     */
    public void addSink(VideoSink sink) {
    }
}
