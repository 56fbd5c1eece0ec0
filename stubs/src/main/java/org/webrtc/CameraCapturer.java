// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// A device stand-in for a camera: capture only starts and stops, and yields no frames; switching
// moves to the enumerator's next camera.
package org.webrtc;

import android.content.Context;

abstract class CameraCapturer implements CameraVideoCapturer {
    private static final String TAG = "CameraCapturer";
    private final CameraEnumerator cameraEnumerator;
    private String cameraName;

    public CameraCapturer(String cameraName, CameraVideoCapturer.CameraEventsHandler eventsHandler, CameraEnumerator cameraEnumerator) {
        this.cameraName = cameraName;
        this.cameraEnumerator = cameraEnumerator;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        Logging.d(TAG, "Start capture on camera " + cameraName + ": " + width + "x" + height + "@" + framerate);
    }

    @Override
    public void stopCapture() {
        Logging.d(TAG, "Stop capture on camera " + cameraName);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void switchCamera(CameraVideoCapturer.CameraSwitchHandler switchEventsHandler) {
        // The switch handler is never called, where WebRTC reports onCameraSwitchDone or
        // onCameraSwitchError; a current name the enumerator doesn't list leaves the camera as it
        // is.
        String[] names = cameraEnumerator.getDeviceNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(cameraName)) {
                cameraName = names[(i + 1) % names.length];
                Logging.d(TAG, "Switched to camera " + cameraName);
                return;
            }
        }
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
