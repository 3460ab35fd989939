/*
 * A calendar day cell with two stacked copies of the day number. The "active" copy is faded in
 * when the day is selected, and the "inactive" copy's selected state marks today. setSelected and
 * setToday only act when a flag really changes, and then call update, which sets both copies from
 * the two flags.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import su.nornetia.meeting.R;

public class DayView extends LinearLayout {
    private boolean isSelected = false;
    private boolean isToday = false;

    private TextView textDayNumberActive;
    private TextView textDayNumberInactive;

    public DayView(Context context) {
        super(context);
        init();
    }

    public DayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_week_day, this);

        textDayNumberActive = (TextView) findViewById(R.id.textDayNumberActive);
        textDayNumberInactive = (TextView) findViewById(R.id.textDayNumberInactive);

        // Until setMonthDay is called, the cell shows day 1.
        setMonthDay(1);

        update(/*animate =*/ false);
    }

    public void setSelected(boolean selected, boolean animate) {
        if (isSelected != selected) {
            isSelected = selected;
            update(animate);
        }
    }

    public void setToday(boolean today) {
        if (isToday != today) {
            isToday = today;
            update(/*animate =*/ false);
        }
    }

    private void update(boolean animate) {
        // Being today wins over being selected: a day that is both keeps the active copy hidden
        // and relies on the inactive copy's today marking.
        boolean showActive = isSelected && !isToday;
        if (!animate) {
            textDayNumberActive.setAlpha(showActive ? 1 : 0);
        } else {
            // Animated changes use the animator's default duration.
            textDayNumberActive.animate().alpha(showActive ? 1 : 0);
        }

        textDayNumberInactive.setSelected(isToday);
    }

    public void setMonthDay(int day) {
        String dayString = String.valueOf(day);
        // Both copies get the same text, so switching between them changes only which one shows,
        // never the number.
        textDayNumberActive.setText(dayString);
        textDayNumberInactive.setText(dayString);
    }
}
