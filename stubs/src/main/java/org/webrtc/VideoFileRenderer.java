// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// Opens the output file; no frame comes, so it stays empty.
package org.webrtc;

import java.io.FileOutputStream;
import java.io.IOException;

public class VideoFileRenderer implements VideoSink {

    public VideoFileRenderer(String outputFile, int outputFileWidth, int outputFileHeight, EglBase.Context sharedContext) throws IOException {
        // Creates or truncates the file; the size and the context are ignored.
        new FileOutputStream(outputFile).close();
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
