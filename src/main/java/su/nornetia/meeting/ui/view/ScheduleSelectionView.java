/*
 * Wraps an inflated schedule-selector layout in a frame and forwards enabling, the day of month,
 * validation, schedule get and set, and first-date calculation to a ScheduleProvidersSet built
 * over this view.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.ScheduleDTO;
import su.nornetia.meeting.ui.fragment.conference.editing.ScheduleProvidersSet;
import su.nornetia.meeting.util.IVCSCalendar;

public class ScheduleSelectionView extends FrameLayout {

    private ScheduleProvidersSet scheduleProvider;

    public ScheduleSelectionView(Context context) {
        super(context);
        init();
    }

    public ScheduleSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ScheduleSelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflation attaches the layout's children to this frame, and it must come before the
        // provider is built so those children already exist.
        LayoutInflater.from(getContext()).inflate(R.layout.view_schedule_selector, this);
        scheduleProvider = new ScheduleProvidersSet(this);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Passes the flag on so the provider's controls follow this view, not only the frame
        // itself.
        scheduleProvider.setEnabled(enabled);
    }

    public void setCurrentDayOfMonth(int day) {
        scheduleProvider.setDayOfMonth(day);
    }

    public String validate() {
        // Returns the provider's validation result unchanged.
        return scheduleProvider.validate();
    }

    public ScheduleDTO getSchedule() {
        return scheduleProvider.getSchedule();
    }

    public void setSchedule(ScheduleDTO schedule) {
        scheduleProvider.setSchedule(schedule);
    }

    /**
     * Works out the first date from the given start date and schedule; the provider returns it,
     * and neither argument is stored here.
     */
    public IVCSCalendar getShiftedStartDate(IVCSCalendar startDate, ScheduleDTO schedule) {
        return scheduleProvider.calculateFirstDate(startDate, schedule);
    }

    public void setNonPeriodicalEnabled(boolean enabled) {
        scheduleProvider.setNonPeriodicalEnabled(enabled);
    }
}
