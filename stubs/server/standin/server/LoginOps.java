// Stand-in for the app's server (test support, not part of the app): Login, MobileApp and
// UserRecovery services.
package standin.server;

/** Log in (user, guest, token), session info, domain info, registration, API version, password recovery. */
public final class LoginOps {
	private LoginOps() {
	}

	public static void register(Ops ops) {
		ops.add("Login", "login", LoginOps::login);
		ops.add("Login", "loginAsGuest", LoginOps::loginAsGuest);
		ops.add("Login", "loginWithToken", LoginOps::loginWithToken);
		ops.add("Login", "getUserSessionInfo", LoginOps::getUserSessionInfo);
		ops.add("Login", "getCurrentUserSessionInfo", LoginOps::getCurrentUserSessionInfo);
		ops.add("Login", "getDomainInfo", (c, out) -> Dtos.domain(out, "return", c.store));
		ops.add("Login", "getConferenceSessionInfo", LoginOps::getConferenceSessionInfo);
		ops.add("Login", "getConferenceSessionJoinInfo", LoginOps::getConferenceSessionJoinInfo);
		ops.add("Login", "registerUserWithDetails", LoginOps::registerUser);
		ops.add("MobileApp", "getMobileApiVersion", (c, out) -> out.leaf("return", c.store.mobileApiVersion));
		ops.add("UserRecovery", "sendRecoveryPasswordToken", LoginOps::sendRecoveryPasswordToken);
	}

	static void login(Call c, Out out) throws Fault {
		Store.User u = c.store.userByLogin(c.arg("arg0"));
		if (u == null || u.password == null || !u.password.equals(c.arg("arg1"))) {
			throw Fault.of("loginFailedException", "WRONG_PASSWORD", "Wrong login or password");
		}
		Store.UserSession s = c.store.newSession(u.id, c.arg("arg2"));
		Dtos.userSessionInfo(out, "return", c.store, s);
	}

	static void loginAsGuest(Call c, Out out) throws Fault {
		String ticket = c.arg("ticketLink");
		Store.Conference conf = c.store.conferenceByTicket(ticket);
		if (conf == null) {
			throw Fault.of("ticketBindingException", "TICKET_INVALID", "Ticket is invalid");
		}
		String name = c.arg("guestName");
		if (name == null || name.trim().isEmpty()) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		Store.UserSession s = c.store.newSession(null, c.arg("host"));
		s.guestName = name;
		s.guestDescription = c.arg("guestDescription");
		s.tickets.add(ticket);
		Dtos.userSessionInfo(out, "return", c.store, s);
	}

	/** The sid token of a deep link is a live session token: a new session of the same user. */
	static void loginWithToken(Call c, Out out) throws Fault {
		String token = c.arg("token");
		if (token == null && c.body.first() != null) {
			token = c.body.first().text;
		}
		Store.UserSession old = token == null ? null : c.store.sessions.get(token.trim());
		if (old == null || !old.alive) {
			throw Fault.of("loginFailedException", "UNKNOWN", "Token is invalid");
		}
		Store.UserSession s = c.store.newSession(old.userId, old.host);
		s.guestName = old.guestName;
		s.guestDescription = old.guestDescription;
		s.tickets.addAll(old.tickets);
		Dtos.userSessionInfo(out, "return", c.store, s);
	}

	static void getUserSessionInfo(Call c, Out out) throws Fault {
		String token = c.body.id("sessionId");
		Store.UserSession s = token == null ? null : c.store.sessions.get(token);
		if (s == null || !s.alive) {
			throw Fault.sessionEnded();
		}
		Dtos.userSessionInfo(out, "return", c.store, s);
	}

	/** Answers for the SessionToken's session if it is live, else with no return (a probe of the server). */
	static void getCurrentUserSessionInfo(Call c, Out out) {
		Store.UserSession s = c.token == null ? null : c.store.sessions.get(c.token);
		if (s != null && s.alive) {
			Dtos.userSessionInfo(out, "return", c.store, s);
		}
	}

	static void getConferenceSessionInfo(Call c, Out out) throws Fault {
		String ticket = c.arg("ticketId");
		if (ticket == null && c.body.first() != null) {
			ticket = c.body.first().text;
		}
		Store.Conference conf = c.store.conferenceByTicket(ticket);
		Store.ConfSession s = conf == null ? null : c.store.currentSessionOf(conf.id);
		if (s == null) {
			throw Fault.of("ticketBindingException", "TICKET_INVALID", "Ticket is invalid");
		}
		Store.UserSession us = c.token == null ? null : c.store.sessions.get(c.token);
		Dtos.sessionInfo(out, "return", c.store, s, us == null || !us.alive ? null : us.userId, false);
	}

	/** Conference by its number ("event ID"); no return when there is none. */
	static void getConferenceSessionJoinInfo(Call c, Out out) throws Fault {
		String n = c.arg("conferenceNumber");
		Store.Conference conf = null;
		try {
			conf = n == null ? null : c.store.conferenceByNumber(Long.parseLong(n.trim()));
		} catch (NumberFormatException e) {
			// no such conference
		}
		Store.ConfSession s = conf == null ? null : c.store.currentSessionOf(conf.id);
		if (s == null) {
			return;
		}
		Store.UserSession us = c.token == null ? null : c.store.sessions.get(c.token);
		Dtos.systemJoin(out, "return", c.store, s, us == null || !us.alive ? null : us.userId);
	}

	static void registerUser(Call c, Out out) throws Fault {
		String login = c.arg("login");
		if (login == null || !login.contains("@")) {
			throw Fault.of("registrationException", "INVALID_EMAIL", "Invalid e-mail");
		}
		if (c.store.userByLogin(login) != null) {
			throw Fault.of("registrationException", "USER_ALREADY_EXIST", "User already exists");
		}
		Store.User u = new Store.User();
		u.id = c.store.nextId();
		u.login = login.trim();
		u.email = u.login;
		u.name = c.arg("fullName") != null ? c.arg("fullName") : u.login;
		u.phone = c.arg("phone");
		u.company = c.arg("organization");
		u.password = java.util.UUID.randomUUID().toString().substring(0, 8);
		u.mails.add("Your password: " + u.password);
		c.store.users.put(u.id, u);
	}

	static void sendRecoveryPasswordToken(Call c, Out out) throws Fault {
		Store.User u = c.store.userByLogin(c.arg("arg0"));
		if (u == null) {
			throw Fault.of("recoveryPasswordException", "userNotFound", "User not found");
		}
		u.recoveryRequests++;
	}
}
