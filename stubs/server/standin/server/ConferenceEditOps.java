// Stand-in for the app's server (test support, not part of the app): creating and editing
// conferences, sessions and rooms (NewMobileApp, Conference.createConference).
package standin.server;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.LongConsumer;

/** Create (planned, periodic, start-now, room) and the edit reads/updates. */
public final class ConferenceEditOps {
	private ConferenceEditOps() {
	}

	public static void register(Ops ops) {
		ops.add("NewMobileApp", "createConference", ConferenceEditOps::createConference);
		ops.add("NewMobileApp", "getConferenceForEdit", ConferenceEditOps::getConferenceForEdit);
		ops.add("NewMobileApp", "getNonPeriodicalConferenceForEdit", ConferenceEditOps::getNonPeriodicalConferenceForEdit);
		ops.add("NewMobileApp", "getPeriodicalConferenceSessionForEdit", ConferenceEditOps::getSessionForEdit);
		ops.add("NewMobileApp", "getPeriodicalPlannedConferenceSessionForEdit", ConferenceEditOps::getSessionForEdit);
		ops.add("NewMobileApp", "updateNonPeriodicalConference", ConferenceEditOps::updateNonPeriodicalConference);
		ops.add("NewMobileApp", "updatePeriodicalConference", ConferenceEditOps::updatePeriodicalConference);
		ops.add("NewMobileApp", "updatePeriodicalConferenceSession", ConferenceEditOps::updatePeriodicalConferenceSession);
		ops.add("NewMobileApp", "updateRoom", ConferenceEditOps::updateRoom);
	}

	private static final long DAY = 24L * 3600 * 1000;

