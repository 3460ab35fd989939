/*
 * Marks the state after a logout. On entry it blanks the password of registered-user credentials
 * and clears the Crashlytics host and user-type keys. Only login with non-null credentials or a
 * credentials change leaves this state; retry and shutdown are ignored here instead of using the
 * base shutdown.
 */
package su.nornetia.meeting.api.fsm;

import com.crashlytics.android.Crashlytics;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.api.RegisteredUserCredentials;

/**
 * This state suggests that there is no session or maintaining session wasn't granted.
 */
class LoggedOutState extends State {

    public LoggedOutState(StateMachineSupervisor supervisor, SharedProperties sharedProperties) {
        super(supervisor, sharedProperties);
    }

    @Override
    public void onEnter() {
        final ApiCredentials credentials = getSharedProperties().getCredentials();
        // Only registered-user credentials have their password blanked; the credentials object
        // itself stays set, so login() below still sees non-null credentials.
        if (credentials instanceof RegisteredUserCredentials) {
            ((RegisteredUserCredentials) credentials).setPassword("");
        }
        updateCrashlyticsLog();
    }

    @Override
    public void login() {
        // With no credentials at all, login is ignored and the machine stays logged out.
        if (getSharedProperties().getCredentials() != null) {
            getSupervisor().changeState(StateMachineSupervisor.STATE_LOGGING_IN);
        }
    }

    @Override
    public void retry() {
        // do nothing
    }

    @Override
    public void shutdown(final boolean withRetry) {
        // do nothing
    }

    @Override
    public void onCredentialsChanged() {
        getSupervisor().changeState(StateMachineSupervisor.STATE_VALID_CREDENTIALS);
    }

    @Override
    public Api.StateType getStateType() {
        return Api.StateType.LOGGED_OUT;
    }

    private void updateCrashlyticsLog() {
        // Null values clear the keys that were filled while logged in.
        Crashlytics.setString("HOST", null);
        Crashlytics.setString("USER_TYPE", null);
        Crashlytics.log("Logged out");
    }

}
