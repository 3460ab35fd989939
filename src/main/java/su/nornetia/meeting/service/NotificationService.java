/*
 * Started service that takes a notification id from its start intent and passes a
 * NotificationProcessor for that id to ActiveApiTaskManager.executeWhenLoggedIn, which decides
 * when it runs. The service does no other work and cannot be bound, since onBind returns null.
 */
package su.nornetia.meeting.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import su.nornetia.meeting.controller.activeApiTask.ActiveApiTaskManager;
import su.nornetia.meeting.controller.fcm.NotificationProcessor;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.Strings;

/**
 * Обработчик уведомлений, полученных из сервиса FCM
 */
public class NotificationService extends Service {
    public static final String EXTRA_NOTIFICATION_ID = "EXTRA_NOTIFICATION_ID";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent may be null here, and an absent, null or empty id queues nothing.
        if (intent != null && intent.hasExtra(EXTRA_NOTIFICATION_ID)) {
            String notificationId = intent.getStringExtra(EXTRA_NOTIFICATION_ID);
            if (!Strings.isNullOrEmpty(notificationId)) {
                NotificationProcessor notificationProcessor = new NotificationProcessor(notificationId);
                ActiveApiTaskManager activeApiTaskManager = Locator.locate(ActiveApiTaskManager.class);
                activeApiTaskManager.executeWhenLoggedIn(notificationProcessor);
            }
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // just to replay this command.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
