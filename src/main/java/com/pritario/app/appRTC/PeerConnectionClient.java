/*
 * Wraps one WebRTC peer connection: it builds the factory, adds local microphone and optional
 * camera tracks, runs the offer or answer exchange and feeds remote candidates in, reporting
 * results through PeerConnectionEvents. Every public method only posts a task to a single-thread
 * executor, so tasks run one at a time in call order and the fields are touched from that one
 * thread. The expected order is createPeerConnectionFactory, then createPeerConnection, then the
 * description and candidate calls, with close last. A task whose prerequisites are missing, or
 * that comes after an error, does nothing. After close the executor is shut down and later calls
 * are dropped.
 */
package com.pritario.app.appRTC;

import android.content.Context;
import android.util.Log;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import java.util.ArrayList;
import java.util.Collections;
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
    /**
     * Fixed ids for the local audio and video tracks and for the one stream both tracks join.
     */
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final List<String> STREAM_IDS = Collections.singletonList("ARDAMS");

    /**
     * One thread does all the work, and tasks run in the order posted; this keeps
     * createPeerConnection ahead of createOffer and a remote description ahead of the draining of
     * its candidates.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context appContext;
    private final EglBase eglBase;
    private final PeerConnectionParameters peerConnectionParameters;
    private final PeerConnectionEvents events;
    // Offers and answers ask for nothing beyond the tracks added.
    private final MediaConstraints sdpMediaConstraints = new MediaConstraints();
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    private VideoSource videoSource;
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoCapturer videoCapturer;
    private List<VideoSink> remoteSinks;
    /**
     * True only after stopVideoSource; startVideoSource restarts capture only from this state, so
     * repeated calls never start capture twice.
     */
    private boolean videoCapturerStopped;
    // Remote candidates wait here until the remote description is set.
    private List<IceCandidate> queuedRemoteCandidates;
    private Timer statsTimer;
    /**
     * Set by the first reported error and never cleared; after that most tasks skip their work.
     */
    private boolean isError;

    /**
     * Call parameters. Only the ones this client acts on are kept.
     */
    public static class PeerConnectionParameters {
        public final boolean videoCallEnabled;
        public final int videoMaxBitrate;
        /**
         * Capture size and frame rate passed to startCapture, both at creation and on every
         * restart.
         */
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
        this.appContext = appContext;
        this.eglBase = eglBase;
        this.peerConnectionParameters = peerConnectionParameters;
        this.events = events;
    }

    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        post(() -> {
            // initialize runs before the builder, as the factory requires, and on the client
            // thread like every later use of the factory.
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(appContext).createInitializationOptions());
            // The encoder and decoder factories both use the EglBase context given to the
            // constructor.
            factory = PeerConnectionFactory.builder()
                    .setOptions(options)
                    .setVideoEncoderFactory(new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(), true, true))
                    .setVideoDecoderFactory(new DefaultVideoDecoderFactory(eglBase.getEglBaseContext()))
                    .createPeerConnectionFactory();
        });
    }

    /**
     * Connects through the ICE servers the signalling gave. Adds the microphone track, and the
     * camera track shown in localRender when video is on and a capturer is given; capture starts
     * at once.
     */
    public void createPeerConnection(final VideoSink localRender, final List<VideoSink> remoteSinks,
                                     final VideoCapturer videoCapturer, final AppRTCClient.SignalingParameters signalingParameters) {
        post(() -> {
            // Without a factory, or after an error, nothing is built, and later tasks then find
            // peerConnection null and do nothing as well.
            if (factory == null || isError) {
                Log.e(TAG, "Peerconnection factory is not created");
                return;
            }
            // A non-null list means candidates are being queued; drainCandidates sets it to null,
            // after which candidates go straight to the connection.
            queuedRemoteCandidates = new ArrayList<>();
            // Kept for onAddTrack, which attaches every remote video track to these sinks.
            PeerConnectionClient.this.remoteSinks = remoteSinks;
            peerConnection = factory.createPeerConnection(new PeerConnection.RTCConfiguration(signalingParameters.iceServers),
                    new PCObserver());
            audioSource = factory.createAudioSource(new MediaConstraints());
            localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
            // The audio track is always added, so even a video call without a capturer sends
            // sound.
            peerConnection.addTrack(localAudioTrack, STREAM_IDS);
            // Video needs both the parameter and a capturer; if either is missing the connection
            // is audio-only, and the capturer fields stay null so the video methods below do
            // nothing.
            if (peerConnectionParameters.videoCallEnabled && videoCapturer != null) {
                this.videoCapturer = videoCapturer;
                // The capturer delivers frames through this helper's texture thread to the
                // source's observer, so initialize must come before startCapture.
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
                videoSource = factory.createVideoSource(videoCapturer.isScreencast());
                videoCapturer.initialize(surfaceTextureHelper, appContext, videoSource.getCapturerObserver());
                videoCapturer.startCapture(peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight,
                        peerConnectionParameters.videoFps);
                VideoTrack localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
                // The local preview draws from the same track that is sent.
                localVideoTrack.addSink(localRender);
                peerConnection.addTrack(localVideoTrack, STREAM_IDS);
            }
        });
    }

    public void createOffer() {
        post(() -> {
            if (peerConnection != null && !isError) {
                // This observer only handles creation: onCreateSuccess sets the description as
                // local with its own observer, and that observer's success reports
                // onLocalDescription.
                peerConnection.createOffer(new SDPObserver(null), sdpMediaConstraints);
            }
        });
    }

    public void createAnswer() {
        post(() -> {
            if (peerConnection != null && !isError) {
                // The answer follows the same path as an offer: it is set as local, then reported
                // through onLocalDescription for the signalling to send.
                peerConnection.createAnswer(new SDPObserver(null), sdpMediaConstraints);
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        post(() -> {
            if (peerConnection != null && !isError) {
                // Once the remote description is set, the queued candidates are added and queueing
                // ends. Example: two candidates arrive first and are queued, both go in right
                // after the set succeeds, and a third goes in at once.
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
            // Only camera capturers can switch; the null handler means the outcome of the switch
            // is not reported.
            if (videoCapturer instanceof CameraVideoCapturer && !isError) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(null);
            }
        });
    }

    public void setAudioEnabled(final boolean enable) {
        post(() -> {
            if (localAudioTrack != null) {
                // Disabling the track mutes what is sent while the track stays in the connection,
                // so enabling it again needs no renegotiation.
                localAudioTrack.setEnabled(enable);
            }
        });
    }

    /**
     * Caps what a video call sends, the video being nearly all of it.
     *
     * @param maxBitrateKbps cap for the video sent, in kbps
     */
    public void setVideoMaxBitrate(final int maxBitrateKbps) {
        post(() -> {
            if (peerConnection != null && videoCapturer != null && !isError) {
                // Converts kbps to bps, so 1000 kbps gives a 1,000,000 bps cap; min and current
                // stay null and are left unset. Nothing happens when no video capturer exists.
                peerConnection.setBitrate(null, null, maxBitrateKbps * 1000);
            }
        });
    }

    public void enableStatsEvents(boolean enable, int periodMs) {
        // Any running timer is cancelled first, so repeated calls never leave two timers polling.
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (enable) {
            statsTimer = new Timer();
            // The timer thread only posts: getStats runs on the client thread, and its result is
            // posted again so that onPeerConnectionStatsReady also comes from that thread.
            // periodMs must be positive, since Timer rejects a non-positive period.
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    post(() -> {
                        if (peerConnection != null && !isError) {
                            peerConnection.getStats(reports -> post(() -> events.onPeerConnectionStatsReady(reports)), null);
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
        // Stopped before posting, so the timer queues no more stats tasks behind the close.
        enableStatsEvents(false, 0);
        post(() -> {
            // The connection goes first, then the sources and the capturer, and last the factory
            // that made them.
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            localAudioTrack = null;
            if (audioSource != null) {
                audioSource.dispose();
                audioSource = null;
            }
            if (videoCapturer != null) {
                try {
                    // Capture is stopped before the capturer is disposed; an interrupt is logged
                    // and disposal goes on.
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Log.e(TAG, "close: " + e.getMessage());
                }
                videoCapturer.dispose();
                videoCapturer = null;
            }
            if (videoSource != null) {
                videoSource.dispose();
                videoSource = null;
            }
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
            if (factory != null) {
                factory.dispose();
                factory = null;
            }
            // Runs after the state changes the close posted.
            post(() -> {
                events.onPeerConnectionClosed();
                // After this shutdown every later post meets RejectedExecutionException, which
                // post only logs.
                executor.shutdown();
            });
        });
    }

    private void drainCandidates() {
        // Also called from removeRemoteIceCandidates and after every successful remote set; once
        // the list is null, further calls do nothing.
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
            // Only the first error is reported; setting the flag on the client thread means every
            // task queued after it sees it.
            if (!isError) {
                isError = true;
                events.onPeerConnectionError(errorMessage);
            }
        });
    }

    private void post(Runnable task) {
        try {
            // Rejection happens only after close has shut the executor down, so the task is
            // dropped instead of the exception reaching the caller.
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            Log.d(TAG, "Dropped after close");
        }
    }

    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(final IceCandidate candidate) {
            // Forwarded through post so events receive candidates on the client thread, in order
            // with the other tasks.
            post(() -> events.onIceCandidate(candidate));
        }

        @Override
        public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
            post(() -> events.onIceCandidatesRemoved(candidates));
        }

        @Override
        public void onSignalingChange(PeerConnection.SignalingState newState) {
            Log.d(TAG, "SignalingState: " + newState);
        }

        @Override
        public void onIceConnectionReceivingChange(boolean receiving) {
        }

        @Override
        public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
        }

        @Override
        public void onAddStream(MediaStream stream) {
        }

        @Override
        public void onRemoveStream(MediaStream stream) {
        }

        /** The other side's video is drawn in the remote renderers. */
        @Override
        public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
            // Only video tracks get sinks; audio tracks are left as they are.
            if (receiver.track() instanceof VideoTrack) {
                for (VideoSink sink : remoteSinks) {
                    ((VideoTrack) receiver.track()).addSink(sink);
                }
            }
        }

        @Override
        public void onDataChannel(DataChannel dataChannel) {
        }

        @Override
        public void onRenegotiationNeeded() {
        }

        @Override
        public void onIceConnectionChange(final PeerConnection.IceConnectionState newState) {
            post(() -> {
                Log.d(TAG, "IceConnectionState: " + newState);
                // NEW, CHECKING and COMPLETED are not reported, and FAILED is reported as a
                // disconnect, so listeners see a single kind of loss.
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onIceConnected();
                } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
                    events.onIceDisconnected();
                } else if (newState == PeerConnection.IceConnectionState.CLOSED) {
                    events.onIceClosed();
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    events.onIceDisconnected();
                }
            });
        }

        @Override
        public void onConnectionChange(final PeerConnection.PeerConnectionState newState) {
            post(() -> {
                Log.d(TAG, "PeerConnectionState: " + newState);
                // Only CONNECTED, DISCONNECTED and CLOSED reach events; NEW, CONNECTING and FAILED
                // are only logged.
                if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                    events.onConnected();
                } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
                    events.onDisconnected();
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
                    // The created description becomes local first, and only a successful set
                    // reports it to events for sending.
                    peerConnection.setLocalDescription(new SDPObserver(() -> events.onLocalDescription(sdp)), sdp);
                }
            });
        }

        @Override
        public void onSetSuccess() {
            // Posted so that onSet runs on the client thread; after a remote set this is
            // drainCandidates.
            post(onSet);
        }

        @Override
        public void onCreateFailure(String error) {
            // Create and set failures alike go through reportError, which sets isError and stops
            // later description work.
            reportError("createSDP error: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError("setSDP error: " + error);
        }
    }
}
