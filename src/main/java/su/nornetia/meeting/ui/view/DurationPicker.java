/*
 * A wheel of durations in half-hour steps, from 00:30 to 24:00, where wheel value n stands for n
 * half hours. init puts in 48 labels, the label at index k belonging to value k+1. getHours and
 * getMinutes split the value back into hours and minutes, and setTime takes a length in
 * milliseconds.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import net.simonvt.numberpicker.NumberPicker;

public class DurationPicker extends NumberPicker {
    public DurationPicker(Context context) {
        super(context);
        init();
    }

    public DurationPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public DurationPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    private void init() {
        setDisplayedValues(createDisplayedValues());
        setMinValue(1);
        setMaxValue(48);
        setValue(1);
        setWrapSelectorWheel(false);
    }

    private String[] createDisplayedValues() {
        final String[] displayedValues = new String[48];
        for(int k = 0; k < displayedValues.length; ++k) {
            // Index k holds value k+1, because the labels line up with the range from 1 to 48.
            displayedValues[k] = format(k + 1);
        }
        return displayedValues;
    }

    public String format(int value) {
        int hours = value / 2;
        // Odd values add 30 minutes; value 3 gives 1 hour 30 minutes, shown as "01:30".
        int minutes = (value % 2) * 30;
        return String.format("%02d:%02d", hours, minutes);
    }

    public int getHours() {
        return getValue() / 2;
    }

    public int getMinutes() {
        return (getValue() % 2) * 30;
    }

    public void setTime(long frequency) {
        // Divides by 1,800,000 ms, one half hour, and drops any remainder; 5,400,000 gives value
        // 3.
        setValue((int) (frequency / (30 * 60 * 1000)));
    }
}
