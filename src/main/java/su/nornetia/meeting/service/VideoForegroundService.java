/*
 * Keeps the app in the foreground while a conference is active by posting an ongoing notification
 * that reopens VideoActivity for that conference. An ACTION_START command builds the pending
 * intent and notification and calls startForeground. Any other start command, including a null
 * intent, clears the pending intent and leaves the foreground. The pending intent is held in a
 * static field so tryToRestoreConference can reopen the conference screen without a service
 * reference, and onDestroy clears it.
 */
package su.nornetia.meeting.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import su.nornetia.meeting.R;
import su.nornetia.meeting.ui.VideoActivity;

/**
 * Предназначен для переключения приложения в FOREGROUND при активации конференции, что позволяет ему не уничтожаться
 * системой при нехватке памяти и при работе в фоновом режиме.
 */
public class VideoForegroundService extends Service {
    public static final String ACTION_START = "su.nornetia.meeting.action.BE_FOREGROUND";
    public static final String ACTION_STOP = "su.nornetia.meeting.action.LEAVE_FOREGROUND";

    private static final String VIDEO_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ID = "VIDEO_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ID";
    /**
     * Notification id for startForeground, which must not be zero; reusing it makes a repeated
     * ACTION_START replace the notification.
     */
    private static final int ICON_ID = 777;

    /**
     * Static so tryToRestoreConference can reach it; null means no conference is held in the
     * foreground.
     */
    private static PendingIntent videoScreenIntent;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system may recreate a killed service with a null intent, which
        // falls through to the stop branch below.
        if (intent != null && ACTION_START.equals(intent.getAction())) {
            String conferenceName = intent.getStringExtra("conference_session_name");
            String conferenceId = intent.getStringExtra("conference_session_id");
            enterForeground(conferenceName, conferenceId);
            return START_STICKY;
        }
        // Cleared before leaving the foreground, so tryToRestoreConference returns false from here
        // on.
        videoScreenIntent = null;
        leaveForeground();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        videoScreenIntent = null;
    }

    private void enterForeground(String conferenceName, String conferenceId) {
        videoScreenIntent = createPendingIntent(conferenceName, conferenceId);
        Notification notification;
        // From Android O a notification needs a channel; creating it again with the same id on
        // every start just updates the existing one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel= new NotificationChannel(
                    VIDEO_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            );
            ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            notification = new Notification.Builder(this, channel.getId())
                    .setContentTitle(conferenceName)
                    .setContentText(getString(R.string.started))
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_statusbar)
                    .setContentIntent(videoScreenIntent)
                    .build();
        } else {
            // Before O no channel exists, so the compat builder is used without one.
            NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                    .setContentTitle(conferenceName)
                    .setContentText(getString(R.string.started))
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setSmallIcon(R.drawable.ic_statusbar)
                    .setContentIntent(videoScreenIntent);
            notification = builder.build();
        }
        startForeground(ICON_ID, notification);
    }

    private PendingIntent createPendingIntent(String conferenceName, String conferenceId) {
        Intent intent = new Intent().setClass(this, VideoActivity.class);
        // A random action makes each intent differ under filterEquals, so FLAG_UPDATE_CURRENT
        // yields a new PendingIntent instead of matching an older one and only updating its
        // extras.
        intent.setAction("" + (Math.random()));
        // CLEAR_TOP together with SINGLE_TOP reuses an existing VideoActivity through onNewIntent
        // instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("conference_session_name", conferenceName);
        intent.putExtra("conference_session_id", conferenceId);
        return PendingIntent.getActivity(this, 0 /* no requestCode */, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void leaveForeground() {
        // true also removes the ongoing notification.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Fires the stored intent to bring back the conference screen; returns false if nothing is
     * stored or the intent was canceled.
     */
    public static boolean tryToRestoreConference() {
        PendingIntent intent = videoScreenIntent;
        if (intent != null) {
            try {
                intent.send();
                return true;
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
