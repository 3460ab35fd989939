/*
 * Adds the two setters the joining task uses to mark a session it has just started as ACTIVE with
 * a server-time start date.
 */
package su.nornetia.meeting.controller.session;

import su.nornetia.meeting.soap.media.dto.ConferenceSessionState;
import su.nornetia.meeting.util.IVCSCalendar;

public interface ConferenceInfoEditable extends ConferenceInfo {
    void setActualStartDate(IVCSCalendar date);
    void setState(ConferenceSessionState.Value state);
}
