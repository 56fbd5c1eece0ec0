// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// A media source; this stand-in carries no media and holds no native object.
package org.webrtc;

public class MediaSource {

    public MediaSource(long nativeSource) {
    }

    /**
     * Frees nothing, unlike the library.
     */
    public void dispose() {
    }
}
