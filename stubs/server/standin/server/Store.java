// Stand-in for the app's server (test support, not part of the app): everything it holds, in memory,
// loaded at start from data.xml (next to this class on the class path).
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory data. SOAP operations run one at a time under {@code synchronized (store)}; code outside
 * an operation (tests) should synchronize on the store too when it changes things.
 * Maps are keyed by id; {@link #ext} is free for other parts' state.
 */
public final class Store {
	/** Domain: scalar DomainDTO fields by element name (id, name, hostUrl, supportEmail, booleans...). */
	public final Map<String, String> domain = new LinkedHashMap<>();
	/** clientSettings.settings: SystemSettingsConstants name → value. */
	public final Map<String, String> settings = new LinkedHashMap<>();
	public final Map<Long, User> users = new LinkedHashMap<>();
	/** Login sessions by token (ended ones stay, with {@code alive == false}). */
	public final Map<String, UserSession> sessions = new ConcurrentHashMap<>();
	public final Map<Long, Subscription> subscriptions = new LinkedHashMap<>();
	public final Map<Long, Template> templates = new LinkedHashMap<>();
	public final Map<Long, Conference> conferences = new LinkedHashMap<>();
	public final Map<Long, ConfSession> confSessions = new LinkedHashMap<>();
	public final Map<Long, Contact> contacts = new LinkedHashMap<>();
	public final Map<Long, Invitation> invitations = new LinkedHashMap<>();
	public final Map<Long, Notification> notifications = new LinkedHashMap<>();
	public final Map<Long, Resource> resources = new ConcurrentHashMap<>();
	/** Devices registered for push: device token → user id. */
	public final Map<String, Long> devices = new LinkedHashMap<>();
	/** Free slot for other parts' state (e.g. live room data). */
	public final Map<String, Object> ext = new ConcurrentHashMap<>();

	/** What MobileApp.getMobileApiVersion answers (the app's own API version is 4.1.0). */
	public String mobileApiVersion = "4.1.0";
	/** The server's licence, sent in every UserSessionInfoDTO (ivcsLicense); null = none sent. */
	public License license;
	/** Maintenance notice sent in every UserSessionInfoDTO (broadcastNotification); null = none. */
	public Broadcast broadcast;
	/** SMS waiting for their sender's confirmation (User.confirmSmsSend), by id. */
	public final Map<Long, DelayedSms> delayedSms = new LinkedHashMap<>();

	public static final class License {
		public long notBefore;
		public long notAfter;
	}

	public static final class Broadcast {
		public String id;
		/** Text by upper-case locale ("EN", "RU"). */
		public final Map<String, String> text = new LinkedHashMap<>();
	}

	public static final class DelayedSms {
		public long id;
		public long senderId;
		public String phone;
		public int segments;
		/** PENDING | SENT | CANCELLED */
		public String state = "PENDING";
	}

	private long nextId = 10000;

	/** A fresh id, unique over all kinds of objects. */
	public synchronized long nextId() {
		return ++nextId;
	}

	// ---------------------------------------------------------------- model

	public static final class User {
		public long id;
		public String login;
		public String password;
		public String name;
		public String email;
		public String phone;
		public String company;
		public String note;
		/** The profile's additional contact (ContactInfoDTO content). */
		public String additionalContact;
		public String userType = "USER";
		public Long avatarResourceId;
		public boolean disableCreateConference;
		/** Number of password recovery mails asked for. */
		public int recoveryRequests;
		/** Mails sent to support (sendMailToSupport). */
		public final List<String> supportMails = new ArrayList<>();
		/** Mails sent to the user (e.g. the password of a new account). */
		public final List<String> mails = new ArrayList<>();
		public final List<String> groupNames = new ArrayList<>();
	}

	/** One login (registered user or guest); its token is {@code UserSessionInfoDTO.sessionId.id}. */
	public static final class UserSession {
		public String token;
		/** Null for a guest. */
		public Long userId;
		public String guestName;
		public String guestDescription;
		public volatile boolean alive = true;
		public long created;
		/** Host as the client typed it (login arg2/host). */
		public String host;
		/** Tickets bound by bindTicket2 / guest login (ticket link without the leading "t"). */
		public final Set<String> tickets = new LinkedHashSet<>();
		/** Conference session the caller has joined, or null. */
		public Long currentSessionId;
		/** The caller's participant id in that session, or null. */
		public Long participantId;
		/** Comet: events not yet sent ({@code <event_x>..</event_x>} XML). */
		public final Deque<String> events = new ArrayDeque<>();
		/** Comet: last sequence number sent (kept across reconnects). */
		public long sequence;
		public final Map<String, Object> ext = new ConcurrentHashMap<>();

		public boolean isGuest() {
			return userId == null;
		}

		/** Queues a comet event element for this session's stream. */
		public void push(String eventXml) {
			synchronized (events) {
				events.add(eventXml);
				events.notifyAll();
			}
		}
	}

	public static final class Subscription {
		public long id;
		/** Scalar SubscriptionDTO fields by element name (name, title, conferenceType, state, ...). */
		public final Map<String, String> fields = new LinkedHashMap<>();
		/** When it starts and ends (data.xml: startInDays, endInDays; absent = no bound). */
		public long start = Long.MIN_VALUE;
		public long end = Long.MAX_VALUE;

		/** ON and within its dates. */
		public boolean active() {
			long now = System.currentTimeMillis();
			return "ON".equals(fields.get("state")) && start <= now && now < end;
		}
	}

	public static final class Template {
		public long id;
		public String name;
		public String conferenceType = "EQUITABLE_CONVERSATION";
		public String audioTranslationType;
		public String runType = "MANUALLY";
		public String sharingLevel = "ALL_PARTICIPANTS";
		public String attendeeMediaState;
		public boolean isDefault;
		/** Subscriptions that may be used with this template. */
		public final List<Long> subscriptionIds = new ArrayList<>();
		/** Default attendee permissions (ConferencePermissionType names). */
		public final List<String> attendeeRules = new ArrayList<>();
	}

	/** Someone invited to a conference: a user (profileId) or an outside person (name/email/phone). */
	public static final class Invited {
		public long id;
		public Long profileId;
		public Long contactId;
		public String name;
		public String email;
		public String phone;
		public final Set<String> roles = new LinkedHashSet<>();
	}

	public static final class Ticket {
		public long id;
		public String token;
		public String name;
		public String passcode;
		public final Set<String> roles = new LinkedHashSet<>();
		public final Map<String, String> fields = new LinkedHashMap<>();
	}

	public static final class Schedule {
		public String periodicityType;
		public final List<String> daysOfWeek = new ArrayList<>();
		public Integer dayNumber;
		public Integer weekNumber;
		public Integer monthNumber;
	}

	public static final class Conference {
		public long id;
		/** The "event ID" users type to join. */
		public long number;
		public String name;
		public String description;
		public long ownerId;
		public Long templateId;
		public Long subscriptionId;
		public boolean periodical;
		public Schedule schedule;
		public long start;
		public long duration;
		public String invitationText;
		public boolean room;
		public String guestPasscode;
		public String speakerPasscode;
		/** Whether guests may join (data.xml: guests, default true). */
		public boolean guests = true;
		public String audioRoomPassword;
		/** Token of the conference's system ticket (join by event ID / guest link). */
		public String systemToken;
		public boolean deleted;
		public long updateDate;
		public final List<Invited> participants = new ArrayList<>();
		public final List<Ticket> tickets = new ArrayList<>();
		/** Users that left the whole conference (unsubscribeConference). */
		public final Set<Long> unsubscribed = new LinkedHashSet<>();
		public final Map<String, Object> ext = new ConcurrentHashMap<>();
	}

	/** One occurrence of a conference. */
	public static final class ConfSession {
		public long id;
		public long conferenceId;
		public int sessionNumber;
		public String name;
		public String description;
		public String invitationText;
		public long start;
		public Long actualStart;
		public long duration;
		/** NO_STARTED | ACTIVE | PAUSE | STOPPED */
		public String state = "NO_STARTED";
		public boolean deleted;
		public boolean recording;
		public boolean hasRecord;
		/** Invited people of this occurrence; null = the conference's list. */
		public List<Invited> participants;
		/** Users that left this occurrence (unsubscribeConferenceSession). */
		public final Set<Long> unsubscribed = new LinkedHashSet<>();
		/** People in the live room. */
		public final List<Participant> live = new ArrayList<>();
		public final Map<String, Object> ext = new ConcurrentHashMap<>();
	}

	/** Someone in a live room. */
	public static final class Participant {
		public long id;
		public String token;
		public Long profileId;
		public String name;
		public boolean guest;
		public final Set<String> roles = new LinkedHashSet<>();
		public final Map<String, Object> ext = new ConcurrentHashMap<>();
	}

	public static final class Contact {
		public long id;
		public long ownerId;
		/** COMPANY (another user), NOTE (a note contact), FOREIGN, DIRECTORY. */
		public String type = "COMPANY";
		/** The user this contact is, for non-note contacts. */
		public Long profileId;
		public String name;
		public String email;
		public String phone;
		public String company;
		public String note;
		public final List<String> tags = new ArrayList<>();
	}

	/** A contact request from one user to another. */
	public static final class Invitation {
		public long id;
		public long fromUserId;
		public long toUserId;
		/** PENDING | ACCEPTED | REJECTED */
		public String state = "PENDING";
	}

	public static final class Notification {
		public long id;
		public long userId;
		/** xsi:type: mobileConferenceInvitationDTO | mobileConferenceSessionInvitationDTO | mobileContactInvitationDTO */
		public String kind;
		public Long sourceUserId;
		public Long conferenceId;
		public Long conferenceSessionId;
		public Long invitationId;
		public long created;
	}

	public static final class Resource {
		public long id;
		public String name;
		public String mimeType;
		public Long ownerId;
		public byte[] bytes = new byte[0];
		public final Map<String, String> fields = new LinkedHashMap<>();
	}

	// ---------------------------------------------------------------- lookups

	/** The user with this login or e-mail (case-insensitive), or null. */
	public User userByLogin(String login) {
		if (login == null) {
			return null;
		}
		for (User u : users.values()) {
			if (login.trim().equalsIgnoreCase(u.login) || login.trim().equalsIgnoreCase(u.email)) {
				return u;
			}
		}
		return null;
	}

	/** New live session for a user (or a guest when userId is null). */
	public UserSession newSession(Long userId, String host) {
		UserSession s = new UserSession();
		s.token = UUID.randomUUID().toString().replace("-", "");
		s.userId = userId;
		s.host = host;
		s.created = System.currentTimeMillis();
		sessions.put(s.token, s);
		return s;
	}

	/** Live sessions of a user. */
	public List<UserSession> sessionsOf(long userId) {
		List<UserSession> r = new ArrayList<>();
		for (UserSession s : sessions.values()) {
			if (s.alive && s.userId != null && s.userId == userId) {
				r.add(s);
			}
		}
		return r;
	}

	/** Queues a comet event for every live session of the user. */
	public void pushToUser(long userId, String eventXml) {
		for (UserSession s : sessionsOf(userId)) {
			s.push(eventXml);
		}
	}

	public Conference conferenceByNumber(long number) {
		for (Conference c : conferences.values()) {
			if (!c.deleted && c.number == number) {
				return c;
			}
		}
		return null;
	}

	/** The conference with this system ticket token or one of its tickets' tokens, or null. */
	public Conference conferenceByTicket(String token) {
		if (token == null) {
			return null;
		}
		String t = token.startsWith("t") && conferenceByTicketExact(token) == null ? token.substring(1) : token;
		return conferenceByTicketExact(t);
	}

	private Conference conferenceByTicketExact(String t) {
		for (Conference c : conferences.values()) {
			if (c.deleted) {
				continue;
			}
			if (t.equals(c.systemToken)) {
				return c;
			}
			for (Ticket k : c.tickets) {
				if (t.equals(k.token)) {
					return c;
				}
			}
		}
		return null;
	}

	/** Not deleted sessions of a conference by start. */
	public List<ConfSession> sessionsOfConference(long conferenceId) {
		List<ConfSession> r = new ArrayList<>();
		for (ConfSession s : confSessions.values()) {
			if (s.conferenceId == conferenceId && !s.deleted) {
				r.add(s);
			}
		}
		r.sort((a, b) -> Long.compare(a.start, b.start));
		return r;
	}

	/** The session to join now for a conference: the active one, else the next not stopped one, else the last. */
	public ConfSession currentSessionOf(long conferenceId) {
		List<ConfSession> all = sessionsOfConference(conferenceId);
		for (ConfSession s : all) {
			if ("ACTIVE".equals(s.state) || "PAUSE".equals(s.state)) {
				return s;
			}
		}
		for (ConfSession s : all) {
			if (!"STOPPED".equals(s.state)) {
				return s;
			}
		}
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	/** Invited people of a session (its own list or the conference's). */
	public List<Invited> invitedOf(ConfSession s) {
		if (s.participants != null) {
			return s.participants;
		}
		Conference c = conferences.get(s.conferenceId);
		return c == null ? Collections.<Invited>emptyList() : c.participants;
	}

	/** Roles of a user in a session (owner = MODERATOR); null if the user is not invited / has left. */
	public Set<String> rolesOf(ConfSession s, long userId) {
		Conference c = conferences.get(s.conferenceId);
		if (c == null || c.unsubscribed.contains(userId) || s.unsubscribed.contains(userId)) {
			return null;
		}
		Set<String> roles = null;
		for (Invited i : invitedOf(s)) {
			if (i.profileId != null && i.profileId == userId) {
				roles = new LinkedHashSet<>(i.roles);
			}
		}
		if (c.ownerId == userId) {
			if (roles == null) {
				roles = new LinkedHashSet<>();
			}
			roles.add("MODERATOR");
		}
		return roles;
	}

	/** Contacts owned by a user. */
	public List<Contact> contactsOf(long userId) {
		List<Contact> r = new ArrayList<>();
		for (Contact c : contacts.values()) {
			if (c.ownerId == userId) {
				r.add(c);
			}
		}
		return r;
	}

	/** Creates the sessions of a conference from its start/schedule (periodical: the next {@code count} occurrences). */
	public void makeSessions(Conference c, int count) {
		long day = 24L * 3600 * 1000;
		List<Long> starts = new ArrayList<>();
		if (!c.periodical || c.schedule == null) {
			starts.add(c.start);
		} else {
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			Calendar first = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			first.setTimeInMillis(c.start);
			Schedule sc = c.schedule;
			String p = sc.periodicityType == null ? "DAILY" : sc.periodicityType;
			// every N weeks or months, as sent
			Integer n = "WEEKLY".equals(p) ? sc.weekNumber : "MONTHLY".equals(p) ? sc.monthNumber : null;
			int every = n == null || n < 1 ? 1 : n;
			for (int i = 0; starts.size() < count && i < 3660; i++) {
				long t = c.start + i * day;
				cal.setTimeInMillis(t);
				String dow = Arrays.asList("SUNDAY", "MONDAY", "TUESDAY", "WEDNESDAY", "THURSDAY", "FRIDAY", "SATURDAY")
						.get(cal.get(Calendar.DAY_OF_WEEK) - 1);
				int month = (cal.get(Calendar.YEAR) - first.get(Calendar.YEAR)) * 12
						+ cal.get(Calendar.MONTH) - first.get(Calendar.MONTH);
				int dom = cal.get(Calendar.DAY_OF_MONTH);
				boolean take;
				if ("WEEKLY".equals(p)) {
					// weeks counted from the Monday of the first one
					take = (i + (first.get(Calendar.DAY_OF_WEEK) + 5) % 7) / 7 % every == 0
							&& (sc.daysOfWeek.isEmpty() ? i % 7 == 0 : sc.daysOfWeek.contains(dow));
				} else if ("MONTHLY".equals(p) && sc.weekNumber != null && sc.weekNumber > 0) {
					// the weekNumber-th of the day of the week in the month
					take = month % every == 0 && sc.daysOfWeek.contains(dow) && (dom + 6) / 7 == sc.weekNumber;
				} else if ("MONTHLY".equals(p)) {
					int want = sc.dayNumber != null ? sc.dayNumber : first.get(Calendar.DAY_OF_MONTH);
					take = month % every == 0 && dom == Math.min(want, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
				} else {
					take = true;
				}
				if (take) {
					starts.add(t);
				}
			}
		}
		int n = 0;
		for (long t : starts) {
			ConfSession s = new ConfSession();
			s.id = nextId();
			s.conferenceId = c.id;
			s.sessionNumber = ++n;
			s.name = c.name;
			s.description = c.description;
			s.invitationText = c.invitationText;
			s.start = t;
			s.duration = c.duration;
			confSessions.put(s.id, s);
		}
	}

	// ---------------------------------------------------------------- loading

	/**
	 * Loads data.xml: the file named by system property {@code standin.data}, else from the class path
	 * (next to this class), else {@code stubs/server/standin/server/data.xml} under the working directory.
	 * Relative times are from now.
	 */
	public static Store load() throws Exception {
		InputStream found = null;
		String prop = System.getProperty("standin.data");
		if (prop != null) {
			found = new java.io.FileInputStream(prop);
		}
		if (found == null) {
			found = Store.class.getResourceAsStream("data.xml");
		}
		java.io.File local = new java.io.File("stubs/server/standin/server/data.xml");
		if (found == null && local.isFile()) {
			found = new java.io.FileInputStream(local);
		}
		try (InputStream in = found) {
			if (in == null) {
				throw new IllegalStateException("standin/server/data.xml not found");
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			Store s = new Store();
			s.read(El.parse(b.toByteArray()));
			return s;
		}
	}

	private void read(El root) {
		long now = System.currentTimeMillis();
		long minute = 60_000L;
		long day = 1440 * minute;
		if (root.attrs.get("mobileApiVersion") != null) {
			mobileApiVersion = root.attrs.get("mobileApiVersion");
		}
		for (El e : root.children) {
			Map<String, String> a = e.attrs;
			switch (e.name) {
				case "domain":
					domain.putAll(a);
					for (El st : e.all("setting")) {
						settings.put(st.attrs.get("key"), st.attrs.get("value"));
					}
					for (El l : e.all("license")) {
						license = new License();
						license.notBefore = now + Long.parseLong(l.attrs.get("notBeforeInDays")) * day;
						license.notAfter = now + Long.parseLong(l.attrs.get("notAfterInDays")) * day;
					}
					break;
				case "user": {
					User u = new User();
					u.id = Long.parseLong(a.get("id"));
					u.login = a.get("login");
					u.password = a.get("password");
					u.name = a.get("name");
					u.email = a.getOrDefault("email", u.login);
					u.phone = a.get("phone");
					u.company = a.get("company");
					u.note = a.get("note");
					u.userType = a.getOrDefault("userType", "USER");
					users.put(u.id, u);
					break;
				}
				case "subscription": {
					Subscription sub = new Subscription();
					sub.id = Long.parseLong(a.get("id"));
					sub.fields.putAll(a);
					sub.fields.remove("id");
					if (sub.fields.containsKey("startInDays")) {
						sub.start = now + Long.parseLong(sub.fields.remove("startInDays")) * day;
					}
					if (sub.fields.containsKey("endInDays")) {
						sub.end = now + Long.parseLong(sub.fields.remove("endInDays")) * day;
					}
					subscriptions.put(sub.id, sub);
					break;
				}
				case "template": {
					Template t = new Template();
					t.id = Long.parseLong(a.get("id"));
					t.name = a.get("name");
					t.conferenceType = a.getOrDefault("conferenceType", t.conferenceType);
					t.audioTranslationType = a.get("audioTranslationType");
					t.runType = a.getOrDefault("runType", t.runType);
					t.sharingLevel = a.getOrDefault("sharingLevel", t.sharingLevel);
					t.attendeeMediaState = a.get("attendeeMediaState");
					t.isDefault = Boolean.parseBoolean(a.get("isDefault"));
					for (String x : list(a.get("subscriptions"))) {
						t.subscriptionIds.add(Long.valueOf(x));
					}
					t.attendeeRules.addAll(list(a.get("attendeeRules")));
					templates.put(t.id, t);
					break;
				}
				case "contact": {
					Contact c = new Contact();
					c.id = Long.parseLong(a.get("id"));
					c.ownerId = Long.parseLong(a.get("owner"));
					c.type = a.getOrDefault("type", "COMPANY");
					c.profileId = a.get("profile") == null ? null : Long.valueOf(a.get("profile"));
					c.name = a.get("name");
					c.email = a.get("email");
					c.phone = a.get("phone");
					c.note = a.get("note");
					c.tags.addAll(list(a.get("tags")));
					contacts.put(c.id, c);
					break;
				}
				case "invitation": {
					Invitation i = new Invitation();
					i.id = Long.parseLong(a.get("id"));
					i.fromUserId = Long.parseLong(a.get("from"));
					i.toUserId = Long.parseLong(a.get("to"));
					invitations.put(i.id, i);
					Notification n = new Notification();
					n.id = i.id;
					n.userId = i.toUserId;
					n.kind = "mobileContactInvitationDTO";
					n.sourceUserId = i.fromUserId;
					n.invitationId = i.id;
					n.created = now;
					notifications.put(n.id, n);
					break;
				}
				case "conference":
				case "room": {
					Conference c = new Conference();
					c.id = Long.parseLong(a.get("id"));
					c.number = Long.parseLong(a.get("number"));
					c.name = a.get("name");
					c.description = a.get("description");
					c.ownerId = Long.parseLong(a.get("owner"));
					c.templateId = a.get("template") == null ? null : Long.valueOf(a.get("template"));
					c.subscriptionId = a.get("subscription") == null ? null : Long.valueOf(a.get("subscription"));
					c.room = "room".equals(e.name);
					c.start = now + Long.parseLong(a.getOrDefault("startInMinutes", "0")) * minute;
					c.start -= c.start % minute;
					c.duration = Long.parseLong(a.getOrDefault("durationMinutes", "60")) * minute;
					c.invitationText = a.get("invitationText");
					c.guestPasscode = a.get("guestPasscode");
					c.speakerPasscode = a.get("speakerPasscode");
					c.guests = !"false".equals(a.get("guests"));
					c.systemToken = a.getOrDefault("systemToken", "sys" + c.id);
					c.updateDate = now;
					if (a.get("periodicity") != null) {
						c.periodical = true;
						c.schedule = new Schedule();
						c.schedule.periodicityType = a.get("periodicity");
						c.schedule.daysOfWeek.addAll(list(a.get("daysOfWeek")));
					}
					for (El p : e.all("participant")) {
						Invited i = new Invited();
						i.id = nextId();
						i.profileId = p.attrs.get("profile") == null ? null : Long.valueOf(p.attrs.get("profile"));
						i.name = p.attrs.get("name");
						i.email = p.attrs.get("email");
						i.phone = p.attrs.get("phone");
						i.roles.addAll(list(p.attrs.get("roles")));
						if (i.profileId != null && i.name == null && users.containsKey(i.profileId)) {
							i.name = users.get(i.profileId).name;
						}
						c.participants.add(i);
					}
					for (El p : e.all("ticket")) {
						Ticket t = new Ticket();
						t.id = Long.parseLong(p.attrs.get("id"));
						t.token = p.attrs.get("token");
						t.name = p.attrs.get("name");
						t.passcode = p.attrs.get("passcode");
						t.roles.addAll(list(p.attrs.get("roles")));
						c.tickets.add(t);
					}
					conferences.put(c.id, c);
					makeSessions(c, c.periodical ? Integer.parseInt(a.getOrDefault("occurrences", "10")) : 1);
					String state = a.get("state");
					if (state != null) {
						ConfSession first = sessionsOfConference(c.id).get(0);
						first.state = state;
						if ("ACTIVE".equals(state)) {
							first.actualStart = first.start;
						}
					}
					break;
				}
				default:
					break;
			}
		}
	}

	private static List<String> list(String s) {
		List<String> r = new ArrayList<>();
		if (s != null) {
			for (String x : s.split("[,\\s]+")) {
				if (!x.isEmpty()) {
					r.add(x);
				}
			}
		}
		return r;
	}
}
