package su.nornetia.meeting.controller.fcm;

import android.content.Intent;

/**
 * Shows a notification intent (extras EXTRA_NOTIFICATION_*) inside the app. The resumed
 * NotificationHostActivity registers itself in Locator as the host; without one,
 * NotificationProcessor posts a system notification instead.
 */
public interface NotificationHost
{
	void showNotification(Intent intent);
}
