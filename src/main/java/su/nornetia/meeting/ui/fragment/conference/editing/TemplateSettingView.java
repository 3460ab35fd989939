/*
 * A settings row that shows the model's current template name, or the "not set" text, and labels
 * itself for a room or an event.
 */
package su.nornetia.meeting.ui.fragment.conference.editing;

import android.content.Context;

import su.nornetia.meeting.R;

/**
 * UIView для выбора "Шаблона".
 */
class TemplateSettingView extends ConferenceSettingView {

    TemplateSettingView(Context context, int defStyleAttr) {
        super(context, defStyleAttr, R.string.template_event);
    }

    @Override
    public boolean onSetValue(ConferenceModel model) {
        if (!model.isRoom())
            setName(R.string.template_event);
        else
            setName(R.string.template_room);

        if (model.getConferenceTemplate() != null)
            setStateText(model.getConferenceTemplate().mName);
        else
            setStateText(getResources().getString(R.string.notSet));

        // The row can be pressed only when there is a choice: two or more templates. Zero or one
        // template gives false.
        return model.getTemplates().size() > 1;
    }
}
