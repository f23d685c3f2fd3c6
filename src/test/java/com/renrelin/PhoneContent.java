package com.renrelin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the phone's own call log and SMS store would hold (the system providers call_log and
 * sms, absent here): tables queried with the caller's selection and order; an insert notifies
 * the observers of its URI, as the system does when a call ends or a message arrives.
 */
public class PhoneContent extends ContentProvider {
    private SQLiteDatabase db;
    /** The store of the last test, closed when the next one installs its own. */
    private static SQLiteDatabase installed;

    /** Installs the call log and the SMS store for the test's application. */
    public static void install() {
        if (installed != null) {
            installed.close();
        }
        PhoneContent content = Robolectric.buildContentProvider(PhoneContent.class).create(info("call_log")).get();
        PhoneContent sms = Robolectric.buildContentProvider(PhoneContent.class).create(info("sms")).get();
        sms.db.close();
        sms.db = content.db;
        installed = content.db;
    }

    private static ProviderInfo info(String authority) {
        ProviderInfo info = new ProviderInfo();
        info.authority = authority;
        return info;
    }

    /** An ended call: type CallLog.Calls.OUTGOING_TYPE or INCOMING_TYPE, duration in seconds. */
    public static Uri call(String number, int type, int duration, long date) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DURATION, duration);
        values.put(CallLog.Calls.DATE, date);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** A message: type 1 received, 2 sent. */
    public static Uri sms(String address, int type, String body, long date) {
        ContentValues values = new ContentValues();
        values.put("address", address);
        values.put("type", type);
        values.put("body", body);
        values.put("date", date);
        return RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms"), values);
    }

    /**
     * The broadcast the phone sends when an SMS arrives: one GSM SMS-DELIVER PDU, 7-bit text
     * (plain letters, digits and punctuation).
     */
    public static Intent smsArrived(String from, String text) {
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(0x00);                    // no SMSC address
        pdu.write(0x04);                    // SMS-DELIVER
        pdu.write(from.length());
        pdu.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            pdu.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        pdu.write(0x00);                    // protocol
        pdu.write(0x00);                    // 7-bit alphabet
        for (int b : new int[]{0x52, 0x10, 0x21, 0x11, 0x00, 0x00, 0x00}) pdu.write(b);
        pdu.write(text.length());
        int bits = 0;
        int septets = 0;
        for (char c : text.toCharArray()) {
            septets |= (c & 0x7F) << bits;
            bits += 7;
            while (bits >= 8) {
                pdu.write(septets & 0xFF);
                septets >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) pdu.write(septets & 0xFF);
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("create table calls(_id integer primary key autoincrement, number text, date integer, type integer,"
                + " duration integer, name text)");
        db.execSQL("create table sms(_id integer primary key autoincrement, address text, date integer, type integer, body text)");
        return true;
    }

    private static String table(Uri uri) {
        return "call_log".equals(uri.getAuthority()) ? "calls" : "sms";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query(table(uri), projection, selection, args, null, null, order);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update(table(uri), values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete(table(uri), selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
