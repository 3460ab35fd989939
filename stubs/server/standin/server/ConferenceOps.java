// Stand-in for the app's server (test support, not part of the app): conference lists, cards,
// rooms, delete/unsubscribe, templates, subscriptions, participants and attendee permissions.
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Read side of conferences plus delete and unsubscribe (Conference, NewMobileApp, ConferenceTemplate). */
public final class ConferenceOps {
	private ConferenceOps() {
	}

	public static void register(Ops ops) {
		ops.add("Conference", "findConferenceSession", ConferenceOps::findConferenceSession);
		ops.add("Conference", "findRooms", ConferenceOps::findRooms);
		ops.add("Conference", "getConferenceSessionInfoById", ConferenceOps::getConferenceSessionInfoById);
		ops.add("Conference", "getConferenceSessionInfoById2", ConferenceOps::getConferenceSessionInfoById);
		ops.add("Conference", "getConferenceSessionParticipants", ConferenceOps::getConferenceSessionParticipants);
		ops.add("Conference", "getConferenceSessionParticipants2", ConferenceOps::getConferenceSessionParticipants);
		ops.add("Conference", "getConferenceSessionInfo", (c, out) -> {
			c.session();
			LoginOps.getConferenceSessionInfo(c, out);
		});
		ops.add("Conference", "getConferenceSessionJoinInfo", (c, out) -> {
			c.session();
			LoginOps.getConferenceSessionJoinInfo(c, out);
		});
		ops.add("Conference", "deleteConference", ConferenceOps::deleteConference);
		ops.add("Conference", "deleteConferenceSession", ConferenceOps::deleteConferenceSession);
		ops.add("Conference", "deletePlannedConferenceSession", ConferenceOps::deletePlannedConferenceSession);
		ops.add("Conference", "unsubscribeConference", ConferenceOps::unsubscribeConference);
		ops.add("Conference", "unsubscribeConferenceSession", ConferenceOps::unsubscribeConferenceSession);
		ops.add("Conference", "getAllSubscriptionsByTemplate", ConferenceOps::subscriptionsByTemplate);
		ops.add("ConferenceTemplate", "getConferenceTemplates", ConferenceOps::getConferenceTemplates);
		ops.add("NewMobileApp", "getMeetingDays", ConferenceOps::getMeetingDays);
		ops.add("NewMobileApp", "hasConferenceRecord", ConferenceOps::hasConferenceRecord);
	}

	/** Key in {@link Store.ConfSession#ext} of the session's attendee permissions (a {@code List<String>}). */
	public static final String ATTENDEE_PERMISSIONS = "attendeePermissions";
	/** Key in {@link Store.ConfSession#ext} of the attendee media state (ON/OFF). */
	public static final String ATTENDEE_MEDIA_STATE = "attendeeMediaState";

	/** Sessions the user sees (invited or owner, not left, not deleted); rooms when {@code rooms}. */
	static List<Store.ConfSession> visible(Store store, Long userId, boolean rooms) {
		List<Store.ConfSession> r = new ArrayList<>();
		if (userId == null) {
			return r;
		}
		for (Store.ConfSession s : store.confSessions.values()) {
			Store.Conference c = store.conferences.get(s.conferenceId);
			if (s.deleted || c == null || c.deleted || c.room != rooms) {
				continue;
			}
			if (store.rolesOf(s, userId) != null) {
				r.add(s);
			}
		}
		return r;
	}

	/** A not deleted session by id, else an ILLEGAL_ARGUMENT fault. */
	static Store.ConfSession session(Store store, Long id) throws Fault {
		Store.ConfSession s = id == null ? null : store.confSessions.get(id);
		if (s == null || s.deleted || store.conferences.get(s.conferenceId).deleted) {
			throw new Fault("Conference session not found", "ivcsAccessControlException", "ILLEGAL_ARGUMENT");
		}
		return s;
	}

	/** A not deleted conference by id, else an ILLEGAL_ARGUMENT fault. */
	static Store.Conference conference(Store store, Long id) throws Fault {
		Store.Conference c = id == null ? null : store.conferences.get(id);
		if (c == null || c.deleted) {
			throw new Fault("Conference not found", "ivcsAccessControlException", "ILLEGAL_ARGUMENT");
		}
		return c;
	}

