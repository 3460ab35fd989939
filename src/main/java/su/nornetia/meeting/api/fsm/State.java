/*
 * Base class of all states. It holds the supervisor and the shared properties, gives empty
 * defaults for the events, and provides one shared shutdown. Subclasses override only the events
 * they react to.
 */
package su.nornetia.meeting.api.fsm;

import su.nornetia.meeting.api.Api;

abstract class State {

    private final StateMachineSupervisor supervisor;
    private final SharedProperties sharedProperties;

    State(final StateMachineSupervisor supervisor, final SharedProperties sharedProperties) {
        this.supervisor = supervisor;
        this.sharedProperties = sharedProperties;
    }

    protected SharedProperties getSharedProperties() {
        return sharedProperties;
    }

    protected StateMachineSupervisor getSupervisor() {
        return supervisor;
    }

    public void login() {}

    public void logout() {}

    public void retry() {}

    public void shutdown(final boolean withRetry) {
        // With retry the budget is 2, which allows one automatic retry after the first attempt;
        // without retry it is 0.
        sharedProperties.setRetryCount(withRetry ? 2 : 0);
        int next;
        if (withRetry) {
            next = StateMachineSupervisor.STATE_SHUTDOWN;
        } else {
            // Without retry the machine goes to logged out if there are no credentials, and to
            // valid credentials otherwise.
            next = sharedProperties.getCredentials() == null ? StateMachineSupervisor.STATE_LOGGED_OUT : StateMachineSupervisor.STATE_VALID_CREDENTIALS;
        }
        supervisor.changeState(next);
    }

    public void onCredentialsChanged() {}

    /**
     * Callback method called upon entering this state.
     */
    public void onEnter() {}

    /**
     * Callback method called upon leaving this state.
     */
    public void onOut() {}

    public abstract Api.StateType getStateType();
}
