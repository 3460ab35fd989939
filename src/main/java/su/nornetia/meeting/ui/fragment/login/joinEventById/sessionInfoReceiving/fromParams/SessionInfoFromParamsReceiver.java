/*
 * Supplies a SessionInfo built from JoinEventByIdParams that are already known, so no validation,
 * background task or network step runs.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromParams;

import su.nornetia.meeting.ui.fragment.login.joinEventById.dto.JoinEventByIdParams;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfo;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfoCallbacks;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfoReceiverBase;

public class SessionInfoFromParamsReceiver extends SessionInfoReceiverBase {

    private final JoinEventByIdParams params;

    public SessionInfoFromParamsReceiver(JoinEventByIdParams params) {
        this.params = params;
    }

    /**
     * Runs synchronously on the caller's thread and only ever calls onSuccess; onReceivingStarted
     * and onReceivingCompleted are not called. passwordRequired becomes the passcode flag.
     */
    @Override
    public void getSessionInfo(SessionInfoCallbacks callbacks) {
        SessionInfo sessionInfo = new SessionInfo(
                params.getConferenceId(),
                params.getSessionToken(),
                params.isPasswordRequired());

        callbacks.onSuccess(sessionInfo);
    }
}
