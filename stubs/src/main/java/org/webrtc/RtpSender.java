// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// What sends a track; this stand-in carries no media.
package org.webrtc;

public class RtpSender {

    public RtpSender(long nativeRtpSender) {
    }
}
