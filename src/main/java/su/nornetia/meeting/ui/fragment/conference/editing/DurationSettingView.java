/*
 * Setting row that shows the model's duration, given in milliseconds, as hours and zero-padded
 * minutes, and always reports itself as pressable.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;
import android.util.AttributeSet;

import su.nornetia.meeting.R;

public class DurationSettingView extends ConferenceSettingView {

    public DurationSettingView(Context context) {
        super(context, R.layout.view_conference_create_setting_multiline, R.string.duration);
    }

    public DurationSettingView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_conference_create_setting_multiline, R.string.duration);
    }

    @Override
    public boolean onSetValue(ConferenceModel model) {
        // Narrowing to int keeps durations up to about 596 hours, the most milliseconds an int can
        // hold.
        int durationMillis = (int) model.getDuration();
        int hours = durationMillis /(1000 * 60 *60);
        // Example: 5,400,000 ms gives 1 hour, and the 1,800,000 ms left give 30 minutes, shown as
        // 1:30; leftover seconds are dropped.
        int minutes = (durationMillis - hours * 60 * 60 * 1000)/(1000 * 60);
        setStateText(String.format("%d:%02d", hours, minutes));
        return PRESSABLE;
    }

}
