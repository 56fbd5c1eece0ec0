// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// The microphone's source; this stand-in carries no media.
package org.webrtc;

public class AudioSource extends MediaSource {

    public AudioSource(long nativeSource) {
        super(nativeSource);
    }
}
