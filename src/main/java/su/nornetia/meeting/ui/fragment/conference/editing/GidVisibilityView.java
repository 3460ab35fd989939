/*
 * Setting row that shows the template's sharing level as a localized label and is always
 * pressable.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;

import su.nornetia.meeting.R;
import su.nornetia.meeting.soap.newMobileApp.dto.ConferenceTemplateDTO;
import su.nornetia.meeting.soap.newMobileApp.dto.SharingLevel;

public class GidVisibilityView extends ConferenceSettingView {

    public GidVisibilityView(Context context, int layout) {
        super(context, layout, R.string.gidVisibilitySetting);
    }

    @Override
    public boolean onSetValue(ConferenceModel model) {
        ConferenceTemplateDTO template = model.getConferenceTemplate();
        // A missing template, sharing level or value gives an empty label rather than leaving
        // earlier text in place.
        if(template != null && template.mSharingLevel != null && template.mSharingLevel.mValue != null) {
            setState(template.mSharingLevel.mValue);
        } else {
            setStateText("");
        }
        return PRESSABLE;
    }

    private void setState(SharingLevel.Value sharingLevel) {
        switch (sharingLevel) {
            case ALL_PARTICIPANTS:
                setStateText(getResources().getString(R.string.gidVisibleForAll));
                break;
            case ONLY_MODERATORS:
                setStateText(getResources().getString(R.string.getVisibleOnlyForModerators));
                break;
            // Any other enum value leaves the current label text unchanged.
            default:
                break;
        }

    }
}
