/*
 * Fills an in-memory map from the prefixs table when load() is called. getValues returns that same
 * map, so it stays empty until load runs.
 */
package com.renrelin.data;

import android.content.Context;
import android.database.Cursor;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads the prefixs table into a map from phone prefix to carrier (AppUtils.getMobileCarrier).
 */
public class ConfigLoader extends BaseDao {
    private final Map<String, String> values = new HashMap<String, String>();

    public ConfigLoader(Context context) {
        super(context);
    }

    public void load() {
        open();
        Cursor cursor = db.query("prefixs", new String[]{"prefix", "network"}, null, null, null, null, null);
        while (cursor.moveToNext()) {
            // A prefix that appears twice keeps the network from the last row read.
            values.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
    }

    public Map<String, String> getValues() {
        return values;
    }
}
