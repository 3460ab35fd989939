// Stand-in for the app's server (test support, not part of the app): the comet push stream
// (GET /comet?engine=MobileDevice, header "session"): XML documents each followed by "</?xml>".
package standin.server;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;

/**
 * Streams the events queued in a session ({@link Store.UserSession#push}) as
 * {@code <numberedMessage><sequenceNumber>N</sequenceNumber>EVENT</numberedMessage>}, one per document,
 * with a heartbeat document at connect and every {@link #HEARTBEAT_MS}. Ends when the session ends.
 */
final class Comet {
	static final long HEARTBEAT_MS = 15_000;
	private static final String HEARTBEAT = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ping/></?xml>";

	private final StandInServer mServer;
	private volatile boolean mStopped;
	private final List<Store.UserSession> mOpen = new ArrayList<>();

	Comet(StandInServer server) {
		mServer = server;
	}

	void handle(HttpExchange ex) throws IOException {
		String token = ex.getRequestHeaders().getFirst("session");
		Store.UserSession s = token == null ? null : mServer.store().sessions.get(token);
		if (s == null || !s.alive) {
			StandInServer.reply(ex, 403, "text/plain", "session has ended");
			return;
		}
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, 0);
		synchronized (mOpen) {
			mOpen.add(s);
		}
		try (OutputStream os = ex.getResponseBody()) {
			write(os, HEARTBEAT);
			while (!mStopped && s.alive) {
				String event;
				synchronized (s.events) {
					if (s.events.isEmpty()) {
						try {
							s.events.wait(HEARTBEAT_MS);
						} catch (InterruptedException e) {
							return;
						}
					}
					event = s.events.poll();
					if (event != null) {
						s.sequence++;
					}
				}
				if (event == null) {
					if (!mStopped && s.alive) {
						write(os, HEARTBEAT);
					}
					continue;
				}
				if (event.startsWith("<logout_request")) {
					// the request ends the user's session: the app gets it, then the stream ends
					synchronized (mServer.store()) {
						UserOps.end(s);
					}
				}
				write(os, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><numberedMessage xmlns:xsi=\"" + Out.XSI_NS
						+ "\" xmlns:ns2=\"" + Out.API_NS + "\"><sequenceNumber>" + s.sequence + "</sequenceNumber>"
						+ event + "</numberedMessage></?xml>");
			}
		} catch (IOException e) {
			// client went away
		} finally {
			synchronized (mOpen) {
				mOpen.remove(s);
			}
		}
	}

	private static void write(OutputStream os, String doc) throws IOException {
		os.write(doc.getBytes(StandardCharsets.UTF_8));
		os.flush();
	}

	/** Wakes every open stream so that it ends. */
	void stop() {
		mStopped = true;
		synchronized (mOpen) {
			for (Store.UserSession s : mOpen) {
				synchronized (s.events) {
					s.events.notifyAll();
				}
			}
		}
	}

	/** Wakes the stream of a session (e.g. after logout so that it ends). */
	static void wake(Store.UserSession s) {
		synchronized (s.events) {
			s.events.notifyAll();
		}
	}
}