	/** A planned id {id, sessionNumber}: a session id, or a conference id with the occurrence number. */
	static Store.ConfSession planned(Store store, El id) throws Fault {
		if (id == null || id.text("id") == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		long n = Long.parseLong(id.text("id").trim());
		Store.ConfSession s = store.confSessions.get(n);
		if (s != null) {
			return session(store, n);
		}
		long number = id.num("sessionNumber", 1);
		for (Store.ConfSession x : store.sessionsOfConference(n)) {
			if (x.sessionNumber == number) {
				return x;
			}
		}
		throw new Fault("Conference session not found", "ivcsAccessControlException", "ILLEGAL_ARGUMENT");
	}

	static void findConferenceSession(Call c, Out out) throws Fault {
		Store.UserSession us = c.session();
		Long start = Out.parseDate(c.arg("start"));
		Long end = Out.parseDate(c.arg("end"));
		String text = c.arg("nameContains");
		boolean asc = !"false".equals(c.arg("isAsc"));
		long from = c.body.num("startIndex", 0);
		long to = c.arg("endIndex") != null ? c.body.num("endIndex", 1000) : from + c.body.num("fetchSize", 1000);
		List<Store.ConfSession> list = new ArrayList<>();
		for (Store.ConfSession s : visible(c.store, us.userId, false)) {
			if (start != null && s.start < start || end != null && s.start >= end) {
				continue;
			}
			if (text != null && !text.isEmpty() && (s.name == null || !s.name.toLowerCase().contains(text.toLowerCase()))) {
				continue;
			}
			if (!c.body.all("invitedUsers").isEmpty() && !hasAll(c.store, s, c.body.all("invitedUsers"))) {
				continue;
			}
			list.add(s);
		}
		list.sort((a, b) -> asc ? Long.compare(a.start, b.start) : Long.compare(b.start, a.start));
		for (int i = (int) from; i < list.size() && i < to; i++) {
			Dtos.sessionInfo(out, "return", c.store, list.get(i), us.userId, false);
		}
	}

	private static boolean hasAll(Store store, Store.ConfSession s, List<El> users) {
		for (El u : users) {
			String id = u.text("id");
			if (id == null || store.rolesOf(s, Long.parseLong(id.trim())) == null) {
				return false;
			}
		}
		return true;
	}

	static void findRooms(Call c, Out out) throws Fault {
		Store.UserSession us = c.session();
		String text = c.arg("nameContains");
		List<Long> seen = new ArrayList<>();
		for (Store.ConfSession s : visible(c.store, us.userId, true)) {
			if (seen.contains(s.conferenceId)) {
				continue;
			}
			seen.add(s.conferenceId);
			Store.ConfSession cur = c.store.currentSessionOf(s.conferenceId);
			if (text != null && !text.isEmpty() && (cur.name == null || !cur.name.toLowerCase().contains(text.toLowerCase()))) {
				continue;
			}
			Dtos.sessionInfo(out, "return", c.store, cur, us.userId, false);
		}
	}

	static void getConferenceSessionInfoById(Call c, Out out) throws Fault {
		Store.UserSession us = c.session();
		El id = c.argEl("sessionId");
		Store.ConfSession s = id != null && id.child("sessionNumber") != null ? planned(c.store, id) : session(c.store, c.argId("sessionId"));
		Dtos.sessionInfo(out, "return", c.store, s, us.userId, true);
	}

	static void getConferenceSessionParticipants(Call c, Out out) throws Fault {
		c.session();
		El id = c.argEl("sessionId");
		Store.ConfSession s = id != null && id.child("sessionNumber") != null ? planned(c.store, id) : session(c.store, c.argId("sessionId"));
		Store.Conference conf = c.store.conferences.get(s.conferenceId);
		for (Store.Invited i : c.store.invitedOf(s)) {
			if (i.profileId != null && (conf.unsubscribed.contains(i.profileId) || s.unsubscribed.contains(i.profileId))) {
				continue;
			}
			out.open("return");
			// an invitee without an account still has a profile on the server (the card reads every profileId)
			out.id("profileId", i.profileId != null ? i.profileId : i.id);
			out.leaf("name", i.name);
			out.leaf("email", i.email);
			out.leaf("phone", i.phone);
			Set<String> roles = i.profileId == null ? i.roles : c.store.rolesOf(s, i.profileId);
			out.leaves("roles", roles);
			out.close();
		}
	}

	/** Only the owner (or a moderator) may change or delete a conference. */
	static void requireModerator(Store store, Store.Conference c, Store.User u) throws Fault {
		if (u == null) {
			throw Fault.access("INSUFFICIENT_RIGHTS");
		}
		if (c.ownerId == u.id) {
			return;
		}
		for (Store.Invited i : c.participants) {
			if (i.profileId != null && i.profileId == u.id && i.roles.contains("MODERATOR")) {
				return;
			}
		}
		throw Fault.access("INSUFFICIENT_RIGHTS");
	}

	/** Tells every invited user (and the owner) that their conference list changed. */
	static void notifyInvited(Store store, Store.Conference c, String eventXml) {
		List<Long> done = new ArrayList<>();
		done.add(c.ownerId);
		store.pushToUser(c.ownerId, eventXml);
		for (Store.Invited i : c.participants) {
			if (i.profileId != null && !done.contains(i.profileId)) {
				done.add(i.profileId);
				store.pushToUser(i.profileId, eventXml);
			}
		}
	}

	static void deleteConference(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		Store.Conference conf = conference(c.store, c.argId("conferenceId"));
		requireModerator(c.store, conf, u);
		for (Store.ConfSession s : c.store.sessionsOfConference(conf.id)) {
			if (s.hasRecord) {
				throw Fault.of("conferenceEditException", "CAN_NOT_DELETE_SESSION_WITH_RECORD", "Session has a record");
			}
		}
		conf.deleted = true;
		for (Store.ConfSession s : c.store.sessionsOfConference(conf.id)) {
			s.deleted = true;
		}
		notifyInvited(c.store, conf, "<event_conference_removed><conferenceId><id>" + conf.id + "</id></conferenceId></event_conference_removed>");
	}

	static void deleteSession(Call c, Store.ConfSession s) throws Fault {
		Store.Conference conf = c.store.conferences.get(s.conferenceId);
		requireModerator(c.store, conf, c.requireUser());
		if (s.hasRecord) {
			throw Fault.of("conferenceEditException", "CAN_NOT_DELETE_SESSION_WITH_RECORD", "Session has a record");
		}
		s.deleted = true;
		if (c.store.sessionsOfConference(conf.id).isEmpty()) {
			conf.deleted = true;
		}
		notifyInvited(c.store, conf, "<event_conference_session_removed><conferenceSessionId><id>" + s.id
				+ "</id></conferenceSessionId></event_conference_session_removed>");
	}

	static void deleteConferenceSession(Call c, Out out) throws Fault {
		deleteSession(c, session(c.store, c.argId("conferenceSessionId")));
	}

	static void deletePlannedConferenceSession(Call c, Out out) throws Fault {
		deleteSession(c, planned(c.store, c.argEl("plannedConferenceSessionId")));
	}

	static void unsubscribeConference(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		Store.Conference conf = conference(c.store, c.argId("conferenceId"));
		conf.unsubscribed.add(u.id);
		c.store.pushToUser(u.id, "<event_conference_removed_notification><conferenceId><id>" + conf.id
				+ "</id></conferenceId></event_conference_removed_notification>");
	}

	static void unsubscribeConferenceSession(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		Store.ConfSession s = session(c.store, c.argId("conferenceSessionId"));
		s.unsubscribed.add(u.id);
		c.store.pushToUser(u.id, "<event_conference_session_removed><conferenceSessionId><id>" + s.id
				+ "</id></conferenceSessionId></event_conference_session_removed>");
	}

	static void subscriptionsByTemplate(Call c, Out out) throws Fault {
		c.session();
		El t = c.argEl("template");
		String id = t == null ? null : t.id("id");
		Store.Template tpl = id == null || id.trim().isEmpty() ? null : c.store.templates.get(Long.valueOf(id.trim()));
		if (tpl == null) {
			allSubscriptions(c, out);
			return;
		}
		for (Long sid : tpl.subscriptionIds) {
			Store.Subscription sub = c.store.subscriptions.get(sid);
			if (sub != null) {
				Dtos.subscription(out, "return", sub);
			}
		}
	}

	static void allSubscriptions(Call c, Out out) throws Fault {
		c.session();
		for (Store.Subscription sub : c.store.subscriptions.values()) {
			Dtos.subscription(out, "return", sub);
		}
	}

	static void getConferenceTemplates(Call c, Out out) throws Fault {
		c.session();
		for (Store.Template t : c.store.templates.values()) {
			Dtos.template(out, "return", t);
		}
	}

	static void getMeetingDays(Call c, Out out) throws Fault {
		Store.UserSession us = c.session();
		List<Store.ConfSession> mine = visible(c.store, us.userId, false);
		for (El p : c.body.all("periods")) {
			Long start = Out.parseDate(p.text("startDate"));
			Long end = Out.parseDate(p.text("endDate"));
			boolean any = false;
			for (Store.ConfSession s : mine) {
				if ((start == null || s.start >= start) && (end == null || s.start < end)) {
					any = true;
				}
			}
			out.leaf("return", any);
		}
	}

	static void hasConferenceRecord(Call c, Out out) throws Fault {
		c.session();
		Store.Conference conf = conference(c.store, c.argId("conferenceId"));
		boolean any = false;
		for (Store.ConfSession s : c.store.sessionsOfConference(conf.id)) {
			any |= s.hasRecord;
		}
		out.leaf("return", any);
	}
}
