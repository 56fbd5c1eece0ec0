// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// Constraints on sources and descriptions; this stand-in is held to none.
package org.webrtc;

public class MediaConstraints {
}
