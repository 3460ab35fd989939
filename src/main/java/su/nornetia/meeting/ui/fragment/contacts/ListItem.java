/*
 * Base for rows of the contact list. Each row carries a view-type number and its section, builds
 * its own view and says whether it responds to taps.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.view.View;
import android.view.ViewGroup;

import su.nornetia.meeting.util.image.AvatarImageLoader;

abstract class ListItem {

    /**
     * In the subclasses, 0 stands for a group header and 1 for a contact.
     */
    public final int type;
    public final Section section;

    ListItem(int type, Section section) {
        this.type = type;
        this.section = section;
    }

    public abstract View createView(View convertView, ViewGroup parent, AvatarImageLoader avatarImageLoader);

    public abstract boolean isTouchable();
}
