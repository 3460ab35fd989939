/*
 * Draws a fixed month grid: a Monday-first weekday header, an inflated controls row, then six rows
 * of seven clickable day cells, all built once in init from template layouts named by style
 * attributes. setMonth fills the 42 cells with consecutive dates and stores each date as its
 * cell's tag; setDaySelected, setDayActivated, setConferenceDays and click handling all read those
 * tags, so setMonth must run first. A click selects the tapped cell and reports a copy of its date
 * to the Listener.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.IVCSCalendar;

public class MonthView extends LinearLayout implements View.OnClickListener {

    public static final int COLUMN_COUNT = 7;
    public static final int ROW_COUNT = 6;

    private static final int[] DAYS_OF_WEEK = new int[]{
        R.string.week_mo,
        R.string.week_tu,
        R.string.week_we,
        R.string.week_th,
        R.string.week_fr,
        R.string.week_sa,
        R.string.week_su
    };

    /**
     * The text view of each day cell in row-major order, index 0 at top left; setMonth relies on
     * this order to lay dates out week by week.
     */
    private List<TextView> dayViews = new ArrayList<TextView>(COLUMN_COUNT * ROW_COUNT);

    private ColorStateList enabledTextColor;
    private ColorStateList disabledTextColor;

    private Listener listener;

    /**
     * Month of the date last passed to setMonth; cells outside it get the disabled color and are
     * skipped by setConferenceDays.
     */
    private int mInitialMonthIndex;

    public interface Listener {

        void onDaySelected(IVCSCalendar day);
    }

    public MonthView(Context context) {
        super(context);
        init(null);
    }

    public MonthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MonthView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.MonthView);
        // Indices are positions in the MonthView styleable array and must match its attribute
        // order; an absent template attribute yields 0.
        int weekdaysTemplate = a.getResourceId(4, 0);
        int dayTemplate = a.getResourceId(0, 0);
        int controlTemplate = a.getResourceId(2, 0);
        enabledTextColor = a.getColorStateList(3);
        disabledTextColor = a.getColorStateList(1);
        a.recycle();

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // add Weekdays row
        LinearLayout weekdaysRow = new LinearLayout(getContext());
        weekdaysRow.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < COLUMN_COUNT; i++) {
            View inflated = inflater.inflate(weekdaysTemplate, null);
            TextView text = (TextView) inflated.findViewById(R.id.text);
            // Every cell's text view shares the id text, so saving their state would collide; the
            // labels are set from code anyway.
            text.setSaveEnabled(false);
            text.setText(getResources().getString(DAYS_OF_WEEK[i]));
            weekdaysRow.addView(inflated, new LinearLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f));
        }
        addView(weekdaysRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // add controls row
        View controlsRow = inflater.inflate(controlTemplate, null);
        addView(controlsRow, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // add month rows
        for (int i = 0; i < ROW_COUNT; i++) {
            LinearLayout dayRow = new LinearLayout(getContext());
            dayRow.setOrientation(HORIZONTAL);
            for (int j = 0; j < COLUMN_COUNT; j++) {
                View inflated = inflater.inflate(dayTemplate, null);
                // The listener sits on the inflated cell root, so onClick must look up the text
                // view again to read its tag.
                inflated.setOnClickListener(this);
                TextView text = (TextView) inflated.findViewById(R.id.text);
                text.setSaveEnabled(false);
                dayRow.addView(inflated, new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1.0f));
                dayViews.add(text);
            }
            addView(dayRow, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public void setMonth(IVCSCalendar month) {
        mInitialMonthIndex = month.get(IVCSCalendar.MONTH);
        IVCSCalendar date = month.copy();
        // The date is moved back by its weekday index so the first cell falls in the header's
        // first column, e.g. an index of 2 moves back two days; for this to match the header, the
        // index must be 0 for Monday.
        int dow = IVCSCalendar.correctDayOfWeekIndex(date.get(IVCSCalendar.DAY_OF_WEEK));
        if (dow > 0) {
            date.shift(IVCSCalendar.DAY_OF_YEAR, -dow);
        }
        for (TextView day : dayViews) {
            day.setTextColor(selectColorStateListForDay(date));
            day.setText(String.valueOf(date.get(IVCSCalendar.DAY_OF_MONTH)));
            // A copy is stored because date keeps being shifted; storing date itself would leave
            // every tag pointing to one object.
            day.setTag(date.copy());
            date.shift(IVCSCalendar.DAY_OF_YEAR, 1);
        }
    }

    private ColorStateList selectColorStateListForDay(IVCSCalendar day) {
        return day.get(IVCSCalendar.MONTH) == mInitialMonthIndex
                ? enabledTextColor
                : disabledTextColor;
    }

    public void setDaySelected(IVCSCalendar day) {
        for (TextView text : dayViews) {
            IVCSCalendar date = (IVCSCalendar) text.getTag();
            // Only cells whose tag equals day stay selected and all others are cleared, so a day
            // outside the shown range clears the selection.
            text.setSelected(date.equals(day));
        }
    }
    
    public void setDayActivated(IVCSCalendar day) {
        for (TextView text : dayViews) {
            IVCSCalendar date = (IVCSCalendar) text.getTag();
            // Same matching as selection, but for the activated state, which setConferenceDays
            // checks.
            text.setActivated(date.equals(day));
        }
    }
    
    /**
     * Recolors cells for days in the set that belong to the shown month and are not activated; it
     * only adds color, so it should run after setMonth, which resets colors, and after
     * setDayActivated.
     */
    public void setConferenceDays(Set<Calendar> days) {
        for (TextView text : dayViews) {
            Calendar date = (Calendar) text.getTag();
            for (Calendar conference : days) {
                // Days match on year and day of year, so time of day is ignored.
                if (date.get(Calendar.YEAR) == conference.get(Calendar.YEAR)
                        && date.get(Calendar.DAY_OF_YEAR) == conference.get(Calendar.DAY_OF_YEAR)
                        && date.get(Calendar.MONTH) == mInitialMonthIndex
                        && !text.isActivated()) {
                    text.setTextColor(ContextCompat.getColor(getContext(), R.color.ivcsBrightFg));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // v is the cell root registered in init; its text child carries the date tag.
        TextView text = (TextView) v.findViewById(R.id.text);
        IVCSCalendar day = (IVCSCalendar) text.getTag();
        setDaySelected(day);
        if (listener != null) {
            // A copy is handed out so the listener cannot change the cell's stored date.
            listener.onDaySelected(day.copy());
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
