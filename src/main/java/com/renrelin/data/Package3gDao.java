/*
 * Loads every package3g row whose network column equals the given text and turns each row into a
 * DataPackage, in the order SQLite returns them, since no ordering is requested. The query asks
 * for all columns, so fromCursor depends on the table's column order.
 */
package com.renrelin.data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class Package3gDao extends BaseDao {


    public Package3gDao(Context context) {
        super(context);
    }

    public List<DataPackage> findByNetwork(String network) {
        List<DataPackage> packageInfo2s = new ArrayList<DataPackage>();
        Cursor cursor = db.query("package3g", null, "network = ?", new String[]{String.valueOf(network)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DataPackage packageInfo2 = fromCursor(cursor);
            packageInfo2s.add(packageInfo2);
            cursor.moveToNext();
        }
        cursor.close();
        return packageInfo2s;
    }

    /**
     * Reads columns 0 to 8 by position; a column added to or reordered in package3g would shift
     * these values into the wrong setters.
     */
    private DataPackage fromCursor(Cursor cursor) {
        DataPackage packageInfo2 = new DataPackage();
        packageInfo2.setPackageId(cursor.getInt(0));
        packageInfo2.setName(cursor.getString(1));
        packageInfo2.setCode(cursor.getString(2));
        packageInfo2.setNote(cursor.getString(3));
        packageInfo2.setRemark(cursor.getString(4));
        packageInfo2.setTag(cursor.getString(5));
        packageInfo2.setPrice(cursor.getFloat(6));
        packageInfo2.setExpiryDate(cursor.getString(7));
        packageInfo2.setOverLimitPrice(cursor.getFloat(8));

        return packageInfo2;
    }
}
