/*
 * Owns one instance of each state and the shared properties, and passes each public call to the
 * current state. States call changeState with a STATE_ code, which runs the old state's onOut,
 * switches, runs the new state's onEnter, and tells the listener only when the reported state type
 * differs. Most entry points are synchronized on the supervisor, and the lock is reentrant, so a
 * state can change state from inside an event.
 */
package su.nornetia.meeting.api.fsm;

import android.os.Handler;
import android.os.Looper;

import com.crashlytics.android.Crashlytics;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiCredentials;
import su.nornetia.meeting.soap.login.dto.UserSessionInfoDTO;
import su.nornetia.meeting.util.Debug;

class StateMachineSupervisor {

    static final int STATE_INVALID_CREDENTIALS = 0;
    static final int STATE_VALID_CREDENTIALS = 1;
    static final int STATE_LOGGING_IN = 2;
    static final int STATE_LOGGED_IN = 3;
    static final int STATE_LOGGING_OUT = 4;
    static final int STATE_SHUTDOWN = 5;
    static final int STATE_LOGGED_OUT = 6;
    static final int STATE_CHECKING_COMPATIBILITY = 7;

    /**
     * Indexed by the STATE_ codes 0 to 7. Each instance is reused on every visit, so state fields
     * such as LoggingOutState.nextState keep their values between visits.
     */
    private final State[] states = new State[8];
    private volatile State state;

    /**
     * Main-looper handler used by ShutdownState to post its retry.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Api.Listener immediateListener;
    private final SharedProperties sharedProperties = new SharedProperties();

    StateMachineSupervisor(final Api.Listener listener) {
        immediateListener = listener;
        states[STATE_INVALID_CREDENTIALS] = new InvalidCredentialsState(this, sharedProperties);
        states[STATE_VALID_CREDENTIALS] = new ValidCredentialsState(this, sharedProperties);
        states[STATE_LOGGING_OUT] = new LoggingOutState(this, sharedProperties);
        states[STATE_LOGGING_IN] = new LoggingInState(this, sharedProperties);
        states[STATE_LOGGED_IN] = new LoggedInState(this, sharedProperties);
        states[STATE_SHUTDOWN] = new ShutdownState(this, sharedProperties);
        states[STATE_LOGGED_OUT] = new LoggedOutState(this, sharedProperties);
        states[STATE_CHECKING_COMPATIBILITY] = new CheckingCompatibilityState(this, sharedProperties);
        // The machine starts in the invalid-credentials state.
        this.state = states[STATE_INVALID_CREDENTIALS];
    }

    public synchronized void login(final boolean isUserIntended) {
        // The flag is set before delegating, so the state and the logout task read the intent of
        // this call.
        sharedProperties.setUserIntended(isUserIntended);
        state.login();
    }

    public synchronized void logout(final boolean isUserIntended) {
        sharedProperties.setUserIntended(isUserIntended);
        state.logout();
    }

    public synchronized void retry() {
        // Retry is ignored while no credentials are set.
        if (getCredentials() != null) {
            state.retry();
        }
    }

    public void shutdown(final boolean withRetry) {
        state.shutdown(withRetry);
    }

    public synchronized Api.StateType getStateType() {
        return state.getStateType();
    }

    public UserSessionInfoDTO getSession() {
        return sharedProperties.getUserSessionInfo();
    }

    public ApiCredentials getCredentials() {
        return sharedProperties.getCredentials();
    }

    public synchronized void setCredentials(final ApiCredentials credentials) {
        sharedProperties.setCredentials(credentials);
        // The current state decides how to react, for example by cancelling a login or dropping
        // the session.
        state.onCredentialsChanged();
    }

    synchronized void changeState(int stateCode) {
        // A code outside 0 to 7 throws ArrayIndexOutOfBoundsException.
        final State nextState = states[stateCode];
        final State curState = this.state;

        // A transition to the current state is ignored, so neither onOut nor onEnter runs.
        if (curState == nextState) {
            return;
        }

        curState.onOut();
        // The state is assigned before onEnter, so calls made during onEnter see the new state.
        this.state = nextState;
        nextState.onEnter();

        // The type is read after onEnter. Example: LoggingInState (INTERMEDIATE) to ShutdownState
        // with budget left (INTERMEDIATE) sends no notification, while ValidCredentialsState
        // (LOGGED_OUT) to LoggingInState does.
        if (curState.getStateType() != nextState.getStateType()) {
            notifyStateChange(nextState.getStateType());
        }

        final String curStateDisplayName = curState.getClass().getSimpleName();
        final String nextStateDisplayName = nextState.getClass().getSimpleName();
        Debug.log(Api.class, "API state changed: <" + curStateDisplayName + "> \u2192 <" + nextStateDisplayName + ">");
        Crashlytics.log("New API state: " + nextState.getClass().getSimpleName());
    }

    private void notifyStateChange(final Api.StateType newStateType) {
        // The session passed is whatever is stored at this moment, and it is null after a logout
        // has cleared it.
        immediateListener.onStateChange(newStateType, sharedProperties.getUserSessionInfo());
    }

    Handler getHandler() {
        return handler;
    }

    public Api.Listener getListener() {
        return immediateListener;
    }

    public boolean isUserDriven() {
        return sharedProperties.isUserIntended();
    }

}
