// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// This stand-in carries no media, so it has no figures to report.
package org.webrtc;

public class StatsReport {

    private StatsReport() {
    }
}
