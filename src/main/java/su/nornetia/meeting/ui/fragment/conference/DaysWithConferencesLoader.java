/*
 * Loader meant to report the days in a range that have conferences, with helpers that split the
 * range into one-day periods and map a per-day boolean reply back to dates. loadInBackground
 * itself returns an empty array and makes no server call.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileTimePeriodDTO;
import su.nornetia.meeting.util.NewThreadLoader;

class DaysWithConferencesLoader extends NewThreadLoader<Calendar[]> {
    private final Calendar startDate;
    private final Calendar endDate;

    DaysWithConferencesLoader(Context context, Calendar startDate, Calendar endDate) {
        super(context);
        this.startDate = startDate;
        this.endDate = endDate;
    }

    @Override
    public Calendar[] loadInBackground(int requestId) throws InterruptedException {
        return new Calendar[0];
    }

    /**
     * Starts from the day of startDate and steps one calendar day at a time while before endDate,
     * so three days in the range give three periods.
     */
    private List<MobileTimePeriodDTO> createPeriodsForRange() {
        List<MobileTimePeriodDTO> periods = new ArrayList<MobileTimePeriodDTO>();
        Calendar day = Utils.duplicateDayOf(startDate);
        while (day.before(endDate)) {
            String startString = Utils.convertDateToString(day);
            day.add(Calendar.DAY_OF_YEAR, 1);
            String endString = Utils.convertDateToString(day);
            periods.add(new MobileTimePeriodDTO(endString, startString));
        }
        return periods;
    }

    /**
     * Index i maps to startDate's day plus i days; a null entry counts as false. For example,
     * [false, true, null] yields only the second day.
     */
    private Calendar[] parseResponse(List<Boolean> days) {
        List<Calendar> result = new ArrayList<Calendar>();
        for (int i = 0; i < days.size(); i++) {
            if (days.get(i) != null && days.get(i)) {
                Calendar day = Utils.duplicateDayOf(startDate);
                day.add(Calendar.DAY_OF_YEAR, i);
                result.add(day);
            }
        }
        return result.toArray(new Calendar[result.size()]);
    }
}
