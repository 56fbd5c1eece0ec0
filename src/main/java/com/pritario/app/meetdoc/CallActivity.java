/*
 * Runs a single audio or video call screen, from ringing or dialing through the live call to
 * teardown. onCreate reads the caller, partner and room details from the launching Intent and
 * checks runtime permissions. initRender then builds the render views, the peer connection factory
 * and a room signaling client, and startCall joins the room. Signaling and peer connection
 * callbacks arrive on other threads and are mostly posted to the UI thread, where they exchange
 * offer, answer and ICE candidates and set shared flags such as isPeerReceived, isCallConnected
 * and connected. A SignallingClient singleton carries room join, online, away and bye messages,
 * and two HTTP form posts report call start and call end. Every exit path leads to disconnect,
 * which releases media, timers and views and then finishes the task.
 */
package com.pritario.app.meetdoc;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.appRTC.AppRTCAudioManager;
import com.pritario.app.appRTC.AppRTCClient;
import com.pritario.app.appRTC.DirectRTCClient;
import com.pritario.app.appRTC.PeerConnectionClient;
import com.pritario.app.appRTC.UnhandledExceptionHandler;
import com.pritario.app.appRTC.WebSocketRTCClient;
import com.pritario.app.appRTC.util.AppRTCUtils;
import com.pritario.app.external.LocaleManager;
import com.pritario.app.helper.CallNotificationService;
import com.pritario.app.helper.NetworkReceiver;
import com.pritario.app.helper.PhoneStateReceiver;
import com.pritario.app.helper.SignallingClient;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon.ScalingType;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

/**
 * Activity for peer connection call setup, call waiting
 * and call view.
 */
