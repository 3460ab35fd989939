// Stand-in for the app's server (test support, not part of the app): resource download
// (GET /services/resource[/name]?resourceId=..[&width=..]) and upload (POST /services/resource).
package standin.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;

/** Resource bytes live in {@link Store#resources}; an upload fills the resource its header names. */
final class Resources {
	private Resources() {
	}

	static void handle(StandInServer server, HttpExchange ex) throws IOException {
		Store store = server.store();
		if ("POST".equals(ex.getRequestMethod())) {
			String token = ex.getRequestHeaders().getFirst("sessionId");
			Store.UserSession s = token == null ? null : store.sessions.get(token);
			byte[] body = StandInServer.readAll(ex.getRequestBody());
			if (s == null || !s.alive) {
				StandInServer.reply(ex, 403, "text/plain", "session has ended");
				return;
			}
			String idText = ex.getRequestHeaders().getFirst("resourceId");
			Long id = parse(idText);
			if (id == null) {
				StandInServer.reply(ex, 400, "text/plain", "no resourceId");
				return;
			}
			synchronized (store) {
				Store.Resource r = store.resources.get(id);
				if (r == null) {
					r = new Store.Resource();
					r.id = id;
					r.ownerId = s.userId;
					store.resources.put(id, r);
				}
				long begin = parseOr(ex.getRequestHeaders().getFirst("chunkBegin"), 0);
				if (begin == 0) {
					r.bytes = body;
				} else {
					byte[] all = new byte[(int) begin + body.length];
					System.arraycopy(r.bytes, 0, all, 0, Math.min(r.bytes.length, (int) begin));
					System.arraycopy(body, 0, all, (int) begin, body.length);
					r.bytes = all;
				}
			}
			StandInServer.reply(ex, 200, "text/plain", "OK");
			return;
		}
		Long id = null;
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String p : q.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0 && "resourceId".equals(URLDecoder.decode(p.substring(0, eq), StandardCharsets.UTF_8))) {
					id = parse(URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		Store.Resource r = id == null ? null : store.resources.get(id);
		if (r == null) {
			StandInServer.reply(ex, 404, "text/plain", "no such resource");
			return;
		}
		StandInServer.reply(ex, 200, r.mimeType == null ? "application/octet-stream" : r.mimeType, r.bytes);
	}

	private static Long parse(String s) {
		try {
			return s == null ? null : Long.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static long parseOr(String s, long def) {
		Long v = parse(s);
		return v == null ? def : v;
	}
}
