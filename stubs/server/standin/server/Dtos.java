// Stand-in for the app's server (test support, not part of the app): writers for the DTOs several
// operations answer with (element names as the app's DTO classes read them).
package standin.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Static writers: each writes one element {@code <name>..</name>} into {@code out}. */
public final class Dtos {
	private Dtos() {
	}

	/** UserSessionInfoDTO: sessionId, profile, domain, clientSettings, timestamp. */
	public static void userSessionInfo(Out out, String name, Store store, Store.UserSession s) {
		out.open(name);
		out.id("sessionId", s.token);
		profile(out, "profile", store, s);
		domain(out, "domain", store);
		clientSettings(out, "clientSettings", store);
		if (store.broadcast != null) {
			out.open("broadcastNotification").map("text", store.broadcast.text).leaf("id", store.broadcast.id).close();
		}
		if (store.license != null) {
			out.open("ivcsLicense").leaf("isExpired", System.currentTimeMillis() >= store.license.notAfter)
					.date("notAfter", store.license.notAfter).date("notBefore", store.license.notBefore).close();
		}
		out.date("timestamp", System.currentTimeMillis());
		out.close();
	}

	/** login ProfileDTO of the session's user (or of the guest). */
	public static void profile(Out out, String name, Store store, Store.UserSession s) {
		Store.User u = s.userId == null ? null : store.users.get(s.userId);
		out.open(name);
		if (u == null) {
			out.id("id", "guest-" + s.token.substring(0, 8));
			out.leaf("name", s.guestName);
			out.leaf("note", s.guestDescription);
			out.leaf("guest", true);
			out.leaf("userType", "USER");
			out.leaf("logoutAllowed", true);
			out.leaf("changePasswordAllowed", false);
			out.leaf("disableCreateConference", true);
		} else {
			out.id("id", u.id);
			out.leaf("name", u.name);
			out.leaf("note", u.note);
			out.id("avatarResource", u.avatarResourceId);
			out.leaf("allowSearchByLogin", true);
			out.leaf("guest", false);
			out.leaf("userType", u.userType);
			out.leaf("hasLoginBan", false);
			out.leaf("logoutAllowed", true);
			out.leaf("changePasswordAllowed", true);
			contactInfo(out, "primaryEmail", "EMAIL", u.email);
			contactInfo(out, "primaryPhone", "PHONE", u.phone);
			out.leaf("isBlocked", false);
			out.leaf("ldapUser", false);
			out.leaf("disableCreateConference", u.disableCreateConference);
			out.leaf("defaultEventLevel", 0);
			out.leaf("securityLevel", "UNCLASSIFIED");
		}
		out.close();
	}

	/** user MobileProfileDTO. */
	public static void mobileProfile(Out out, String name, Store.User u) {
		out.open(name);
		out.id("id", u.id);
		out.leaf("name", u.name);
		out.leaf("note", u.note);
		out.id("avatarResource", u.avatarResourceId);
		out.leaf("guest", false);
		out.leaf("companyName", u.company);
		out.leaves("groupNames", u.groupNames);
		contactInfo(out, "primaryEmail", "EMAIL", u.email);
		contactInfo(out, "primaryPhone", "PHONE", u.phone);
		contactInfo(out, "additionalContact", null, u.additionalContact);
		out.close();
	}

	/** ContactInfoDTO {type, content, privacySetting}; nothing when content is null. */
	public static void contactInfo(Out out, String name, String type, String content) {
		if (content == null) {
			return;
		}
		out.open(name).leaf("type", type).leaf("content", content).leaf("privacySetting", "PUBLIC").close();
	}

	/** DomainDTO from the store's domain fields (logo ids as EntityId). */
	public static void domain(Out out, String name, Store store) {
		out.open(name);
		for (Map.Entry<String, String> e : store.domain.entrySet()) {
			String k = e.getKey();
			if (e.getValue() == null || e.getValue().isEmpty()) {
				continue;
			}
			if (k.equals("logo") || k.equals("bigLogo") || k.equals("eventLogo") || k.equals("frameLogo")) {
				out.id(k, e.getValue());
			} else {
				out.leaf(k, e.getValue());
			}
		}
		out.close();
	}

