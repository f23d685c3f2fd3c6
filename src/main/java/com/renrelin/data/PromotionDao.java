/*
 * Reads and appends per-network promotion history in the promotions table. findByNetwork returns
 * the rows highest id first, mapped positionally by fromCursor. insertIfAbsent first counts rows
 * matching network, start time and message and inserts only when that count is zero, so calling it
 * twice with the same promotion leaves one row.
 */
package com.renrelin.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrelin.promotion.Promotion;

import java.util.ArrayList;
import java.util.List;

public class PromotionDao extends BaseDao {


    public PromotionDao(Context context) {
        super(context);
    }

    public List<Promotion> findByNetwork(String network) {
        List<Promotion> promotions = new ArrayList<Promotion>();
        Cursor cursor = db.query("promotions", null, "network = ? order by id desc", new String[]{String.valueOf(network)}, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            Promotion promotion = fromCursor(cursor);
            promotions.add(promotion);
            cursor.moveToNext();
        }
        cursor.close();
        return promotions;
    }

    /**
     * Adds a carrier's promotion to the history, unless the same one (network, start, text) is
     * already there.
     */
    public void insertIfAbsent(String network, Promotion promotion) {
        // The start time is bound as its decimal text, since selection arguments are strings.
        Cursor cursor = db.query("promotions", null, "network = ? and start_time = ? and message = ?",
                new String[]{network, String.valueOf(promotion.getStartTime()), promotion.getContent()}, null, null, null);
        boolean present = cursor.getCount() > 0;
        cursor.close();
        if (!present) {
            ContentValues values = new ContentValues();
            values.put("network", network);
            values.put("start_time", promotion.getStartTime());
            values.put("end_time", promotion.getEndTime());
            values.put("message", promotion.getContent());
            db.insert("promotions", null, values);
        }
    }

    private Promotion fromCursor(Cursor cursor) {
        Promotion promotion = new Promotion();
        // Column 0 goes to priority and column 1 to carrier; with every column selected, these
        // positions follow the table's column order.
        promotion.setPriority(cursor.getInt(0));
        promotion.setCarrier(cursor.getString(1));
        promotion.setStartTime(cursor.getLong(2));
        // Column 3 is read as a 64-bit long, like the start time.
        promotion.setEndTime(cursor.getLong(3));
        promotion.setContent(cursor.getString(4));
        return promotion;
    }
}
