/*
 * Model for creating a room instead of a scheduled conference. It reuses the conference creation
 * model but reports a disabled schedule type, an editable template and isRoom true. It also strips
 * duration, schedule and start date from the request DTO that the parent builds.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileCreateConferenceDTO;

public class CreationRoomModel extends CreationConferenceModel {

    public CreationRoomModel() {
        super(null);
    }

    @Override
    public String getNameStringResourceId(Context context) {
        return context.getString(R.string.newRoom);
    }

    @Override
    protected MobileCreateConferenceDTO getMobileCreateConferenceDTO() {
        MobileCreateConferenceDTO conferenceDTO = super.getMobileCreateConferenceDTO();
        // The parent's DTO is kept as built and only its three time fields are nulled, so every
        // other field the parent fills still reaches the request.
        conferenceDTO.mDuration = null;
        conferenceDTO.mSchedule = null;
        conferenceDTO.mStartDate = null;
        return conferenceDTO;
    }

    @Override
    public ScheduleType getScheduleType() {
        return ScheduleType.DISABLED;
    }

    @Override
    public boolean isTemplateReadOnly() {
        return false;
    }

    @Override
    public boolean isRoom() {
        return true;
    }
}
