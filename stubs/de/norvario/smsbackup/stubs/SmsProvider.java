/*
 * Stand-in for the phone's SMS provider (authority "sms"), which Robolectric lacks. It holds the
 * messages inserted into content://sms/inbox and content://sms/sent, gives each address its own
 * thread id as the phone does, and answers a query on a folder with that folder's rows. The start
 * and the tests register it; the app's manifest does not.
 */
package de.norvario.smsbackup.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SmsProvider extends ContentProvider {
    private static final String[] COLUMNS = {"_id", "thread_id", "address", "date", "body"};
    private final List<Object[]> rows = new ArrayList<>();
    private final Map<String, Integer> threads = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Stores a message with address, date (milliseconds) and body in the folder the uri names. */
    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String address = values.getAsString("address");
        threads.putIfAbsent(address, threads.size() + 1);
        long id = rows.size() + 1;
        rows.add(new Object[] {id, threads.get(address), address, values.getAsLong("date"),
                values.getAsString("body"), uri.getLastPathSegment()});
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : rows) {
            if (row[COLUMNS.length].equals(uri.getLastPathSegment())) {
                cursor.addRow(Arrays.copyOf(row, COLUMNS.length));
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
