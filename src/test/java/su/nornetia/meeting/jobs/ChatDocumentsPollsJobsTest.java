/*
 * Drives the app through a conference in Robolectric against the test server. Each test logs in,
 * joins conference 501 and acts through real views, then checks the result in the server's live
 * room state or in the intents the app starts. Helpers find rows, menu items and dialog views by
 * their shown text and wait for them, since answers arrive asynchronously. Server state is read
 * under the store's lock, and other participants act through Others calls. A presentation left
 * running is stopped after each test.
 */
package su.nornetia.meeting.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.LiveRoom;
import standin.server.Others;
import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.whiteboard.WhiteboardController;
import su.nornetia.meeting.model.whiteboard.WhiteboardViewMode;
import su.nornetia.meeting.ui.DocumentActivity;
import su.nornetia.meeting.ui.InquiryActivity;
import su.nornetia.meeting.ui.fragment.video.documents.IncomingDocumentViewerFragment;
import su.nornetia.meeting.ui.fragment.video.whiteboard.WhiteboardFragment;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.ui.VideoActivity;

/** In a conference, the chat, documents, whiteboard and polls. */
public class ChatDocumentsPollsJobsTest extends JobTest {

	/**
	 * Runs after every test, failed ones included, so a presentation started by presentADocument
	 * or watchWhatOthersPresent is not still showing when the next test joins 501.
	 */
	@After
	public void stopPresentation() {
		if (room().presentation != null) // the stand-in lives on from test to test
			Others.stopPresentation(server, sessionOf(501));
	}

	/** Joins 501 as the first user (its moderator). */
	private VideoActivity join() {
		return join("user@example.com", "secret1");
	}

