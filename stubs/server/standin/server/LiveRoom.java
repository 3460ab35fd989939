// Stand-in for the app's server (test support, not part of the app): the live state of a running
// conference session (people in the room, chat, presentation, whiteboard, polls) and its comet events.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Kept in {@link Store.ConfSession#ext} under {@link #KEY}; documents live per conference in {@link Files}.
 * Everything is changed under {@code synchronized (store)} (as the operations run).
 */
public final class LiveRoom {
	static final String KEY = "standin.liveRoom";

	/** Every ConferencePermissionType (what moderators have). */
	static final List<String> ALL_PERMISSIONS = Arrays.asList("SPEAKER_OTHER", "RECORD_ACCESS", "DOWNLOAD_DOCUMENTS",
			"UPLOAD_DOCUMENT", "BOARD_DRAWING", "CHAT_SEND_WITHOUT_PREMODERATION", "POLLING_CREATION", "INVITING_PARTICIPANTS",
			"MODERATOR_OTHER", "SEND_REQUEST_REMOTE_ACCESS", "DEMONSTRATE_DOCUMENTS", "PUBLISH_HTTP_REFERENCE_IN_CHAT",
			"PUBLISH_MESSAGES_IN_CHAT", "DOWNLOAD_RECORD", "RECEIVE_MEDIA");
	/** What speakers have on top of the attendee permissions. */
	static final List<String> SPEAKER_PERMISSIONS = Arrays.asList("DEMONSTRATE_DOCUMENTS", "UPLOAD_DOCUMENT",
			"CHAT_SEND_WITHOUT_PREMODERATION", "PUBLISH_MESSAGES_IN_CHAT", "BOARD_DRAWING", "RECEIVE_MEDIA");
	private static final String[] COLORS = {"#e53935", "#1e88e5", "#43a047", "#fb8c00", "#8e24aa", "#00acc1", "#6d4c41", "#3949ab"};

	/** Someone in the room (online). Wraps the core's {@link Store.Participant} (id, token, profile, name, roles). */
	public static final class Member {
		public final Store.Participant p;
		/** MediaState the member publishes: NONE | AUDIO | VIDEO | AUDIO_VIDEO. */
		public String mediaState = "NONE";
		public boolean hand;
		/** Custom permissions set by a moderator (permission → granted). */
		public final Map<String, Boolean> customPermissions = new LinkedHashMap<>();
		/** Custom media limit set by a moderator, or null. */
		public String customMediaState;
		public boolean notifyBySms;
		public Integer maxMediaProfile;
		public String color;
		public String phone;
		public String email;
		public long joined;
		/** Chat publication disabled by a moderator. */
		public boolean chatBlocked;
		/** The mosaic the member asked for last (getMosaic): layout and quality, e.g. {@code layout=ALTERNATIVE1&quality=320x240@15}. */
		public String mosaic;
		/** The SDP offer of the member's last publish request (POST /webrtc/publish/...). */
		public String publishOffer;

		Member(Store.Participant p) {
			this.p = p;
		}

		public long id() {
			return p.id;
		}

		public boolean isModerator() {
			return p.roles.contains("MODERATOR");
		}

		public boolean isSpeaker() {
			return p.roles.contains("SPEAKER");
		}

		/** ProfileId as the client knows it (the guest profile id for guests). */
		public String profileKey() {
			return LiveRoom.profileKey(p.profileId, p.token);
		}
	}

	public static final class ChatMessage {
		public long id;
		public long authorId;
		public String authorProfileId;
		public String authorName;
		public boolean authorGuest;
		public String color;
		public Long targetId;
		public String targetName;
		public String message;
		public long sendDate;
		public boolean moderated = true;
		public boolean blocked;
	}

	/** What is being shown: a document or a whiteboard. */
	public static final class Presentation {
		public long id;
		/** documentPresentationDTO | whiteboardPresentationDTO */
		public String type;
		public long ownerId;
		public Long documentId;
		public int pageIndex;
		public int bookIndex = 1;
		public double zoom = 1.0;
		public int left;
		public int top;
		public int right;
		public int bottom;
		public int cursorX;
		public int cursorY;
		public boolean cursorVisible;
	}

	/** Whiteboard book; books and pages are numbered from 1 on the wire. */
	public static final class Book {
		public String name;
		public final List<Page> pages = new ArrayList<>();
	}

	public static final class Page {
		public Long documentPageId;
		/** Elements by element id: WbElementDTO leaf fields by element name. */
		public final Map<String, Map<String, String>> elements = new LinkedHashMap<>();
		/** Done changes, newest last (for undo): {operationType, before, after, participantId}. */
		public final List<Object[]> history = new ArrayList<>();
	}

