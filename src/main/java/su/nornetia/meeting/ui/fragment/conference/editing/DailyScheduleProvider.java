/*
 * Daily repetition option of the schedule editor: validation always passes, the schedule holds
 * only the DAILY periodicity, a daily schedule checks the daily radio button on the base provider,
 * and the planned date itself is the first occurrence.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.PeriodicityType;
import su.nornetia.meeting.soap.newMobileApp.dto.ScheduleDTO;
import su.nornetia.meeting.util.IVCSCalendar;

class DailyScheduleProvider extends ScheduleProvider {

    protected DailyScheduleProvider(ScheduleProvidersSet subject) {
        super(subject);
    }

    @Override
    public String validate() {
        return null;
    }

    @Override
    public ScheduleDTO getSchedule() {
        ScheduleDTO scheduleDTO = new ScheduleDTO();
        scheduleDTO.mPeriodicityType = new PeriodicityType(PeriodicityType.Value.DAILY);
        return scheduleDTO;
    }

    @Override
    public void setSchedule(ScheduleDTO schedule) {
        // A null schedule, a null type or any other periodicity leaves the radio group untouched,
        // so another provider can claim that schedule.
        if(schedule != null && schedule.mPeriodicityType != null && schedule.mPeriodicityType.mValue == PeriodicityType.Value.DAILY) {
            getBaseProvider().check(R.id.radioRepeatDaily);
        }
    }

    @Override
    public IVCSCalendar calculateFirstDate(IVCSCalendar planDate, ScheduleDTO scheduleDTO) {
        // Every day qualifies, so the planned date needs no shifting.
        return planDate;
    }

}
