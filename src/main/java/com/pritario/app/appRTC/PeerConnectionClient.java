package com.pritario.app.appRTC;

import android.content.Context;
import android.util.Log;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Owns one peer connection and its local media. Every call runs on the client's own thread, and
 * the events are called from it.
 */
public class PeerConnectionClient {
    private static final String TAG = PeerConnectionClient.class.getSimpleName();
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final PeerConnectionParameters peerConnectionParameters;
    private final PeerConnectionEvents events;
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private MediaStreamTrack localAudioTrack;
    private VideoCapturer videoCapturer;
    private boolean videoCapturerStopped;
    // Remote candidates wait here until the remote description is set.
    private List<IceCandidate> queuedRemoteCandidates;
    private Timer statsTimer;
    private boolean isError;

    /**
     * Call parameters. Only the ones this client acts on are kept.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final int videoMaxBitrate;
        final int videoWidth;
        final int videoHeight;
        final int videoFps;

        public PeerConnectionParameters(boolean videoCallEnabled, boolean loopback, boolean tracing,
                                        int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate, String videoCodec,
                                        boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled, int audioStartBitrate,
                                        String audioCodec, boolean noAudioProcessing, boolean aecDump, boolean saveInputAudioToFile,
                                        boolean useOpenSLES, boolean disableBuiltInAEC, boolean disableBuiltInAGC,
                                        boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF, boolean enableRtcEventLog,
                                        DataChannelParameters dataChannelParameters) {
            this.videoCallEnabled = videoCallEnabled;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
        }
    }

    /**
     * Data channel settings from the intent; this client opens no data channel.
     */
    public static class DataChannelParameters {
        public DataChannelParameters(boolean ordered, int maxRetransmitTimeMs, int maxRetransmits, String protocol,
                                     boolean negotiated, int id) {
        }
    }

    /**
     * Peer connection callbacks, called from the client's thread.
     */
    public interface PeerConnectionEvents {
        void onLocalDescription(final SessionDescription sdp);

        void onIceCandidate(final IceCandidate candidate);

        void onIceCandidatesRemoved(final IceCandidate[] candidates);

        void onIceConnected();

        void onIceDisconnected();

        void onIceClosed();

        void onConnected();

        void onDisconnected();

        void onClosed();

        void onPeerConnectionClosed();

        void onPeerConnectionStatsReady(final StatsReport[] reports);

        void onPeerConnectionError(final String description);
    }

    public PeerConnectionClient(Context appContext, EglBase eglBase, PeerConnectionParameters peerConnectionParameters,
                                PeerConnectionEvents events) {
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        post(() -> factory = new PeerConnectionFactory(options));
    }

