package su.nornetia.meeting.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import standin.server.NotificationOps;
import standin.server.Store;
import standin.server.UserOps;
import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.service.Comet;
import su.nornetia.meeting.service.CometService;
import su.nornetia.meeting.service.NotificationService;
import su.nornetia.meeting.service.VideoForegroundService;
import su.nornetia.meeting.ui.MainActivity;
import su.nornetia.meeting.ui.RootActivity;
import su.nornetia.meeting.ui.SessionStartActivity;
import su.nornetia.meeting.ui.VideoActivity;
import su.nornetia.meeting.ui.fragment.login.DefaultLoginActivity;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.XML;
import su.nornetia.meeting.util.clientServerApiCheck.ClientServerApiCheckResult;
import su.nornetia.meeting.util.clientServerApiCheck.ClientServerApiChecker;
import su.nornetia.meeting.util.VersionNew;

/**
 * Push notifications, the comet channel, SMS confirmation, licence and maintenance
 * notices, the conference in the background, the version check. The update prompt is switched
 * off by the code itself and the debug console is opened by nothing, so neither has a test.
 */
public class PushAndBackgroundJobsTest extends JobTest {

	private static final long USER = 101, ANNA = 102;

	private final SystemService<CometService> comet = new SystemService<>(CometService.class);
	private final SystemService<VideoForegroundService> foreground = new SystemService<>(VideoForegroundService.class);

	/** Notifications this test added to the shared stand-in server. */
	private final List<Long> added = new ArrayList<>();

	/**
	 * Ends what outlives a test: the comet thread, the conference kept for RootActivity to restore,
	 * and the notifications added to the server.
	 */
	@After
	public void cleanUp() {
		// Only services that were actually built have a controller, so a test that never delivered
		// to one skips its stop.
		if (comet.controller != null)
			comet.controller.withIntent(new Intent(CometService.ACTION_STOP)).startCommand(0, 999);
		if (foreground.controller != null)
			foreground.controller.withIntent(new Intent(VideoForegroundService.ACTION_STOP)).startCommand(0, 999);
		synchronized (server.store()) {
			server.store().notifications.keySet().removeAll(added);
		}
	}

