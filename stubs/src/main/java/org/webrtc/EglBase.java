// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// There is no GL here: the context is only a token the renderers and codecs share.
package org.webrtc;

public interface EglBase {

    interface Context {
        long getNativeEglContext();
    }

    static EglBase create() {
        // Handle 0 here, whereas the library wraps a real EGL context.
        Context context = () -> 0;
        return () -> context;
    }

    Context getEglBaseContext();
}
