// Stand-in for the app's server (test support, not part of the app): HTTPS server on 127.0.0.1
// answering the app's SOAP calls, the comet stream and resource download/upload from an in-memory store.
package standin.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * The stand-in server. Tests: {@code StandInServer s = StandInServer.start(0); s.port(); s.store(); s.push(login, xml); s.stop();}
 * Command line: {@code java standin.server.StandInServer [port]} (default 8443).
 */
public final class StandInServer {
	/** Ops classes; each has {@code public static void register(Ops)}. Missing ones are skipped. */
	public static final String[] OPS_CLASSES = {
			"standin.server.LoginOps",
			"standin.server.UserOps",
			"standin.server.ConferenceOps",
			"standin.server.ConferenceEditOps",
			"standin.server.ContactOps",
			"standin.server.NotificationOps",
			// in-conference operations
			"standin.server.JoinOps",
			"standin.server.MediaOps",
			"standin.server.ModerationOps",
			"standin.server.ChatOps",
			"standin.server.DocumentsOps",
			"standin.server.WhiteboardOps",
			"standin.server.InquiryOps",
	};

	private static final String KEY_PASS = "standin";
	private static File sKeyStore;

	private final HttpsServer mServer;
	private final ExecutorService mExecutor;
	private final Store mStore;
	private final Ops mOps = new Ops();
	private final Comet mComet;

	private StandInServer(int port) throws Exception {
		mStore = Store.load();
		for (String name : OPS_CLASSES) {
			Class<?> c;
			try {
				c = Class.forName(name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			c.getMethod("register", Ops.class).invoke(null, mOps);
		}
		mServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		mServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		mExecutor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "standin-server");
			t.setDaemon(true);
			return t;
		});
		mServer.setExecutor(mExecutor);
		if (!mStore.domain.containsKey("hostUrl") || mStore.domain.get("hostUrl").isEmpty()) {
			mStore.domain.put("hostUrl", "127.0.0.1:" + mServer.getAddress().getPort());
		}
		mComet = new Comet(this);
		mServer.createContext("/api/ws/", this::handleSoap);
		mServer.createContext("/comet", mComet::handle);
		mServer.createContext("/services/resource", ex -> Resources.handle(this, ex));
		mServer.createContext("/webrtc/", ex -> Signalling.handle(this, ex));
		mServer.createContext("/videoconference/saveChat", ex -> ChatOps.saveChat(this, ex));
		mServer.start();
	}

	/** Starts a server on 127.0.0.1; port 0 = any free port (see {@link #port()}). */
	public static StandInServer start(int port) throws Exception {
		return new StandInServer(port);
	}

	/** The port it listens on. */
	public int port() {
		return mServer.getAddress().getPort();
	}

	/** What it holds (synchronize on it when changing it from outside). */
	public Store store() {
		return mStore;
	}

	/** The operation registry (e.g. to add an op from a test). */
	public Ops ops() {
		return mOps;
	}

	/**
	 * Pushes a comet event to every live session of the user with this login, e.g.
	 * {@code push("user@example.com", "<logout_request/>")}. Returns the number of sessions reached.
	 */
	public int push(String login, String eventXml) {
		Store.User u = mStore.userByLogin(login);
		if (u == null) {
			return 0;
		}
		int n = mStore.sessionsOf(u.id).size();
		mStore.pushToUser(u.id, eventXml);
		return n;
	}

	/** Pushes a comet event to one session (by token). */
	public void pushToken(String token, String eventXml) {
		Store.UserSession s = mStore.sessions.get(token);
		if (s != null) {
			s.push(eventXml);
		}
	}

	public void stop() {
		mComet.stop();
		mServer.stop(0);
		mExecutor.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8443;
		StandInServer s = start(port);
		System.out.println("Stand-in server on https://127.0.0.1:" + s.port());
	}

	// ---------------------------------------------------------------- SOAP

	private void handleSoap(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String[] parts = path.split("/");
			String service = parts.length > 0 ? parts[parts.length - 1] : "";
			if (!"POST".equals(ex.getRequestMethod())) {
				reply(ex, 405, "text/plain", "POST only");
				return;
			}
			El env = El.parse(readAll(ex.getRequestBody()));
			El header = env.child("Header");
			El bodyEl = env.child("Body");
			El op = bodyEl == null ? null : bodyEl.first();
			if (op == null) {
				reply(ex, 500, "text/xml; charset=utf-8", new Fault("No operation in the body").toXml());
				return;
			}
			String token = null;
			if (header != null && header.child("SessionToken") != null) {
				token = header.child("SessionToken").text("Session");
			}
			Ops.Op h = mOps.find(service, op.name);
			if (h == null) {
				System.err.println("stand-in server: no operation " + service + "." + op.name);
				reply(ex, 500, "text/xml; charset=utf-8", new Fault("Unknown operation " + op.name).toXml());
				return;
			}
			Call call = new Call(this, service, op.name, op, header, token, ex.getRequestHeaders());
			Out out = new Out();
			String xml;
			int code;
			try {
				synchronized (mStore) {
					h.call(call, out);
				}
				xml = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsi=\"" + Out.XSI_NS
						+ "\" xmlns:ns2=\"" + Out.API_NS + "\"><S:Body><ns2:" + op.name + "Response>" + out
						+ "</ns2:" + op.name + "Response></S:Body></S:Envelope>";
				code = 200;
			} catch (Fault f) {
				xml = f.toXml();
				code = 500;
			}
			reply(ex, code, "text/xml; charset=utf-8", xml);
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/xml; charset=utf-8", new Fault(String.valueOf(e)).toXml());
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toByteArray();
	}

	static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
		reply(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	// ---------------------------------------------------------------- TLS

	/** Self-signed key for 127.0.0.1, made once per JVM with the JDK's keytool. */
	private static synchronized SSLContext sslContext() throws Exception {
		if (sKeyStore == null) {
			File dir = Files.createTempDirectory("standin-server").toFile();
			File ks = new File(dir, "key.p12");
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=127.0.0.1",
					"-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
					"-keystore", ks.getPath(), "-storepass", KEY_PASS, "-keypass", KEY_PASS)
					.redirectErrorStream(true).start();
			String outText = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed: " + outText);
			}
			ks.deleteOnExit();
			dir.deleteOnExit();
			sKeyStore = ks;
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(sKeyStore)) {
			ks.load(in, KEY_PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, KEY_PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}
}
