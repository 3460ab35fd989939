// Stand-in for the app's server (test support, not part of the app): the documents of a conference
// (list, details, upload into the conference, delete) and presenting them (pages, pointer).
package standin.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.imageio.ImageIO;

/** Documents operations; files are in {@link LiveRoom.Files} (per conference), bytes in {@link Store#resources}. */
public final class DocumentsOps {
	private DocumentsOps() {
	}

	public static void register(Ops ops) {
		ops.add("Documents", "canUploadDocument", DocumentsOps::canUploadDocument);
		ops.add("Documents", "canUploadDocumentToConference", DocumentsOps::canUploadDocumentToConference);
		ops.add("Documents", "createDocumentInConference", DocumentsOps::createDocumentInConference);
		ops.add("Documents", "deleteInConference", DocumentsOps::deleteInConference);
		ops.add("Documents", "getDocumentById", DocumentsOps::getDocumentById);
		ops.add("Documents", "listDirectory", DocumentsOps::listDirectory);
		ops.add("Documents", "setDemonstrationDocument", DocumentsOps::setDemonstrationDocument);
		ops.add("Documents", "showDocumentPage", DocumentsOps::showDocumentPage);
		ops.add("Documents", "updateCursorViewState", DocumentsOps::updateCursorViewState);
		ops.add("Whiteboard", "updateCursorViewState", DocumentsOps::updateCursorViewState);
	}

	static LiveRoom.Files files(JoinOps.Ctx x) {
		return LiveRoom.Files.of(x.store, x.store.conferences.get(x.s.conferenceId));
	}

	/** Whether the caller has storage left: the bytes of what they uploaded under the domain's storageLimitBytes (none = no limit). */
	static void canUploadDocument(Call c, Out out) throws Fault {
		Store.UserSession s = c.session();
		String limit = c.store.domain.get("storageLimitBytes");
		long used = 0;
		for (Store.Resource r : c.store.resources.values()) {
			if (r.ownerId != null && r.ownerId.equals(s.userId)) {
				used += r.bytes.length;
			}
		}
		out.leaf("return", limit == null || used < Long.parseLong(limit));
	}

	static void canUploadDocumentToConference(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		out.leaf("return", LiveRoom.permissions(c.store, x.s, x.me).contains("UPLOAD_DOCUMENT"));
	}

