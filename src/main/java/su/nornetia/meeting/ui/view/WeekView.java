/*
 * Shows seven equal-width DayView cells in a row for the week starting at the date given to
 * setMondayDate. Each cell is labelled with its day of month and flagged when its date is today.
 * Days are identified by their 0-based position in the row, stored as each cell's tag. A tap
 * selects that cell alone and then reports its index to the Listener.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;

import su.nornetia.meeting.util.IVCSCalendar;

public class WeekView extends LinearLayout implements View.OnClickListener {

    public interface Listener {

        void onDayOfWeekSelected(int dayOfWeek);
    }

    private Listener listener;

    private DayView[] dayViews;

    public WeekView(Context context) {
        super(context);
        init();
    }

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WeekView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Index 0 is the cell for the date passed to setMondayDate and 6 the last; these are
        // positions, not Calendar day constants.
        dayViews = new DayView[7];
        for (int i = 0; i < dayViews.length; i++) {
            DayView v = new DayView(getContext());
            dayViews[i] = v;
            v.setTag(i);
            v.setOnClickListener(this);
            addView(v, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void setMondayDate(IVCSCalendar mondayDate) {
        IVCSCalendar now = IVCSCalendar.today();
        IVCSCalendar date = mondayDate.copy();
        for (DayView dayView : dayViews) {
            // Each cell takes the day of month of a running date that advances one day per cell,
            // so a week crossing a month end reads, for example, 29, 30, 31, 1, 2, 3, 4.
            dayView.setMonthDay(date.get(Calendar.DAY_OF_MONTH));
            dayView.setToday(date.equals(now));
            date.shift(Calendar.DAY_OF_YEAR, 1);
        }
    }

    /**
     * Selects the cell at dayOfWeek and deselects the other six, so a value outside 0 to 6
     * deselects all of them. notify is handed on to each DayView unchanged.
     */
    public void setSelectedDayOfWeek(int dayOfWeek, boolean notify) {
        for (int i = 0; i < dayViews.length; i++) {
            dayViews[i].setSelected(dayOfWeek == i, notify);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // The tag set in init is the cell's index, and the selection is updated before the
        // listener hears of it.
        int dayOfWeek = (int) v.getTag();
        setSelectedDayOfWeek(dayOfWeek, true);
        if (listener != null) {
            listener.onDayOfWeekSelected(dayOfWeek);
        }
    }
}
