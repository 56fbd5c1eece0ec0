// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
package org.webrtc;

public class MediaStreamTrack {
    static final String AUDIO_TRACK_KIND = "audio";
    static final String VIDEO_TRACK_KIND = "video";

    final String kind;
    final String id;
    boolean enabled = true;

    MediaStreamTrack(String kind, String id) {
        this.kind = kind;
        this.id = id;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
