/*
 * Robolectric tests that drive the app's contact, profile, settings, feedback and about screens
 * through their views and check the results in the test server's store. Tests seed users, contacts
 * and invitations straight into the store, each write under a lock on `server.store()` because the
 * server reads the same objects. They then tap views or menu items and poll with `waitUntil` until
 * the UI or the store reaches the expected state. `openContacts` registers the fake address book
 * and grants its permission before logging in, and `forgetFileProviderRoots` runs before every
 * test so that camera and crop URIs resolve against that test's own directories.
 */
package su.nornetia.meeting.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;

import su.nornetia.meeting.R;
import su.nornetia.meeting.service.NotificationService;
import su.nornetia.meeting.ui.AboutCardActivity;
import su.nornetia.meeting.ui.AddContactActivity;
import su.nornetia.meeting.ui.ContactCardActivity;
import su.nornetia.meeting.ui.MainActivity;
import su.nornetia.meeting.ui.SendFeedbackCardActivity;
import su.nornetia.meeting.ui.SessionStartActivity;
import su.nornetia.meeting.ui.SettingsActivity;
import su.nornetia.meeting.ui.VideoActivity;
import su.nornetia.meeting.ui.fragment.profile.UserProfileActivity;
import su.nornetia.meeting.ui.view.FormInfoView;

/** Contacts, profile, settings, feedback, about. */
public class ContactsAndProfileJobsTest extends JobTest {

