/*
 * Stores and lists messages in the messages table through the db handle inherited from BaseDao.
 * The message list and the unread count match rows whose user_id is 0 or the current account's id
 * from ApplicationController, and insertMessage always stamps that account id. readMessage turns
 * one cursor row into a MessageRecord, and markAsRead sets is_readed to 1 for chosen ids.
 */
package com.renrelin.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renrelin.ApplicationController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MessageStore extends BaseDao
{

    public MessageStore(Context ctx)
    {
        super(ctx);
    }

    /**
     * Reads by position and skips column 4, so the table's column order must match these indexes.
     */
    private MessageRecord readMessage(Cursor dr)
    {
        MessageRecord record = new MessageRecord();
        record.setId(dr.getInt(0));
        record.setTime(dr.getLong(1));
        record.setType(dr.getString(2));
        record.setContent(dr.getString(3));
        record.setIsReaded(dr.getInt(5));
        record.setServiceCode(dr.getString(6));
        record.setCustomerCode(dr.getString(7));
        record.setSubServiceCode(dr.getString(8));
        return record;
    }

    public List<MessageRecord> getMessages()
    {
        Cursor dr            = null;
        Calendar calendar    = Calendar.getInstance();
        calendar.setTime(new Date());
        List<MessageRecord> oSummaries = new ArrayList<MessageRecord>();

        try
        {

            // The order argument also carries the limit, so at most the 100 highest ids come back,
            // highest first.
            dr = db.query("messages",null,
                    " user_id = 0 or user_id = " + ApplicationController.getInstance().getAccount().getId(),
                    null,null,null,
                    "id DESC limit 100");

            dr.moveToFirst();
            while(!dr.isAfterLast())
            {
                oSummaries.add(readMessage(dr));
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
     * Returns the number of unread messages for the current account, or 0 when the query fails or
     * yields no row.
     */
    public int countUnread()
    {
        Cursor dr            = null;
        try
        {

            dr = db.query("messages",new String[] {"count(*)" },
                    " (user_id = 0 or user_id = " + ApplicationController.getInstance().getAccount().getId() +
                    ") and is_readed = 0" ,
                    null,null,null,
                    null);

            dr.moveToFirst();
            if(!dr.isAfterLast())
            {
                return dr.getInt(0);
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
        return 0;
    }


    public void insertMessage(MessageRecord record)
    {
        ContentValues values = new ContentValues();
        values.put("time",record.getTime());
        values.put("type",record.getType());
        values.put("content",record.getContent());
        // user_id comes from the current account, not from the record, so among accounts only that
        // one sees the stored message.
        values.put("user_id", ApplicationController.getInstance().getAccount().getId());
        values.put("is_readed",record.getIsReaded());
        values.put("service_code",record.getServiceCode());
        values.put("customer_code",record.getCustomerCode());
        values.put("sub_service_code",record.getSubServiceCode());
        db.insertOrThrow("messages", null, values);
    }

    public void markAsRead(ArrayList<Integer> oList)
    {
        // An empty list returns early so no empty id list reaches the UPDATE.
        if (oList.size() == 0) return;
        ContentValues values = new ContentValues();
        values.put("is_readed",1);
        String strIn = "id in (";
        for (Integer id : oList) {
            strIn += id + ",";
        }
        // For ids [3, 5], strIn grows to "id in (3,5," and the cut plus ") " gives "id in (3,5) ".
        strIn = strIn.substring(0,strIn.length() - 1) + ") ";
        db.execSQL("UPDATE messages set is_readed=1 where "  + strIn);
    }

}
