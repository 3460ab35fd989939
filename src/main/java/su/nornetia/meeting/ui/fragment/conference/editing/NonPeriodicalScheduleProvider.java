/*
 * No-repeat option of the schedule editor: validation always passes, the schedule returned is
 * null, a schedule without a periodicity value checks the no-repeat radio button, and the planned
 * date is the first date.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.ScheduleDTO;
import su.nornetia.meeting.util.IVCSCalendar;

class NonPeriodicalScheduleProvider extends ScheduleProvider {

    protected NonPeriodicalScheduleProvider(ScheduleProvidersSet subject) {
        super(subject);
    }

    @Override
    public String validate() {
        return null;
    }

    @Override
    public ScheduleDTO getSchedule() {
        return null;
    }

    @Override
    public void setSchedule(ScheduleDTO schedule) {
        // A null schedule, a null type or a null value all mean no repetition, the case the daily
        // and monthly checks leave alone.
        if(schedule == null || schedule.mPeriodicityType == null || schedule.mPeriodicityType.mValue == null) {
            getBaseProvider().check(R.id.radioRepeatNot);
        }
    }

    @Override
    public IVCSCalendar calculateFirstDate(IVCSCalendar planDate, ScheduleDTO scheduleDTO) {
        return planDate;
    }

}
