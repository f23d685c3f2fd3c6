/*
 * Holds the database helper and handle for subclasses; db stays null until open() is called, so
 * every query must come after open().
 */
package com.renrelin.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class BaseDao {
	protected DatabaseHelper helper;
	protected SQLiteDatabase db;

	public BaseDao(Context c) {
		if (c != null) {
			c = c.getApplicationContext();
		}
		helper = DatabaseHelper.getInstance(c);
	}

	public void open() {
			db = helper.getWritableDatabase();
	}

	public void setup() { }

	public void close() {
		helper.close();
	}
}
