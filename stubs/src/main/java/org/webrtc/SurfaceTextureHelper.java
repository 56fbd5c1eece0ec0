// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// There is no GL here: the helper holds no texture and the capturers yield no frames.
package org.webrtc;

public class SurfaceTextureHelper {

    private SurfaceTextureHelper() {
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        // No thread is started, and the name is ignored.
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
