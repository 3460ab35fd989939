/*
 * List row for one contact. It renders the wrapped contact into a ContactItemView, reusing a
 * recycled one when it can, and hides the row divider once the row is marked as the last in its
 * section.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.atomic.AtomicBoolean;

import su.nornetia.meeting.ui.view.ContactItemView;
import su.nornetia.meeting.util.image.AvatarImageLoader;

class ContactListItem extends ListItem {
    private final MobileContactDtoWrapper contact;
    private final AtomicBoolean isLastItemInSection;

    ContactListItem(Section section, MobileContactDtoWrapper contact) {
        // Type 1 marks contact rows; group header rows use type 0.
        super(1, section);
        this.contact = contact;
        // Starts false. setLastItemInSection can set it but nothing clears it, so a row stays
        // marked.
        isLastItemInSection = new AtomicBoolean(false);
    }

    void setLastItemInSection() {
        isLastItemInSection.set(true);
    }

    @Override
    public View createView(View convertView, ViewGroup parent, AvatarImageLoader avatarImageLoader) {
        // Reuses the recycled view only when it is a ContactItemView; otherwise a new one is built
        // with the avatar loader.
        ContactItemView contactItemView = convertView instanceof ContactItemView ?
            (ContactItemView) convertView : new ContactItemView(parent.getContext(), avatarImageLoader);
        contactItemView.setData(contact);
        contactItemView.setDividerVisible(!isLastItemInSection.get());
        return contactItemView;
    }

    public MobileContactDtoWrapper getDto() {
        return contact;
    }

    @Override
    public boolean isTouchable() {
        return true;
    }
}
