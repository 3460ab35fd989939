package su.nornetia.meeting.ui.fragment.contacts;

import java.util.List;

/**
 * What the contact list shows: the contacts and the filter text they are matched against. The
 * adapter does the filtering, sorting and grouping.
 */
final class ContactListAdapterPayload {
    final List<MobileContactDtoWrapper> contacts;
    final String filter;

    ContactListAdapterPayload(List<MobileContactDtoWrapper> contacts, String filter) {
        this.contacts = contacts;
        this.filter = filter;
    }
}
