// Stand-in for the app's server (test support, not part of the app): joining a conference session,
// starting, leaving and stopping it, the mosaic streams, attendee permissions, invited people, questionnaire.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Conference/NewMobileApp operations of the join chain; the room state is in {@link LiveRoom}. */
public final class JoinOps {
	private JoinOps() {
	}

	public static void register(Ops ops) {
		ops.add("Conference", "bindTicket2", JoinOps::bindTicket2);
		ops.add("Conference", "bindTicket", JoinOps::bindTicket2);
		ops.add("Conference", "joinConferenceSession", JoinOps::joinConferenceSession);
		ops.add("Conference", "startCurrentConferenceSession", JoinOps::startCurrentConferenceSession);
		ops.add("Conference", "leaveConferenceSession", JoinOps::leaveConferenceSession);
		ops.add("Conference", "stopCurrentConferenceSession", JoinOps::stopCurrentConferenceSession);
		ops.add("Conference", "getCurrentConferenceAttendeePermissions", JoinOps::getAttendeePermissions);
		ops.add("Conference", "setCurrentConferenceAttendeePermissions", JoinOps::setAttendeePermissions);
		ops.add("Conference", "getMosaic4", JoinOps::getMosaic);
		ops.add("Conference", "getMosaic3WithoutData", JoinOps::getMosaic);
		ops.add("Conference", "getMosaic3", JoinOps::getMosaic);
		ops.add("Conference", "getConferencePollList", JoinOps::getConferencePollList);
		ops.add("Conference", "saveAnswers", JoinOps::saveAnswers);
		ops.add("NewMobileApp", "getInvitedParticipants", JoinOps::getInvitedParticipants);
	}

	/** The caller in the session it has joined. */
	static final class Ctx {
		Store store;
		Store.UserSession us;
		Store.ConfSession s;
		LiveRoom room;
		LiveRoom.Member me;

		void requireModerator() throws Fault {
			if (!me.isModerator()) {
				throw Fault.access("INSUFFICIENT_RIGHTS");
			}
		}

		void requirePermission(String permission) throws Fault {
			if (!LiveRoom.permissions(store, s, me).contains(permission)) {
				throw Fault.access("INSUFFICIENT_RIGHTS");
			}
		}

		LiveRoom.Member member(Long participantId) throws Fault {
			LiveRoom.Member m = room.member(participantId);
			if (m == null) {
				throw Fault.access("ILLEGAL_ARGUMENT");
			}
			return m;
		}
	}

	/** The caller's joined session, else NOT_IN_CONFERENCE_SESSION. */
	static Ctx in(Call c) throws Fault {
		return in(c.store, c.session());
	}

	static Ctx in(Store store, Store.UserSession us) throws Fault {
		Ctx x = new Ctx();
		x.store = store;
		x.us = us;
		x.s = us.currentSessionId == null ? null : store.confSessions.get(us.currentSessionId);
		if (x.s == null) {
			throw Fault.access("NOT_IN_CONFERENCE_SESSION");
		}
		x.room = LiveRoom.of(x.s);
		x.me = x.room.member(us.participantId);
		if (x.me == null) {
			throw Fault.access("NOT_IN_CONFERENCE_SESSION");
		}
		return x;
	}

	private static Fault joinFault(String reason) {
		return Fault.of("conferenceJoinException", reason, "Can not join: " + reason);
	}

	private static Fault ticketFault(String reason) {
		return Fault.of("ticketBindingException", reason, "Ticket binding failed: " + reason);
	}

	// ---------------------------------------------------------------- bind / join

