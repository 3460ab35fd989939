/*
 * Finds the next conference session that is not already active, within one month of server time,
 * by asking the conference service for one session at a time in ascending order. It returns null
 * when no such session exists or the request fails.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.content.Context;
import android.util.Log;

import java.util.Calendar;
import java.util.List;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionState;
import su.nornetia.meeting.soap.conference.dto.FindConferenceSession;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;

class NextEventLoader extends NewThreadLoader<MobileConferenceSessionInfoDTO> {
    NextEventLoader(Context context) {
        super(context);
    }

    @Override
    protected MobileConferenceSessionInfoDTO loadInBackground(int requestId) throws InterruptedException {
        try {
            // Uses server time and not device time, so a wrong device clock does not move the
            // window.
            IVCSCalendar start = IVCSCalendar.serverTime();

            FindConferenceSession request = new FindConferenceSession();
            request.mStartIndex = 0;
            request.mEndIndex = 1;
            request.mStart = start.toSoapString();
            // Copies start before shifting, so request.mStart keeps the current time.
            request.mEnd = new IVCSCalendar(start).shift(Calendar.MONTH, 1).toSoapString();
            request.mIsAsc = true;

            // fetch one session at a time, skipping those already active
            List<MobileConferenceSessionInfoDTO> list;
            do {
                list = Locator.locate(Api.class).getConferenceService().findConferenceSession(request).mReturn;
                if (list == null || list.isEmpty()) {
                    return null;
                }
                // Moves the one-item window forward before the state test: if [0,1) holds an
                // active session the next request asks for [1,2), and so on.
                request.mStartIndex++;
                request.mEndIndex++;
            } while (list.get(0).mState.mValue == ConferenceSessionState.Value.ACTIVE);

            // This is the first session in the window whose state is not ACTIVE.
            return list.get(0);
        } catch (ApiException e) {
            Log.w("NextEventLoader", "findConferenceSession failed", e);
            return null;
        }
    }
}
