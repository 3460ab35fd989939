/*
 * Background lookup for the guest path. It asks the server the user typed for a conference's join
 * info, using a login service built from RegisteredUserCredentials with a DegenerateApi and two
 * null arguments, and turns the reply into a SessionInfo.
 */
package su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer.guest;

import android.util.Pair;

import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.api.DegenerateApi;
import su.nornetia.meeting.api.RegisteredUserCredentials;
import su.nornetia.meeting.soap.login.dto.GetConferenceSessionJoinInfo;
import su.nornetia.meeting.soap.login.dto.MobileConferenceSessionSystemJoinDTO;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfo;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.SessionInfoCallbacks;
import su.nornetia.meeting.ui.fragment.login.joinEventById.sessionInfoReceiving.fromServer.SessionInfoReceiverTaskBase;

class SessionInfoGuestReceiverTask extends SessionInfoReceiverTaskBase {

    SessionInfoGuestReceiverTask(Long conferenceId, String server, SessionInfoCallbacks resultCallback) {
        super(conferenceId, server, resultCallback);
    }

    @Override
    protected Pair<SessionInfo, ApiException> doInBackground(Void... voids) {
        try {
            GetConferenceSessionJoinInfo request = new GetConferenceSessionJoinInfo(conferenceId);
            // Unlike the organizer task, this builds its own credentials around the checked server
            // text instead of using the located Api.
            MobileConferenceSessionSystemJoinDTO response = new RegisteredUserCredentials(new DegenerateApi(), null, null, server).createLoginService().getConferenceSessionJoinInfo(request).mReturn;

            if (response == null) {
                // A Pair of two nulls makes onPostExecute report an id validation error.
                return new Pair<>(null, null);
            }

            // The token gets a literal "t" prefix, so a token abc is stored as tabc;
            // mIsPasscodeRequired becomes the passcode flag.
            SessionInfo sessionInfo = new SessionInfo(response.mConferenceSessionInfo.mId.mId, "t" + response.mConferenceSystemToken, response.mConferenceSessionInfo.mIsPasscodeRequired);

            return new Pair<>(sessionInfo, null);

        } catch (ApiException e) {
            // API failures go back as the second element and reach onApiError on the main thread.
            return new Pair<>(null, e);
        }
    }
}
