/*
 * Inflates a caller-chosen group-header layout and lets the caller set the group name and a left
 * icon on its name text.
 */
package su.nornetia.meeting.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import su.nornetia.meeting.R;

public class ConferenceCardGroupItemView extends FrameLayout {
    private TextView textName;

    public ConferenceCardGroupItemView(Context context, int type) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        // type is a layout resource id, not a category. The layout must contain textGroupName.
        inflater.inflate(type, this);
        textName = (TextView) findViewById(R.id.textGroupName);
    }

    public void setName(String name) {
        textName.setText(name);
    }

    public void setIcon(Drawable drawable) {
        // setCompoundDrawables draws with the drawable's existing bounds, so the caller must set
        // them first. Passing null removes the icon.
        textName.setCompoundDrawables(drawable, null, null, null);
    }
}