	/** The single DTO argument whatever its element name (e.g. {@code conference}). */
	private static El dto(Call c, String name) throws Fault {
		El e = c.argEl(name);
		if (e == null) {
			e = c.body.first();
		}
		if (e == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		return e;
	}

	static void createConference(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		if (u.disableCreateConference) {
			throw Fault.access("INSUFFICIENT_RIGHTS");
		}
		El d = dto(c, "conference");
		Store.Conference conf = new Store.Conference();
		conf.id = c.store.nextId();
		conf.number = nextNumber(c.store);
		conf.ownerId = u.id;
		conf.name = d.text("name");
		if (conf.name == null || conf.name.trim().isEmpty()) {
			throw Fault.of("conferenceCreateException", "VALIDATION_EXCEPTION", "Conference name is empty");
		}
		conf.description = d.text("description");
		conf.invitationText = d.text("invitationText");
		Long start = Out.parseDate(d.text("startDate"));
		conf.room = start == null && d.text("duration") == null;
		conf.start = start != null ? start : System.currentTimeMillis();
		conf.duration = d.text("duration") != null ? d.num("duration", 3600_000) : conf.room ? DAY : 3600_000;
		conf.periodical = Boolean.TRUE.equals(d.bool("periodical")) && d.child("schedule") != null;
		conf.schedule = conf.periodical ? schedule(d.child("schedule")) : null;
		conf.templateId = templateId(c.store, d.child("conferenceTemplate"));
		conf.subscriptionId = d.id("subscriptionId") != null ? Long.valueOf(d.id("subscriptionId").trim()) : defaultSubscription(c.store, conf.templateId);
		conf.systemToken = "sys" + conf.id;
		conf.updateDate = System.currentTimeMillis();
		readParticipants(c.store, d.all("conferenceParticipants"), conf.participants);
		ensureOwner(c.store, conf, u);
		for (El t : d.all("tickets")) {
			conf.tickets.add(ticket(c.store, t));
		}
		c.store.conferences.put(conf.id, conf);
		c.store.makeSessions(conf, conf.periodical ? 10 : 1);
		if (d.child("conferenceTemplate") != null) {
			attendeeRules(c.store, d.child("conferenceTemplate"), conf);
		}
		for (Store.Invited i : conf.participants) {
			if (i.profileId != null && i.profileId != u.id) {
				Store.Notification n = new Store.Notification();
				n.id = c.store.nextId();
				n.userId = i.profileId;
				n.kind = "mobileConferenceInvitationDTO";
				n.sourceUserId = u.id;
				n.conferenceId = conf.id;
				n.created = System.currentTimeMillis();
				c.store.notifications.put(n.id, n);
			}
		}
		ConferenceOps.notifyInvited(c.store, conf, "<event_conference_created_notification_element><conferenceId><id>" + conf.id
				+ "</id></conferenceId></event_conference_created_notification_element>");
		out.open("return").leaf("conferenceNumber", conf.number).id("conferenceId", conf.id).close();
	}

	private static long nextNumber(Store store) {
		long n = 1000000;
		for (Store.Conference x : store.conferences.values()) {
			n = Math.max(n, x.number);
		}
		return n + 1;
	}

	private static Long templateId(Store store, El t) {
		String id = t == null ? null : t.id("id");
		if (id != null && !id.trim().isEmpty() && store.templates.containsKey(Long.valueOf(id.trim()))) {
			return Long.valueOf(id.trim());
		}
		// a new event's template comes without its id: the one of its type (and name)
		Long ofType = null;
		for (Store.Template x : store.templates.values()) {
			if (t != null && x.conferenceType.equals(t.text("conferenceType"))) {
				ofType = ofType == null || x.name.equals(t.text("name")) ? Long.valueOf(x.id) : ofType;
			}
		}
		if (ofType != null) {
			return ofType;
		}
		for (Store.Template x : store.templates.values()) {
			if (x.isDefault) {
				return x.id;
			}
		}
		return store.templates.isEmpty() ? null : store.templates.keySet().iterator().next();
	}

	private static Long defaultSubscription(Store store, Long templateId) {
		Store.Template t = templateId == null ? null : store.templates.get(templateId);
		if (t != null && !t.subscriptionIds.isEmpty()) {
			return t.subscriptionIds.get(0);
		}
		return store.subscriptions.isEmpty() ? null : store.subscriptions.keySet().iterator().next();
	}

	private static Store.Schedule schedule(El e) {
		Store.Schedule s = new Store.Schedule();
		s.periodicityType = e.text("periodicityType");
		for (El d : e.all("daysOfWeek")) {
			s.daysOfWeek.add(d.text);
		}
		s.dayNumber = e.text("dayNumber") == null ? null : (int) e.num("dayNumber", 0);
		s.weekNumber = e.text("weekNumber") == null ? null : (int) e.num("weekNumber", 0);
		s.monthNumber = e.text("monthNumber") == null ? null : (int) e.num("monthNumber", 0);
		return s;
	}

	private static Store.Ticket ticket(Store store, El t) {
		Store.Ticket k = new Store.Ticket();
		k.id = t.id("id") != null ? Long.parseLong(t.id("id").trim()) : store.nextId();
		k.token = "k" + k.id;
		k.name = t.text("comment");
		for (El f : t.children) {
			if (f.children.isEmpty()) {
				k.fields.put(f.name, f.text);
			}
		}
		return k;
	}

	/** Participant DTOs (ConferenceParticipantDTO / ConferenceSessionParticipantDTO) into Invited entries. */
	static void readParticipants(Store store, List<El> list, List<Store.Invited> into) {
		into.clear();
		for (El p : list) {
			Store.Invited i = new Store.Invited();
			i.id = p.id("id") != null ? Long.parseLong(p.id("id").trim()) : store.nextId();
			String pid = p.id("profileId");
			i.profileId = pid == null || pid.isEmpty() ? null : Long.valueOf(pid.trim());
			i.name = p.text("name");
			i.email = p.text("email");
			i.phone = p.text("phone");
			if (i.profileId == null && i.email != null && store.userByLogin(i.email) != null) {
				i.profileId = store.userByLogin(i.email).id;
			}
			if (i.profileId != null && i.name == null && store.users.containsKey(i.profileId)) {
				i.name = store.users.get(i.profileId).name;
			}
			for (El r : p.all("roles")) {
				i.roles.add(r.text);
			}
			into.add(i);
		}
	}

	private static void ensureOwner(Store store, Store.Conference conf, Store.User owner) {
		for (Store.Invited i : conf.participants) {
			if (i.profileId != null && i.profileId == owner.id) {
				i.roles.add("MODERATOR");
				return;
			}
		}
		Store.Invited i = new Store.Invited();
		i.id = store.nextId();
		i.profileId = owner.id;
		i.name = owner.name;
		i.roles.add("MODERATOR");
		conf.participants.add(0, i);
	}

	/** Checks the optimistic-lock date the client got with the edit read. */
	private static void checkUpdateDate(El d, Store.Conference conf) throws Fault {
		Long sent = Out.parseDate(d.text("updateDate"));
		if (sent != null && sent != conf.updateDate) {
			throw Fault.of("conferenceEditException", "OUTDATED", "Conference was changed by someone else");
		}
	}

	// ---------------------------------------------------------------- writers

	private static void participants(Out out, String name, Store store, List<Store.Invited> list, Store.Conference conf) {
		for (Store.Invited i : list) {
			out.open(name);
			out.id("id", i.id);
			out.id("profileId", i.profileId);
			out.leaf("name", i.name);
			out.leaf("email", i.email);
			out.leaf("phone", i.phone);
			out.leaves("roles", i.roles);
			out.leaf("notifyBySms", false);
			out.leaf("dialAtStart", false);
			out.leaf("selfRegistered", false);
			out.close();
		}
	}

	private static void schedule(Out out, Store.Schedule s) {
		if (s == null) {
			return;
		}
		out.open("schedule").leaf("periodicityType", s.periodicityType).leaves("daysOfWeek", s.daysOfWeek)
				.leaf("dayNumber", s.dayNumber).leaf("weekNumber", s.weekNumber).leaf("monthNumber", s.monthNumber).close();
	}

	private static void common(Out out, Store store, Store.Conference conf) {
		Store.Template t = conf.templateId == null ? null : store.templates.get(conf.templateId);
		if (t != null) {
			Dtos.template(out, "conferenceTemplate", ownTemplate(store, conf, t));
		}
		Store.Subscription sub = conf.subscriptionId == null ? null : store.subscriptions.get(conf.subscriptionId);
		if (sub != null) {
			Dtos.subscription(out, "subscription", sub);
		}
		out.id("owner", conf.ownerId);
		out.date("updateDate", conf.updateDate);
	}

	private static void tickets(Out out, String name, Store.Conference conf) {
		for (Store.Ticket k : conf.tickets) {
			out.open(name).id("id", k.id).leaf("link", k.token).leaf("comment", k.name).id("conferenceId", conf.id).close();
		}
	}

	static void getConferenceForEdit(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		Store.Conference conf = ConferenceOps.conference(c.store, c.argId("conferenceId"));
		ConferenceOps.requireModerator(c.store, conf, u);
		out.open("return");
		out.id("id", conf.id);
		out.leaf("name", conf.name);
		out.leaf("description", conf.description);
		out.date("startDate", conf.start);
		out.leaf("duration", conf.duration);
		schedule(out, conf.schedule);
		out.leaf("invitationText", conf.invitationText);
		participants(out, "participants", c.store, conf.participants, conf);
		tickets(out, "tickets", conf);
		common(out, c.store, conf);
		out.close();
	}

	/** What the edit reads of a session give: id, name, description, time, invitation text and participants. */
	private static void session(Out out, Store store, Store.ConfSession s, Store.Conference conf) {
		out.id("id", s.id);
		out.leaf("name", s.name);
		out.leaf("description", s.description);
		out.date("startDate", s.start);
		out.leaf("duration", s.duration);
		out.leaf("invitationText", s.invitationText);
		participants(out, "participants", store, store.invitedOf(s), conf);
	}

	static void getNonPeriodicalConferenceForEdit(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		Store.ConfSession s = ConferenceOps.session(c.store, c.argId("conferenceSessionId"));
		Store.Conference conf = c.store.conferences.get(s.conferenceId);
		ConferenceOps.requireModerator(c.store, conf, u);
		out.open("return");
		session(out, c.store, s, conf);
		out.leaf("room", conf.room);
		common(out, c.store, conf);
		out.close();
	}

	static void getSessionForEdit(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		Store.ConfSession s = c.argEl("plannedConferenceSessionId") != null
				? ConferenceOps.planned(c.store, c.argEl("plannedConferenceSessionId"))
				: ConferenceOps.session(c.store, c.argId("conferenceSessionId"));
		Store.Conference conf = c.store.conferences.get(s.conferenceId);
		ConferenceOps.requireModerator(c.store, conf, u);
		out.open("return");
		session(out, c.store, s, conf);
		out.id("conferenceId", conf.id);
		Store.Template t = conf.templateId == null ? null : c.store.templates.get(conf.templateId);
		if (t != null) {
			Dtos.template(out, "conferenceTemplate", ownTemplate(c.store, conf, t));
		}
		out.date("updateDate", conf.updateDate);
		out.id("owner", conf.ownerId);
		out.leaf("conferenceNumber", conf.number);
		out.leaf("audioRoomPassword", conf.audioRoomPassword);
		tickets(out, "tickets", conf);
		out.close();
	}

	/** The session that an update names, once its conference's moderator sends it against the date of the edit read. */
	private static Store.ConfSession edited(Call c, El d) throws Fault {
		Store.User u = c.requireUser();
		Store.ConfSession s = ConferenceOps.session(c.store, d.id("id") == null ? null : Long.valueOf(d.id("id").trim()));
		Store.Conference conf = c.store.conferences.get(s.conferenceId);
		ConferenceOps.requireModerator(c.store, conf, u);
		checkUpdateDate(d, conf);
		return s;
	}

	/** One non-periodic conference (its only session): name, description, time, template, subscription, participants. */
	static void updateNonPeriodicalConference(Call c, Out out) throws Fault {
		El d = dto(c, "conference");
		Store.ConfSession s = edited(c, d);
		Store.Conference conf = c.store.conferences.get(s.conferenceId);
		sent(d, "conferenceName", "conferenceDescription", v -> conf.name = s.name = v, v -> conf.description = s.description = v,
				v -> conf.invitationText = s.invitationText = v, v -> conf.start = s.start = v, v -> conf.duration = s.duration = v);
		applyTemplateAndSubscription(c.store, d, conf);
		if (!d.all("participants").isEmpty()) {
			readParticipants(c.store, d.all("participants"), conf.participants);
			ensureOwner(c.store, conf, c.store.users.get(conf.ownerId));
			s.participants = null;
		}
		changed(c.store, conf, s);
	}

	/** The whole series: its fields, schedule and participants; not yet started occurrences are made again. */
	static void updatePeriodicalConference(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		El d = dto(c, "conference");
		Store.Conference conf = ConferenceOps.conference(c.store, d.id("id") == null ? null : Long.valueOf(d.id("id").trim()));
		ConferenceOps.requireModerator(c.store, conf, u);
		checkUpdateDate(d, conf);
		sent(d, "conferenceName", "conferenceDescription", v -> conf.name = v, v -> conf.description = v, v -> conf.invitationText = v,
				v -> conf.start = v, v -> conf.duration = v);
		if (d.child("schedule") != null) {
			conf.schedule = schedule(d.child("schedule"));
			conf.periodical = true;
		}
		applyTemplateAndSubscription(c.store, d, conf);
		if (!d.all("participants").isEmpty()) {
			readParticipants(c.store, d.all("participants"), conf.participants);
			ensureOwner(c.store, conf, c.store.users.get(conf.ownerId));
		}
		for (El t : d.all("addedTickets")) {
			conf.tickets.add(ticket(c.store, t));
		}
		for (El t : d.all("removedTickets")) {
			String id = t.id("id");
			conf.tickets.removeIf(k -> id != null && String.valueOf(k.id).equals(id.trim()));
		}
		// occurrences not started yet follow the new schedule, as many as there were
		int done = 0;
		int left = 0;
		for (Store.ConfSession s : c.store.sessionsOfConference(conf.id)) {
			if ("NO_STARTED".equals(s.state) && s.live.isEmpty()) {
				c.store.confSessions.remove(s.id);
				left++;
			} else {
				done++;
			}
		}
		List<Store.ConfSession> before = new ArrayList<>(c.store.sessionsOfConference(conf.id));
		c.store.makeSessions(conf, left);
		for (Store.ConfSession s : c.store.sessionsOfConference(conf.id)) {
			if (!before.contains(s)) {
				s.sessionNumber += done;
			}
		}
		changed(c.store, conf, null);
	}

	/** One occurrence of a series: its own name, time, description and participants. */
	static void updatePeriodicalConferenceSession(Call c, Out out) throws Fault {
		El d = dto(c, "conference");
		Store.ConfSession s = edited(c, d);
		Store.Conference conf = c.store.conferences.get(s.conferenceId);
		sent(d, "name", "description", v -> s.name = v, v -> s.description = v, v -> s.invitationText = v, v -> s.start = v, v -> s.duration = v);
		if (!d.all("participants").isEmpty()) {
			s.participants = new ArrayList<>();
			readParticipants(c.store, d.all("participants"), s.participants);
		}
		changed(c.store, conf, s);
	}

	/**
	 * Hands each field that an update sent to its setter: name and description (under the names given), invitation
	 * text, start and duration.
	 */
	private static void sent(El d, String nameField, String descriptionField, Consumer<String> name, Consumer<String> description,
			Consumer<String> text, LongConsumer start, LongConsumer duration) {
		String[] texts = {nameField, descriptionField, "invitationText"};
		List<Consumer<String>> to = List.of(name, description, text);
		for (int i = 0; i < texts.length; i++) {
			if (d.text(texts[i]) != null) {
				to.get(i).accept(d.text(texts[i]));
			}
		}
		Long from = Out.parseDate(d.text("startDate"));
		if (from != null) {
			start.accept(from);
		}
		if (d.num("duration", -1) >= 0) {
			duration.accept(d.num("duration", -1));
		}
	}

	/** updateRoom(arg0 = UpdateRoomDTO, arg1 = conference session id of the room). */
	static void updateRoom(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		El d = c.argEl("arg0");
		Store.ConfSession s = ConferenceOps.session(c.store, c.argId("arg1"));
		Store.Conference conf = c.store.conferences.get(s.conferenceId);
		ConferenceOps.requireModerator(c.store, conf, u);
		if (d == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		if (d.text("name") != null) {
			conf.name = d.text("name");
			for (Store.ConfSession x : c.store.sessionsOfConference(conf.id)) {
				x.name = conf.name;
			}
		}
		if (d.text("description") != null) {
			conf.description = d.text("description");
			for (Store.ConfSession x : c.store.sessionsOfConference(conf.id)) {
				x.description = conf.description;
			}
		}
		if (d.text("guestPasscode") != null) {
			conf.guestPasscode = d.text("guestPasscode");
		}
		if (d.text("speakerPasscode") != null) {
			conf.speakerPasscode = d.text("speakerPasscode");
		}
		if (d.text("audioRoomPassword") != null) {
			conf.audioRoomPassword = d.text("audioRoomPassword");
		}
		if (d.id("subscriptionId") != null) {
			conf.subscriptionId = Long.valueOf(d.id("subscriptionId").trim());
		}
		changed(c.store, conf, s);
	}

	private static void applyTemplateAndSubscription(Store store, El d, Store.Conference conf) {
		if (d.child("conferenceTemplate") != null) {
			conf.templateId = templateId(store, d.child("conferenceTemplate"));
			attendeeRules(store, d.child("conferenceTemplate"), conf);
		}
		String sub = d.child("subscription") == null ? null : d.child("subscription").id("id");
		if (sub != null && !sub.trim().isEmpty()) {
			conf.subscriptionId = Long.valueOf(sub.trim());
		}
	}

	/** The conference's template as the edit screens read it back: its own GID visibility and attendee permissions. */
	private static Store.Template ownTemplate(Store store, Store.Conference conf, Store.Template t) {
		Store.Template x = new Store.Template();
		x.id = t.id;
		x.name = t.name;
		x.conferenceType = t.conferenceType;
		x.audioTranslationType = t.audioTranslationType;
		x.runType = (String) conf.ext.getOrDefault(RUN_TYPE, t.runType);
		x.sharingLevel = conf.ext.containsKey(SHARING_LEVEL) ? (String) conf.ext.get(SHARING_LEVEL) : t.sharingLevel;
		x.attendeeMediaState = t.attendeeMediaState;
		x.isDefault = t.isDefault;
		x.subscriptionIds.addAll(t.subscriptionIds);
		x.attendeeRules.addAll(t.attendeeRules);
		List<Store.ConfSession> sessions = store.sessionsOfConference(conf.id);
		Object rules = sessions.isEmpty() ? null : sessions.get(0).ext.get(ConferenceOps.ATTENDEE_PERMISSIONS);
		if (rules != null) {
			x.attendeeRules.clear();
			for (Object r : (List<?>) rules) {
				x.attendeeRules.add(String.valueOf(r));
			}
			Object media = sessions.get(0).ext.get(ConferenceOps.ATTENDEE_MEDIA_STATE);
			x.attendeeMediaState = media != null ? String.valueOf(media) : x.attendeeMediaState;
		}
		return x;
	}

	/** Key in {@link Store.Conference#ext} of who sees the GID (SharingLevel), sent inside the template (GidVisibilityFragment). */
	public static final String SHARING_LEVEL = "sharingLevel";
	/** Key in {@link Store.Conference#ext} of how it starts (ConferenceRunType: AUTO, MANUALLY), sent inside the template. */
	public static final String RUN_TYPE = "runType";

	/**
	 * The default attendee permissions and media state the app sends inside the template (ConferencePermissionsFragment),
	 * kept by each session, and who sees the GID (GidVisibilityFragment) and the run type, kept by the conference.
	 */
	private static void attendeeRules(Store store, El template, Store.Conference conf) {
		List<String> rules = new ArrayList<>();
		for (El r : template.all("attendeeRules")) {
			rules.add(r.text);
		}
		if (template.text("sharingLevel") != null) {
			conf.ext.put(SHARING_LEVEL, template.text("sharingLevel"));
		}
		if (template.text("runType") != null) {
			conf.ext.put(RUN_TYPE, template.text("runType"));
		}
		for (Store.ConfSession s : store.sessionsOfConference(conf.id)) {
			s.ext.put(ConferenceOps.ATTENDEE_PERMISSIONS, new ArrayList<>(rules));
			if (template.text("attendeeMediaState") != null) {
				s.ext.put(ConferenceOps.ATTENDEE_MEDIA_STATE, template.text("attendeeMediaState"));
			}
		}
	}

	private static void changed(Store store, Store.Conference conf, Store.ConfSession s) {
		conf.updateDate = System.currentTimeMillis();
		String ev = s == null
				? "<conference_invitation><conferenceId><id>" + conf.id + "</id></conferenceId></conference_invitation>"
				: "<conference_session_changed><conferenceSessionId><id>" + s.id + "</id></conferenceSessionId></conference_session_changed>";
		ConferenceOps.notifyInvited(store, conf, ev);
	}
}