	/** Binds a ticket link ("t" + token) to the caller's login, checking the passcode. */
	static void bindTicket2(Call c, Out out) throws Fault {
		Store.UserSession us = c.session();
		String link = c.arg("ticketLink");
		Store.Conference conf = c.store.conferenceByTicket(link);
		if (conf == null) {
			throw ticketFault("TICKET_INVALID");
		}
		String token = link.startsWith("t") && !token(conf, link) ? link.substring(1) : link;
		Store.ConfSession s = c.store.currentSessionOf(conf.id);
		if (s == null || s.deleted) {
			throw ticketFault("CONFERENCE_SESSION_DELETED");
		}
		Store.Ticket ticket = null;
		for (Store.Ticket t : conf.tickets) {
			if (token.equals(t.token)) {
				ticket = t;
			}
		}
		String passcode = c.arg("passcode");
		boolean invited = us.userId != null && c.store.rolesOf(s, us.userId) != null;
		String required = ticket != null ? ticket.passcode : conf.guestPasscode;
		boolean speaker = passcode != null && !passcode.isEmpty() && passcode.equals(conf.speakerPasscode);
		if (required != null && !required.isEmpty() && !invited && !required.equals(passcode) && !speaker) {
			throw ticketFault("TICKET_INVALID_PASSCODE");
		}
		us.tickets.add(token);
		if (speaker) {
			us.ext.put("standin.speaker." + conf.id, Boolean.TRUE);
		}
	}

	private static boolean token(Store.Conference conf, String t) {
		if (t.equals(conf.systemToken)) {
			return true;
		}
		for (Store.Ticket k : conf.tickets) {
			if (t.equals(k.token)) {
				return true;
			}
		}
		return false;
	}

	/** Roles of a login in a session: invited roles, bound tickets' roles, speaker passcode; null = no access. */
	static Set<String> access(Store store, Store.UserSession us, Store.ConfSession s) {
		Store.Conference conf = store.conferences.get(s.conferenceId);
		Set<String> roles = us.userId == null ? null : store.rolesOf(s, us.userId);
		for (String t : us.tickets) {
			if (t.equals(conf.systemToken)) {
				roles = roles == null ? new LinkedHashSet<>() : roles;
			}
			for (Store.Ticket k : conf.tickets) {
				if (t.equals(k.token)) {
					roles = roles == null ? new LinkedHashSet<>() : roles;
					roles.addAll(k.roles);
				}
			}
		}
		if (roles != null && Boolean.TRUE.equals(us.ext.get("standin.speaker." + conf.id))) {
			roles.add("SPEAKER");
		}
		if (roles != null) {
			roles.remove("ATTENDEE");
		}
		return roles;
	}

	static void joinConferenceSession(Call c, Out out) throws Fault {
		Store.UserSession us = c.session();
		Long id = c.argId("conferenceSessionId");
		Store.ConfSession s = id == null ? null : c.store.confSessions.get(id);
		join(c.store, us, s, c.http == null ? null : c.http.getFirst("FORWARD_TOKEN"));
		out.open("return").close();
	}

