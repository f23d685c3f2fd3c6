/*
 * Reads and writes the data_analytics table through the db handle inherited from BaseDao. Each row
 * holds a checkpoint time in milliseconds, checkpoint counters, and rx/tx counts for mobile data,
 * wifi and roaming. sumUsage totals a time window. listDailyUsage and listUsageByDatetime total
 * each local day or each local second. loadLatest returns the row with the highest id, and
 * insertRecord and updateRecord write the full column set.
 */
package com.renrelin.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DataUsageDao extends BaseDao {
	
	public DataUsageDao(Context context) {
		super(context);
	}

	/**
	 * start and end are in milliseconds, since the grouping queries divide checkpoint_time by 1000
	 * before reading it as unix seconds. An end of 0 or less removes the upper bound. On any
	 * error, the record is returned with the values read so far, or all zeros.
	 */
	public DataUsageRecord sumUsage(long start, long end) {
		DataUsageRecord data = new DataUsageRecord();
		Cursor c = null;
		try {
			if (end > 0) {
			 // The bounds are longs, so the concatenated SQL text is always numeric.
			 c = db.rawQuery("select "+
					 " sum(datatx), sum(datarx) , sum(wifitx), sum(wifirx), checkpoint_time from data_analytics where checkpoint_time >= " + start + 
					 " and checkpoint_time <= " +end, null );
			} else {
			 c = db.rawQuery("select "+
					 " sum(datatx), sum(datarx) , sum(wifitx), sum(wifirx), checkpoint_time from data_analytics where checkpoint_time >= " + start , null );
					
					
			}
			// An aggregate without GROUP BY yields exactly one row even when no rows match, so
			// this loop runs once. checkpoint_time is a bare column beside the sums, so SQLite
			// takes it from one of the summed rows.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				data.setDataTx(c.getLong(0));
				data.setDataRx(c.getLong(1));
				data.setWifiTx(c.getLong(2));
				data.setWifiRx(c.getLong(3));
				data.setCheckpointTime(c.getLong(4));
				c.moveToNext();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return data;
	}
	
	/**
	 * Returns one record per local calendar day, in the order SQLite emits the groups. For
	 * example, rows at 23:50 and at 00:10 the next day land in two records. No matching rows give
	 * an empty list, and an error keeps the records added so far.
	 */
	public List<DataUsageRecord> listDailyUsage(long start, long end ) {
		List<DataUsageRecord> result = new ArrayList<DataUsageRecord>();
		Cursor c = null;
		try {
			if (end > 0) {
				 c = db.rawQuery("select "+
						 " sum(datatx), sum(datarx) , sum(wifitx), sum(wifirx), checkpoint_time from data_analytics where checkpoint_time >= " + start + 
						 " and checkpoint_time <= " +end + 
						 " group by date(checkpoint_time/1000,'unixepoch','localtime')", null );
			} else {
				c  = db.rawQuery("select "+
						 " sum(datatx), sum(datarx) , sum(wifitx), sum(wifirx), checkpoint_time from data_analytics where checkpoint_time >= " + start +
							" group by date(checkpoint_time/1000,'unixepoch','localtime')", null);
			}
			c.moveToFirst();
			while (!c.isAfterLast()) {
				DataUsageRecord data = new DataUsageRecord();
				data.setDataTx(c.getLong(0));
				data.setDataRx(c.getLong(1));
				data.setWifiTx(c.getLong(2));
				data.setWifiRx(c.getLong(3));
				data.setCheckpointTime(c.getLong(4));
				result.add(data);
				c.moveToNext();
			}
			c.moveToNext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Removes every row, with no WHERE clause.
	 */
	public void deleteAll() {
		db.delete("data_analytics", null, null);
	}
	
	/**
	 * Returns the row with the highest id, or null when the table is empty or the query fails.
	 */
	public DataUsageRecord loadLatest (){
		Cursor c = null;
		try {
			c = db.query(
				    "data_analytics",  // The table to query
				    null,               // The columns to return
				    null,               // The columns for the WHERE clause
				    null,             // The values for the WHERE clause
				    null,               // don't group the rows
				    null,               // don't filter by row groups
				    "id DESC limit 1"               // The sort order
				    );
			c.moveToFirst();
			if (c.isAfterLast()) {
				return null;
			} else {
				// The columns are read by position because all columns are selected, so the
				// table's column order must match the DataUsageRecord(Cursor) constructor.
				return new DataUsageRecord(c);
			}
		} catch (Exception e){
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}
	
	/**
	 * Groups by the local datetime string, which has one-second resolution. Only rows stamped
	 * within the same second are merged into one record, and each carries the sums for its second.
	 */
	public List<DataUsageRecord> listUsageByDatetime(long start, long end) {
		List<DataUsageRecord> result = new ArrayList<DataUsageRecord>();
		Cursor c = null;
		try {
			if (end > 0) {
				 c = db.rawQuery("select "+
						 " sum(datatx), sum(datarx) , sum(wifitx), sum(wifirx), checkpoint_time " +
						 " from data_analytics where checkpoint_time >= " + start + 
						 " and checkpoint_time <= " +end + 
						 " group by datetime(checkpoint_time/1000,'unixepoch','localtime')", null );
			} else {
				c  = db.rawQuery("select "+
						 " sum(datatx), sum(datarx) , sum(wifitx), sum(wifirx), checkpoint_time " +
						 " from data_analytics where checkpoint_time >= " + start +
							" group by datetime(checkpoint_time/1000,'unixepoch','localtime')", null);
			}
			c.moveToFirst();
			while (!c.isAfterLast()) {
				DataUsageRecord data = new DataUsageRecord();
				data.setDataTx(c.getLong(0));
				data.setDataRx(c.getLong(1));
				data.setWifiTx(c.getLong(2));
				data.setWifiRx(c.getLong(3));
				data.setCheckpointTime(c.getLong(4));
				result.add(data);
				c.moveToNext();
			}
			c.moveToNext();
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns the new row id, and insertOrThrow raises SQLException on failure. The id field is
	 * not written, so the database assigns it.
	 */
	public long insertRecord(DataUsageRecord record) {
		ContentValues cv = new ContentValues();
		cv.put("checkpoint_time", Long.valueOf(record.getCheckpointTime()) );
		cv.put("datarx_checkpoint", Long.valueOf(record.getDataRxCheckpoint()) );
		cv.put("datatx_checkpoint", Long.valueOf(record.getDataTxCheckpoint()) );
		cv.put("allrx_checkpoint", Long.valueOf(record.getAllRxCheckpoint()) );
		cv.put("alltx_checkpoint", Long.valueOf(record.getAllTxCheckpoint()));
		cv.put("datarx", Long.valueOf(record.getDataRx()));
		cv.put("datatx", Long.valueOf(record.getDataTx()));
		cv.put("wifirx", Long.valueOf(record.getWifiRx()));
		cv.put("wifitx", Long.valueOf(record.getWifiTx()));
		cv.put("roamrx", Long.valueOf(record.getRoamRx()));
		cv.put("roamtx", Long.valueOf(record.getRoamTx()));
		return db.insertOrThrow("data_analytics", null, cv);
	}

	/**
	 * Matches the row by record.getId(). A record made with the no-argument constructor has id 0,
	 * so the update only affects a row whose id is 0.
	 */
	public void updateRecord(DataUsageRecord record) {
		ContentValues cv = new ContentValues();
		cv.put("checkpoint_time", Long.valueOf(record.getCheckpointTime()) );
		cv.put("datarx_checkpoint", Long.valueOf(record.getDataRxCheckpoint()) );
		cv.put("datatx_checkpoint", Long.valueOf(record.getDataTxCheckpoint()) );
		cv.put("allrx_checkpoint", Long.valueOf(record.getAllRxCheckpoint()) );
		cv.put("alltx_checkpoint", Long.valueOf(record.getAllTxCheckpoint()));
		cv.put("datarx", Long.valueOf(record.getDataRx()));
		cv.put("datatx", Long.valueOf(record.getDataTx()));
		cv.put("wifirx", Long.valueOf(record.getWifiRx()));
		cv.put("wifitx", Long.valueOf(record.getWifiTx()));
		cv.put("roamrx", Long.valueOf(record.getRoamRx()));
		cv.put("roamtx", Long.valueOf(record.getRoamTx()));
		db.update("data_analytics", cv, " id = " +record.getId(), null);
	}

	
	
}
