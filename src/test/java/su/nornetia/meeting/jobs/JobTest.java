package su.nornetia.meeting.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.ralveto.Connection;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;
import su.nornetia.meeting.R;
import su.nornetia.meeting.controller.webrtc.ConnectionController;
import su.nornetia.meeting.controller.webrtc.WebrtcController;
import su.nornetia.meeting.service.CometService;
import su.nornetia.meeting.ui.MainActivity;
import su.nornetia.meeting.ui.RootActivity;
import su.nornetia.meeting.ui.fragment.login.DefaultLoginActivity;
import su.nornetia.meeting.util.Locator;

/**
 * Base of the job tests: the stand-in server runs in this JVM, and each job starts from the
 * launcher activity as a user would, in Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's own TLS, for the app and the stand-in server alike
public abstract class JobTest {

	protected static StandInServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		if (server == null)
			server = StandInServer.start(0);
	}

	/** A device has memory; the conference screen's statistics read it. */
	@Before
	public void deviceMemory() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.totalMem = 8L << 30;
		memory.availMem = 2L << 30;
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setMemoryInfo(memory);
	}

	/** The comet service the app started, run as the system would (Robolectric runs no services). */
	protected static ServiceController<CometService> comet;

	/** Waits for the app to start its comet service after the login, then runs it (once a test). */
	protected static void startComet() {
		if (comet != null)
			return;
		Intent[] start = new Intent[1];
		waitUntil("comet service start", () -> shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
				.anyMatch(i -> CometService.ACTION_START.equals(i.getAction()) && (start[0] = i) != null));
		comet = Robolectric.buildService(CometService.class, start[0]).create().startCommand(0, 1);
	}

	/**
	 * Stops the comet service and the media of a conference that the test left running, as the end
	 * of the process does, so that none of their threads calls back into the next test's application.
	 */
	@After
	public void stopCometAndMedia() {
		if (comet != null)
			comet.withIntent(new Intent(CometService.ACTION_STOP)).startCommand(0, 2);
		comet = null;
		if (!Locator.isRegistered(WebrtcController.class))
			return;
		WebrtcController media = Locator.locate(WebrtcController.class);
		ConnectionController[] all = {media.getPublishConnection(), media.getSubscribeConnection(), media.getContentConnection()};
		for (ConnectionController c : all)
			c.stop();
		// a cleanup: up to 5 s for their threads to end, without failing the test that ran
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end
				&& !java.util.Arrays.stream(all).allMatch(c -> c.getState() == Connection.State.IDLE);)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** What the user types into the server field. */
	protected static String serverAddress() {
		return "127.0.0.1:" + server.port();
	}

	/** Runs the main looper, its delayed messages and the background tasks until {@code done} holds. */
	protected static void waitUntil(String what, BooleanSupplier done) {
		long end = System.currentTimeMillis() + 40000; // room for a slow two-core machine
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits for the app to start an activity of this class, then builds it as the system would. */
	protected static <T extends Activity> T next(Class<T> cls) {
		Intent[] found = new Intent[1];
		waitUntil("start of " + cls.getSimpleName(), () -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
					found[0] = i;
					return true;
				}
			}
			return false;
		});
		return Robolectric.buildActivity(cls, found[0]).setup().get();
	}

	/** The controller that {@link #next} built the activity with, to turn the screen or send it away and back. */
	protected static <T extends Activity> ActivityController<T> controllerOf(T activity) {
		return ReflectionHelpers.getField(shadowOf(activity), "controller");
	}

	/** The launcher: RootActivity, then the splash screen. */
	protected static void launch() {
		Robolectric.buildActivity(RootActivity.class, new Intent(Intent.ACTION_MAIN)).setup();
	}

	/** Starts the app and reaches the login screen. */
	protected static DefaultLoginActivity openLoginScreen() {
		launch();
		next(su.nornetia.meeting.ui.SplashScreenActivity.class);
		return next(DefaultLoginActivity.class);
	}

	/** Types server, login and password into the login form and presses "Log in". */
	protected static void typeCredentialsAndLogIn(Activity login, String user, String password) {
		View server = login.findViewById(R.id.suggestionsServer);
		((EditText) server.findViewById(R.id.editTextLight)).setText(serverAddress());
		((EditText) login.findViewById(R.id.editTextLogin)).setText(user);
		((EditText) login.findViewById(R.id.editTextPassword)).setText(password);
		login.findViewById(R.id.buttonLogin).performClick();
	}

	/** Logs in from the program's start and returns the main screen. */
	protected static MainActivity logIn(String user, String password) {
		typeCredentialsAndLogIn(openLoginScreen(), user, password);
		return next(MainActivity.class);
	}

	/** The text of the dialog shown last, waiting for it. */
	protected static String dialogText() {
		waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		assertNotNull("dialog without message", message);
		return message.getText().toString();
	}

	/** The id of the session to join now of a conference of the stand-in server. */
	protected static long sessionOf(long conferenceId) {
		synchronized (server.store()) {
			return server.store().currentSessionOf(conferenceId).id;
		}
	}

	/** Allows the camera, microphone and phone-state permissions, as a user does before joining. */
	protected static void allowJoinPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
				android.Manifest.permission.RECORD_AUDIO, android.Manifest.permission.READ_PHONE_STATE);
	}

	/** Clicks the view showing this text (or its nearest clickable parent), waiting for it to appear. */
	protected static void clickText(Activity activity, String text) {
		View[] found = new View[1];
		waitUntil("a view showing \"" + text + "\"", () -> (found[0] = findText(activity.getWindow().getDecorView(), text)) != null);
		View v = found[0];
		while (!v.isClickable() && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View findText(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findText(g.getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/**
	 * Logs in from the program's start, allows the join permissions, taps the event with this name in the
	 * main screen's list (a phone's) and returns the conference screen once joined.
	 */
	protected static su.nornetia.meeting.ui.VideoActivity joinFromList(String user, String password, String eventName) {
		allowJoinPermissions();
		MainActivity main = logIn(user, password);
		clickText(main, eventName);
		next(su.nornetia.meeting.ui.SessionStartActivity.class);
		return next(su.nornetia.meeting.ui.VideoActivity.class);
	}

	/**
	 * A new start of the program, as after its process ended: the application starts again (an
	 * empty Locator, the saved settings and credentials), then the launcher.
	 */
	protected static void restartApp() {
		RuntimeEnvironment.getApplication().onCreate();
		launch();
	}

	/**
	 * Lets the test's background tasks end (at most 10 s) before the next test starts the program
	 * anew, so that none of them reports into the next test's screens.
	 */
	@org.junit.After
	public void letBackgroundTasksEnd() throws InterruptedException {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}
}
