// Stand-in for the app's server (test support, not part of the app): Contact service (list, search,
// note contacts, contact requests, remove, update).
package standin.server;

import java.util.ArrayList;
import java.util.List;

/** Contacts of the caller; requests between users become notifications of the target. */
public final class ContactOps {
	private ContactOps() {
	}

	public static void register(Ops ops) {
		ops.add("Contact", "getContactList", ContactOps::getContactList);
		ops.add("Contact", "getContact", ContactOps::getContact);
		ops.add("Contact", "findContacts", ContactOps::findContacts);
		ops.add("Contact", "findPersonalContactAndNote", ContactOps::findPersonalContactAndNote);
		ops.add("Contact", "createNoteContact", ContactOps::createNoteContact);
		ops.add("Contact", "inviteContact", ContactOps::inviteContact);
		ops.add("Contact", "acceptInvitation", ContactOps::acceptInvitation);
		ops.add("Contact", "rejectInvitation", ContactOps::rejectInvitation);
		ops.add("Contact", "removeContact", ContactOps::removeContact);
		ops.add("Contact", "updateNoteContactName", (c, out) -> own(c).name = c.arg("name"));
		ops.add("Contact", "updateNoteContactPhone", (c, out) -> own(c).phone = c.arg("phone"));
		ops.add("Contact", "updatePersonalContactInfos", (c, out) -> own(c).email = c.arg("email"));
		ops.add("Contact", "updatePersonalNote", (c, out) -> own(c).note = c.arg("note"));
		ops.add("Contact", "updatePersonalTags", ContactOps::updatePersonalTags);
	}

	/** MobileContactDTO of a contact (user fields from the user it is). */
	static void contact(Out out, String name, Store store, Store.Contact k) {
		Store.User u = k.profileId == null ? null : store.users.get(k.profileId);
		out.open(name);
		out.id("id", k.id);
		out.leaf("type", k.type);
		out.id("profileId", k.profileId);
		out.leaf("name", k.name != null ? k.name : u == null ? null : u.name);
		out.leaf("email", k.email != null ? k.email : u == null ? null : u.email);
		out.leaf("phone", k.phone != null ? k.phone : u == null ? null : u.phone);
		out.leaf("company", k.company != null ? k.company : u == null ? null : u.company);
		out.leaf("note", k.note);
		out.leaf("profileNote", u == null ? null : u.note);
		out.leaves("tags", k.tags);
		out.id("avatarResource", u == null ? null : u.avatarResourceId);
		out.leaf("presentStatus", u == null || store.sessionsOf(u.id).isEmpty() ? "OFFLINE" : "ONLINE");
		out.close();
	}

	/** MobileContactDTO of a user that is not (yet) a contact: type COMPANY, no contact id. */
	static void userAsContact(Out out, String name, Store store, Store.User u) {
		out.open(name);
		out.leaf("type", "COMPANY");
		out.id("profileId", u.id);
		out.leaf("name", u.name);
		out.leaf("email", u.email);
		out.leaf("phone", u.phone);
		out.leaf("company", u.company);
		out.leaf("profileNote", u.note);
		out.id("avatarResource", u.avatarResourceId);
		out.leaf("presentStatus", store.sessionsOf(u.id).isEmpty() ? "OFFLINE" : "ONLINE");
		out.close();
	}

	/** The caller's contact named by {@code contactId} (or {@code id}). */
	static Store.Contact own(Call c) throws Fault {
		Store.User u = c.requireUser();
		Long id = c.argId("contactId") != null ? c.argId("contactId") : c.argId("id");
		Store.Contact k = id == null ? null : c.store.contacts.get(id);
		if (k == null || k.ownerId != u.id) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		return k;
	}

	static void getContactList(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		for (Store.Contact k : c.store.contactsOf(u.id)) {
			contact(out, "return", c.store, k);
		}
	}

	static void getContact(Call c, Out out) throws Fault {
		contact(out, "return", c.store, own(c));
	}

