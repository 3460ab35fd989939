// Stand-in for the app's server (test support, not part of the app): NewMediaService (room info,
// media state reports) computed from the live room.
package standin.server;

/** Media service operations (path /api/ws/NewMediaService/Media, service name "Media"). */
public final class MediaOps {
	private MediaOps() {
	}

	public static void register(Ops ops) {
		ops.add("Media", "loadRoomInfo", MediaOps::loadRoomInfo);
		ops.add("Media", "reportMediaStateChange", MediaOps::reportMediaStateChange);
	}

	/** MobileMediaRoomInfoDTO of the caller's room. */
	static void loadRoomInfo(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		Store store = c.store;
		Store.Conference conf = store.conferences.get(x.s.conferenceId);
		out.open("return");
		out.id("currentConferenceSessionParticipantId", x.me.id());
		for (LiveRoom.Member m : x.room.members.values()) {
			LiveRoom.participant(out, "participants", store, x.s, m);
		}
		out.leaf("currentRoomState", x.room.roomState);
		if (x.room.presentation != null) {
			LiveRoom.presentation(out, "presentation", store, x.s, x.room.presentation);
		}
		LiveRoom.liveSession(out, "currentSession", store, x.s);
		boolean polls = false;
		for (LiveRoom.Poll p : x.room.polls) {
			polls |= "IN_PROGRESS".equals(p.state);
		}
		out.leaf("inquiriesActive", polls);
		out.leaves("permissions", LiveRoom.permissions(store, x.s, x.me));
		out.leaf("activePreset", x.room.activePreset);
		if (conf.room && x.me.isModerator()) {
			String host = "https://" + store.domain.get("hostUrl");
			out.open("privateRoomInfo");
			out.leaf("guestPasscode", conf.guestPasscode);
			out.leaf("speakerPasscode", conf.speakerPasscode);
			out.leaf("speakerLink", host + "/#join:t" + conf.systemToken);
			out.leaf("moderatorLink", host + "/#conference:" + conf.id);
			out.close();
		}
		out.leaf("participantCount", x.room.members.size());
		out.leaf("frameCount", 0);
		out.leaf("audioRoomPhone", store.settings.get("AUDIO_BRIDGE_PHONE"));
		out.leaf("audioRoomNumber", String.valueOf(conf.number));
		out.leaf("audioRoomPassword", conf.audioRoomPassword);
		out.leaf("audioTranslationAllowed", true);
		out.leaf("speakerStreamPublishUrl", LiveRoom.publishUrl(x.s.id, x.me.id(), "SPEAKER"));
		out.leaf("screenShareStreamPublishUrl", LiveRoom.publishUrl(x.s.id, x.me.id(), "SCREENSHARE"));
		out.leaf("protocol", "WEBRTC");
		out.leaf("subscribeLimit", LiveRoom.mediaLimit(store, x.s, x.me));
		out.close();
	}

	/** The caller's own mic/camera state (cut to what they may publish); the others get media_participant_state_changed. */
	static void reportMediaStateChange(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		String type = c.arg("streamType");
		String state = c.arg("mediaState");
		if (state == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		if (type != null && !"SPEAKER".equals(type.trim())) {
			return;
		}
		report(c.store, x.s, x.me, state.trim());
	}

	/** A member reports its media state (as reportMediaStateChange). */
	static void report(Store store, Store.ConfSession s, LiveRoom.Member m, String state) {
		String cut = LiveRoom.limit(state, LiveRoom.mediaLimit(store, s, m));
		if (cut.equals(m.mediaState)) {
			return;
		}
		m.mediaState = cut;
		LiveRoom.of(s).pushOthers(store, m, stateEvent(m));
	}

	/** A moderator sets someone's media state: everyone (them too) gets media_participant_state_changed. */
	static void setMediaState(Store store, Store.ConfSession s, LiveRoom.Member m, String state) {
		m.mediaState = state;
		LiveRoom.of(s).pushAll(store, stateEvent(m));
	}

	private static String stateEvent(LiveRoom.Member m) {
		return new Out().open("media_participant_state_changed").id("participantId", m.id())
				.leaf("activeState", m.mediaState).close().toString();
	}
}
