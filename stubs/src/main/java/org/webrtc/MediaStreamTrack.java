// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// A track; this stand-in carries no media, so a track only keeps whether it is on.
package org.webrtc;

public class MediaStreamTrack {
    private boolean enabled = true;

    public MediaStreamTrack(long nativeTrack) {
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        // Always true, unlike the library's native result.
        return true;
    }
}
