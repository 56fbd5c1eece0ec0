// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// The video encoders; this stand-in carries no media, so it encodes none.
package org.webrtc;

public class DefaultVideoEncoderFactory implements VideoEncoderFactory {

    /**
     * Both flags and the context are ignored.
     */
    public DefaultVideoEncoderFactory(EglBase.Context eglContext, boolean enableIntelVp8Encoder, boolean enableH264HighProfile) {
    }
}
