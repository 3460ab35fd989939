// Stand-in for the app's server (test support, not part of the app): polls (inquiries) of a running
// conference: list, answer, change the answer, results.
package standin.server;

import java.util.ArrayList;
import java.util.List;

/** Inquiry operations; polls are in {@link LiveRoom#polls}. */
public final class InquiryOps {
	private InquiryOps() {
	}

	public static void register(Ops ops) {
		ops.add("Inquiry", "findInquiryList", InquiryOps::findInquiryList);
		ops.add("Inquiry", "submitAnswer", InquiryOps::submitAnswer);
		ops.add("Inquiry", "editAnswer", InquiryOps::editAnswer);
	}

	private static Fault answerFault(String reason) {
		return Fault.of("inquireAnswerException", reason, "Answer refused: " + reason);
	}

	/** Whether a member sees all answers of a poll. */
	static boolean seesResults(LiveRoom.Poll p, LiveRoom.Member m) {
		if (m.isModerator() || m.profileKey().equals(p.ownerId)) {
			return true;
		}
		return !p.showResultsOnlyAuthor
				&& (p.showResultsAfterAnswer && p.answers.containsKey(m.profileKey()) || "FINISHED".equals(p.state));
	}

	static void findInquiryList(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		for (LiveRoom.Poll p : x.room.polls) {
			if ("IN_PROGRESS".equals(p.state) || "FINISHED".equals(p.state)) {
				results(out, "return", x.room, p, x.me);
			}
		}
	}

	/** MobileInquiryResultsDTO as a member sees it. */
	static void results(Out out, String name, LiveRoom room, LiveRoom.Poll p, LiveRoom.Member m) {
		out.open(name);
		poll(out, "inquiryPoll", room, p);
		if (seesResults(p, m)) {
			for (LiveRoom.Answer a : p.answers.values()) {
				answer(out, "allAnswers", p, a, m);
			}
		}
		LiveRoom.Answer mine = p.answers.get(m.profileKey());
		if (mine != null) {
			answer(out, "currentAnswer", p, mine, m);
		}
		out.close();
	}

	static void poll(Out out, String name, LiveRoom room, LiveRoom.Poll p) {
		out.open(name);
		out.id("inquiryId", p.id);
		out.leaf("state", p.state);
		out.leaf("text", p.text);
		out.leaf("answerType", p.answerType);
		out.leaves("choiceAnswers", p.choices);
		out.id("ownerId", p.ownerId);
		out.leaf("ownerName", p.ownerName);
		out.leaf("allowsReAnswer", p.allowsReAnswer);
		out.leaf("showResultsAfterAnswer", p.showResultsAfterAnswer);
		out.leaf("anonymous", p.anonymous);
		out.leaf("showResultsOnlyAuthor", p.showResultsOnlyAuthor);
		out.leaf("totalParticipants", room.members.size());
		out.close();
	}

	static void answer(Out out, String name, LiveRoom.Poll p, LiveRoom.Answer a, LiveRoom.Member viewer) {
		out.open(name);
		out.id("answerId", a.id);
		out.leaf("freeTextAnswer", a.freeText);
		out.leaves("choiceAnswers", a.choices);
		out.id("ownerId", a.ownerId);
		boolean hide = p.anonymous && !a.ownerId.equals(viewer.profileKey());
		out.leaf("ownerName", hide ? null : a.ownerName);
		out.leaf("version", a.version);
		out.close();
	}

	private static LiveRoom.Poll poll(JoinOps.Ctx x, Long id) throws Fault {
		for (LiveRoom.Poll p : x.room.polls) {
			if (id != null && p.id == id) {
				return p;
			}
		}
		throw answerFault("NOT_FOUND");
	}

	static void submitAnswer(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		LiveRoom.Poll p = poll(x, c.argId("inquiryId"));
		if (p.answers.containsKey(x.me.profileKey())) {
			throw answerFault("ALREADY_SUBMITTED");
		}
		LiveRoom.Answer a = answer(c.store, x.s, p, x.me, c.argEl("answerRequest"));
		answer(out, "return", p, a, x.me);
	}

