/*
 * Stands for credentials that are set but have no session: login and retry both start logging in,
 * and the state reports the LOGGED_OUT type.
 */
package su.nornetia.meeting.api.fsm;

import su.nornetia.meeting.api.Api;

class ValidCredentialsState extends State {

    ValidCredentialsState(final StateMachineSupervisor supervisor, final SharedProperties sharedProperties) {
        super(supervisor, sharedProperties);
    }

    @Override
    public void login() {
        getSupervisor().changeState(StateMachineSupervisor.STATE_LOGGING_IN);
    }

    @Override
    public void retry() {
        login();
    }

    @Override
    public Api.StateType getStateType() {
        return Api.StateType.LOGGED_OUT;
    }

}