	public static final class Poll {
		public long id;
		public String text;
		/** AnswerTypeEnum name. */
		public String answerType = "LIST";
		public final List<String> choices = new ArrayList<>();
		public String ownerId;
		public String ownerName;
		public boolean allowsReAnswer = true;
		public boolean showResultsAfterAnswer = true;
		public boolean anonymous;
		public boolean showResultsOnlyAuthor;
		/** QuizStateType: IN_PROGRESS | FINISHED | NOT_STARTED | DELETED */
		public String state = "IN_PROGRESS";
		/** Answers by owner profile id. */
		public final Map<String, Answer> answers = new LinkedHashMap<>();
	}

	public static final class Answer {
		public long id;
		public String ownerId;
		public String ownerName;
		public String freeText;
		public final List<String> choices = new ArrayList<>();
		public int version = 1;
	}

	/** Conference documents (the conference's root folder), kept in {@link Store.Conference#ext}. */
	public static final class Files {
		static final String KEY = "standin.files";
		public long folderId;
		public final Map<Long, Doc> docs = new LinkedHashMap<>();

		public static Files of(Store store, Store.Conference c) {
			Files f = (Files) c.ext.get(KEY);
			if (f == null) {
				f = new Files();
				f.folderId = store.nextId();
				c.ext.put(KEY, f);
			}
			return f;
		}
	}

	public static final class Doc {
		public long id;
		public long resourceId;
		public String name;
		public String mimeType;
		public long size;
		public String format;
		public String ownerProfileId;
		public String authorName;
		public long created;
		public boolean publicSource = true;
		/** Resource ids of the converted pages. */
		public final List<Long> pages = new ArrayList<>();
	}

	/** Entry questionnaire of a conference (kept in {@link Store.Conference#ext}). */
	public static final class Questionnaire {
		static final String KEY = "standin.questionnaire";
		public final List<Question> questions = new ArrayList<>();
		/** Profile ids that answered, with their answers (MobileAnswerDTO elements as parsed). */
		public final Map<String, List<El>> answered = new LinkedHashMap<>();

		public static Questionnaire of(Store.Conference c) {
			return (Questionnaire) c.ext.get(KEY);
		}
	}

	public static final class Question {
		public long id;
		public String text;
		public String answerType = "LIST";
		public boolean required = true;
		/** Choice id → text, in order. */
		public final Map<Long, String> choices = new LinkedHashMap<>();
	}

	public final long sessionId;
	/** Online people by participant id, in join order. */
	public final Map<Long, Member> members = new LinkedHashMap<>();
	/** Stable participant ids of invited people ("p:profileId", "e:email", "t:phone"). */
	final Map<String, Long> invitedIds = new HashMap<>();
	/** Dial-out status by participant id (STARTED, SUCCESS, ...). */
	public final Map<Long, String> callStatus = new HashMap<>();
	/** MediaRoomState. */
	public String roomState = "DEFAULT";
	public Presentation presentation;
	public final List<ChatMessage> chat = new ArrayList<>();
	public final List<Book> books = new ArrayList<>();
	public final List<Poll> polls = new ArrayList<>();
	public String layoutPreference = "DEFAULT";
	public String activePreset = "NORMAL";
	/** Forward tokens accepted by joinConferenceSession (FORWARD_TOKEN header). */
	public final Set<String> forwardTokens = new LinkedHashSet<>();
	private int colorIndex;

	private LiveRoom(long sessionId) {
		this.sessionId = sessionId;
		Book b = new Book();
		b.name = "Book 1";
		b.pages.add(new Page());
		books.add(b);
	}

	/** The live room of a session (made on first use). */
	public static LiveRoom of(Store.ConfSession s) {
		LiveRoom r = (LiveRoom) s.ext.get(KEY);
		if (r == null) {
			r = new LiveRoom(s.id);
			s.ext.put(KEY, r);
		}
		return r;
	}

	static String profileKey(Long profileId, String token) {
		return profileId != null ? String.valueOf(profileId) : "guest-" + token.substring(0, 8);
	}

	/** The participant id of an invited person in this session (stable, the same when they join). */
	long idFor(Store store, Long profileId, String email, String phone) {
		String key = profileId != null ? "p:" + profileId : email != null ? "e:" + email.toLowerCase() : "t:" + phone;
		Long id = invitedIds.get(key);
		if (id == null) {
			id = store.nextId();
			invitedIds.put(key, id);
		}
		return id;
	}

