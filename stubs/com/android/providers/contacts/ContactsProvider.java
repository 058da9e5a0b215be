/*
 * Unlike the phone's contacts provider, this stub ignores projection, selection and all of the URI
 * but its last segment, returns only the first match, and throws on writes.
 */
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the phone's contacts provider, which Robolectric does not have. Register it under
 * ContactsContract.AUTHORITY with Robolectric.setupContentProvider. It holds the contacts it is
 * given and answers PhoneLookup filter queries with the DISPLAY_NAME of the contact whose number
 * matches the number in the URI's last segment.
 */
public class ContactsProvider extends ContentProvider {
    private final Map<String, String> nameByNumber = new LinkedHashMap<>();

    public void add(String name, String number) {
        nameByNumber.put(number, name);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(
                new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME});
        String number = uri.getLastPathSegment();
        for (Map.Entry<String, String> contact : nameByNumber.entrySet()) {
            if (PhoneNumberUtils.compare(contact.getKey(), number)) {
                cursor.addRow(new Object[] {contact.getValue()});
                break;
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
