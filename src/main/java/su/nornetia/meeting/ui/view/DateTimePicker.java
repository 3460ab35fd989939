/*
 * Lets the user pick a date and time on three wheels, and converts between the wheel values and an
 * IVCSCalendar. The one- and two-argument constructors pass through to the three-argument one,
 * which inflates the layout and then configures each wheel. One change listener is shared by all
 * three wheels. On any change it rebuilds the full date-time from all of them and passes it to the
 * optional OnDateChangeListener. The date wheel's range and its "today" label are fixed when the
 * view is built, so they stay the same if the view outlives that day.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.text.Format;
import java.util.Calendar;

import net.simonvt.numberpicker.NumberPicker;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.IVCSCalendar;

/**
 * Three wheels: a date from today up to 365 days ahead, an hour and a minute. The date wheel holds
 * the device's local day numbers (IVCSCalendar.getDaysSinceUnixEraStart()).
 */
public class DateTimePicker extends LinearLayout {
    public interface OnDateChangeListener {
        void onDateChanged(Calendar date);
    }

    /**
     * One instance serves all three wheels, because each change is handled the same way whichever
     * wheel moved.
     */
    private final MyValueChangeListener valueChangedListener = new MyValueChangeListener();

    private final NumberPicker datePicker;
    private final NumberPicker hourPicker;
    private final NumberPicker minutePicker;

    @Nullable
    private OnDateChangeListener listener;

    public DateTimePicker(Context context) {
        this(context, null);
    }

    public DateTimePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.view_date_time_picker, this);

        datePicker = createDatePicker();
        hourPicker = createHourPicker();
        minutePicker = createMinutePicker();
    }

    private NumberPicker createDatePicker() {
        final NumberPicker picker = (NumberPicker) findViewById(R.id.pickerDate);
        // The local day number. For example, 1 January 1970 is day 1.
        final int today = IVCSCalendar.today().getDaysSinceUnixEraStart();
        // The range holds 366 day numbers, from the build-time day up to 365 days later.
        picker.setMinValue(today);
        picker.setMaxValue(today + 365);
        picker.setFormatter(new DatePickerFormatter(getContext(), today));
        // The date wheel stops at both ends instead of wrapping from the last day back to today.
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(valueChangedListener);
        return picker;
    }

    private NumberPicker createHourPicker() {
        final NumberPicker picker = (NumberPicker) findViewById(R.id.pickerHour);
        picker.setMinValue(0);
        picker.setMaxValue(23);
        picker.setFormatter(new HourPickerFormatter());
        // Hours and minutes wrap, so scrolling past 23 goes to 0, and past 59 to 0.
        picker.setWrapSelectorWheel(true);
        picker.setOnValueChangedListener(valueChangedListener);
        return picker;
    }

    private NumberPicker createMinutePicker() {
        final NumberPicker picker = (NumberPicker) findViewById(R.id.pickerMinute);
        picker.setMinValue(0);
        picker.setMaxValue(59);
        picker.setFormatter(new MinutePickerFormatter());
        picker.setWrapSelectorWheel(true);
        picker.setOnValueChangedListener(valueChangedListener);
        return picker;
    }

    @Nullable
    public OnDateChangeListener getListener() {
        return listener;
    }

    public void setListener(@Nullable OnDateChangeListener listener) {
        this.listener = listener;
    }

    public IVCSCalendar getSelectedDateTime() {
        // The picked values are read as local wall time, with the offset in force on that date.
        IVCSCalendar calendar = IVCSCalendar.today();
        // Moves today forward by the gap in day numbers; if today's number is N and the wheel
        // shows N+3, three days are added before the hour and minute are set.
        calendar.add(Calendar.DATE, datePicker.getValue() - calendar.getDaysSinceUnixEraStart());
        calendar.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        calendar.set(Calendar.MINUTE, minutePicker.getValue());
        return calendar;
    }

    public void setSelectedDateTime(Calendar calendar) {
        // All three wheels come from the calendar's own zone fields.
        datePicker.setValue(new IVCSCalendar(calendar).getDaysSinceUnixEraStart());
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

    private class MyValueChangeListener implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            if (listener != null) {
                // The result is rebuilt from all three wheels, not only the one that changed, so
                // the listener always gets the full selection.
                listener.onDateChanged(getSelectedDateTime());
            }
        }
    }

    private class DatePickerFormatter implements NumberPicker.Formatter {
        private final int todayDayNumber;
        private final String todayString;
        private Format format;

        private DatePickerFormatter(Context context, int todayDayNumber) {
            this.todayDayNumber = todayDayNumber;
            // Today's label comes from string resources, so it follows the app's locale.
            this.todayString = context.getResources().getString(R.string.today);
            this.format = DateFormat.getDateFormat(context);
        }

        @Override
        public String format(int value) {
            // Only the day number captured at construction shows the "today" label; every other
            // value is shown as a date.
            if (value == todayDayNumber) {
                return todayString;
            }
            // Turns the day number back into a date by shifting the era start by that many days,
            // then formats it in the device's short date format.
            return format.format(IVCSCalendar.unixEraStart().shift(Calendar.DATE, value).getTime());
        }
    }

    private class HourPickerFormatter implements NumberPicker.Formatter {
        @Override
        public String format(int value) {
            // Pads to two digits, so 7 shows as "07".
            return String.format("%02d", value);
        }
    }

    private class MinutePickerFormatter implements NumberPicker.Formatter {
        @Override
        public String format(int value) {
            // Same two-digit padding as the hours, so 5 shows as "05".
            return String.format("%02d", value);
        }
    }
}
