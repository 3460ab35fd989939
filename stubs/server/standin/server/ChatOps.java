// Stand-in for the app's server (test support, not part of the app): the chat of a running conference
// (public and private messages, premoderation, moderation) and the chat history download.
package standin.server;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.sun.net.httpserver.HttpExchange;

/** Chat operations; messages are kept in {@link LiveRoom#chat}. */
public final class ChatOps {
	private ChatOps() {
	}

	public static void register(Ops ops) {
		ops.add("Chat", "loadChatHistory", ChatOps::loadChatHistory);
		ops.add("Chat", "sendChatMessage", ChatOps::sendChatMessage);
		ops.add("Chat", "moderateMessage", ChatOps::moderateMessage);
		ops.add("Chat", "removeMessage", ChatOps::removeMessage);
		ops.add("Chat", "removeAllMessages", ChatOps::removeAllMessages);
		ops.add("Chat", "removeConferenceSessionMessages", ChatOps::removeConferenceSessionMessages);
		ops.add("Chat", "removeConferenceMessages", ChatOps::removeConferenceSessionMessages);
	}

	/** Whether a member sees a message: private ones only the two sides, premoderated ones the author and moderators. */
	static boolean visible(LiveRoom.ChatMessage msg, LiveRoom.Member m) {
		boolean mine = msg.authorId == m.id();
		if (msg.targetId != null && !mine && msg.targetId != m.id()) {
			return false;
		}
		return mine || m.isModerator() || (msg.moderated && !msg.blocked);
	}

	static void loadChatHistory(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		for (LiveRoom.ChatMessage msg : x.room.chat) {
			if (visible(msg, x.me)) {
				message(out, "return", x.s, msg);
			}
		}
	}

	/** MobileChatMessageDTO. */
	static void message(Out out, String name, Store.ConfSession s, LiveRoom.ChatMessage msg) {
		out.open(name);
		out.id("id", msg.id);
		out.id("conferenceSessionId", s.id);
		out.id("authorId", msg.authorId);
		out.id("authorProfileId", msg.authorProfileId);
		out.leaf("authorName", msg.authorName);
		out.leaf("isAuthorGuest", msg.authorGuest);
		out.leaf("color", msg.color);
		out.id("targetId", msg.targetId);
		out.leaf("targetName", msg.targetName);
		out.leaf("message", msg.message);
		out.date("sendDate", msg.sendDate);
		out.leaf("moderated", msg.moderated);
		out.leaf("blocked", msg.blocked);
		out.leaf("showName", true);
		out.close();
	}

	static void sendChatMessage(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		send(c.store, x.s, x.me, c.arg("message"), c.argId("targetParticipantId"));
	}

	/** A member posts a message (public when target is null): those who see it get chat_message. */
	static LiveRoom.ChatMessage send(Store store, Store.ConfSession s, LiveRoom.Member m, String text, Long target) throws Fault {
		LiveRoom room = LiveRoom.of(s);
		java.util.List<String> perms = LiveRoom.permissions(store, s, m);
		if (!perms.contains("PUBLISH_MESSAGES_IN_CHAT") || m.chatBlocked) {
			throw Fault.access("INSUFFICIENT_RIGHTS");
		}
		if (text == null || text.trim().isEmpty() || text.length() > 2000) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		if (!perms.contains("PUBLISH_HTTP_REFERENCE_IN_CHAT") && text.matches("(?is).*(https?://|www\\.).*")) {
			throw Fault.access("INSUFFICIENT_RIGHTS");
		}
		LiveRoom.Member to = null;
		if (target != null) {
			to = room.member(target);
			if (to == null) {
				throw Fault.access("ILLEGAL_ARGUMENT");
			}
		}
		LiveRoom.ChatMessage msg = new LiveRoom.ChatMessage();
		msg.id = store.nextId();
		msg.authorId = m.id();
		msg.authorProfileId = m.profileKey();
		msg.authorName = m.p.name;
		msg.authorGuest = m.p.guest;
		msg.color = m.color;
		msg.targetId = target;
		msg.targetName = to == null ? null : to.p.name;
		msg.message = text;
		msg.sendDate = System.currentTimeMillis();
		msg.moderated = perms.contains("CHAT_SEND_WITHOUT_PREMODERATION") || to != null;
		room.chat.add(msg);
		pushMessage(store, s, msg);
		return msg;
	}

