/*
 * Contract for an event-notice store: notices are added or removed by type, and listeners receive
 * one permanent and one temporary notice at a time.
 */
package su.nornetia.meeting.controller.notifications;

import su.nornetia.meeting.ui.fragment.video.notification.EventNotification;

public interface EventNotificationController {
	interface Listener {
		void setEventNotification(EventNotification permanentNotification, EventNotification tempNotification);
	}

	void addListener(Listener listener);
	void removeListener(Listener listener);

	void addNotification(EventNotification notification);
	void removeNotification(EventNotification.Type notificationType);

	EventNotification getPermanentNotification();
}
