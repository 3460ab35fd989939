/*
 * Shows the conference start mode on a multiline setting row: the automatic text only when the
 * template's run type is AUTO, and the manual text otherwise, including when no run type is set.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;
import android.util.AttributeSet;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceRunType;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceTemplateDTO;

public class StartTypeSettingView extends ConferenceSettingView {

    public StartTypeSettingView(Context context) {
        super(context, R.layout.view_conference_create_setting_multiline, R.string.runType);
    }

    public StartTypeSettingView(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.view_conference_create_setting_multiline, R.string.runType);
    }

    @Override
    public boolean onSetValue(ConferenceModel model) {
        ConferenceTemplateDTO conferenceTemplate = model.getConferenceTemplate();

        // The null check comes first, so a template without a run type displays as manual instead
        // of failing.
        if (conferenceTemplate.mRunType != null && conferenceTemplate.mRunType.mValue == ConferenceRunType.Value.AUTO) {
            setStateText(getResources().getString(R.string.runTypeAuto));
        }
        else {
            setStateText(getResources().getString(R.string.runTypeManually));
        }
        return PRESSABLE;
    }
}
