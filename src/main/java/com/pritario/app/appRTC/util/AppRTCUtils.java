/*
 * Builds an Intent for CallActivity that carries the app's own call extras (from, chat_type, both
 * user ids, room_id) together with the call screen's configuration keys. The room server URL goes
 * in as the intent data, and "from=" + from goes in as URL parameters, which
 * WebSocketRTCClient.isCaller reads to choose the offering side. The two permission arrays list
 * the runtime permissions for an audio and for a video call.
 */
package com.pritario.app.appRTC.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.meetdoc.CallActivity;

/**
 * Builds the intents that open the call screen.
 */
public class AppRTCUtils {
    // The socket.io room server the call's SDP and ICE candidates go through.
    private static final String ROOM_URL = "https://signal.example:8089";
    // CallActivity's extra keys (private there).
    private static final String EXTRA_URLPARAMETERS = "org.appspot.apprtc.URLPARAMETERS";
    private static final String EXTRA_VIDEO_CALL = "org.appspot.apprtc.VIDEO_CALL";
    private static final String EXTRA_VIDEO_WIDTH = "org.appspot.apprtc.VIDEO_WIDTH";
    private static final String EXTRA_VIDEO_HEIGHT = "org.appspot.apprtc.VIDEO_HEIGHT";
    private static final String EXTRA_VIDEO_FPS = "org.appspot.apprtc.VIDEO_FPS";

    /**
     * An audio call needs the microphone and phone state; the video list adds the camera.
     */
    public static final String[] MANDATORY_AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_PHONE_STATE};
    public static final String[] MANDATORY_VIDEO_PERMISSIONS = {Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

    private final Context context;

    public AppRTCUtils(Context context) {
        this.context = context;
    }

    /**
     * The call screen for room roomId with userId as the other person, on the side given by from
     * ("send" places the call and makes the offer, "receive" answers it). chatType "video" turns
     * the camera on (1280x720 at 30 fps). Every other call setting keeps CallActivity's default.
     */
    public Intent connectToRoom(String userId, String from, String chatType, String roomId) {
        Intent intent = new Intent(context, CallActivity.class);
        intent.setData(Uri.parse(ROOM_URL));
        intent.putExtra("from", from);
        intent.putExtra("chat_type", chatType);
        // The user's own id is read from GetSet; the other person's id comes from the argument.
        intent.putExtra(Constants.TAG_USERID, GetSet.getUserId());
        intent.putExtra(Constants.TAG_RECEIVER_ID, userId);
        intent.putExtra("room_id", roomId);
        // from "send" gives "from=send", making this side the caller; "receive" gives
        // "from=receive", making it the callee.
        intent.putExtra(EXTRA_URLPARAMETERS, "from=" + from);
        // Any chatType other than exactly "video", null included, gives false, so the camera stays
        // off.
        intent.putExtra(EXTRA_VIDEO_CALL, "video".equals(chatType));
        // Size and frame rate are set even for audio calls.
        intent.putExtra(EXTRA_VIDEO_WIDTH, 1280);
        intent.putExtra(EXTRA_VIDEO_HEIGHT, 720);
        intent.putExtra(EXTRA_VIDEO_FPS, 30);
        return intent;
    }
}
