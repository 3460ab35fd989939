/*
 * Section header row showing a group name; it does not respond to taps. Its view is inflated from
 * the divider layout, and the name TextView is kept in the view's tag so that recycled headers
 * only need their text updated.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.image.AvatarImageLoader;

class GroupListItem extends ListItem {
    private final String header;

    GroupListItem(Section section, String header) {
        // Type 0 marks header rows; contact rows use type 1.
        super(0, section);
        this.header = header;
    }

    @Override
    public View createView(View convertView, ViewGroup parent, AvatarImageLoader avatarImageLoader) {
        // A recycled view is reused only when it is a TextView, and its tag must be the name
        // TextView stored when it was first inflated.
        if (convertView instanceof TextView) {
            TextView textInternalGroupName = (TextView) convertView.getTag();
            textInternalGroupName.setText(header);
        } else {
            View divider = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.view_list_divider, parent, false);
            TextView textInternalGroupName = (TextView) divider.findViewById(R.id.textGroupName);
            convertView = divider;
            // Keeps the name view in the tag so that a reused header skips findViewById.
            convertView.setTag(textInternalGroupName);
            textInternalGroupName.setText(header);
        }
        return convertView;
    }

    @Override
    public boolean isTouchable() {
        return false;
    }
}
