package su.nornetia.meeting.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import standin.server.Others;
import standin.server.StandInServer;
import standin.server.Store;
import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.session.SessionController;
import su.nornetia.meeting.service.VideoForegroundService;
import su.nornetia.meeting.ui.ConferenceCardActivity;
import su.nornetia.meeting.ui.MainActivity;
import su.nornetia.meeting.ui.PollCardActivity;
import su.nornetia.meeting.ui.RootActivity;
import su.nornetia.meeting.ui.SessionStartActivity;
import su.nornetia.meeting.ui.VideoActivity;
import su.nornetia.meeting.ui.fragment.login.DefaultLoginActivity;
import su.nornetia.meeting.ui.fragment.login.joinEventById.JoinWithGidActivity;
import su.nornetia.meeting.ui.fragment.login.joinEventByUri.JoinWithUriActivity;
import su.nornetia.meeting.util.Locator;

/** Joining events by ID, by link, as a guest, from the lists; starting, returning, questionnaire. */
public class JoinJobsTest extends JobTest {

	/** Joining changes the server's rooms: each test starts from the stand-in's own data. */
	@Before
	public void freshServer() throws Exception {
		// The server field is the base class's static one, so the new instance is also what
		// serverAddress and sessionOf use; its port is read back through server.port() instead of
		// being fixed.
		server.stop();
		server = StandInServer.start(0);
	}

	/** The foreground service a test ran, as the system would. */
	private ServiceController<VideoForegroundService> foregroundService;

	/** Port 443 is held only while a link job runs; the process ends with its services. */
	@After
	public void freeLinkPort() throws Exception {
		// Only returnToARunningConference sets this field. JUnit 4 runs a subclass's @After
		// methods before those of its superclass, so this service is destroyed before the base
		// class stops the comet service and the media.
		if (foregroundService != null) {
			foregroundService.destroy();
		}
		// The base class's @BeforeClass starts a server only when the static field is null, so a
		// server left on 443 would carry on into later test classes; this puts it back on a free
		// port.
		if (server.port() == 443) {
			server.stop();
			server = StandInServer.start(0);
		}
	}

	@Test
	public void enterAnEventFromTheList() {
		// joinFromList grants the permissions, logs in, taps the event's name and waits for
		// SessionStartActivity and then VideoActivity.
		VideoActivity video = joinFromList("user@example.com", "secret1", "Daily stand-up");
		// The screen carries the session id as a string extra, hence String.valueOf before
		// comparing.
		long session = sessionOf(501);
		assertEquals(String.valueOf(session), video.getIntent().getStringExtra("conference_session_id"));
		// The count of one holds because freshServer gave this test a store that nothing else has
		// joined.
		assertEquals(1, Others.inRoom(server, session).size());
	}

	@Test
	public void joinAnEventByItsIdAsLoggedInUser() {
		allowJoinPermissions();
		MainActivity main = logIn("anna@example.com", "secret2");
		// clickMenuItem on the shadow calls the activity's options-item handler with this item id,
		// as a tap in the menu would.
		shadowOf(main).clickMenuItem(R.id.action_join_with_gid);
		JoinWithGidActivity card = next(JoinWithGidActivity.class);
		type(card, R.id.editTextGid, "1000601"); // a room with a guest passcode, which she is invited to: none asked
		// pressAction rebuilds the menu and fails first if the item is disabled.
		pressAction(card, R.string.enter);
		next(SessionStartActivity.class);
		next(VideoActivity.class);
		assertTrue(inRoom(sessionOf(601), "Anna Smirnova"));
		// Reading with a default of 0 means a gid that was never saved fails this assertion.
		assertEquals(1000601L, card.getSharedPreferences(JoinWithGidActivity.JOIN_WITH_GID_PREFERENCES, 0).getLong("gid", 0));
	}

