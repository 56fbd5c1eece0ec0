/*
 * Receives Firebase Cloud Messaging token refreshes and data messages. A new token goes into
 * GetSet and the PushNotPref preferences. Each data message must carry a "data" field holding JSON
 * text. sendPushNotification reads its inner "message" object and picks a screen from the message
 * text and type; it then shows a system notification that opens that screen, starts an incoming
 * video call, or closes a running call on "bye". Routing reads the static
 * ConversationActivity.isOnChat and CallActivity.isInCall flags shared with those screens.
 */
package com.pritario.app.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pritario.app.JsonParsing.Constants;
import com.pritario.app.JsonParsing.DefensiveClass;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.appRTC.util.AppRTCUtils;
import com.pritario.app.meetdoc.AdminNotification;
import com.pritario.app.meetdoc.BookingDetails;
import com.pritario.app.meetdoc.CallActivity;
import com.pritario.app.meetdoc.ConversationActivity;
import com.pritario.app.meetdoc.MeetDocApplication;
import com.pritario.app.meetdoc.PrescriptionActivity;
import com.pritario.app.meetdoc.R;
import com.pritario.app.meetdoc.ReviewListActivity;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Assigned inside the callbacks rather than at creation: pref in onNewToken and meetdocpref on
     * each message.
     */
    public SharedPreferences pref, meetdocpref;
    public SharedPreferences.Editor editor;
    Context mContext;

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        pref = getApplicationContext().getSharedPreferences("PushNotPref", 0);// 0 - for private mode
        editor = pref.edit();
        Log.d(TAG, "onSuccess: " + s);
        GetSet.setToken(s); // Token to GetSet
        // The token can be read back later from PushNotPref under the "fcmToken" key.
        editor.putString("fcmToken", s);
        editor.apply();
        editor.commit();
        Log.e(TAG, " getshared from firebase" + pref.getString("fcmToken", ""));
        Log.d(TAG, "onNewToken: " + s);

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        mContext = this;
        // Messages that carry only a notification payload and no data are ignored here.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Data Payload: " + remoteMessage.getData());
            Log.d(TAG, "Data PayloadNOTIF: " + remoteMessage.getNotification());

            try {
                // A missing "data" key, or text that is not JSON, throws and is only logged, so no
                // notification appears.
                JSONObject json = new JSONObject(remoteMessage.getData().get("data"));
                sendPushNotification(json);
            } catch (Exception e) {
                Log.e(TAG, "Exception: " + e.getMessage());
            }
        }
    }

    public void sendPushNotification(JSONObject json) {

        try {

            // Without a nested "message" object, data is empty and the data.get("message") below
            // throws a JSONException, which the outer catch logs.
            JSONObject data = null;
            if (json.has("message"))
                data = json.getJSONObject("message");
            else
                data = new JSONObject();


            String message = data.get("message").toString();
            String type = "";
            // type is taken from the inner object first, then from the outer JSON; if neither has
            // it, get throws and processing stops.
            if (data.has("type"))
                type = data.get("type").toString();
            else
                type = json.get("type").toString();

            String trigger_type = "";
            if (data.has("trigger_type"))
                trigger_type = data.get("trigger_type").toString();
            String sender_id = DefensiveClass.optString(data, Constants.TAG_SENDER_ID);
            String room_id = DefensiveClass.optString(data, "room_id");
            String user_name = DefensiveClass.optString(data, "user_name");
            DefensiveClass.optString(data, "user_image");

            Log.e("coming type", "-" + type);
            meetdocpref = getApplicationContext().getSharedPreferences("MeetDocPref", 0);// 0 - for private mode
            // GetSet user fields are refreshed from MeetDocPref on every message.
            GetSet.setUserId(meetdocpref.getString("user_id", null));
            GetSet.setUserType(meetdocpref.getString("user_type", ""));
            GetSet.setFirstName(meetdocpref.getString(Constants.TAG_FIRSTNAME, null));

            Intent resultIntent = null;
            // The review match is by substring and the prescription match is by whole string. The
            // kinds below are tried only when the message is not a review.
            if (message.contains(getResources().getString(R.string.reviewsentmsg))) {
                resultIntent = new Intent(getApplicationContext(), ReviewListActivity.class);
            }

            else if (message.equalsIgnoreCase(getResources().getString(R.string.prescaddmsg))) {
                // Opens the prescription screen, passing the payload's "id" as booking_id.
                resultIntent = new Intent(getApplicationContext(), PrescriptionActivity.class);
                Map<String, String> values = new HashMap<>();
                values.put("booking_id", DefensiveClass.optString(data, "id"));
                resultIntent.putExtra("data", (HashMap<String, String>) values);
            }

            else if (type.equalsIgnoreCase("notification") || type.equalsIgnoreCase("hospitalapprove") || type.equalsIgnoreCase(
                    "admin") || type.equalsIgnoreCase("message")) {
                resultIntent = new Intent(getApplicationContext(), AdminNotification.class);
                resultIntent.putExtra("type", "notify");
            }

            else if ((type.equalsIgnoreCase("chat") || type.equalsIgnoreCase("inquiry")) &&
                    !(ConversationActivity.isOnChat)) {
                String chat_id = DefensiveClass.optString(data, "id");
                resultIntent = new Intent(getApplicationContext(), ConversationActivity.class);
                resultIntent.putExtra("id", chat_id);
                resultIntent.putExtra("from", "notification");
            } else if (!(type.equalsIgnoreCase("chat") || type.equalsIgnoreCase("inquiry")) ||
                    type.equalsIgnoreCase("reservation") ||
                    type.equalsIgnoreCase("cancelled") ||
                    type.equalsIgnoreCase("declined")) {
                Map<String, String> values = new HashMap<>();

                String bookingId = DefensiveClass.optString(data, "id");
                // For trigger_type "request" the booking id comes from room_id instead of id.
                if (trigger_type.equalsIgnoreCase("request")) {
                    values.put("booking_id", room_id);
                } else {
                    values.put("booking_id", bookingId);
                }
                resultIntent = new Intent(this, BookingDetails.class);
                resultIntent.putExtra("ValuesBookingDetails", (HashMap<String, String>) values);
                resultIntent.putExtra("FragmentStatus", "");
                // Example: "accept" gives from = TripFragment. "cancel" first gets HostCalendar
                // and is then overwritten with notification. "cancelled" matches neither test and
                // keeps HostCalendar.
                if (type.equalsIgnoreCase("accept") || type.equalsIgnoreCase("decline")) {
                    resultIntent.putExtra("from", "TripFragment");
                } else
                    resultIntent.putExtra("from", "HostCalendar");

                if (type.equalsIgnoreCase("cancel")) {
                    resultIntent.putExtra("from", "notification");
                }

            }
            // An incoming call opens the call screen directly instead of posting a notification,
            // and only when no in-app call is active and the phone's call state is idle; otherwise
            // nothing is shown for it.
            if (type.equalsIgnoreCase("call")) {
                TelephonyManager telephony = (TelephonyManager)
                        getSystemService(Context.TELEPHONY_SERVICE);
                int callStatecheck = telephony.getCallState();
                Log.e("CallCheck", "-" + CallActivity.isInCall + " isPhoneCallone " + callStatecheck);
                if (!CallActivity.isInCall && callStatecheck == TelephonyManager.CALL_STATE_IDLE) {
                    AppRTCUtils appRTCUtils = new AppRTCUtils(getApplicationContext());
                    String sessionId = "";
                    // The sender id is passed as the room to join, with an empty session id.
                    Intent callIntent = appRTCUtils.connectToRoom(sender_id, "receive", "video", sessionId);
                    Map<String, String> values = new HashMap<>();
                    values.put("user_name", user_name);
                    values.put("user_image", "");
                    values.put(Constants.TAG_USERID, sender_id + "");
                    values.put("chat_id", room_id + "");
                    values.put("room_id", room_id + "");
                    callIntent.putExtra("data", (HashMap<String, String>) values);
                    callIntent.putExtra("room_id", room_id);
                    callIntent.putExtra("platform", "");
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service
                    // context.
                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(callIntent);
                }
            }

            // Uses case-sensitive equals, unlike the other type checks, and closes the current
            // call only when its roomId matches room_id.
            if (type.equals("bye")){
                if (MeetDocApplication.getCurrentActivity() instanceof CallActivity) {
                    CallActivity callActivity = (CallActivity) MeetDocApplication.getCurrentActivity();
                    Log.i(TAG, "sendPushNotification: "+callActivity.roomId);
                    Log.i(TAG, "sendPushNotification: "+room_id);
                    if(callActivity.roomId.equals(room_id))
                        callActivity.finish();
                }
            }
            Log.e("checkingType", "-" + type);
            // call and bye never produce a notification; every other type does, with the intent
            // chosen above.
            if (!(type.equalsIgnoreCase("call") || type.equalsIgnoreCase("bye"))) {
                generateNotification(message, resultIntent);
            }

        } catch (JSONException e) {
            Log.e("pushNotify", "-" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Posts message under the caldroid app_name title, opening intent when the notification is
     * tapped.
     */
    private void generateNotification(String message, Intent intent) {
        String msg = getString(com.caldroid.R.string.app_name);
        int min = 1000;
        int max = 8999;

        Random r = new Random();
        // nextInt(8999) yields 0 to 8998, so ids run from 1000 to 9998. Random ids let several
        // notifications coexist, but two can collide, and then the later one replaces the earlier.
        int notification_id = r.nextInt(max) + min;
        // Stays 0 below N; from O on it is used as the channel importance.
        int importance = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importance = NotificationManager.IMPORTANCE_HIGH;
        }

        int icon = R.mipmap.app_icon;
        // Masking keeps the low 28 bits of the clock, so the request code is non-negative. It
        // differs for messages arriving in different milliseconds, which keeps their
        // PendingIntents and extras apart.
        int requestCode = (int) (System.currentTimeMillis() & 0xfffffff);

        long when = System.currentTimeMillis();

        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestCode, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, getString(R.string.channel_id));
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel channel;
        Notification notification;
        // From O on, a channel with the channel_id string is created before notify; creating it
        // again is a no-op, and the channel then governs sound and vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel(
                    getString(R.string.channel_id),
                    "my channel", importance);
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(message);
            notification = notificationBuilder.setContentIntent(pendingIntent)
                    .setStyle(style)
                    .setContentTitle(msg)
                    .setSmallIcon(R.mipmap.notify)
                    .setColor(Color.WHITE)
                    .setContentText(message)
                    .setChannelId(getString(R.string.channel_id))
                    .build();
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }

        } else {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(message);
            notification = notificationBuilder.setSmallIcon(icon)
                    .setTicker(msg)
                    .setWhen(when)
                    .setContentIntent(pendingIntent)
                    .setStyle(style)
                    .setContentTitle(msg)
                    .setSmallIcon(icon)
                    .setColor(Color.WHITE)
                    .setContentText(message)
                    .build();
        }

        // Auto-cancel removes the notification when it is tapped; the sound and vibrate defaults
        // apply only where no channel controls them.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        if (manager != null) {
            manager.notify(notification_id, notification);
        }

    }
}
