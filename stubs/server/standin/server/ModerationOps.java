// Stand-in for the app's server (test support, not part of the app): participants and moderation in a
// running conference (hands, roles, media on/off, custom permissions, rename, remove, invite, dial out, recording).
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Conference/NewMobileApp operations on the people in the caller's room. */
public final class ModerationOps {
	private ModerationOps() {
	}

	public static void register(Ops ops) {
		ops.add("Conference", "doHandUp", ModerationOps::doHandUp);
		ops.add("Conference", "doHandUpAsModerator", ModerationOps::doHandUpAsModerator);
		ops.add("Conference", "getParticipantSettings", ModerationOps::getParticipantSettings);
		ops.add("Conference", "setParticipantSettings", ModerationOps::setParticipantSettings);
		ops.add("Conference", "setParticipantName", ModerationOps::setParticipantName);
		ops.add("NewMobileApp", "inviteToCurrentConference", ModerationOps::inviteToCurrentConference);
		ops.add("NewMobileApp", "removeFromConference", ModerationOps::removeFromConference);
		ops.add("NewMobileApp", "callParticipants", ModerationOps::callParticipants);
		ops.add("NewMobileApp", "setRecording", ModerationOps::setRecording);
	}

	// ---------------------------------------------------------------- hands

	static void doHandUp(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		hand(c.store, x.s, x.me, Boolean.TRUE.equals(c.body.bool("isHandUp")));
	}

	static void doHandUpAsModerator(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		LiveRoom.Member m = x.member(c.argId("participantId"));
		if (m != x.me) {
			x.requireModerator();
		}
		hand(c.store, x.s, m, Boolean.TRUE.equals(c.body.bool("isHandUp")));
	}

	/** Raises/lowers a hand: everyone gets participant_hand_state. */
	static void hand(Store store, Store.ConfSession s, LiveRoom.Member m, boolean up) {
		m.hand = up;
		LiveRoom.of(s).pushAll(store, new Out().open("participant_hand_state").id("participantId", m.id())
				.leaf("handRaised", up).close().toString());
	}

	// ---------------------------------------------------------------- settings, roles, permissions

	static void getParticipantSettings(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		LiveRoom.Member m = x.member(c.argId("participantId"));
		out.open("return");
		customPermissions(out, "customParticipantPermissions", m);
		out.leaf("notifyBySms", m.notifyBySms);
		out.close();
	}

	private static void customPermissions(Out out, String name, LiveRoom.Member m) {
		out.open(name);
		out.map("customPermissions", m.customPermissions);
		out.leaf("customMediaState", m.customMediaState);
		out.close();
	}

