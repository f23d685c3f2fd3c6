/*
 * Prices single calls and messages with AppUtils.calculateFee against package 1 from the app's
 * package database, which setUp reads after AppHost.newProcess. Two helpers build the records,
 * setting the number, the record type, and the duration or the text. The last test adds a
 * free-minutes promotion to the shared user info and stores an earlier call in the history, so a
 * new call is charged only for the part beyond the month's allowance.
 */
package com.renrelin.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.charge.custom.CallPlan;
import com.renrelin.charge.custom.PeriodCriteria;
import com.renrelin.charge.custom.Promotion;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.HistoryDao;
import com.renrelin.data.PackageDao;
import com.renrelin.data.PackageInfo2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pricing rules the cost tracking rests on (AppUtils.calculateFee with a carrier package). */
@RunWith(RobolectricTestRunner.class)
public class CallCostTest {
    private Context context;
    /**
     * Package id 1 as stored in the database; its prices are the ones the first test's comment
     * gives.
     */
    private PackageInfo2 tomato;

    @Before
    public void setUp() throws Exception {
        AppHost.newProcess();
        context = RuntimeEnvironment.getApplication();
        PackageDao packages = new PackageDao(context);
        packages.open();
        tomato = packages.findById(1);
    }

    private static AppUsageInfo call(String number, int seconds) {
        AppUsageInfo call = new AppUsageInfo();
        call.setLabel(number);
        // Type 0 is a call here; the message tests pass types 1 and 3.
        call.setAppType(0);
        call.setSum(seconds);
        // Timestamped now, so the call falls in the current month that the promotion test counts.
        call.setTimestamp(System.currentTimeMillis());
        return call;
    }

    private static AppUsageInfo sms(String number, int type, String text) {
        AppUsageInfo sms = new AppUsageInfo();
        sms.setLabel(number);
        sms.setAppType(type);
        sms.setSummary(text);
        return sms;
    }

    private float fee(AppUsageInfo record) {
        return AppUtils.calculateFee(record, tomato, context, false);
    }

    @Test
    public void callsAreBilledByTheSecondAfterTheFirstBlockAndByNetwork() {
        // Tomato: 1590 đ/min on-net, 1790 off-net, 6 s first block.
        assertEquals(159f, fee(call("0987000111", 3)), 0.01f);
        // A 3 s call is billed as the whole 6 s block, 1590 × 6 / 60 = 159; 90 s on-net is 1590 ×
        // 90 / 60 = 2385.
        assertEquals(2385f, fee(call("0987000111", 90)), 0.01f);
        // The same 90 s off-net: 1790 × 90 / 60 = 2685.
        assertEquals(2685f, fee(call("0912345678", 90)), 0.01f);
        // A zero-second call costs nothing; the first block is not charged.
        assertEquals(0f, fee(call("0912345678", 0)), 0.01f);
    }

    @Test
    public void serviceNumbersAreBilledPerStartedMinuteFromThePriceTable() {
        // 9191 is billed by started minute at 200: 61 s starts a second minute and costs 400,
        // while exactly 60 s is one minute, 200.
        assertEquals(400f, fee(call("9191", 61)), 0.01f);
        assertEquals(200f, fee(call("9191", 60)), 0.01f);
    }

    @Test
    public void messagesAreBilledPerPartByNetworkAndServiceCode() {
        StringBuilder longText = new StringBuilder();
        // 200 characters, more than a single part, so this message is priced above the one-part
        // rate.
        for (int i = 0; i < 20; i++) longText.append("0123456789");
        assertEquals(200f, fee(sms("0987000111", 1, "Chao")), 0.01f);
        assertEquals(500f, fee(sms("0912345678", 1, longText.toString())), 0.01f);
        // An international number costs 2000 per message.
        assertEquals(2000f, fee(sms("+4412345678", 1, "Hi")), 0.01f);
        // Service numbers: 87xx is a 15,000 đ code; 1331 is priced by the table.
        assertEquals(15000f, fee(sms("8712", 3, "TUVI")), 0.01f);
        // 1331 is priced from the table rather than by a code prefix like 87xx.
        assertEquals(100f, fee(sms("1331", 3, "KT")), 0.01f);
    }

    @Test
    public void freeMinutesPromotionChargesOnlyBeyondTheMonthsAllowance() {
        Promotion promotion = new Promotion();
        promotion.setName("10 phút nội mạng");
        CallPlan plan = new CallPlan();
        plan.setType(CallPlan.TYPE_FIXED_MINUTES);
        plan.setMinutes(10);
        plan.setPrice(60);
        promotion.setIntraCall(plan);
        PeriodCriteria period = new PeriodCriteria();
        period.setType(PeriodCriteria.AFTER_ONE_MONTH);
        promotion.setPeriodCriteria(period);
        // Added to the shared user info that calculateFee reads, so it applies to every call
        // priced after this line.
        ApplicationController.getInstance().getUserInfo().getPromotions().add(promotion);

        // 8 of the 10 free minutes already used on-net this month.
        AppUsageInfo used = call("0987000111", 480);
        // A minute in the past, so it counts as already used this month before the calls priced
        // below.
        used.setTimestamp(System.currentTimeMillis() - 60000);
        used.setRank(1);
        used.setPosition(1);
        used.setCount(1);
        HistoryDao history = new HistoryDao(context);
        history.open();
        history.insertRecord(used);

        // 480 s used leaves 120 s free. A 100 s call is fully covered, while a 180 s call runs 60
        // s over and pays one on-net minute, 1590.
        assertEquals(0f, fee(call("0987000111", 100)), 0.01f);
        assertEquals(1590f, fee(call("0987000111", 180)), 0.01f);
        // Off-net calls keep the package price.
        assertEquals(2685f, fee(call("0912345678", 90)), 0.01f);
    }
}
