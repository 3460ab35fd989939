/*
 * Loads which days in a range have meetings, for a month view. It builds one day-long period per
 * calendar day plus a parallel list of day starts, sends all periods in one getMeetingDays
 * request, and keeps the days whose reply flag at the same index is true. An API failure yields an
 * empty set rather than an error.
 */
package su.nornetia.meeting.ui.fragment.conference;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import su.nornetia.meeting.api.Api;
import su.nornetia.meeting.api.ApiException;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.soap.newMobileApp.dto.GetMeetingDays;
import su.nornetia.meeting.soap.newMobileApp.dto.GetMeetingDaysResponse;
import su.nornetia.meeting.soap.newMobileApp.dto.MobileTimePeriodDTO;
import su.nornetia.meeting.util.Debug;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Locator;
import su.nornetia.meeting.util.NewThreadLoader;

public class MonthSessionsLoader extends NewThreadLoader<Set<Calendar>> {

    /**
     * Both range bounds are used as given; only days that start before mEndDate are queried.
     */
    private Calendar mStartDate;
    private Calendar mEndDate;

    public MonthSessionsLoader(Context context, Calendar start, Calendar end) {
        super(context);
        this.mStartDate = start;
        this.mEndDate = end;
    }

    @Override
    protected Set<Calendar> loadInBackground(int requestId) throws InterruptedException {
        Debug.log(getClass(), "Fetching session days from " + Utils.convertDateToString(mStartDate) +
                " to " + Utils.convertDateToString(mEndDate));
        List<MobileTimePeriodDTO> periods = new ArrayList<MobileTimePeriodDTO>();
        // Kept parallel to periods so reply index i maps back to the day of period i.
        List<Calendar> days = new ArrayList<Calendar>();
        IVCSCalendar start = new IVCSCalendar(mStartDate);
        // For a range of three whole days this makes three periods, each from that day's start to
        // its end.
        while (start.before(mEndDate)) {
            MobileTimePeriodDTO period = new MobileTimePeriodDTO();
            period.mStartDate = Utils.convertDateToString(start);
            period.mEndDate = Utils.convertDateToString(start.endOfADay());
            periods.add(period);
            days.add(start.startOfDay());
            // Advances by a calendar day, not by a fixed 86400 seconds.
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        GetMeetingDays request = new GetMeetingDays(periods);
        try {
            GetMeetingDaysResponse serviceResponse = Locator.locate(Api.class)
                    .getNewMobileAppService().getMeetingDays(request);
            // Stored as Calendar objects in a HashSet, so callers must look up with Calendars that
            // compare equal to these day starts.
            Set<Calendar> occupiedDays = new HashSet<Calendar>();
            // Walks the reply's length; it relies on the server returning one flag per period in
            // request order. For example, reply [false, true, false] keeps only the second day.
            for (int i = 0; i < serviceResponse.mReturn.size(); i++){
                if (serviceResponse.mReturn.get(i)){
                    occupiedDays.add(days.get(i));
                }
            }
            return occupiedDays;
        } catch (ApiException e) {
            Debug.log(e);
            // A failed call looks the same as a range with no meetings.
            return new HashSet<Calendar>();
        }
    }
}
