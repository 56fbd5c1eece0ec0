// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// What receives the other side's track; this stand-in carries no media, so it makes no receiver.
package org.webrtc;

public class RtpReceiver {

    private RtpReceiver() {
    }

    public MediaStreamTrack track() {
        // Always null here.
        return null;
    }
}
