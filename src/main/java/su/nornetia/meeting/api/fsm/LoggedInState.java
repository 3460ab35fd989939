/*
 * Runs the work tied to holding a session: on entry it clears the retry budget, asks CometService
 * to start if the app is in the foreground, increments a stored login counter and records session
 * details in Crashlytics. On exit it asks CometService to stop. Logout moves to the logging-out
 * state. A credentials change drops the session and returns to the valid-credentials state, from
 * which a fresh login can start.
 */
package su.nornetia.meeting.api.fsm;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.crashlytics.android.Crashlytics;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.service.CometService;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.util.ActivityLifecycleManager;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.Locator;

/**
 * This state means that credentials are valid and user has obtained a session.
 * <p/>
 * Most notable action that is triggered when entering this state is {@link CometService} start.
 * @see CometService
 */
class LoggedInState extends State {

    LoggedInState(StateMachineSupervisor supervisor, SharedProperties sharedProperties) {
        super(supervisor, sharedProperties);
    }

    @Override
    public void onEnter() {
        // With a zero budget, a later ShutdownState entry retries automatically only if
        // shutdown(true) sets a new budget first.
        getSharedProperties().setRetryCount(0);
        startCometService();
        updatePreferences();
        updateCrashlyticsLog();

        Debug.log(Api.class, "Logged in with session token");
    }

    @Override
    public void onOut() {
        final Application application = Locator.locate(Application.class);
        // The stop request is sent every time, unlike the start in onEnter, which is skipped while
        // the app is in the background.
        application.startService(new Intent("su.nornetia.meeting.action.STOP_COMETTING", null, application, CometService.class));
    }

    @Override
    public void logout() {
        getSupervisor().changeState(StateMachineSupervisor.STATE_LOGGING_OUT);
    }

    @Override
    public void onCredentialsChanged() {
        // The session is cleared so that the next LoggingInState run cannot reuse the old session
        // id and has to do a full login with the new credentials.
        getSharedProperties().setUserSessionInfoDTO(null);
        getSupervisor().changeState(StateMachineSupervisor.STATE_VALID_CREDENTIALS);
    }

    @Override
    public Api.StateType getStateType() {
        return Api.StateType.LOGGED_IN;
    }

    private void updatePreferences() {
        final Context context = Locator.locate(Application.class);
        final SharedPreferences preferences = context.getSharedPreferences("appUpdateAlertHistory", 0);
        // A missing key reads as 0, so the first login stores 1; a stored 4 becomes 5.
        final int loginNumber = preferences.getInt("loginNumber", 0);
        preferences.edit().putInt("loginNumber", loginNumber + 1).apply();
    }

    private void startCometService() {
        final ActivityLifecycleManager activityLifecycleManager = Locator.locate(ActivityLifecycleManager.class);
        // While the app is in the background no start request is sent.
        if (!activityLifecycleManager.isAppInBackground()) {
            final Application application = Locator.locate(Application.class);
            application.startService(new Intent("su.nornetia.meeting.action.START_COMETTING", null, application, CometService.class));
        }
    }

    private void updateCrashlyticsLog() {
        Crashlytics.log("Logged in");
        UserSessionInfoDTO dto = getSharedProperties().getUserSessionInfo();
        if (dto != null) {
            // HOST falls back to "unknown" when the session has no domain. GUEST is set only when
            // a profile is present, so a missing profile leaves any earlier value in place.
            if (dto.mDomain != null) {
                Crashlytics.setString("HOST", dto.mDomain.mHostUrl);
            } else {
                Crashlytics.setString("HOST", "unknown");
            }
            if (dto.mProfile != null) {
                Crashlytics.setBool("GUEST", dto.mProfile.mGuest);
            }
        }
    }

}
