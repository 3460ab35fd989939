/*
 * Loads sessions backward from an end time. doTask asks the conference service for up to 1000
 * sessions between startTime and endTime in descending order. When fewer than 20 come back, it
 * asks for just the missing count from the 365 days before startTime. The merged list is sorted
 * and a sure start time is stored for callers to read through getSureStartTime after doTask
 * returns. Other tasks drive it through doTask, so its pre and post hooks skip the base class
 * notifications.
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

class ConferenceControllerPastRequestTask extends ConferenceControllerAsyncTask<List<SessionWrapper>> {
    private final IVCSCalendar startTime;
    private final IVCSCalendar endTime;
    /**
     * Set on the thread running doTask and read from another thread afterwards. It is null until
     * doTask finishes.
     */
    private final AtomicReference<IVCSCalendar> sureStartTime = new AtomicReference<>();

    public ConferenceControllerPastRequestTask(ConferenceListControllerImpl controller, IVCSCalendar startTime, IVCSCalendar endTime) {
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
        // With mIsAsc false, the index range counts from the latest sessions in the range.
        request.mIsAsc = false;

        List<MobileConferenceSessionInfoDTO> response = service.findConferenceSession(request).mReturn;
        List<SessionWrapper> sessions = ConferenceListControllerImpl.convertDtosIntoSessions(response);
        // For example, 5 sessions give 15, so the extra request asks for indices 0 to 15 of the
        // year before startTime, latest first.
        int missingSessions = 20 - sessions.size();
        if (missingSessions > 0) {
            Debug.log(ConferenceListController.class, String.format("Not enough sessions from %s to %s, fetching %d more from past", startTime, endTime, missingSessions));
            FindConferenceSession extraRequest = getController().buildRequest();
            extraRequest.mStart = startTime.copy().shift(Calendar.DAY_OF_YEAR, -365).toSoapString();
            // Ends exactly where the first request started, so the two ranges meet without a gap.
            extraRequest.mEnd = request.mStart;
            extraRequest.mStartIndex = 0;
            extraRequest.mEndIndex = missingSessions;
            extraRequest.mIsAsc = false;

            response = service.findConferenceSession(extraRequest).mReturn;
            sessions.addAll(ConferenceListControllerImpl.convertDtosIntoSessions(response));
        }

        // Both responses arrive in descending order and are concatenated, so sorting puts the
        // merged list into SessionWrapper's natural order.
        Collections.sort(sessions);
        if (sessions.size() >= 20) {
            sureStartTime.set(sessions.get(0).getStartTime());
        } else {
            // A total under 20 means the year before startTime held fewer sessions than were asked
            // for, so that whole year counts as covered.
            sureStartTime.set(startTime.copy().shift(Calendar.DAY_OF_YEAR, -365));
        }

        return sessions;
    }

    public IVCSCalendar getSureStartTime() {
        return sureStartTime.get();
    }

    @Override
    protected void onPreExecute() {
        // We don't notify anything on this task. ConferenceControllerInitTask will handle task state instead.
    }

    @Override
    protected void onPostExecute(Pair<List<SessionWrapper>, Throwable> result) {
        // We don't notify anything on this task. ConferenceControllerInitTask will handle task's state instead.
    }

    @Override
    public ConferenceControllerAsyncTask copy() {
        return new ConferenceControllerPastRequestTask(getController(), startTime, endTime);
    }
}
