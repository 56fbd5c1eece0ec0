// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// What a capturer hands its frames to; the capturers here yield none.
package org.webrtc;

/**
 * Declares none of the library's callbacks.
 */
public interface CapturerObserver {
}
