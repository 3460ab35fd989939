/*
 * Fetches one session by id and merges it into the model when it falls inside the loaded window.
 * doTask sends a GetConferenceSessionInfoById request and runs the single returned DTO through the
 * shared list converter. onPostExecute ignores a failed or dropped result, and also one whose DTO
 * has mRoom set to Boolean.TRUE. Otherwise it adds the session with null sure bounds before the
 * base class reports the outcome.
 */
package su.nornetia.meeting.controller.conferenceList;

import android.util.Pair;

import java.util.Arrays;
import java.util.Collections;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.conference.ConferenceWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionId;
import su.nornetia.meeting.soap.conference.dto.GetConferenceSessionInfoById;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.util.Locator;

class ConferenceControllerLoadSessionTask extends ConferenceControllerAsyncTask<SessionWrapper> {
    private final String id;

    ConferenceControllerLoadSessionTask(ConferenceListControllerImpl controller, String id) {
        super(controller);

        this.id = id;
    }

    @Override
    protected SessionWrapper doTask() throws ApiException, InterruptedException {
        ConferenceSessionId sessionId = new ConferenceSessionId();
        sessionId.mId = id;
        GetConferenceSessionInfoById request = new GetConferenceSessionInfoById(sessionId);

        ConferenceWebServiceSoapBinding service = Locator.locate(Api.class).getConferenceService();

        MobileConferenceSessionInfoDTO sessionDTO = service.getConferenceSessionInfoById(request).mReturn;

        // The DTO is wrapped in a one-element list so the list converter can be reused, and that
        // list's only entry is returned.
        return ConferenceListControllerImpl.convertDtosIntoSessions(Arrays.asList(sessionDTO)).get(0);
    }

    @Override
    protected void onPostExecute(Pair<SessionWrapper, Throwable> result) {
        if (result.first != null && !isDropped() && (result.first.getDto().mRoom != Boolean.TRUE)) {
            TimeWindow sessionTimeWindow = new TimeWindow(
                    result.first.getStartTime(),
                    result.first.getEndTime()
            );
            // The session's start-to-end window is checked against the controller's loaded window.
            // When isInsideOf reports false the session is discarded, but the base class still
            // reports success.
            if (sessionTimeWindow.isInsideOf(getController().getLoadedWindow())) {
                getController().consumeLoadedSessions(
                        Collections.singletonList(result.first),
                        null,
                        null
                );
            }
        }
        super.onPostExecute(result);
    }

    @Override
    public ConferenceControllerAsyncTask copy() {
        return new ConferenceControllerLoadSessionTask(getController(), id);
    }
}
