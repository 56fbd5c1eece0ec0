// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
package org.webrtc;

/**
 * Declares no methods.
 */
public interface VideoEncoderFactory {
}
