/*
 * Reads rows of the packages table into PackageInfo2 objects, either all rows for one network or a
 * single row by id. Both queries request every column, so the shared fromCursor mapping relies on
 * the table's column order, and each method closes its cursor before returning.
 */
package com.renrelin.data;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class PackageDao extends BaseDao {


    public PackageDao(Context context) {
        super(context);
    }

    public List<PackageInfo2> findByNetwork(String network) {
        List<PackageInfo2> packageInfo2s = new ArrayList<>();
        // The ORDER BY is carried inside the selection text, so rows come back with the highest
        // is_prepaid values first; a null network is bound as the text "null" by String.valueOf.
        Cursor cursor = db.query("packages", null, "network = ? order by is_prepaid DESC", new String[]{String.valueOf(network)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PackageInfo2 packageInfo2 = fromCursor(cursor);
            packageInfo2s.add(packageInfo2);
            cursor.moveToNext();
        }
        cursor.close();
        return packageInfo2s;
    }



    public PackageInfo2 findById(int id) {
        PackageInfo2 packageInfo2 = null;
        Cursor cursor = db.query("packages", null, "id = " + id, null, null, null, null);
        // Returns null when no row has this id; only the first row is used if several match.
        if (cursor.moveToFirst()) {
            packageInfo2 = fromCursor(cursor);
        }
        cursor.close();
        return packageInfo2;
    }

    /**
     * Columns 5, 7, 9 and 10 go to setters with empty bodies, so their values are read but not
     * kept; active is true only for a stored 1.
     */
    private PackageInfo2 fromCursor(Cursor cursor) {
        PackageInfo2 packageInfo2 = new PackageInfo2();
        packageInfo2.setId(cursor.getInt(0));
        packageInfo2.setName(cursor.getString(1));
        packageInfo2.setType(cursor.getInt(2));
        packageInfo2.setDetail(cursor.getString(3));
        packageInfo2.setPrice(cursor.getFloat(4));
        packageInfo2.setCashback(cursor.getFloat(5));
        packageInfo2.setDiscount(cursor.getFloat(6));
        packageInfo2.setFee(cursor.getFloat(7));
        packageInfo2.setSortOrder(cursor.getInt(8));
        packageInfo2.setHandlingFee(cursor.getFloat(9));
        packageInfo2.setTax(cursor.getFloat(10));
        packageInfo2.setRate(cursor.getFloat(11));
        packageInfo2.setBonus(cursor.getFloat(12));
        packageInfo2.setValidity(cursor.getFloat(13));
        packageInfo2.setLimit(cursor.getFloat(14));
        packageInfo2.setCode(cursor.getString(15));
        packageInfo2.setNetwork(cursor.getString(16));
        packageInfo2.setActive(cursor.getInt(17) == 1);
        packageInfo2.setDescription(cursor.getString(18));

        return packageInfo2;
    }
}