	private static boolean matches(String q, String... values) {
		if (q == null || q.trim().isEmpty()) {
			return true;
		}
		String l = q.trim().toLowerCase();
		for (String v : values) {
			if (v != null && v.toLowerCase().contains(l)) {
				return true;
			}
		}
		return false;
	}

	/** Own contacts and other users of the domain matching the query, minus those already invited. */
	static void findContacts(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		String q = c.arg("query");
		long limit = c.body.num("limit", 100);
		List<String> skip = new ArrayList<>();
		for (El a : c.body.all("alreadyInvited")) {
			if (a.id("profileId") != null) {
				skip.add("p" + a.id("profileId").trim());
			}
			if (a.id("id") != null) {
				skip.add("c" + a.id("id").trim());
			}
		}
		out.open("return");
		int n = 0;
		List<Long> listed = new ArrayList<>();
		for (Store.Contact k : c.store.contactsOf(u.id)) {
			Store.User ku = k.profileId == null ? null : c.store.users.get(k.profileId);
			if (k.profileId != null) {
				listed.add(k.profileId);
			}
			if (n >= limit || skip.contains("c" + k.id) || k.profileId != null && skip.contains("p" + k.profileId)) {
				continue;
			}
			if (matches(q, k.name, k.email, k.phone, ku == null ? null : ku.name, ku == null ? null : ku.email)) {
				contact(out, "contacts", c.store, k);
				n++;
			}
		}
		for (Store.User x : c.store.users.values()) {
			if (n >= limit || x.id == u.id || listed.contains(x.id) || skip.contains("p" + x.id)) {
				continue;
			}
			if (q != null && !q.trim().isEmpty() && matches(q, x.name, x.email, x.phone)) {
				userAsContact(out, "contacts", c.store, x);
				n++;
			}
		}
		for (El d : c.body.all("directories")) {
			out.open("directories").leaf("contactType", d.text("contactType")).leaf("currentIndex", n).close();
		}
		out.close();
	}

	/** Users (the caller too: the app tells "cannot add yourself") and note contacts with this e-mail or phone. */
	static void findPersonalContactAndNote(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		El q = c.argEl("query");
		String email = q == null ? null : q.text("email");
		String phone = q == null ? null : q.text("phone");
		for (Store.User x : c.store.users.values()) {
			if (!(email != null && email.equalsIgnoreCase(x.email) || phone != null && phone.equals(x.phone))) {
				continue;
			}
			Store.Contact known = null;
			for (Store.Contact k : c.store.contactsOf(u.id)) {
				if (k.profileId != null && k.profileId == x.id) {
					known = k;
				}
			}
			out.open("return");
			out.open("profile").id("id", x.id).leaf("name", x.name).leaf("guest", false).id("avatarResource", x.avatarResourceId);
			Dtos.contactInfo(out, "primaryEmail", "EMAIL", x.email);
			Dtos.contactInfo(out, "primaryPhone", "PHONE", x.phone);
			out.close();
			out.leaf("inContactList", known != null);
			out.leaf("isSendedNotification", pending(c.store, u.id, x.id) != null);
			if (known != null) {
				out.open("contact").id("profileId", x.id).leaf("name", x.name).leaf("email", x.email).leaf("phone", x.phone).close();
			}
			out.close();
		}
		for (Store.Contact k : c.store.contactsOf(u.id)) {
			if (k.profileId == null && (email != null && email.equalsIgnoreCase(k.email) || phone != null && phone.equals(k.phone))) {
				out.open("return");
				out.leaf("inContactList", true);
				out.open("contact").leaf("name", k.name).leaf("email", k.email).leaf("phone", k.phone).close();
				out.close();
			}
		}
	}

	static Store.Invitation pending(Store store, long from, long to) {
		for (Store.Invitation i : store.invitations.values()) {
			if ("PENDING".equals(i.state) && i.fromUserId == from && i.toUserId == to) {
				return i;
			}
		}
		return null;
	}