	/** Joins a login to a session (the checks and faults of joinConferenceSession). */
	static LiveRoom.Member join(Store store, Store.UserSession us, Store.ConfSession s, String forwardToken) throws Fault {
		if (s == null) {
			throw joinFault("CONFERENCE_NOT_FOUND");
		}
		Store.Conference conf = store.conferences.get(s.conferenceId);
		if (conf == null) {
			throw joinFault("CONFERENCE_NOT_FOUND");
		}
		if (s.deleted || conf.deleted) {
			throw joinFault("CONFERENCE_SESSION_DELETED");
		}
		LiveRoom room = LiveRoom.of(s);
		Set<String> roles = access(store, us, s);
		if (roles == null && forwardToken != null && room.forwardTokens.contains(forwardToken)) {
			roles = new LinkedHashSet<>();
		}
		if (roles == null) {
			if (us.userId != null && (conf.unsubscribed.contains(us.userId) || s.unsubscribed.contains(us.userId))) {
				throw joinFault("PARTICIPANT_DELETED");
			}
			throw Fault.access("INSUFFICIENT_RIGHTS");
		}
		boolean moderator = roles.contains("MODERATOR");
		if ("STOPPED".equals(s.state)) {
			throw joinFault("CONFERENCE_SESSION_ALREADY_STOPPED");
		}
		if ("NO_STARTED".equals(s.state) && !moderator && !conf.room) {
			throw joinFault("CONFERENCE_SESSION_NOT_STARTED");
		}
		LiveRoom.Questionnaire q = LiveRoom.Questionnaire.of(conf);
		if (q != null && !q.questions.isEmpty() && !moderator
				&& !q.answered.containsKey(LiveRoom.profileKey(us.userId, us.token))) {
			throw joinFault("QUESTIONNAIRE_NOT_ANSWERED");
		}
		Store.Subscription sub = conf.subscriptionId == null ? null : store.subscriptions.get(conf.subscriptionId);
		String max = sub == null ? null : sub.fields.get("maxUsersPerConference");
		if (max != null && room.members.size() >= Integer.parseInt(max) && room.member(us.participantId) == null) {
			throw joinFault("SUBSCRIPTION_RESTRICTION_MAX_CONFERENCE_PARTICIPANTS");
		}
		if (us.currentSessionId != null && us.currentSessionId != s.id) {
			Store.ConfSession old = store.confSessions.get(us.currentSessionId);
			if (old != null) {
				LiveRoom.Member m = LiveRoom.of(old).member(us.participantId);
				if (m != null) {
					leave(store, old, m);
				}
			}
		}
		Store.User u = us.userId == null ? null : store.users.get(us.userId);
		long pid = u != null ? room.idFor(store, u.id, null, null) : store.nextId();
		LiveRoom.Member old = room.member(pid);
		if (old == null && us.currentSessionId != null && us.currentSessionId == s.id) {
			old = room.member(us.participantId);
			if (old != null) {
				pid = old.id();
			}
		}
		if (old != null) {
			room.remove(s, old);
			Store.UserSession prev = store.sessions.get(old.p.token);
			if (prev != null && prev != us) {
				prev.currentSessionId = null;
				prev.participantId = null;
			}
		}
		String name = u != null ? u.name : us.guestName;
		LiveRoom.Member m = room.add(s, pid, us.token, u == null ? null : u.id, name, u == null, roles);
		if (old != null) {
			m.mediaState = old.mediaState;
			m.customPermissions.putAll(old.customPermissions);
			m.customMediaState = old.customMediaState;
			m.color = old.color;
		} else {
			m.mediaState = LiveRoom.mediaLimit(store, s, m); // what the newcomer is to publish (their client mutes the rest)
		}
		if (u != null) {
			m.phone = u.phone;
			m.email = u.email;
		}
		us.currentSessionId = s.id;
		us.participantId = pid;
		if (old == null) {
			room.pushOthers(store, m, new Out().open("participant_session_started")
					.raw(participantXml(store, s, m)).close().toString());
			LiveRoom.pushInvited(store, s, LiveRoom.sessionEvent(
					"event_conference_session_participant_action_state_changed_notification_element", s.id));
		}
		return m;
	}

	private static String participantXml(Store store, Store.ConfSession s, LiveRoom.Member m) {
		Out o = new Out();
		LiveRoom.participant(o, "participant", store, s, m);
		return o.toString();
	}

	static void startCurrentConferenceSession(Call c, Out out) throws Fault {
		Ctx x = in(c);
		Store.Conference conf = c.store.conferences.get(x.s.conferenceId);
		if ("NO_STARTED".equals(x.s.state) || "PAUSE".equals(x.s.state)) {
			if (x.me.isModerator() || conf.room) {
				start(c.store, x.s);
			}
		}
		out.leaf("return", "ACTIVE".equals(x.s.state));
	}

	/** Starts a session now. */
	static void start(Store store, Store.ConfSession s) {
		s.state = "ACTIVE";
		if (s.actualStart == null) {
			s.actualStart = System.currentTimeMillis();
		}
		LiveRoom.of(s).pushAll(store, LiveRoom.sessionEvent("live_conference_session_changed", s.id));
		LiveRoom.pushInvited(store, s, LiveRoom.sessionEvent("conference_session_changed", s.id));
	}

	static void leaveConferenceSession(Call c, Out out) throws Fault {
		Store.UserSession us = c.session();
		Store.ConfSession s = us.currentSessionId == null ? null : c.store.confSessions.get(us.currentSessionId);
		LiveRoom.Member m = s == null ? null : LiveRoom.of(s).member(us.participantId);
		if (m != null) {
			leave(c.store, s, m);
		}
		us.currentSessionId = null;
		us.participantId = null;
	}

