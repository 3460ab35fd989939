/*
 * Answers row taps in the contact list by opening ContactCardActivity for the tapped contact,
 * filled from the row's wrapper. A tap opens the card only for ContactListItem rows, and only
 * while ClickTracker.isClickAllowed returns true.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import su.nornetia.meeting.ui.ContactCardActivity;
import su.nornetia.meeting.util.ClickTracker;

/**
 * Opens the contact card for a tapped contact row. Header rows are ignored.
 */
class ContactEntryClickListener implements AdapterView.OnItemClickListener {
    private final Activity activity;
    private final ContactListAdapter adapter;

    ContactEntryClickListener(Activity activity, ContactListAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into the adapter's items.
        ListItem item = adapter.getItem(position);
        if (item instanceof ContactListItem && ClickTracker.isClickAllowed()) {
            MobileContactDtoWrapper dto = ((ContactListItem) item).getDto();
            Intent intent = new Intent(activity, ContactCardActivity.class);
            // Local contacts have no server id.
            intent.putExtra(ContactCardActivity.EXTRA_ID, dto.mId != null ? dto.mId.mId : null);
            // The local flag and local id are sent along with the server id, which can be null.
            intent.putExtra(ContactCardActivity.EXTRA_IS_LOCAL, dto.isLocalContact);
            intent.putExtra(ContactCardActivity.EXTRA_LOCAL_CONTACT_ID, dto.localContactId);
            activity.startActivity(intent);
        }
    }
}
