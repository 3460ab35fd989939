/*
 * Pages conference sessions in a date range from the conference service, 20 sessions per request,
 * on the worker thread that NewThreadLoader provides. loadInBackground keeps asking
 * fetchConferencesFromServer for the next chunk and appends each one until the server returns an
 * empty chunk. Any failed request makes the whole load return null.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.conference.dto.FindConferenceSession;
import su.nornetia.meeting.soap.conference.dto.FindConferenceSessionResponse;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;

/**
 * Results are in ascending order, because every request sets mIsAsc.
 */
class ConferenceListLoader extends NewThreadLoader<List<MobileConferenceSessionInfoDTO>> {
    private static final int CHUNK_SIZE = 20;

    private String startDate, endDate;

    public ConferenceListLoader(Context manager, String startDate, String endDate) {
        super(manager);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public List<MobileConferenceSessionInfoDTO> loadInBackground(int requestId) throws InterruptedException {
        List<MobileConferenceSessionInfoDTO> conferences = new ArrayList<MobileConferenceSessionInfoDTO>();

        // Paging stops at the first empty chunk. A failed request yields a null chunk, and the
        // whole load then returns null rather than a partial list.
        for (int startIndex = 0; !isInterrupted(requestId); startIndex += CHUNK_SIZE) {
            List<MobileConferenceSessionInfoDTO> conferenceChunk = fetchConferencesFromServer(startDate, endDate, startIndex);
            if (conferenceChunk == null) {
                return null;
            }
            if (conferenceChunk.size() > 0) {
                conferences.addAll(conferenceChunk);
            } else {
                return conferences;
            }
        }

        // Reached only when the request is interrupted between chunks, so a cancelled load yields
        // null and not a partial list.
        return null;
    }

    /**
     * Asks for the window from startIndex to startIndex + CHUNK_SIZE. A null response or a null
     * mReturn becomes an empty list, which ends paging in loadInBackground. An ApiException
     * becomes null, which aborts the load.
     */
    private List<MobileConferenceSessionInfoDTO> fetchConferencesFromServer(String start, String end, int startIndex) throws InterruptedException {
        try {
            Api api = Locator.locate(Api.class);
            FindConferenceSession request = new FindConferenceSession();
            request.mStart = start;
            request.mEnd = end;
            request.mStartIndex = startIndex;
            request.mEndIndex = startIndex + CHUNK_SIZE;
            request.mIsAsc = true;

            FindConferenceSessionResponse response = api.getConferenceService().findConferenceSession(request);
            if (response != null && response.mReturn != null) {
                return response.mReturn;
            }
            return new ArrayList<MobileConferenceSessionInfoDTO>();
        } catch (ApiException e) {
        }
        return null;
    }
}
