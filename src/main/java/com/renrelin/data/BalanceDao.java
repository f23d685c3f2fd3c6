package com.renrelin.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrelin.ApplicationController;

/**
 * Reads and writes the balance table.
 */
public class BalanceDao extends BaseDao {

	public BalanceDao(Context context) {
		super(context);
	}
	
	/**
	 * Relies on the table's column order: id, time, main, promo, their two texts, delta, spent,
	 * milestone. This differs from the order insertRecord puts them in. The id is read and
	 * dropped.
	 */
	private BalanceRecord cursorToRecord(Cursor c) {
		BalanceRecord ad = new BalanceRecord();
		ad.ignore(c.getInt(0)); //id
		ad.setTime(c.getInt(1)); 
		ad.setMainBalance(c.getInt(2));
		ad.setPromoBalance(c.getInt(3));
		ad.setMainText(c.getString(4));
		ad.setPromoText(c.getString(5));
		ad.setDelta(c.getInt(6));
		ad.setSpent(c.getInt(7));
		ad.setMilestone(c.getInt(8));
		return ad;
	}
	
	public void clearAll() {
		this.db.execSQL("delete from balance");
	}
	
	/**
	 * The newest row goes to setHistoryAds and the second newest to setBannerAds. A missing row
	 * sets null. On an exception the values not yet set keep what they had.
	 */
	public void loadRecentBalances() {
		Cursor c = null;
		try {
			c = db.query(
				    "balance",  // The table to query
				    null,               // The columns to return
				    null,               // The columns for the WHERE clause
				    null,             // The values for the WHERE clause
				    null,               // don't group the rows
				    null,               // don't filter by row groups
				    "id DESC LIMIT 2"               // The sort order
				    );
			if (c.moveToFirst()) {
				ApplicationController.getInstance().setHistoryAds(cursorToRecord(c));
			} else {
				ApplicationController.getInstance().setHistoryAds((BalanceRecord) null);
			}
			if (c.moveToNext()) {
				ApplicationController.getInstance().setBannerAds(cursorToRecord(c));
			} else {
				ApplicationController.getInstance().setBannerAds((BalanceRecord) null);
			}
			
		} catch (Exception e){
			e.printStackTrace();
		}
		finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Newest row flagged milestone=1; null when there is none or the query fails.
	 */
	public BalanceRecord loadMilestoneBalance() {
		Cursor c = null;
		try {
			c = db.query(
				    "balance",  // The table to query
				    null,               // The columns to return
				    "milestone=1",               // The columns for the WHERE clause
				    null,             // The values for the WHERE clause
				    null,               // don't group the rows
				    null,               // don't filter by row groups
				    "id DESC LIMIT 1"               // The sort order
				    );
			if (c.moveToFirst()) {
				return cursorToRecord(c);
			} else {
				return null;
			}
		} catch (Exception e){
			e.printStackTrace();
			return null;
		}
		finally {
			try {
				if (c != null) {
					c.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Unlike the loaders, a failed insert throws to the caller.
	 */
	public void insertRecord(BalanceRecord br) {
		ContentValues cv = new ContentValues();
		cv.put("time", br.getTime()); 
		cv.put("main_balance", br.getMainBalance());
		cv.put("promotion_balance", br.getPromoBalance());
		cv.put("main_balance_text", br.getMainText());
		cv.put("promotion_balance_text", br.getPromoText());
		cv.put("spent", Integer.valueOf(br.getSpent()) );
		cv.put("delta", Integer.valueOf(br.getDelta()));
		cv.put("milestone", Integer.valueOf(br.getMilestone()));

		db.insertOrThrow("balance", null, cv);
		
	}


}
