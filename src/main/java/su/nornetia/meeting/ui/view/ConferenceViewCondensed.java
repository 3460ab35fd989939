/*
 * Conference card that picks the flat or normal list layout, sets the card's left padding from the
 * caller, and can expand the title to several lines.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.view.View;

import su.nornetia.meeting.R;

public class ConferenceViewCondensed extends ConferenceView {
    public ConferenceViewCondensed(Context context, int controlSize) {
        this(context, controlSize, false);
    }

    public ConferenceViewCondensed(Context context, int controlSize, boolean flatConference) {
        super(context, flatConference ? R.layout.view_list_conference_condenced : R.layout.view_list_conference);

        // The first child is the inflated card root. Only its left padding is replaced; the top,
        // right and bottom padding are kept.
        View conferenceCard = getChildAt(0);
        conferenceCard.setPadding(controlSize, conferenceCard.getPaddingTop(),
                conferenceCard.getPaddingRight(), conferenceCard.getPaddingBottom());
    }

    public void setMultiline(boolean isSelected) {
        getNameTextView().setSingleLine(!isSelected);
        // setMaxLines must follow setSingleLine, which changes the line limit itself. A selected
        // card shows up to 4 lines, an unselected one exactly 1.
        getNameTextView().setMaxLines(isSelected ? 4 : 1);
    }
}
