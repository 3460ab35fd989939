/*
 * Handles credentials the server rejected. On entry it clears the pending exception and the
 * credentials and reports an error. The state stays LOGGED_OUT until new credentials arrive, which
 * move the supervisor to state 1.
 */
package su.nornetia.meeting.api.fsm;

import org.ksoap2.SoapFault;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;

class InvalidCredentialsState extends State {

	InvalidCredentialsState (StateMachineSupervisor supervisor, SharedProperties sharedProperties) {
		super (supervisor, sharedProperties);
	}

	@Override
	public void onCredentialsChanged() {
		getSupervisor().changeState(1);
	}

	@Override
	public void onEnter() {
		ApiError apiError = null;
		ApiException exception = getSharedProperties().getException();
		apiError = exception == null? null : exception.getApiError();
		// When the exception carries no ApiError, a non-retryable level 2 "session terminated"
		// error is built, keeping the SOAP fault as its cause when there is one.
		if (apiError == null) {
			SoapFault cause = exception == null? null : exception.getFault();
			apiError = new ApiError(2, false, R.string.userSessionTerminated, cause);
		}
		getSharedProperties().setException(null);
		getSharedProperties().setCredentials(null);
		getSupervisor().getListener().onErrorOccurred(apiError);
	}
	
	@Override
	public Api.StateType getStateType() {
		return Api.StateType.LOGGED_OUT;
	}
}
