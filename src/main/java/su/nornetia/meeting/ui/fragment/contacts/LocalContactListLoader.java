/*
 * Reads the device address book on a background thread and turns each contact that has a name into
 * a MobileContactDtoWrapper. It returns null when address-book integration is off, READ_CONTACTS
 * is not granted or the query returns no cursor. It returns an empty list when the address book
 * holds no named contacts. The time each run takes is logged.
 */
package su.nornetia.meeting.ui.fragment.contacts;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import su.nornetia.meeting.R;
import su.nornetia.meeting.util.LocalContactsHelper;
import su.nornetia.meeting.util.NewThreadLoader;

class LocalContactListLoader extends NewThreadLoader<List<MobileContactDtoWrapper>> {
    /**
     * Only the id and display name columns are queried. Each row's two values are passed, together
     * with the content resolver, to LocalContactsHelper.
     */
    private static final String[] PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME
    };
    /**
     * Read once, when the loader is built, so a later change of the setting reaches only loaders
     * created after it.
     */
    private final boolean enableAddressBookIntegration;

    /**
     * Holds the context only weakly, so the loader itself does not keep it alive.
     */
    private final WeakReference<Context> contextWeakReference;

    LocalContactListLoader(Context context) {
        super(context);
        contextWeakReference = new WeakReference<>(context);
        enableAddressBookIntegration = context.getResources()
                .getBoolean(R.bool.enableAddressBookIntegration);
    }

    @Override
    protected List<MobileContactDtoWrapper> loadInBackground(int id) throws InterruptedException {
        long timeStart = System.currentTimeMillis();
        List<MobileContactDtoWrapper> localContacts = null;
        // The permission is checked again at load time, since it may still be missing after the
        // fragment has requested it.
        if (enableAddressBookIntegration && ContextCompat.checkSelfPermission(contextWeakReference.get(),
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            ContentResolver cr = contextWeakReference.get().getContentResolver();
            Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, null, null, null);
            if(cursor != null) {
                localContacts = new LinkedList<>();
                // Column indexes are looked up once, before the row loop.
                int idColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);
                int displayNameColumnIndex = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                while(cursor.moveToNext()) {
                    MobileContactDtoWrapper wrapper = LocalContactsHelper.createMobileContactDtoWrapper(
                            cursor.getString(idColumnIndex),
                            cursor.getString(displayNameColumnIndex),
                            cr);
                    // Ignore contact without name
                    if(wrapper.mName != null) {
                        localContacts.add(wrapper);
                    }
                }
                // Closed after every row has been read; it is only reached when the query returned
                // a cursor.
                cursor.close();
            }
        }
        long timeEnd = System.currentTimeMillis();
        Log.d(LocalContactListLoader.class.getSimpleName(), "Contacts search took " + (timeEnd - timeStart) + " ms");
        return localContacts;
    }

}
