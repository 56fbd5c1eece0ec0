/*
 * Exercises video visits end to end. videoVisitNow books a fresh patient with a fresh doctor for a
 * slot starting within minutes. CallActivity is opened from BookingDetails, from a call push
 * through MyFirebaseMessagingService, or directly by callScreen. Peer plays the doctor over
 * socket.io signalling and takes part in the join, offer and answer exchange. Every activity
 * opened is kept in opened and torn down after the test, and results are checked both on screen
 * and in the server's notifications and room ids.
 */
package com.pritario.app.meetdoc;

import static com.pritario.app.meetdoc.Screens.post;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.pritario.app.Utils.GetSet;
import com.pritario.app.appRTC.util.AppRTCUtils;
import com.pritario.app.helper.CallNotificationService;
import com.pritario.app.helper.MyFirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import io.socket.client.IO;
import io.socket.client.Socket;

@RunWith(RobolectricTestRunner.class)
public class VideoVisitTest {
    /**
     * The order matters: it is compared with CallActivity's request, and the grant arrays passed
     * to onRequestPermissionsResult match it index by index.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
    /**
     * A minimal SDP with one audio and one video line; it is sent both as the doctor's answer and
     * as the doctor's offer.
     */
    private static final String OFFER = "v=0\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\n";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller made by open, so close can end each one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void reset() {
        GetSet.reset();
        // A static flag of CallActivity, cleared so a call left by an earlier test does not block
        // this one.
        CallActivity.isInCall = false;
        // The device's ringtone, so an incoming call can ring.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo());
    }

    /** Ends every screen the test opened, so no call of it (sockets, timers, static call state) outlives it. */
    @After
    public void close() {
        for (ActivityController<?> screen : opened) {
            // The same order the system uses when a screen is closed, so CallActivity's teardown
            // runs for each controller.
            screen.pause().stop().destroy();
        }
        // Runs work posted during teardown before the next test starts.
        Screens.run(300);
    }

