package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.IVCSCalendar;

/**
 * A month calendar: the month title, a weekday row and six weeks of days, Monday first. A tap
 * selects a day. The colours, typeface and text size of the days come from a DateStyleAdapter;
 * scrollUp and scrollDown page by one month.
 */
public class CalendarView extends LinearLayout implements View.OnClickListener {

    private static final int COLUMN_COUNT = 7;
    private static final int ROW_COUNT = 6;

    /**
     * Monday first, in the order of IVCSCalendar.correctDayOfWeekIndex.
     */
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
     * Styles the days. Typeface null and text size -1 mean the defaults.
     */
    public interface DateStyleAdapter {
        @ColorInt
        int getColorForDay(Calendar day, boolean isCurrentMonth, boolean isSelected);

        void setConferenceDays(Set<Calendar> days);

        Typeface getTypeface();

        int getTextSize();
    }

    public interface OnDateChangeListener {
        /**
         * month is 0-based, as in Calendar.
         */
        void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth);

        /**
         * The shown month changed, so the shown date range did too.
         */
        void onDisplayedMonthChanged(Calendar monthToDisplay);
    }

    private final DateFormat monthDateFormat = new SimpleDateFormat("LLLL yyyy");
    private final List<TextView> dayViews = new ArrayList<>(COLUMN_COUNT * ROW_COUNT);
    private TextView textMonth;

    private DateStyleAdapter dateStyleAdapter;
    private OnDateChangeListener onDateChangeListener;

    /**
     * The first day of the shown month.
     */
    private IVCSCalendar shownMonth;
    private IVCSCalendar selectedDay;

    public CalendarView(Context context) {
        super(context);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);

        textMonth = new TextView(getContext());
        textMonth.setGravity(Gravity.CENTER);
        addView(textMonth, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout weekdaysRow = new LinearLayout(getContext());
        weekdaysRow.setOrientation(HORIZONTAL);
        for (int i = 0; i < COLUMN_COUNT; i++) {
            TextView text = new TextView(getContext());
            text.setGravity(Gravity.CENTER);
            text.setText(DAYS_OF_WEEK[i]);
            weekdaysRow.addView(text, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        }
        addView(weekdaysRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < ROW_COUNT; i++) {
            LinearLayout dayRow = new LinearLayout(getContext());
            dayRow.setOrientation(HORIZONTAL);
            for (int j = 0; j < COLUMN_COUNT; j++) {
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setPadding(0, padding, 0, padding);
                text.setOnClickListener(this);
                dayRow.addView(text, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
                dayViews.add(text);
            }
            addView(dayRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        selectedDay = IVCSCalendar.today();
        shownMonth = firstDayOfMonth(selectedDay);
        updateDays();
    }

    public void setDateStyleAdapter(DateStyleAdapter dateStyleAdapter) {
        this.dateStyleAdapter = dateStyleAdapter;
        updateDays();
    }

    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    /**
     * Selects the day of the given time and shows its month.
     */
    public void setDate(long date) {
        setDate(date, false, false);
    }

    /**
     * Selects the day of the given time and shows its month. The whole month is always shown, so
     * animate and center change nothing.
     */
    public void setDate(long date, boolean animate, boolean center) {
        IVCSCalendar day = new IVCSCalendar();
        day.setTimeInMillis(date);
        selectedDay = day.startOfDay();
        showMonth(firstDayOfMonth(selectedDay));
    }

    /**
     * Shows the previous month.
     */
    public void scrollUp() {
        showMonth(shownMonth.copy().shift(Calendar.MONTH, -1));
    }

    /**
     * Shows the next month.
     */
    public void scrollDown() {
        showMonth(shownMonth.copy().shift(Calendar.MONTH, 1));
    }

    /**
     * The start of the first day on the grid, which may belong to the previous month.
     */
    public IVCSCalendar getFirstShownDate() {
        return ((IVCSCalendar) dayViews.get(0).getTag()).copy();
    }

    /**
     * The end of the last day on the grid, which may belong to the next month.
     */
    public IVCSCalendar getLastShownDate() {
        return ((IVCSCalendar) dayViews.get(dayViews.size() - 1).getTag()).endOfADay();
    }

    /**
     * Styles the days again, for example after the adapter's conference days changed.
     */
    public void invalidateAllWeekViews() {
        updateDays();
    }

    @Override
    public void onClick(View v) {
        IVCSCalendar day = ((IVCSCalendar) v.getTag()).copy();
        selectedDay = day;
        // A day of a neighbouring month also turns the page.
        if (day.get(Calendar.MONTH) != shownMonth.get(Calendar.MONTH)) {
            showMonth(firstDayOfMonth(day));
        } else {
            updateDays();
        }
        if (onDateChangeListener != null) {
            onDateChangeListener.onSelectedDayChange(this, day.get(Calendar.YEAR), day.get(Calendar.MONTH),
                    day.get(Calendar.DAY_OF_MONTH));
        }
    }

    private void showMonth(IVCSCalendar month) {
        boolean isChanged = !month.equals(shownMonth);
        shownMonth = month;
        updateDays();
        if (isChanged && onDateChangeListener != null) {
            onDateChangeListener.onDisplayedMonthChanged(shownMonth.copy());
        }
    }

    private static IVCSCalendar firstDayOfMonth(IVCSCalendar day) {
        IVCSCalendar result = day.copy().startOfDay();
        result.set(Calendar.DAY_OF_MONTH, 1);
        return result;
    }

    private void updateDays() {
        textMonth.setText(monthDateFormat.format(shownMonth.getTime()));
        // The grid starts on the Monday of the week holding the first day of the month.
        IVCSCalendar date = shownMonth.copy();
        date.shift(Calendar.DAY_OF_YEAR, -IVCSCalendar.correctDayOfWeekIndex(date.get(Calendar.DAY_OF_WEEK)));
        for (TextView text : dayViews) {
            boolean isCurrentMonth = date.get(Calendar.MONTH) == shownMonth.get(Calendar.MONTH);
            boolean isSelected = date.get(Calendar.YEAR) == selectedDay.get(Calendar.YEAR)
                    && date.get(Calendar.DAY_OF_YEAR) == selectedDay.get(Calendar.DAY_OF_YEAR);
            text.setText(String.valueOf(date.get(Calendar.DAY_OF_MONTH)));
            text.setSelected(isSelected);
            if (dateStyleAdapter != null) {
                text.setTextColor(dateStyleAdapter.getColorForDay(date, isCurrentMonth, isSelected));
                if (dateStyleAdapter.getTypeface() != null) {
                    text.setTypeface(dateStyleAdapter.getTypeface());
                }
                if (dateStyleAdapter.getTextSize() != -1) {
                    text.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateStyleAdapter.getTextSize());
                }
            }
            // Each cell keeps its own copy, because date moves on.
            text.setTag(date.copy());
            date.shift(Calendar.DAY_OF_YEAR, 1);
        }
    }
}
