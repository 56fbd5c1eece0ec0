/*
 * Service that posts an ongoing call notification on every start and removes it when destroyed. It
 * offers no binding and does all its work inside onStartCommand on the main thread. The
 * notification's only action leads back into CallActivity.
 */
package com.pritario.app.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.pritario.app.meetdoc.CallActivity;
import com.pritario.app.meetdoc.R;

/**
 * While started, shows the call notification under tag "howzucall", id 0 (the one CallActivity
 * cancels). Its end-call action brings "_ACTION_"="endcall" to CallActivity, which stops this
 * service and finishes.
 */
public class CallNotificationService extends Service {

    private static final String NOTIFICATION_TAG = "howzucall";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent endCall = new Intent(this, CallActivity.class);
        endCall.putExtra("_ACTION_", "endcall");
        endCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing matching PendingIntent, and
        // FLAG_IMMUTABLE keeps the receiving app from changing them.
        PendingIntent endCallIntent = PendingIntent.getActivity(this, 0, endCall,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O. Creating a channel that already exists is allowed,
        // so this can run on every start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(getString(R.string.channel_id),
                    "my channel", NotificationManager.IMPORTANCE_HIGH));
        }
        Notification notification = new NotificationCompat.Builder(this, getString(R.string.channel_id))
                .setSmallIcon(R.mipmap.notify)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.call_in_progress))
                .setOngoing(true)
                .addAction(0, getString(R.string.end_call), endCallIntent)
                .build();
        // Uses the same tag and id as onDestroy, so a second start replaces the notification
        // instead of adding another.
        manager.notify(NOTIFICATION_TAG, 0, notification);
        // The system does not restart the service if its process is killed, so the notification is
        // not posted again in that case.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFICATION_TAG, 0);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
