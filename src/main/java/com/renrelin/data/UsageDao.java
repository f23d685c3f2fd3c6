/*
 * Reads and writes data_usage rows as UsageRecord objects through the db handle from BaseDao, so
 * open() must come first. Queries select every column, and readUsage maps the columns by position.
 * A failed read is printed and yields an empty list, null or 0, while update and insert let
 * database errors propagate.
 */
package com.renrelin.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class UsageDao extends BaseDao {

	public UsageDao(Context c) {
		super(c);
	}

	public List<UsageRecord> queryRecent(int days) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		
		List<UsageRecord> l = new ArrayList<UsageRecord>();
		
		Cursor c = null;
		// The row limit rides on the orderBy argument, so the query returns at most days rows,
		// newest id first; days of 3 builds "id DESC limit 3".
		String limit = "id DESC limit " + days;
		
		try {
			c = db.query("data_usage", null, null, null, null, null, limit);
			c.moveToFirst();
			
			while (!c.isAfterLast()) {
				UsageRecord u = readUsage(c);
				l.add(u);
				c.moveToNext();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return l;
	}
	
	public void updateUsage(UsageRecord u) {
		ContentValues values = new ContentValues();
		
		values.put("update_time", u.getUpdateTime());
		values.put("received", u.getReceived());
		values.put("transmitted", u.getTransmitted());
		values.put("total", u.getTotal());
		values.put("last_boot_received", u.getLastBootReceived());
		values.put("last_boot_transmitted", u.getLastBootTransmitted());
		
		// Matches the row by id and leaves start_time and period_start_time as stored, rewriting
		// only the counters and update_time.
		db.update("data_usage", values, " id = " + u.getId(), null);
	}
	
	public UsageRecord getLatestUsage() {
		UsageRecord r = null;
		Cursor c = null;
		
		try {
			c = db.query("data_usage", null, null, null, null, null, "id DESC limit 1");
			c.moveToFirst();
			
			if (!c.isAfterLast()) {
				r = readUsage(c);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return r;
	}
	
	public long sumTotalBetween(long min, long max) {
		long total = 0;
		
		Cursor c = null;
		
		try {
			// Half-open range: a row whose period_start_time equals min counts, a row equal to max
			// does not, so adjacent ranges never count a row twice.
			c = db.query("data_usage", new String[] {"sum(total)"}, "period_start_time >= " + min + " AND period_start_time < " + max, null, null, null, null);
			c.moveToFirst();
			
			if (!c.isAfterLast()) {
				total = c.getLong(0);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				try {
					c.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return total;
	}
	
	/**
	 * Reads columns 0 to 8 by index, so the table's column order must be id, start_time,
	 * update_time, received, transmitted, total, last_boot_received, last_boot_transmitted,
	 * period_start_time.
	 */
	private UsageRecord readUsage(Cursor c) {
		UsageRecord u = new UsageRecord();
		
		u.setId(c.getInt(0));
		u.setStartTime(c.getLong(1));
		u.setUpdateTime(c.getLong(2));
		u.setReceived(c.getLong(3));
		u.setTransmitted(c.getLong(4));
		u.setTotal(c.getLong(5));
		u.setLastBootReceived(c.getLong(6));
		u.setLastBootTransmitted(c.getLong(7));
		u.setPeriodStartTime(c.getLong(8));
		
		return u;
	}

	public long insertUsage(UsageRecord u) {
		ContentValues values = new ContentValues();
		
		values.put("start_time", u.getStartTime());
		values.put("update_time", u.getUpdateTime());
		values.put("received", u.getReceived());
		values.put("transmitted", u.getTransmitted());
		values.put("total", u.getTotal());
		values.put("last_boot_received", u.getLastBootReceived());
		values.put("last_boot_transmitted", u.getLastBootTransmitted());
		values.put("period_start_time", u.getPeriodStartTime());
		
		// Returns the new row id; insertOrThrow raises SQLException on failure instead of
		// returning -1.
		return db.insertOrThrow("data_usage", null, values);
	}
	
}
