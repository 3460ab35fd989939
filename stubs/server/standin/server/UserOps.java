// Stand-in for the app's server (test support, not part of the app): User service (logout, profile,
// password) and the resource record an avatar upload needs (Documents.createResource).
package standin.server;

/** Logout, profile read/update, change password, avatar resource. */
public final class UserOps {
	private UserOps() {
	}

	public static void register(Ops ops) {
		ops.add("User", "logout", (c, out) -> end(c.session()));
		ops.add("User", "getCurrentProfile", (c, out) -> Dtos.mobileProfile(out, "return", c.requireUser()));
		ops.add("User", "getPublicProfile", UserOps::getPublicProfile);
		ops.add("User", "updateUser", UserOps::updateUser);
		ops.add("User", "changePassword", UserOps::changePassword);
		ops.add("User", "sendMailToSupport", UserOps::sendMailToSupport);
		ops.add("User", "confirmSmsSend", NotificationOps::confirmSmsSend);
		ops.add("Documents", "createResource", UserOps::createResource);
	}

	/** Ends a login session: later calls with its token get the session-ended fault, its comet stream closes. */
	public static void end(Store.UserSession s) {
		s.alive = false;
		s.currentSessionId = null;
		s.participantId = null;
		Comet.wake(s);
	}

	static void getPublicProfile(Call c, Out out) throws Fault {
		c.session();
		Long id = c.argId("profileId");
		Store.User u = id == null ? null : c.store.users.get(id);
		if (u == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		Dtos.mobileProfile(out, "return", u);
	}

	static void updateUser(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		El p = c.argEl("userProfile");
		if (p == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		String id = p.id("id");
		if (id != null && !id.equals(String.valueOf(u.id))) {
			throw Fault.access("INSUFFICIENT_RIGHTS");
		}
		if (p.text("name") != null) {
			u.name = p.text("name");
		}
		if (p.text("note") != null) {
			u.note = p.text("note");
		}
		if (p.text("companyName") != null) {
			u.company = p.text("companyName");
		}
		if (p.child("primaryEmail") != null && p.child("primaryEmail").text("content") != null) {
			u.email = p.child("primaryEmail").text("content");
		}
		if (p.child("primaryPhone") != null && p.child("primaryPhone").text("content") != null) {
			u.phone = p.child("primaryPhone").text("content");
		}
		u.additionalContact = p.child("additionalContact") == null ? null : p.child("additionalContact").text("content");
		String avatar = p.id("avatarResource");
		if (avatar != null && !avatar.isEmpty()) {
			u.avatarResourceId = Long.valueOf(avatar.trim());
		}
		if (!p.all("groupNames").isEmpty()) {
			u.groupNames.clear();
			for (El g : p.all("groupNames")) {
				u.groupNames.add(g.text);
			}
		}
	}

	static void changePassword(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		String oldPassword = c.arg("oldPassword");
		String newPassword = c.arg("newPassword");
		if (u.password == null || !u.password.equals(oldPassword)) {
			throw Fault.of("changePasswordException", "INVALID_OLD_PASSWORD", "Invalid old password");
		}
		int min = 1;
		try {
			min = Integer.parseInt(c.store.settings.getOrDefault("MIN_PASSWORD_LENGTH", "1"));
		} catch (NumberFormatException e) {
			// keep 1
		}
		if (newPassword == null || newPassword.length() < min) {
			throw Fault.of("changePasswordException", "INVALID_NEW_PASSWORD", "Invalid new password");
		}
		u.password = newPassword;
	}

	static void sendMailToSupport(Call c, Out out) throws Fault {
		Store.User u = c.requireUser();
		El mail = c.argEl("mail");
		u.supportMails.add(mail == null ? "" : mail.toString());
	}

	/** Documents.createResource: a new (empty) resource owned by the caller; bytes come by POST /services/resource. */
	static void createResource(Call c, Out out) throws Fault {
		Store.UserSession s = c.session();
		El r = c.argEl("resource");
		Store.Resource res = new Store.Resource();
		res.id = c.store.nextId();
		res.ownerId = s.userId;
		if (r != null) {
			res.name = r.text("name");
			res.mimeType = r.text("mimeType");
			for (El f : r.children) {
				if (f.children.isEmpty()) {
					res.fields.put(f.name, f.text);
				}
			}
		}
		c.store.resources.put(res.id, res);
		out.id("return", res.id);
	}
}
