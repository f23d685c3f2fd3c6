/*
 * Reads and writes rows of the history table through the db handle inherited from BaseDao,
 * converting between columns and AppUsageInfo fields. The load methods build a WHERE clause from
 * time bounds and filters and walk the cursor row by row through readRecord. They then either
 * return the records directly or group them into DateLabel runs or per-contact ContactHistory
 * entries, whose totals they fold into an optional caller summary. Query failures are printed and
 * whatever was built so far is returned, while inserts throw. Every cursor is closed in a finally
 * block.
 */
package com.renrelin.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrelin.history.ContactHistory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryDao extends BaseDao
{
    public HistoryDao(Context ctx)
    {
        super(ctx);
    }

    /**
     * Groups direction-1 rows, newest first, into DateLabel summaries, starting a new group
     * whenever the _date value (held in packageName) differs from the previous row's. A value that
     * comes back after another one starts a second group. endTime 0 leaves the upper bound open
     * and simNum 0 takes every SIM.
     */
    public List<CallSummary> loadCallLogs(long startTime, long endTime, CallSummary oSum, int simNum)
    {
        Cursor dr            = null;
        Calendar calendar    = Calendar.getInstance();
        calendar.setTime(new Date());
        List<CallSummary> oSummaries = new ArrayList<CallSummary>();
        String strWhere      = "_time >= " + startTime + " and direction=1";
        String strPackage    = "";
        int nIndex = 0;
        if (endTime > 0) {
            strWhere += " AND _time <= " + endTime;
        }
        if (simNum != 0) {
            strWhere += " AND sim_num = " + simNum;
        }
        // Zeroing the current longest call's sum lets any call of positive duration in this load
        // replace it.
        if (oSum != null)
        {
            oSum.longestCall.setSum(0);
        }
        try
        {
            dr = db.query("history",null,
                    strWhere,
                    null,null,null,
                    "_time DESC");

            // On an empty result the cursor sits after the last row, so the loop is skipped and an
            // empty list is returned.
            dr.moveToFirst();

            DateLabel oSum2 = null;
            while(!dr.isAfterLast())
            {
                AppUsageInfo oUsage = readRecord(dr);
                // Rows arrive newest first, so the first outgoing row seen is the most recent one.
                // A firstCall already set by the caller is kept.
                if (oSum != null && oSum.firstCall == null &&
                        (oUsage.getAppType() ==  0 ||
                                oUsage.getAppType() ==  2) ) oSum.firstCall = oUsage;
                if (!oUsage.getPackageName().equals(strPackage))
                {
                    // A group is closed only when the next one starts. The first two closed groups
                    // are formatted with a calendar at the current time, and later ones with null.
                    // With groups A, B, C and D, A and B get the calendar, C gets null, and D,
                    // closed after the loop, gets the calendar again.
                    if (oSum2 != null) {
                        nIndex ++;
                        if (nIndex <= 2) oSum2.format(calendar);
                        else oSum2.format(null);
                        if( oSum != null)  oSum.addSummary(oSum2);
                    }
                    strPackage = oUsage.getPackageName();
                    oSum2 = new DateLabel();
                    oSum2.setDate(new Date(oUsage.getTimestamp()));
                    oSummaries.add(oSum2);
                }
                if (oSum != null &&
                        (oUsage.getAppType() ==  0 ||
                                oUsage.getAppType() ==  2) )
                {
                    // The strict comparison keeps the newer of two calls with equal sum.
                    if (oUsage.getSum() > oSum.longestCall.getSum())
                        oSum.longestCall = oUsage;
                }
                oSum2.addRecord(oUsage);

                dr.moveToNext();
            }
            // The last group has no successor to close it, so it is formatted and merged here. If
            // an exception ends the loop early, this step is skipped and oSum lacks the final
            // group.
            if (oSum2 != null)
            {
                oSum2.format(calendar);
                if( oSum != null)  oSum.addSummary(oSum2);
            }
        }catch(Exception exp)
        {
            exp.printStackTrace();
        }
        finally {
            if (dr != null)
            {
                try {
                    dr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return oSummaries;
    }

    /**
     * Uses the same filters as loadCallLogs, but puts every matching row into one ContactHistory
     * per contact key, wherever the row falls in the order. The list therefore holds one entry per
     * contact, ordered by each contact's most recent row.
     */
    public List<CallSummary> loadCallLogsGrouped(long startTime, long endTime, CallSummary oSum, int simNum)
    {
        Cursor dr            = null;
        Calendar calendar    = Calendar.getInstance();
        calendar.setTime(new Date());
        List<CallSummary> oSummaries = new ArrayList<CallSummary>();
        Map<String, ContactHistory> oCallMap = new HashMap<String, ContactHistory>();
        String strWhere      = "_time >= " + startTime + " and direction=1";

        if (endTime > 0) {
            strWhere += " AND _time <= " + endTime;
        }
        if (simNum != 0) {
            strWhere += " AND sim_num = " + simNum;
        }
        if (oSum != null)
        {
            oSum.longestCall.setSum(0);
        }
        try
        {
            dr = db.query("history",null,
                    strWhere,
                    null,null,null,
                    "_time DESC");

            dr.moveToFirst();

            ContactHistory oSum2 = null;
            while(!dr.isAfterLast())
            {
                AppUsageInfo oUsage = readRecord(dr);


                if (oSum != null && oSum.firstCall == null &&
                        (oUsage.getAppType() ==  0 ||
                                oUsage.getAppType() ==  2) ) oSum.firstCall = oUsage;

                // Rows without a name fall back to their number, so unnamed rows for one number
                // share a group. The fallback is also written back onto the record.
                if (oUsage.getKey() == null) oUsage.setKey(oUsage.getLabel());
                oSum2 = oCallMap.get(oUsage.getKey());
                if (oSum2 == null) {
                    oSum2 = new ContactHistory();
                    oSum2.setContactName(oUsage.getKey());
                    oCallMap.put(oUsage.getKey(), oSum2);
                    // The group's date comes from its first row read, which is its newest.
                    oSum2.setDate(new Date(oUsage.getTimestamp()));
                    oSummaries.add(oSum2);
                }

                oSum2.addRecord(oUsage);
                if (oSum != null &&
                        (oUsage.getAppType() ==  0 ||
                                oUsage.getAppType() ==  2) )
                {
                    if (oUsage.getSum() > oSum.longestCall.getSum())
                        oSum.longestCall = oUsage;
                }


                dr.moveToNext();
            }
            // Formatting and merging wait until every row is placed, because any group can still
            // receive rows until the cursor ends. Every element was created as a ContactHistory
            // above, so the cast holds.
            for (CallSummary oSum3 : oSummaries)
            {
                ((ContactHistory)oSum3).formatDateLabel(calendar);
                if (oSum != null) oSum.addSummary(oSum3);
            }

        }catch(Exception exp)
        {
            exp.printStackTrace();
        }
        finally {
            if (dr != null)
            {
                try {
                    dr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return oSummaries;
    }

    /**
     * Totals cost over direction-1 rows from startTime on, with no upper bound, and returns 0 if
     * the query fails.
     */
    public float sumCostSince(long startTime)
    {
        Cursor dr            = null;
        String strWhere      = "_time >= " + startTime + " and direction=1";
        float cost = 0;
        try
        {
            dr = db.query("history",new String[] {"sum(cost)" },
                    strWhere,
                    null,null,null,
                    null);

            dr.moveToFirst();
            cost = dr.getFloat(0);
        }catch(Exception exp)
        {
            exp.printStackTrace();
        }
        finally {
            if (dr != null)
            {
                try {
                    dr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return cost;
    }

    /**
     * Counts type-1, direction-1 rows from startTime to endTime inclusive whose is_intra equals
     * isIntra. Unlike the loaders, endTime is always applied, so 0 matches only rows at or before
     * time 0. Returns 0 on failure.
     */
    public int countCalls(long startTime, long endTime, int isIntra)
    {
        Cursor dr            = null;
        String strWhere      = "_time >= " + startTime + " and _time <= " + endTime +
                " and direction=1" +
                " and is_intra = " + isIntra +
                " and type = 1";
        int count = 0;
        try
        {
            dr = db.query("history",new String[] {"count(*)" },
                    strWhere,
                    null,null,null,
                    null);

            dr.moveToFirst();
            count = dr.getInt(0);
        }catch(Exception exp)
        {
            exp.printStackTrace();
        }
        finally {
            if (dr != null)
            {
                try {
                    dr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * Sums duration over type-0 rows with the same bounds and filters as countCalls, and reads the
     * total as an int.
     */
    public int sumDurationByType(long startTime, long endTime, int isIntra)
    {
        Cursor dr            = null;
        String strWhere      = "_time >= " + startTime + " and _time <= " + endTime +
                " and direction=1" +
                " and is_intra = " + isIntra +
                " and type = 0";
        int count = 0;
        try
        {
            dr = db.query("history",new String[] {"sum(duration)" },
                    strWhere,
                    null,null,null,
                    null);

            dr.moveToFirst();
            count = dr.getInt(0);
        }catch(Exception exp)
        {
            exp.printStackTrace();
        }
        finally {
            if (dr != null)
            {
                try {
                    dr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return count;
    }

    /**
     * Collects type-3 rows of any direction, oldest first, into one list per number (label), so
     * each list is in time order. endTime 0 leaves the range open, and on failure the map built so
     * far is returned.
     */
    public Map<String, List<AppUsageInfo>> getRecordsByNumber(long fromTime, long endTime) {
        Cursor dr            = null;
        Map<String, List<AppUsageInfo>> recordMap = new HashMap<>();
        List<AppUsageInfo> oSummaries = null;
        String strWhere      = "_time >= " + fromTime;
        strWhere += " and type = 3";
        if (endTime > 0) {
            strWhere += " AND _time <= " + endTime;
        }
        try
        {
            dr = db.query("history",null,
                    strWhere,
                    null,null,null,
                    "_time ASC ");

            dr.moveToFirst();
            while(!dr.isAfterLast())
            {
                AppUsageInfo oUsage = readRecord(dr);
                oSummaries = recordMap.get(oUsage.getLabel());
                if (oSummaries == null) {
                    oSummaries = new ArrayList<AppUsageInfo>();
                    recordMap.put(oUsage.getLabel(), oSummaries);
                }
                oSummaries.add(oUsage);
                dr.moveToNext();
            }
        }catch(Exception exp)
        {
            exp.printStackTrace();
        }
        finally {
            if (dr != null)
            {
                try {
                    dr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return recordMap;
    }

    /**
     * Returns direction-1 rows newest first without grouping; endTime 0 leaves the range open.
     */
    public List<AppUsageInfo> getRecordsSince(long fromTime, long endTime)
    {
        Cursor dr            = null;
        List<AppUsageInfo> oSummaries = new ArrayList<AppUsageInfo>();
        String strWhere      = "_time >= " + fromTime + " and direction=1";

        if (endTime > 0) {
            strWhere += " AND _time <= " + endTime;
        }
        try
        {
            dr = db.query("history",null,
                    strWhere,
                    null,null,null,
                    "_time DESC");

            dr.moveToFirst();
            while(!dr.isAfterLast())
            {
                oSummaries.add(readRecord(dr));
                dr.moveToNext();
            }
        }catch(Exception exp)
        {
            exp.printStackTrace();
        }
        finally {
            if (dr != null)
            {
                try {
                    dr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return oSummaries;
    }

    /**
     * Returns type-3 rows whose number is in numbers, oldest first when isAsc is true and newest
     * first otherwise.
     */
    public List<AppUsageInfo> getRecordsByNumbers(long fromTime, long endTime, List<String> numbers, boolean isAsc)
    {
        Cursor dr            = null;
        List<AppUsageInfo> oSummaries = new ArrayList<AppUsageInfo>();
        String outBy = "_time" + ( isAsc ?  " ASC " : " DESC ");
        String strWhere      = "_time >= " + fromTime +
                " and type = 3" ;
        if (endTime > 0) {
            strWhere += " AND _time <= " + endTime;
        }
        // Each entry gets a bound placeholder. For example, ["123","456"] becomes " AND number IN
        // (?,?) " once the trailing comma is cut.
        String addtion = " AND number IN (";
        for (String n : numbers) {
            addtion += "?,";
        }
        // numbers must hold at least one entry: with none, the cut removes the opening
        // parenthesis, the query fails into the catch and an empty list is returned.
        addtion = addtion.substring(0, addtion.length() - 1) + ") ";
        strWhere += addtion;
        try
        {
            dr = db.query("history",null,
                    strWhere,
                    numbers.toArray(new String[0]),null,null,
                    outBy);

            dr.moveToFirst();
            while(!dr.isAfterLast())
            {
                oSummaries.add(readRecord(dr));
                dr.moveToNext();
            }
        }catch(Exception exp)
        {
            exp.printStackTrace();
        }
        finally {
            if (dr != null)
            {
                try {
                    dr.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return oSummaries;
    }

    /**
     * Reads by column position rather than by name, so it depends on the select-all queries above
     * returning columns in this order. Index 0 is the id that updateCost and deleteByIds match on.
     */
    private AppUsageInfo readRecord(Cursor dr)
    {
        AppUsageInfo oUsage = new AppUsageInfo();
        oUsage.setIndex(dr.getInt(0));
        oUsage.setTimestamp(dr.getLong(1));
        oUsage.setPackageName(dr.getString(2));
        oUsage.setLabel(dr.getString(3));
        oUsage.setAppType(dr.getInt(4));
        oUsage.setWeight(dr.getFloat(5));
        oUsage.setSum(dr.getInt(6));
        oUsage.setSummary(dr.getString(7));
        oUsage.setCount(dr.getInt(8));
        oUsage.setRank(dr.getInt(9));
        oUsage.setKey(dr.getString(10));
        oUsage.setPosition(dr.getInt(11));
        oUsage.setFlags(dr.getInt(12));
        return oUsage;
    }

    /**
     * Writes each AppUsageInfo field under its history column, the reverse of readRecord:
     * packageName into _date, label into number, weight into cost, sum into duration, count into
     * origin_id, rank into direction, key into name, position into is_intra and flags into
     * sim_num. The index is not written. insertOrThrow passes an SQL failure on to the caller.
     */
    public void insertRecord(AppUsageInfo oUsage)
    {
        ContentValues values = new ContentValues();
        values.put("_time",oUsage.getTimestamp());
        values.put("cost",oUsage.getWeight());
        values.put("_date",oUsage.getPackageName());
        values.put("duration",oUsage.getSum());
        values.put("number",oUsage.getLabel());
        values.put("type",oUsage.getAppType());
        values.put("content",oUsage.getSummary());
        values.put("origin_id",oUsage.getCount());
        values.put("direction",oUsage.getRank());
        values.put("name",oUsage.getKey());
        values.put("is_intra",oUsage.getPosition());
        values.put("sim_num",oUsage.getFlags());

        db.insertOrThrow("history", null, values);
    }


    /**
     * Rewrites cost and sim_num. When isById is true it matches the row whose id equals getIndex;
     * otherwise it matches every row whose origin_id equals getCount.
     */
    public void updateCost(AppUsageInfo oUsage, boolean isById)
    {
        ContentValues values = new ContentValues();
        values.put("cost", oUsage.getWeight());
        values.put("sim_num", oUsage.getFlags());
        if (isById) {
            db.update("history", values, "id=" + oUsage.getIndex(), null);
        } else db.update("history", values, "origin_id=" + oUsage.getCount(), null);
    }

    public void deleteByIds(ArrayList<Integer> oList)
    {
        // The early return matters because cutting the last character of an empty string would
        // throw.
        if (oList.isEmpty()) return;
        String inStr = "";
        for (int nId : oList) {
            inStr += nId + ",";
        }
        // For ids [4, 7] the string reads "4,7," and the cut leaves "id IN (4,7)".
        inStr = inStr.substring(0, inStr.length() - 1);
        db.delete("history", "id IN (" + inStr + ")", null);
    }
}