	static void createNoteContact(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		El d = c.argEl("contact");
		if (d == null || (d.text("name") == null && d.text("phone") == null && d.text("email") == null)) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		Store.Contact k = new Store.Contact();
		k.id = c.store.nextId();
		k.ownerId = u.id;
		k.type = "NOTE";
		k.name = d.text("name");
		k.email = d.text("email");
		k.phone = d.text("phone");
		k.company = d.text("company");
		k.note = d.text("note");
		for (El t : d.all("tags")) {
			k.tags.add(t.text);
		}
		c.store.contacts.put(k.id, k);
		c.store.pushToUser(u.id, "<contact_added/>");
	}

	static void inviteContact(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		Long target = c.argId("targetProfileId");
		Store.User t = target == null ? null : c.store.users.get(target);
		if (t == null || t.id == u.id) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		for (Store.Contact k : c.store.contactsOf(u.id)) {
			if (k.profileId != null && k.profileId == t.id) {
				throw new Fault("Contact is already invited");
			}
		}
		if (pending(c.store, u.id, t.id) != null) {
			throw new Fault("Contact is already invited");
		}
		Store.Invitation i = new Store.Invitation();
		i.id = c.store.nextId();
		i.fromUserId = u.id;
		i.toUserId = t.id;
		c.store.invitations.put(i.id, i);
		Store.Notification n = new Store.Notification();
		n.id = i.id;
		n.userId = t.id;
		n.kind = "mobileContactInvitationDTO";
		n.sourceUserId = u.id;
		n.invitationId = i.id;
		n.created = System.currentTimeMillis();
		c.store.notifications.put(n.id, n);
		c.store.pushToUser(t.id, "<invitation_created><invitationId><id>" + i.id + "</id></invitationId></invitation_created>");
		out.id("return", i.id);
	}

	/** The invitation addressed to the caller, by {@code invitationId} (or the only argument). */
	private static Store.Invitation invitation(Call c, Store.User u) throws Fault {
		String id = c.body.id("invitationId");
		if (id == null && c.body.first() != null) {
			id = c.body.first().text("id");
		}
		Store.Invitation i = id == null ? null : c.store.invitations.get(Long.valueOf(id.trim()));
		if (i == null || !"PENDING".equals(i.state)) {
			throw Fault.of("contactInvitationException", "INVITATION_NOT_FOUND", "Invitation not found");
		}
		if (i.toUserId != u.id) {
			throw Fault.of("contactInvitationException", "NOT_INVITATION_OWNER", "Not the invitation's owner");
		}
		return i;
	}

	static void acceptInvitation(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		Store.Invitation i = invitation(c, u);
		i.state = "ACCEPTED";
		c.store.notifications.remove(i.id);
		addContact(c.store, i.toUserId, i.fromUserId);
		addContact(c.store, i.fromUserId, i.toUserId);
		c.store.pushToUser(i.fromUserId, "<invitation_accepted/>");
		c.store.pushToUser(i.fromUserId, "<contact_added/>");
		c.store.pushToUser(i.toUserId, "<contact_added/>");
	}

	private static void addContact(Store store, long owner, long user) {
		for (Store.Contact k : store.contactsOf(owner)) {
			if (k.profileId != null && k.profileId == user) {
				return;
			}
		}
		Store.Contact k = new Store.Contact();
		k.id = store.nextId();
		k.ownerId = owner;
		k.profileId = user;
		store.contacts.put(k.id, k);
	}

	static void rejectInvitation(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		Store.Invitation i = invitation(c, u);
		i.state = "REJECTED";
		c.store.notifications.remove(i.id);
		c.store.pushToUser(i.fromUserId, "<invitation_rejected/>");
	}

	static void removeContact(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		for (El e : c.body.all("contactIds")) {
			String id = e.text("id");
			Store.Contact k = id == null ? null : c.store.contacts.get(Long.valueOf(id.trim()));
			if (k != null && k.ownerId == u.id) {
				c.store.contacts.remove(k.id);
			}
		}
		c.store.pushToUser(u.id, "<contact_removed/>");
	}

	static void updatePersonalTags(Call c, Out out) throws Fault {
		Store.Contact k = own(c);
		k.tags.clear();
		for (El t : c.body.all("tags")) {
			k.tags.add(t.text);
		}
	}
}
