/*
 * Serves a fixed list of phone contacts to the app under the contacts authority, so the app's
 * contact queries read the entries a test installs. install empties the static list, resets the
 * read counter, copies the entries in and registers the provider with Robolectric. query then
 * builds one cursor row per entry, filling only the columns it was asked for. The list and counter
 * are static and are replaced only by the next install, so install must run before the app reads
 * contacts. insert, update, delete and getType return null or 0.
 */
package com.belvitec.fiberhome.people;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts for a test: a ContactsProvider answering the Phone queries the app makes. */
public class PhoneBook extends ContentProvider {
    /**
     * Static, so every provider instance Robolectric creates sees the same entries; each array is
     * read by query as index 0 name, 1 number, 2 sort key.
     */
    private static final List<String[]> people = new ArrayList<>();
    /** How many times the app has read the phone book. */
    public static volatile int reads;

    /** Installs the phone book with these {name, number, sort key} entries. */
    public static void install(String[]... entries) {
        people.clear();
        // Reset here so reads counts only the queries made after this install.
        reads = 0;
        for (String[] e : entries) {
            people.add(e);
        }
        // Registers the provider for ContactsContract.AUTHORITY, so resolver queries on contacts
        // URIs reach query below.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Counts every call whatever the URI; selection, args and sort are not read, so rows come
        // back in install order.
        reads++;
        // The cursor's columns are exactly the caller's projection, in its order.
        MatrixCursor c = new MatrixCursor(projection);
        for (int i = 0; i < people.size(); i++) {
            String[] p = people.get(i);
            Object[] row = new Object[projection.length];
            for (int k = 0; k < projection.length; k++) {
                String col = projection[k];
                // Each requested column is matched by name: for the second entry {"李华",
                // "13800000002", "L"} and projection {display name, contact id, "sort_key_alt",
                // "photo_id"} the row is {"李华", 2, "L", 0}. The contact id is the entry's 1-based
                // position, and any column not recognised gets the integer 0.
                row[k] = col.equals(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME) ? p[0]
                        : col.equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? p[1]
                        : col.equals(ContactsContract.CommonDataKinds.Phone.CONTACT_ID) ? (Object) (i + 1)
                        : col.startsWith("sort_key") || col.equals("phonebook_label") ? p[2] : (Object) 0;
            }
            c.addRow(row);
        }
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
