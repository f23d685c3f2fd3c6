/*
 * A ContentProvider that answers queries for both the contacts and the call log authorities;
 * install registers one instance per authority with Robolectric. A call-log query returns one
 * incoming call from CALLER_NUMBER. A query on contact() returns that contact's id. Any other
 * query returns a phone cursor that holds CONTACT_NUMBER and CONTACT_NAME only when the selection
 * or its first argument names CONTACT_ID. insert, delete and update change nothing.
 */
package com.renrelin.card;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contacts and call log for the tests (Robolectric has neither): one contact with
 * one number, and one call from another number.
 */
public class DeviceBook extends ContentProvider {
    static final long CONTACT_ID = 7;
    static final String CONTACT_NAME = "O'Brien";
    static final String CONTACT_NUMBER = "+84 912 345 678";
    static final String CALLER_NAME = "Minh";
    static final String CALLER_NUMBER = "0901234567";

    /**
     * Must run before a screen queries contacts or the call log; each pass binds a new provider to
     * one authority.
     */
    static void install() {
        for (String authority : new String[]{ContactsContract.AUTHORITY, CallLog.AUTHORITY}) {
            ProviderInfo info = new ProviderInfo();
            info.authority = authority;
            Robolectric.buildContentProvider(DeviceBook.class).create(info);
        }
    }

    /**
     * The contact's URI: the id appended to Contacts.CONTENT_URI, which a pick result can carry
     * and which query matches exactly.
     */
    static Uri contact() {
        return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(CONTACT_ID));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            // The row has six values, so the caller's projection must list six columns in this
            // order; MatrixCursor.addRow rejects a row of another length.
            MatrixCursor calls = new MatrixCursor(projection);
            calls.addRow(new Object[]{1, CALLER_NUMBER, System.currentTimeMillis(), CallLog.Calls.INCOMING_TYPE, 30, CALLER_NAME});
            return calls;
        }
        if (uri.equals(contact())) {
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
            contacts.addRow(new Object[]{CONTACT_ID});
            return contacts;
        }
        MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME});
        // && binds tighter than ||, so the row is added when the first argument is "7" or the
        // selection ends with " 7"; otherwise the cursor stays empty.
        if (args != null && String.valueOf(CONTACT_ID).equals(args[0]) || selection != null && selection.endsWith(" " + CONTACT_ID)) {
            phones.addRow(new Object[]{CONTACT_NUMBER, CONTACT_NAME});
        }
        return phones;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider as loaded.
        return true;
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