	/** Adds someone to the room (also to the core's {@link Store.ConfSession#live}). */
	Member add(Store.ConfSession s, long id, String token, Long profileId, String name, boolean guest, Set<String> roles) {
		Store.Participant p = new Store.Participant();
		p.id = id;
		p.token = token;
		p.profileId = profileId;
		p.name = name;
		p.guest = guest;
		p.roles.addAll(roles);
		Member m = new Member(p);
		m.color = COLORS[colorIndex++ % COLORS.length];
		m.joined = System.currentTimeMillis();
		members.put(id, m);
		s.live.add(p);
		return m;
	}

	/** Removes someone from the room. */
	void remove(Store.ConfSession s, Member m) {
		members.remove(m.id());
		s.live.remove(m.p);
	}

	public Member member(Long id) {
		return id == null ? null : members.get(id);
	}

	// ---------------------------------------------------------------- rights

	/** Attendee permissions of the session (set by a moderator, else the template's). */
	@SuppressWarnings("unchecked")
	static List<String> attendeePermissions(Store store, Store.ConfSession s) {
		List<String> perms = (List<String>) s.ext.get(ConferenceOps.ATTENDEE_PERMISSIONS);
		if (perms != null) {
			return perms;
		}
		Store.Template t = template(store, s);
		return t == null ? new ArrayList<>(Arrays.asList("PUBLISH_MESSAGES_IN_CHAT", "RECEIVE_MEDIA", "DOWNLOAD_DOCUMENTS"))
				: t.attendeeRules;
	}

	/** Attendee MediaState: set by a moderator, else the template's (ON = AUDIO_VIDEO, OFF = NONE). */
	static String attendeeMediaState(Store store, Store.ConfSession s) {
		Object v = s.ext.get(ConferenceOps.ATTENDEE_MEDIA_STATE);
		String st = v != null ? String.valueOf(v) : null;
		if (st == null) {
			Store.Template t = template(store, s);
			st = t == null ? "ON" : t.attendeeMediaState;
		}
		if (st == null || "ON".equals(st)) {
			return "AUDIO_VIDEO";
		}
		return "OFF".equals(st) ? "NONE" : st;
	}

	static Store.Template template(Store store, Store.ConfSession s) {
		Store.Conference c = store.conferences.get(s.conferenceId);
		return c == null || c.templateId == null ? null : store.templates.get(c.templateId);
	}

	/** What a member may do: moderators all, speakers more than attendees, custom permissions on top. */
	static List<String> permissions(Store store, Store.ConfSession s, Member m) {
		Set<String> r = new LinkedHashSet<>();
		if (m.isModerator()) {
			r.addAll(ALL_PERMISSIONS);
		} else {
			r.addAll(attendeePermissions(store, s));
			if (m.isSpeaker()) {
				r.addAll(SPEAKER_PERMISSIONS);
			}
			for (Map.Entry<String, Boolean> e : m.customPermissions.entrySet()) {
				if (e.getValue()) {
					r.add(e.getKey());
				} else {
					r.remove(e.getKey());
				}
			}
		}
		return new ArrayList<>(r);
	}

	/** The most a member may publish (MediaState). */
	static String mediaLimit(Store store, Store.ConfSession s, Member m) {
		if (m.customMediaState != null) {
			return m.customMediaState;
		}
		if (m.isModerator() || m.isSpeaker()) {
			return "AUDIO_VIDEO";
		}
		return attendeeMediaState(store, s);
	}

	/** A media state cut down to a limit (e.g. AUDIO_VIDEO limited to AUDIO = AUDIO). */
	static String limit(String state, String limit) {
		boolean a = state.contains("AUDIO") && limit.contains("AUDIO");
		boolean v = state.contains("VIDEO") && limit.contains("VIDEO");
		return a && v ? "AUDIO_VIDEO" : a ? "AUDIO" : v ? "VIDEO" : "NONE";
	}

	// ---------------------------------------------------------------- comet

	/** Queues an event for one member. */
	static void push(Store store, Member m, String xml) {
		Store.UserSession us = m.p.token == null ? null : store.sessions.get(m.p.token);
		if (us != null && us.alive) {
			us.push(xml);
		}
	}

	/** Queues an event for everyone in the room. */
	void pushAll(Store store, String xml) {
		for (Member m : new ArrayList<>(members.values())) {
			push(store, m, xml);
		}
	}

	/** Queues an event for everyone in the room but one. */
	void pushOthers(Store store, Member except, String xml) {
		for (Member m : new ArrayList<>(members.values())) {
			if (m != except) {
				push(store, m, xml);
			}
		}
	}

