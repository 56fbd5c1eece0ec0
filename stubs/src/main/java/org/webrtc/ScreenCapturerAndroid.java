// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// A device stand-in: screen capture only starts and stops, and yields no frames.
package org.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

public class ScreenCapturerAndroid implements VideoCapturer {
    private static final String TAG = "ScreenCapturerAndroid";

    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback mediaProjectionCallback) {
    }

    /**
     * Stores nothing, so the observer never gets frames.
     */
    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
    }

    /**
     * Only logs; the library starts a media projection here.
     */
    @Override
    public void startCapture(int width, int height, int framerate) {
        Logging.d(TAG, "Start screen capture: " + width + "x" + height + "@" + framerate);
    }

    @Override
    public void stopCapture() {
        Logging.d(TAG, "Stop screen capture");
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean isScreencast() {
        return true;
    }
}
