package su.nornetia.meeting.jobs;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import su.nornetia.meeting.ui.MainActivity;

/** Jobs 1-6: start, log in, register, recover a password, log out, reconnect. */
public class StartAndLoginJobsTest extends JobTest {

	@Test
	public void logInWithLoginAndPassword() {
		MainActivity main = logIn("user@example.com", "secret1");
		assertNotNull(main);
	}
}