	@Test
	public void joinAnEventByItsIdAsGuest() {
		allowJoinPermissions();
		DefaultLoginActivity login = openLoginScreen();
		// The form's views are created after the tab switch, so openJoinByIdForm waits until the
		// guest radio exists.
		openJoinByIdForm(login);
		typeServer(login);
		type(login, R.id.editTextGid, "1000601");
		type(login, R.id.editTextGuestName, "Visitor");
		// The same button serves both steps: the first press submits the ID and name, and the
		// passcode field only shows after the server's answer, hence the wait.
		login.findViewById(R.id.buttonLoginOrNext).performClick();
		waitUntil("the passcode step", () -> login.findViewById(R.id.editTextGidPasscode).isShown());
		type(login, R.id.editTextGidPasscode, "4321");
		login.findViewById(R.id.buttonLoginOrNext).performClick();
		// next drops any other started activity it meets while polling, so only the start of
		// VideoActivity is checked here.
		next(VideoActivity.class);
		assertTrue(inRoom(sessionOf(601), "Visitor"));
	}

	@Test
	public void joinAnEventByIdAsRegisteredUserFromTheLoginScreen() {
		allowJoinPermissions();
		DefaultLoginActivity login = openLoginScreen();
		openJoinByIdForm(login);
		// Choosing the organizer option brings up the e-mail and password fields; type then waits
		// for each one to be shown before typing.
		login.findViewById(R.id.radioJoinAsOrganizer).performClick();
		typeServer(login);
		type(login, R.id.editTextOrganizerEmail, "anna@example.com");
		type(login, R.id.editTextOrganizerPassword, "secret2");
		type(login, R.id.editTextGid, "1000501");
		login.findViewById(R.id.buttonLoginOrNext).performClick();
		next(VideoActivity.class);
		assertTrue(inRoom(sessionOf(501), "Anna Smirnova"));
	}

	@Test
	public void joinFromAnInvitationLink() {
		// This has to come first: the link below has no port, so the app looks for the server on
		// 443.
		serveOnLinkPort();
		allowJoinPermissions();
		// The app is already logged in, so the link screen offers entry as that user rather than
		// the sign-in.
		logIn("anna@example.com", "secret2");
		JoinWithUriActivity link = openLink("https://127.0.0.1/#join:tsys501");
		// The name is filled in once the app has fetched the event behind the link; waiting for it
		// means Enter acts on a loaded event.
		waitUntil("the event's name", () -> "Daily stand-up".contentEquals(((TextView) link.findViewById(R.id.textName)).getText()));
		link.findViewById(R.id.buttonEnter).performClick();
		next(VideoActivity.class);
		assertTrue(inRoom(sessionOf(501), "Anna Smirnova"));
	}

	@Test
	public void joinFromAnInvitationLinkAsGuest() {
		serveOnLinkPort();
		allowJoinPermissions();
		Others.start(server, sessionOf(502)); // an event without guests: its link offers only the sign-in
		JoinWithUriActivity closed = openLink("https://127.0.0.1/#join:tsys502");
		waitUntil("the event's name", () -> "Planning meeting".contentEquals(((TextView) closed.findViewById(R.id.textName)).getText()));
		closed.findViewById(R.id.buttonEnter).performClick();
		// No one is logged in, so Enter on a link to an event without guests leads to the sign-in
		// screen.
		DefaultLoginActivity signIn = next(DefaultLoginActivity.class);
		waitUntil("the sign-in form", () -> signIn.findViewById(R.id.editTextOrganizerEmail) != null);
		// The segmented choice between guest and sign-in stays hidden, as this event takes no
		// guests.
		assertFalse(signIn.findViewById(R.id.containerSegmentedRadio).isShown());

		// A second link in the same test, this time to an event that admits guests.
		JoinWithUriActivity link = openLink("https://127.0.0.1/#join:tsys501");
		waitUntil("the event's name", () -> "Daily stand-up".contentEquals(((TextView) link.findViewById(R.id.textName)).getText()));
		link.findViewById(R.id.buttonEnter).performClick();
		DefaultLoginActivity login = next(DefaultLoginActivity.class);
		// Only the guest name is typed: no server is entered, as the app takes it from the link's
		// host.
		type(login, R.id.editTextGuestName, "Visitor");
		login.findViewById(R.id.buttonLoginOrNext).performClick();
		next(VideoActivity.class);
		assertTrue(inRoom(sessionOf(501), "Visitor"));
	}