	static void editAnswer(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		Long aid = c.argId("answerId");
		for (LiveRoom.Poll p : x.room.polls) {
			LiveRoom.Answer a = p.answers.get(x.me.profileKey());
			if (a != null && aid != null && a.id == aid) {
				if (!p.allowsReAnswer) {
					throw answerFault("ILLEGAL_STATE");
				}
				a = answer(c.store, x.s, p, x.me, c.argEl("answerRequest"));
				answer(out, "return", p, a, x.me);
				return;
			}
		}
		throw answerFault("NOT_FOUND");
	}

	/** A member answers (or changes the answer): those who see the results get inquiry_answer_change. */
	static LiveRoom.Answer answer(Store store, Store.ConfSession s, LiveRoom.Poll p, LiveRoom.Member m, El request) throws Fault {
		if (!"IN_PROGRESS".equals(p.state)) {
			throw answerFault("ILLEGAL_STATE");
		}
		List<String> choices = new ArrayList<>();
		String free = null;
		if (request != null) {
			for (El e : request.all("choiceAnswers")) {
				choices.add(e.text);
			}
			free = request.text("freeTextAnswer");
		}
		for (String ch : choices) {
			if (!p.choices.contains(ch) && !p.answerType.endsWith("FREE")) {
				throw Fault.access("ILLEGAL_ARGUMENT");
			}
		}
		if (choices.isEmpty() && (free == null || free.trim().isEmpty())) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		LiveRoom.Answer a = p.answers.get(m.profileKey());
		if (a == null) {
			a = new LiveRoom.Answer();
			a.id = store.nextId();
			a.ownerId = m.profileKey();
			p.answers.put(a.ownerId, a);
		} else {
			a.version++;
			a.choices.clear();
		}
		a.ownerName = m.p.name;
		a.choices.addAll(choices);
		a.freeText = free == null || free.trim().isEmpty() ? null : free;
		LiveRoom room = LiveRoom.of(s);
		for (LiveRoom.Member v : new ArrayList<>(room.members.values())) {
			if (v == m || seesResults(p, v)) {
				Out o = new Out().open("inquiry_answer_change").id("inquiryId", p.id);
				for (LiveRoom.Answer k : p.answers.values()) {
					if (seesResults(p, v) || k == a) {
						answer(o, "answers", p, k, v);
					}
				}
				LiveRoom.push(store, v, o.close().toString());
			}
		}
		return a;
	}

	/** A member makes a poll (running when {@code begin}): the room gets inquiry_change. */
	static LiveRoom.Poll open(Store store, Store.ConfSession s, LiveRoom.Member by, String text, String answerType,
			List<String> choices, boolean reAnswer, boolean showResults, boolean anonymous, boolean onlyAuthor, boolean begin) {
		LiveRoom room = LiveRoom.of(s);
		LiveRoom.Poll p = new LiveRoom.Poll();
		p.id = store.nextId();
		p.text = text;
		p.answerType = answerType;
		p.choices.addAll(choices);
		p.ownerId = by.profileKey();
		p.ownerName = by.p.name;
		p.allowsReAnswer = reAnswer;
		p.showResultsAfterAnswer = showResults;
		p.anonymous = anonymous;
		p.showResultsOnlyAuthor = onlyAuthor;
		p.state = begin ? "IN_PROGRESS" : "NOT_STARTED";
		room.polls.add(p);
		if (begin) {
			changed(store, s, p);
		}
		return p;
	}

	/** inquiry_change to the room (the app reloads the poll list). */
	static void changed(Store store, Store.ConfSession s, LiveRoom.Poll p) {
		LiveRoom.of(s).pushAll(store, new Out().open("inquiry_change").id("inquiryId", p.id).leaf("state", p.state)
				.close().toString());
	}
}