	/** The phone's address book: one contact, "Olga Local", with a phone number. */
	public static class AddressBook extends ContentProvider {
		/**
		 * Returning true reports to Android that the provider started; it keeps no state, so there
		 * is nothing to set up.
		 */
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A query on the contacts table gets one row with the id and name only, so the phone
			// and MIME columns come back null there.
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				MatrixCursor c = new MatrixCursor(projection);
				c.addRow(row(projection, "7", "Olga Local", null, null));
				return c;
			}
			MatrixCursor c = new MatrixCursor(projection);
			// Any other table, such as the data table, gets the phone row only when the first
			// selection argument is this contact's id "7". A query with no selection arguments
			// gets an empty cursor with the requested columns.
			if (args != null && "7".equals(args[0])) {
				c.addRow(row(projection, "7", "Olga Local", "+79009998877", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE));
			}
			return c;
		}

		/**
		 * Fills a row in the caller's projection order, leaving null in any column that is not one
		 * of the four known ones. Example: projection {DISPLAY_NAME, _ID} gives {"Olga Local",
		 * "7"}.
		 */
		private static Object[] row(String[] projection, String id, String name, String data, String mime) {
			Object[] r = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				switch (projection[i]) {
				case ContactsContract.Contacts._ID: r[i] = id; break;
				case ContactsContract.Contacts.DISPLAY_NAME: r[i] = name; break;
				case ContactsContract.Data.DATA1: r[i] = data; break;
				case ContactsContract.Data.MIMETYPE: r[i] = mime; break;
				}
			}
			return r;
		}

		/**
		 * The address book is read-only: it reports no MIME type, inserts nothing and changes 0
		 * rows on delete or update.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * Each test has its own app directories, but the support library's FileProvider keeps the roots it
	 * found first for the whole run (on a device they never move): forget them before each test.
	 */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		// Reads the private static `sCache` field, a map keyed by authority, through reflection.
		// `get(null)` works because the field is static. Once it is cleared, the next FileProvider
		// URI is built from this test's directories.
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
	}

	/** Logs in as the first user, with the address book readable, and opens the contact list. */
	private static MainActivity openContacts() {
		// Several tests treat this login as user 101 and read `users.get(101L)` to check that its
		// stored data stays unchanged.
		return openContacts("user@example.com", "secret1");
	}

	/** Logs in, with the address book readable, and opens the contact list. */
	private static MainActivity openContacts(String login, String password) {
		// Registered under the system contacts authority, so the app's contacts queries reach
		// AddressBook and "Olga Local" joins the server's contacts in the list.
		Robolectric.setupContentProvider(AddressBook.class, ContactsContract.AUTHORITY);
		// Without this grant the app goes the denied way, which
		// `searchContactsWithTheAddressBookDenied` covers.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		MainActivity main = logIn(login, password);
		main.findViewById(R.id.navContacts).performClick();
		// The list fills in the background, so the helper returns only once at least one named row
		// shows.
		waitUntil("contact list", () -> contactNames(main).size() > 0);
		return main;
	}

	/** Names in the contact list rows, in order (section headers left out). */
	private static List<String> contactNames(Activity main) {
		// Returns an empty list while the contacts screen has no list view yet, so `waitUntil` can
		// poll it safely before the screen appears.
		List<String> names = new ArrayList<>();
		ListView list = main.findViewById(R.id.listContacts);
		if (list == null)
			return names;
		ListAdapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			// Passing null as convertView makes the adapter build a fresh row each time. Header
			// rows have no `textName` view and are skipped.
			View row = a.getView(i, null, list);
			TextView name = row.findViewById(R.id.textName);
			if (name != null)
				names.add(name.getText().toString());
		}
		return names;
	}

	/**
	 * The index counts header rows too, so it can be used directly as the adapter position for
	 * `performItemClick`. Throws AssertionError when no row shows this name.
	 */
	private static int rowOf(Activity main, String name) {
		ListView list = main.findViewById(R.id.listContacts);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.textName);
			if (t != null && name.equals(t.getText().toString()))
				return i;
		}
		throw new AssertionError("no row " + name);
	}

	/** The value of a card's form row, or null while the card shows no such row. */
	private static String formValue(Activity card, int id) {
		FormInfoView v = card.findViewById(id);
		// Null means the view is not in the card's layout yet, and the wait loops treat that as
		// "not loaded".
		return v == null ? null : v.getValue();
	}

	/** A user's pause between taps (the app ignores a tap that follows another within 500 ms). */
	private static void pause() {
		try {
			// 600 ms is just over the 500 ms window, so the next tap is not dropped as a repeat.
			Thread.sleep(600);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the card of the contact with this name from the list. */
	private static ContactCardActivity openCard(MainActivity main, String name) {
		ListView list = main.findViewById(R.id.listContacts);
		int row = rowOf(main, name);
		// The previous tap (for example on `navContacts`) came moments ago, so the helper waits
		// out the repeat-tap window before clicking the row.
		pause();
		// The row index is passed as both position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		return next(ContactCardActivity.class);
	}

	/** Opens the search field in the contact list's action bar. */
	private static EditText openSearch(MainActivity main) {
		// The first icon in the action bar opens the search field, and the second opens the
		// add-contact card (see `searchToAdd`).
		ViewGroup icons = main.getActionBar().getCustomView().findViewById(R.id.containerIcons);
		icons.getChildAt(0).performClick();
		// The search field is added to the `container` view only after the tap, so the helper
		// waits for that view's first child.
		waitUntil("search field", () -> ((ViewGroup) main.getActionBar().getCustomView().findViewById(R.id.container)).getChildCount() > 0);
		return (EditText) ((ViewGroup) main.getActionBar().getCustomView().findViewById(R.id.container)).getChildAt(0);
	}

	@Test
	public void browseAndSearchContacts() {
		MainActivity main = openContacts();
		List<String> names = contactNames(main);
		// The list holds both server contacts and the address book's "Olga Local". The second
		// check compares it with a sorted copy, which proves alphabetical order.
		assertTrue(names.toString(), names.containsAll(List.of("Anna Smirnova", "Olga Local", "Pavel Notes")));
		assertEquals(names.stream().sorted().collect(Collectors.toList()), names);

		EditText search = openSearch(main);
		// No shown name contains "fair", yet Pavel Notes must remain, so the filter matches on
		// more than the displayed name.
		search.setText("fair");
		waitUntil("filtered list", () -> contactNames(main).equals(List.of("Pavel Notes")));
		search.setText("nobody");
		waitUntil("empty list", () -> contactNames(main).isEmpty());
		// When nothing matches, the empty view's caption shows `noResultsFound`.
		TextView caption = main.findViewById(R.id.emptyView).findViewById(R.id.textCaption);
		assertEquals(main.getString(R.string.noResultsFound), caption.getText().toString());
	}

	@Test
	public void viewContactCardAndPhoneThem() {
		Application app = RuntimeEnvironment.getApplication();
		// A ready SIM is required for the call button to be visible; `callButtonNeedsReadySim`
		// covers the absent case.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		// Registers a dialer activity with an ACTION_DIAL filter for tel: URIs, so the app's dial
		// intent resolves to an installed activity.
		ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
		IntentFilter dial = new IntentFilter(Intent.ACTION_DIAL);
		dial.addDataScheme("tel");
		dial.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, dial);

		ContactCardActivity card = openCard(openContacts(), "Anna Smirnova");
		waitUntil("card", () -> "Anna Smirnova".equals(formValue(card, R.id.formItemName)));
		assertEquals("+79007654321", ((FormInfoView) card.findViewById(R.id.formItemPhoneOrVVoIP)).getValue());
		View call = card.findViewById(R.id.buttonCall);
		assertEquals(View.VISIBLE, call.getVisibility());
		call.performClick();
		// Takes the intent the app just started, which should be a dial intent carrying the card's
		// number.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, started.getAction());
		assertEquals("tel:+79007654321", started.getDataString());
	}

	/** Puts a note contact into the server's store. */
	private static long storeNoteContact(long owner, String name, String email) {
		// Store writes happen under the store's lock because the server thread reads the same
		// maps. `nextId` supplies a fresh id, and the phone is fixed.
		synchronized (server.store()) {
			Store.Contact k = new Store.Contact();
			k.id = server.store().nextId();
			k.ownerId = owner;
			// A "NOTE" contact lives only in the owner's list and is not tied to a user account;
			// the phone `instantConferenceRefusesNoteContactWithoutEmail` also depends on this.
			k.type = "NOTE";
			k.name = name;
			k.email = email;
			k.phone = "+79004445566";
			server.store().contacts.put(k.id, k);
			return k.id;
		}
	}

	/** Presses the card's action-bar button with this text, as a tap on it would. */
	private static void pressAction(Activity card, int text) {
		// Builds a fresh menu, lets the activity fill it, finds the item whose title equals the
		// given string resource and hands it to `onOptionsItemSelected`. Throws AssertionError if
		// no title matches.
		RoboMenu menu = new RoboMenu(card);
		card.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (card.getString(text).equals(String.valueOf(menu.getItem(i).getTitle()))) {
				card.onOptionsItemSelected(menu.getItem(i));
				return;
			}
		}
		throw new AssertionError("no action " + card.getString(text));
	}

	@Test
	public void editOrRemoveContact() {
		// Owner 101 is the default login, so the contact appears in the list `openContacts()`
		// shows.
		long id = storeNoteContact(101, "Zoe Temp", "temp@example.org");
		ContactCardActivity card = openCard(openContacts(), "Zoe Temp");
		waitUntil("card", () -> "Zoe Temp".equals(formValue(card, R.id.formItemName)));

		// `clickMenuItem` picks the item by id, unlike `pressAction`, which matches by title.
		shadowOf(card).clickMenuItem(R.id.action_edit);
		waitUntil("editor", () -> card.findViewById(R.id.editTextNote) != null);
		((EditText) card.findViewById(R.id.editTextNote)).setText("call after lunch");
		pressAction(card, R.string.save);
		// First waits for the server to store the note, then for the card to show it again in view
		// mode.
		waitUntil("saved note", () -> "call after lunch".equals(server.store().contacts.get(id).note));
		waitUntil("card again", () -> "call after lunch".equals(formValue(card, R.id.formItemNote)));

		shadowOf(card).clickMenuItem(R.id.action_remove);
		// Removing a server contact first asks for confirmation; its positive button confirms.
		assertEquals(card.getString(R.string.doYouReallyWantToRemoveThisContact), dialogText());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("removed", () -> !server.store().contacts.containsKey(id));
		// Once the contact is gone, the card closes itself.
		assertTrue(card.isFinishing());
	}

	@Test
	public void localContactCannotBeEditedOrRemoved() {
		// The address book contact opens a card like any other, but both remove and edit answer
		// with a dialog instead of acting.
		ContactCardActivity card = openCard(openContacts(), "Olga Local");
		waitUntil("card", () -> "Olga Local".equals(formValue(card, R.id.formItemName)));
		shadowOf(card).clickMenuItem(R.id.action_remove);
		assertEquals(card.getString(R.string.canNotDeleteLocalContact), dialogText());
		// The first dialog is dismissed so the dialog checked next is the one raised by the edit
		// attempt.
		ShadowDialog.getLatestDialog().dismiss();
		shadowOf(card).clickMenuItem(R.id.action_edit);
		assertEquals(card.getString(R.string.canNotEditLocalContact), dialogText());
	}

	/** Opens the add-contact card from the contact list and types this into its search field. */
	private static AddContactActivity searchToAdd(MainActivity main, String query) {
		// Waits for the contacts screen, then waits out the repeat-tap window, because the drawer
		// was just tapped.
		waitUntil("contact list", () -> main.findViewById(R.id.listContacts) != null);
		pause();
		ViewGroup icons = main.getActionBar().getCustomView().findViewById(R.id.containerIcons);
		// The second action-bar icon opens the add-contact card.
		icons.getChildAt(1).performClick();
		AddContactActivity add = next(AddContactActivity.class);
		((EditText) add.findViewById(R.id.textQuery).findViewById(R.id.textSearch)).setText(query);
		return add;
	}

	/** Ticks the search result row with this name. */
	private static void tick(Activity card, String name) {
		// Search results arrive in the background, so the click happens inside the wait, once the
		// row exists. Returning true ends the wait, which means the box is clicked only once.
		ListView list = card.findViewById(R.id.listContacts);
		waitUntil("row " + name, () -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				TextView t = row.findViewById(R.id.textName);
				if (t != null && name.equals(t.getText().toString())) {
					row.findViewById(R.id.containerCheckBox).performClick();
					return true;
				}
			}
			return false;
		});
	}

	@Test
	public void addContact() {
		// Two fresh users, so the invitation between them cannot clash with the shared default
		// data.
		Store.User me = storeUser("adder@example.com", "secret14", "Adam Adder");
		Store.User tom = storeUser("tom@example.com", "secret15", "Tom Target");
		MainActivity main = logIn("adder@example.com", "secret14");
		main.findViewById(R.id.navContacts).performClick();
		AddContactActivity add = searchToAdd(main, "tom@example.com");
		tick(add, "Tom Target");
		pressAction(add, R.string.add);
		waitUntil("toast", () -> add.getString(R.string.inviteHasBeenSent).equals(ShadowToast.getTextOfLatestToast()));
		// Adding a registered user does not create a contact. It stores a PENDING invitation from
		// the adder to the target.
		assertTrue(server.store().invitations.values().stream().anyMatch(i -> i.fromUserId == me.id && i.toUserId == tom.id && "PENDING".equals(i.state)));

		// An address no user has shows up as a row named by the address itself. Adding it opens a
		// form for a note contact.
		AddContactActivity note = searchToAdd(main, "gleb@example.org");
		tick(note, "gleb@example.org");
		pressAction(note, R.string.add);
		waitUntil("note form", () -> note.findViewById(R.id.editTextName) != null);
		((EditText) note.findViewById(R.id.editTextName)).setText("Gleb Supplier");
		((EditText) note.findViewById(R.id.editTextPhone)).setText("79001110000");
		// The second press of "add" submits the form, and the note contact is saved with the typed
		// name, phone and the searched email.
		pressAction(note, R.string.add);
		waitUntil("toast", () -> note.getString(R.string.contactAdded).equals(ShadowToast.getTextOfLatestToast()));
		// `get()` fails the test if no contact named "Gleb Supplier" was stored.
		Store.Contact k = server.store().contactsOf(me.id).stream().filter(c -> "Gleb Supplier".equals(c.name)).findFirst().get();
		assertEquals("NOTE", k.type);
		assertEquals("gleb@example.org", k.email);
		assertEquals("79001110000", k.phone);
	}

	@Test
	public void addContactRefusesMyselfAndBadNoteFields() {
		storeUser("self@example.com", "secret16", "Selma Self");
		MainActivity main = logIn("self@example.com", "secret16");
		main.findViewById(R.id.navContacts).performClick();
		AddContactActivity add = searchToAdd(main, "self@example.com");
		// The last adapter position is the footer. Searching one's own address must make it read
		// `cannotAddCurrentUser`, which the wait polls on that same view.
		TextView footer = (TextView) ((ListView) add.findViewById(R.id.listContacts)).getAdapter().getView(
				((ListView) add.findViewById(R.id.listContacts)).getAdapter().getCount() - 1, null, null);
		waitUntil("footer", () -> add.getString(R.string.cannotAddCurrentUser).equals(footer.getText().toString()));

		AddContactActivity note = searchToAdd(main, "vera@example.org");
		tick(note, "vera@example.org");
		pressAction(note, R.string.add);
		waitUntil("note form", () -> note.findViewById(R.id.editTextName) != null);
		((EditText) note.findViewById(R.id.editTextPhone)).setText("12");
		pressAction(note, R.string.add);
		assertTrue(dialogText().contains(note.getString(R.string.phoneNoVVoIP)));
	}

	/** Puts a pending contact request into the server's store, as another user's invitation would. */
	private static long storeInvitation(long from, long to) {
		// Builds the invitation and a matching notification under one lock, so the server never
		// sees one without the other. The invitation's state is left unset.
		synchronized (server.store()) {
			Store.Invitation i = new Store.Invitation();
			i.id = server.store().nextId();
			i.fromUserId = from;
			i.toUserId = to;
			server.store().invitations.put(i.id, i);
			Store.Notification n = new Store.Notification();
			// The notification shares the invitation's id, so a test can pass the invitation id to
			// `answerPush` as the notification id.
			n.id = i.id;
			n.userId = to;
			n.kind = "mobileContactInvitationDTO";
			n.sourceUserId = from;
			n.invitationId = i.id;
			server.store().notifications.put(n.id, n);
			return i.id;
		}
	}

	/** A push with this notification id arrives, and the request's dialog shows; presses one of its buttons. */
	private static void answerPush(long id, String from, int button) {
		// The dialog list is cleared first, so the latest dialog is the one this push raises.
		ShadowDialog.reset();
		Intent push = new Intent(RuntimeEnvironment.getApplication(), NotificationService.class)
				.putExtra(NotificationService.EXTRA_NOTIFICATION_ID, String.valueOf(id));
		// Runs the service's create and start-command steps as the system would (flags 0, start id
		// 1).
		Robolectric.buildService(NotificationService.class, push).create().startCommand(0, 1);
		// The request dialog must name the sender before a button is pressed.
		assertTrue(dialogText().contains(from));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
	}

	@Test
	public void acceptOrDeclineContactRequest() {
		Store.User me = storeUser("asked@example.com", "secret11", "Asked Person");
		Store.User kirill = storeUser("kirill@example.com", "secret12", "Kirill Sender");
		Store.User lena = storeUser("lena@example.com", "secret13", "Lena Sender");
		long declined = storeInvitation(kirill.id, me.id);
		long accepted = storeInvitation(lena.id, me.id);
		logIn("asked@example.com", "secret11");
		// Declining sets the invitation to REJECTED and creates no contact.
		answerPush(declined, "Kirill Sender", DialogInterface.BUTTON_NEGATIVE);
		waitUntil("declined", () -> "REJECTED".equals(server.store().invitations.get(declined).state));
		assertTrue(server.store().contactsOf(me.id).isEmpty());

		answerPush(accepted, "Lena Sender", DialogInterface.BUTTON_POSITIVE);
		waitUntil("accepted", () -> "ACCEPTED".equals(server.store().invitations.get(accepted).state));
		// Accepting creates a contact on each side, each pointing at the other's profile through
		// `profileId`.
		assertTrue(server.store().contactsOf(me.id).stream().anyMatch(k -> Long.valueOf(lena.id).equals(k.profileId)));
		assertTrue(server.store().contactsOf(lena.id).stream().anyMatch(k -> Long.valueOf(me.id).equals(k.profileId)));
	}

	@Test
	public void startInstantConferenceWithContact() {
		Store.User host = storeUser("host@example.com", "secret8", "Hanna Host");
		Store.User guest = storeUser("guest@example.com", "secret9", "Gina Guest");
		// A contact with `profileId` set links the host to a registered user, unlike the NOTE
		// contacts above.
		synchronized (server.store()) {
			Store.Contact k = new Store.Contact();
			k.id = server.store().nextId();
			k.ownerId = host.id;
			k.profileId = guest.id;
			server.store().contacts.put(k.id, k);
		}
		// Granted before the call starts, so joining the video call does not stop at a permission
		// prompt.
		allowJoinPermissions();
		ContactCardActivity card = openCard(openContacts("host@example.com", "secret8"), "Gina Guest");
		waitUntil("card", () -> "Gina Guest".equals(formValue(card, R.id.formItemName)));
		card.findViewById(R.id.buttonCenter).performClick();
		SessionStartActivity start = next(SessionStartActivity.class);
		// The session id is carried as a string extra and parsed back to look up the stored
		// session.
		long sessionId = Long.parseLong(start.getIntent().getStringExtra("conference_session_id"));
		next(VideoActivity.class);
		synchronized (server.store()) {
			Store.ConfSession session = server.store().confSessions.get(sessionId);
			assertEquals("ACTIVE", session.state);
			Store.Conference conference = server.store().conferences.get(session.conferenceId);
			// The instant conference is stored with the name "Meeting", owned by the host and
			// listing the guest as a participant.
			assertEquals("Meeting", conference.name);
			assertEquals(host.id, conference.ownerId);
			assertTrue(conference.participants.stream().anyMatch(p -> Long.valueOf(guest.id).equals(p.profileId)));
		}
	}

	/** Puts a new user into the server's store (for jobs that change what other tests log in with). */
	private static Store.User storeUser(String login, String password, String name) {
		// Each call adds a user with a fresh id. The login doubles as the email, and the phone is
		// fixed. It returns the live store object, so tests can poll fields the server changes on
		// it.
		synchronized (server.store()) {
			Store.User u = new Store.User();
			u.id = server.store().nextId();
			u.login = login;
			u.email = login;
			u.password = password;
			u.name = name;
			u.phone = "+79002223344";
			server.store().users.put(u.id, u);
			return u;
		}
	}

	/** Logs in and opens "Profile" from the drawer. */
	private static UserProfileActivity openProfile(String login, String password) {
		MainActivity main = logIn(login, password);
		main.findViewById(R.id.navProfile).performClick();
		UserProfileActivity profile = next(UserProfileActivity.class);
		// Waits for a non-empty name, because the form row may exist before the profile has
		// loaded.
		waitUntil("profile", () -> formValue(profile, R.id.formItemName) != null && !formValue(profile, R.id.formItemName).isEmpty());
		return profile;
	}

	@Test
	public void viewMyProfile() {
		UserProfileActivity profile = openProfile("user@example.com", "secret1");
		assertEquals("Ivan Petrov", formValue(profile, R.id.formItemName));
		assertEquals("user@example.com", formValue(profile, R.id.formItemEmail));
		assertEquals("+79001234567", formValue(profile, R.id.formItemPhoneOrVVoIP));
		assertEquals("Example", formValue(profile, R.id.formItemOrganization));
	}

	@Test
	public void editMyProfile() {
		Store.User u = storeUser("edit@example.com", "secret4", "Edit Me");
		UserProfileActivity profile = openProfile("edit@example.com", "secret4");
		shadowOf(profile).clickMenuItem(R.id.action_edit);
		waitUntil("editor", () -> profile.findViewById(R.id.editTextAbout) != null);
		((EditText) profile.findViewById(R.id.editTextName)).setText("Edith Mayer");
		((EditText) profile.findViewById(R.id.editTextPhone)).setText("79003334455");
		((EditText) profile.findViewById(R.id.editTextAbout)).setText("Sales, north region");
		((EditText) profile.findViewById(R.id.editTextExtra)).setText("Skype: edith.mayer");
		pressAction(profile, R.string.save);
		// `u` is the stored object itself, so polling its field waits for the server's update.
		waitUntil("saved", () -> "Edith Mayer".equals(u.name));
		assertEquals("79003334455", u.phone);
		assertEquals("Sales, north region", u.note);
		waitUntil("profile shown", () -> "Edith Mayer".equals(formValue(profile, R.id.formItemName)));
		assertEquals("Sales, north region", formValue(profile, R.id.formItemAbout));

		restartApp(); // the profile opens again, from the server
		// After the restart, the splash screen comes first, then the main screen, and the profile
		// is opened again from there.
		next(su.nornetia.meeting.ui.SplashScreenActivity.class);
		next(MainActivity.class).findViewById(R.id.navProfile).performClick();
		UserProfileActivity again = next(UserProfileActivity.class);
		// The extra contact is checked only after the reload, so it must have come back from the
		// server.
		waitUntil("the additional contact", () -> "Skype: edith.mayer".equals(formValue(again, R.id.formItemExtra)));
	}

	@Test
	public void editMyProfileRefusesBadPhone() {
		UserProfileActivity profile = openProfile("user@example.com", "secret1");
		shadowOf(profile).clickMenuItem(R.id.action_edit);
		waitUntil("editor", () -> profile.findViewById(R.id.editTextPhone) != null);
		((EditText) profile.findViewById(R.id.editTextPhone)).setText("12");
		pressAction(profile, R.string.save);
		assertTrue(dialogText().contains(profile.getString(R.string.phoneNoVVoIP)));
		// The refused edit leaves user 101's stored phone unchanged.
		assertEquals("+79001234567", server.store().users.get(101L).phone);
	}

	/** Picks this picture from the gallery for the avatar and lets the cropper write it; returns the cropper's intent. */
	private static Intent pickAndCrop(UserProfileActivity profile, byte[] jpeg) throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// Tapping the avatar opens a popup list; item 1 is used for the gallery here, item 0 for
		// the camera in the camera tests.
		profile.findViewById(R.id.imageAvatar).performClick();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(1);
		// The app starts a chooser whose EXTRA_INTENT is the actual pick request.
		Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picked = new File(app.getExternalCacheDir(), "picked.jpg");
		Files.write(picked.toPath(), jpeg);
		shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// After the pick the app starts a crop request. The helper writes the bytes to its
		// EXTRA_OUTPUT URI, as a cropper would, and the caller then delivers the crop result.
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		try (OutputStream out = app.getContentResolver().openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(jpeg);
		}
		return crop;
	}

	/** Opens the password form from the profile. */
	private static void openPasswordForm(UserProfileActivity profile) {
		// The button turns visible only after the profile loads, so the helper waits before
		// tapping it.
		waitUntil("password button", () -> profile.findViewById(R.id.buttonChangePassword).getVisibility() == View.VISIBLE);
		profile.findViewById(R.id.buttonChangePassword).performClick();
		waitUntil("password form", () -> profile.findViewById(R.id.textOldPassword) != null);
	}

	@Test
	public void changeMyProfilePhoto() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Granted so the app may read the picked file.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Store.User u = storeUser("photo@example.com", "secret5", "Photo Person");
		UserProfileActivity profile = openProfile("photo@example.com", "secret5");

		// Only byte-for-byte equality matters: the server must store exactly these bytes as the
		// new avatar.
		byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
		Intent crop = pickAndCrop(profile, jpeg);
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop result carries the output URI as its data.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(output));

		waitUntil("new avatar", () -> u.avatarResourceId != null);
		assertArrayEquals(jpeg, server.store().resources.get(u.avatarResourceId).bytes);
	}

	@Test
	public void changeMyPassword() {
		Store.User u = storeUser("pass@example.com", "secret6", "Pass Word");
		UserProfileActivity profile = openProfile("pass@example.com", "secret6");
		openPasswordForm(profile);
		((EditText) profile.findViewById(R.id.textOldPassword)).setText("secret6");
		((EditText) profile.findViewById(R.id.textNewPassword1)).setText("better77");
		((EditText) profile.findViewById(R.id.textNewPassword2)).setText("better77");
		pressAction(profile, R.string.save);
		waitUntil("toast", () -> profile.getString(R.string.passwordSuccessfullyChanged).equals(ShadowToast.getTextOfLatestToast()));
		// A successful change updates the stored password, shows a toast and closes the card.
		assertEquals("better77", u.password);
		assertTrue(profile.isFinishing());
	}

	@Test
	public void changePasswordChecksOldPasswordMatchAndLength() {
		UserProfileActivity profile = openProfile("user@example.com", "secret1");
		openPasswordForm(profile);
		EditText old = profile.findViewById(R.id.textOldPassword);
		EditText new1 = profile.findViewById(R.id.textNewPassword1);
		EditText new2 = profile.findViewById(R.id.textNewPassword2);
		// Each case holds old password, new password, its repeat and the expected dialog text. The
		// third case checks the minimum length of 6, which is formatted into its message.
		String[][] cases = {
				{"wrong1", "better77", "better77", profile.getString(R.string.invalidOldPassword)},
				{"secret1", "better77", "better78", profile.getString(R.string.passwordsDoNotMatch)},
				{"secret1", "abc", "abc", profile.getString(R.string.passwordMinLenError, 6)},
		};
		for (String[] c : cases) {
			old.setText(c[0]);
			new1.setText(c[1]);
			new2.setText(c[2]);
			// Reset before each press so `dialogText` reads this case's dialog and not the
			// previous one.
			ShadowDialog.reset();
			pressAction(profile, R.string.save);
			assertEquals(c[3], dialogText());
		}
		// None of the refused attempts reached the server: user 101 keeps "secret1".
		assertEquals("secret1", server.store().users.get(101L).password);
	}

	@Test
	public void changeAppSettings() {
		MainActivity main = logIn("user@example.com", "secret1");
		main.findViewById(R.id.navSettings).performClick();
		SettingsActivity settings = next(SettingsActivity.class);
		// The four boxes pair by index with the four preference keys below. Each click flips a
		// box, and its prior state is kept in `before`.
		int[] boxes = {R.id.checkboxEnableCameraAtEnter, R.id.checkboxEnableMicAtEnter, R.id.checkboxConfirmEventLeaving,
				R.id.checkboxEnableAutoLogin};
		boolean[] before = new boolean[boxes.length];
		for (int i = 0; i < boxes.length; i++) {
			CheckBox box = settings.findViewById(boxes[i]);
			before[i] = box.isChecked();
			box.performClick();
		}
		SharedPreferences saved = settings.getSharedPreferences("settings", Context.MODE_PRIVATE);
		String[] keys = {"camera_enabled", "mic_enabled", "confirm_event_leaving", "auto_login"};
		for (int i = 0; i < keys.length; i++) {
			// The default is the old value, so a key that was never written fails the check for
			// the flipped value.
			assertEquals(keys[i], !before[i], saved.getBoolean(keys[i], before[i]));
		}
		// A fresh activity reads the saved preferences, so each box must show the flipped value.
		SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int i = 0; i < boxes.length; i++) {
			assertEquals(!before[i], ((CheckBox) again.findViewById(boxes[i])).isChecked());
		}
	}

	@Test
	public void sendFeedbackToSupport() {
		MainActivity main = logIn("user@example.com", "secret1");
		main.findViewById(R.id.navFeedback).performClick();
		SendFeedbackCardActivity feedback = next(SendFeedbackCardActivity.class);
		assertEquals("user@example.com", ((EditText) feedback.findViewById(R.id.textFrom)).getText().toString());
		((EditText) feedback.findViewById(R.id.textSubject)).setText("Echo in calls");
		((EditText) feedback.findViewById(R.id.textMessage)).setText("I hear myself twice.");
		// The mail count is taken before sending, so the test can prove exactly one mail was
		// added.
		int before = server.store().users.get(101L).supportMails.size();
		pressAction(feedback, R.string.send);
		waitUntil("toast", () -> feedback.getString(R.string.feedbackSent).equals(ShadowToast.getTextOfLatestToast()));
		List<String> mails = server.store().users.get(101L).supportMails;
		assertEquals(before + 1, mails.size());
		String mail = mails.get(mails.size() - 1);
		// The stored mail holds the subject, the message and a "Primary email:" line with the
		// sender's address.
		assertTrue(mail, mail.contains("Echo in calls") && mail.contains("I hear myself twice.") && mail.contains("Primary email: user@example.com"));
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void sendFeedbackChecksSenderAddress() {
		MainActivity main = logIn("user@example.com", "secret1");
		main.findViewById(R.id.navFeedback).performClick();
		SendFeedbackCardActivity feedback = next(SendFeedbackCardActivity.class);
		((EditText) feedback.findViewById(R.id.textFrom)).setText("not-an-address");
		((EditText) feedback.findViewById(R.id.textSubject)).setText("Echo");
		((EditText) feedback.findViewById(R.id.textMessage)).setText("Twice.");
		pressAction(feedback, R.string.send);
		// A sender that is not an address is refused with a dialog naming the "from" field.
		assertTrue(dialogText().contains(feedback.getString(R.string.from_who)));
	}

	@Test
	public void aboutTheApp() {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity main = logIn("user@example.com", "secret1");
		main.findViewById(R.id.navAbout).performClick();
		AboutCardActivity about = next(AboutCardActivity.class);
		String header = ((TextView) about.findViewById(R.id.textVersion)).getText().toString();
		// The version header holds the version name and code and ends with "Example".
		assertTrue(header, header.contains("1.9 (191)") && header.endsWith("Example"));

		about.findViewById(R.id.buttonAppSite).performClick();
		assertEquals("https://meetings.example.com/", shadowOf(app).getNextStartedActivity().getDataString());
		about.findViewById(R.id.buttonUserAgreement).performClick();
		assertEquals("https://meetings.example.com/agreement", shadowOf(app).getNextStartedActivity().getDataString());
		about.findViewById(R.id.buttonRateApp).performClick();
		Intent rate = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=su.nornetia.meeting", rate.getDataString());

		// Registers a mail app for ACTION_SEND with type message/rfc822, so the app's share intent
		// resolves. `addDataType` throws a checked exception, which is rethrown as AssertionError.
		ComponentName mailApp = new ComponentName("com.example.mail", "com.example.mail.Compose");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(mailApp);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			send.addDataType("message/rfc822");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new AssertionError(e);
		}
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(mailApp, send);
		about.findViewById(R.id.buttonTellFriend).performClick();
		Intent tell = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, tell.getAction());
		// The shared text carries the store page link for this package.
		assertTrue(tell.getStringExtra(Intent.EXTRA_TEXT).contains("play.google.com/store/apps/details?id=su.nornetia.meeting"));
	}

	@Test
	public void contactListEmptyThenRefreshedByContactEvent() {
		Store.User u = storeUser("lonely@example.com", "secret7", "Lonely One");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		MainActivity main = logIn("lonely@example.com", "secret7");
		main.findViewById(R.id.navContacts).performClick();
		// A user with no contacts sees the empty view with `contactListIsEmpty`.
		waitUntil("empty list", () -> main.findViewById(R.id.emptyView) != null && main.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
		TextView caption = main.findViewById(R.id.emptyView).findViewById(R.id.textCaption);
		assertEquals(main.getString(R.string.contactListIsEmpty), caption.getText().toString());

		// the comet channel: the service the app started after the login, run as the system would
		startComet();
		// The contact is stored first and the push sent afterwards, so the refresh the push
		// triggers already finds it.
		storeNoteContact(u.id, "Yana New", "yana@example.org");
		server.push("lonely@example.com", "<contact_added/>");
		waitUntil("refreshed list", () -> contactNames(main).equals(List.of("Yana New")));
	}

	@Test
	public void callButtonNeedsReadySim() {
		Application app = RuntimeEnvironment.getApplication();
		// With no SIM the number still shows, but the call button is GONE.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		ContactCardActivity card = openCard(openContacts(), "Anna Smirnova");
		waitUntil("card", () -> "+79007654321".equals(formValue(card, R.id.formItemPhoneOrVVoIP)));
		assertEquals(View.GONE, card.findViewById(R.id.buttonCall).getVisibility());
	}

	@Test
	public void instantConferenceRefusesNoteContactWithoutEmail() {
		Store.User u = storeUser("notes@example.com", "secret10", "Nora Notes");
		// A note contact with a null email cannot be invited: pressing the center button shows
		// `cannotInviteToEventWithoutEmail`, and the conference count stays the same.
		storeNoteContact(u.id, "Xenia Phone", null);
		ContactCardActivity card = openCard(openContacts("notes@example.com", "secret10"), "Xenia Phone");
		waitUntil("card", () -> "Xenia Phone".equals(formValue(card, R.id.formItemName)));
		int conferences = server.store().conferences.size();
		card.findViewById(R.id.buttonCenter).performClick();
		assertEquals(card.getString(R.string.cannotInviteToEventWithoutEmail), dialogText());
		assertEquals(conferences, server.store().conferences.size());
	}

	@Test
	public void takePhotoAsksForCameraPermissionWithRationale() {
		Application app = RuntimeEnvironment.getApplication();
		// With the rationale flag set, taking a photo first shows `permissionNeeded`. Its positive
		// button opens this package's app-details settings.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
		UserProfileActivity profile = openProfile("user@example.com", "secret1");
		profile.findViewById(R.id.imageAvatar).performClick();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		assertEquals(profile.getString(R.string.permissionNeeded, Manifest.permission.CAMERA), dialogText());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the tasks posted to the main thread, so the settings intent has been started before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:su.nornetia.meeting", settings.getDataString());
	}

	@Test
	public void takePhotoGoesThroughCameraToCrop() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		UserProfileActivity profile = openProfile("user@example.com", "secret1");
		profile.findViewById(R.id.imageAvatar).performClick();
		ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(0);
		Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
		Intent capture = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera output URI comes from the FileProvider under `files_authority`, which is why
		// the before-each step clears that provider's cache.
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertEquals(app.getString(R.string.files_authority), photo.getAuthority());
		// Writes a photo to that URI, as a camera app would.
		try (OutputStream out = app.getContentResolver().openOutputStream(photo)) {
			out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
		}
		// The camera result carries an empty intent, so the app must fall back on the URI it
		// chose, which then becomes the crop request's data.
		shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(photo, crop.getData());
	}

	@Test
	public void changeMyProfilePhotoWithACropperThatReturnsNoIntent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		Store.User u = storeUser("cropper@example.com", "secret17", "Crop Per");
		UserProfileActivity profile = openProfile("cropper@example.com", "secret17");
		byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 5, 6, 7, 8, (byte) 0xFF, (byte) 0xD9};
		Intent crop = pickAndCrop(profile, jpeg);
		// The crop result intent is null, so the app has to read the crop's output URI itself.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null); // the cropper wrote its output, with no result intent
		waitUntil("new avatar", () -> u.avatarResourceId != null);
		assertArrayEquals(jpeg, server.store().resources.get(u.avatarResourceId).bytes);
	}

	@Test
	public void searchContactsWithTheAddressBookDenied() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true); // denied once before
		MainActivity main = logIn("user@example.com", "secret1");
		main.findViewById(R.id.navContacts).performClick();
		// Even without the address book, the server's contacts load and can be searched.
		waitUntil("contact list", () -> contactNames(main).contains("Pavel Notes"));
		EditText search = openSearch(main);
		search.setText("fair");
		waitUntil("filtered list", () -> contactNames(main).equals(List.of("Pavel Notes")));
	}

	/** The server refuses the change (the password was changed on another device meanwhile): the card says why and stays. */
	@Test
	public void refusedPasswordChangeIsShown() {
		Store.User u = storeUser("moved@example.com", "secret6", "Moved Pass");
		UserProfileActivity profile = openProfile("moved@example.com", "secret6");
		synchronized (server.store()) {
			// Changed directly in the store, so the password the user types as "old" is no longer
			// the server's.
			u.password = "elsewhere8";
		}
		openPasswordForm(profile);
		((EditText) profile.findViewById(R.id.textOldPassword)).setText("secret6");
		((EditText) profile.findViewById(R.id.textNewPassword1)).setText("better77");
		((EditText) profile.findViewById(R.id.textNewPassword2)).setText("better77");
		ShadowDialog.reset();
		pressAction(profile, R.string.save);
		// The server's refusal is shown as `invalidOldPassword`, the card stays open and the
		// stored password is left as set above.
		assertEquals(profile.getString(R.string.invalidOldPassword), dialogText());
		assertTrue("the card stays open", !profile.isFinishing());
		assertEquals("elsewhere8", u.password);
	}

	/** Opens Anna Smirnova's card while the server answers nothing, taps on it, then lets the server answer: the card shows her. */
	private static void tapBeforeTheContactHasLoaded(java.util.function.Consumer<ContactCardActivity> taps) {
		MainActivity main = openContacts();
		ContactCardActivity card;
		// `waitUntil` runs after the block, once the lock is released; inside it the server could
		// never answer and the card would never load.
		synchronized (server.store()) { // the server answers nothing meanwhile
			card = openCard(main, "Anna Smirnova");
			taps.accept(card);
		}
		waitUntil("card", () -> "Anna Smirnova".equals(formValue(card, R.id.formItemName)));
	}

	@Test
	public void joinBeforeTheContactHasLoaded() {
		// The only check is that the card still loads after the early tap.
		tapBeforeTheContactHasLoaded(card -> card.findViewById(R.id.buttonCenter).performClick());
	}

	@Test
	public void removeBeforeTheContactHasLoaded() {
		tapBeforeTheContactHasLoaded(card -> {
			ShadowDialog.reset();
			shadowOf(card).clickMenuItem(R.id.action_remove);
			// Before the contact loads, remove raises no confirmation dialog.
			assertEquals("no removal asked for yet", null, ShadowDialog.getLatestDialog());
		});
	}

	/** The card is turned while an instant conference is being set up and no subscription is usable: no crash. */
	@Test
	public void rotateWhileAnInstantConferenceFindsNoSubscription() throws InterruptedException {
		ContactCardActivity card = openCard(openContacts(), "Anna Smirnova");
		waitUntil("card", () -> "Anna Smirnova".equals(formValue(card, R.id.formItemName)));
		try {
			synchronized (server.store()) { // the server answers nothing until the card has turned
				// Subscription 1 is set to OFF, so no usable subscription exists. The tap and the
				// card's recreation both happen before the server can answer.
				server.store().subscriptions.get(1L).fields.put("state", "OFF");
				card.findViewById(R.id.buttonCenter).performClick();
				card.recreate();
			}
			// After the lock is released, background work finishes, and idling the main looper
			// delivers the set-up's result to the recreated card. The test passes if nothing
			// throws.
			letBackgroundTasksEnd();
			shadowOf(Looper.getMainLooper()).idle(); // the set-up's result
		} finally {
			synchronized (server.store()) {
				// Restored in `finally` so later tests that share the store find the subscription
				// ON, even when this test fails.
				server.store().subscriptions.get(1L).fields.put("state", "ON");
			}
		}
	}
}
