package su.nornetia.meeting;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.StandInServer;
import su.nornetia.meeting.jobs.JobTest;
import su.nornetia.meeting.ui.MainActivity;
import su.nornetia.meeting.ui.view.ConferenceView;

/**
 * The program's start command (not a test; surefire runs it only when named):
 * {@code mvn -B test -Dtest=ProgramLaunch -Dsurefire.failIfNoSpecifiedTests=false [-Dport=8443]}.
 * Starts the stand-in server on the port, the program in Robolectric from its launcher, types
 * 127.0.0.1:PORT into the login screen's server field, logs in as user@example.com and prints what
 * the main screen shows.
 */
public class ProgramLaunch extends JobTest {

	/** Hides JobTest's start on a free port: the server listens on -Dport (default 8443). */
	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(Integer.getInteger("port", 8443));
		System.out.println("Stand-in server on https://127.0.0.1:" + server.port());
	}

	@Test
	public void start() {
		MainActivity main = logIn("user@example.com", "secret1");
		List<String> events = new ArrayList<>();
		int[] same = {0};
		waitUntil("the event list", () -> {
			List<String> now = new ArrayList<>();
			collect(main.getWindow().getDecorView(), now);
			same[0] = now.equals(events) ? same[0] + 1 : 0;
			events.clear();
			events.addAll(now);
			return !events.isEmpty() && same[0] >= 20; // unchanged for 2 s
		});
		System.out.println("Main screen of user@example.com: " + main.getTitle() + ", events:");
		for (String e : events)
			System.out.println("  " + e);
	}

	private static void collect(View v, List<String> names) {
		if (v instanceof ConferenceView && v.isShown()) {
			names.add(((TextView) v.findViewById(R.id.textName)).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), names);
		}
	}
}
