/*
 * Receives the outcome of getSessionInfo: either success with a SessionInfo or one of three error
 * kinds. In the server-backed receivers, the two receiving hooks bracket the background lookup.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving;

import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.ValidationException;

public interface SessionInfoCallbacks {
    void onSuccess(SessionInfo sessionInfo);
    void onConferenceIdValidationError();
    void onServerValidationError(ValidationException e);
    void onApiError(ApiException exception);
    void onReceivingStarted();
    void onReceivingCompleted();
}
