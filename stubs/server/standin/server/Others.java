// Stand-in for the app's server (test support, not part of the app): what the other people in a
// conference do, for tests. Each call changes the server's state as the matching operation would and
// pushes the same comet events to everyone in the room (so the app under test sees it).
package standin.server;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Example: {@code long anna = Others.join(server, sessionId, "anna@example.com");
 * Others.chat(server, anna, "hello", null); Others.raiseHand(server, anna, true);}
 * Participant ids are the ones the app sees (ParticipantDTO.id).
 */
public final class Others {
	private Others() {
	}

	private static final class At {
		Store.ConfSession s;
		LiveRoom.Member m;
	}

	private static At at(Store store, long participantId) {
		for (Store.ConfSession s : store.confSessions.values()) {
			LiveRoom r = (LiveRoom) s.ext.get(LiveRoom.KEY);
			if (r != null && r.member(participantId) != null) {
				At a = new At();
				a.s = s;
				a.m = r.member(participantId);
				return a;
			}
		}
		throw new IllegalArgumentException("participant " + participantId + " is not in any room");
	}

	private static Store.ConfSession session(Store store, long sessionId) {
		Store.ConfSession s = store.confSessions.get(sessionId);
		if (s == null) {
			throw new IllegalArgumentException("no conference session " + sessionId);
		}
		return s;
	}

	private static RuntimeException wrap(Fault f) {
		return new IllegalStateException(f.getMessage(), f);
	}

	/** A registered user (login or e-mail) logs in and joins a session; returns their participant id. */
	public static long join(StandInServer server, long sessionId, String login) {
		Store store = server.store();
		synchronized (store) {
			Store.User u = store.userByLogin(login);
			if (u == null) {
				throw new IllegalArgumentException("no user " + login);
			}
			try {
				return JoinOps.join(store, store.newSession(u.id, "127.0.0.1"), session(store, sessionId), null).id();
			} catch (Fault f) {
				throw wrap(f);
			}
		}
	}

	/** A guest joins a session through the conference's guest link; returns their participant id. */
	public static long joinAsGuest(StandInServer server, long sessionId, String name) {
		Store store = server.store();
		synchronized (store) {
			Store.ConfSession s = session(store, sessionId);
			Store.UserSession us = store.newSession(null, "127.0.0.1");
			us.guestName = name;
			us.tickets.add(store.conferences.get(s.conferenceId).systemToken);
			try {
				return JoinOps.join(store, us, s, null).id();
			} catch (Fault f) {
				throw wrap(f);
			}
		}
	}

	public static void leave(StandInServer server, long participantId) {
		Store store = server.store();
		synchronized (store) {
			At a = at(store, participantId);
			JoinOps.leave(store, a.s, a.m);
		}
	}

	/** Starts a session that has not started (as a moderator would). */
	public static void start(StandInServer server, long sessionId) {
		Store store = server.store();
		synchronized (store) {
			JoinOps.start(store, session(store, sessionId));
		}
	}

	/** Stops a session for everyone (conference_session_finished). */
	public static void stop(StandInServer server, long sessionId) {
		Store store = server.store();
		synchronized (store) {
			JoinOps.stop(store, session(store, sessionId));
		}
	}

	/** Moves everyone in one session to another (forward_to_another_conference_session). Returns the forward token. */
	public static String forward(StandInServer server, long fromSessionId, long toSessionId) {
		Store store = server.store();
		synchronized (store) {
			return JoinOps.forward(store, session(store, fromSessionId), session(store, toSessionId));
		}
	}

	/** Posts a chat message (private when target is not null); returns the message id. */
	public static long chat(StandInServer server, long participantId, String text, Long targetParticipantId) {
		Store store = server.store();
		synchronized (store) {
			At a = at(store, participantId);
			try {
				return ChatOps.send(store, a.s, a.m, text, targetParticipantId).id;
			} catch (Fault f) {
				throw wrap(f);
			}
		}
	}

	public static void raiseHand(StandInServer server, long participantId, boolean up) {
		Store store = server.store();
		synchronized (store) {
			At a = at(store, participantId);
			ModerationOps.hand(store, a.s, a.m, up);
		}
	}

	/** A moderator turns someone's audio or video ("AUDIO" / "VIDEO") on or off. */
	public static void turn(StandInServer server, long participantId, String what, boolean on) {
		Store store = server.store();
		synchronized (store) {
			At a = at(store, participantId);
			ModerationOps.turn(store, a.s, a.m, what, on);
		}
	}

	/** Gives someone roles (MODERATOR, SPEAKER; empty = attendee). */
	public static void setRoles(StandInServer server, long participantId, String... roles) {
		Store store = server.store();
		synchronized (store) {
			At a = at(store, participantId);
			ModerationOps.setRoles(store, a.s, a.m, new LinkedHashSet<>(Arrays.asList(roles)));
		}
	}

	/** Recording on/off (conference_record_state). */
	public static void recording(StandInServer server, long sessionId, boolean on) {
		Store store = server.store();
		synchronized (store) {
			ModerationOps.recording(store, session(store, sessionId), on);
		}
	}

	/** Dial-out status of a participant: STARTED, REDIAL, SUCCESS, FAILED (participant_call_request). */
	public static void callStatus(StandInServer server, long sessionId, long participantId, String status) {
		Store store = server.store();
		synchronized (store) {
			ModerationOps.dial(store, session(store, sessionId), participantId, status);
		}
	}

	// ---------------------------------------------------------------- documents, whiteboard