    <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(cls, intent).setup();
        opened.add(screen);
        return screen.get();
    }

    /** The other side of a call: a socket.io client in the call's presence room and its "-rtc" signalling room. */
    static final class Peer implements AutoCloseable {
        final Socket socket;
        final String room;
        /**
         * The socket's listeners run on socket.io's threads while the test thread reads these,
         * hence a copy-on-write list and a volatile flag.
         */
        final List<JSONObject> got = new CopyOnWriteArrayList<>();
        volatile boolean bye;

        Peer(String room) throws Exception {
            this.room = room;
            socket = IO.socket("https://signal.example:8089");
            socket.on("rtcmessage", args -> got.add((JSONObject) args[0]));
            socket.on("bye", args -> bye = true);
            socket.connect();
            // Joins both rooms: "bye" arrives through the presence room, and signalling messages
            // through the "-rtc" room.
            socket.emit("create or join", room);
            socket.emit("create or join", room + "-rtc");
            // The wait's result is not asserted. The extra 300 ms gives the joins time to register
            // before the call side speaks.
            Screens.await(socket::connected);
            Screens.run(300);
        }

        /**
         * True once any message of that type has arrived; messages are never removed, so it says
         * nothing about order.
         */
        boolean got(String type) {
            return got.stream().anyMatch(m -> type.equals(m.optString("type")));
        }

        /**
         * kv alternates keys and values, and an odd count throws on the missing value. The message
         * is wrapped with the "-rtc" room name, as the call side expects.
         */
        void send(String... kv) throws Exception {
            JSONObject message = new JSONObject();
            for (int i = 0; i < kv.length; i += 2) {
                message.put(kv[i], kv[i + 1]);
            }
            socket.emit("rtcmessage", new JSONObject().put("room", room + "-rtc").put("message", message));
        }

        @Override
        public void close() {
            socket.disconnect();
        }
    }

    /** A fresh patient and doctor with a paid video visit starting now; returns {booking, patient, doctor}. */
    static String[] videoVisitNow() throws Exception {
        // A base-36 form of nanoTime, used to make the payment token unique.
        String tag = Long.toString(System.nanoTime(), 36);
        String patient = TestAccounts.newPatient(TestAccounts.uniqueEmail(), "secret1");
        String doctor = TestAccounts.newDoctor("Vic", "Video", "1");
        TimeZone tz = TimeZone.getDefault();
        // Slots cover the whole day and are of type videovisit, so any start time chosen below
        // falls inside one.
        post("setcalendarsetting", "user_id", doctor, "slots", "[{\"slot_fromtime\":\"00:00\",\"slot_totime\":\"23:59\",\"type\":\"videovisit\"}]",
                "holiday", "[]", "consult_fees", "50", "booking_type", "instant", "consult_time", "30", "policy_id", "1", "timezone", tz.getID());
        Calendar at = Calendar.getInstance(tz);
        // BookingDetails opens a visit from five minutes before its start, but reads hh:00 as the hour before and
        // moves no start under hh:05: so wait out hh:00 (and the day's last minute) and start at hh:05 at the earliest.
        while (at.get(Calendar.MINUTE) == 0 || at.get(Calendar.HOUR_OF_DAY) == 23 && at.get(Calendar.MINUTE) == 59) {
            Thread.sleep(1000);
            at = Calendar.getInstance(tz);
        }
        // Example: at 10:02 the start becomes max(3, 5) = 10:05, and at 10:37 it becomes 10:38. At
        // 23:59, minute 60 would roll the lenient Calendar into the next day, which the wait above
        // rules out.
        at.set(Calendar.MINUTE, Math.max(at.get(Calendar.MINUTE) + 1, 5));
        String time = String.format("%02d:%02d", at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        // The day is then sent separately, as that date's local midnight in seconds, with the time
        // as an "HH:mm" string.
        at.set(Calendar.HOUR_OF_DAY, 0);
        at.set(Calendar.MINUTE, 0);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        JSONObject booked = post("bookappointment", "user_id", patient, "doctor_id", doctor, "booking_date", String.valueOf(at.getTimeInMillis() / 1000),
                "time", time, "slot_type", "videovisit", "paytoken", "tok_" + tag);
        return new String[]{booked.getJSONObject("result").getString("booking_id"), patient, doctor};
    }

    /** A patient's outgoing call screen for the given room, as BookingDetails opens it. */
    CallActivity callScreen(String room) {
        // Uses the seeded accounts 101 and 102; no booking is needed to open a call screen this
        // way.
        TestAccounts.session("101", "user");
        HashMap<String, String> data = new HashMap<>();
        data.put("room_id", room);
        data.put("user_name", "Dana Doctor");
        // The extras data and wayType are added to connectToRoom's intent the way BookingDetails
        // adds them.
        Intent intent = new AppRTCUtils(app).connectToRoom("102", "send", "video", room).putExtra("data", data).putExtra("wayType", "patient");
        CallActivity call = open(CallActivity.class, intent);
        Screens.run(1500); // the room is joined before the test ends the call
        return call;
    }

    static View control(CallActivity call, int id) {
        // The call buttons live in the fragment inside call_fragment_container, not in the
        // activity's own layout.
        return call.getSupportFragmentManager().findFragmentById(R.id.call_fragment_container).getView().findViewById(id);
    }

    @Test
    public void patientStartsAVideoVisitFromTheBooking() throws Exception {
        String[] visit = videoVisitNow();
        TestAccounts.session(visit[1], "user");
        BookingDetails details = open(BookingDetails.class, new Intent(app, BookingDetails.class)
                .putExtra("ValuesBookingDetails", new HashMap<>(Map.of("booking_id", visit[0]))).putExtra("FragmentStatus", "Current"));
        TextView videoVisit = details.findViewById(R.id.textViewButtonPayNow);
        // The button's tag tells which action it currently holds; the wait ends once it is the
        // video visit.
        assertTrue(Screens.await(() -> videoVisit.isShown() && "Video Visit".equals(videoVisit.getTag())));
        videoVisit.performClick();
        assertTrue(Screens.await(() -> shadowOf(details).peekNextStartedActivity() != null));
        CallActivity call = open(CallActivity.class, shadowOf(details).getNextStartedActivity());
        assertArrayEquals(PERMISSIONS, shadowOf(call).getLastRequestedPermission().requestedPermissions);
        assertTrue(Screens.texts(call).contains("Vic Video"));
        // The doctor is told of the call.
        assertTrue(post("getnotifications", "user_id", visit[2]).toString().contains("is calling you"));

        // The doctor joins the room CallActivity stored in the static chatId when it opened.
        try (Peer doctor = new Peer(CallActivity.chatId)) {
            shadowOf(app).grantPermissions(PERMISSIONS);
            // Request code 101 with all grants 0 (PERMISSION_GRANTED) plays the person accepting,
            // after which the call sends "join".
            call.onRequestPermissionsResult(101, PERMISSIONS, new int[]{0, 0, 0});
            assertTrue(Screens.await(() -> doctor.got("join")));
            doctor.send("type", "join");
            assertTrue(Screens.await(() -> doctor.got("offer")));
            doctor.send("type", "answer", "sdp", OFFER);
            // The call-type text hides once the answer is applied and the call counts as
            // connected.
            assertTrue(Screens.await(() -> !call.txtCallType.isShown()));

            ImageView mute = (ImageView) control(call, R.id.btnMute);
            assertNotNull(Screens.onScreen(mute));
            assertNotNull(Screens.onScreen(control(call, R.id.btnDecline)));
            mute.performClick();
            assertEquals(R.drawable.mute_gray, shadowOf(mute.getDrawable()).getCreatedFromResId());
            // Before the speaker button is pressed, the local preview is mirrored (scale −1); the
            // press sets it to 1.
            assertEquals(-1f, call.localVideoView.getScaleX(), 0);
            control(call, R.id.btnSpeaker).performClick();
            assertEquals(1f, call.localVideoView.getScaleX(), 0);

            // Read before ending the call, so it can be compared with the room handed out
            // afterwards.
            String room = call.roomId;
            control(call, R.id.btnDecline).performClick();
            assertTrue(call.isFinishing());
            assertTrue(Screens.await(() -> doctor.bye));
            // Gives the call's end-of-call request time to reach the server before its
            // notifications are read.
            Screens.run(1500);
            // The doctor, not the caller, is left the missed-call notice.
            assertTrue(post("getnotifications", "user_id", visit[2]).toString().contains("Missed call from Test Patient"));
            // The ended call's room is not handed out again.
            assertNotEquals(room, post("checkchatroom", "sender_id", visit[1], "chat_id", visit[0]).getString("room_id"));
        }
    }

    @Test
    public void callPushRingsAndConnectsUntilTheDoctorHangsUp() throws Exception {
        String[] visit = videoVisitNow();
        TestAccounts.session(visit[1], "user");
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Asking with the doctor as sender gives the room for this booking, so Peer and the push
        // name the same room.
        String room = post("checkchatroom", "sender_id", visit[2], "chat_id", visit[0]).getString("room_id");
        try (Peer doctor = new Peer(room)) {
            JSONObject message = new JSONObject().put("message", "Vic Video is calling you").put("type", "call").put("trigger_type", "call")
                    .put("sender_id", visit[2]).put("room_id", room).put("user_name", "Vic Video").put("user_image", "").put("id", visit[0]);
            // The push's data field is a JSON string whose message object holds the call's
            // details. The service starts CallActivity through the application, which is why the
            // started intent is read from app.
            Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("app@fcm")
                    .addData("data", new JSONObject().put("message", message).put("type", "call").toString()).build());
            CallActivity call = open(CallActivity.class, shadowOf(app).getNextStartedActivity());
            assertTrue(Screens.texts(call).contains("Vic Video") && call.btnAccept.isShown());
            View controls = control(call, R.id.controlsLay);
            // Until the call is accepted, only accept and decline are offered, and the controls
            // stay hidden.
            assertFalse(controls.isShown());

            assertNotNull(Screens.onScreen(call.btnAccept));
            assertNotNull(Screens.onScreen(call.btnDecline));
            call.btnAccept.performClick();
            assertTrue(Screens.await(() -> doctor.got("join")));
            doctor.send("type", "offer", "sdp", OFFER);
            assertTrue(Screens.await(() -> doctor.got("answer") && controls.isShown()));

            // The doctor hangs up by emitting "bye" on the presence room; the call screen must
            // finish on its own.
            doctor.socket.emit("bye", room);
            assertTrue(Screens.await(call::isFinishing));
        }
    }

    @Test
    public void deniedPermissionsEndTheCallAndOpenTheSettings() {
        CallActivity call = callScreen("deny-" + System.nanoTime());
        // −1 is PERMISSION_DENIED for the microphone. The dialog still names all three
        // permissions.
        call.onRequestPermissionsResult(101, PERMISSIONS, new int[]{0, -1, 0});
        assertTrue(((TextView) call.permissionDialog.findViewById(R.id.subTxt)).getText().toString().contains("Camera, Record Audio, Phone"));
        call.permissionDialog.findViewById(R.id.yes).performClick();
        // The yes button ends the call and opens this app's details page in the system settings.
        assertTrue(call.isFinishing());
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(call).getNextStartedActivity().getAction());
    }

    @Test
    public void pushesDuringACall() throws Exception {
        shadowOf(app).grantPermissions(PERMISSIONS);
        String room = "push-" + System.nanoTime();
        CallActivity call = callScreen(room);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);

        // "bye" closes the call screen of its own room only.
        service.sendPushNotification(new JSONObject().put("message", new JSONObject().put("message", "").put("type", "bye").put("room_id", "other")));
        assertFalse(call.isFinishing());
        service.sendPushNotification(new JSONObject().put("message", new JSONObject().put("message", "").put("type", "bye").put("room_id", room)));
        assertTrue(call.isFinishing());
    }

    @Test
    public void callEndsWhenTheNetworkGoesOrFromTheNotification() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        CallActivity call = callScreen("net-" + System.nanoTime());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network plays going offline, and the broadcast makes the call's receiver
        // check it. The network is restored afterwards, so the second call screen finds one.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Screens.run(200);
        assertTrue(call.isFinishing());
        assertEquals(call.getString(R.string.poor_internet_connection), call.toastText);
        shadowOf(cm).setActiveNetworkInfo(online);

        CallActivity second = callScreen("note-" + System.nanoTime());
        // Flags 0 and start id 1. The service posts its notification, which is read below by the
        // tag "howzucall" and id 0.
        Robolectric.buildService(CallNotificationService.class).create().startCommand(0, 1);
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification("howzucall", 0);
        // The first action's PendingIntent wraps an intent for the call screen. Delivering it
        // through onNewIntent plays the person tapping that action.
        second.onNewIntent(shadowOf(note.actions[0].actionIntent).getSavedIntent());
        assertTrue(second.isFinishing());
        // Ending the call also stops CallNotificationService, the last service stopped through the
        // application.
        assertEquals(CallNotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
