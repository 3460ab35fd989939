/*
 * Background lookup for the organizer path. It sends the conference id to the conference service
 * of the Api found through Locator and turns the reply into a SessionInfo. Every failure,
 * including interruption, is returned as an ApiException in the Pair rather than thrown, so
 * onPostExecute deals with it on the main thread.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer.organizer;

import android.util.Pair;

import su.nornetia.meeting.R;
import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiError;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionJoinInfo;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionSystemJoinDTO;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfo;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfoCallbacks;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer.SessionInfoReceiverTaskBase;
import su.nornetia.meeting.util.Locator;

class SessionInfoOrganizerReceiverTask extends SessionInfoReceiverTaskBase {

    SessionInfoOrganizerReceiverTask(Long conferenceId, String server, SessionInfoCallbacks resultCallback) {
        super(conferenceId, server, resultCallback);
    }

    @Override
    protected Pair<SessionInfo, ApiException> doInBackground(Void... voids) {
        try {
            GetConferenceSessionJoinInfo request = new GetConferenceSessionJoinInfo(conferenceId);
            // The request goes through the Api obtained from Locator, not through a per-call
            // credentials object as in the guest task.
            MobileConferenceSessionSystemJoinDTO response = Locator.locate(Api.class).getConferenceService().getConferenceSessionJoinInfo(request).mReturn;

            if (response == null) {
                // A null reply with no error is reported by onPostExecute as an id validation
                // error.
                return new Pair<>(null, null);
            }

            // Same mapping as the guest task: the token is stored with a literal "t" prefix, so a
            // token xyz becomes txyz.
            SessionInfo sessionInfo = new SessionInfo(response.mConferenceSessionInfo.mId.mId, "t" + response.mConferenceSystemToken, response.mConferenceSessionInfo.mIsPasscodeRequired);

            return new Pair<>(sessionInfo, null);

        } catch (ApiException e) {
            return new Pair<>(null, e);

        } catch (InterruptedException e) {
            // An interruption is turned into an ApiError that carries the unknownErrorOccurred
            // message, so it reaches the caller through onApiError as a generic error.
            return new Pair<>(null, new ApiException(new ApiError(1, true, R.string.unknownErrorOccurred)));
        }
    }
}