	/** Uploads a document into the participant's conference (event_document_create); returns the document id. */
	public static long uploadDocument(StandInServer server, long participantId, String name, String mimeType, byte[] bytes) {
		Store store = server.store();
		synchronized (store) {
			At a = at(store, participantId);
			Store.Resource r = new Store.Resource();
			r.id = store.nextId();
			r.name = name;
			r.mimeType = mimeType;
			r.ownerId = a.m.p.profileId;
			r.bytes = bytes;
			store.resources.put(r.id, r);
			return DocumentsOps.create(store, a.s, a.m, r).id;
		}
	}

	/** The participant presents a document from page {@code page} (media_room_state_change). */
	public static void presentDocument(StandInServer server, long participantId, long documentId, int page) {
		Store store = server.store();
		synchronized (store) {
			At a = at(store, participantId);
			LiveRoom.Doc d = LiveRoom.Files.of(store, store.conferences.get(a.s.conferenceId)).docs.get(documentId);
			if (d == null) {
				throw new IllegalArgumentException("no document " + documentId);
			}
			El st = new El("documentStateDTO");
			El pi = new El("pageIndex");
			pi.text = String.valueOf(page);
			st.children.add(pi);
			DocumentsOps.present(store, a.s, a.m, d, st);
		}
	}

	/** The presenter turns to a page (presentation_state_change). */
	public static void turnPage(StandInServer server, long participantId, int page) {
		Store store = server.store();
		synchronized (store) {
			At a = at(store, participantId);
			LiveRoom room = LiveRoom.of(a.s);
			if (room.presentation == null) {
				throw new IllegalStateException("nothing is presented");
			}
			room.presentation.pageIndex = page;
			DocumentsOps.stateChanged(store, a.s, a.m);
		}
	}

	/** Ends what is presented in a session (media_room_state_change DEFAULT). */
	public static void stopPresentation(StandInServer server, long sessionId) {
		Store store = server.store();
		synchronized (store) {
			DocumentsOps.stopPresentation(store, session(store, sessionId));
		}
	}

	/** The participant presents the whiteboard at a book/page (from 1) (media_room_state_change). */
	public static void presentWhiteboard(StandInServer server, long participantId, int bookIndex, int pageIndex) {
		Store store = server.store();
		synchronized (store) {
			At a = at(store, participantId);
			El st = new El("whiteboardStateDTO");
			El b = new El("bookIndex");
			b.text = String.valueOf(bookIndex);
			El p = new El("pageIndex");
			p.text = String.valueOf(pageIndex);
			st.children.add(b);
			st.children.add(p);
			WhiteboardOps.present(store, a.s, a.m, st);
		}
	}

	// ---------------------------------------------------------------- polls

	/** The participant opens a running poll (inquiry_change); answerType e.g. LIST, LIST_MULTISELECT, STRING. Returns its id. */
	public static long openPoll(StandInServer server, long participantId, String text, String answerType, boolean allowsReAnswer,
			boolean showResultsAfterAnswer, String... choices) {
		Store store = server.store();
		synchronized (store) {
			At a = at(store, participantId);
			return InquiryOps.open(store, a.s, a.m, text, answerType, Arrays.asList(choices), allowsReAnswer,
					showResultsAfterAnswer, false, false, true).id;
		}
	}

	/** The participant answers a poll (inquiry_answer_change). */
	public static void answerPoll(StandInServer server, long participantId, long pollId, String freeText, String... choices) {
		Store store = server.store();
		synchronized (store) {
			At a = at(store, participantId);
			El req = new El("answerRequest");
			for (String ch : choices) {
				El e = new El("choiceAnswers");
				e.text = ch;
				req.children.add(e);
			}
			if (freeText != null) {
				El e = new El("freeTextAnswer");
				e.text = freeText;
				req.children.add(e);
			}
			try {
				InquiryOps.answer(store, a.s, poll(a.s, pollId), a.m, req);
			} catch (Fault f) {
				throw wrap(f);
			}
		}
	}

	/** Closes a poll (inquiry_change, state FINISHED). */
	public static void closePoll(StandInServer server, long sessionId, long pollId) {
		Store store = server.store();
		synchronized (store) {
			Store.ConfSession s = session(store, sessionId);
			LiveRoom.Poll p = poll(s, pollId);
			p.state = "FINISHED";
			InquiryOps.changed(store, s, p);
		}
	}

	private static LiveRoom.Poll poll(Store.ConfSession s, long pollId) {
		for (LiveRoom.Poll p : LiveRoom.of(s).polls) {
			if (p.id == pollId) {
				return p;
			}
		}
		throw new IllegalArgumentException("no poll " + pollId);
	}

	/**
	 * Gives a conference an entry questionnaire: joining without answering it fails with QUESTIONNAIRE_NOT_ANSWERED
	 * (moderators excepted). Returns the question id.
	 */
	public static long addQuestion(StandInServer server, long conferenceId, String text, String answerType, boolean required,
			String... choices) {
		Store store = server.store();
		synchronized (store) {
			Store.Conference c = store.conferences.get(conferenceId);
			LiveRoom.Questionnaire q = LiveRoom.Questionnaire.of(c);
			if (q == null) {
				q = new LiveRoom.Questionnaire();
				c.ext.put(LiveRoom.Questionnaire.KEY, q);
			}
			LiveRoom.Question p = new LiveRoom.Question();
			p.id = store.nextId();
			p.text = text;
			p.answerType = answerType;
			p.required = required;
			for (String ch : choices) {
				p.choices.put(store.nextId(), ch);
			}
			q.questions.add(p);
			return p.id;
		}
	}

	/** Participant ids of the people in a session's room. */
	public static Set<Long> inRoom(StandInServer server, long sessionId) {
		synchronized (server.store()) {
			return new LinkedHashSet<>(LiveRoom.of(session(server.store(), sessionId)).members.keySet());
		}
	}
}
