package su.nornetia.meeting;

import java.lang.reflect.Field;

import su.nornetia.meeting.service.VideoForegroundService;
import su.nornetia.meeting.ui.SplashScreenActivity;
import su.nornetia.meeting.util.Locator;

/**
 * The application Robolectric builds for the tests (it takes "Test" + the manifest's application
 * class). Each test is a new start of the process, so the process-wide Locator starts empty, as
 * on a device (IVCSApplication registers every controller once per process), no conference
 * of an earlier test is held for RootActivity to bring back, and the splash screen shows again.
 */
public class TestIVCSApplication extends IVCSApplication {

	@Override
	public void onCreate() {
		clear(Locator.class, "instance");
		clear(VideoForegroundService.class, "videoScreenIntent");
		clear(SplashScreenActivity.class, "splashWasShown");
		super.onCreate();
	}

	/** Drops what a static field holds (a flag: false), as the end of the process does. */
	private static void clear(Class<?> cls, String field) {
		try {
			Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
