/*
 * Round-trips rows through three DAOs on the current schema: a call in HistoryDao, a data-usage
 * sample in UsageDao and two balance checks in BalanceDao. Each value is written through a setter
 * and compared with the matching getter's result. The sums and balance loaders are checked against
 * the same rows. AppHost.newProcess runs first, and the balance loaders publish their results on
 * the ApplicationController singleton, which the test reads afterwards.
 */
package com.renrelin.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.database.SQLException;

import com.renrelin.AppHost;
import com.renrelin.ApplicationController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTablesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The app keeps its database helper in a static: this test's rows go to a fresh database, not an earlier test's. */
    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
    }

    /** A call, a data-usage sample and balance checks written by the app come back field by field. */
    @Test
    public void callUsageAndBalanceRowsComeBack() {
        long now = System.currentTimeMillis();
        HistoryDao history = new HistoryDao(context);
        history.open();
        history.insertRecord(call(now, 41));
        // A lower bound one minute before now takes in the single call just inserted.
        List<AppUsageInfo> calls = history.getRecordsSince(now - 60000, 0);
        assertEquals(1, calls.size());
        AppUsageInfo call = calls.get(0);
        assertEquals(now, call.getTimestamp());
        assertEquals("2024-05-02", call.getPackageName());
        assertEquals("0987654321", call.getLabel());
        assertEquals(65, call.getSum());
        assertEquals(1150f, call.getWeight(), 0);
        assertEquals(41, call.getCount());
        assertEquals("Lan", call.getKey());
        assertEquals(1, call.getPosition());
        assertEquals(2, call.getFlags());
        // With one call in the window, the cost sum equals that call's weight, 1150.
        assertEquals(1150f, history.sumCostSince(now - 60000), 0);
        // The same call-log entry is stored once.
        assertThrows(SQLException.class, () -> history.insertRecord(call(now, 41)));

        UsageDao usage = new UsageDao(context);
        usage.open();
        UsageRecord sample = new UsageRecord();
        sample.setStartTime(now - 3600000);
        sample.setUpdateTime(now);
        sample.setReceived(3000);
        sample.setTransmitted(1000);
        sample.setTotal(4000);
        sample.setLastBootReceived(500);
        sample.setLastBootTransmitted(200);
        sample.setPeriodStartTime(now - 86400000);
        usage.insertUsage(sample);
        UsageRecord latest = usage.getLatestUsage();
        assertEquals(now, latest.getUpdateTime());
        assertEquals(3000, latest.getReceived());
        assertEquals(1000, latest.getTransmitted());
        assertEquals(4000, latest.getTotal());
        assertEquals(500, latest.getLastBootReceived());
        assertEquals(now - 86400000, latest.getPeriodStartTime());
        // The sample's total of 4000 lies inside the day-long range that ends now.
        assertEquals(4000, usage.sumTotalBetween(now - 86400000, now));

        BalanceDao balance = new BalanceDao(context);
        balance.open();
        // Balance times are in seconds (now / 1000). The milestone row of 50000 comes a minute
        // before the current row of 48850.
        balance.insertRecord(balance(now / 1000 - 60, 50000, 1));
        balance.insertRecord(balance(now / 1000, 48850, 0));
        // The milestone row is returned even though a newer row exists.
        assertEquals(50000, balance.loadMilestoneBalance().getMainBalance());
        // The result of loadRecentBalances is not used. Its effect shows on ApplicationController:
        // the newest record becomes getHistoryAds, and the milestone row is what getBannerAds
        // returns.
        balance.loadRecentBalances();
        BalanceRecord current = ApplicationController.getInstance().getHistoryAds();
        assertEquals(48850, current.getMainBalance());
        assertEquals(now / 1000, current.getTime());
        assertEquals("48850đ", current.getMainText());
        // Spent and delta are read back as balance() computed them: 50000 - 48850 = 1150 and 48850
        // - 50000 = -1150.
        assertEquals(1150, current.getSpent());
        assertEquals(-1150, current.getDelta());
        assertEquals(50000, ApplicationController.getInstance().getBannerAds().getMainBalance());
    }

    /**
     * Every field except time and log id is fixed, so two calls with the same arguments build
     * identical rows.
     */
    private static AppUsageInfo call(long time, int logId) {
        AppUsageInfo call = new AppUsageInfo();
        call.setTimestamp(time);
        call.setPackageName("2024-05-02");
        call.setLabel("0987654321");
        call.setAppType(0);
        call.setWeight(1150f);
        call.setSum(65);
        call.setCount(logId);
        call.setRank(1);
        call.setKey("Lan");
        call.setPosition(1);
        call.setFlags(2);
        return call;
    }

    /**
     * Measures each check against a fixed start of 50000. For main 50000, spent and delta are 0;
     * for 48850 they are 1150 and -1150.
     */
    private static BalanceRecord balance(long time, int main, int milestone) {
        BalanceRecord record = new BalanceRecord();
        record.setTime(time);
        record.setMainBalance(main);
        record.setPromoBalance(0);
        record.setMainText(main + "đ");
        record.setPromoText("0đ");
        record.setSpent(50000 - main);
        record.setDelta(main - 50000);
        record.setMilestone(milestone);
        return record;
    }
}
