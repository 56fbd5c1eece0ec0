// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// A microphone track; this stand-in carries no media.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {

    public AudioTrack(long nativeTrack) {
        super(nativeTrack);
    }
}
