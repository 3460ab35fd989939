/*
 * Shows the conference start as a relative date, the localized at word and a 24-hour time, with
 * the first letter passed through Strings.capitaliseFirst, and returns PRESSABLE.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;
import android.util.AttributeSet;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.Utils;
import su.nornetia.meeting.util.IVCSCalendar;
import su.nornetia.meeting.util.Strings;

public class StartTimeSettingView extends ConferenceSettingView {

    /**
     * HH gives hours 00 to 23, so 2:05 PM prints as 14:05; formatting uses the default time zone
     * and locale.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

    public StartTimeSettingView(Context context) {
        super(context, R.layout.view_conference_create_setting_multiline, R.string.begin);
    }

    public StartTimeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_conference_create_setting_multiline, R.string.begin);
    }

    @Override
    public boolean onSetValue(ConferenceModel model) {
        // The SOAP start time is converted once and used for both the date and the time parts.
        IVCSCalendar startCal = IVCSCalendar.fromSoapTime(model.getStartDate());
        setStateText(Strings.capitaliseFirst(String.format("%s %s %s",
                Utils.convertDateToStringWithRelatives(getContext(), startCal),
                getResources().getString(R.string.at),
                timeFormat.format(startCal.getTime()))));
        return PRESSABLE;
    }
}