	@Test
	public void joinFromALinkWithASessionToken() {
		serveOnLinkPort();
		allowJoinPermissions();
		String sid;
		synchronized (server.store()) {
			// The session is created straight in the store for user id 102, the id
			// PushAndBackgroundJobsTest calls ANNA; no login happens in the app, so its identity
			// comes only from the token in the link's query.
			sid = server.store().newSession(102L, "127.0.0.1").token;
		}
		JoinWithUriActivity link = openLink("https://127.0.0.1/?sid=" + sid + "&userSessionId=" + sid + "#join:sys501");
		// textUserName shows whose session the link carries, which proves the token was accepted.
		waitUntil("whose session it is", () -> "Anna Smirnova".contentEquals(((TextView) link.findViewById(R.id.textUserName)).getText()));
		link.findViewById(R.id.buttonEnter).performClick();
		next(VideoActivity.class);
		assertTrue(inRoom(sessionOf(501), "Anna Smirnova"));
	}

	@Test
	public void aLinkToAStoppedEventOpensTheLoginScreenWithTheReason() {
		serveOnLinkPort();
		// Nothing is logged in and nothing is tapped: the link alone is expected to land on the
		// login screen, and dialogText waits for the reason.
		openLink("https://127.0.0.1/#join:tsys504");
		DefaultLoginActivity login = next(DefaultLoginActivity.class);
		assertEquals(login.getString(R.string.eventStopped), dialogText());
	}

	@Test
	public void startAPlannedEvent() {
		Store.ConfSession planned;
		synchronized (server.store()) { // the organiser moved it to ten minutes from now
			planned = server.store().currentSessionOf(502);
			// 10 * 60000 ms is 600000 ms, ten minutes, within the half hour before the start when
			// the start button is shown.
			planned.start = System.currentTimeMillis() + 10 * 60000;
			// The conference's start is set to the same value as its current session's, so the
			// list and the card agree.
			server.store().conferences.get(502L).start = planned.start;
		}
		allowJoinPermissions();
		MainActivity main = logIn("user@example.com", "secret1");
		clickText(main, "Planning meeting");
		ConferenceCardActivity card = next(ConferenceCardActivity.class);
		clickText(card, card.getString(R.string.start_conference));
		// The card finishes and sends the main screen an intent; toTop delivers it to the existing
		// MainActivity, which then starts the join.
		toTop(main);
		next(SessionStartActivity.class);
		next(VideoActivity.class);
		// planned is the store's own object, so its state reads what the server set during the
		// join.
		assertEquals("ACTIVE", planned.state);
		assertTrue(inRoom(planned.id, "Ivan Petrov"));
	}

	@Test
	public void returnToARunningConference() {
		VideoActivity video = joinFromList("user@example.com", "secret1", "Daily stand-up");
		Intent foreground;
		// getNextStartedService removes each intent it returns, so the loop discards the other
		// services the app started until it reaches the foreground one.
		do {
			foreground = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!VideoForegroundService.class.getName().equals(foreground.getComponent().getClassName()));
		// Kept in the field so that freeLinkPort destroys it after the test.
		foregroundService = Robolectric.buildService(VideoForegroundService.class, foreground).create().startCommand(0, 1);
		// A second launch from the launcher, as the user reopening the app, is expected to lead
		// straight back to the running conference.
		launch();
		VideoActivity back = next(VideoActivity.class);
		assertEquals(video.getIntent().getStringExtra("conference_session_id"), back.getIntent().getStringExtra("conference_session_id"));
		assertTrue(inRoom(sessionOf(501), "Ivan Petrov"));
	}

	@Test
	public void answerTheEntryQuestionnaireBeforeJoining() {
		Others.addQuestion(server, 501, "Are you ready?", "LIST", true, "Yes", "No");
		allowJoinPermissions();
		MainActivity main = logIn("anna@example.com", "secret2");
		clickText(main, "Daily stand-up");
		SessionStartActivity start = next(SessionStartActivity.class);
		// The app asks first whether to fill in the questionnaire; the positive button opens it.
		assertEquals(start.getString(R.string.questionnaireAlertMessage), dialogText());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		PollCardActivity poll = next(PollCardActivity.class);
		// This findText is the boolean helper below, matching a shown text exactly.
		waitUntil("the question", () -> findText(poll, "Are you ready?"));
		assertFalse(action(poll, R.string.finish).isEnabled()); // a required question
		clickText(poll, "Yes");
		pressAction(poll, R.string.finish);
		next(SessionStartActivity.class);
		next(VideoActivity.class);
		assertTrue(inRoom(sessionOf(501), "Anna Smirnova"));
	}