	/** ClientSettingsDTO: settings, clientLayouts (DEFAULT, two alternatives), empty mediaServerAddressMap, no ice servers. */
	public static void clientSettings(Out out, String name, Store store) {
		out.open(name);
		out.map("settings", store.settings);
		Map<String, String> layouts = new LinkedHashMap<>();
		layouts.put("DEFAULT", "DEFAULT");
		layouts.put("ALTERNATIVE1", "ONE_BIG_VIDEO");
		layouts.put("ALTERNATIVE2", "ONE_BIG_VIDEO_WITH_SOME_SMALL");
		out.map("clientLayouts", layouts);
		out.open("mediaServerAddressMap").close();
		out.leaf("hasAdminAccess", false);
		out.close();
	}

	/**
	 * MobileConferenceSessionInfoDTO (list item) for a session as seen by a user (userId null = guest);
	 * {@code full} adds the MobileFullConferenceSessionInfoDTO fields (card).
	 */
	public static void sessionInfo(Out out, String name, Store store, Store.ConfSession s, Long userId, boolean full) {
		Store.Conference c = store.conferences.get(s.conferenceId);
		Store.Template t = c.templateId == null ? null : store.templates.get(c.templateId);
		out.open(name);
		out.id("id", s.id);
		out.leaf("name", s.name);
		out.leaf("description", s.description);
		out.date("startDate", s.start);
		out.date("actualStartDate", s.actualStart);
		out.leaf("duration", s.duration);
		out.leaf("state", s.state);
		out.leaf("periodical", c.periodical);
		out.leaf("sessionNumber", s.sessionNumber);
		out.leaf("conferenceType", t == null ? "EQUITABLE_CONVERSATION" : t.conferenceType);
		out.leaf("audioTranslation", t == null ? null : t.audioTranslationType);
		out.leaf("countUsers", store.invitedOf(s).size());
		out.leaf("countOnlineUsers", s.live.size());
		Store.Subscription sub = c.subscriptionId == null ? null : store.subscriptions.get(c.subscriptionId);
		out.leaf("isSubscriptionActive", sub != null && sub.active());
		Set<String> roles = userId == null ? null : store.rolesOf(s, userId);
		if (roles != null) {
			out.leaves("currentUserRoles", roles);
		}
		out.id("conferenceId", c.id);
		out.leaf("room", c.room);
		out.leaf("deleted", s.deleted || c.deleted);
		// the guest passcode is for those not invited
		out.leaf("isPasscodeRequired", c.guestPasscode != null && !c.guestPasscode.isEmpty() && roles == null);
		out.leaf("guestAllowed", c.guests);
		if (full) {
			out.leaf("conferenceNumber", c.number);
			String host = "https://" + store.domain.get("hostUrl");
			out.leaf("guestUrl", host + "/#join:t" + c.systemToken);
			out.leaf("conferenceSessionGuestUrl", host + "/#join:t" + c.systemToken);
			out.leaf("audioRoomPhone", store.settings.get("AUDIO_BRIDGE_PHONE"));
			out.leaf("sharingLevel", c.ext.containsKey(ConferenceEditOps.SHARING_LEVEL) ? c.ext.get(ConferenceEditOps.SHARING_LEVEL)
					: t == null ? "ALL_PARTICIPANTS" : t.sharingLevel);
		}
		out.close();
	}

	/** MobileConferenceSessionSystemJoinDTO: conferenceSessionInfo, conferenceSystemToken, conferenceNumber. */
	public static void systemJoin(Out out, String name, Store store, Store.ConfSession s, Long userId) {
		Store.Conference c = store.conferences.get(s.conferenceId);
		out.open(name);
		sessionInfo(out, "conferenceSessionInfo", store, s, userId, false);
		out.leaf("conferenceSystemToken", c.systemToken);
		out.leaf("conferenceNumber", c.number);
		out.close();
	}

	/** MobileConferenceTemplateDTO / ConferenceTemplateDTO. */
	public static void template(Out out, String name, Store.Template t) {
		out.open(name);
		out.id("id", t.id);
		out.leaf("name", t.name);
		out.leaf("conferenceType", t.conferenceType);
		out.leaf("audioTranslationType", t.audioTranslationType);
		out.leaf("runType", t.runType);
		out.leaf("sharingLevel", t.sharingLevel);
		out.leaf("attendeeMediaState", t.attendeeMediaState);
		out.leaf("isDefault", t.isDefault);
		out.leaves("attendeeRules", t.attendeeRules);
		out.close();
	}

	/** SubscriptionDTO. */
	public static void subscription(Out out, String name, Store.Subscription sub) {
		out.open(name);
		out.id("id", sub.id);
		for (Map.Entry<String, String> e : sub.fields.entrySet()) {
			out.leaf(e.getKey(), e.getValue());
		}
		out.close();
	}
}
