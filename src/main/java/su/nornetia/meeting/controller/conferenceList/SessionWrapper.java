/*
 * Wraps a conference session DTO with its computed start and end times. The order of sessions
 * comes from start time, while equality and hashing come from the DTO id, so two different
 * sessions at the same moment compare as equal in order but are not equal objects.
 */
package su.nornetia.meeting.controller.conferenceList;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import su.nornetia.meeting.soap.conference.dto.MobileConferenceSessionInfoDTO;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Strings;

public class SessionWrapper implements Comparable<SessionWrapper> {

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");

    private final IVCSCalendar startTime;
    private final IVCSCalendar endTime;
    private final MobileConferenceSessionInfoDTO dto;

    public SessionWrapper(MobileConferenceSessionInfoDTO dto) {
        // The actual start date is used when present; otherwise the scheduled start date.
        startTime = IVCSCalendar.fromSoapTime(Strings.firstNotNull(dto.mActualStartDate,
                dto.mStartDate));
        // The end is the start plus the duration in milliseconds, narrowed to an int.
        endTime = startTime.copy().shift(Calendar.MILLISECOND, dto.mDuration.intValue());
        this.dto = dto;
    }

    public IVCSCalendar getStartTime() {
        return startTime.copy();
    }

    public IVCSCalendar getEndTime() { return endTime.copy(); }

    public MobileConferenceSessionInfoDTO getDto() {
        return dto;
    }

    @Override
    public int compareTo(SessionWrapper another) {
        return startTime.compareTo(another.startTime);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SessionWrapper)) return false;
        SessionWrapper osw = (SessionWrapper) o;
        // Sessions are the same when their DTO ids match, whatever their times.
        return osw.dto.mId.mId.equals(dto.mId.mId);
    }

    @Override
    public int hashCode() {
        return dto.mId.mId.hashCode();
    }

    @Override
    public String toString() {
        // Both formatters are used under the lock on DATE_FORMAT.
        synchronized (DATE_FORMAT) {
            return "Session " + DATE_FORMAT.format(startTime.getTime()) + " " +
                    TIME_FORMAT.format(startTime.getTime()) + "-" +
                    TIME_FORMAT.format(endTime.getTime());
        }
    }


}
