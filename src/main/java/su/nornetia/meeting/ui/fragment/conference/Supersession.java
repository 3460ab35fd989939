/*
 * Groups sessions whose times overlap into one block whose range is the union of theirs. Sessions
 * are offered one at a time and join only if they overlap the range so far; crop then clamps the
 * range to a day.
 */
package su.nornetia.meeting.ui.fragment.conference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import su.nornetia.meeting.controller.conferenceList.SessionWrapper;
import su.nornetia.meeting.util.IVCSCalendar;

public final class Supersession {
    private List<SessionWrapper> sessions = new ArrayList<SessionWrapper>();
    private IVCSCalendar startTime;
    private IVCSCalendar endTime;

    public boolean isEmpty() {
        return sessions.isEmpty();
    }

    /**
     * The first session sets the range. A later session joins if either end lies strictly inside
     * the range or it covers the range, and the range then widens. Example: with a range of 10:00
     * to 11:00, 10:30 to 12:00 joins and moves the end to 12:00, while 11:00 to 12:00 only touches
     * and returns false.
     */
    public boolean addIntersectingSession(SessionWrapper session) {
        final IVCSCalendar sessionStartTime = session.getStartTime();
        final IVCSCalendar sessionEndTime = session.getEndTime();
        if (isEmpty()) {
            sessions.add(session);
            startTime = sessionStartTime;
            endTime = sessionEndTime;
            return true;
        }
        if (isTimeBetweenCurrent(sessionStartTime)
                || isTimeBetweenCurrent(sessionEndTime)
                || isTimeIntervalCompletelyOverlapsCurrent(sessionStartTime, sessionEndTime)) {
            sessions.add(session);
            if (sessionStartTime.before(startTime)) {
                startTime = sessionStartTime;
            }
            if (sessionEndTime.after(endTime)) {
                endTime = sessionEndTime;
            }
            return true;
        }
        return false;
    }

    private boolean isTimeBetweenCurrent(IVCSCalendar time) {
        return time.after(startTime) && time.before(endTime);
    }

    private boolean isTimeIntervalCompletelyOverlapsCurrent(IVCSCalendar sessionStartTime, IVCSCalendar sessionEndTime) {
        return sessionStartTime.equalsOrBefore(startTime) && sessionEndTime.equalsOrAfter(endTime);
    }

    public void crop(IVCSCalendar dayStart, IVCSCalendar dayEnd) {
        // Only shrinks the range, storing copies of the day limits.
        if (startTime.before(dayStart)) {
            startTime = dayStart.copy();
        }
        if (endTime.after(dayEnd)) {
            endTime = dayEnd.copy();
        }
    }

    public IVCSCalendar getStartTime() {
        // Copies keep callers from changing the stored range; the result is null before the first
        // session.
        return startTime != null ? startTime.copy() : null;
    }

    public IVCSCalendar getEndTime() {
        return endTime != null ? endTime.copy() : null;
    }

    public List<SessionWrapper> getSessions() {
        return Collections.unmodifiableList(sessions);
    }
}
