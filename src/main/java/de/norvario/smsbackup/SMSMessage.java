package de.norvario.smsbackup;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import java.util.Date;

/**
 * One message of the inbox or the sent folder. Messages order by date, so a thread sorts into
 * time order.
 */
public class SMSMessage implements Comparable<SMSMessage> {
    private String address;
    private String address_from_contactdb;
    private Date date;
    private String body;
    private int thread_id;
    private String folder;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /** The contact's display name, or null when no contact matches the address. */
    public String getAddress_from_contactdb() {
        return address_from_contactdb;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getThread_id() {
        return thread_id;
    }

    public void setThread_id(int thread_id) {
        this.thread_id = thread_id;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    /** Looks the address up in the phone's contacts and keeps the display name of the match. */
    public void extractAddressFromContacts(ContentResolver cr) {
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(address));
        Cursor c = cr.query(uri, new String[] {PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                address_from_contactdb = c.getString(0);
            }
            c.close();
        }
    }

    @Override
    public int compareTo(SMSMessage other) {
        return date.compareTo(other.date);
    }
}