	@Test
	public void beToldAboutAnInvitation() throws Exception {
		// Keeping the controller lets the test drive the activity's lifecycle instead of only
		// holding the activity.
		ActivityController<MainActivity> main = logInKeepingController();
		main.pause().stop(); // the app goes to the background: no screen to show a dialog

		pushArrives("401"); // Boris's contact request (data.xml)

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls until the manager holds at least one notification; get(0) then takes the first
		// posted.
		waitUntil("a system notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("GLOBAL_NOTIFICATION_CHANNEL_ID", n.getChannelId());
		assertEquals("Boris Orlov wants to add you to contacts", shadowOf(n).getContentText().toString());

		// Sending the content intent records a started activity, which next then builds.
		n.contentIntent.send(); // the user taps it
		next(MainActivity.class);
		assertEquals("Boris Orlov wants to add you to contacts", dialogText());
		// The dialog offers accepting the request as its positive button.
		assertEquals(text(R.string.accept), ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void enterAnInvitedEventFromTheNotificationDialog() {
		// The helper logs in, stores an invitation, hands its id to the app and checks the dialog.
		Store.ConfSession s = inviteToRunningSessionAndShowDialog();
		VideoActivity video = enter(s);
		assertEquals(s.name, video.getTitle().toString());
		// Leaving takes the user out of the shared server's room again.
		leave(video, s);
	}

	@Test
	public void enterAnInvitedEventThatHasStoppedMeanwhileShowsAMessage() {
		Store.ConfSession s = inviteToRunningSessionAndShowDialog();
		synchronized (server.store()) {
			// Changed under the store's lock, and set back to ACTIVE in finally, as the next tests
			// use the same session.
			s.state = "STOPPED";
		}
		try {
			press(DialogInterface.BUTTON_POSITIVE); // "Enter"
			// dialogText waits for any showing dialog, which may still be the invitation; the
			// outer wait repeats until the latest one carries the message.
			waitUntil("the message", () -> text(R.string.conferenceAlreadyStopped).equals(dialogText()));
		} finally {
			synchronized (server.store()) {
				s.state = "ACTIVE";
			}
		}
	}

	@Test
	public void registerOrUnregisterThisDeviceForPush() {
		MainActivity main = logIn("user@example.com", "secret1");
		// this installation's token (an earlier test's late registration may also stand on the server)
		String[] device = new String[1];
		// The token comes from the app's own preferences; Long.valueOf(USER).equals also copes
		// with a token the server has not stored, where get returns null.
		waitUntil("this device registered", () -> {
			device[0] = main.getSharedPreferences("gcm", Context.MODE_PRIVATE).getString("device_token", null);
			synchronized (server.store()) {
				return device[0] != null && Long.valueOf(USER).equals(server.store().devices.get(device[0]));
			}
		});

		// Logging out is expected to remove this token from the server's device map.
		main.findViewById(R.id.navLogout).performClick();
		next(DefaultLoginActivity.class);
		waitUntil("this device unregistered", () -> !server.store().devices.containsKey(device[0]));
	}

	@Test
	public void liveUpdatesFromTheServer() {
		MainActivity main = logIn("user@example.com", "secret1");
		// deliver waits for the app to ask for CometService and runs it, so the server's pushes
		// reach the app.
		comet.deliver();
		// s is the store's own object, so renaming it changes what the server answers.
		Store.ConfSession s = server.store().currentSessionOf(501);
		waitUntil("the events list", () -> shows(main, s.name));

		String name = s.name;
		synchronized (server.store()) {
			// The rename and the push happen under one lock, so the new name is in the store by
			// the time the change message is pushed.
			s.name = "Stand-up, moved";
			server.push("user@example.com", "<conference_session_changed><conferenceSessionId><id>" + s.id
					+ "</id></conferenceSessionId></conference_session_changed>");
		}
		try {
			waitUntil("the renamed event on the list", () -> shows(main, "Stand-up, moved"));
		} finally {
			synchronized (server.store()) {
				s.name = name;
			}
		}
	}

	@Test
	public void forcedLogoutFromTheServer() {
		logIn("user@example.com", "secret1");
		comet.deliver();
		// Checking that the password is saved first makes its later absence show that the logout
		// removed it.
		waitUntil("the password saved", () -> credentials().contains("password"));
		String token = Locator.locate(Api.class).getSessionToken();

		// The app ends its process with System.exit, which would end the test JVM; ProcessEnd
		// turns it into an exception and notes the call, and the previous manager is put back in
		// finally.
		SecurityManager before = System.getSecurityManager();
		ProcessEnd end = new ProcessEnd();
		System.setSecurityManager(end);
		try {
			// to this session alone: the comet thread of an earlier test may still read its own until the next heartbeat
			server.pushToken(token, "<logout_request/>");
			waitUntil("the app ending its process", () -> end.called);
		} finally {
			System.setSecurityManager(before);
		}
		assertFalse(credentials().contains("password"));
		// The server's record of the session is expected to be marked as no longer alive.
		assertFalse("the server session ended", server.store().sessions.get(token).alive);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		// Scans every scheduled alarm and keeps the last one whose saved intent targets
		// RootActivity.
		Intent restart = null;
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms())
			if (a.operation != null && shadowOf(a.operation).getSavedIntent().getComponent() != null
					&& RootActivity.class.getName().equals(shadowOf(a.operation).getSavedIntent().getComponent().getClassName()))
				restart = shadowOf(a.operation).getSavedIntent();
		assertNotNull("the app restarts through the launcher", restart);
	}

	@Test
	public void confirmSendingPaidSmsNotifications() {
		logIn("user@example.com", "secret1");
		comet.deliver();
		synchronized (server.store()) {
			// The dialog below is not triggered by the test; it waits for the app to react to the
			// stored SMS request.
			NotificationOps.delaySms(server.store(), USER, 2, "+79001112233", "+79005550000");
		}
		assertEquals("4 SMS will be sent. Continue?", dialogText());
		// The dialog cannot be dismissed without choosing.
		assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelable());

		press(DialogInterface.BUTTON_POSITIVE); // "Continue"
		waitUntil("the SMS sent", () -> server.store().delayedSms.values().stream().allMatch(d -> "SENT".equals(d.state)));
	}

	@Test
	public void seeALicenceExpiryNotice() {
		Store.License l = server.store().license; // the domain's licence, valid well past today
		long notAfter = l.notAfter;
		l.notAfter = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(20); // now it ends in 20 days
		try {
			logIn("user@example.com", "secret1");
			// Only the prefix is compared, as the date that follows is computed from the current
			// time.
			assertTrue(dialogText().startsWith("The license expires on "));
			press(DialogInterface.BUTTON_POSITIVE); // "Contact administrator"
			// Pressing the button is expected to start a mail intent to the domain's support
			// address.
			Intent mail = shadowOf(app()).getNextStartedActivity();
			assertEquals("message/rfc822", mail.getType());
			assertEquals("support@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		} finally {
			// Put back in finally, as the licence belongs to the shared server.
			l.notAfter = notAfter;
		}
	}

	@Test
	public void keepAConferenceRunningInTheBackground() {
		Store.ConfSession s = inviteToRunningSessionAndShowDialog();
		VideoActivity video = enter(s);

		// deliver waits for the app to start the foreground service, creates it, and hands it each
		// start intent so far.
		VideoForegroundService service = foreground.deliver();
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("VIDEO_FOREGROUND_SERVICE_NOTIFICATION_CHANNEL_ID", n.getChannelId());
		// Tapping the notification must reopen the conference screen for the same session id.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(VideoActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals(String.valueOf(s.id), tap.getStringExtra("conference_session_id"));

		leave(video, s);
		// The second deliver hands the service the intents sent while leaving, after which it must
		// have left the foreground.
		foreground.deliver();
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void beBlockedWhenClientAndServerVersionsDoNotMatch() {
		// The server reports an API version the client refuses; the finally block puts the
		// previous value back.
		server.store().mobileApiVersion = "5.0.0";
		try {
			typeCredentialsAndLogIn(openLoginScreen(), "user@example.com", "secret1");
			assertEquals(text(R.string.clientIsTooOld), dialogText());
		} finally {
			server.store().mobileApiVersion = "4.1.0";
		}
		Intent started;
		// getNextStartedActivity removes each intent, so the loop checks every activity started so
		// far and none may be the main screen.
		while ((started = shadowOf(app()).getNextStartedActivity()) != null)
			assertFalse(started.getComponent() != null && MainActivity.class.getName().equals(started.getComponent().getClassName()));
	}

	// ------------------------------------------------------------- rules the jobs rest on

	@Test
	public void cometMessagesAreNamedFromPredefinedAndBulkElements() {
		// One predefined element and one bulk event are expected to become messages; the unknown
		// element and the untyped bulk child are dropped, and the sequence number is not a
		// message.
		Comet c = new Comet(new XML("<numberedMessage xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<sequenceNumber>1</sequenceNumber><ns2:chat_message/><unknown_element/>"
				+ "<bulk><events xsi:type=\"needRefreshEvent\"/><other/></bulk></numberedMessage>"));
		List<String> names = new ArrayList<>();
		for (Comet.Message m : c.getMessages())
			names.add(m.getName());
		assertEquals(List.of("chatMessageEvent", "needRefreshEvent"), names);
		// A document with no messages in it gives an empty list.
		assertTrue(new Comet(new XML("<ping/>")).getMessages().isEmpty());
	}

	@Test
	public void serverAskingForRefreshMakesTheAppLogInAgain() {
		logIn("user@example.com", "secret1");
		comet.deliver();
		// starts counts start intents sent so far, so a larger count later means the app started
		// the comet channel again after the refresh request.
		int before = comet.starts();
		server.push("user@example.com", "<bulk><events xsi:type=\"needRefreshEvent\"/></bulk>");
		waitUntil("the app logged in again, listening", () -> comet.starts() > before
				&& Locator.locate(Api.class).getState() == Api.StateType.LOGGED_IN);
	}

	@Test
	public void serverEndingTheSessionMakesTheAppLogInAgain() {
		MainActivity main = logIn("anna@example.com", "secret2");
		Api api = Locator.locate(Api.class);
		// twice: the second time, the main screen's requests after the new login are still out
		for (int i = 0; i < 2; i++) {
			// Each round runs the comet service again, since the new login starts it with new
			// intents.
			comet.deliver();
			String ended = api.getSessionToken();
			synchronized (server.store()) {
				UserOps.end(server.store().sessions.get(ended)); // the comet channel then gets 403
			}
			// The ended session is no longer alive, so a live session for ANNA under the app's
			// current token must be a new one.
			waitUntil("a new session of Anna", () -> {
				synchronized (server.store()) {
					Store.UserSession s = server.store().sessions.get(api.getSessionToken());
					return api.getState() == Api.StateType.LOGGED_IN && s != null && s.alive && Long.valueOf(ANNA).equals(s.userId);
				}
			});
		}
		// The main screen stays open through both new logins.
		assertFalse(main.isFinishing());
	}

	@Test
	public void maintenanceNoticeIsShownOncePerUser() {
		Store.Broadcast b = new Store.Broadcast();
		b.id = "m1";
		b.text.put("EN", "Maintenance tonight");
		b.text.put("RU", "Профилактика");
		server.store().broadcast = b;
		try {
			MainActivity main = logIn("user@example.com", "secret1");
			assertEquals("Maintenance tonight", dialogText());
			// The neutral button closes the notice, then the user logs out.
			press(DialogInterface.BUTTON_NEUTRAL);
			main.findViewById(R.id.navLogout).performClick();

			// Clearing the recorded dialogs means the check below sees only dialogs shown during
			// the second login.
			ShadowDialog.reset();
			typeCredentialsAndLogIn(next(DefaultLoginActivity.class), "user@example.com", "secret1");
			next(MainActivity.class);
			assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server.store().broadcast = null;
		}
	}

	// ------------------------------------------------------------- helpers

	/** Logs in with user@example.com; the main screen's controller, to send the app to the background. */
	private static ActivityController<MainActivity> logInKeepingController() {
		typeCredentialsAndLogIn(openLoginScreen(), "user@example.com", "secret1");
		Intent[] found = new Intent[1];
		// Like next, but the intent is kept so the ActivityController itself can be returned;
		// within one batch the last matching intent is kept.
		waitUntil("start of MainActivity", () -> {
			Intent i;
			while ((i = shadowOf(app()).getNextStartedActivity()) != null)
				if (i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName()))
					found[0] = i;
			return found[0] != null;
		});
		return Robolectric.buildActivity(MainActivity.class, found[0]).setup();
	}

	/**
	 * Anna invites the user to the running session of conference 501 while the main screen is in
	 * front; the push arrives and the dialog shows.
	 */
	private Store.ConfSession inviteToRunningSessionAndShowDialog() {
		logIn("user@example.com", "secret1");
		Store.ConfSession s;
		Store.Notification n = new Store.Notification();
		// The invitation is built in the store under its lock with a fresh id from nextId, for the
		// logged-in user, with ANNA as sender and the current session of conference 501.
		synchronized (server.store()) {
			s = server.store().currentSessionOf(501);
			n.id = server.store().nextId();
			n.userId = USER;
			n.kind = "mobileConferenceSessionInvitationDTO";
			n.sourceUserId = ANNA;
			n.conferenceId = 501L;
			n.conferenceSessionId = s.id;
			n.created = System.currentTimeMillis();
			server.store().notifications.put(n.id, n);
		}
		// Recorded so that cleanUp removes it from the shared store.
		added.add(n.id);
		pushArrives(String.valueOf(n.id));
		assertEquals("Anna Smirnova invites you to the event \"" + s.name + "\"", dialogText());
		return s;
	}

	/** Presses "Enter" in the invitation dialog and goes through the join to the conference screen. */
	private static VideoActivity enter(Store.ConfSession s) {
		press(DialogInterface.BUTTON_POSITIVE); // "Enter"
		// Granted after pressing Enter but before next builds SessionStartActivity, so the
		// permissions are in place when that screen starts.
		allowJoinPermissions();
		next(SessionStartActivity.class);
		// The user is live on the server before the conference screen is built.
		waitUntil("the user in the session", () -> isLive(s, USER));
		return next(VideoActivity.class);
	}

	/** Leaves the conference with Back (confirming when asked), so that the shared server is as before. */
	private static void leave(VideoActivity video, Store.ConfSession s) {
		video.onBackPressed();
		// Idling the main looper lets a confirmation dialog appear before it is looked for.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The confirmation is pressed only if it is the dialog shown; otherwise Back alone is
		// expected to leave.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& text(R.string.leaveSessionConfirmText).equals(dialogText()))
			press(DialogInterface.BUTTON_POSITIVE);
		waitUntil("the user out of the session", () -> !isLive(s, USER));
	}

	/** The push service hands the app a notification id: the app's NotificationService starts. */
	private static void pushArrives(String notificationId) {
		// The notification id is passed as a string extra, as the push service would hand it over.
		Intent push = new Intent(app(), NotificationService.class).putExtra(NotificationService.EXTRA_NOTIFICATION_ID, notificationId);
		Robolectric.buildService(NotificationService.class, push).create().startCommand(0, 1);
	}

	private static boolean isLive(Store.ConfSession s, long userId) {
		synchronized (server.store()) {
			// Guests may have no profile id; the null check comes first because comparing with the
			// long unboxes profileId.
			for (Store.Participant p : s.live)
				if (p.profileId != null && p.profileId == userId)
					return true;
		}
		return false;
	}

	private static android.content.SharedPreferences credentialsPrefs() {
		return app().getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	private static java.util.Set<String> credentials() {
		// Only the key names matter to the tests, which check whether "password" is among them.
		return credentialsPrefs().getAll().keySet();
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static String text(int id) {
		return app().getString(id);
	}

	/** Presses a button of the dialog shown last. */
	private static void press(int which) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
		// Idling after the click runs what the button posted to the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** Whether a visible text view of the screen contains this text. */
	private static boolean shows(Activity a, String text) {
		return shows(a.getWindow().getDecorView(), text);
	}

	private static boolean shows(View v, String text) {
		// Unlike the exact match in JoinJobsTest, a shown text view matches when its text contains
		// the given text.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/** Blocks System.exit (the end of the process) and notes that it was asked for. */
	private static final class ProcessEnd extends SecurityManager {
		/**
		 * Written by whichever thread calls System.exit and read by the test thread in waitUntil,
		 * hence volatile.
		 */
		volatile boolean called;

		@Override
		public void checkExit(int status) {
			called = true;
			// Throwing makes System.exit fail in the calling thread instead of ending the JVM.
			throw new SecurityException("process end");
		}

		/**
		 * The empty checks allow every other permission, including putting the previous security
		 * manager back in the finally block.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}

		@Override
		public void checkPermission(Permission perm, Object context) {
		}
	}

	/**
	 * A service of the app run as the system would: created on the first intent the app sends
	 * with startService, then handed each later one.
	 */
	private static final class SystemService<T extends Service> {
		private final Class<T> cls;
		ServiceController<T> controller;
		/**
		 * How many of the sent intents have already been handed to the service, so each deliver
		 * hands on only the new ones.
		 */
		private int delivered;

		SystemService(Class<T> cls) {
			this.cls = cls;
		}

		T deliver() {
			// Waits until at least one intent beyond those already delivered has been sent.
			waitUntil("a start of " + cls.getSimpleName(), () -> sent().size() > delivered);
			List<Intent> sent = sent();
			// The first intent creates the service and every intent gets a start id of its index
			// plus one: after two intents were delivered with ids 1 and 2, a third is delivered
			// with id 3.
			for (; delivered < sent.size(); delivered++) {
				if (controller == null)
					controller = Robolectric.buildService(cls, sent.get(delivered)).create();
				controller.withIntent(sent.get(delivered)).startCommand(0, delivered + 1);
			}
			return controller.get();
		}

		/** How many start requests the app has sent. */
		int starts() {
			// Counts intents with CometService's start action; it is called only on the comet
			// service's wrapper.
			int n = 0;
			for (Intent i : sent())
				if (CometService.ACTION_START.equals(i.getAction()))
					n++;
			return n;
		}

		private List<Intent> sent() {
			List<Intent> r = new ArrayList<>();
			// Filtered by component on each call; delivered indexes into this list, so it relies
			// on the list growing in order.
			for (Intent i : shadowOf(app()).getAllStartedServices())
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
					r.add(i);
			return r;
		}
	}

	@Test
	public void enterAnInvitedEventThatWasDeletedMeanwhileShowsAMessage() {
		Store.ConfSession s = inviteToRunningSessionAndShowDialog();
		synchronized (server.store()) {
			// Marked deleted under the store's lock, and set back in finally for the tests that
			// follow.
			s.deleted = true;
		}
		try {
			press(DialogInterface.BUTTON_POSITIVE); // "Enter": the server no longer knows the session
			waitUntil("the message", () -> text(R.string.couldNotFetchConferenceInfo).equals(dialogText()));
		} finally {
			synchronized (server.store()) {
				s.deleted = false;
			}
		}
	}
}
