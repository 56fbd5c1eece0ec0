// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// This stand-in carries no media, so no frame is ever made.
package org.webrtc;

public class VideoFrame {

    private VideoFrame() {
    }
}
