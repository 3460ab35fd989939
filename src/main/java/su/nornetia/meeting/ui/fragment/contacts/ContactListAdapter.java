/*
 * setPayload rebuilds two parallel lists: items, holding the header and contact rows in display
 * order, and sections. Each Section records its header's index in items and its own index in
 * sections. The SectionIndexer methods map between the two lists using these indices, clamping
 * positions that fall out of range. Building each row is left to ListItem.createView, with the
 * avatar loader fetched anew on every getView.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import su.nornetia.meeting.util.Strings;
import su.nornetia.meeting.util.image.AvatarImageLoader;

/**
 * The contact list: contacts matching the filter, sorted by name and grouped into sections by
 * the first letter of the name. Each section starts with a header row. The sections feed the fast
 * scroller.
 */
class ContactListAdapter extends BaseAdapter implements SectionIndexer {

    /**
     * Supplies the avatar loader of the hosting fragment, which exists only while it is attached.
     */
    interface AvatarLoaderSource {
        AvatarImageLoader getAvatarLoader();
    }

    /**
     * Used for empty names and for names whose first character is not a letter.
     */
    private static final String OTHER_SECTION_NAME = "#";

    private final AvatarLoaderSource avatarLoaderSource;
    private final List<ListItem> items = new ArrayList<>();
    private final List<Section> sections = new ArrayList<>();

    ContactListAdapter(AvatarLoaderSource avatarLoaderSource) {
        this.avatarLoaderSource = avatarLoaderSource;
    }

    /**
     * Rebuilds the rows from the payload. Null empties the list.
     */
    void setPayload(ContactListAdapterPayload payload) {
        items.clear();
        sections.clear();
        if (payload != null && payload.contacts != null) {
            // The filter is trimmed and lowercased once, so accept can match it against each
            // lowercased field.
            String filter = Strings.indemnify(payload.filter).trim().toLowerCase();
            List<MobileContactDtoWrapper> contacts = new ArrayList<>();
            for (MobileContactDtoWrapper contact : payload.contacts) {
                if (filter.isEmpty() || accept(contact, filter)) {
                    contacts.add(contact);
                }
            }
            // Sections are formed from consecutive runs of the same section name in this sorted
            // order.
            Collections.sort(contacts, new ContactComparator());

            Section section = null;
            ContactListItem lastItem = null;
            for (MobileContactDtoWrapper contact : contacts) {
                String sectionName = getSectionName(contact);
                // For example, sorted [Alex, Anna, Boris] gives items A-header(0), Alex(1),
                // Anna(2), B-header(3), Boris(4). The sections are then A with indexInAllList 0
                // and indexInSectionList 0, and B with 3 and 1.
                if (section == null || !section.name.equals(sectionName)) {
                    if (lastItem != null) {
                        // Marks the last contact of the section that is ending, before the next
                        // header is added.
                        lastItem.setLastItemInSection();
                    }
                    section = new Section(sectionName, items.size(), sections.size());
                    sections.add(section);
                    items.add(new GroupListItem(section, sectionName));
                }
                lastItem = new ContactListItem(section, contact);
                items.add(lastItem);
            }
            if (lastItem != null) {
                // The last contact overall closes the final section, which the loop never marks.
                lastItem.setLastItemInSection();
            }
        }
        notifyDataSetChanged();
    }

    private static String getSectionName(MobileContactDtoWrapper contact) {
        String name = Strings.indemnify(contact.mName).trim();
        if (name.isEmpty() || !Character.isLetter(name.charAt(0))) {
            return OTHER_SECTION_NAME;
        }
        // Uppercased in the default locale, so "anna" falls in section "A".
        return name.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    /**
     * Case-insensitive substring match on name, email, notes, groups, company, phone and tags.
     * filter is already trimmed and lowercased.
     */
    private static boolean accept(MobileContactDtoWrapper contact, String filter) {
        return contains(contact.mName, filter) ||
                contains(contact.mEmail, filter) ||
                contains(contact.mNote, filter) ||
                contains(contact.mProfileNote, filter) ||
                (contact.mGroupNames != null && contains(Strings.join("\t", contact.mGroupNames), filter)) ||
                contains(contact.mCompany, filter) ||
                contains(contact.mPhone, filter) ||
                (contact.mTags != null && contains(Strings.join("\t", contact.mTags), filter));
    }

    private static boolean contains(String value, String filter) {
        return value != null && value.toLowerCase().contains(filter);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable across setPayload calls.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public int getViewTypeCount() {
        // Header and contact rows, so every ListItem.type must be 0 or 1.
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are not touchable, which is why areAllItemsEnabled returns false.
        return items.get(position).isTouchable();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).createView(convertView, parent, avatarLoaderSource.getAvatarLoader());
    }

    @Override
    public Object[] getSections() {
        return sections.toArray();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        if (sections.isEmpty()) {
            return 0;
        }
        // The index is clamped into range; in the A/B example, sectionIndex 5 becomes 1 and gives
        // position 3.
        int index = Math.max(0, Math.min(sectionIndex, sections.size() - 1));
        return sections.get(index).indexInAllList;
    }

    @Override
    public int getSectionForPosition(int position) {
        if (items.isEmpty()) {
            return 0;
        }
        // The position is clamped the same way, and a header row maps to its own section.
        int index = Math.max(0, Math.min(position, items.size() - 1));
        return items.get(index).section.indexInSectionList;
    }
}
