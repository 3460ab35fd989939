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
 * day numbers counted from the epoch (millis / one day).
 */
public class DateTimePicker extends LinearLayout {
    private static final int MILLIS_IN_HOUR = 60 * 60 * 1000;
    private static final int MILLIS_IN_MINUTE = 60 * 1000;
    private static final int MILLIS_IN_DAY = 24 * 60 * 60 * 1000;

    public interface OnDateChangeListener {
        void onDateChanged(Calendar date);
    }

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
        // The day number comes from UTC millis. For example, 86,400,000 ms is day 1.
        final int today = (int) (Calendar.getInstance().getTimeInMillis() / MILLIS_IN_DAY);
        picker.setMinValue(today);
        // 366 selectable days, today through today+365. No wrap, so the ends do not jump to each
        // other.
        picker.setMaxValue(today + 365);
        picker.setFormatter(new DatePickerFormatter(getContext(), today));
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(valueChangedListener);
        return picker;
    }

    private NumberPicker createHourPicker() {
        final NumberPicker picker = (NumberPicker) findViewById(R.id.pickerHour);
        picker.setMinValue(0);
        picker.setMaxValue(23);
        picker.setFormatter(new HourPickerFormatter());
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
        // The cast to long comes before multiplying because a current day number (about 19,000)
        // times 86,400,000 overflows int.
        long millis = datePicker.getValue() * (long) MILLIS_IN_DAY;
        millis += hourPicker.getValue() * MILLIS_IN_HOUR;
        millis += minutePicker.getValue() * MILLIS_IN_MINUTE;
        IVCSCalendar calendar = IVCSCalendar.now();
        // The picked values are read as local wall time, and the zone's raw offset (no DST) is
        // subtracted to get UTC millis. Example: day D at 10:00 in UTC+3 gives D*day + 10 h - 3 h.
        calendar.setTimeInMillis(millis - calendar.getTimeZone().getRawOffset());
        return calendar;
    }

    public void setSelectedDateTime(Calendar calendar) {
        // The date wheel is set from UTC millis, while hour and minute come from the calendar's
        // own zone fields.
        datePicker.setValue((int) (calendar.getTimeInMillis() / MILLIS_IN_DAY));
        hourPicker.setValue(calendar.get(Calendar.HOUR_OF_DAY));
        minutePicker.setValue(calendar.get(Calendar.MINUTE));
    }

    private class MyValueChangeListener implements NumberPicker.OnValueChangeListener {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            // Fires on every wheel change with the combined date and time. It does nothing while
            // no listener is set.
            if (listener != null) {
                listener.onDateChanged(getSelectedDateTime());
            }
        }
    }

    private class DatePickerFormatter implements NumberPicker.Formatter {
        private final int todayDayNumber;
        private final String todayString;
        /**
         * A single calendar is reused for every format call, not one per value.
         */
        private Calendar calendar = Calendar.getInstance();
        private Format format;

        private DatePickerFormatter(Context context, int todayDayNumber) {
            this.todayDayNumber = todayDayNumber;
            this.todayString = context.getResources().getString(R.string.today);
            this.format = DateFormat.getDateFormat(context);
        }

        @Override
        public String format(int value) {
            if (value == todayDayNumber) {
                return todayString;
            }
            // Long arithmetic again, so the day number times the length of a day does not
            // overflow.
            calendar.setTimeInMillis(value * (long) MILLIS_IN_DAY);
            return format.format(calendar.getTime());
        }
    }

    private class HourPickerFormatter implements NumberPicker.Formatter {
        @Override
        public String format(int value) {
            // Two-digit padding, e.g. 7 gives "07".
            return String.format("%02d", value);
        }
    }

    private class MinutePickerFormatter implements NumberPicker.Formatter {
        @Override
        public String format(int value) {
            return String.format("%02d", value);
        }
    }
}