	/** Someone leaves the room (their presentation ends). */
	static void leave(Store store, Store.ConfSession s, LiveRoom.Member m) {
		LiveRoom room = LiveRoom.of(s);
		room.remove(s, m);
		Store.UserSession us = m.p.token == null ? null : store.sessions.get(m.p.token);
		if (us != null && us.participantId != null && us.participantId == m.id()) {
			us.currentSessionId = null;
			us.participantId = null;
		}
		if (room.presentation != null && room.presentation.ownerId == m.id()) {
			room.presentation = null;
			room.roomState = "DEFAULT";
			room.pushAll(store, room.roomStateEvent(store, s));
		}
		room.pushAll(store, new Out().open("participant_session_finished").id("participantId", m.id())
				.id("conferenceSessionId", s.id).close().toString());
		LiveRoom.pushInvited(store, s, LiveRoom.sessionEvent(
				"event_conference_session_participant_action_state_changed_notification_element", s.id));
	}

	static void stopCurrentConferenceSession(Call c, Out out) throws Fault {
		Ctx x = in(c);
		x.requireModerator();
		stop(c.store, x.s);
	}

	/** Stops a session for everyone: they get conference_session_finished and are out of the room. */
	static void stop(Store store, Store.ConfSession s) {
		LiveRoom room = LiveRoom.of(s);
		s.state = "STOPPED";
		s.recording = false;
		room.presentation = null;
		room.roomState = "DEFAULT";
		room.pushAll(store, new Out().open("conference_session_finished").id("conferenceSessionId", s.id)
				.leaf("leaveConferenceReason", "CONFERENCE_FINISHED").close().toString());
		for (LiveRoom.Member m : new ArrayList<>(room.members.values())) {
			room.remove(s, m);
			Store.UserSession us = m.p.token == null ? null : store.sessions.get(m.p.token);
			if (us != null && us.participantId != null && us.participantId == m.id()) {
				us.currentSessionId = null;
				us.participantId = null;
			}
		}
		LiveRoom.pushInvited(store, s, LiveRoom.sessionEvent("conference_session_changed", s.id));
	}

	/**
	 * Moves everyone in a session to another one: they get forward_to_another_conference_session with a token
	 * that joinConferenceSession accepts (header FORWARD_TOKEN).
	 */
	static String forward(Store store, Store.ConfSession from, Store.ConfSession to) {
		String token = UUID.randomUUID().toString();
		LiveRoom.of(to).forwardTokens.add(token);
		LiveRoom.of(from).pushAll(store, new Out().open("forward_to_another_conference_session")
				.id("conferenceSessionId", to.id).leaf("forwardToken", token).close().toString());
		return token;
	}

	// ---------------------------------------------------------------- permissions

	static void getAttendeePermissions(Call c, Out out) throws Fault {
		Ctx x = in(c);
		out.open("return");
		out.leaves("attendeePermissions", LiveRoom.attendeePermissions(c.store, x.s));
		out.leaf("attendeeMediaState", LiveRoom.attendeeMediaState(c.store, x.s));
		out.leaf("allowChangeMediaState", !Boolean.FALSE.equals(x.s.ext.get("standin.allowChangeMediaState")));
		out.close();
	}

