/*
 * Binds a conference session DTO to the card. It builds the title, type, time, audience counts and
 * a display state, which may be OVERDUE or BAD_SUBSCRIPTION as well as the server state. For
 * sessions not yet started and not yet late, it reschedules itself every 15 seconds through a
 * shared handler, re-running setDto with the last DTO until the session becomes overdue. The view
 * is used as the message token, so each view cancels only its own pending timer, whether on
 * rebinding or on detach.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.util.Calendar;
import java.util.Locale;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.conference.dto.ConferenceRoleType;
import su.nornetia.meeting.soap.conference.dto.ConferenceSessionState;
import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;

public class ConferenceView extends AbstractConferenceView {

    /**
     * Shared by every instance. It is created on the thread that loads the class, and its messages
     * are told apart by the view passed as token.
     */
    private static Handler handler = new Handler();

    private MobileConferenceSessionInfoDTO lastUsedDto;

    public ConferenceView(Context context) {
        super(context);
    }

    public ConferenceView(Context context, int layoutId) {
        super(context, layoutId);
    }

    @Override
    public void setDto(MobileConferenceSessionInfoDTO dto) {
        lastUsedDto = dto;

        boolean conferenceStarted = false;

        // Cancels any earlier timer for this view, so repeated binding or timer re-runs never
        // stack several pending updates.
        handler.removeCallbacksAndMessages(this);

        if (dto.mState.mValue == ConferenceSessionState.Value.ACTIVE) {
            conferenceStarted = true;
        }

        if (dto.mPeriodical) {
            // A periodical session is titled as the session title, its number and the name, for
            // example "Session 3: Weekly sync".
            setName(String.format(Locale.getDefault(), "%s %d: %s",
                    getContext().getString(R.string.sessionTitle),
                    dto.mSessionNumber, dto.mName));
        } else {
            setName(dto.mName);
        }

        int audioTranslation = 1; // default when no audio translation is set
        if (dto.mAudioTranslation != null) {
            audioTranslation = dto.mAudioTranslation.mValue.ordinal();
        }

        setType(Utils.getEventTypeEnum(dto.mConferenceType.mValue.ordinal(), audioTranslation));

        String date;
        // The actual start time, when known, replaces the planned one for the time display, the
        // on-air timer and the overdue check.
        if (dto.mActualStartDate != null) {
            date = dto.mActualStartDate;
        } else {
            date = dto.mStartDate;
        }

        setTime(date, dto.mDuration);
        setOnAirTimeEnabled(conferenceStarted);
        setOnAirTime(date);
        setPeopleCountEnabled(conferenceStarted);

        // Missing counts are written back into the DTO as 0. The caller's object is changed, and
        // the counts are never null afterwards.
        if (dto.mCountUsers == null) {
            dto.mCountUsers = 0;
        }

        if (dto.mCountOnlineUsers == null) {
            dto.mCountOnlineUsers = 0;
        }

        if (conferenceStarted) {
            setPeopleCount(dto.mCountUsers, dto.mCountOnlineUsers);
        } else {
            setPeopleCount(dto.mCountUsers);
        }

        State state = State.fromConferenceState(dto.mState.mValue);
        //if conference is not started but its start time has already passed - consider it as overdue
        if(dto.mState.mValue == ConferenceSessionState.Value.NO_STARTED) {
            // A session counts as overdue only once its start is more than one minute before
            // server time. For a 10:00 start at server time 10:00:30, the shifted time is 9:59:30,
            // so a timer is posted. By 10:01:05 the shifted time is 10:00:05, and the session
            // becomes overdue.
            if(IVCSCalendar.fromSoapTime(date).before(IVCSCalendar.serverTime().shift(Calendar.MINUTE, -1))) {
                state = State.OVERDUE;
            } else {
                Debug.log(ConferenceView.class, "Update timer posted");
                // UpdateTask re-runs setDto with the same DTO. The loop continues until the
                // overdue branch is taken, the view is rebound to another state, or the view is
                // detached.
                handler.postAtTime(new UpdateTask(), this, SystemClock.uptimeMillis() + 15000);
            }
        }
        //if sub not active, moderator is looking, conference not started, show bad subscription warning
        if ((dto.mIsSubscriptionActive != null && !dto.mIsSubscriptionActive) &&
                isModeratorOfThisSession(dto) &&
                dto.mState.mValue == ConferenceSessionState.Value.NO_STARTED) {
            // This check overrides OVERDUE. A null subscription flag never triggers it; only an
            // explicit false does, for a moderator of a session that has not started.
            state = State.BAD_SUBSCRIPTION;
        }
        setState(state);
    }

    protected MobileConferenceSessionInfoDTO getLastUsedDto() {
        return lastUsedDto;
    }

    private class UpdateTask implements Runnable {
        @Override
        public void run() {
            // lastUsedDto is cleared on detach, so a task that still runs afterwards does nothing.
            if (lastUsedDto != null) {
                Debug.log(ConferenceView.class, "Overdue timer up!");
                setDto(lastUsedDto);
            }
        }
    }

    private boolean isModeratorOfThisSession(MobileConferenceSessionInfoDTO dto) {
        if(dto.mCurrentUserRoles != null) {
            for (ConferenceRoleType role : dto.mCurrentUserRoles) {
                if (role.mValue == ConferenceRoleType.Value.MODERATOR) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(this);
        lastUsedDto = null;
    }
}
