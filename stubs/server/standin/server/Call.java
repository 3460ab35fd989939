// Stand-in for the app's server (test support, not part of the app): one incoming SOAP call.
package standin.server;

import com.sun.net.httpserver.Headers;

/** What an operation gets: the request (namespaces dropped), the caller's session and the store. */
public final class Call {
	public final StandInServer server;
	public final Store store;
	/** Service name from the path: {@code Login}, {@code Conference}, ..., {@code Media}. */
	public final String service;
	/** Operation local name. */
	public final String op;
	/** The operation element ({@code <ns:op>}); its children are the arguments. */
	public final El body;
	/** The SOAP header element, or null. */
	public final El header;
	/** Token from {@code SessionToken/Session}, or null. */
	public final String token;
	/** HTTP request headers (e.g. {@code FORWARD_TOKEN}). */
	public final Headers http;

	public Call(StandInServer server, String service, String op, El body, El header, String token, Headers http) {
		this.server = server;
		this.store = server.store();
		this.service = service;
		this.op = op;
		this.body = body;
		this.header = header;
		this.token = token;
		this.http = http;
	}

	/** The caller's live session; an ended/unknown/missing token answers with the session-ended fault. */
	public Store.UserSession session() throws Fault {
		Store.UserSession s = token == null ? null : store.sessions.get(token);
		if (s == null || !s.alive) {
			throw Fault.sessionEnded();
		}
		return s;
	}

	/** The registered user of the caller's session, or null for a guest. */
	public Store.User user() throws Fault {
		Store.UserSession s = session();
		return s.userId == null ? null : store.users.get(s.userId);
	}

	/** The caller's user; guests are refused with INSUFFICIENT_RIGHTS. */
	public Store.User requireUser() throws Fault {
		Store.User u = user();
		if (u == null) {
			throw Fault.access("INSUFFICIENT_RIGHTS");
		}
		return u;
	}

	/** Text of the argument element, or null. */
	public String arg(String name) {
		return body.text(name);
	}

	/** {@code <name><id>..</id></name>} argument as long, or null. */
	public Long argId(String name) {
		String s = body.id(name);
		return s == null || s.trim().isEmpty() ? null : Long.valueOf(s.trim());
	}

	/** The argument element, or null. */
	public El argEl(String name) {
		return body.child(name);
	}
}
