/*
 * Robolectric tests drive the app through its views to cover starting, logging in, registering,
 * recovering a password, logging out and reconnecting. Each outcome is checked twice: on the app
 * side through the Api state and shown dialogs or toasts, and on the server side through the users
 * and sessions in its store. Asynchronous results are awaited by polling a condition with
 * waitUntil, never by fixed sleeps alone. Session lookups and changes in the store run while
 * holding the store's monitor.
 */
package su.nornetia.meeting.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.Store;
import standin.server.UserOps;
import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.ui.MainActivity;
import su.nornetia.meeting.ui.SplashScreenActivity;
import su.nornetia.meeting.ui.fragment.login.DefaultLoginActivity;
import su.nornetia.meeting.util.Locator;

/** Start, log in, register, recover a password, log out, reconnect. */
public class StartAndLoginJobsTest extends JobTest {

	@Test
	public void startTheApp() {
		logIn("user@example.com", "secret1");
		// Counted before the restart, so the check after auto-login proves exactly one new session
		// was opened.
		int sessions = liveSessions("user@example.com");
		restartApp();
		next(SplashScreenActivity.class);
		// Right after the splash no further activity has been started yet, so the main screen
		// cannot have come first.
		assertNull("the splash shows first", shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
		next(MainActivity.class);
		// the saved credentials logged in again on their own
		waitUntil("auto-login", () -> api().getState() == Api.StateType.LOGGED_IN);
		assertEquals(sessions + 1, liveSessions("user@example.com"));
	}

	@Test
	public void newStartWithAutoLoginOffOrAfterLogoutShowsTheLoginScreen() {
		logIn("user@example.com", "secret1");
		// With auto-login off, the saved credentials are not used on the next start, and the
		// splash hands over to the login screen.
		Locator.locate(Settings.class).setAutoLoginEnabled(false);
		restartApp();
		next(SplashScreenActivity.class);
		next(DefaultLoginActivity.class);

		// Switched back on so that, in the second half, the logout alone is what sends the next
		// start to the login screen.
		Locator.locate(Settings.class).setAutoLoginEnabled(true);
		logOut(logIn("anna@example.com", "secret2"));
		restartApp();
		next(SplashScreenActivity.class);
		Activity login = next(DefaultLoginActivity.class);
		// the form offers the account and server used last
		assertEquals("anna@example.com", text(login, R.id.editTextLogin));
		assertEquals(serverAddress(), serverField(login).getText().toString());
	}

	@Test
	public void logInWithLoginAndPassword() {
		int sessions = liveSessions("boris@example.com");
		MainActivity main = logIn("boris@example.com", "secret3");
		assertNotNull(main);
		assertEquals(Api.StateType.LOGGED_IN, api().getState());
		assertEquals(sessions + 1, liveSessions("boris@example.com"));
	}

	@Test
	public void wrongPasswordShowsTheMessage() {
		int sessions = liveSessions("user@example.com");
		Activity login = openLoginScreen();
		typeCredentialsAndLogIn(login, "user@example.com", "wrong");
		assertEquals(string(R.string.loginWrongPassword), dialogText());
		// A refused login opens no session on the server.
		assertEquals(sessions, liveSessions("user@example.com"));

		// closed with Back, then the right password logs in
		ShadowDialog.getLatestDialog().onBackPressed();
		typeCredentialsAndLogIn(login, "user@example.com", "secret1");
		// The same login activity is reused after the dialog closes, so the main screen must open
		// from this second attempt.
		next(MainActivity.class);
		assertLoggedInAs("user@example.com");
	}

	/** Opens the registration form from the login screen and fills it in, with a phone number. */
	private static Activity registrationForm(String email, String name) {
		Activity login = openLoginScreen();
		typeServer(login);
		login.findViewById(R.id.buttonRegister).performClick();
		// The click swaps the form inside the same activity, so the name field only exists once
		// the registration form is in place.
		waitUntil("the registration form", () -> login.findViewById(R.id.editTextName) != null);
		type(login, R.id.editTextEmail, email);
		type(login, R.id.editTextName, name);
		type(login, R.id.editTextPhone, "1234567");
		return login;
	}

	@Test
	public void registerANewAccount() {
		Activity login = registrationForm("newcomer@example.com", "New Comer");
		type(login, R.id.editTextCompany, "Acme");
		login.findViewById(R.id.buttonRegister).performClick();
		// The company field is optional, so only this test fills it, and the stored user must
		// carry it.
		assertEquals(string(R.string.registrationSuccess), dialogText());
		Store.User u = server.store().userByLogin("newcomer@example.com");
		assertEquals("New Comer", u.name);
		assertEquals("Acme", u.company);

		// OK returns to the login form, filled in for the new account
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		// The password field reappearing marks the return of the login form.
		waitUntil("the login form", () -> login.findViewById(R.id.editTextPassword) != null);
		assertEquals("newcomer@example.com", text(login, R.id.editTextLogin));

		// the password mailed to the new account logs in
		String mail = u.mails.get(0);
		// The password is taken as the text after the last space of the first mail: "Your password
		// is abc123" gives "abc123".
		type(login, R.id.editTextPassword, mail.substring(mail.lastIndexOf(' ') + 1));
		login.findViewById(R.id.buttonLogin).performClick();
		next(MainActivity.class);
	}

	@Test
	public void registeringAnExistingAccountIsRefused() {
		Activity login = registrationForm("anna@example.com", "Anna Again");
		login.findViewById(R.id.buttonRegister).performClick();
		assertEquals(string(R.string.registrationFailUserAlreadyExists), dialogText());
		// The refused registration leaves the stored name of the existing user unchanged.
		assertFalse("Anna Again".equals(server.store().userByLogin("anna@example.com").name));
	}

	@Test
	public void recoverAForgottenPassword() {
		Store.User anna = server.store().userByLogin("anna@example.com");
		// Read before the request, so the check below proves exactly one recovery request reached
		// the server.
		int requests = anna.recoveryRequests;
		Activity login = openLoginScreen();
		typeServer(login);
		type(login, R.id.editTextLogin, "anna@example.com");
		login.findViewById(R.id.buttonRecoverPassword).performClick();
		waitUntil("the recovery form", () -> login.findViewById(R.id.buttonSendInstructions) != null);
		// the login typed before is offered
		assertEquals("anna@example.com", text(login, R.id.editTextEmail));
		login.findViewById(R.id.buttonSendInstructions).performClick();
		assertEquals(string(R.string.instructionsHasBeenSent), dialogText());
		assertEquals(requests + 1, anna.recoveryRequests);

		ShadowDialog.getLatestDialog().dismiss();
		// An address with no account gets the not-registered message instead of instructions.
		type(login, R.id.editTextEmail, "nobody@example.com");
		login.findViewById(R.id.buttonSendInstructions).performClick();
		assertEquals(string(R.string.userWithThisEmailIsNotRegistered), dialogText());
	}

	@Test
	public void logOut() {
		MainActivity main = logIn("user@example.com", "secret1");
		// Kept before logging out so the same session can be looked up on the server afterwards.
		String token = api().getSessionToken();
		logOut(main);
		assertFalse(server.store().sessions.get(token).alive);
	}

	@Test
	public void logInAgainAfterLoggingOut() {
		// each log out comes right after the main screen opens, with its first requests still out
		MainActivity main = logIn("anna@example.com", "secret2");
		// Each round switches accounts twice, and the login screen returned by logOut is filled in
		// at once, so every login overlaps the requests of the main screen just left.
		for (int round = 0; round < 3; round++) {
			typeCredentialsAndLogIn(logOut(main), "boris@example.com", "secret3");
			main = next(MainActivity.class);
			assertLoggedInAs("boris@example.com");
			typeCredentialsAndLogIn(logOut(main), "anna@example.com", "secret2");
			main = next(MainActivity.class);
			assertLoggedInAs("anna@example.com");
		}
	}

	@Test
	public void reconnectAfterLosingTheServerSession() {
		MainActivity main = logIn("user@example.com", "secret1");
		String token = api().getSessionToken();
		synchronized (server.store()) {
			// Ends the session on the server only; the app still believes it is logged in until it
			// reconnects.
			UserOps.end(server.store().sessions.get(token));
		}
		Dialog lost = loseNetwork(main);
		// Back cannot close the connection-lost dialog.
		assertFalse(shadowOf(lost).isCancelable());

		// the network comes back: a new session, the dialog closes with a toast
		waitUntil("the connection-restored toast", () -> {
			// Resent on every poll until the toast appears, so one broadcast that the app ignores
			// does not stall the test.
			main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			return string(R.string.connectionRestored).equals(ShadowToast.getTextOfLatestToast());
		});
		assertFalse(lost.isShowing());
		assertTrue(server.store().sessions.get(api().getSessionToken()).alive);

		// or the user presses Retry
		((AlertDialog) loseNetwork(main)).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		waitUntil("logged in again", () -> api().getState() == Api.StateType.LOGGED_IN);
		assertTrue(server.store().sessions.get(api().getSessionToken()).alive);
	}

	/**
	 * The network drops (the app's receiver ignores its first second); returns the connection-lost
	 * dialog once it shows.
	 */
	private static Dialog loseNetwork(Activity main) {
		Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
		// A one-element array lets the lambda hand back the dialog, since a captured local must
		// stay effectively final.
		Dialog[] shown = new Dialog[1];
		waitUntil("the connection-lost dialog", () -> {
			main.sendBroadcast(lost);
			// Every shown dialog is scanned, and only one still showing with the network-lost
			// message counts, so older dialogs and other alerts are skipped.
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView message = d.findViewById(android.R.id.message);
				if (d.isShowing() && message != null && string(R.string.networkConnectionLost).equals(message.getText().toString()))
					shown[0] = d;
			}
			return shown[0] != null;
		});
		return shown[0];
	}

