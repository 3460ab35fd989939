// Stand-in for the app's server (test support, not part of the app): the WebRTC signalling endpoint
// org.ralveto.Connection posts to (POST /webrtc/..., JSON SDP offer in; SDP answer and candidates out as JSON).
package standin.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;

/**
 * Paths (as loadRoomInfo/getMosaic hand them out, relative to the server):
 * {@code /webrtc/publish/<session>/<participant>/<SPEAKER|SCREENSHARE>},
 * {@code /webrtc/subscribe/<session>/<participant>/<streamType>}, {@code /webrtc/mosaic/<session>/<participant>/<public|personal>},
 * {@code /webrtc/content/<session>}. The reply is {@code {"sdp":"<answer>"}} followed by one
 * {@code {"candidate":{"sdpMid":..,"sdpMLineIndex":..,"candidate":..}}} per media section, then the end of the stream.
 * There is no media behind it: the answer is well-formed but nobody sends RTP.
 */
final class Signalling {
	private static final SecureRandom RANDOM = new SecureRandom();

	private Signalling() {
	}

	static void handle(StandInServer server, HttpExchange ex) throws IOException {
		byte[] body = StandInServer.readAll(ex.getRequestBody());
		if (!"POST".equals(ex.getRequestMethod())) {
			StandInServer.reply(ex, 405, "text/plain", "POST only");
			return;
		}
		String[] parts = ex.getRequestURI().getPath().split("/");
		// "", "webrtc", kind, session[, participant, stream]
		Store store = server.store();
		boolean known = false;
		LiveRoom.Member publisher = null;
		synchronized (store) {
			if (parts.length >= 4 && parts[3].matches("\\d+")) {
				Store.ConfSession s = store.confSessions.get(Long.valueOf(parts[3]));
				if (s != null && "ACTIVE".equals(s.state)) {
					LiveRoom room = LiveRoom.of(s);
					boolean needsMember = "publish".equals(parts[2]) || "mosaic".equals(parts[2]);
					known = !needsMember || (parts.length >= 5 && parts[4].matches("\\d+")
							&& room.member(Long.valueOf(parts[4])) != null);
					publisher = known && "publish".equals(parts[2]) ? room.member(Long.valueOf(parts[4])) : null;
				}
			}
		}
		String offer = jsonString(new String(body, StandardCharsets.UTF_8), "sdp");
		if (!known || offer == null || !offer.startsWith("v=0")) {
			StandInServer.reply(ex, known ? 400 : 404, "text/plain", known ? "no SDP offer" : "no such stream");
			return;
		}
		if (publisher != null) {
			synchronized (store) {
				publisher.publishOffer = offer;
			}
		}
		List<String[]> mids = new ArrayList<>();
		String answer = answer(offer, mids);
		// The candidate port is picked at random and no socket is opened on it, so ICE
		// connectivity checks sent there get no reply, unlike an ICE-lite endpoint, which must
		// answer them on the address it advertises.
		int port = 40000 + RANDOM.nextInt(20000);
		StringBuilder reply = new StringBuilder();
		reply.append("{\"sdp\":\"").append(jsonEscape(answer)).append("\"}");
		for (int i = 0; i < mids.size(); i++) {
			reply.append("{\"candidate\":{\"sdpMid\":\"").append(jsonEscape(mids.get(i)[0])).append("\",\"sdpMLineIndex\":").append(i)
					.append(",\"candidate\":\"candidate:1 1 udp 2130706431 127.0.0.1 ").append(port)
					.append(" typ host generation 0\"}}");
		}
		StandInServer.reply(ex, 200, "application/json", reply.toString());
	}

