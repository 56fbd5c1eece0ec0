// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
package org.webrtc;

public class RendererCommon {

    public interface RendererEvents {
    }

    /**
     * No SCALE_ASPECT_BALANCED, unlike the library.
     */
    public enum ScalingType { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL }
}