public class CallActivity extends BaseActivity
        implements NetworkReceiver.ConnectivityReceiverListener, PeerConnectionClient.PeerConnectionEvents,
        CallControlsFragment.OnCallEvents, AppRTCClient.SignalingEvents, PhoneStateReceiver.PhoneState, SensorEventListener, MediaPlayer.OnPreparedListener, SignallingClient.SignalingInterface {

    private static final String TAG = CallActivity.class.getSimpleName();
    /**
     * The pattern quotes the trailing Z, so the formatted text always ends in a literal Z. It is
     * correct only because getCurrentUTCTime sets the formatter's time zone to UTC before
     * formatting.
     */
    public static final String UTC_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /* Time after which an unanswered call times out. */
    public static int CALL_TIME_OUT = 30 * 1000;
    /**
     * Intent extra keys read in initRender and useCamera2. When a key is absent from the launching
     * Intent, the default at its getXxxExtra call is used: 0 for sizes, rates and bitrates, -1 for
     * the data channel limits and id, and false for most switches. The exceptions are the hardware
     * codec flag, the ordered data channel flag and the camera2 flag, which default to true.
     */
    private static final String EXTRA_URLPARAMETERS = "org.appspot.apprtc.URLPARAMETERS";
    private static final String EXTRA_LOOPBACK = "org.appspot.apprtc.LOOPBACK";
    private static final String EXTRA_VIDEO_CALL = "org.appspot.apprtc.VIDEO_CALL";
    private static final String EXTRA_SCREENCAPTURE = "org.appspot.apprtc.SCREENCAPTURE";
    private static final String EXTRA_CAMERA2 = "org.appspot.apprtc.CAMERA2";
    private static final String EXTRA_VIDEO_WIDTH = "org.appspot.apprtc.VIDEO_WIDTH";
    private static final String EXTRA_VIDEO_HEIGHT = "org.appspot.apprtc.VIDEO_HEIGHT";
    private static final String EXTRA_VIDEO_FPS = "org.appspot.apprtc.VIDEO_FPS";
    private static final String EXTRA_VIDEO_BITRATE = "org.appspot.apprtc.VIDEO_BITRATE";
    private static final String EXTRA_VIDEOCODEC = "org.appspot.apprtc.VIDEOCODEC";
    private static final String EXTRA_HWCODEC_ENABLED = "org.appspot.apprtc.HWCODEC";
    private static final String EXTRA_CAPTURETOTEXTURE_ENABLED = "org.appspot.apprtc.CAPTURETOTEXTURE";
    private static final String EXTRA_FLEXFEC_ENABLED = "org.appspot.apprtc.FLEXFEC";
    private static final String EXTRA_AUDIO_BITRATE = "org.appspot.apprtc.AUDIO_BITRATE";
    private static final String EXTRA_AUDIOCODEC = "org.appspot.apprtc.AUDIOCODEC";
    private static final String EXTRA_NOAUDIOPROCESSING_ENABLED = "org.appspot.apprtc.NOAUDIOPROCESSING";
    private static final String EXTRA_AECDUMP_ENABLED = "org.appspot.apprtc.AECDUMP";
    private static final String EXTRA_SAVE_INPUT_AUDIO_TO_FILE_ENABLED = "org.appspot.apprtc.SAVE_INPUT_AUDIO_TO_FILE";
    private static final String EXTRA_OPENSLES_ENABLED = "org.appspot.apprtc.OPENSLES";
    private static final String EXTRA_DISABLE_BUILT_IN_AEC = "org.appspot.apprtc.DISABLE_BUILT_IN_AEC";
    private static final String EXTRA_DISABLE_BUILT_IN_AGC = "org.appspot.apprtc.DISABLE_BUILT_IN_AGC";
    private static final String EXTRA_DISABLE_BUILT_IN_NS = "org.appspot.apprtc.DISABLE_BUILT_IN_NS";
    private static final String EXTRA_DISABLE_WEBRTC_AGC_AND_HPF = "org.appspot.apprtc.DISABLE_WEBRTC_GAIN_CONTROL";
    private static final String EXTRA_TRACING = "org.appspot.apprtc.TRACING";
    private static final String EXTRA_CMDLINE = "org.appspot.apprtc.CMDLINE";
    private static final String EXTRA_RUNTIME = "org.appspot.apprtc.RUNTIME";
    private static final String EXTRA_SAVE_REMOTE_VIDEO_TO_FILE = "org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE";
    private static final String EXTRA_SAVE_REMOTE_VIDEO_TO_FILE_WIDTH = "org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH";
    private static final String EXTRA_SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT = "org.appspot.apprtc.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT";
    private static final String EXTRA_DATA_CHANNEL_ENABLED = "org.appspot.apprtc.DATA_CHANNEL_ENABLED";
    private static final String EXTRA_ORDERED = "org.appspot.apprtc.ORDERED";
    private static final String EXTRA_MAX_RETRANSMITS_MS = "org.appspot.apprtc.MAX_RETRANSMITS_MS";
    private static final String EXTRA_MAX_RETRANSMITS = "org.appspot.apprtc.MAX_RETRANSMITS";
    private static final String EXTRA_PROTOCOL = "org.appspot.apprtc.PROTOCOL";
    private static final String EXTRA_NEGOTIATED = "org.appspot.apprtc.NEGOTIATED";
    private static final String EXTRA_ID = "org.appspot.apprtc.ID";
    private static final String EXTRA_ENABLE_RTCEVENTLOG = "org.appspot.apprtc.ENABLE_RTCEVENTLOG";

    /**
     * Request code linking startScreenCapture to onActivityResult. Results arriving with any other
     * code are ignored there. Runtime permission requests use a separate code, 101.
     */
    private static final int CAPTURE_PERMISSION_REQUEST_CODE = 1;

    /**
     * One tag is shared by both wake locks this activity creates: the proximity lock built in
     * initView and the dim screen lock built in initPowerOptions.
     */
    private static final String CPU_WAKELOCK = "MyApp::MyWakelockTag";

    private Intent intent;
    private PowerManager powerManager;
    private Sensor mProximity;
    private SensorManager mSensorManager;
    /**
     * Display size in pixels, measured once in initView. closeConfirmDialog uses displayWidth to
     * size its window.
     */
    private int displayWidth, displayHeight;
    /**
     * Drives the elapsed call time label once an audio call connects. disconnect cancels and nulls
     * it, and a cancelled java.util.Timer cannot schedule again, so the duration display can start
     * only once per activity instance.
     */
    Timer callTimer = new Timer();
    /**
     * Proximity screen-off lock, created only on API 21 and above and otherwise null. turnOnScreen
     * and turnOffScreen acquire it, and releaseWakeLock releases it.
     */
    private PowerManager.WakeLock wakeLock;

    // Peer connection statistics callback period in ms.
    private static final int STAT_CALLBACK_PERIOD = 1000;

    /**
     * Forwards frames to a target that can be replaced at any time. This lets setSwappedFeeds move
     * the local and remote streams between the two views without touching the peer connection.
     * While the target is null, frames are dropped, which disconnect relies on before it releases
     * the views.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        /**
         * synchronized together with setTarget, so a frame delivery and a target change never
         * interleave. Frames arrive on a WebRTC thread, while setTarget is called on the UI
         * thread.
         */
        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d(TAG, "Dropping frame in proxy because target is null.");
                return;
            }
            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }

    /**
     * Reports every single tap as handled. It is used only to build gestureDetector in onCreate.
     */
    private class SingleTapConfirm extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

    }

    public GestureDetector gestureDetector;
    /**
     * Partner details taken from the "data" extra in onCreate. Its user_name fills the name and
     * away labels, and its room_id is the default chatId.
     */
    HashMap<String, String> partnerData = new HashMap<>();
    private boolean commandLineRun;
    private AppRTCClient appRtcClient;
    private AppRTCClient.SignalingParameters signalingParameters;
    private AppRTCAudioManager audioManager;
    SurfaceViewRenderer localVideoView, remoteVideoView;
    /**
     * remoteProxyRenderer receives remote frames through remoteSinks, and localProxyVideoSink
     * receives local camera frames. setSwappedFeeds decides which of the two views each one feeds.
     */
    private final ProxyVideoSink remoteProxyRenderer = new ProxyVideoSink();
    private final ProxyVideoSink localProxyVideoSink = new ProxyVideoSink();
    private VideoFileRenderer videoFileRenderer;
    /**
     * Remote sinks handed to createPeerConnection. The list always starts with
     * remoteProxyRenderer, and initRender appends a VideoFileRenderer when remote video is to be
     * saved to a file.
     */
    private final List<VideoSink> remoteSinks = new ArrayList<>();
    private PeerConnectionClient peerConnectionClient;
    List<PeerConnection.IceServer> iceServers = new LinkedList<>();
    private AppRTCClient.RoomConnectionParameters roomConnectionParameters;
    private PeerConnectionClient.PeerConnectionParameters peerConnectionParameters;
    private Uri roomUri;
    /**
     * connected is true between onConnected and any disconnect callback, and it gates toggling the
     * controls. isError makes reportError act only on the first error.
     */
    private boolean connected, isError;
    private boolean activityRunning;
    private boolean screenCaptureEnabled;
    /**
     * isCallAttend is set on accept and on ICE connect, and it selects the hang-up toast.
     * isCallConnected is set on accept and on a remote description. Once both are true, the ring
     * timeout stops early.
     */
    private boolean isCallAttend = false, isCallConnected = false;
    private CallControlsFragment controlsFragment;
    private boolean callControlFragmentVisible;
    private boolean speaker = false;
    private boolean isFrontCamera = true;
    public String chatType = "", name = "", toastText = "", userName = "", userImage = "";
    /**
     * Static, so these values are visible to other classes and outlive the instance. onDestroy
     * resets from, userId, chatId and fromID to empty strings, while partnerId keeps its last
     * value until the next call sets it.
     */
    public static String from = "", userId = "", partnerId = "", chatId = "";
    public static String fromID = "";

    private boolean isSwappedFeeds;
    PowerManager.WakeLock screenLock = null;
    ToneGenerator toneGenerator;
    RelativeLayout parentLay, callView;
    TextView txtUserName, txtCallType, txtSwipeDown, txtSwipeUp, txtCallTime;
    ImageView userImageView, bgImg, btnAccept, btnDecline;
    LinearLayout acceptLay;
    private boolean isScreenOn;
    Display display;
    Ringtone ringtone;
    Animation upAnimation, downAnimation, fadeInAnimation;
    CountDownTimer callEmitTimer;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Screen capture consent stored by onActivityResult and read later by createScreenCapturer.
     * Both are static, so they stay set across instances.
     */
    private static Intent mediaProjectionPermissionResultData;
    private static int mediaProjectionPermissionResultCode;
    /**
     * Set once a remote offer or remote description has been applied. onCallAccept waits for it
     * before creating an answer.
     */
    private boolean isPeerReceived;
    Vibrator vibrator;
    String wayType = "";

    /**
     * Together with answerRunnable and delay, this forms the retry loop for onCallAccept. Each
     * attempt that cannot answer yet reposts answerRunnable after delay ms (1000). disconnect
     * removes any pending post.
     */
    private Handler answerHandler = new Handler();
    /**
     * onResume clears this and onPause sets it. onPause reads it before setting it to decide
     * whether to stop ringing.
     */
    public static boolean isCallPause = false;
    int delay = 1000; //milliseconds
    /**
     * True from onCreate until disconnect or onDestroy. Being static, it can be read while no
     * instance is in front.
     */
    public static boolean isInCall = false;
    Runnable answerRunnable = new Runnable() {
        public void run() {
            onCallAccept();
        }
    };

    Dialog permissionDialog;
    public static boolean callEnd = false, callEndByReceiver = false;
    public String platform = "", roomId = "";

    /**
     * Starts playback as soon as a MediaPlayer using this listener finishes preparing.
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.start();
    }

    /**
     * Runs on the UI thread because signalling callbacks arrive on another thread. The label shows
     * "<partner name> away from chat" only when the message's type is exactly "away". Any other
     * type, or no type at all, hides the label. A JSONException from get is logged and leaves the
     * label unchanged.
     */
    @Override
    public void onAwayStatus(JSONObject data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(data.has("type") && data.get("type").equals("away")) {
                        txtCallType.setVisibility(View.VISIBLE);
                        txtCallType.setText(partnerData.get("user_name") + " away from chat");
                    } else {
                        txtCallType.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * A bye from the partner ends the call on this side too. The payload is ignored, and teardown
     * runs on the UI thread.
     */
    @Override
    public void onByeStatus(String data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                disconnect();
            }
        });
    }

    /**
     * Reads the call context from the Intent before any view work, because initView already
     * branches on from and partnerData. Rendering and signaling start only in initRender, either
     * directly when all permissions are already granted or later from onRequestPermissionsResult.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a process-wide handler for uncaught exceptions for the lifetime of the call.
        // onDestroy sets the default handler back to null.
        Thread.setDefaultUncaughtExceptionHandler(new UnhandledExceptionHandler(this));
        setContentView(R.layout.activity_call);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        isInCall = true;
        gestureDetector = new GestureDetector(this, new SingleTapConfirm());
        // The "ChatPref" preferences, from which missedCallAlert reads its Authorization header
        // value.
        pref = getApplicationContext().getSharedPreferences("ChatPref", 0);
        Log.e("CallCheck", "Received succes");
        editor = pref.edit();
        isInCall = true;
        connected = false;
        signalingParameters = null;
        intent = getIntent();
        // Unchecked cast. The "data" extra must hold a HashMap of strings, or the cast throws
        // ClassCastException before any view exists.
        partnerData = (HashMap<String, String>) getIntent().getExtras().get("data");
        chatType = intent.getExtras().getString("chat_type");
        from = intent.getExtras().getString("from");
        userId = intent.getExtras().getString(Constants.TAG_USERID);
        userName = intent.getExtras().getString("user_name");
        userImage = intent.getExtras().getString("user_image");
        partnerId = intent.getExtras().getString(Constants.TAG_RECEIVER_ID);
        platform = intent.getExtras().getString("platform");
        // The default room comes from partner data. For an incoming call, the room_id extra
        // replaces both roomId and chatId. For an outgoing call, startCountDown later copies
        // chatId into roomId.
        chatId = partnerData.get("room_id");
        fromID = intent.getStringExtra(Constants.TAG_USERID);
        roomUri = intent.getData();
        if (getIntent().hasExtra("wayType")) {
            wayType = getIntent().getStringExtra("wayType");
        }
        if (from.equals("receive")) {
            roomId = intent.getStringExtra("room_id");
            chatId = roomId;
        }

        Log.e("checkingSc", "-roomid " + roomId + " chatid " + chatId + " " + from);
        // The dim wake lock and the views, including ringing for an incoming call, are set up
        // before the roomUri check. A launch without a data URI has therefore already woken the
        // screen and started ringing by the time it cancels the result and finishes.
        initPowerOptions();
        initView();

        if (roomUri == null) {
            Log.e(TAG, "Didn't get any URL in intent!");
            setResult(RESULT_CANCELED);
            finishActivity();
            return;
        }
        if (from == null) {
            finishActivity();
        }
        // Audio calls check only the mandatory audio permission set, and every other call type
        // checks the video set. If any permission is missing, the request goes out with code 101,
        // and initRender waits for onRequestPermissionsResult.
        if (chatType.equals("audio")) {
            if (!checkCallPermissions(AppRTCUtils.MANDATORY_AUDIO_PERMISSIONS, this)) {
                requestCallPermissions(AppRTCUtils.MANDATORY_AUDIO_PERMISSIONS, 101);
            } else {
                initRender();
            }
        } else {
            if (!checkCallPermissions(AppRTCUtils.MANDATORY_VIDEO_PERMISSIONS, this)) {
                requestCallPermissions(AppRTCUtils.MANDATORY_VIDEO_PERMISSIONS, 101);
            } else {
                initRender();
            }
        }
    }

    /**
     * Binds views and creates the audio manager, the sensors, the wake lock and the controls
     * fragment. It then branches on from: an incoming call joins the room at once and rings, while
     * an outgoing call plays a ringback tone and picks an audio route. Must run before initRender,
     * which uses the views, audioManager and controlsFragment built here.
     */
    private void initView() {
        parentLay = (RelativeLayout) findViewById(R.id.parentLay);
        callView = (RelativeLayout) findViewById(R.id.callView);
        userImageView = (ImageView) findViewById(R.id.userImage);
        txtUserName = (TextView) findViewById(R.id.userName);
        txtCallType = (TextView) findViewById(R.id.callType);
        localVideoView = findViewById(R.id.local_video_view);
        remoteVideoView = findViewById(R.id.remote_video_view);
        acceptLay = (LinearLayout) findViewById(R.id.acceptLay);
        btnAccept = (ImageView) findViewById(R.id.btnAccept);
        btnDecline = (ImageView) findViewById(R.id.btnDecline);
        txtCallTime = (TextView) findViewById(R.id.callTime);
        bgImg = (ImageView) findViewById(R.id.bgImg);
        txtSwipeUp = (TextView) findViewById(R.id.swipeUp);
        txtSwipeDown = (TextView) findViewById(R.id.swipeDown);
        // Ringback generator on the voice call stream at volume 100, the top of ToneGenerator's 0
        // to 100 scale. It is started by startTone and stopped by stopTone, onRemoteDescription or
        // disconnect.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL, 100);
        upAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_up);
        downAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_down);
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        // Initializes the SignallingClient singleton with this activity, which implements its
        // SignalingInterface callbacks. This happens before createOrJoin is called below for
        // incoming calls and in startCountDown for outgoing ones.
        SignallingClient.getInstance().init(this);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        displayHeight = displaymetrics.heightPixels;
        displayWidth = displaymetrics.widthPixels;

        audioManager = AppRTCAudioManager.create(this);
        powerManager = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
        mSensorManager = (SensorManager) getApplicationContext().getSystemService(SENSOR_SERVICE);
        mProximity = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The proximity screen-off lock is created only on API 21 and above. Below that, wakeLock
        // stays null: turnOnScreen then only sets window flags, and turnOffScreen only clears the
        // keep-screen-on flag.
        if (VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, CPU_WAKELOCK);
        }
        // isScreenOn starts from whether the device is interactive. turnOnScreen acts only while
        // it is false.
        if (VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            isScreenOn = powerManager.isInteractive();
        } else {
            isScreenOn = powerManager.isScreenOn();
        }
        controlsFragment = new CallControlsFragment();
        // Show/hide call control fragment on view click.
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCallControlFragmentVisibility();
            }
        };

        // Swap feeds on pip view click.
        localVideoView.setOnClickListener((View view) -> {
            // Tapping the small view swaps which feed is shown large. With the back camera,
            // neither view is mirrored. With the front camera, setMirror mirrors whichever view
            // now shows the local camera.
            setSwappedFeeds(!isSwappedFeeds);
            if (!isFrontCamera) {
                remoteVideoView.setMirror(false);
                localVideoView.setMirror(false);
            } else {
                setMirror(isSwappedFeeds);
            }
        });
        remoteVideoView.setOnClickListener(listener);
        // The remote proxy is always the first remote sink. initRender may append a file renderer
        // after it.
        remoteSinks.add(remoteProxyRenderer);
        txtCallType.setText(R.string.video_calling);
        userImageView.setVisibility(View.GONE);

        // Speaker starts on. The outgoing branch below and startCall may turn it off depending on
        // a wired headset and the call type.
        speaker = true;
        // An incoming call joins the signalling room immediately, shows accept and decline, and
        // rings and vibrates according to the ringer mode. An outgoing call hides accept, plays
        // the ringback tone and chooses the initial audio route.
        if (from.equals("receive")) {
            SignallingClient.getInstance().createOrJoin(roomId);
            txtUserName.setText(partnerData.get("user_name"));
            acceptLay.setVisibility(View.VISIBLE);
            // Accept works only with a network connection. It releases the dim wake lock, silences
            // ringing and vibration, marks the call attended and connected, hides both buttons and
            // calls onCallAccept, which answers once the offer has arrived. Without a network,
            // only a toast appears and ringing continues.
            btnAccept.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    releaseScreenWakeLock();
                    if (NetworkReceiver.isConnected()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (ringtone != null) {
                                    ringtone.stop();
                                    ringtone = null;
                                }
                                if (vibrator != null) {
                                    vibrator.cancel();
                                    vibrator = null;
                                }
                                isCallAttend = true;
                                isCallConnected = true;
                                btnAccept.setVisibility(View.GONE);
                                btnDecline.setVisibility(View.GONE);
                                onCallAccept();
                            }
                        });
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                    }

                }
            });
            btnDecline.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onCallHangUp();
                }
            });
            // Falls back from the default ringtone to the default notification sound and then to
            // any default sound when a type has no default set. The last fallback can still be
            // null.
            Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            if (alarmSound == null) {
                alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (alarmSound == null) {
                    alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL);

                }
            }
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
            // Vibration timings in milliseconds in the Android pattern format: an initial delay,
            // then alternating on and off durations. Passing repeat index 0 loops the whole
            // pattern until vibrator.cancel runs on accept, on pause or in disconnect.
            long[] pattern = {0, 100, 1000, 300, 200, 100, 500, 200, 100};
            // Normal ringer mode both rings and vibrates, vibrate mode only vibrates, and silent
            // mode has no case and does neither.
            switch (mgr.getRingerMode()) {
                case AudioManager.RINGER_MODE_NORMAL:
                    ringtone = RingtoneManager.getRingtone(getApplicationContext(), alarmSound);
                    if (!ringtone.isPlaying()) {
                        ringtone.play();
                    }
                    vibrator.vibrate(pattern, 0);
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    vibrator.vibrate(pattern, 0);
            }
            // Wakes the screen for the ring period. Given any nonzero time, turnOnScreen holds the
            // proximity lock for CALL_TIME_OUT ms, 30 000 by default.
            turnOnScreen(CALL_TIME_OUT);

            // When the user type is doctor, ignoring case, incoming calls are accepted
            // automatically. Both buttons are hidden, and openActivity runs the accept steps 500
            // ms later.
            if (GetSet.getUserType().equalsIgnoreCase("doctor")) {
                btnAccept.setVisibility(View.GONE);
                btnDecline.setVisibility(View.GONE);
                openActivity();
            }
        } else {
            btnAccept.setVisibility(View.GONE);
            txtSwipeUp.setVisibility(View.GONE);
            btnDecline.setVisibility(View.VISIBLE);
            txtSwipeDown.setVisibility(View.VISIBLE);
            txtUserName.setText(partnerData.get("user_name"));
            // On outgoing calls, fromID is replaced by the logged-in user's id instead of the
            // Intent value.
            fromID = GetSet.getUserId();
            startTone();
            btnDecline.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    onCallHangUp();
                }
            });
            // A wired headset wins and turns speaker off. Otherwise a video call uses the
            // speakerphone, while an audio call keeps speaker true here until startCall selects
            // the earpiece.
            if (audioManager.hasWiredHeadset()) {
                audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
                speaker = false;
            } else {
                if (chatType.equals("video")) {
                    audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                    speaker = true;
                }
            }
        }

    }

    /**
     * Runs the same accept steps as the accept button, once, 500 ms later on a plain Handler. If
     * the network is down at that moment, only a toast is shown and the call stays unaccepted.
     */
    private void openActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                releaseScreenWakeLock();
                if (NetworkReceiver.isConnected()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ringtone != null) {
                                ringtone.stop();
                                ringtone = null;
                            }
                            if (vibrator != null) {
                                vibrator.cancel();
                                vibrator = null;
                            }
                            isCallAttend = true;
                            isCallConnected = true;
                            btnAccept.setVisibility(View.GONE);
                            btnDecline.setVisibility(View.GONE);
                            onCallAccept();
                        }
                    });
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.poor_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }, 500);
    }

    /**
     * Plays the ringback for at most CALL_TIME_OUT ms, the same span as the ring timeout.
     * onConnected stops it through stopTone once the call is up. stopTone and startTone do nothing
     * after toneGenerator has been nulled.
     */
    private void startTone() {
        if (toneGenerator != null) {
            toneGenerator.startTone(ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK, CALL_TIME_OUT);
        }
    }

    private void stopTone() {
        if (toneGenerator != null)
            toneGenerator.stopTone();
    }

    /**
     * Runs only once permissions are granted, from onCreate or onRequestPermissionsResult. A
     * single EglBase is shared by both views, the optional file renderer and PeerConnectionClient,
     * so all of them render with the same EGL context.
     */
    @TargetApi(17)
    private void initRender() {
        EglBase rootEglBase = EglBase.create();
        localVideoView.init(rootEglBase.getEglBaseContext(), null);
        // The local view fits the whole frame inside its area, while the remote view, set below,
        // fills its area and crops.
        localVideoView.setScalingType(ScalingType.SCALE_ASPECT_FIT);

        String saveRemoteVideoToFile = intent.getStringExtra(EXTRA_SAVE_REMOTE_VIDEO_TO_FILE);
        // When saveRemoteVideoToFile is set we save the video from the remote to a file.
        if (saveRemoteVideoToFile != null) {
            // Both sizes are 0 when their extras are absent.
            int videoOutWidth = intent.getIntExtra(EXTRA_SAVE_REMOTE_VIDEO_TO_FILE_WIDTH, 0);
            int videoOutHeight = intent.getIntExtra(EXTRA_SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT, 0);
            try {
                videoFileRenderer = new VideoFileRenderer(saveRemoteVideoToFile, videoOutWidth, videoOutHeight, rootEglBase.getEglBaseContext());
                remoteSinks.add(videoFileRenderer);
            } catch (IOException e) {
                // A file that cannot be opened aborts with a RuntimeException, which reaches the
                // uncaught exception handler installed in onCreate.
                throw new RuntimeException(getString(R.string.failed_to_open_video_file) + " " + saveRemoteVideoToFile, e);
            }
        }

        remoteVideoView.init(rootEglBase.getEglBaseContext(), null);
        remoteVideoView.setScalingType(ScalingType.SCALE_ASPECT_FILL);

        // Keeps the small local surface drawn above the full-screen remote surface.
        localVideoView.setZOrderMediaOverlay(true);
        localVideoView.setEnableHardwareScaler(true /* enabled */);
        remoteVideoView.setEnableHardwareScaler(false /* enabled */);
        // Starts swapped: until callConnected, local camera frames go to the large remote view and
        // remote frames to the small view.
        setSwappedFeeds(true /* isSwappedFeeds */);

        if (this.chatType.equals("audio")) {
            for (String permission : AppRTCUtils.MANDATORY_AUDIO_PERMISSIONS) {
                // Repeats the permission check. 0 is PackageManager.PERMISSION_GRANTED, so any
                // permission not granted cancels and finishes before any signaling or network work
                // starts.
                if (checkCallingOrSelfPermission(permission) != 0) {
                    setResult(RESULT_CANCELED);
                    finishActivity();
                    return;
                }
            }
        } else {
            for (String permission : AppRTCUtils.MANDATORY_VIDEO_PERMISSIONS) {
                if (checkCallingOrSelfPermission(permission) != 0) {
                    setResult(RESULT_CANCELED);
                    finishActivity();
                    return;
                }
            }
        }

        boolean loopback = intent.getBooleanExtra(EXTRA_LOOPBACK, false);
        boolean tracing = intent.getBooleanExtra(EXTRA_TRACING, false);
        int videoWidth = intent.getIntExtra(EXTRA_VIDEO_WIDTH, 0);
        int videoHeight = intent.getIntExtra(EXTRA_VIDEO_HEIGHT, 0);
        screenCaptureEnabled = intent.getBooleanExtra(EXTRA_SCREENCAPTURE, false);
        // For screen capture without an explicit size, the real display size is used. For example,
        // a 1080 by 2340 display captures at 1080x2340.
        if (screenCaptureEnabled && videoWidth == 0 && videoHeight == 0) {
            DisplayMetrics displayMetrics = getDisplayMetrics();
            videoWidth = displayMetrics.widthPixels;
            videoHeight = displayMetrics.heightPixels;
        }
        // Must run before roomId is read below. For outgoing calls it copies chatId into roomId,
        // joins the signalling room and starts the ring timeout. For incoming calls it only starts
        // the timeout.
        startCountDown("waiting");

        PeerConnectionClient.DataChannelParameters dataChannelParameters = null;
        // A data channel is configured only on request. Its defaults are ordered delivery, -1 for
        // both retransmit limits and the id, no protocol string, and not negotiated.
        if (intent.getBooleanExtra(EXTRA_DATA_CHANNEL_ENABLED, false)) {
            dataChannelParameters = new PeerConnectionClient.DataChannelParameters(intent.getBooleanExtra(EXTRA_ORDERED, true), intent.getIntExtra(EXTRA_MAX_RETRANSMITS_MS, -1), intent.getIntExtra(EXTRA_MAX_RETRANSMITS, -1), intent.getStringExtra(EXTRA_PROTOCOL), intent.getBooleanExtra(EXTRA_NEGOTIATED, false), intent.getIntExtra(EXTRA_ID, -1));
        }

        // videoCallEnabled comes from EXTRA_VIDEO_CALL, which defaults to false. Without that
        // extra, onConnectedToRoomInternal creates the peer connection without a camera capturer,
        // even when chatType is video.
        this.peerConnectionParameters = new PeerConnectionClient.PeerConnectionParameters(intent.getBooleanExtra(EXTRA_VIDEO_CALL, false), loopback, tracing, videoWidth, videoHeight, intent.getIntExtra(EXTRA_VIDEO_FPS, 0), intent.getIntExtra(EXTRA_VIDEO_BITRATE, 0), intent.getStringExtra(EXTRA_VIDEOCODEC), intent.getBooleanExtra(EXTRA_HWCODEC_ENABLED, true), intent.getBooleanExtra(EXTRA_FLEXFEC_ENABLED, false), intent.getIntExtra(EXTRA_AUDIO_BITRATE, 0), intent.getStringExtra(EXTRA_AUDIOCODEC), intent.getBooleanExtra(EXTRA_NOAUDIOPROCESSING_ENABLED, false), intent.getBooleanExtra(EXTRA_AECDUMP_ENABLED, false), intent.getBooleanExtra(EXTRA_SAVE_INPUT_AUDIO_TO_FILE_ENABLED, false), intent.getBooleanExtra(EXTRA_OPENSLES_ENABLED, false), intent.getBooleanExtra(EXTRA_DISABLE_BUILT_IN_AEC, false), intent.getBooleanExtra(EXTRA_DISABLE_BUILT_IN_AGC, false), intent.getBooleanExtra(EXTRA_DISABLE_BUILT_IN_NS, false), intent.getBooleanExtra(EXTRA_DISABLE_WEBRTC_AGC_AND_HPF, false), intent.getBooleanExtra(EXTRA_ENABLE_RTCEVENTLOG, false), dataChannelParameters);
        commandLineRun = intent.getBooleanExtra(EXTRA_CMDLINE, false);
        int runTimeMs = intent.getIntExtra(EXTRA_RUNTIME, 0);

        Uri roomUri = this.roomUri;
        String roomId = this.roomId;

        // A roomId matching DirectRTCClient.IP_PATTERN, outside loopback, selects the direct
        // client. Loopback mode or any other room id selects the WebSocket client.
        if (loopback || !DirectRTCClient.IP_PATTERN.matcher(roomId).matches()) {
            this.appRtcClient = new WebSocketRTCClient(this);
        } else {
            this.appRtcClient = new DirectRTCClient(this);
        }
        String urlParameters = this.intent.getStringExtra(EXTRA_URLPARAMETERS);
        this.roomConnectionParameters = new AppRTCClient.RoomConnectionParameters(roomUri.toString(), roomId, loopback, urlParameters);                 //URL PARAMETERS FOR SEND & RECEIVE

        // Send intent arguments to fragments.
        controlsFragment.setContext(this);
        // The fragment receives the call type, the direction and the speaker state chosen so far
        // in initView.
        controlsFragment.setControlEvent(this);
        Bundle bundle = new Bundle();
        bundle.putString("chat_type", this.chatType);
        bundle.putString("from", from);
        bundle.putBoolean("audio", speaker);
        controlsFragment.setArguments(bundle);
        // Add callfragment to container.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.call_fragment_container, controlsFragment);
        ft.commit();

        // Command-line runs with a positive runtime hang up on their own. For example, a runtime
        // of 60000 calls disconnect 60 s after this point.
        if (commandLineRun && runTimeMs > 0) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    CallActivity.this.disconnect();
                }
            }, (long) runTimeMs);
        }

        // Create peer connection client.
        this.peerConnectionClient = new PeerConnectionClient(getApplicationContext(),
                rootEglBase, this.peerConnectionParameters, this);
        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // Clearing networkIgnoreMask leaves no adapter type ignored, so loopback calls can use
        // every network interface.
        if (loopback) {
            options.networkIgnoreMask = 0;
        }
        this.peerConnectionClient.createPeerConnectionFactory(options);
        // Screen capture first asks for consent, and startCall then runs from onActivityResult.
        // Camera and audio calls start immediately.
        if (this.screenCaptureEnabled) {
            startScreenCapture();
        } else {
            startCall();
        }

    }

    /**
     * Joins the signaling room and picks the default audio route: a wired headset, otherwise the
     * speakerphone for video, otherwise the earpiece. Only the caller starts the audio manager
     * here; the receiver starts it in onConnected. Returns early when appRtcClient is null, as it
     * is after disconnect.
     */
    private void startCall() {
        if (this.appRtcClient == null) {
            return;
        }
        this.appRtcClient.connectToRoom(this.roomConnectionParameters);
        if (audioManager.hasWiredHeadset()) {
            audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
            speaker = false;
        } else {
            if (chatType.equals("video")) {
                audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
                speaker = true;
            } else {
                audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
                speaker = false;
            }
        }
        if (from.equals("send")) {
            startAudioManager();
        }
    }

    /**
     * Cancels and nulls the ring timeout. Repeated calls, including from inside the timer's own
     * callbacks, find it null and do nothing.
     */
    private void cancelCallEmitTimer() {
        if (callEmitTimer != null) {
            callEmitTimer.cancel();
            callEmitTimer = null;
        }
    }

    /**
     * Pads a single digit to two characters: 0 gives "00", 7 gives "07" and 42 gives "42". Values
     * of 100 or more, such as 125 hours, are returned unpadded.
     */
    private String twoDigitString(long number) {
        if (number == 0) {
            return "00";
        }
        if (number / 10 == 0) {
            return "0" + number;
        }
        return String.valueOf(number);
    }

    /**
     * Releases any held proximity lock first. Then, only when isScreenOn is false, it reacquires
     * the lock (with no timeout when time is 0, otherwise for CALL_TIME_OUT ms) and lets the
     * window appear over the lock screen. For example, the sensor path's 60 * 1000 still yields a
     * 30 000 ms hold under the default timeout.
     */
    public void turnOnScreen(int time) {
        releaseWakeLock();
        if (!isScreenOn) {
            if (wakeLock != null && !wakeLock.isHeld()) {
                if (time == 0) {
                    if (wakeLock != null) {
                        wakeLock.acquire();
                    }
                } else {
                    if (wakeLock != null) {
                        wakeLock.acquire(CALL_TIME_OUT);
                    }
                }
            }
            // API 27 and above use the activity methods. Older levels use window flags, which also
            // dismiss the keyguard and keep the screen on.
            if (VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            isScreenOn = true;
        }
    }

    /**
     * Holds the proximity lock with no timeout until releaseWakeLock. With a PROXIMITY_SCREEN_OFF
     * lock held, Android blanks the display while the sensor reports near. Without the lock, only
     * the keep-screen-on flag is cleared. In both cases isScreenOn becomes false, so the next
     * turnOnScreen acts again.
     */
    public void turnOffScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && wakeLock != null) {
            releaseWakeLock();
            wakeLock.acquire();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        isScreenOn = false;
    }

    // Should be called from UI thread
    private void startAudioManager() {
        Log.d(TAG, "Starting the audio manager...");
        // Device changes from the audio manager are only logged, through
        // onAudioManagerDevicesChanged. The route itself is set by startCall and setSpeaker.
        audioManager.start(new AppRTCAudioManager.AudioManagerEvents() {
            // This method will be called each time the number of available audio
            // devices has changed.
            public void onAudioDeviceChanged(AppRTCAudioManager.AudioDevice audioDevice, Set<AppRTCAudioManager.AudioDevice> availableAudioDevices) {
                onAudioManagerDevicesChanged(audioDevice, availableAudioDevices);
            }
        });
    }

    /**
     * Opens the system screen capture consent screen. The answer returns to onActivityResult with
     * request code 1.
     */
    @TargetApi(21)
    private void startScreenCapture() {
        startActivityForResult(((MediaProjectionManager) getApplication().getSystemService(Context.MEDIA_PROJECTION_SERVICE)).createScreenCaptureIntent(), CAPTURE_PERMISSION_REQUEST_CODE);
    }

    /**
     * Stores the result code and data even when consent was refused. startCall still runs, and
     * createScreenCapturer reports an error for any code other than RESULT_OK.
     */
    @TargetApi(21)
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != CAPTURE_PERMISSION_REQUEST_CODE)
            return;
        mediaProjectionPermissionResultCode = resultCode;
        mediaProjectionPermissionResultData = data;
        startCall();
    }

    /**
     * Camera2 needs device support and the extra, which defaults to true. Supported devices
     * therefore use it unless the Intent opts out.
     */
    private boolean useCamera2() {
        return Camera2Enumerator.isSupported(this) && intent.getBooleanExtra(EXTRA_CAMERA2, true);
    }

    private boolean captureToTexture() {
        return intent.getBooleanExtra(EXTRA_CAPTURETOTEXTURE_ENABLED, false);
    }

    /**
     * Answers only after the room was joined as non-initiator and the remote offer has been
     * applied. Otherwise it shows "connecting" and retries every delay ms through answerRunnable.
     * For example, accepting before the room parameters arrive retries at 1 s, 2 s and so on until
     * isPeerReceived is true, the activity is finishing, or disconnect removes the pending retry.
     */
    private void onCallAccept() {
        if (isFinishing()) {
            return;
        }
        if (signalingParameters != null && !signalingParameters.initiator && isPeerReceived) {
            answerHandler.removeCallbacks(answerRunnable);
            peerConnectionClient.createAnswer();
        } else {
            txtCallType.setText(getString(R.string.connecting));

            answerHandler.postDelayed(answerRunnable, delay);
        }
    }

    /**
     * Returns the first front-facing camera whose capturer can be created. Failing that, it
     * returns the first other camera that works. It returns null when no capturer can be created,
     * including when the device list is empty.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Requires the RESULT_OK consent stored by onActivityResult. When consent is missing, it
     * reports an error, which tears down the call, and returns null. If the system later stops the
     * projection, the callback also ends the call through reportError.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private VideoCapturer createScreenCapturer() {
        if (mediaProjectionPermissionResultCode != Activity.RESULT_OK) {
            reportError(getString(R.string.capture_permission_description));
            return null;
        }
        return new ScreenCapturerAndroid(
                mediaProjectionPermissionResultData, new MediaProjection.Callback() {
            public void onStop() {
                reportError(getString(R.string.capture_permission_error));
            }
        });
    }

    /**
     * Restarts the camera source when the activity becomes visible again, except during screen
     * capture. Before initRender has run, peerConnectionClient is null and nothing happens.
     */
    @Override
    public void onStart() {
        super.onStart();

        this.activityRunning = true;
        if (this.peerConnectionClient != null && !this.screenCaptureEnabled) {
            this.peerConnectionClient.startVideoSource();
        }
    }

    /**
     * Marks the call as not paused and registers this activity as the application's current one.
     * It then starts listening to the proximity sensor at the fastest rate; onPause unregisters
     * it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isCallPause = false;
        MeetDocApplication.activityResumed();
        MeetDocApplication.setCurrentActivity(this);

        mSensorManager.registerListener(this, mProximity, SensorManager.SENSOR_DELAY_FASTEST);
        // Losing the network while away ends the call. The poor connection toast is stored in
        // toastText and shown from onDestroy. With a network, a video call restarts its camera and
        // announces online status to the partner.
        if (!NetworkReceiver.isConnected()) {
            toastText = getString(R.string.poor_internet_connection);
            disconnect();
        } else if (this.peerConnectionClient != null && chatType.equals("video")) {
            this.peerConnectionClient.startVideoSource();
            SignallingClient.getInstance().emitOnlineStatus("online", userId, partnerId, roomId);
        }

        // Clears the ongoing call notification, posted with a fixed tag and id 0, while this
        // screen is in front.
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel("howzucall", 0);
        }
    }

    /**
     * Unregisters the sensor, releases the proximity lock and adds the keep-screen-on window flag.
     * The camera source is stopped for every call type.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MeetDocApplication.activityPaused();
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            releaseWakeLock();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Ringing and vibration stop here only when isCallPause is already true on entry. Because
        // onResume resets it to false, that happens only if the public static flag was set to true
        // in between.
        if (isCallPause) {
            if (ringtone != null) {
                ringtone.stop();
                ringtone = null;
            }
            if (vibrator != null) {
                vibrator.cancel();
                vibrator = null;
            }
        }
        isCallPause = true;
        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.stopVideoSource();
        }
    }

    /**
     * Stops the camera source, except during screen capture. Video calls also tell the partner the
     * user is away, which onResume answers with online.
     */
    @Override
    protected void onStop() {
        super.onStop();
        this.activityRunning = false;
        if (this.peerConnectionClient != null && !this.screenCaptureEnabled) {
            this.peerConnectionClient.stopVideoSource();
            if (chatType.equals("video"))
                SignallingClient.getInstance().emitOnlineStatus("away", userId, partnerId, roomId);
        }
    }

    /**
     * Order matters here. The tone, exception handler, proximity lock and audio manager are
     * released first, and any pending toastText is shown before disconnect. The static call fields
     * are cleared last, so the next call starts from empty strings.
     */
    @Override
    protected void onDestroy() {
        stopTone();
        Thread.setDefaultUncaughtExceptionHandler(null);
        this.activityRunning = false;
        isInCall = false;
        userId = "";
        try {
            releaseWakeLock();
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopAudioManager();
        if (!TextUtils.isEmpty(toastText))
            showToast(toastText);
        disconnect();
        controlsFragment = null;
        from = "";
        fromID = "";
        chatId = "";
        userId = "";
        super.onDestroy();
    }

    /**
     * Back does not leave the call directly. It asks for confirmation, and only the confirm button
     * calls disconnect.
     */
    @Override
    public void onBackPressed() {
        closeConfirmDialog();
    }


    /**
     * Takes a dim screen lock that also wakes the device. It releases itself after CALL_TIME_OUT
     * ms, and accept, hang up and the ring timeouts release it sooner through
     * releaseScreenWakeLock.
     */
    private void initPowerOptions() {
        if (getSystemService(Context.POWER_SERVICE) != null) {
            screenLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, CPU_WAKELOCK);
            screenLock.acquire(CALL_TIME_OUT);
        }

    }

    /**
     * Both release methods check isHeld first, because releasing a wake lock that is not held
     * throws a RuntimeException.
     */
    public void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void releaseScreenWakeLock() {
        if (screenLock != null) {
            if (screenLock.isHeld()) {
                screenLock.release();
            }
        }
    }

    /**
     * Posts the outgoing call to the server as form fields: sender, receiver, platform android,
     * room and trigger type call. startCountDown skips it when wayType is patient, ignoring case.
     * A status other than "true" in any letter case shows an error toast, and any other failure is
     * only logged.
     */
    private void callApi(final String type) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.clinic-host.example/api/makecall", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "callApiRes" + response);
                try {
                    JSONObject jObject = new JSONObject(response);
                    String status = DefensiveClass.optString(jObject, "status");
                    if (!status.equalsIgnoreCase("true")) {
                        Toast.makeText(CallActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error:  Call page" + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put(Constants.TAG_SENDER_ID, GetSet.getUserId());
                map.put(Constants.TAG_RECEIVER_ID, partnerId);
                map.put("platform", "android");
                map.put("room_id", roomId);
                map.put("trigger_type", "call");
                SharedPreferences pref = getSharedPreferences("LangPref", 0);
                Log.v(TAG, "callApiParams: " + map);
                return map;
            }
        };
        // Queued on the application-wide Volley queue under this activity's TAG.
        MeetDocApplication.getInstance().addToRequestQueue(stringRequest, TAG);
    }

    /**
     * Formats the current instant in UTC using the app locale from LocaleManager. The trailing Z
     * is a quoted literal, not a zone pattern letter.
     */
    public String getCurrentUTCTime() {
        SimpleDateFormat sdf = new SimpleDateFormat(UTC_DATE_PATTERN, LocaleManager.getLocale(getApplicationContext().getResources()));
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * Does nothing until the call is connected and the fragment has been added. XOR with true
     * flips the visibility flag, and one transaction then shows or hides the fragment to match it.
     */
    private void toggleCallControlFragmentVisibility() {
        if (!this.connected || !this.controlsFragment.isAdded())
            return;
        // Show/hide call control fragment
        this.callControlFragmentVisible ^= true;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (this.callControlFragmentVisible) {
            ft.show(this.controlsFragment);
        } else {
            ft.hide(this.controlsFragment);
        }
        ft.commit();
    }

    /**
     * getRealMetrics includes the areas covered by system bars, so the values can be larger than
     * the getMetrics size read in initView.
     */
    @TargetApi(17)
    private DisplayMetrics getDisplayMetrics() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
        return displayMetrics;
    }

    /**
     * Shows a short toast centered on screen, then clears toastText so the same message is not
     * shown twice.
     */
    private void showToast(String toastText) {
        Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        this.toastText = "";
    }

    // Disconnect from remote resources, dispose of local resources, and exit.
    public void disconnect() {
        // May run more than once, for example from a hang up and then again from onDestroy. Each
        // resource is null-checked and nulled after release, so later calls skip it. The proxy
        // targets are cleared before the views are released, so late frames are dropped instead of
        // reaching released renderers.
        isInCall = false;
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel("howzucall", 0);
        }
        // Leaves the signalling room before the media objects are torn down.
        SignallingClient.getInstance().close(roomId);
        this.remoteProxyRenderer.setTarget(null);
        this.localProxyVideoSink.setTarget(null);
        this.activityRunning = false;
        if (this.appRtcClient != null) {
            this.appRtcClient.disconnectFromRoom();
            this.appRtcClient = null;
        }
        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.close();
            this.peerConnectionClient = null;
        }
        if (this.localVideoView != null) {
            this.localVideoView.release();
            this.localVideoView = null;
        }
        if (this.remoteVideoView != null) {
            this.remoteVideoView.release();
            this.remoteVideoView = null;
        }
        if (this.audioManager != null) {
            this.audioManager.stop();
            this.audioManager = null;
        }
        if (this.toneGenerator != null) {
            this.toneGenerator.release();
            this.toneGenerator = null;
        }
        if (this.ringtone != null) {
            this.ringtone.stop();
            this.ringtone = null;
        }
        if (this.vibrator != null) {
            this.vibrator.cancel();
            this.vibrator = null;
        }
        if (this.callTimer != null) {
            this.callTimer.cancel();
            this.callTimer = null;
        }
        // Stops the ring timeout and any pending accept retry, so neither can fire after teardown.
        cancelCallEmitTimer();
        answerHandler.removeCallbacks(answerRunnable);
        finishActivity();
    }

    /**
     * The dialog is 80 percent of the width measured in initView, for example 864 px on a 1080 px
     * display. Back can cancel it, but touching outside cannot. Window errors while showing it are
     * caught and logged, and the call then continues without a prompt.
     */
    private void closeConfirmDialog() {
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.logout_dialog);
            dialog.getWindow().setLayout((displayWidth * 80) / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            TextView headerTxt, subTxt, yes, no;
            headerTxt = dialog.findViewById(R.id.headerTxt);
            subTxt = dialog.findViewById(R.id.subTxt);
            yes = dialog.findViewById(R.id.yes);
            no = dialog.findViewById(R.id.no);
            headerTxt.setText(getString(R.string.warning));
            subTxt.setText(getString(R.string.call_should_be_disconnected));
            yes.setText(getString(R.string.ok));
            no.setText(getString(R.string.cancel));
            yes.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    disconnect();
                }
            });
            no.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Handle |errorMessage| once and exit.
    private void reportError(final String errorMessage) {
        // Posts to the UI thread so the isError check and set always happen on one thread. The
        // first error disconnects, and every later error is ignored.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isError) {
                    return;
                }

                isError = true;
                disconnectWithErrorMessage(errorMessage);
            }
        });
    }

    // Exit the call; the message itself is not shown.
    private void disconnectWithErrorMessage(final String errorMessage) {
        disconnect();
    }

    /**
     * Method to create video capturer
     *
     * @return Video capturer instance
     */
    private VideoCapturer createVideoCapturer() {
        VideoCapturer videoCapturer = null;
        if (useCamera2()) {
            Logging.d(TAG, "Creating capturer using camera2 API.");
            videoCapturer = createCameraCapturer(new Camera2Enumerator(this));
        } else {
            Logging.d(TAG, "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(captureToTexture()));
        }
        // A null capturer reaches createPeerConnection as is, in which case no camera video is
        // sent.
        if (videoCapturer == null) {
            Log.d(TAG, "Failed to open camera");
            return null;
        }
        return videoCapturer;
    }

    /**
     * Only logs the new audio device and the set of available devices. No routing decision is made
     * here.
     */
    private void onAudioManagerDevicesChanged(AppRTCAudioManager.AudioDevice device, Set<AppRTCAudioManager.AudioDevice> availableDevices) {
        Log.v(TAG, "onAudioManagerDevicesChanged: " + availableDevices + ", selected: " + device);
    }

    /**
     * Null-checked and nulled, so repeated calls from hang up, the timers and onDestroy stop the
     * manager once.
     */
    public void stopAudioManager() {
        if (this.audioManager != null) {
            this.audioManager.stop();
            this.audioManager = null;
        }
    }

    /**
     * When swapped, local camera frames go to the large remote view and remote frames to the small
     * local view. Unswapped is the reverse. The proxies' synchronized setTarget makes each switch
     * take effect between two frames.
     */
    private void setSwappedFeeds(boolean isSwappedFeeds) {
        Logging.d(TAG, "setSwappedFeeds: " + isSwappedFeeds);
        this.isSwappedFeeds = isSwappedFeeds;
        this.localProxyVideoSink.setTarget(isSwappedFeeds ? this.remoteVideoView : this.localVideoView);
        this.remoteProxyRenderer.setTarget(isSwappedFeeds ? this.localVideoView : this.remoteVideoView);
    }

    /**
     * Mirrors whichever view currently shows the local front camera. When swapped, that is the
     * large remote view; otherwise it is the small local view.
     */
    private void setMirror(boolean isSwappedFeeds) {
        if (isSwappedFeeds) {
            this.remoteVideoView.setMirror(true);
            this.localVideoView.setMirror(false);
        } else {
            this.remoteVideoView.setMirror(false);
            this.localVideoView.setMirror(true);
        }
    }

    /**
     * Shrinks the local view into a corner once remote video is visible. On a 1080 by 2340
     * display, it becomes 324 by 468 px, with a 432 px bottom margin (taken from the width) and a
     * 20 px right margin. Nothing changes when remoteVisible is false or the view is gone.
     */
    private void updateVideoViews(final boolean remoteVisible) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (localVideoView != null) {
                    ViewGroup.MarginLayoutParams default_params = (ViewGroup.MarginLayoutParams) localVideoView.getLayoutParams();

                    if (remoteVisible && default_params != null) {
                        default_params.width = (getDisplayMetrics().widthPixels * 30) / 100;
                        default_params.height = (getDisplayMetrics().heightPixels * 20) / 100;
                        default_params.bottomMargin = (getDisplayMetrics().widthPixels * 40) / 100;
                        default_params.rightMargin = 20;
                        localVideoView.setLayoutParams(default_params);
                    }
                }
            }
        });
    }

    // CallFragment.OnCallEvents interface implementation.
    @Override
    public void onCallHangUp() {
        // Releases the dim lock and reports the call end to the server before teardown. The toast
        // then says call ended if the call was attended, otherwise call cancelled, and it is shown
        // from onDestroy.
        releaseScreenWakeLock();
        missedCallAlert(chatType);
        runOnUiThread(new Runnable() {
            public void run() {
                stopAudioManager();
                if (isCallAttend) {
                    toastText = getString(R.string.call_ended);

                } else {
                    toastText = getString(R.string.call_cancelled);
                }
                disconnect();
            }
        });
    }

    /**
     * Flips isFrontCamera only when a peer connection exists. The back camera clears mirroring on
     * both views, and the front camera mirrors the small local view, as in the unswapped layout.
     */
    @Override
    public void onCameraSwitch() {
        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.switchCamera();
            boolean isFrontCamera = !this.isFrontCamera;
            this.isFrontCamera = isFrontCamera;
            if (!isFrontCamera) {
                remoteVideoView.setMirror(false);
                localVideoView.setMirror(false);
            } else {
                setMirror(false);
            }
        }
    }

    /**
     * Returns the requested state even when no peer connection exists, so the control reflects the
     * request rather than a confirmed change.
     */
    @Override
    public boolean onToggleMic(boolean z) {
        if (this.peerConnectionClient != null) {
            this.peerConnectionClient.setAudioEnabled(z);
        }
        return z;
    }

    /**
     * Flips the current speaker state and returns the value setSpeaker applied.
     */
    @Override
    public boolean onToggleSpeaker() {
        this.setSpeaker(!this.speaker);
        return speaker;
    }

    /**
     * Turning the speaker off prefers a wired headset over the earpiece. audioManager must still
     * exist; stopAudioManager and disconnect set it to null.
     */
    public boolean setSpeaker(boolean b) {
        if (b) {
            speaker = true;
            audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        } else {
            speaker = false;
            if (audioManager.hasWiredHeadset()) {
                audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
            } else {
                audioManager.setDefaultAudioDevice(AppRTCAudioManager.AudioDevice.EARPIECE);
            }
        }
        return speaker;
    }

    /**
     * An "endcall" action delivered to the running activity stops the call notification service
     * and finishes without going through disconnect. Any other action is ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getStringExtra("_ACTION_");
        if (action != null && action.equals("endcall")) {
            stopService(new Intent(getBaseContext(), CallNotificationService.class));
            if (!isFinishing()) {
                finishActivity();
            }
        }
    }

    /**
     * Accuracy changes are not used.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * values[0] is the proximity reading; 0 is treated as near. Only audio calls react, with near
     * calling turnOnScreen and far calling turnOffScreen. Video calls ignore the sensor.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        Log.e(TAG, "onSensorChanged: " + Arrays.toString(sensorEvent.values));
        if (sensorEvent.values[0] == 0.0f) { //near
            if (chatType.equals("audio"))
                turnOnScreen(60 * 1000);
        } else {
            if (chatType.equals("audio"))
                turnOffScreen();
        }
    }

    // Implementation of AppRTCClient.AppRTCSignalingEvents interface.
    // All callbacks are invoked from the looper thread and are routed to UI thread.
    @Override
    public void onConnectedToRoom(final AppRTCClient.SignalingParameters params) {
        // Moves onto the UI thread before touching the peer connection and the views.
        runOnUiThread(new Runnable() {
            public void run() {
                CallActivity.this.onConnectedToRoomInternal(params);
            }
        });
    }

    /**
     * Creates the peer connection using the room parameters, with a camera capturer only when
     * video is enabled. The initiator then makes an offer. A non-initiator applies any offer and
     * ICE candidates already carried in the room parameters.
     */
    private void onConnectedToRoomInternal(final AppRTCClient.SignalingParameters params) {
        this.signalingParameters = params;
        if ((this.peerConnectionParameters != null) && (this.peerConnectionParameters.videoCallEnabled)) {
            VideoCapturer videoCapturer = createVideoCapturer();
            this.peerConnectionClient.createPeerConnection(this.localProxyVideoSink,
                    this.remoteSinks, videoCapturer, this.signalingParameters);
        } else {
            this.peerConnectionClient.createPeerConnection(this.localProxyVideoSink,
                    this.remoteSinks, null, this.signalingParameters);
        }
        if (this.signalingParameters != null) {
            if (this.signalingParameters.initiator) {
                this.peerConnectionClient.createOffer();
            } else {
                if (params.offerSdp != null) {
                    this.peerConnectionClient.setRemoteDescription(params.offerSdp);
                    this.isPeerReceived = true;
                    // Only callers of this kind answer immediately. A receiving side waits for
                    // accept, where onCallAccept creates the answer.
                    if (!from.equals("receive")) {
                        this.peerConnectionClient.createAnswer();
                    }
                }
                // Candidates delivered with the room parameters are added after the remote offer,
                // which the peer connection needs first.
                if (params.iceCandidates != null) {
                    for (IceCandidate iceCandidate : params.iceCandidates) {
                        this.peerConnectionClient.addRemoteIceCandidate(iceCandidate);
                    }
                }
            }
        }
    }

    /**
     * For the initiating side, this is the partner's answer. It stops and drops the ringback
     * generator, marks the peer as received and connected, and applies the description. If the
     * peer connection is already gone, the SDP is logged and ignored.
     */
    @Override
    public void onRemoteDescription(final SessionDescription sessionDescription) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (CallActivity.this.peerConnectionClient == null) {
                    Log.e(CallActivity.TAG, "Received remote SDP for non-initilized peer connection.");
                    return;
                }
                if (toneGenerator != null) {
                    toneGenerator.stopTone();
                    toneGenerator = null;
                }
                isPeerReceived = true;
                isCallConnected = true;
                CallActivity.this.peerConnectionClient.setRemoteDescription(sessionDescription);
            }
        });
    }

    /**
     * Adds each trickled remote candidate on the UI thread. It is dropped with a log when no peer
     * connection exists.
     */
    @Override
    public void onRemoteIceCandidate(final IceCandidate iceCandidate) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (CallActivity.this.peerConnectionClient == null) {
                    Log.e(CallActivity.TAG, "Received ICE candidate for a non-initialized peer connection.");
                    return;
                }
                CallActivity.this.peerConnectionClient.addRemoteIceCandidate(iceCandidate);
            }
        });
    }

    /**
     * Unlike the other signaling callbacks, this runs on the calling thread without posting to the
     * UI thread.
     */
    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] iceCandidateArr) {
        if (this.peerConnectionClient == null) {
            Log.e(TAG, "Received ICE candidate removals for a non-initialized peer connection.");
            return;
        }
        this.peerConnectionClient.removeRemoteIceCandidates(iceCandidateArr);
    }

    /**
     * The signaling channel closing ends the call on the UI thread.
     */
    @Override
    public void onChannelClose() {
        runOnUiThread(new Runnable() {
            public void run() {
                CallActivity.this.disconnect();
            }
        });
    }

    /**
     * Method Listen the AppRTC Error
     *
     * @param description Error meessage description
     */
    @Override
    public void onChannelError(String description) {
        // Any signaling channel error ends the call, once, through reportError.
        reportError(description);
    }

    // -----Implementation of PeerConnectionClient.PeerConnectionEvents.---------
    // Send local peer connection SDP and ICE candidates to remote party.
    // All callbacks are invoked from peer connection client looper thread and
    // are routed to UI thread.
    @Override
    public void onLocalDescription(final SessionDescription sessionDescription) {
        // Sends the local SDP as an offer when this side initiated the room, otherwise as an
        // answer. It then applies the configured video bitrate cap when positive; 0, the default,
        // leaves it unset.
        runOnUiThread(new Runnable() {
            public void run() {
                if (CallActivity.this.appRtcClient != null) {
                    if (signalingParameters.initiator) {
                        CallActivity.this.appRtcClient.sendOfferSdp(sessionDescription);
                    } else {
                        CallActivity.this.appRtcClient.sendAnswerSdp(sessionDescription);
                    }
                }
                if (peerConnectionParameters.videoMaxBitrate > 0) {
                    Log.d(CallActivity.TAG, "Set video maximum bitrate: " + peerConnectionParameters.videoMaxBitrate);
                    peerConnectionClient.setVideoMaxBitrate(peerConnectionParameters.videoMaxBitrate);
                }
            }
        });
    }

    /**
     * Sends each local ICE candidate to the partner unless the signaling client has already been
     * released by disconnect.
     */
    @Override
    public void onIceCandidate(final IceCandidate iceCandidate) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (CallActivity.this.appRtcClient != null) {
                    CallActivity.this.appRtcClient.sendLocalIceCandidate(iceCandidate);
                }
            }
        });
    }

    /**
     * Forwards local candidate removals to the partner on the UI thread, unless the signaling
     * client is gone.
     */
    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] iceCandidateArr) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (CallActivity.this.appRtcClient != null) {
                    CallActivity.this.appRtcClient.sendLocalIceCandidateRemovals(iceCandidateArr);
                }
            }
        });
    }

    /**
     * Only marks the call as attended. The UI changes for a live call happen in onConnected.
     */
    @Override
    public void onIceConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isCallAttend = true;
            }
        });
    }

    /**
     * Chooses the exit toast: poor connection when there is no network, call cancelled when the
     * call never connected, and no message otherwise. It then ends the call.
     */
    @Override
    public void onIceDisconnected() {
        runOnUiThread(new Runnable() {
            public void run() {
                connected = false;

                if (!NetworkReceiver.isConnected()) {
                    toastText = getString(R.string.poor_internet_connection);
                } else if (!isCallConnected) {
                    toastText = getString(R.string.call_cancelled);
                }
                disconnect();
            }
        });
    }

    @Override
    public void onIceClosed() {

    }

    @Override
    public void onPeerConnectionClosed() {

    }

    @Override
    public void onPeerConnectionStatsReady(final StatsReport[] reports) {
        runOnUiThread(new Runnable() {
            public void run() {
            }
        });
    }

    @Override
    public void onPeerConnectionError(final String description) {

    }

    @Override
    public void onIncomingCall() {

    }

    /**
     * Switches the UI to the live call. The receiver starts its audio manager and the fragment's
     * call controls here, while the caller stops its ringback. Audio calls show a running duration
     * timer in place of the ring timeout. Video calls shrink the local view and hide the name.
     */
    @Override
    public void onConnected() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (CallActivity.from.equals("receive")) {
                    startAudioManager();
                    if (controlsFragment != null) {
                        controlsFragment.setCallUI();
                    }
                } else {
                    stopTone();
                }
                connected = true;
                txtCallType.setVisibility(View.GONE);
                if (chatType.equals("video"))
                    txtUserName.setVisibility(View.GONE);
                btnAccept.setVisibility(View.GONE);
                txtSwipeUp.setVisibility(View.GONE);
                if (chatType.equals("audio")) {
                    txtCallTime.setVisibility(View.VISIBLE);
                    cancelCallEmitTimer();
                    startCountDown("answer");
                } else
                    updateVideoViews(chatType.equals("video"));
                callConnected();
            }
        });
    }

    private void callConnected() {
        // Returns without changes when the call was already torn down or an error was reported.
        if (peerConnectionClient == null || isError) {
            Log.w(TAG, "Call is connected in closed or error state");
            return;
        }
        // Enable statistics callback.
        peerConnectionClient.enableStatsEvents(true, STAT_CALLBACK_PERIOD);
        setSwappedFeeds(false /* isSwappedFeeds */);
        setMirror(false);
    }

    /**
     * The peer connection reporting a disconnect ends the call on the UI thread.
     */
    @Override
    public void onDisconnected() {
        runOnUiThread(new Runnable() {
            public void run() {
                connected = false;
                disconnect();
            }
        });
    }

    /**
     * Whatever the partner platform, the call is marked not connected and torn down on the UI
     * thread.
     */
    @Override
    public void onClosed() {
        runOnUiThread(new Runnable() {
            public void run() {
                if (platform != null && platform.equals("ios")) {
                    connected = false;
                    disconnect();
                } else {
                    connected = false;
                    disconnect();
                }
            }
        });
    }

    /**
     * Starts the ring timeout while waiting, or the call duration timer once answered
     *
     * @param phase "waiting" or "answer"
     */
    private void startCountDown(String phase) {
        // In the waiting phase, both directions run a CALL_TIME_OUT countdown ticking once a
        // second, about 30 ticks at the default. Each tick finishes the activity if the network is
        // gone, and cancels the countdown once the call is both connected and attended.
        if (phase.equals("waiting")) {
            if (from.equals("send")) {
                try {
                    // The caller's room is chatId. It is copied into roomId before joining because
                    // initRender reads roomId right after this method returns.
                    roomId = chatId;
                    SignallingClient.getInstance().createOrJoin(roomId);
                    if (!wayType.equalsIgnoreCase("patient")) {
                        callApi(chatType);
                    }
                    callEmitTimer = new CountDownTimer(CALL_TIME_OUT, 1000) {
                        public void onTick(long mils) {
                            if (NetworkReceiver.isConnected()) {
                                if (isCallConnected && isCallAttend) {
                                    cancelCallEmitTimer();
                                }
                            } else {
                                finishActivity();
                            }
                        }

                        // An outgoing call still unanswered after the timeout reports the end to
                        // the server and finishes without calling disconnect.
                        public void onFinish() {
                            cancelCallEmitTimer();
                            stopAudioManager();
                            releaseScreenWakeLock();
                            missedCallAlert(chatType);
                            finishActivity();
                        }
                    };
                    callEmitTimer.start();
                } catch (Exception e) {
                    Log.e(TAG, "startTimer: " + e.getMessage());
                    e.printStackTrace();
                }
            } else {
                callEmitTimer = new CountDownTimer(CALL_TIME_OUT, 1000) {
                    public void onTick(long mils) {
                        if (NetworkReceiver.isConnected()) {
                            if (isCallConnected && isCallAttend) {
                                cancelCallEmitTimer();
                            }
                        } else {
                            finishActivity();
                        }
                    }

                    // An incoming call not answered in time is torn down with disconnect, which
                    // itself finishes the activity.
                    public void onFinish() {
                        cancelCallEmitTimer();
                        releaseScreenWakeLock();
                        stopAudioManager();
                        disconnect();
                        finishActivity();
                    }
                };
                callEmitTimer.start();
            }
        } else if (phase.equals("answer")) {
            // In the answer phase, the label is refreshed every second from elapsedRealtime, which
            // is unaffected by wall clock changes. The schedule starts with no delay, so 00:00:00
            // shows at once.
            final long startTime = SystemClock.elapsedRealtime();
            callTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.v(TAG, "onChronometerTick");
                            // For example, 3 725 000 ms elapsed gives 3725 s: 1 hour, 62 minutes
                            // mod 60 = 2 and 5 seconds, shown as "01:02:05".
                            long hours = (SystemClock.elapsedRealtime() - startTime) / 1000 / 60 / 60;
                            long minutes = ((SystemClock.elapsedRealtime() - startTime) / 1000 / 60) % 60;
                            long seconds = ((SystemClock.elapsedRealtime() - startTime) / 1000) % 60;

                            txtCallTime.setText(twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds));
                        }
                    });
                }
            }, 0, 1000);
        }
    }

    /**
     * Method to update call as missed in servers when caller or receiver cancels call
     *
     * @param callMode Indcated caller or receiver
     */
    private void missedCallAlert(final String callMode) {
        // Reports the end of the call to the server whether it was missed, declined or hung up.
        // Failures are only logged, and a status other than "true" shows an error toast.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://api.clinic-host.example/api/endcall", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v(TAG, "endCallRes: " + response);
                try {
                    JSONObject jObject = new JSONObject(response);
                    String status = DefensiveClass.optString(jObject, "status");
                    if (!status.equalsIgnoreCase("true")) {
                        Toast.makeText(CallActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error:  end call" + error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The Authorization header comes from the "ChatPref" preferences opened in
                // onCreate. It is empty when no value is stored.
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", pref.getString("Authorization", ""));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                // Sends both roomId and chatId. They are equal for incoming calls and for outgoing
                // calls once startCountDown has run.
                Map<String, String> map = new HashMap<>();
                map.put(Constants.TAG_SENDER_ID, GetSet.getUserId());
                map.put(Constants.TAG_RECEIVER_ID, partnerId);
                map.put("room_id", roomId);
                map.put("chat_id", chatId);
                map.put("trigger_type", "call");
                Log.e(TAG, "endCallParams: " + map);
                return map;
            }
        };

        MeetDocApplication.getInstance().addToRequestQueue(stringRequest, TAG);

    }

    /**
     * Only code 101 is handled. Granting every permission continues with initRender. On API 23 and
     * above, when every permission still allows a rationale, the request is repeated. Otherwise a
     * dialog points the user to app settings. Below API 23, a refusal leaves the screen waiting.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            if (checkCallPermissions(permissions, this)) {
                initRender();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    boolean showRationale = shouldShowRationale(permissions, this);
                    if (showRationale) {
                        requestCallPermissions(permissions, 101);
                    } else {
                        openPermissionDialog("Camera, Record Audio, Phone");
                    }
                }

            }
        }
    }

    /**
     * True only when every permission is granted. It stops at the first permission not granted,
     * and an empty array gives false.
     */
    private boolean checkCallPermissions(String[] permissions, CallActivity activity) {
        boolean ret = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return ret;
            }
            ret = true;
        }

        return ret;
    }

    /**
     * True only when every permission still allows a rationale. The first one that does not
     * returns false, and an empty array gives false.
     */
    private boolean shouldShowRationale(String[] permissions, CallActivity activity) {

        boolean ret = false;
        for (String permission : permissions) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {

                return ret;
            }
            ret = true;
        }
        return ret;
    }

    /**
     * The result arrives in onRequestPermissionsResult with the given code.
     */
    private void requestCallPermissions(String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }

    /**
     * Dialog appears when permissions are not granted
     *
     * @param permissionName Name of permission to grant
     */
    private void openPermissionDialog(String permissionName) {
        permissionDialog = new Dialog(this);
        permissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        permissionDialog.setContentView(R.layout.logout_dialog);
        // The dialog is 85 percent of the screen width, for example 918 px on a 1080 px display.
        // It cannot be cancelled, so the grant button is the only way out.
        permissionDialog.getWindow().setLayout((getResources().getDisplayMetrics().widthPixels * 85) / 100, ViewGroup.LayoutParams.WRAP_CONTENT);
        permissionDialog.setCancelable(false);
        permissionDialog.setCanceledOnTouchOutside(false);
        TextView headerTxt, subTxt, yes, no;
        headerTxt = (TextView) permissionDialog.findViewById(R.id.headerTxt);
        subTxt = (TextView) permissionDialog.findViewById(R.id.subTxt);
        yes = (TextView) permissionDialog.findViewById(R.id.yes);
        no = (TextView) permissionDialog.findViewById(R.id.no);
        headerTxt.setVisibility(View.GONE);
        subTxt.setText(getString(R.string.this_app_requires) + " " + permissionName + " " + getString(R.string.permission_to_access_the_features));
        yes.setText(R.string.grant);
        no.setText(R.string.no);
        // Grant ends the call and reports it to the server, then opens this app's system settings
        // page so permissions can be changed there. Finally it finishes this activity.
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionDialog.dismiss();
                disconnect();
                missedCallAlert(chatType);
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
                finishActivity();
            }
        });
        // The second button is hidden, so its handler is never reachable while hidden.
        no.setVisibility(View.GONE);
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                disconnect();
            }
        });
        permissionDialog.show();
    }

    /**
     * Losing connectivity ends the call immediately and leaves a poor connection toast for
     * onDestroy. Regaining connectivity does nothing.
     */
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        if (!isConnected) {
            toastText = getString(R.string.poor_internet_connection);
            disconnect();
        }
    }

    /**
     * On API 21 and above, the whole task is removed from recents along with this activity. On
     * older levels, only the activity is finished.
     */
    public void finishActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            this.finish();
        }
    }

    /**
     * Combines the flags for sticky immersive full screen: navigation and status bars hidden,
     * coming back only briefly after a swipe.
     */
    private static int getSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

}