	private static void pushMessage(Store store, Store.ConfSession s, LiveRoom.ChatMessage msg) {
		LiveRoom room = LiveRoom.of(s);
		Out o = new Out().open("chat_message");
		message(o, "chatMessageDTO", s, msg);
		String xml = o.close().toString();
		for (LiveRoom.Member m : new ArrayList<>(room.members.values())) {
			if (visible(msg, m)) {
				LiveRoom.push(store, m, xml);
			}
		}
	}

	private static LiveRoom.ChatMessage find(JoinOps.Ctx x, Long id) throws Fault {
		for (LiveRoom.ChatMessage msg : x.room.chat) {
			if (id != null && msg.id == id) {
				return msg;
			}
		}
		throw Fault.access("ILLEGAL_ARGUMENT");
	}

	/** Premoderation: allow (everyone sees it) or block the message. */
	static void moderateMessage(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		x.requireModerator();
		LiveRoom.ChatMessage msg = find(x, c.argId("messageId"));
		boolean allow = Boolean.TRUE.equals(c.body.bool("moderated"));
		msg.moderated = true;
		msg.blocked = !allow;
		pushMessage(c.store, x.s, msg);
	}

	static void removeMessage(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		LiveRoom.ChatMessage msg = find(x, c.argId("messageId"));
		if (msg.authorId != x.me.id()) {
			x.requireModerator();
		}
		x.room.chat.remove(msg);
		x.room.pushAll(c.store, new Out().open("chat_remove_message").id("chatMessageId", msg.id)
				.id("initiator", x.me.id()).id("owner", msg.authorId).close().toString());
	}

	static void removeAllMessages(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		x.requireModerator();
		Long pid = c.argId("participantId");
		if (pid == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		x.room.chat.removeIf(msg -> msg.authorId == pid);
		x.room.pushAll(c.store, new Out().open("chat_remove_participant_message").id("participantId", pid)
				.id("initiator", x.me.id()).close().toString());
		LiveRoom.Member m = x.room.member(pid);
		if (m != null && Boolean.TRUE.equals(c.body.bool("disablePublication"))) {
			m.chatBlocked = true;
			m.customPermissions.put("PUBLISH_MESSAGES_IN_CHAT", false);
			JoinOps.permissionsChanged(c.store, x.s, m);
		}
	}

	static void removeConferenceSessionMessages(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		x.requireModerator();
		x.room.chat.clear();
		x.room.pushAll(c.store, "<chat_cleared/>");
	}

	/**
	 * GET /videoconference/saveChat?conferenceSessionId=..&amp;allSessions=..&amp;locale=.. (header Session):
	 * the chat as CSV text (what the caller sees).
	 */
	static void saveChat(StandInServer server, HttpExchange ex) throws IOException {
		Store store = server.store();
		String token = ex.getRequestHeaders().getFirst("Session");
		Long sid = null;
		String q = ex.getRequestURI().getRawQuery();
		if (q != null) {
			for (String p : q.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0 && "conferenceSessionId".equals(p.substring(0, eq))) {
					String v = URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8);
					sid = v.matches("\\d+") ? Long.valueOf(v) : null;
				}
			}
		}
		StringBuilder csv = new StringBuilder("date;author;to;message\n");
		synchronized (store) {
			Store.UserSession us = token == null ? null : store.sessions.get(token);
			Store.ConfSession s = sid == null ? null : store.confSessions.get(sid);
			if (us == null || !us.alive || s == null) {
				StandInServer.reply(ex, 403, "text/plain", "no access");
				return;
			}
			LiveRoom room = LiveRoom.of(s);
			LiveRoom.Member me = room.member(us.participantId);
			for (LiveRoom.ChatMessage msg : room.chat) {
				if (me == null ? msg.targetId == null && msg.moderated && !msg.blocked : visible(msg, me)) {
					csv.append(Out.formatDate(msg.sendDate)).append(';').append(cell(msg.authorName)).append(';')
							.append(cell(msg.targetName)).append(';').append(cell(msg.message)).append('\n');
				}
			}
		}
		StandInServer.reply(ex, 200, "text/csv; charset=utf-8", csv.toString());
	}

	private static String cell(String s) {
		return s == null ? "" : "\"" + s.replace("\"", "\"\"") + "\"";
	}
}
