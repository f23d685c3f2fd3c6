package com.renrelin.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.renrelin.ApplicationController;
import com.renrelin.UserInfo;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.PackageInfo2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads the phone's call log and SMS store into history records (AppUsageInfo in the history
 * table's layout): _time, _date, number, type (0 call, 1 SMS, 3 SMS with a service number),
 * duration, content, origin_id (the log row id), direction (1 outgoing, 0 incoming), name,
 * is_intra, sim_num. Outgoing records are priced with the SIM's package.
 */
public final class CallSmsLogs {
    private static final Uri SMS_URI = Uri.parse("content://sms");
    /** content://sms type of a sent message. */
    private static final int SMS_SENT = 2;

    private CallSmsLogs() {
    }

    /** The newest call log entry, or null when the log is empty or cannot be read. */
    public static AppUsageInfo getLatestCall(Context context) {
        List<AppUsageInfo> calls = queryCalls(context, null, null, CallLog.Calls._ID + " DESC", 1, 0);
        return calls.isEmpty() ? null : calls.get(0);
    }

    /** The newest count calls, newest first. */
    public static List<AppUsageInfo> getRecentCalls(Context context, int count) {
        return queryCalls(context, null, null, CallLog.Calls._ID + " DESC", count, 0);
    }

    /** Calls with a log id above fromId and a date after since, oldest first. */
    public static List<AppUsageInfo> getRecentCalls(Context context, int fromId, int simNum, long since) {
        return queryCalls(context, CallLog.Calls._ID + " > ? AND " + CallLog.Calls.DATE + " > ?",
                new String[]{String.valueOf(fromId), String.valueOf(since)}, CallLog.Calls._ID + " ASC", 0, simNum);
    }

    /** Outgoing calls with a log id above fromId and a date after since, oldest first. */
    public static List<AppUsageInfo> getOutgoingCalls(Context context, int fromId, int simNum, long since) {
        return queryCalls(context, CallLog.Calls._ID + " > ? AND " + CallLog.Calls.DATE + " > ? AND "
                        + CallLog.Calls.TYPE + " = ?",
                new String[]{String.valueOf(fromId), String.valueOf(since), String.valueOf(CallLog.Calls.OUTGOING_TYPE)},
                CallLog.Calls._ID + " ASC", 0, simNum);
    }

    /** Sent and received SMS with an id above fromId and a date after since, oldest first. */
    public static List<AppUsageInfo> getSms(Context context, int fromId, int simNum, long since) {
        List<AppUsageInfo> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(SMS_URI,
                    new String[]{"_id", "address", "date", "type", "body"},
                    "_id > ? AND date > ? AND (type = 1 OR type = 2)",
                    new String[]{String.valueOf(fromId), String.valueOf(since)}, "_id ASC");
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                if (number == null) {
                    continue;
                }
                AppUsageInfo record = new AppUsageInfo();
                record.setCount(cursor.getInt(0));
                record.setLabel(number);
                record.setTimestamp(cursor.getLong(2));
                record.setRank(cursor.getInt(3) == SMS_SENT ? 1 : 0);
                record.setSummary(cursor.getString(4));
                record.setAppType(isServiceNumber(number) ? 3 : 1);
                fill(context, record, simNum);
                result.add(record);
            }
        } catch (RuntimeException e) {
            // no permission or no SMS store: nothing to read
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static List<AppUsageInfo> queryCalls(Context context, String selection, String[] args, String order,
                                                 int limit, int simNum) {
        List<AppUsageInfo> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.TYPE,
                            CallLog.Calls.DURATION, CallLog.Calls.CACHED_NAME},
                    selection, args, order);
            if (cursor == null) {
                return result;
            }
            while (cursor.moveToNext() && (limit <= 0 || result.size() < limit)) {
                String number = cursor.getString(1);
                if (number == null || number.length() == 0) {
                    continue;
                }
                AppUsageInfo record = new AppUsageInfo();
                record.setCount(cursor.getInt(0));
                record.setLabel(number);
                record.setTimestamp(cursor.getLong(2));
                record.setRank(cursor.getInt(3) == CallLog.Calls.OUTGOING_TYPE ? 1 : 0);
                record.setSum(cursor.getInt(4));
                record.setKey(cursor.getString(5));
                record.setAppType(0);
                fill(context, record, simNum);
                result.add(record);
            }
        } catch (RuntimeException e) {
            // no permission or no call log: nothing to read
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** Sets the day key, the SIM and, for an outgoing record, its cost and network type. */
    private static void fill(Context context, AppUsageInfo record, int simNum) {
        record.setPackageName(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(record.getTimestamp())));
        record.setFlags(simNum);
        if (record.getRank() != 1) {
            return;
        }
        UserInfo userInfo = ApplicationController.getInstance() == null ? null
                : ApplicationController.getInstance().getUserInfo();
        if (userInfo == null) {
            return;
        }
        if (simNum != 2 && userInfo.getCurrentPackage() == null) {
            // After a start the chosen package is known by its id only.
            userInfo.syncPackage(context);
        }
        PackageInfo2 servicePackage = simNum == 2 ? userInfo.getNextPackage() : userInfo.getCurrentPackage();
        try {
            record.setWeight(AppUtils.calculateFee(record, servicePackage, context, true));
        } catch (RuntimeException e) {
            // a number the carrier table cannot place keeps cost 0
        }
    }

    /** Service numbers are short codes, written without a leading '0' or '+'. */
    private static boolean isServiceNumber(String number) {
        String normalized = AppUtils.normalizePhoneNumber(number);
        return normalized.length() > 0 && normalized.charAt(0) != '0' && normalized.charAt(0) != '+';
    }
}