	/** Queues a list-level event for every invited user and the owner (their conference lists reload). */
	static void pushInvited(Store store, Store.ConfSession s, String xml) {
		Set<Long> users = new LinkedHashSet<>();
		Store.Conference c = store.conferences.get(s.conferenceId);
		if (c != null) {
			users.add(c.ownerId);
		}
		for (Store.Invited i : store.invitedOf(s)) {
			if (i.profileId != null) {
				users.add(i.profileId);
			}
		}
		for (Long u : users) {
			store.pushToUser(u, xml);
		}
	}

	/** {@code <name><conferenceSessionId><id>..</id></conferenceSessionId></name>}. */
	static String sessionEvent(String name, long sessionId) {
		return new Out().open(name).id("conferenceSessionId", sessionId).close().toString();
	}

	// ---------------------------------------------------------------- URLs (relative: the app prefixes https://<hostUrl>)

	static String publishUrl(long sessionId, long participantId, String streamType) {
		return "/webrtc/publish/" + sessionId + "/" + participantId + "/" + streamType;
	}

	static String streamUrl(long sessionId, long participantId, String streamType) {
		return "/webrtc/subscribe/" + sessionId + "/" + participantId + "/" + streamType;
	}

	static String mosaicUrl(long sessionId, long participantId, String kind, String query) {
		return "/webrtc/mosaic/" + sessionId + "/" + participantId + "/" + kind + "?" + query;
	}

	// ---------------------------------------------------------------- DTO writers

	/** ParticipantDTO of a member (also the payload of participant_session_started). */
	static void participant(Out out, String name, Store store, Store.ConfSession s, Member m) {
		Store.Conference c = store.conferences.get(s.conferenceId);
		Store.User u = m.p.profileId == null ? null : store.users.get(m.p.profileId);
		out.open(name);
		out.id("id", m.id());
		out.leaf("name", m.p.name);
		out.leaf("moderatorOfAllSessions", c != null && m.p.profileId != null && c.ownerId == m.p.profileId);
		out.leaf("color", m.color);
		out.leaves("roles", m.p.roles);
		out.leaf("receiveMediaPermission", permissions(store, s, m).contains("RECEIVE_MEDIA"));
		out.leaf("layoutId", 0);
		out.id("avatarResource", u == null ? null : u.avatarResourceId);
		out.leaf("mediaState", m.mediaState);
		out.leaf("userIsGuest", m.p.guest);
		out.id("profileId", m.profileKey());
		out.open("webInfo");
		out.open("participantStreams");
		out.open("entry").leaf("key", "SPEAKER").open("value")
				.leaf("subscribeUrl", streamUrl(s.id, m.id(), "SPEAKER")).leaf("state", m.mediaState).leaf("participantType", "WEB")
				.close().close();
		out.close();
		out.leaf("handState", m.hand);
		out.leaf("maxMediaProfile", m.maxMediaProfile);
		out.leaf("protocol", "WEBRTC");
		out.leaf("ip", "127.0.0.1");
		out.date("createdDate", m.joined);
		out.leaf("currentProfile", 0);
		out.close();
		out.close();
	}

	/** LiveConferenceSessionDTO. */
	static void liveSession(Out out, String name, Store store, Store.ConfSession s) {
		Store.Conference c = store.conferences.get(s.conferenceId);
		Store.Template t = template(store, s);
		LiveRoom room = of(s);
		out.open(name);
		out.id("id", s.id);
		out.leaf("name", s.name);
		out.leaf("description", s.description);
		out.id("conferenceId", c.id);
		out.id("ownerProfileId", c.ownerId);
		out.leaf("recording", s.recording);
		if ("true".equals(store.domain.get("autoRecord"))) {
			out.leaf("features", "RECORD_AUTO_START"); // the domain records every event
		}
		out.date("startDate", s.start);
		out.date("actualStartDate", s.actualStart);
		out.leaf("duration", s.duration);
		out.leaf("state", s.state);
		out.leaf("periodical", c.periodical);
		out.id("rootFolderId", Files.of(store, c).folderId);
		out.leaf("hasVVoIPSupport", false);
		out.leaf("isAudioOnlyMode", false);
		out.leaf("audioTranslationType", t == null ? null : t.audioTranslationType);
		out.leaf("conferenceType", t == null ? "EQUITABLE_CONVERSATION" : t.conferenceType);
		out.leaf("room", c.room);
		Store.Subscription sub = c.subscriptionId == null ? null : store.subscriptions.get(c.subscriptionId);
		if (sub != null) {
			Dtos.subscription(out, "subscription", sub);
		}
		out.leaf("conferenceSystemTicketLink", "t" + c.systemToken);
		out.leaf("conferenceNumber", c.number);
		out.leaf("sharingLevel", t == null ? "ALL_PARTICIPANTS" : t.sharingLevel);
		out.leaf("guestLink", "https://" + store.domain.get("hostUrl") + "/#join:t" + c.systemToken);
		out.leaf("autoStartStop", false);
		out.leaf("layoutPreference", room.layoutPreference);
		out.leaf("layoutId", 0);
		out.open("eventStyle").leaf("useInfoBlock", false).close(); // no logos, no info block
		out.close();
	}

