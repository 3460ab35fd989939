/*
 * Settings row labelled with the participants string that shows, after a colon, the participant
 * count, or the no-participants text when the list is null or empty, and always reports itself as
 * pressable.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;

import su.nornetia.meeting.R;

/**
 * Settings screen entry that shows the number of conference participants.
 */
class ParticipantsSettingView extends ConferenceSettingView {
    public ParticipantsSettingView(Context context, int drawableId) {
        super(context, drawableId, R.string.participants);
        setDivideSymbol(":");
    }

    @Override
    public boolean onSetValue(ConferenceModel model) {
        if (model.getConferenceParticipants() != null && model.getConferenceParticipants().size() > 0) {
        	StringBuilder sb = new StringBuilder();
        	sb.append(model.getConferenceParticipants().size());
        	sb.setCharAt(0, Character.toUpperCase(sb.charAt(0)));
            setStateText(sb.toString());
        } else {
            setStateText(getResources().getString(R.string.noParticipants));
        }
        return PRESSABLE;
    }
}
