/*
 * Entered after a failed login or after shutdown(true). If retry budget is left, it posts a login
 * to the main handler; otherwise it reports the stored API error to the listener. In both cases
 * the stored exception is cleared. The type is reported as intermediate while a retry is pending
 * and as logged out otherwise.
 */
package su.nornetia.meeting.api.fsm;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;

class ShutdownState extends State {

    ShutdownState(StateMachineSupervisor supervisor, SharedProperties sharedProperties) {
        super(supervisor, sharedProperties);
    }

    @Override
    public void onEnter() {
        final SharedProperties sharedProperties = getSharedProperties();
        if (sharedProperties.isNeedToRetry()) {
            // Posted rather than called directly, so the next transition is not nested inside the
            // changeState that is still entering this state.
            getSupervisor().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    login();
                }
            });
        } else {
            final ApiException exception = sharedProperties.getException();
            if (exception != null) {
                if (exception.getApiError() != null) {
                    getSupervisor().getListener().onErrorOccurred(exception.getApiError());
                }
            }
        }
        // Cleared so a stale error is not reported on a later entry.
        sharedProperties.setException(null);
    }

    @Override
    public void login() {
        // Without credentials a retry goes to invalid credentials instead of logging in.
        if (getSharedProperties().getCredentials() != null) {
            getSupervisor().changeState(StateMachineSupervisor.STATE_LOGGING_IN);
        } else {
            getSupervisor().changeState(StateMachineSupervisor.STATE_INVALID_CREDENTIALS);
        }
    }

    @Override
    public void retry() {
        login();
    }

    @Override
    public Api.StateType getStateType() {
        // Nothing here changes the budget, so the reported type matches the branch onEnter took.
        return getSharedProperties().isNeedToRetry() ? Api.StateType.INTERMEDIATE : Api.StateType.LOGGED_OUT;
    }

}