	static void setParticipantSettings(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		x.requireModerator();
		El st = c.argEl("settings");
		if (st == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		LiveRoom.Member m = x.member(idOf(st.id("sessionParticipantId")));
		Set<String> roles = new LinkedHashSet<>(m.p.roles);
		if (st.child("roles") != null) {
			for (El e : st.child("roles").all("entry")) {
				if (Boolean.parseBoolean(e.text("value").trim())) {
					roles.add(e.text("key").trim());
				} else {
					roles.remove(e.text("key").trim());
				}
			}
		}
		boolean permissions = false;
		if (st.child("customPermissions") != null) {
			m.customPermissions.clear();
			for (El e : st.child("customPermissions").all("entry")) {
				m.customPermissions.put(e.text("key").trim(), Boolean.parseBoolean(e.text("value").trim()));
			}
			permissions = true;
		}
		String ms = st.text("customMediaState");
		if (ms != null && !ms.trim().isEmpty() && !ms.trim().equals(m.customMediaState)) {
			m.customMediaState = ms.trim();
			permissions = true;
		}
		if (st.bool("notifyBySms") != null) {
			m.notifyBySms = st.bool("notifyBySms");
		}
		setRoles(c.store, x.s, m, roles);
		if (permissions) {
			JoinOps.permissionsChanged(c.store, x.s, m);
		}
	}

	private static Long idOf(String s) throws Fault {
		try {
			return s == null ? null : Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
	}

	/** New roles of a member (kept for the session's invited entry too): everyone gets participant_change_role. */
	static void setRoles(Store store, Store.ConfSession s, LiveRoom.Member m, Set<String> roles) {
		if (roles.equals(m.p.roles)) {
			return;
		}
		m.p.roles.clear();
		m.p.roles.addAll(roles);
		if (m.p.profileId != null) {
			for (Store.Invited i : ownInvited(store, s)) {
				if (i.profileId != null && i.profileId.equals(m.p.profileId)) {
					i.roles.clear();
					i.roles.addAll(roles);
				}
			}
		}
		LiveRoom room = LiveRoom.of(s);
		room.pushAll(store, new Out().open("participant_change_role").id("participantId", m.id())
				.leaves("roles", roles).close().toString());
		JoinOps.permissionsChanged(store, s, m);
	}

	/** The session's own invited list (copied from the conference's on first change). */
	static List<Store.Invited> ownInvited(Store store, Store.ConfSession s) {
		if (s.participants == null) {
			List<Store.Invited> copy = new ArrayList<>();
			for (Store.Invited i : store.invitedOf(s)) {
				Store.Invited k = new Store.Invited();
				k.profileId = i.profileId;
				k.contactId = i.contactId;
				k.name = i.name;
				k.email = i.email;
				k.phone = i.phone;
				k.roles.addAll(i.roles);
				copy.add(k);
			}
			s.participants = copy;
		}
		return s.participants;
	}

	// ---------------------------------------------------------------- audio / video on/off

	/** Turns a member's audio or video on/off (their media limit follows). */
	static void turn(Store store, Store.ConfSession s, LiveRoom.Member m, String what, boolean on) {
		String limit = LiveRoom.mediaLimit(store, s, m);
		String state = m.mediaState;
		if (on) {
			limit = add(limit, what);
			state = add(state, what);
		} else {
			limit = LiveRoom.limit(limit, "AUDIO".equals(what) ? "VIDEO" : "AUDIO");
			state = LiveRoom.limit(state, limit);
		}
		if (!limit.equals(LiveRoom.mediaLimit(store, s, m))) {
			m.customMediaState = limit;
			JoinOps.permissionsChanged(store, s, m);
		}
		if (!state.equals(m.mediaState)) {
			MediaOps.setMediaState(store, s, m, state);
		}
	}

	private static String add(String state, String what) {
		boolean a = state.contains("AUDIO") || "AUDIO".equals(what);
		boolean v = state.contains("VIDEO") || "VIDEO".equals(what);
		return a && v ? "AUDIO_VIDEO" : a ? "AUDIO" : v ? "VIDEO" : "NONE";
	}

	// ---------------------------------------------------------------- rename, remove

	static void setParticipantName(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		LiveRoom.Member m = x.member(c.argId("participantId"));
		if (m != x.me) {
			x.requireModerator();
		}
		String name = c.arg("newName");
		if (name == null || name.trim().isEmpty()) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		rename(c.store, x.s, m, name.trim());
	}

	/** Renames a member: everyone gets participant_data_changed. */
	static void rename(Store store, Store.ConfSession s, LiveRoom.Member m, String name) {
		m.p.name = name;
		LiveRoom room = LiveRoom.of(s);
		for (LiveRoom.ChatMessage msg : room.chat) {
			if (msg.authorId == m.id()) {
				msg.authorName = name;
			}
		}
		room.pushAll(store, new Out().open("participant_data_changed").id("participantId", m.id()).leaf("name", name)
				.close().toString());
	}

	static void removeFromConference(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		x.requireModerator();
		Store.Conference conf = c.store.conferences.get(x.s.conferenceId);
		for (El e : c.body.all("participants")) {
			Long pid = idOf(e.text("id"));
			LiveRoom.Member m = x.room.member(pid);
			if (m != null) {
				if (m.p.profileId != null && m.p.profileId == conf.ownerId) {
					throw Fault.access("INSUFFICIENT_RIGHTS");
				}
				kick(c.store, x.s, x.me, m);
			}
			List<Store.Invited> invited = ownInvited(c.store, x.s);
			invited.removeIf(i -> pid != null && x.room.idFor(c.store, i.profileId, i.email, i.phone) == pid
					&& (i.profileId == null || i.profileId != conf.ownerId));
		}
		x.room.pushAll(c.store, LiveRoom.sessionEvent("event_conference_session_participant_removed", x.s.id));
	}

	/** Puts a member out of the room: they get conference_session_finished, the others participant_session_finished. */
	static void kick(Store store, Store.ConfSession s, LiveRoom.Member by, LiveRoom.Member m) throws Fault {
		if (m == by) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		LiveRoom.push(store, m, new Out().open("conference_session_finished").id("conferenceSessionId", s.id)
				.leaf("leaveConferenceReason", "PARTICIPANT_REMOVED").close().toString());
		JoinOps.leave(store, s, m);
	}

	// ---------------------------------------------------------------- invite, dial out

	static void inviteToCurrentConference(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		x.requirePermission("INVITING_PARTICIPANTS");
		boolean call = Boolean.TRUE.equals(c.body.bool("performOutgoingCall"));
		List<Store.Invited> invited = ownInvited(c.store, x.s);
		for (El p : c.body.all("participants")) {
			Store.Invited i = new Store.Invited();
			String profile = p.id("profileId");
			i.profileId = profile == null || profile.trim().isEmpty() ? null : Long.valueOf(profile.trim());
			i.name = p.text("name");
			i.email = p.text("email");
			i.phone = p.text("phone");
			String contact = p.text("contactId");
			if (contact != null && contact.trim().matches("\\d+")) {
				i.contactId = Long.valueOf(contact.trim());
				Store.Contact k = c.store.contacts.get(i.contactId);
				if (k != null && i.profileId == null) {
					i.profileId = k.profileId;
				}
			}
			if (i.profileId != null && c.store.users.get(i.profileId) != null && i.name == null) {
				i.name = c.store.users.get(i.profileId).name;
			}
			boolean present = false;
			for (Store.Invited k : invited) {
				present |= (i.profileId != null && i.profileId.equals(k.profileId))
						|| (i.email != null && i.email.equalsIgnoreCase(k.email))
						|| (i.phone != null && i.phone.equals(k.phone));
			}
			if (present) {
				continue;
			}
			invited.add(i);
			if (i.profileId != null) {
				x.s.unsubscribed.remove(i.profileId);
				c.store.pushToUser(i.profileId, LiveRoom.sessionEvent("conference_session_start_online_invitation", x.s.id));
			}
			if (call && i.phone != null) {
				dial(c.store, x.s, x.room.idFor(c.store, i.profileId, i.email, i.phone), "STARTED");
			}
		}
		x.room.pushAll(c.store, LiveRoom.sessionEvent("event_conference_session_participants_added", x.s.id));
	}

	static void callParticipants(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		x.requireModerator();
		for (El e : c.body.all("participants")) {
			dial(c.store, x.s, idOf(e.text("id")), "STARTED");
		}
	}

	/** Dial-out status of a participant (STARTED, REDIAL, SUCCESS, FAILED...): everyone gets participant_call_request. */
	static void dial(Store store, Store.ConfSession s, long participantId, String status) {
		LiveRoom room = LiveRoom.of(s);
		room.callStatus.put(participantId, status);
		room.pushAll(store, new Out().open("participant_call_request").id("participantId", participantId)
				.leaf("status", status).close().toString());
	}

	// ---------------------------------------------------------------- recording

	static void setRecording(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		x.requirePermission("RECORD_ACCESS");
		El arg = c.argEl("recording") != null ? c.argEl("recording") : c.body.first();
		boolean on = arg != null && Boolean.parseBoolean(arg.text.trim());
		recording(c.store, x.s, on);
	}

	/** Starts/stops recording: everyone gets conference_record_state. */
	static void recording(Store store, Store.ConfSession s, boolean on) {
		s.recording = on;
		s.hasRecord |= on;
		LiveRoom.of(s).pushAll(store, new Out().open("conference_record_state").id("conferenceSessionId", s.id)
				.leaf("recording", on).close().toString());
	}
}
