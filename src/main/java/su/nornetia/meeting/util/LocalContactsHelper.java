/*
 * Reads one device contact from the platform contacts provider by its contact ID. Every query
 * filters the Data table with the same CONTACT_ID selection and closes its cursor after use. One
 * method fills a MobileContactDtoWrapper by sorting the contact's data rows by MIME type, another
 * returns the first non-empty display name, and a third decodes the contact's photo into a Bitmap.
 */
package su.nornetia.meeting.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.ContactsContract;

import java.io.InputStream;

import su.nornetia.meeting.ui.fragment.contacts.MobileContactDtoWrapper;

public class LocalContactsHelper {

    /**
     * Phone.NUMBER is an alias of the generic DATA1 column, so the same column also carries the
     * email address, company and note text for rows of those MIME types.
     */
    private static final String[] PROJECTION_DATA = new String[]{
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.Data.MIMETYPE
    };

    private static final String[] PROJECTION_NAME = new String[]{
            ContactsContract.Data.DISPLAY_NAME
    };

    /**
     * The contact ID is bound through selection arguments rather than concatenated into the query
     * text.
     */
    private static final String SELECTION_CONTACT_ID = ContactsContract.Data.CONTACT_ID + " = ?";

    /**
     * Builds the wrapper from every data row of the contact; the phone argument comes first in the
     * name fallback, ahead of the email and phone read from the rows.
     */
    public static MobileContactDtoWrapper createMobileContactDtoWrapper(final String contactId, final String phone,
                                                                        final ContentResolver contentResolver) {
        final MobileContactDtoWrapper mobile = new MobileContactDtoWrapper(true, contactId);
        Cursor cursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                PROJECTION_DATA,
                SELECTION_CONTACT_ID,
                new String[]{contactId},
                null
        );
        if (cursor != null) {
            int dataIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
            int mimeTypeIndex = cursor.getColumnIndex(ContactsContract.Data.MIMETYPE);
            // When a contact has several rows of one MIME type, the last row read overwrites the
            // earlier ones; rows of other MIME types are ignored.
            while (cursor.moveToNext()) {
                String mimeType = cursor.getString(mimeTypeIndex);
                String data = cursor.getString(dataIndex);
                switch (mimeType) {
                    case ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE:
                        mobile.mEmail = data;
                        break;
                    case ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE:
                        mobile.mPhone = data;
                        break;
                    case ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE:
                        mobile.mCompany = data;
                        break;
                    case ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE:
                        mobile.mNote = data;
                        break;
                }
            }
            // The name is set only when the query returned a cursor; otherwise the wrapper keeps
            // only its constructor values.
            mobile.mName = Strings.firstNotNull(phone, mobile.mEmail, mobile.mPhone);
            cursor.close();
        }
        return mobile;
    }


    /**
     * Returns the first non-empty display name among the contact's data rows, or null when there
     * is none or when the query returns no cursor.
     */
    public static String getName(String contactId, final ContentResolver contentResolver) {
        Cursor cursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                PROJECTION_NAME,
                SELECTION_CONTACT_ID,
                new String[]{contactId},
                null
        );
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int dataIndex = cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                String data = cursor.getString(dataIndex);
                if (Strings.isNotNullOrEmpty(data)) {
                    // Closed here because the early return skips the close below.
                    cursor.close();
                    return data;
                }
            }
            cursor.close();
        }
        return null;
    }

    /**
     * Returns null for a null or empty ID; any other ID must parse as a long, or Long.parseLong
     * throws NumberFormatException. The true flag asks the provider for the high-resolution photo.
     */
    public static Bitmap getPhoto(String contactId, final ContentResolver contentResolver) {
        if (Strings.isNullOrEmpty(contactId)) {
            return null;
        }
        long id = Long.parseLong(contactId);
        InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(
                contentResolver,
                ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id),
                true
        );
        try {
            return BitmapFactory.decodeStream(inputStream);
        } finally {
            // Runs even when decoding throws, so the stream is released either way.
            FileUtils.closeQuietly(inputStream);
        }
    }
}
