// Stand-in for the native WebRTC engine (org.webrtc), which cannot run here: its library is native code built for Android devices only.
// Opens the output file and writes its Y4M header; frames here carry no pixels, so none follow.
package org.webrtc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class VideoFileRenderer implements VideoSink {

    public VideoFileRenderer(String outputFile, int outputFileWidth, int outputFileHeight, EglBase.Context sharedContext) throws IOException {
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            out.write(("YUV4MPEG2 C420 W" + outputFileWidth + " H" + outputFileHeight + " Ip F30:1 A1:1\n").getBytes(StandardCharsets.US_ASCII));
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
