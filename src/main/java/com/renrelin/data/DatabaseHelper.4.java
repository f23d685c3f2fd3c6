package com.renrelin.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Lazily created singleton that owns the database file. It creates the schema on first open and
 * rebuilds or extends it whenever the version rises.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Seed rows for package3g, written into the table both in onCreate and on every upgrade. The
     * order of values must match the column list in each statement. volumn is stored as text such
     * as '1.5 Gb', so it cannot be sorted or compared as a number.
     */
    private static final String[] package3gSeedData = new String[] {
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MI10','191','MI10','HUY',10000.000000,'50 Mb',1.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MI30','191','MI30','HUY',30000.000000,'200 Mb',0.500000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MI50','191','MI50','HUY',50000.000000,'450 Mb',0.500000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','DMAX','191','DMAX','HUY',120000.000000,'1.5 Gb',0.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','DMax200','191','DMAX200','HUY',200000.000000,'3 Gb',0.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MIMAX90','191','MIMAX90','HUY',90000.000000,'1.2 Gb',0.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MIMAXSV','191','MIMAXSV','HUY',50000.000000,'2 Gb',0.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VIETTEL','MiMax','191','MIMAX','HUY',70000.000000,'600 Mb',0.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','M10','888','DK M10','HUY M10',10000.000000,'50 Mb',0.500000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','M25','888','DK M25','HUY M25',25000.000000,'150 Mb',0.500000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','M50','888','DK M50','HUY M50',50000.000000,'500 Mb',0.500000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','M120','888','DK M120','HUY M120',120000.000000,'1.5 Gb',0.500000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','MAX','888','DK MAX','HUY MAX',70000.000000,'600 Mb',0.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','MAX100','888','DK MAX100','HUY MAX100',100000.000000,'1.2 Gb',0.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','MAX200','888','DK MAX200','HUY MAX200',200000.000000,'3 Gb',0.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','MAXS','888','DK MAXS','HUY MAXS',50000.000000,'2 Gb',0.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','EZ50','888','DK EZ50','HUY EZ50',50000.000000,'500 Mb',0.200000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('VINA','EZ120','888','DK EZ120','HUY EZ120',120000.000000,'1.5 Gb',0.200000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','MIU90','999','DK MIU90','HUY MIU90',90000.000000,'1 Gb',0.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','MIU','999','DK MIU','HUY MIU',70000.000000,'600 Mb',0.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','M120','999','DK M120','HUY M120',120000.000000,'1.5 Gb',0.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','BMIU','999','DK BMIU','HUY BMIU',200000.000000,'3 Gb',0.000000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','M10','999','DK M10','HUY M10',10000.000000,'50 Mb',0.500000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','M25','999','DK M25','HUY M25',25000.000000,'150 Mb',0.500000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','M50','999','DK M50','HUY M50',50000.000000,'450 Mb',0.500000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','BBU','999','DK BBU','HUY BBU',50000.000000,'300 Mb',0.500000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','AVD','999','DK AVD','HUY AVD',249000.000000,'500 Mb',0.500000)",
            "INSERT INTO package3g(network,name,service_number,mo_reg,mo_unreg,cost,volumn,cost_extra) VALUES ('MOBI','AVDP','999','DK AVDP','HUY AVDP',305000.000000,'1000 Mb',0.500000)" };

    private static final String DATABASE_NAME = "safephone.db";

    /**
     * Raising this number makes every existing install run onUpgrade, which drops and reseeds the
     * reference tables. SQLiteOpenHelper rejects a lower stored version by default, so this number
     * must only increase.
     */
    private static final int DATABASE_VERSION = 29;

    // singleton
    private static DatabaseHelper instance = null;

    private DatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
   }

    /**
     * Only the first caller's context is kept. Later calls return the same helper and ignore their
     * argument.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Runs only when no database file exists. It builds the full current schema at once, so every
     * column that onUpgrade adds step by step must also appear here.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table packages(id integer primary key autoincrement, network text not null, is_prepaid integer, name text not null, intra_cost_per_minute real,intra_cost_per_second real,extra_cost_per_minute real,extra_cost_per_second real,first_block integer,intra_first_block_cost real,extra_first_block_cost real,intra_sms_cost real,extra_sms_cost real,roaming_sms_cost real,monthly_cost real,short_intro text,intro text,is_switchable integer,switch_sms text);");

        // Each seed loop must follow the create statement of its table, since the inserts fail on
        // a missing table.
        for (String sql : packageInserts) {
            db.execSQL(sql);
        }

        db.execSQL("create table prefixs(id integer primary key autoincrement, network text not null, prefix text not null); ");

        for (String sql : prefixSeedSql) {
            db.execSQL(sql);
        }

        // is_intra and sim_num are part of the table here. Older installs get them through the
        // ALTER steps in onUpgrade.
        db.execSQL("create table history(id integer primary key autoincrement, _time real, _date text,number text,type integer,cost real,duration integer,content text,origin_id integer,direction integer,name text,is_intra integer,sim_num integer default 0); ");
        // At most one history row may exist per (origin_id, type) pair. A second insert with the
        // same pair fails. Rows whose origin_id is null are not blocked, since SQLite treats nulls
        // as distinct in a unique index.
        db.execSQL("CREATE UNIQUE INDEX `ori_id_UNIQUE` ON history (origin_id,type);");

        db.execSQL("create table services(id integer primary key autoincrement, network text, name text,intro text,is_sub integer,reg_number text,un_reg_number text,reg_mo text,un_reg_mo text,success_reg_mt text,reg_before_mt text,fail_reg_mt text,confirm_un_reg_mt text,success_un_reg_mt text,price real,interval text,user_guide text,requirement text,support text,reference_url text,priority integer default 0); ");

        for (String sql : serviceInserts) {
            db.execSQL(sql);
        }

        db.execSQL("create table promotions(id integer primary key autoincrement, network text not null, start_time integer, end_time integer, message text);");

        db.execSQL("create table package3g(id integer primary key autoincrement, network text not null, name text not null, service_number text not null, mo_reg text not null, mo_unreg text not null, cost real, volumn text not null, cost_extra real); ");

        for (String sql : package3gSeedData) {
            db.execSQL(sql);
        }

        db.execSQL("create table balance(id integer primary key autoincrement, time integer, main_balance integer, promotion_balance integer, main_balance_text text , promotion_balance_text text,delta integer, spent integer, milestone integer  );");

        db.execSQL("create table messages(id integer primary key autoincrement, time real, type text , content text,user_id integer, is_readed integer, service_code text,customer_code text,sub_service_code text  );");

        db.execSQL("create table sync(id integer primary key autoincrement, time real, number text , content text );");

        db.execSQL("create table data_usage(id integer primary key autoincrement, start_time real, update_time real, received real, transmitted real, total real, last_boot_received real, last_boot_transmitted real,period_start_time real ,type int  ); ");

        db.execSQL("create table data_analytics(id integer primary key autoincrement, checkpoint_time real, datarx_checkpoint real, datatx_checkpoint real, allrx_checkpoint real, alltx_checkpoint real, datarx real, datatx real, wifirx real, wifitx real, roamrx real, roamtx real ); ");

    }

    /**
     * Reference tables are dropped and rebuilt with fresh seed data on every version change.
     * Tables holding user data (history, messages, data_usage, data_analytics) are kept and only
     * altered. For example, going from 20 to 29 runs the steps guarded by < 21, < 23, < 24, < 25,
     * < 26 and < 27.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        String message = "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data";
        // IF EXISTS lets the drops succeed on installs where a table was never created.
        db.execSQL("DROP TABLE IF EXISTS packages");
        db.execSQL("DROP TABLE IF EXISTS prefixs");
        db.execSQL("DROP TABLE IF EXISTS balance");
        db.execSQL("DROP TABLE IF EXISTS services");
        db.execSQL("DROP TABLE IF EXISTS package3g");
        db.execSQL("DROP TABLE IF EXISTS sync");

        // Each table gets its own try block. If creating or seeding one table fails, the error is
        // only logged and the remaining tables are still built. Rows inserted before a failing
        // seed statement stay in place.
        try {
            db.execSQL("create table sync(id integer primary key autoincrement, time real, number text , content text );");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("create table packages(id integer primary key autoincrement, network text not null, is_prepaid integer, name text not null, intra_cost_per_minute real,intra_cost_per_second real,extra_cost_per_minute real,extra_cost_per_second real,first_block integer,intra_first_block_cost real,extra_first_block_cost real,intra_sms_cost real,extra_sms_cost real,roaming_sms_cost real,monthly_cost real,short_intro text,intro text,is_switchable integer,switch_sms text);");

            for (String sql : packageInserts) {
                db.execSQL(sql);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("create table prefixs(id integer primary key autoincrement, network text not null, prefix text not null); ");

            for (String sql : prefixSeedSql) {
                db.execSQL(sql);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            db.execSQL("create table services(id integer primary key autoincrement, network text, name text,intro text,is_sub integer,reg_number text,un_reg_number text,reg_mo text,un_reg_mo text,success_reg_mt text,reg_before_mt text,fail_reg_mt text,confirm_un_reg_mt text,success_un_reg_mt text,price real,interval text,user_guide text,requirement text,support text,reference_url text,priority integer default 0); ");

            for (String sql : serviceInserts) {
                db.execSQL(sql);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("create table package3g(id integer primary key autoincrement, network text not null, name text not null, service_number text not null, mo_reg text not null, mo_unreg text not null, cost real, volumn text not null, cost_extra real); ");

            for (String sql : package3gSeedData) {
                db.execSQL(sql);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            db.execSQL("create table balance(id integer primary key autoincrement, time integer, main_balance integer, promotion_balance integer, main_balance_text text , promotion_balance_text text,delta integer, spent integer, milestone integer  );");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This step has no try block, so any error here aborts onUpgrade. SQLiteOpenHelper then
        // rolls back the upgrade transaction, and the stored version stays unchanged.
        if (oldVersion < 18) {
            db.execSQL("ALTER TABLE history ADD COLUMN is_intra integer DEFAULT -1;");
        }

        // messages is created only for installs older than 19. Newer installs already have the
        // table and keep its rows.
        if (oldVersion < 19) {
            try {
                db.execSQL("create table messages(id integer primary key autoincrement, time real, type text , content text,user_id integer, is_readed integer, service_code text,customer_code text,sub_service_code text  );");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 21) {
            try {
                db.execSQL("ALTER TABLE messages ADD COLUMN is_readed integer DEFAULT 0;");
                db.execSQL("create table data_usage(id integer primary key autoincrement, start_time real, update_time real, received real, transmitted real, total real, last_boot_received real, last_boot_transmitted real,period_start_time real ,type int  ); ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Existing history rows get sim_num 0 through the column default.
        if (oldVersion < 23) {
            try {
                db.execSQL("ALTER TABLE history ADD COLUMN sim_num integer DEFAULT 0;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 24) {
            try {
                db.execSQL("create table sync(id integer primary key autoincrement, time real, number text , content text );");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 25) {
            try {
                db.execSQL("ALTER TABLE messages ADD COLUMN service_code text;");
                db.execSQL("ALTER TABLE messages ADD COLUMN customer_code text;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 26) {
            try {
                db.execSQL("ALTER TABLE data_usage ADD COLUMN type int;");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (oldVersion < 27) {
            try {
                db.execSQL("create table data_analytics(id integer primary key autoincrement, checkpoint_time real, datarx_checkpoint real, datatx_checkpoint real, allrx_checkpoint real, alltx_checkpoint real, datarx real, datatx real, wifirx real, wifitx real, roamrx real, roamtx real ); ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
