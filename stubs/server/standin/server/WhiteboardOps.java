// Stand-in for the app's server (test support, not part of the app): the whiteboard of a running
// conference (books, pages, elements, presenting it). Books and pages are numbered from 1.
package standin.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Whiteboard operations; books are in {@link LiveRoom#books}. */
public final class WhiteboardOps {
	private WhiteboardOps() {
	}

	private static final String[] ELEMENT_LEAVES = {"elementType", "attrs", "author", "changeDate", "svg"};

	public static void register(Ops ops) {
		ops.add("Whiteboard", "loadWhiteboardFull", (c, out) -> whiteboard(out, JoinOps.in(c).room, 0, 0, false));
		ops.add("Whiteboard", "loadWhiteboard", (c, out) -> {
			LiveRoom room = JoinOps.in(c).room;
			whiteboard(out, room, (int) c.body.num("bookIndex", 1), (int) c.body.num("pageIndex", 1), true);
		});
		ops.add("Whiteboard", "addBook", (c, out) -> {
			JoinOps.Ctx x = JoinOps.in(c);
			out.leaf("return", addBook(c.store, x.s, x.me, null));
		});
		ops.add("Whiteboard", "addBookBasedOnDocument", WhiteboardOps::addBookBasedOnDocument);
		ops.add("Whiteboard", "renameBook", WhiteboardOps::renameBook);
		ops.add("Whiteboard", "saveChange", WhiteboardOps::saveChange);
		ops.add("Whiteboard", "addMarker", WhiteboardOps::addMarker);
		ops.add("Whiteboard", "undo", WhiteboardOps::undo);
		ops.add("Whiteboard", "setWhiteboardDemonstration", WhiteboardOps::setWhiteboardDemonstration);
		ops.add("Whiteboard", "updateWhiteboardDemonstrationViewState", WhiteboardOps::updateViewState);
	}

	/**
	 * WhiteboardDTO: every book with its first page, the asked book with the asked page; {@code only}: the asked
	 * book alone (loadWhiteboard: the app reads it as the first book).
	 */
	static void whiteboard(Out out, LiveRoom room, int bookIndex, int pageIndex, boolean only) throws Fault {
		if (only) {
			book(room, bookIndex);
		}
		out.open("return");
		for (int b = 1; b <= room.books.size(); b++) {
			if (only && b != bookIndex) {
				continue;
			}
			LiveRoom.Book book = room.books.get(b - 1);
			int p = b == bookIndex && pageIndex >= 1 && pageIndex <= book.pages.size() ? pageIndex : 1;
			LiveRoom.Page page = book.pages.get(p - 1);
			out.open("bookDTO");
			out.open("page");
			out.leaf("index", p);
			out.id("documentPageId", page.documentPageId);
			for (Map<String, String> e : page.elements.values()) {
				element(out, "elementDTOs", e, null);
			}
			out.leaf("pageWidth", 1024.0f);
			out.leaf("pageHeight", 768.0f);
			out.close();
			out.leaf("name", book.name);
			out.leaf("index", b);
			out.leaf("pageCount", book.pages.size());
			out.close();
		}
		out.leaf("bookCount", room.books.size());
		out.close();
	}

	/** WbElementDTO (or WbElementChangeDTO when {@code change} = {operationType, groupIndex, participantId}). */
	static void element(Out out, String name, Map<String, String> e, String[] change) {
		out.open(name);
		for (String k : ELEMENT_LEAVES) {
			out.leaf(k, e.get(k));
		}
		out.id("authorParticipantId", e.get("authorParticipantId"));
		out.id("elementId", e.get("elementId"));
		out.id("resourceId", e.get("resourceId"));
		if (change != null) {
			out.leaf("operationType", change[0]);
			out.leaf("groupIndex", change[1]);
			out.id("participantId", change[2]);
		}
		out.close();
	}

	/** A new book (pages from a document when given): everyone gets whiteboard_add_book. Returns its index. */
	static int addBook(Store store, Store.ConfSession s, LiveRoom.Member by, LiveRoom.Doc d) {
		LiveRoom room = LiveRoom.of(s);
		LiveRoom.Book b = new LiveRoom.Book();
		b.name = d != null ? d.name : "Book " + (room.books.size() + 1);
		if (d != null) {
			for (Long page : d.pages) {
				LiveRoom.Page p = new LiveRoom.Page();
				p.documentPageId = page;
				b.pages.add(p);
			}
		}
		if (b.pages.isEmpty()) {
			b.pages.add(new LiveRoom.Page());
		}
		room.books.add(b);
		int index = room.books.size();
		room.pushAll(store, new Out().open("whiteboard_add_book").leaf("bookIndex", index).leaf("bookName", b.name)
				.close().toString());
		return index;
	}

	static void addBookBasedOnDocument(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		Long rid = c.argId("resourceId");
		LiveRoom.Doc doc = null;
		for (LiveRoom.Doc d : DocumentsOps.files(x).docs.values()) {
			if (rid != null && (d.id == rid || d.resourceId == rid)) {
				doc = d;
			}
		}
		if (doc == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		out.leaf("return", addBook(c.store, x.s, x.me, doc));
	}

	private static LiveRoom.Book book(LiveRoom room, long index) throws Fault {
		if (index < 1 || index > room.books.size()) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		return room.books.get((int) index - 1);
	}

	private static LiveRoom.Page page(LiveRoom room, long book, long page) throws Fault {
		LiveRoom.Book b = book(room, book);
		if (page < 1 || page > b.pages.size()) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		return b.pages.get((int) page - 1);
	}

	static void renameBook(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		String name = c.arg("name");
		if (name == null || name.trim().isEmpty()) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		long index = c.body.num("bookIndex", 0);
		book(x.room, index).name = name.trim();
		// a named whiteboard_add_book of a known book renames it
		x.room.pushAll(c.store, new Out().open("whiteboard_add_book").leaf("bookIndex", index).leaf("bookName", name.trim())
				.close().toString());
	}

	static void saveChange(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		x.requirePermission("BOARD_DRAWING");
		long b = c.body.num("bookIndex", 0);
		long p = c.body.num("pageIndex", 0);
		List<String> done = apply(c.store, x, b, p, c.body.all("elementChangeDTOs"));
		for (String xml : done) {
			out.raw(xml.replace("<elementChangeDTOs>", "<return>").replace("</elementChangeDTOs>", "</return>"));
		}
	}

	static void addMarker(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		El marker = c.argEl("marker");
		if (marker == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		List<El> one = new ArrayList<>();
		one.add(marker);
		apply(c.store, x, c.body.num("bookIndex", 0), c.body.num("pageIndex", 0), one);
	}

	/** Applies element changes; the others get whiteboard_save_change. Returns the applied changes as XML. */
	private static List<String> apply(Store store, JoinOps.Ctx x, long b, long p, List<El> changes) throws Fault {
		LiveRoom.Page page = page(x.room, b, p);
		List<String> done = new ArrayList<>();
		for (El ch : changes) {
			String op = ch.text("operationType") == null ? "ADD" : ch.text("operationType").trim();
			Map<String, String> e = new LinkedHashMap<>();
			for (String k : ELEMENT_LEAVES) {
				if (ch.text(k) != null) {
					e.put(k, ch.text(k));
				}
			}
			String id = ch.id("elementId");
			if (id == null || id.trim().isEmpty()) {
				id = String.valueOf(store.nextId());
			}
			e.put("elementId", id);
			e.put("resourceId", ch.id("resourceId"));
			e.put("authorParticipantId", String.valueOf(x.me.id()));
			e.putIfAbsent("author", x.me.p.name);
			e.put("changeDate", Out.formatDate(System.currentTimeMillis()));
			Map<String, String> before = page.elements.get(id);
			if ("DELETE".equals(op)) {
				if (before == null) {
					continue;
				}
				page.elements.remove(id);
				e = before;
			} else {
				page.elements.put(id, e);
			}
			page.history.add(new Object[] {op, before, e, x.me.id()});
			Out o = new Out();
			element(o, "elementChangeDTOs", e, new String[] {op, ch.text("groupIndex") == null ? "0" : ch.text("groupIndex"),
					String.valueOf(x.me.id())});
			done.add(o.toString());
		}
		pushChanges(store, x, b, p, done);
		return done;
	}

	private static void pushChanges(Store store, JoinOps.Ctx x, long b, long p, List<String> done) {
		if (done.isEmpty()) {
			return;
		}
		Out o = new Out().open("whiteboard_save_change").leaf("bookIndex", b).leaf("pageIndex", p);
		for (String xml : done) {
			o.raw(xml);
		}
		x.room.pushOthers(store, x.me, o.close().toString());
	}

	/** Reverts the caller's last change on a page; returns the reverting change. */
	@SuppressWarnings("unchecked")
	static void undo(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		long b = c.body.num("bookIndex", 0);
		long p = c.body.num("pageIndex", 0);
		LiveRoom.Page page = page(x.room, b, p);
		for (int i = page.history.size() - 1; i >= 0; i--) {
			Object[] h = page.history.get(i);
			if (!Long.valueOf(x.me.id()).equals(h[3])) {
				continue;
			}
			page.history.remove(i);
			Map<String, String> before = (Map<String, String>) h[1];
			Map<String, String> after = (Map<String, String>) h[2];
			String op;
			Map<String, String> e;
			if (before == null) {
				page.elements.remove(after.get("elementId"));
				op = "DELETE";
				e = after;
			} else {
				page.elements.put(before.get("elementId"), before);
				op = "DELETE".equals(h[0]) ? "ADD" : "CHANGE";
				e = before;
			}
			Out o = new Out();
			element(o, "elementChangeDTOs", e, new String[] {op, "0", String.valueOf(x.me.id())});
			List<String> done = new ArrayList<>();
			done.add(o.toString());
			pushChanges(c.store, x, b, p, done);
			out.raw(o.toString().replace("<elementChangeDTOs>", "<return>").replace("</elementChangeDTOs>", "</return>"));
			return;
		}
	}

	static void setWhiteboardDemonstration(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		boolean active = Boolean.TRUE.equals(c.body.bool("active"));
		LiveRoom.Presentation cur = x.room.presentation;
		if (!active) {
			if (cur != null && "whiteboardPresentationDTO".equals(cur.type)) {
				if (cur.ownerId != x.me.id()) {
					x.requireModerator();
				}
				DocumentsOps.stopPresentation(c.store, x.s);
			}
			return;
		}
		x.requirePermission("DEMONSTRATE_DOCUMENTS");
		present(c.store, x.s, x.me, c.argEl("newState"));
	}

	/** A member starts showing the whiteboard: everyone gets media_room_state_change (WHITEBOARD_DEMONSTRATION). */
	static void present(Store store, Store.ConfSession s, LiveRoom.Member by, El state) {
		LiveRoom room = LiveRoom.of(s);
		LiveRoom.Presentation p = new LiveRoom.Presentation();
		p.id = store.nextId();
		p.type = "whiteboardPresentationDTO";
		p.ownerId = by.id();
		p.pageIndex = 1;
		LiveRoom.readState(p, state);
		room.presentation = p;
		room.roomState = "WHITEBOARD_DEMONSTRATION";
		room.pushAll(store, room.roomStateEvent(store, s));
	}

	static void updateViewState(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		LiveRoom.Presentation p = x.room.presentation;
		if (p == null || !"whiteboardPresentationDTO".equals(p.type)) {
			throw Fault.access("NOT_IN_PRESENTATION");
		}
		if (p.ownerId != x.me.id()) {
			x.requireModerator();
		}
		LiveRoom.readState(p, c.argEl("newState"));
		DocumentsOps.stateChanged(c.store, x.s, x.me);
	}
}