	/** An answer to an offer: each media section accepted with one codec (opus / VP8 preferred), directions reversed. */
	static String answer(String offer, List<String[]> mids) {
		String ufrag = token(8);
		String pwd = token(24);
		StringBuilder fp = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			fp.append(i == 0 ? "" : ":").append(String.format("%02X", RANDOM.nextInt(256)));
		}
		List<List<String>> sections = new ArrayList<>();
		List<String> cur = null;
		for (String line : offer.split("\r?\n")) {
			if (line.startsWith("m=")) {
				cur = new ArrayList<>();
				sections.add(cur);
			}
			if (cur != null && !line.isEmpty()) {
				cur.add(line);
			}
		}
		StringBuilder media = new StringBuilder();
		List<String> bundle = new ArrayList<>();
		for (int idx = 0; idx < sections.size(); idx++) {
			List<String> sec = sections.get(idx);
			String[] m = sec.get(0).substring(2).split(" ");
			String kind = m[0];
			String mid = String.valueOf(idx);
			String dir = "sendrecv";
			for (String l : sec) {
				if (l.startsWith("a=mid:")) {
					mid = l.substring(6).trim();
				}
				if (l.equals("a=sendonly") || l.equals("a=recvonly") || l.equals("a=sendrecv") || l.equals("a=inactive")) {
					dir = l.substring(2);
				}
			}
			mids.add(new String[] {mid, kind});
			bundle.add(mid);
			String answerDir = "sendonly".equals(dir) ? "recvonly" : "recvonly".equals(dir) ? "sendonly" : dir;
			String pt = null;
			if ("application".equals(kind)) {
				media.append("m=").append(String.join(" ", m).replaceFirst("^application \\d+", "application 9")).append("\r\n");
			} else {
				String want = "audio".equals(kind) ? "opus" : "VP8";
				for (String l : sec) {
					if (l.startsWith("a=rtpmap:") && l.toLowerCase().contains(want.toLowerCase() + "/") && pt == null) {
						pt = l.substring(9, l.indexOf(' '));
					}
				}
				if (pt == null) {
					pt = m.length > 3 ? m[3] : "0";
				}
				media.append("m=").append(kind).append(" 9 ").append(m.length > 2 ? m[2] : "UDP/TLS/RTP/SAVPF").append(' ')
						.append(pt).append("\r\n");
			}
			media.append("c=IN IP4 0.0.0.0\r\n");
			media.append("a=rtcp:9 IN IP4 0.0.0.0\r\n");
			media.append("a=ice-ufrag:").append(ufrag).append("\r\n");
			media.append("a=ice-pwd:").append(pwd).append("\r\n");
			// The fingerprint is 32 random bytes that belong to no certificate, so a peer that
			// checks the DTLS certificate against it, as WebRTC requires, cannot complete a
			// handshake with this answer.
			media.append("a=fingerprint:sha-256 ").append(fp).append("\r\n");
			media.append("a=setup:passive\r\n");
			media.append("a=mid:").append(mid).append("\r\n");
			if ("application".equals(kind)) {
				for (String l : sec) {
					if (l.startsWith("a=sctp-port:") || l.startsWith("a=sctpmap:") || l.startsWith("a=max-message-size:")) {
						media.append(l).append("\r\n");
					}
				}
				continue;
			}
			media.append("a=").append(answerDir).append("\r\n");
			media.append("a=rtcp-mux\r\n");
			for (String l : sec) {
				if (l.startsWith("a=rtpmap:" + pt + " ") || l.startsWith("a=fmtp:" + pt + " ") || l.startsWith("a=rtcp-fb:" + pt + " ")) {
					media.append(l).append("\r\n");
				}
			}
			if ("sendonly".equals(answerDir) || "sendrecv".equals(answerDir)) {
				long ssrc = RANDOM.nextInt(Integer.MAX_VALUE);
				media.append("a=ssrc:").append(ssrc).append(" cname:standin\r\n");
				media.append("a=ssrc:").append(ssrc).append(" msid:standin standin-").append(kind).append("\r\n");
			}
		}
		StringBuilder sdp = new StringBuilder();
		sdp.append("v=0\r\n");
		sdp.append("o=- ").append(Math.abs(RANDOM.nextLong() % 1_000_000_000_000L)).append(" 2 IN IP4 127.0.0.1\r\n");
		sdp.append("s=-\r\n");
		sdp.append("t=0 0\r\n");
		sdp.append("a=ice-lite\r\n");
		if (!bundle.isEmpty()) {
			sdp.append("a=group:BUNDLE ").append(String.join(" ", bundle)).append("\r\n");
		}
		sdp.append("a=msid-semantic: WMS standin\r\n");
		return sdp.append(media).toString();
	}

	private static String token(int n) {
		String abc = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < n; i++) {
			b.append(abc.charAt(RANDOM.nextInt(abc.length())));
		}
		return b.toString();
	}

	/** The string value of a top-level key in a JSON object, or null. */
	static String jsonString(String json, String key) {
		int k = json.indexOf("\"" + key + "\"");
		if (k < 0) {
			return null;
		}
		int i = json.indexOf(':', k + key.length() + 2);
		while (i >= 0 && ++i < json.length() && Character.isWhitespace(json.charAt(i))) {
			// skip
		}
		if (i < 0 || i >= json.length() || json.charAt(i) != '"') {
			return null;
		}
		StringBuilder b = new StringBuilder();
		for (i++; i < json.length(); i++) {
			char ch = json.charAt(i);
			if (ch == '"') {
				return b.toString();
			}
			if (ch == '\\' && i + 1 < json.length()) {
				char e = json.charAt(++i);
				switch (e) {
					case 'n': b.append('\n'); break;
					case 'r': b.append('\r'); break;
					case 't': b.append('\t'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u':
						b.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
						i += 4;
						break;
					default: b.append(e);
				}
			} else {
				b.append(ch);
			}
		}
		return null;
	}

	static String jsonEscape(String s) {
		StringBuilder b = new StringBuilder();
		for (char ch : s.toCharArray()) {
			switch (ch) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (ch < 0x20) {
						b.append(String.format("\\u%04x", (int) ch));
					} else {
						b.append(ch);
					}
			}
		}
		return b.toString();
	}
}