	@Test
	public void anEmptyOrUnknownEventIdIsRefused() {
		MainActivity main = logIn("anna@example.com", "secret2");
		shadowOf(main).clickMenuItem(R.id.action_join_with_gid);
		JoinWithGidActivity card = next(JoinWithGidActivity.class);
		// action rebuilds the menu on each call, so its enabled state follows the text typed just
		// before.
		type(card, R.id.editTextGid, "");
		assertFalse(action(card, R.string.enter).isEnabled());
		type(card, R.id.editTextGid, "1000999");
		pressAction(card, R.string.enter);
		assertEquals(card.getString(R.string.invalidGidMessage), dialogText());
	}

	@Test
	public void aPasscodeMustHaveFourToEightDigitsAndBeRight() {
		allowJoinPermissions();
		MainActivity main = logIn("boris@example.com", "secret3");
		shadowOf(main).clickMenuItem(R.id.action_join_with_gid);
		JoinWithGidActivity card = next(JoinWithGidActivity.class);
		type(card, R.id.editTextGid, "1000601");
		pressAction(card, R.string.enter);
		// Nine digits, one more than the eight allowed, gives the format error naming the password
		// field.
		type(card, R.id.editTextGidPasscode, "123456789");
		pressAction(card, R.string.enter);
		assertEquals(card.getString(R.string.errWrongFormat, card.getString(R.string.password)), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		// Four digits pass the format check, so this error is the server's answer to a wrong code.
		type(card, R.id.editTextGidPasscode, "9999");
		pressAction(card, R.string.enter);
		assertEquals(card.getString(R.string.soapErrorTicketInvalidPasscode), dialogText());
		ShadowDialog.getLatestDialog().dismiss();
		type(card, R.id.editTextGidPasscode, "4321");
		pressAction(card, R.string.enter);
		next(SessionStartActivity.class);
		next(VideoActivity.class);
		assertTrue(inRoom(sessionOf(601), "Boris Orlov"));
	}

	@Test
	@Config(qualifiers = "w360dp-h1400dp") // tall enough for the card's participant list
	public void theStartButtonShowsOnlyHalfAnHourBeforeTheStart() {
		MainActivity main = logIn("user@example.com", "secret1");
		clickText(main, "Planning meeting"); // tomorrow
		ConferenceCardActivity card = next(ConferenceCardActivity.class);
		waitUntil("the participants", () -> findText(card, "Anna Smirnova"));
		// Waiting for the participants first means the card has loaded before the button's
		// visibility is checked.
		assertFalse(card.findViewById(R.id.buttonStartEvent).isShown());
	}

	@Test
	public void aDeniedPermissionIsExplainedAndNothingIsJoined() {
		// The permissions are not granted here and the rationale flag is set for the camera, so
		// the start screen explains the need instead of joining.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setShouldShowRequestPermissionRationale(android.Manifest.permission.CAMERA, true);
		MainActivity main = logIn("user@example.com", "secret1");
		clickText(main, "Daily stand-up");
		SessionStartActivity start = next(SessionStartActivity.class);
		assertEquals(start.getString(R.string.permissionNeeded, android.Manifest.permission.CAMERA), dialogText());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitUntil("the screen to close", start::isFinishing);
		// After the neutral button, the screen closes and the room on the server stays empty.
		assertTrue(Others.inRoom(server, sessionOf(501)).isEmpty());
	}

	@Test
	public void aFailedJoinShowsTheReasonAndLeaves() {
		allowJoinPermissions();
		MainActivity main = logIn("anna@example.com", "secret2");
		clickText(main, "Daily stand-up");
		Others.stop(server, sessionOf(501)); // the moderator ends it meanwhile
		SessionStartActivity start = next(SessionStartActivity.class);
		assertEquals(start.getString(R.string.joinErrorConferenceSessionAlreadyStopped), dialogText());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil("the screen to close", start::isFinishing);
		// Besides the closed screen, the session controller must have fallen back to IDLE so that
		// a later join can start anew.
		assertEquals(SessionController.State.IDLE, Locator.locate(SessionController.class).getStateType());
	}

	/** Whether a view of the activity shows this text. */
	private static boolean findText(Activity a, String text) {
		// Searching from the decor view covers the whole window, including dialogs' parents and
		// the action bar.
		return containsText(a.getWindow().getDecorView(), text);
	}

	private static boolean containsText(View v, String text) {
		// A shown text view decides the match by itself, with an exact comparison; hidden views
		// and their children are skipped.
		if (v instanceof TextView && v.isShown()) {
			return text.contentEquals(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (containsText(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** A screen below finishes its top: the activity under it gets the SINGLE_TOP intent sent to it. */
	private static void toTop(Activity below) {
		// A one-element array lets the lambda hand the intent back, since a lambda cannot assign a
		// local variable.
		Intent[] sent = new Intent[1];
		waitUntil("an intent for " + below.getClass().getSimpleName(), () -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(below.getClass().getName())) {
					sent[0] = i;
					return true;
				}
			}
			return false;
		});
		// Delivering through callActivityOnNewIntent calls onNewIntent on the existing instance,
		// as the system does for a SINGLE_TOP intent, instead of building a new activity.
		InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(below, sent[0]);
	}

	/**
	 * Links carry no port (the app joins on the link's host at port 443), so the stand-in serves
	 * on 443 for the link jobs.
	 */
	private static void serveOnLinkPort() {
		// The old server is stopped first and replaced in the shared static field. Binding a port
		// below 1024 can fail where such ports need privileges or are in use, so the failure is
		// reported as an AssertionError that names the need.
		server.stop();
		try {
			server = StandInServer.start(443);
		} catch (Exception e) {
			throw new AssertionError("the link jobs need port 443 of 127.0.0.1", e);
		}
	}

	/** A link tapped in another app: a VIEW intent to the launcher activity. */
	private static JoinWithUriActivity openLink(String uri) {
		// setup runs the launcher activity through its start, after which it is expected to start
		// JoinWithUriActivity.
		Robolectric.buildActivity(RootActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup();
		return next(JoinWithUriActivity.class);
	}

	/** The login screen's "enter via ID" tab. */
	private static void openJoinByIdForm(Activity login) {
		login.findViewById(R.id.radioTabEnterViaId).performClick();
		waitUntil("the join-by-ID form", () -> login.findViewById(R.id.radioJoinAsGuest) != null);
	}

	/** Types into the field with this id, waiting for it to be shown. */
	private static void type(Activity a, int id, String text) {
		// Fields can appear only after a later step, so the wait needs both a view and its being
		// shown; the entry name makes a timeout message readable.
		waitUntil("field " + a.getResources().getResourceEntryName(id), () -> a.findViewById(id) != null && a.findViewById(id).isShown());
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the stand-in's address into the server field of the screen's form. */
	private static void typeServer(Activity a) {
		// The lookup is scoped to containerForm, so it finds the server field of the form on
		// screen.
		View server = a.findViewById(R.id.containerForm).findViewById(R.id.suggestionsServer);
		((EditText) server.findViewById(R.id.editTextLight)).setText(serverAddress());
	}

	/** Presses the card's action-bar button with this text, as a tap on it would. */
	private static void pressAction(Activity card, int text) {
		MenuItem item = action(card, text);
		// Calling onOptionsItemSelected directly ignores the item's enabled state, so the check
		// has to be made here.
		assertTrue("action disabled: " + card.getString(text), item.isEnabled());
		card.onOptionsItemSelected(item);
	}

	/** The card's action-bar button with this text. */
	private static MenuItem action(Activity card, int text) {
		// A fresh RoboMenu per call, filled by the activity's own onCreateOptionsMenu, reflects
		// the activity's current state.
		RoboMenu menu = new RoboMenu(card);
		card.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			// Items are matched by title against the string of the given resource id; the first
			// match wins.
			if (card.getString(text).equals(String.valueOf(menu.getItem(i).getTitle()))) {
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no action " + card.getString(text));
	}

	/** Whether someone of this name is in the session's live room on the server. */
	private static boolean inRoom(long sessionId, String name) {
		synchronized (server.store()) {
			// Matches by display name among the live participants of the session with this id.
			return server.store().confSessions.get(sessionId).live.stream().anyMatch(p -> name.equals(p.name));
		}
	}
}
