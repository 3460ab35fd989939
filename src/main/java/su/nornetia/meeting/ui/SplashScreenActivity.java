package su.nornetia.meeting.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.Window;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.controller.settings.Settings;
import su.nornetia.meeting.ui.fragment.login.DefaultLoginActivity;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

/**
 * Splash screen activity shown first. It shows a splash screen and then
 * forwards to the login or main screen.
 *
 */
public class SplashScreenActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

	/**
	 * Flag for performing splash screen once in app life cycle.
	 */
	private static boolean splashWasShown;
	/**
	 * Created during construction, so it posts to the main thread's looper.
	 */
	private Handler handler = new Handler();

	/**
	 * Set up non-activity GUI components of splash screen
	 * @param savedInstanceState
	 * @category Layout & GUI implementation
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before any content is set, hence before setContentView().
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Phones are locked to portrait; onConfigurationChanged() applies the same rule again.
		if (getResources().getBoolean(R.bool.isPhone)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		super.onCreate(savedInstanceState);

		Debug.log(SplashScreenActivity.class, "onCreate()");
		setContentView(R.layout.activity_splash);
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getBoolean(R.bool.isPhone)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Register some change activity event and wait X ms to hide splash screen
	 */
    @Override
    protected void onResume() {
        super.onResume();
        // The static flag lasts for the process, so the 2000 ms delay happens only once per
        // process.
        if(!splashWasShown) {
            splashWasShown = true;
            Debug.log(SplashScreenActivity.class, "Showing splash screen...");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    goFurther();
                }
            }, 2000);
        } else {
            // if returned to activity after leaving to other application, skip splash screen
            goFurther();
        }
    }

	/**
	 * Remove pending events (e.g. handler.postDelayed() call) after activity stops
	 */
	@Override
	protected void onStop() {
		// Cancel pending events
		handler.removeCallbacksAndMessages(null);
		// If stopped within the 2000 ms, the flag is already set, so the next onResume() forwards
		// at once.
		super.onStop();
	}

	/**
	 * Redirects the user to the next activity after the splash screen is performed.
	 *
	 */
	private void goFurther() {
		goToLogin();
	}

	/**
	 * Start the main activity if auto login applies, otherwise the login activity,
	 * in a new cleared task
	 */
	private void goToLogin() {
		Class<? extends Activity> activityClass = DefaultLoginActivity.class;
		
		Api api = Locator.locate(Api.class);
		try {
			// MainActivity is used only when all three checks pass. An ApiException keeps the
			// login screen.
			if (api.getState() != Api.StateType.LOGGED_OUT
					&& api.getCredentials().isConferenceManagementSupported()
					&& Locator.locate(Settings.class).isAutoLoginEnabled()) {
				activityClass = MainActivity.class;
			}
		} catch (ApiException e) {
		}

		Intent intent = new Intent(this, activityClass);
		// Clearing the task keeps Back from returning to the splash screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		// The custom transition applies only to the login screen.
		if(activityClass == DefaultLoginActivity.class){
			overridePendingTransition(R.anim.anim_appear_smoothly, R.anim.anim_wait_and_disappear);
		}
	}
}
