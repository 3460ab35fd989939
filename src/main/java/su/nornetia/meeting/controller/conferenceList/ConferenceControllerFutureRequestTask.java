/*
 * Loads sessions forward from a start time. doTask asks the conference service for up to 1000
 * sessions between startTime and endTime in ascending order. When fewer than 20 come back, it asks
 * for just the missing count from the 365 days after endTime. The merged list is sorted and a sure
 * end time is stored, which callers read through getSureEndTime after doTask returns. Other tasks
 * drive this one through doTask, so its own pre and post hooks skip the base class notifications.
 */
package su.nornetia.meeting.controller.conferenceList;

import android.util.Pair;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.conference.ConferenceWebServiceSoapBinding;
import su.nornetia.meeting.soap.conference.dto.FindConferenceSession;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;

class ConferenceControllerFutureRequestTask extends ConferenceControllerAsyncTask<List<SessionWrapper>> {
    private final IVCSCalendar startTime;
    private final IVCSCalendar endTime;
    /**
     * Written on the thread that runs doTask and read later from another thread, hence atomic. It
     * is null until doTask finishes.
     */
    private AtomicReference<IVCSCalendar> sureEndTime = new AtomicReference<>(null);

    public ConferenceControllerFutureRequestTask(ConferenceListControllerImpl controller, IVCSCalendar startTime, IVCSCalendar endTime) {
        super(controller);
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    protected List<SessionWrapper> doTask() throws ApiException, InterruptedException {
        Debug.log(ConferenceListController.class, String.format("Fetching sessions from %s to %s", startTime, endTime));
        // Send a request
        ConferenceWebServiceSoapBinding service = Locator.locate(Api.class).getConferenceService();
        FindConferenceSession request = getController().buildRequest();

        request.mStart = startTime.toSoapString();
        request.mEnd = endTime.toSoapString();
        request.mStartIndex = 0;
        request.mEndIndex = 1000;
        request.mIsAsc = true;

        List<MobileConferenceSessionInfoDTO> response = service.findConferenceSession(request).mReturn;
        List<SessionWrapper> sessions = ConferenceListControllerImpl.convertDtosIntoSessions(response);
        // For example, 12 sessions in the range give 8, so the extra request asks for indices 0 to
        // 8. With 20 or more sessions the value is zero or less and the extra request is skipped.
        int missingSessions = 20 - sessions.size();
        if (missingSessions > 0) {
            Debug.log(ConferenceListController.class, String.format("Not enough sessions from %s to %s, fetching %d more from future", startTime, endTime, missingSessions));
            FindConferenceSession extraRequest = getController().buildRequest();
            // Starts exactly where the first request ended, so the two ranges touch without a gap.
            extraRequest.mStart = request.mEnd;
            extraRequest.mEnd = endTime.copy().shift(Calendar.DAY_OF_YEAR, 365).toSoapString();
            extraRequest.mStartIndex = 0;
            extraRequest.mEndIndex = missingSessions;
            extraRequest.mIsAsc = true;

            response = service.findConferenceSession(extraRequest).mReturn;
            sessions.addAll(ConferenceListControllerImpl.convertDtosIntoSessions(response));
        }

        // Needed because the two responses are simply concatenated.
        Collections.sort(sessions);
        if (sessions.size() >= 20) {
            sureEndTime.set(sessions.get(sessions.size() - 1).getEndTime());
        } else {
            // A total under 20 means the extra year returned fewer sessions than were asked for,
            // so the whole extended year is treated as covered.
            sureEndTime.set(endTime.copy().shift(Calendar.DAY_OF_YEAR, 365));
        }

        return sessions;
    }

    public IVCSCalendar getSureEndTime() {
        return sureEndTime.get();
    }

    @Override
    protected void onPreExecute() {
        // We don't notify anything on this task. ConferenceControllerInitTask will handle task state instead.
    }

    @Override
    protected void onPostExecute(Pair<List<SessionWrapper>, Throwable> result) {
        // We don't notify anything on this task. ConferenceControllerInitTask will handle task state instead.
    }

    @Override
    public ConferenceControllerAsyncTask copy() {
        return new ConferenceControllerFutureRequestTask(getController(), startTime, endTime);
    }
}
