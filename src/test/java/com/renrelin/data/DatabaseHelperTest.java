/*
 * Checks that DatabaseHelper upgrades databases left by older versions of the app. installedAt
 * deletes the current database file and rebuilds it from raw SQL with an older user_version, so
 * the next DAO open runs the helper's upgrade on that schema. Each test then writes and reads rows
 * through the DAOs to prove the tables and columns they need exist. After each test the file is
 * reset to version 0 with no tables. SQLiteOpenHelper treats that as a new database and creates it
 * from scratch.
 */
package com.renrelin.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    /**
     * The history table as version 18 laid it out, with no sim_num column; both tests start from
     * it.
     */
    private static final String HISTORY_18 = "create table history(id integer primary key autoincrement, _time real, _date text,number text,type integer,cost real,duration integer,content text,origin_id integer,direction integer,name text,is_intra integer)";
    private static final String PROMOTIONS = "create table promotions(id integer primary key autoincrement, network text not null, start_time integer, end_time integer, message text)";

    private final Context context = RuntimeEnvironment.getApplication();

    /** From before messages existed (< 19): inbox, data-usage and call tables all work after the upgrade. */
    @Test
    public void upgradeFrom18() {
        installedAt(18, HISTORY_18, PROMOTIONS);

        // No messages table exists at 18, so this passes only if the upgrade creates the inbox
        // with its code columns.
        assertMessageStored();
        UsageDao usage = new UsageDao(context);
        usage.open();
        UsageRecord sample = new UsageRecord();
        sample.setTotal(4000);
        usage.insertUsage(sample);
        // The data-usage table likewise: a total of 4000 goes in and comes back as the latest
        // sample.
        assertEquals(4000, usage.getLatestUsage().getTotal());
        HistoryDao history = new HistoryDao(context);
        history.open();
        AppUsageInfo call = new AppUsageInfo();
        call.setTimestamp(1000);
        call.setLabel("0987654321");
        call.setPackageName("1970-01-01");
        call.setRank(1);
        call.setFlags(2);
        history.insertRecord(call);
        // getRecordsSince(0, 0) returns the single row, and flags 2 coming back shows that the
        // upgraded history table stores that field.
        assertEquals(2, history.getRecordsSince(0, 0).get(0).getFlags());
    }

    /** An inbox from 21 to 24 had no code columns: the push codes, sub-service code included, are kept after the upgrade. */
    @Test
    public void upgradeFrom24() {
        // The version 24 schema has history with sim_num added, a messages table with no service,
        // customer or sub-service code columns, and data_usage.
        installedAt(24, HISTORY_18, "ALTER TABLE history ADD COLUMN sim_num integer DEFAULT 0", PROMOTIONS,
                "create table messages(id integer primary key autoincrement, time real, type text , content text,user_id integer, is_readed integer)",
                "create table data_usage(id integer primary key autoincrement, start_time real, update_time real, received real, transmitted real, total real, last_boot_received real, last_boot_transmitted real,period_start_time real)");

        assertMessageStored();
    }

    /** A push as the messaging service stores it, read back as the inbox screen reads it. */
    private void assertMessageStored() {
        MessageStore store = new MessageStore(context);
        store.open();
        MessageRecord push = new MessageRecord();
        push.setTime(1700000000000L);
        push.setType("PAYBILL");
        push.setContent("Hóa đơn điện tháng 5");
        push.setServiceCode("TTDIEN");
        push.setCustomerCode("PD0100123456");
        push.setSubServiceCode("EVN_HN");
        store.insertMessage(push);

        List<MessageRecord> inbox = store.getMessages();
        assertEquals(1, inbox.size());
        assertEquals("PAYBILL", inbox.get(0).getType());
        assertEquals("Hóa đơn điện tháng 5", inbox.get(0).getContent());
        assertEquals("TTDIEN", inbox.get(0).getServiceCode());
        assertEquals("PD0100123456", inbox.get(0).getCustomerCode());
        assertEquals("EVN_HN", inbox.get(0).getSubServiceCode());
        // A push that was just inserted counts as unread.
        assertEquals(1, store.countUnread());
    }

    /** The next user of the (process-wide) helper finds a fresh install's database. */
    @After
    public void freshDatabase() {
        installedAt(0);
    }

    /** Replaces the app's database with one an older version left, as found on the next start. */
    private void installedAt(int version, String... schema) {
        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        // getWritableDatabase opens the file so its path can be read. The helper is then closed
        // before the delete, so no connection of its own is still open on the old file.
        File file = new File(helper.getWritableDatabase().getPath());
        helper.close();
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        for (String sql : schema) {
            old.execSQL(sql);
        }
        // setVersion writes SQLite's user_version. On the next open SQLiteOpenHelper compares it
        // with its own version to choose between create and upgrade.
        old.setVersion(version);
        old.close();
    }
}
