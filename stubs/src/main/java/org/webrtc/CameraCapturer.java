// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// A device stand-in: capture only starts and stops; switching moves to the enumerator's next camera.
package org.webrtc;

class CameraCapturer implements CameraVideoCapturer {
    private static final String TAG = "CameraCapturer";
    private final CameraEnumerator enumerator;
    private String deviceName;

    CameraCapturer(CameraEnumerator enumerator, String deviceName) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        Logging.d(TAG, "Start capture on camera " + deviceName + ": " + width + "x" + height + "@" + framerate);
    }

    @Override
    public void stopCapture() {
        Logging.d(TAG, "Stop capture on camera " + deviceName);
    }

    @Override
    public void dispose() {
    }

    @Override
    public void switchCamera() {
        String[] names = enumerator.getDeviceNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) {
                deviceName = names[(i + 1) % names.length];
                Logging.d(TAG, "Switched to camera " + deviceName);
                return;
            }
        }
    }
}