	/** DocumentResourceDto (typed when {@code typed}, as in lists and presentations). */
	static void document(Out out, String name, boolean typed, Files files, Doc d) {
		if (typed) {
			out.openTyped(name, "documentResourceDto");
		} else {
			out.open(name);
		}
		out.leaf("name", d.name);
		out.id("owner", d.ownerProfileId);
		out.date("modified", d.created);
		out.date("created", d.created);
		out.id("id", d.id);
		out.id("parentFolderId", files.folderId);
		out.leaf("authorName", d.authorName);
		out.leaf("format", d.format);
		out.open("resource");
		out.id("id", d.resourceId);
		out.leaf("name", d.name);
		out.leaf("shared", d.publicSource);
		out.leaf("size", d.size);
		out.leaf("mimeType", d.mimeType);
		out.date("createdDate", d.created);
		out.leaf("objectInnerType", "DOCUMENT");
		out.leaf("objectType", "DOCUMENT");
		out.close();
		out.leaf("convertingProgress", 100);
		out.leaf("conversionState", d.pages.isEmpty() ? "NOT_SUPPORTED" : "COMPLETED");
		out.leaf("publicSource", d.publicSource);
		for (Long p : d.pages) {
			out.id("convertedPages", p);
		}
		out.date("storageDate", d.created);
		out.leaf("record", false);
		out.leaf("resourceObjectType", "DOCUMENT");
		out.close();
	}

	/** PresentationDTO (typed) of what is shown now. */
	static void presentation(Out out, String name, Store store, Store.ConfSession s, Presentation p) {
		out.openTyped(name, p.type);
		out.id("ownerId", p.ownerId);
		out.leaf("cursorX", p.cursorX);
		out.leaf("cursorY", p.cursorY);
		out.leaf("cursorVisible", p.cursorVisible);
		out.id("id", p.id);
		presentationState(out, "state", p, true);
		if (p.documentId != null) {
			Files files = Files.of(store, store.conferences.get(s.conferenceId));
			Doc d = files.docs.get(p.documentId);
			if (d != null) {
				document(out, "document", false, files, d);
			}
		}
		out.close();
	}

	/** documentStateDTO / whiteboardStateDTO; {@code prefixed}: {@code ns2:} type (SOAP) or bare (comet). */
	static void presentationState(Out out, String name, Presentation p, boolean prefixed) {
		boolean doc = "documentPresentationDTO".equals(p.type);
		String type = doc ? "documentStateDTO" : "whiteboardStateDTO";
		if (prefixed) {
			out.openTyped(name, type);
		} else {
			out.raw("<" + name + " xsi:type=\"" + type + "\">");
		}
		out.leaf("leftSide", p.left);
		out.leaf("topSide", p.top);
		out.leaf("pageIndex", p.pageIndex);
		if (doc) {
			out.leaf("rightSide", p.right);
			out.leaf("bottomSide", p.bottom);
		} else {
			out.leaf("bookIndex", p.bookIndex);
			out.leaf("zoom", p.zoom);
		}
		if (prefixed) {
			out.close();
		} else {
			out.raw("</" + name + ">");
		}
	}

	/** media_room_state_change for the current room state and presentation. */
	String roomStateEvent(Store store, Store.ConfSession s) {
		Out o = new Out().open("media_room_state_change").leaf("activeState", roomState);
		if (presentation != null) {
			presentation(o, "presentation", store, s, presentation);
		}
		return o.close().toString();
	}

	/** Fills the presentation state (document or whiteboard) from a DocumentStateDTO / WhiteboardStateDTO element. */
	static void readState(Presentation p, El st) {
		if (st == null) {
			return;
		}
		p.pageIndex = (int) st.num("pageIndex", p.pageIndex);
		p.left = (int) st.num("leftSide", p.left);
		p.top = (int) st.num("topSide", p.top);
		p.right = (int) st.num("rightSide", p.right);
		p.bottom = (int) st.num("bottomSide", p.bottom);
		p.bookIndex = (int) st.num("bookIndex", p.bookIndex);
		if (st.text("zoom") != null && !st.text("zoom").trim().isEmpty()) {
			p.zoom = Double.parseDouble(st.text("zoom").trim());
		}
	}
}