	/** Makes an uploaded resource a conference document (converted to pages); the room gets event_document_create. */
	static void createDocumentInConference(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		x.requirePermission("UPLOAD_DOCUMENT");
		Long rid = c.argId("resource");
		Store.Resource r = rid == null ? null : c.store.resources.get(rid);
		if (r == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		LiveRoom.Doc d = create(c.store, x.s, x.me, r);
		LiveRoom.document(out, "return", false, files(x), d);
	}

	/** A document of the session's conference from a resource (pages: the image itself, else generated pictures). */
	static LiveRoom.Doc create(Store store, Store.ConfSession s, LiveRoom.Member by, Store.Resource r) {
		LiveRoom.Files files = LiveRoom.Files.of(store, store.conferences.get(s.conferenceId));
		LiveRoom.Doc d = new LiveRoom.Doc();
		d.id = store.nextId();
		d.resourceId = r.id;
		d.name = r.name != null ? r.name : "document-" + r.id;
		d.mimeType = r.mimeType != null ? r.mimeType : "application/octet-stream";
		d.size = r.bytes.length;
		d.format = format(d.name, d.mimeType);
		d.ownerProfileId = by.profileKey();
		d.authorName = by.p.name;
		d.created = System.currentTimeMillis();
		if (d.mimeType.startsWith("image/")) {
			d.pages.add(r.id);
		} else {
			int n = 1;
			if ("PDF".equals(d.format)) {
				String text = new String(r.bytes, StandardCharsets.ISO_8859_1);
				n = Math.max(1, text.split("/Type\\s*/Page[^s]", -1).length - 1);
			}
			for (int i = 1; i <= n; i++) {
				Store.Resource page = new Store.Resource();
				page.id = store.nextId();
				page.name = d.name + "-page-" + i + ".png";
				page.mimeType = "image/png";
				page.ownerId = r.ownerId;
				page.bytes = pagePicture(i);
				store.resources.put(page.id, page);
				d.pages.add(page.id);
			}
		}
		files.docs.put(d.id, d);
		LiveRoom.of(s).pushAll(store, new Out().open("event_document_create").id("id", d.id).open("resourceDTO")
				.id("id", d.id).close().close().toString());
		return d;
	}

	/** A plain 640x480 page picture (darker band moves with the page number). */
	private static byte[] pagePicture(int page) {
		try {
			BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < 480; y++) {
				for (int x = 0; x < 640; x++) {
					boolean band = y / 40 == page % 12;
					img.setRGB(x, y, band ? 0x5c6bc0 : 0xf5f5f5);
				}
			}
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			ImageIO.write(img, "png", b);
			return b.toByteArray();
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/** DocumentFormat from the file name / MIME type. */
	static String format(String name, String mime) {
		String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT) : "";
		switch (ext) {
			case "JPG":
			case "JPEG":
				return "JPEG";
			case "3GP":
				return "MEDIA_3GP";
			case "PDF": case "DOC": case "DOCX": case "TXT": case "ODT": case "RTF": case "XLS": case "XLSX": case "ODS":
			case "CSV": case "PPT": case "PPTX": case "MP3": case "FLV": case "AVI": case "MOV": case "GIF": case "PNG":
			case "XML": case "MP4": case "MKV":
				return ext;
			default:
				if ("image/png".equals(mime)) {
					return "PNG";
				}
				if ("image/jpeg".equals(mime)) {
					return "JPEG";
				}
				return "application/pdf".equals(mime) ? "PDF" : "UNDEFINED";
		}
	}

	private static LiveRoom.Doc doc(JoinOps.Ctx x, Long id) throws Fault {
		LiveRoom.Doc d = id == null ? null : files(x).docs.get(id);
		if (d == null) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		return d;
	}

	static void getDocumentById(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		LiveRoom.document(out, "return", false, files(x), doc(x, c.argId("documentId")));
	}

	static void listDirectory(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		LiveRoom.Files files = files(x);
		Long dir = c.argId("directoryId");
		if (dir != null && dir != files.folderId) {
			throw Fault.access("ILLEGAL_ARGUMENT");
		}
		for (LiveRoom.Doc d : files.docs.values()) {
			LiveRoom.document(out, "return", true, files, d);
		}
	}

	static void deleteInConference(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		LiveRoom.Doc d = doc(x, c.argId("documentId"));
		if (!x.me.isModerator() && !d.ownerProfileId.equals(x.me.profileKey())) {
			throw Fault.access("INSUFFICIENT_RIGHTS");
		}
		LiveRoom.Presentation p = x.room.presentation;
		if (p != null && p.documentId != null && p.documentId == d.id) {
			throw Fault.of("storageException", "DOCUMENT_IS_BEING_DEMONSTRATED", "Document is being demonstrated");
		}
		files(x).docs.remove(d.id);
		x.room.pushAll(c.store, new Out().open("event_document_delete").id("id", d.id).close().toString());
	}

	// ---------------------------------------------------------------- presenting

	static void setDemonstrationDocument(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		Long id = c.argId("documentId");
		if (id == null) {
			LiveRoom.Presentation p = x.room.presentation;
			if (p != null && "documentPresentationDTO".equals(p.type)) {
				if (p.ownerId != x.me.id()) {
					x.requireModerator();
				}
				stopPresentation(c.store, x.s);
			}
			return;
		}
		x.requirePermission("DEMONSTRATE_DOCUMENTS");
		LiveRoom.Doc d = doc(x, id);
		present(c.store, x.s, x.me, d, c.argEl("documentStateDTO"));
	}

	/** A member starts showing a document: everyone gets media_room_state_change (DOCUMENT_DEMONSTRATION). */
	static void present(Store store, Store.ConfSession s, LiveRoom.Member by, LiveRoom.Doc d, El state) {
		LiveRoom room = LiveRoom.of(s);
		LiveRoom.Presentation p = new LiveRoom.Presentation();
		p.id = store.nextId();
		p.type = "documentPresentationDTO";
		p.ownerId = by.id();
		p.documentId = d.id;
		LiveRoom.readState(p, state);
		room.presentation = p;
		room.roomState = "DOCUMENT_DEMONSTRATION";
		room.pushAll(store, room.roomStateEvent(store, s));
	}

	/** Ends any presentation: everyone gets media_room_state_change (DEFAULT). */
	static void stopPresentation(Store store, Store.ConfSession s) {
		LiveRoom room = LiveRoom.of(s);
		room.presentation = null;
		room.roomState = "DEFAULT";
		room.pushAll(store, room.roomStateEvent(store, s));
	}

	static void showDocumentPage(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		LiveRoom.Presentation p = x.room.presentation;
		if (p == null || !"documentPresentationDTO".equals(p.type)) {
			throw Fault.access("NOT_IN_PRESENTATION");
		}
		if (p.ownerId != x.me.id()) {
			x.requireModerator();
		}
		LiveRoom.readState(p, c.argEl("newState"));
		stateChanged(c.store, x.s, x.me);
	}

	/** presentation_state_change with the current page/view to everyone but the one who changed it. */
	static void stateChanged(Store store, Store.ConfSession s, LiveRoom.Member by) {
		LiveRoom room = LiveRoom.of(s);
		Out o = new Out().open("presentation_state_change");
		LiveRoom.presentationState(o, "presentationState", room.presentation, false);
		room.pushOthers(store, by, o.close().toString());
	}

	static void updateCursorViewState(Call c, Out out) throws Fault {
		JoinOps.Ctx x = JoinOps.in(c);
		LiveRoom.Presentation p = x.room.presentation;
		if (p == null) {
			throw Fault.access("NOT_IN_PRESENTATION");
		}
		pointer(c.store, x.s, x.me, (int) c.body.num("left", 0), (int) c.body.num("top", 0),
				Boolean.TRUE.equals(c.body.bool("visible")));
	}

	/** The presenter's pointer: the others get presentation_pointer_state_change. */
	static void pointer(Store store, Store.ConfSession s, LiveRoom.Member by, int left, int top, boolean visible) {
		LiveRoom room = LiveRoom.of(s);
		room.presentation.cursorX = left;
		room.presentation.cursorY = top;
		room.presentation.cursorVisible = visible;
		room.pushOthers(store, by, new Out().open("presentation_pointer_state_change").leaf("left", left).leaf("top", top)
				.leaf("cursorVisible", visible).close().toString());
	}
}
