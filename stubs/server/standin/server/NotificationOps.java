// Stand-in for the app's server (test support, not part of the app): Notification service and
// device registration for push (NewMobileApp.registerDevice/deregisterDevice), SMS held
// for their sender's confirmation (User.confirmSmsSend).
package standin.server;

/** Notifications of the caller (contact requests, conference invitations); push device tokens. */
public final class NotificationOps {
	private NotificationOps() {
	}

	public static void register(Ops ops) {
		ops.add("Notification", "getNotificationById", NotificationOps::getNotificationById);
		ops.add("NewMobileApp", "registerDevice", NotificationOps::registerDevice);
		ops.add("NewMobileApp", "deregisterDevice", NotificationOps::deregisterDevice);
	}

	/** The typed notification DTO ({@code xsi:type} = its kind). */
	static void notification(Out out, String name, Store store, Store.Notification n) {
		Store.User src = n.sourceUserId == null ? null : store.users.get(n.sourceUserId);
		out.openTyped(name, n.kind);
		out.id("id", n.id);
		out.leaf("sourceUserName", src == null ? null : src.name);
		if ("mobileContactInvitationDTO".equals(n.kind)) {
			out.id("userId", n.sourceUserId);
		}
		Store.Conference conf = n.conferenceId == null ? null : store.conferences.get(n.conferenceId);
		if (conf != null) {
			out.id("conferenceId", conf.id);
			out.leaf("conferenceTitle", conf.name);
		}
		Store.ConfSession s = n.conferenceSessionId == null ? null : store.confSessions.get(n.conferenceSessionId);
		if (s != null) {
			out.id("conferenceSessionId", s.id);
			out.leaf("conferenceSessionTitle", s.name);
			out.date("conferenceSessionStartDate", s.start);
			out.leaf("isStarted", "ACTIVE".equals(s.state));
		}
		out.close();
	}

	private static Store.Notification own(Call c, Store.User u) throws Fault {
		String id = c.body.id("notificationId");
		if (id == null && c.body.first() != null) {
			id = c.body.first().text("id");
		}
		Store.Notification n = id == null ? null : c.store.notifications.get(Long.valueOf(id.trim()));
		if (n == null || n.userId != u.id) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		return n;
	}

	static void getNotificationById(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		notification(out, "return", c.store, own(c, u));
	}

	static void registerDevice(Call c, Out out) throws Fault {
		Store.UserSession s = c.session();
		String token = c.arg("deviceToken");
		if (token == null && c.body.first() != null) {
			token = c.body.first().text;
		}
		if (token != null && s.userId != null) {
			c.store.devices.put(token, s.userId);
		}
	}

	/**
	 * The server holds SMS to these phones until the sender confirms them (domain setting
	 * notifyAboutSendingSmsEnabled) and tells the sender by the comet event sms_notification.
	 */
	public static void delaySms(Store store, long senderId, int segments, String... phones) {
		Out ev = new Out().open("sms_notification");
		for (String phone : phones) {
			Store.DelayedSms d = new Store.DelayedSms();
			d.id = store.nextId();
			d.senderId = senderId;
			d.phone = phone;
			d.segments = segments;
			store.delayedSms.put(d.id, d);
			ev.open("smsList").id("smsId", d.id).leaf("segmentsCount", segments).close();
		}
		store.pushToUser(senderId, ev.close().toString());
	}

	/** User.confirmSmsSend: sends or cancels the caller's pending SMS named in delayedSmsIds. */
	static void confirmSmsSend(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		boolean confirm = Boolean.TRUE.equals(c.body.bool("confirm"));
		for (El e : c.body.all("delayedSmsIds")) {
			String id = e.text("id");
			Store.DelayedSms d = id == null ? null : c.store.delayedSms.get(Long.valueOf(id.trim()));
			if (d == null || d.senderId != u.id) {
				throw Fault.access("ILLEGAL_ARGUMENT");
			}
			if ("PENDING".equals(d.state)) {
				d.state = confirm ? "SENT" : "CANCELLED";
			}
		}
	}

	/**
	 * The app sends it alongside User.logout (in parallel), so the caller's session may have just
	 * ended: any session of the device's user names the device.
	 */
	static void deregisterDevice(Call c, Out out) throws Fault {
		Store.UserSession s = c.token == null ? null : c.store.sessions.get(c.token);
		if (s == null) {
			throw Fault.sessionEnded();
		}
		String token = c.arg("deviceToken");
		if (token != null && s.userId != null && s.userId.equals(c.store.devices.get(token))) {
			c.store.devices.remove(token);
		}
	}
}
