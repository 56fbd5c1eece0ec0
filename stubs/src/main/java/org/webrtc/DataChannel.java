// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// This stand-in opens no data channel, so it makes none.
package org.webrtc;

public class DataChannel {

    private DataChannel() {
    }
}