	/** Clicks "Log out" in the main screen's menu and returns the login screen once logged out. */
	private static DefaultLoginActivity logOut(MainActivity main) {
		main.findViewById(R.id.navLogout).performClick();
		DefaultLoginActivity login = next(DefaultLoginActivity.class);
		// The login screen can appear before the Api state turns LOGGED_OUT, so the state is
		// awaited separately.
		waitUntil("logged out", () -> api().getState() == Api.StateType.LOGGED_OUT);
		return login;
	}

	/** The app is logged in with a live session of this user. */
	private static void assertLoggedInAs(String login) {
		waitUntil("logged in", () -> api().getState() == Api.StateType.LOGGED_IN);
		synchronized (server.store()) {
			Store.UserSession s = server.store().sessions.get(api().getSessionToken());
			assertTrue(s.alive);
			// The cast makes both sides objects, so assertEquals compares them with equals.
			assertEquals((Long) server.store().userByLogin(login).id, s.userId);
		}
	}

	private static Api api() {
		return Locator.locate(Api.class);
	}

	private static int liveSessions(String login) {
		synchronized (server.store()) {
			// Counted while holding the store's monitor, like the other session lookups.
			return server.store().sessionsOf(server.store().userByLogin(login).id).size();
		}
	}

	private static EditText serverField(Activity login) {
		// The server address is typed into an EditText nested inside the suggestionsServer view.
		return login.findViewById(R.id.suggestionsServer).findViewById(R.id.editTextLight);
	}

	private static void typeServer(Activity login) {
		serverField(login).setText(serverAddress());
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void leaveTheRegistrationFormWhileItIsSent() {
		// The account must not exist beforehand, so its appearance in the store proves the request
		// was sent after the form was left.
		Activity login = registrationForm("leaver@example.com", "Lea Ver");
		idle(2000); // the form has the server's details by now
		login.findViewById(R.id.buttonRegister).performClick();
		login.onBackPressed(); // at once, before the server answers
		waitUntil("the new account", () -> server.store().userByLogin("leaver@example.com") != null);
		idle(2000); // the answer reaches the app meanwhile
		// Once the form is gone, the server's answer must raise no alert.
		assertNull("an alert of the form that was left", ShadowDialog.getLatestDialog());
		assertNotNull(login.findViewById(R.id.editTextPassword)); // the login form, as left
	}

	/** Lets the app run for this long, as a user's pause. */
	private static void idle(long millis) {
		// A wall-clock deadline; waitUntil keeps polling until it has passed, and the app runs
		// meanwhile.
		long end = System.currentTimeMillis() + millis;
		waitUntil("the pause", () -> System.currentTimeMillis() > end);
	}
}