    /**
     * Adds the microphone track, and the camera track when video is on and a capturer is given;
     * capture starts at once.
     */
    public void createPeerConnection(final VideoSink localRender, final List<VideoSink> remoteSinks,
                                     final VideoCapturer videoCapturer, final AppRTCClient.SignalingParameters signalingParameters) {
        post(() -> {
            if (factory == null || isError) {
                Log.e(TAG, "Peerconnection factory is not created");
                return;
            }
            queuedRemoteCandidates = new ArrayList<>();
            peerConnection = factory.createPeerConnection(new PCObserver());
            localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID);
            peerConnection.addTrack(localAudioTrack);
            if (peerConnectionParameters.videoCallEnabled && videoCapturer != null) {
                this.videoCapturer = videoCapturer;
                peerConnection.addTrack(factory.createVideoTrack(VIDEO_TRACK_ID));
                videoCapturer.startCapture(peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight,
                        peerConnectionParameters.videoFps);
            }
        });
    }

    public void createOffer() {
        post(() -> {
            if (peerConnection != null && !isError) {
                peerConnection.createOffer(new SDPObserver(null));
            }
        });
    }

    public void createAnswer() {
        post(() -> {
            if (peerConnection != null && !isError) {
                peerConnection.createAnswer(new SDPObserver(null));
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        post(() -> {
            if (peerConnection != null && !isError) {
                peerConnection.setRemoteDescription(new SDPObserver(this::drainCandidates), sdp);
            }
        });
    }

    public void addRemoteIceCandidate(final IceCandidate candidate) {
        post(() -> {
            if (peerConnection != null && !isError) {
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    public void removeRemoteIceCandidates(final IceCandidate[] candidates) {
        post(() -> {
            if (peerConnection != null && !isError) {
                // Queued candidates go in first, so a removal also covers them.
                drainCandidates();
                peerConnection.removeIceCandidates(candidates);
            }
        });
    }

    public void startVideoSource() {
        post(() -> {
            if (videoCapturer != null && videoCapturerStopped) {
                videoCapturer.startCapture(peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight,
                        peerConnectionParameters.videoFps);
                videoCapturerStopped = false;
            }
        });
    }

    public void stopVideoSource() {
        post(() -> {
            if (videoCapturer != null && !videoCapturerStopped) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Log.e(TAG, "stopVideoSource: " + e.getMessage());
                }
                videoCapturerStopped = true;
            }
        });
    }

    public void switchCamera() {
        post(() -> {
            if (videoCapturer instanceof CameraVideoCapturer && !isError) {
                ((CameraVideoCapturer) videoCapturer).switchCamera();
            }
        });
    }

    public void setAudioEnabled(final boolean enable) {
        post(() -> {
            if (localAudioTrack != null) {
                localAudioTrack.setEnabled(enable);
            }
        });
    }

    /**
     * @param maxBitrateKbps cap for the video sent, in kbps
     */
    public void setVideoMaxBitrate(final int maxBitrateKbps) {
        post(() -> {
            if (peerConnection != null && videoCapturer != null && !isError) {
                peerConnection.setMaxBitrate(maxBitrateKbps * 1000);
            }
        });
    }

    public void enableStatsEvents(boolean enable, int periodMs) {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (enable) {
            statsTimer = new Timer();
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    post(() -> {
                        if (peerConnection != null && !isError) {
                            events.onPeerConnectionStatsReady(peerConnection.getStats());
                        }
                    });
                }
            }, 0, periodMs);
        }
    }

    /**
     * Closes the connection and stops the capturer; onPeerConnectionClosed comes last. The client
     * cannot be used again.
     */
    public void close() {
        enableStatsEvents(false, 0);
        post(() -> {
            if (peerConnection != null) {
                peerConnection.close();
                peerConnection = null;
            }
            localAudioTrack = null;
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Log.e(TAG, "close: " + e.getMessage());
                }
                videoCapturer.dispose();
                videoCapturer = null;
            }
            factory = null;
            // Runs after the state changes the close posted.
            post(() -> {
                events.onPeerConnectionClosed();
                executor.shutdown();
            });
        });
    }

    private void drainCandidates() {
        if (queuedRemoteCandidates != null && peerConnection != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            queuedRemoteCandidates = null;
        }
    }

    private void reportError(final String errorMessage) {
        Log.e(TAG, "Peerconnection error: " + errorMessage);
        post(() -> {
            if (!isError) {
                isError = true;
                events.onPeerConnectionError(errorMessage);
            }
        });
    }

    private void post(Runnable task) {
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            Log.d(TAG, "Dropped after close");
        }
    }

    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            post(() -> events.onIceCandidate(candidate));
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            post(() -> {
                Log.d(TAG, "IceConnectionState: " + newState);
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected();
                } else if (newState == PeerConnection.IceConnectionState.CLOSED) {
                    events.onIceClosed();
                }
            });
        }

        @Override
        public void onConnectionChange(final PeerConnection.PeerConnectionState newState) {
            post(() -> {
                Log.d(TAG, "PeerConnectionState: " + newState);
                if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                    events.onConnected();
                } else if (newState == PeerConnection.PeerConnectionState.CLOSED) {
                    events.onClosed();
                }
            });
        }
    }

    /**
     * A created description is set as local and then reported; a set one runs onSet.
     */
    private class SDPObserver implements SdpObserver {
        private final Runnable onSet;

        SDPObserver(Runnable onSet) {
            this.onSet = onSet;
        }

        @Override
        public void onCreateSuccess(final SessionDescription sdp) {
            post(() -> {
                if (peerConnection != null && !isError) {
                    peerConnection.setLocalDescription(new SDPObserver(() -> events.onLocalDescription(sdp)), sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            post(onSet);
        }

        @Override
        public void onCreateFailure(String error) {
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }
}
