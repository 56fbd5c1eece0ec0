// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// A video source; the capturers here yield no frames to it.
package org.webrtc;

public class VideoSource extends MediaSource {
    /**
     * Forwards nothing, unlike the library's, which feeds the source.
     */
    private final CapturerObserver capturerObserver = new CapturerObserver() {
    };

    public VideoSource(long nativeSource) {
        super(nativeSource);
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }
}