	/**
	 * Logs in, taps the active conference 501 in the main screen's list and receives its comets.
	 * A tablet lists the events in a ListView: there the row is tapped.
	 */
	private VideoActivity join(String login, String password) {
		VideoActivity video;
		// The isPhone resource of the running configuration picks the route: phones use the shared
		// joinFromList helper, and other layouts tap the event's row in the main screen's
		// ListView.
		if (RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.isPhone)) {
			video = joinFromList(login, password, "Daily stand-up");
		} else {
			allowJoinPermissions();
			tapRow(logIn(login, password).findViewById(R.id.listEvents), "Daily stand-up");
			// After the tap, the session-start screen is taken first and then the conference
			// screen, in that order.
			next(su.nornetia.meeting.ui.SessionStartActivity.class);
			video = next(VideoActivity.class);
		}
		// Called on both routes once the conference screen has been reached.
		startComet();
		return video;
	}

	/** The live room of conference 501 on the stand-in server. */
	private static LiveRoom room() {
		// Every read of server state in this class takes the store's lock.
		// answerAPollAndTurnTheDeviceWhileTheServerIsSlowToAnswer holds the same lock to keep the
		// server from answering.
		synchronized (server.store()) {
			return LiveRoom.of(server.store().confSessions.get(sessionOf(501)));
		}
	}

	/** Anna (speaker of 501) joins from another device; returns her participant id. */
	private static long annaJoins() {
		return Others.join(server, sessionOf(501), "anna@example.com");
	}

	/** The stand-in's chat message with this text, or null. */
	private static LiveRoom.ChatMessage serverMessage(String text) {
		synchronized (server.store()) {
			// Returns the first message whose text equals the given one exactly, so tests use
			// distinct texts. A deleted message is no longer found, and that is how deletion is
			// awaited.
			for (LiveRoom.ChatMessage m : room().chat)
				if (m.message.equals(text))
					return m;
		}
		return null;
	}

	private static String string(int id) {
		// Resolves an app string resource, so labels are compared in the configured language
		// instead of hard-coded.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Types a message into the chat input and presses Send. */
	private static void send(VideoActivity video, String text) {
		// The message input is a fragment view, so its text field and Send button are looked up
		// inside it.
		View input = video.findViewById(R.id.fragmentMessageInput);
		((EditText) input.findViewById(R.id.textMessage)).setText(text);
		input.findViewById(R.id.buttonSend).performClick();
	}

	/** Long-presses the chat row showing this text, waiting for it; the message menu opens. */
	private static ListPopupWindow longPressMessage(VideoActivity video, String text) {
		ListView list = video.findViewById(R.id.listMessages);
		// A one-element array lets the waiting lambda hand the found index back out. The
		// assignment inside the return stores the index and, since i is never negative, always
		// yields true.
		int[] at = {-1};
		waitUntil("the chat row \"" + text + "\"", () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (rowText(list, i).contains(text))
					return (at[0] = i) >= 0;
			return false;
		});
		// A fresh row is built from the adapter and the long-click listener is called directly,
		// with the arguments a real long press would pass. The menu it opens is Robolectric's
		// latest ListPopupWindow.
		View row = list.getAdapter().getView(at[0], null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, at[0], list.getAdapter().getItemId(at[0]));
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
	}

	/** Taps the row of this list showing this text, waiting for it. */
	private static void tapRow(ListView list, String text) {
		// Same search as longPressMessage: the first row whose text contains the given text wins,
		// so a text that also appears in an earlier row taps that row.
		int[] at = {-1};
		waitUntil("the row \"" + text + "\"", () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (rowText(list, i).contains(text))
					return (at[0] = i) >= 0;
			return false;
		});
		// performItemClick calls the list's item-click listener with a row built from the adapter,
		// so the row need not be laid out on screen.
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], list.getAdapter().getItemId(at[0]));
	}

	private static String rowText(ListView list, int position) {
		StringBuilder s = new StringBuilder();
		// Builds the row with no recycled view and gathers all its texts, one per line, for
		// substring matching.
		collectText(list.getAdapter().getView(position, null, list), s);
		return s.toString();
	}

	private static void collectText(View v, StringBuilder s) {
		// Depth-first: a view's own text comes before its children's, each followed by a newline.
		// viewPollResults relies on this to find an option and its percentage on consecutive
		// lines.
		if (v instanceof TextView)
			s.append(((TextView) v).getText()).append('\n');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				collectText(((android.view.ViewGroup) v).getChildAt(i), s);
	}

	/** Picks the item with this text in a popup menu. */
	private static void pick(ListPopupWindow menu, String item) {
		// A menu whose list view was never created has no adapter; then nothing is found and the
		// error lists no items.
		ListAdapter a = menu.getListView() != null ? menu.getListView().getAdapter() : null;
		List<String> items = new ArrayList<>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Each item is rendered and read as a TextView, so a row of another view type throws
			// ClassCastException.
			String text = String.valueOf(((TextView) a.getView(i, null, menu.getListView())).getText());
			items.add(text);
			if (text.equals(item)) {
				menu.performItemClick(i);
				return;
			}
		}
		// The error lists every item text seen, so a wrong or translated label shows what the menu
		// really offered.
		throw new AssertionError("no menu item " + item + " in " + items);
	}

	/** Waits for the app to start an activity with this action (another app, such as the share sheet). */
	private static Intent startedIntent(String action) {
		// Started intents are consumed in order, and those with another action are dropped for
		// good. A later call therefore cannot find an intent that an earlier call skipped past.
		Intent[] found = new Intent[1];
		waitUntil("an intent " + action, () -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
				if (action.equals(i.getAction()))
					return (found[0] = i) != null;
			return false;
		});
		return found[0];
	}

	/** Presses a button of the dialog shown last. */
	private static void press(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void chatInARunningConference() {
		// Covers a public message with no target and a private reply whose target is the id
		// returned by the second participant's join. The final long press checks that the private
		// message is listed in the app too.
		VideoActivity video = join();
		long anna = annaJoins();
		Others.chat(server, anna, "Hello from Anna", null);
		// The unread counter sits inside the chat button. It must read 1 before the chat is
		// opened, while the one incoming message is still unread.
		TextView counter = video.findViewById(R.id.buttonShowChat).findViewById(R.id.controllableCount);
		waitUntil("the unread counter", () -> "1".contentEquals(counter.getText()));

		video.findViewById(R.id.buttonShowChat).performClick();
		send(video, "Hello everyone");
		waitUntil("the public message on the server", () -> serverMessage("Hello everyone") != null);
		// A public message has a null target.
		assertNull(serverMessage("Hello everyone").targetId);

		// Choosing private reply from the incoming message's menu makes the next send go to its
		// author only.
		pick(longPressMessage(video, "Hello from Anna"), string(R.string.chatReplyPrivate));
		send(video, "Only for Anna");
		waitUntil("the private message on the server", () -> serverMessage("Only for Anna") != null);
		// The private message targets the participant id that the join returned.
		assertEquals(Long.valueOf(anna), serverMessage("Only for Anna").targetId);
		longPressMessage(video, "Only for Anna").dismiss();
	}

	@Test
	public void moderateTheChat() {
		VideoActivity video = join();
		// Two guest messages let allow and block be checked separately: allowing sets moderated
		// without blocked, and blocking sets both.
		long guest = Others.joinAsGuest(server, sessionOf(501), "Gena Guest"); // an attendee: premoderated
		Others.chat(server, guest, "First from Gena", null);
		Others.chat(server, guest, "Second from Gena", null);
		video.findViewById(R.id.buttonShowChat).performClick();

		pick(longPressMessage(video, "First from Gena"), string(R.string.chatAllowMessage));
		waitUntil("the message allowed", () -> serverMessage("First from Gena").moderated);
		assertFalse(serverMessage("First from Gena").blocked);

		pick(longPressMessage(video, "Second from Gena"), string(R.string.chatBlockMessage));
		waitUntil("the message blocked", () -> serverMessage("Second from Gena").blocked);
		assertTrue(serverMessage("Second from Gena").moderated);
		// moderated and blocked: the moderator's row shows it as blocked
		pick(longPressMessage(video, string(R.string.messageBlockedByModerator)), string(R.string.chatDeleteMessage));
		// Once deleted, the message is no longer found on the server at all.
		waitUntil("the message deleted", () -> serverMessage("Second from Gena") == null);

		// This option both removes the guest's remaining messages and sets chatBlocked on its
		// member record, so both are awaited together.
		pick(longPressMessage(video, "First from Gena"), string(R.string.chatDeleteAllMessagesDenyInFuture));
		waitUntil("the guest blocked", () -> serverMessage("First from Gena") == null && room().members.get(guest).chatBlocked);

		// A new participant's message gives a row to long-press, since the guest's rows are gone
		// by now.
		Others.chat(server, annaJoins(), "From Anna", null);
		pick(longPressMessage(video, "From Anna"), string(R.string.chatClearHistory));
		// Clearing the history asks first: the dialog text is checked before the positive button
		// confirms it.
		assertEquals(string(R.string.chatClearHistoryConfirmationBody), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		waitUntil("the chat cleared", () -> room().chat.isEmpty());
		// Both sides are awaited: first the server's chat, then the app's list adapter.
		ListView list = video.findViewById(R.id.listMessages);
		waitUntil("the chat list empty", () -> list.getAdapter().getCount() == 0);
	}

	@Test
	public void saveAndShareTheChatHistory() throws Exception {
		VideoActivity video = join();
		// Saving the history file needs the storage permission. Granting it up front keeps the
		// save from stopping at a request, unlike in saveAndShareAWhiteboardPageAsAnImage.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		video.findViewById(R.id.buttonShowChat).performClick();
		send(video, "For the record");
		pick(longPressMessage(video, "For the record"), string(R.string.chatSaveHistory));

		Intent chooser = startedIntent(Intent.ACTION_CHOOSER);
		// The share sheet is a chooser that wraps the real SEND intent, which carries a CSV file
		// as its stream.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/csv", share.getType());
		// The stream URI's path is read as a file path. The file name is checked, and the content
		// must hold the sent text in double quotes.
		File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(file.getName().startsWith("chat_history_"));
		assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("\"For the record\""));
	}

	/** A PDF of two pages as the stand-in counts them. */
	private static final byte[] TWO_PAGE_PDF = "%PDF-1.4\n1 0 obj << /Type /Page >> endobj\n2 0 obj << /Type /Page >> endobj\n3 0 obj << /Type /Pages >> endobj\n%%EOF\n"
			.getBytes(StandardCharsets.ISO_8859_1);

	/** Clicks the view showing this text in the dialog shown last (the tools popup, a menu). */
	private static void clickInDialog(String text) {
		// Waits for a dialog that is both present and showing, because the latest dialog may
		// already be dismissed.
		waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		View v = findText(root, text);
		if (v == null)
			throw new AssertionError("no \"" + text + "\" in the dialog");
		// The matched text view may not be clickable itself, so its nearest clickable ancestor,
		// such as a menu row, gets the click. If none is clickable, the climb stops at the root,
		// which is then clicked.
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
	}

	private static View findText(View v, String text) {
		// Matches the whole text exactly, depth-first, and returns the first matching view in
		// child order.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText()))
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View f = findText(((android.view.ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	/** Opens the conference's documents from the tools popup. */
	private static DocumentActivity openDocuments(VideoActivity video) {
		video.findViewById(R.id.buttonShowTools).performClick();
		clickInDialog(string(R.string.documents));
		return next(DocumentActivity.class);
	}

	/** Taps the document with this name in the documents list (list mode), waiting for it. */
	private static void tapDocument(DocumentActivity documents, String name) {
		// Switches to list mode first, because rows are searched in the ListView with the list id.
		documents.findViewById(R.id.radioList).performClick();
		tapRow(documents.findViewById(R.id.list), name);
	}

	/** Taps the document in the list and waits for its details. */
	private static void openDetails(DocumentActivity documents, String name) {
		tapDocument(documents, name);
		// The details are ready when the name field exists and shows this document; until then
		// findViewById may return null.
		waitUntil("the details", () -> documents.findViewById(R.id.formInfoName) != null && name.equals(text(documents, R.id.formInfoName)));
	}

	private static String text(android.app.Activity a, int id) {
		return String.valueOf(((TextView) a.findViewById(id)).getText());
	}

	@Test
	public void browseTheDocumentsAndSeeADocumentsDetails() {
		VideoActivity video = join();
		// The two-page PDF is uploaded by the second participant, so author, page count, size and
		// format all come from the server's reading of it.
		Others.uploadDocument(server, annaJoins(), "Plan.pdf", "application/pdf", TWO_PAGE_PDF);
		DocumentActivity documents = openDocuments(video);
		openDetails(documents, "Plan.pdf");
		assertEquals("Anna Smirnova", text(documents, R.id.formInfoAuthor));
		assertEquals("2", text(documents, R.id.formInfoPages));
		// The size is shown as the byte count followed by the localized word for bytes.
		assertEquals(TWO_PAGE_PDF.length + " " + string(R.string.bytes), text(documents, R.id.formInfoSize));
		assertEquals("PDF", text(documents, R.id.formInfoFormat));
	}

	/** The stand-in's document of conference 501 with this name, or null. */
	private static LiveRoom.Doc serverDocument(String name) {
		synchronized (server.store()) {
			// Searched among the documents of conference 501 in the store, by exact name.
			for (LiveRoom.Doc d : LiveRoom.Files.of(server.store(), server.store().conferences.get(501L)).docs.values())
				if (d.name.equals(name))
					return d;
		}
		return null;
	}

	/** Presses "add document" and picks this file in the file picker (a picker app is installed). */
	private static void uploadFile(DocumentActivity documents, File file) {
		// Registering an activity for this exact intent makes Robolectric's package manager
		// resolve it, so the app finds a picker to offer.
		Intent picker = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "com.example.files";
		app.activityInfo.name = "com.example.files.Picker";
		shadowOf(documents.getPackageManager()).addResolveInfoForIntent(picker, app);
		// The add-document action is an action view in the options menu, so its view is clicked
		// rather than the menu item.
		shadowOf(documents).getOptionsMenu().findItem(R.id.action_add_document).getActionView().performClick();
		Intent chooser = startedIntent(Intent.ACTION_CHOOSER);
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The picker's answer is delivered as an activity result to the documents screen, with the
		// chosen file as a file URI.
		shadowOf(documents).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void uploadADocumentToTheConference() throws Exception {
		VideoActivity video = join();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Minutes.txt");
		Files.write(file.toPath(), "Decisions of the day".getBytes(StandardCharsets.UTF_8));
		DocumentActivity documents = openDocuments(video);
		uploadFile(documents, file);
		waitUntil("the document on the server", () -> serverDocument("Minutes.txt") != null);
		assertEquals("Ivan Petrov", serverDocument("Minutes.txt").authorName);
		// 20 is the byte length of the UTF-8 text "Decisions of the day": 9 + 1 + 2 + 1 + 3 + 1 +
		// 3, all ASCII.
		assertEquals(20, serverDocument("Minutes.txt").size);
		tapDocument(documents, "Minutes.txt"); // the upload row has become a document row
	}

	/** The bytes behind a content URI the app hands to another app. */
	private static byte[] read(Uri uri) throws Exception {
		try (java.io.InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
			// Reads the whole stream through the application's content resolver.
			return in.readAllBytes();
		}
	}

	@Test
	public void openOrShareADocument() throws Exception {
		VideoActivity video = join();
		Others.uploadDocument(server, annaJoins(), "Budget.pdf", "application/pdf", TWO_PAGE_PDF);
		DocumentActivity documents = openDocuments(video);
		openDetails(documents, "Budget.pdf");

		// The open button appears only after the details load, so it must be both present and
		// shown before the click.
		waitUntil("the open button", () -> documents.findViewById(R.id.buttonPreview) != null && documents.findViewById(R.id.buttonPreview).isShown());
		documents.findViewById(R.id.buttonPreview).performClick();
		Intent view = startedIntent(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// Both sides are decoded as ISO-8859-1, which maps each byte to one character, so the
		// comparison is byte for byte.
		assertEquals(new String(TWO_PAGE_PDF, StandardCharsets.ISO_8859_1), new String(read(view.getData()), StandardCharsets.ISO_8859_1));

		shadowOf(documents).clickMenuItem(R.id.action_share);
		Intent share = startedIntent(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// For sharing only the length is compared, which still requires the stream to hold the
		// whole document.
		assertEquals(TWO_PAGE_PDF.length, read(share.getParcelableExtra(Intent.EXTRA_STREAM)).length);
	}

	@Test
	public void deleteADocument() {
		VideoActivity video = join();
		Others.uploadDocument(server, annaJoins(), "Old draft.pdf", "application/pdf", TWO_PAGE_PDF);
		DocumentActivity documents = openDocuments(video);
		openDetails(documents, "Old draft.pdf");

		shadowOf(documents).clickMenuItem(R.id.action_remove);
		assertEquals(string(R.string.documentDeletionConfirmationText), dialogText());
		press(DialogInterface.BUTTON_POSITIVE);
		waitUntil("the document gone from the server", () -> serverDocument("Old draft.pdf") == null);
	}

	/** What the stand-in shows to everyone in 501 now, or null. */
	private static LiveRoom.Presentation presentation() {
		synchronized (server.store()) {
			return room().presentation;
		}
	}

	@Test
	@Config(qualifiers = "sw600dp") // the phone layout offers no "show to participants"
	public void presentADocument() {
		VideoActivity video = join();
		long doc = Others.uploadDocument(server, annaJoins(), "Slides.pdf", "application/pdf", TWO_PAGE_PDF);
		DocumentActivity documents = openDocuments(video);
		openDetails(documents, "Slides.pdf");
		clickText(documents, string(R.string.open));
		clickInDialog(string(R.string.openForDemonstration));
		// Choosing demonstration finishes the documents screen at once.
		assertTrue(documents.isFinishing());
		// Robolectric does not pass the finished screen's result on by itself, so its code and
		// intent are delivered to the conference screen by hand.
		shadowOf(video).receiveResult(documents.getIntent(), shadowOf(documents).getResultCode(), shadowOf(documents).getResultIntent());

		waitUntil("the start button", () -> video.findViewById(R.id.startDemonstrationButton).isShown());
		video.findViewById(R.id.startDemonstrationButton).performClick();
		// The presentation must name the uploaded document's id, not merely exist.
		waitUntil("the document shown to everyone", () -> presentation() != null && Long.valueOf(doc).equals(presentation().documentId));

		video.findViewById(R.id.buttonDocumentControlNext).performClick();
		waitUntil("page 2 shown", () -> presentation().pageIndex == 2); // pages count from 1
		video.findViewById(R.id.buttonDocumentControlPrev).performClick();
		waitUntil("page 1 shown again", () -> presentation().pageIndex == 1);

		// The pointer button is found by position, as the first child of the right-hand controls
		// container.
		View pointer = ((android.view.ViewGroup) video.findViewById(R.id.containerControlsRight)).getChildAt(0);
		waitUntil("the pointer button", pointer::isShown);
		pointer.performClick();
		waitUntil("the pointer shown", () -> presentation().cursorVisible);

		video.findViewById(R.id.stopDemonstrationButton).performClick();
		waitUntil("the presentation stopped", () -> presentation() == null);
	}

	/** The stand-in's answer of the first user to this poll, or null. */
	private static LiveRoom.Answer serverAnswer(long pollId) {
		synchronized (server.store()) {
			for (LiveRoom.Poll p : room().polls)
				if (p.id == pollId)
					return p.answers.get("101");
		}
		return null;
	}

	/** Opens the polls from the tools popup and taps the poll with this text. */
	private static InquiryActivity openPoll(VideoActivity video, String text) {
		video.findViewById(R.id.buttonShowTools).performClick();
		clickInDialog(string(R.string.inquiries));
		InquiryActivity polls = next(InquiryActivity.class);
		tapRow(polls.findViewById(R.id.pollsList), text);
		return polls;
	}

	@Test
	public void answerAPollOrChangeMyAnswer() {
		VideoActivity video = join();
		long poll = Others.openPoll(server, annaJoins(), "Where do we have lunch?", "LIST", true, true, "Pizzeria", "Canteen");
		InquiryActivity polls = openPoll(video, "Where do we have lunch?");
		clickText(polls, "Pizzeria");
		clickText(polls, string(R.string.doAnswer));
		waitUntil("the answer stored", () -> serverAnswer(poll) != null);
		// The stored choices are the chosen option texts; after one tap, just the first option.
		assertEquals(java.util.Arrays.asList("Pizzeria"), serverAnswer(poll).choices);

		clickText(polls, string(R.string.editAnswer)); // on the results shown after answering
		clickText(polls, "Canteen");
		clickText(polls, string(R.string.save));
		// Changing the answer replaces the stored choices rather than adding to them.
		waitUntil("the answer changed", () -> serverAnswer(poll).choices.equals(java.util.Arrays.asList("Canteen")));
	}

	@Test
	public void viewPollResults() {
		VideoActivity video = join("anna@example.com", "secret2"); // a speaker: a voter, not a moderator
		// The other user joins from elsewhere, opens and answers the poll, and the server closes
		// it, all before this user looks.
		long ivan = Others.join(server, sessionOf(501), "user@example.com");
		// results shown once the poll has ended, not after answering
		long poll = Others.openPoll(server, ivan, "Next retro day?", "LIST", false, false, "Monday", "Friday");
		Others.answerPoll(server, ivan, poll, null, "Friday");
		Others.closePoll(server, sessionOf(501), poll);
		InquiryActivity polls = openPoll(video, "Next retro day?");
		StringBuilder shown = new StringBuilder();
		waitUntil("the results", () -> {
			shown.setLength(0);
			collectText(polls.getWindow().getDecorView(), shown);
			// This matches because collectText puts each text on its own line. The option and its
			// 100% share then sit on consecutive lines when the one voter chose it.
			return shown.toString().contains("Friday\n100%");
		});
		assertTrue(shown.toString(), shown.toString().contains("Answered: 1"));
	}

	/** The visible fragment of this class in the conference screen, or null. */
	private static android.support.v4.app.Fragment shown(VideoActivity video, Class<?> cls) {
		// Only a fragment that is both held by this activity's support fragment manager and
		// visible counts.
		for (android.support.v4.app.Fragment f : video.getSupportFragmentManager().getFragments())
			if (cls.isInstance(f) && f.isVisible())
				return f;
		return null;
	}

	@Test
	public void watchWhatOthersPresent() {
		VideoActivity video = join();
		long anna = annaJoins();
		long doc = Others.uploadDocument(server, anna, "Roadmap.pdf", "application/pdf", TWO_PAGE_PDF);
		Others.presentDocument(server, anna, doc, 0);
		waitUntil("Anna's document on screen", () -> shown(video, IncomingDocumentViewerFragment.class) != null);
		Others.stopPresentation(server, sessionOf(501));
		waitUntil("the document gone", () -> shown(video, IncomingDocumentViewerFragment.class) == null);
	}

	/** Opens the whiteboard from the tools popup and waits for it to load. */
	private static WhiteboardController openWhiteboard(VideoActivity video) {
		video.findViewById(R.id.buttonShowTools).performClick();
		clickInDialog(string(R.string.whiteboard_Title));
		waitUntil("the whiteboard on screen", () -> shown(video, WhiteboardFragment.class) != null);
		// The page title being shown marks the whiteboard as loaded; only then is the controller
		// taken from the Locator.
		View title = video.findViewById(R.id.page_title_container);
		waitUntil("the whiteboard loaded", title::isShown);
		return Locator.locate(WhiteboardController.class);
	}

	/** Taps the page title: the book list popup opens; returns its window's views. */
	private static View openBookList(VideoActivity video) {
		video.findViewById(R.id.page_title_container).performClick();
		waitUntil("the book list", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The stand-in's whiteboard books of 501 (names), in order. */
	private static List<String> serverBooks() {
		synchronized (server.store()) {
			List<String> names = new ArrayList<>();
			for (LiveRoom.Book b : room().books)
				names.add(b.name);
			return names;
		}
	}

	@Test
	public void useTheWhiteboard() {
		VideoActivity video = join();
		WhiteboardController whiteboard = openWhiteboard(video);
		assertEquals(WhiteboardViewMode.CUSTOM, whiteboard.getViewMode());
		// Book indexes differ by one between the two sides: the server list is 0-based and the app
		// counts from 1. With 2 books before, the new book is server entry 2 and app book 3.
		int books = serverBooks().size();

		openBookList(video).findViewById(R.id.addBook).performClick();
		waitUntil("the new book on the server", () -> serverBooks().size() == books + 1);
		waitUntil("the new book shown", () -> whiteboard.getStateManager().getCurrentBookIndex() == books + 1);

		ListView list = (ListView) openBookList(video).findViewWithTag("listContentView");
		// The new book is the last row of the list.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		row.findViewById(R.id.rename_book).performClick();
		((EditText) row.findViewById(R.id.book_name_edit)).setText("Plans");
		row.findViewById(R.id.save_name_btn).performClick();
		waitUntil("the book renamed on the server", () -> "Plans".equals(serverBooks().get(books)));
		// The rename shows on the server under the book's 0-based index and in the app under its
		// 1-based one.
		waitUntil("the renamed book in the app", () -> "Plans".equals(whiteboard.getWhiteboard().getBook(books + 1).getName()));

		Others.presentWhiteboard(server, annaJoins(), books + 1, 1); // Anna shows the new book
		waitUntil("following the presenter", () -> whiteboard.getViewMode() == WhiteboardViewMode.PRESENTER);
		// Each radio button switches the viewing mode, and each switch is checked through the
		// controller's view mode.
		video.findViewById(R.id.radioFreeMode).performClick();
		waitUntil("free mode", () -> whiteboard.getViewMode() == WhiteboardViewMode.CUSTOM);
		video.findViewById(R.id.radioFollowPresenter).performClick();
		waitUntil("following the presenter", () -> whiteboard.getViewMode() == WhiteboardViewMode.PRESENTER);
	}

	@Test
	public void saveAndShareAWhiteboardPageAsAnImage() throws Exception {
		VideoActivity video = join();
		openWhiteboard(video);
		openBookList(video).findViewById(R.id.savePage).performClick();
		// Without the storage permission, the first tap ends in a request for it.
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(video).getLastRequestedPermission().requestedPermissions[0]);

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		openBookList(video).findViewById(R.id.savePage).performClick(); // the user taps again
		Intent share = startedIntent(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		// The file name must be the prefix followed only by digits and dashes, then .jpg.
		assertTrue(file.getName(), file.getName().matches("whiteboard_shot_[0-9-]+\\.jpg"));
		byte[] jpeg = Files.readAllBytes(file.toPath());
		assertTrue(jpeg.length > 2 && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
	}

	@Test
	public void aChatMessageOver2000CharactersIsRefusedWithAMessage() {
		VideoActivity video = join();
		video.findViewById(R.id.buttonShowChat).performClick();
		// A char array of 2001 zero chars becomes 2001 letters, one over the 2000-character limit
		// that the refusal names.
		String tooLong = new String(new char[2001]).replace('\0', 'a');
		send(video, tooLong);
		assertTrue(dialogText(), dialogText().contains("2000"));
		// The refused message is not on the server.
		assertNull(serverMessage(tooLong));
	}

	@Test
	public void anEmptyFileIsNotUploaded() throws Exception {
		VideoActivity video = join();
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Empty.txt");
		// A zero-byte file is picked; the app must refuse it with a dialog and upload nothing.
		Files.write(file.toPath(), new byte[0]);
		DocumentActivity documents = openDocuments(video);
		uploadFile(documents, file);
		assertEquals(string(R.string.cannotOpenDocument), dialogText());
		assertNull(serverDocument("Empty.txt"));
	}

	@Test
	public void theWhiteboardTitleShowsTheBooksName() {
		VideoActivity video = join();
		WhiteboardController whiteboard = openWhiteboard(video);
		// The title is compared with the name of the book the app reports as current, read from
		// the app's own model.
		String book = whiteboard.getWhiteboard().getBook(whiteboard.getStateManager().getCurrentBookIndex()).getName();
		waitUntil("the book's name as the title", () -> book.contentEquals(((TextView) video.findViewById(R.id.page_title)).getText()));
	}

	@Test
	public void aLongMessageInRussianArrivesWhole() {
		VideoActivity video = join();
		long anna = annaJoins();
		video.findViewById(R.id.buttonShowChat).performClick();
		// the history is loaded first, so that the messages below can only come by comet
		waitUntil("the chat history loaded", () -> Locator.locate(su.nornetia.meeting.controller.session.SessionController.class).getModel() != null
				&& Locator.locate(su.nornetia.meeting.controller.chat.ChatController.class).getState()
						== su.nornetia.meeting.controller.chat.ChatController.State.IDLE);
		// Over 4096 bytes of two-byte letters; the second text is a byte longer, so that in one of
		// the two comets a letter lies across the 4096-byte reads of the stream.
		String text = String.join("", java.util.Collections.nCopies(380, "слово"));
		// The two messages differ in length by one character. Each is sent by the other
		// participant and must appear whole in a chat row, after which its menu is closed.
		for (String message : new String[] {text, "-" + text}) {
			Others.chat(server, anna, message, null);
			longPressMessage(video, message).dismiss();
		}
	}

	@Test
	public void answerAPollAndTurnTheDeviceWhileTheServerIsSlowToAnswer() {
		VideoActivity video = join();
		Others.openPoll(server, annaJoins(), "Which room?", "LIST", true, true, "Blue", "Green");
		InquiryActivity polls = openPoll(video, "Which room?");
		clickText(polls, "Blue");
		InquiryActivity turned;
		synchronized (server.store()) { // the server answers nothing until the device has turned
			clickText(polls, string(R.string.doAnswer));
			// While the lock is held the answer cannot complete, and the activity is recreated as
			// on a rotation. get returns the new instance, which must show the results once the
			// server answers.
			turned = controllerOf(polls).recreate().get();
		}
		clickText(turned, string(R.string.editAnswer)); // the results, shown after answering
	}
}