	static void setAttendeePermissions(Call c, Out out) throws Fault {
		Ctx x = in(c);
		x.requireModerator();
		El p = c.argEl("attendeePermissions");
		if (p == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		List<String> perms = new ArrayList<>();
		for (El e : p.all("attendeePermissions")) {
			perms.add(e.text.trim());
		}
		setAttendeePermissions(c.store, x.s, perms, p.text("attendeeMediaState"), p.bool("allowChangeMediaState"));
	}

	/** New attendee permissions: every attendee gets participant_change_permissions. */
	static void setAttendeePermissions(Store store, Store.ConfSession s, List<String> perms, String mediaState, Boolean allowChange) {
		s.ext.put(ConferenceOps.ATTENDEE_PERMISSIONS, perms);
		if (mediaState != null && !mediaState.trim().isEmpty()) {
			s.ext.put(ConferenceOps.ATTENDEE_MEDIA_STATE, mediaState.trim());
		}
		if (allowChange != null) {
			s.ext.put("standin.allowChangeMediaState", allowChange);
		}
		LiveRoom room = LiveRoom.of(s);
		for (LiveRoom.Member m : new ArrayList<>(room.members.values())) {
			if (!m.isModerator()) {
				permissionsChanged(store, s, m);
			}
		}
	}

	/** participant_change_permissions for one member to everyone; their media is cut to the new limit. */
	static void permissionsChanged(Store store, Store.ConfSession s, LiveRoom.Member m) {
		LiveRoom room = LiveRoom.of(s);
		String limit = LiveRoom.mediaLimit(store, s, m);
		room.pushAll(store, new Out().open("participant_change_permissions").id("participantId", m.id())
				.leaves("permissions", LiveRoom.permissions(store, s, m)).leaf("subscribeLimit", limit).close().toString());
		String cut = LiveRoom.limit(m.mediaState, limit);
		if (!cut.equals(m.mediaState)) {
			MediaOps.setMediaState(store, s, m, cut);
		}
	}

	// ---------------------------------------------------------------- mosaic

	static void getMosaic(Call c, Out out) throws Fault {
		Ctx x = in(c);
		String layout = c.arg("mosaicType");
		if (layout == null) {
			layout = "L" + c.body.num("layoutId", 0);
		}
		El q = c.argEl("quality") != null ? c.argEl("quality") : new El("quality");
		long width = q.num("width", 0);
		x.me.mosaic = "layout=" + layout + "&quality=" + width + "x" + q.num("height", 0) + "@" + q.num("fps", 0);
		// no video where it may not be received or the quality asks for none (audio only)
		String limit = LiveRoom.permissions(c.store, x.s, x.me).contains("RECEIVE_MEDIA") && width > 0 ? "AUDIO_VIDEO" : "AUDIO";
		out.open("return");
		out.open("publicMosaicStream").leaf("subscribeUrl", LiveRoom.mosaicUrl(x.s.id, x.me.id(), "public", x.me.mosaic))
				.leaf("state", limit).leaf("participantType", "WEB").close();
		out.open("personalMosaicStream").leaf("subscribeUrl", LiveRoom.mosaicUrl(x.s.id, x.me.id(), "personal", x.me.mosaic))
				.leaf("state", limit).leaf("participantType", "WEB").close();
		out.close();
	}

	// ---------------------------------------------------------------- invited people

	static void getInvitedParticipants(Call c, Out out) throws Fault {
		c.session();
		Long id = c.argId("conferenceSessionId");
		Store.ConfSession s = id == null ? null : c.store.confSessions.get(id);
		if (s == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		Store.Conference conf = c.store.conferences.get(s.conferenceId);
		LiveRoom room = LiveRoom.of(s);
		Set<Long> listed = new LinkedHashSet<>();
		List<Store.Invited> invited = new ArrayList<>(c.store.invitedOf(s));
		if (conf.participants.stream().noneMatch(i -> i.profileId != null && i.profileId == conf.ownerId)) {
			Store.Invited owner = new Store.Invited();
			owner.profileId = conf.ownerId;
			owner.roles.add("MODERATOR");
			invited.add(0, owner);
		}
		for (Store.Invited i : invited) {
			if (i.profileId != null && (conf.unsubscribed.contains(i.profileId) || s.unsubscribed.contains(i.profileId))) {
				continue;
			}
			Store.User u = i.profileId == null ? null : c.store.users.get(i.profileId);
			long pid = room.idFor(c.store, i.profileId, i.email, i.phone);
			if (!listed.add(pid)) {
				continue;
			}
			LiveRoom.Member m = room.member(pid);
			Set<String> roles = new LinkedHashSet<>(i.roles);
			if (i.profileId != null && i.profileId == conf.ownerId) {
				roles.add("MODERATOR");
			}
			if (m != null) {
				roles = m.p.roles;
			}
			roles.remove("ATTENDEE");
			String status = room.callStatus.get(pid);
			out.open("return");
			out.id("id", pid);
			out.id("profileId", i.profileId);
			out.leaf("name", m != null ? m.p.name : i.name != null ? i.name : u != null ? u.name : i.email);
			out.leaf("email", i.email != null ? i.email : u == null ? null : u.email);
			out.leaf("phone", i.phone != null ? i.phone : u == null ? null : u.phone);
			out.leaves("roles", roles);
			out.leaf("isAllSessionsModerator", i.profileId != null && i.profileId == conf.ownerId);
			out.id("avatarResource", u == null ? null : u.avatarResourceId);
			out.leaf("connectedToAudio", "SUCCESS".equals(status));
			out.leaf("connectedToWeb", m != null);
			out.leaf("dialing", "STARTED".equals(status));
			if (status != null) {
				out.open("callDetail").leaf("status", status).close();
			}
			out.close();
		}
		// guests and others in the room that are not invited
		for (LiveRoom.Member m : room.members.values()) {
			if (listed.add(m.id())) {
				out.open("return");
				out.id("id", m.id());
				out.id("profileId", m.p.profileId);
				out.leaf("name", m.p.name);
				out.leaf("email", m.email);
				out.leaf("phone", m.phone);
				out.leaves("roles", m.p.roles);
				out.leaf("isAllSessionsModerator", false);
				out.leaf("connectedToAudio", false);
				out.leaf("connectedToWeb", true);
				out.leaf("dialing", false);
				out.close();
			}
		}
	}

	// ---------------------------------------------------------------- questionnaire

	static void getConferencePollList(Call c, Out out) throws Fault {
		c.session();
		Long id = c.argId("conferenceSessionId");
		Store.ConfSession s = id == null ? null : c.store.confSessions.get(id);
		if (s == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		LiveRoom.Questionnaire q = LiveRoom.Questionnaire.of(c.store.conferences.get(s.conferenceId));
		if (q == null) {
			return;
		}
		int order = 0;
		for (LiveRoom.Question p : q.questions) {
			out.open("return");
			out.id("id", p.id);
			out.leaf("text", p.text);
			out.leaf("pollOrder", order++);
			out.leaf("answerType", p.answerType);
			out.leaf("required", p.required);
			int co = 0;
			for (Map.Entry<Long, String> e : p.choices.entrySet()) {
				out.open("choiceSet").id("id", e.getKey()).leaf("choiceOrder", co++).leaf("choiceValue", e.getValue())
						.id("poll", p.id).close();
			}
			out.close();
		}
	}

	/** Stores the caller's questionnaire answers (all required questions must be answered). */
	static void saveAnswers(Call c, Out out) throws Fault {
		Store.UserSession us = c.session();
		List<El> answers = c.body.all("answers");
		Store.Conference conf = null;
		for (Store.Conference k : c.store.conferences.values()) {
			LiveRoom.Questionnaire q = LiveRoom.Questionnaire.of(k);
			if (q == null) {
				continue;
			}
			for (LiveRoom.Question p : q.questions) {
				for (El a : answers) {
					if (String.valueOf(p.id).equals(a.id("pollId"))) {
						conf = k;
					}
				}
			}
		}
		if (conf == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		LiveRoom.Questionnaire q = LiveRoom.Questionnaire.of(conf);
		for (LiveRoom.Question p : q.questions) {
			if (!p.required) {
				continue;
			}
			boolean given = false;
			for (El a : answers) {
				if (String.valueOf(p.id).equals(a.id("pollId"))
						&& (!a.all("choices").isEmpty() || (a.text("text") != null && !a.text("text").trim().isEmpty()))) {
					given = true;
				}
			}
			if (!given) {
				throw Fault.access("ILLEGAL_ARGUMENT");
			}
		}
		q.answered.put(LiveRoom.profileKey(us.userId, us.token), answers);
	}
}
