/*
 * Stand-in for the phone lookup of the phone's contacts provider (authority
 * "com.android.contacts"), which Robolectric lacks. It holds the contacts inserted with a number
 * and a display name, and answers ContactsContract.PhoneLookup.CONTENT_FILTER_URI + number with
 * the display names of the contacts whose number matches. The start and the tests register it.
 */
package de.norvario.smsbackup.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {
    private final List<ContentValues> contacts = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Stores a contact from PhoneLookup.NUMBER and PhoneLookup.DISPLAY_NAME. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        contacts.add(values);
        return uri;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {PhoneLookup.DISPLAY_NAME});
        for (ContentValues contact : contacts) {
            if (PhoneNumberUtils.compare(uri.getLastPathSegment(), contact.getAsString(PhoneLookup.NUMBER))) {
                cursor.addRow(new Object[] {contact.getAsString(PhoneLookup.DISPLAY_NAME)});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
