/*
 * Runs the charge-history and low-balance features end to end under Robolectric, against the local
 * server that AppHost starts before each test and stops after it. The first test writes carrier
 * SMS rows straight into the history table through HistoryDao. It then opens the history list from
 * the home screen's drawer and reads the adapter's rows back. The second test broadcasts an
 * arriving SMS and works through the overlay it raises. Both tests start with a stored user whose
 * msisdn and package id setUp has set.
 */
package com.renrelin.charge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.CashAdvanceFragment;
import com.renrelin.CostHost;
import com.renrelin.MainActivity2;
import com.renrelin.PhoneContent;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.UserInfo;
import com.renrelin.UserInfoStore;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.HistoryDao;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ChargeHistoryFragmentTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        app = RuntimeEnvironment.getApplication();
        // The user info is saved before any screen is built, so the home screen finds these values
        // when it starts.
        UserInfo info = ApplicationController.getInstance().getUserInfo();
        info.setMsisdn("VIETTEL");
        info.setPackageId(1);
        UserInfoStore.saveUserInfo(app, info);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** A message from the carrier, as the SMS sync stores it (a service number, received). */
    private void carrierMessage(int id, String text, long time) {
        // Each call opens its own HistoryDao. The id goes into count, service number 195 into
        // label and type 3 into appType. packageName holds the timestamp's day in yyyy-MM-dd form.
        AppUsageInfo row = new AppUsageInfo();
        row.setCount(id);
        row.setLabel("195");
        row.setAppType(3);
        row.setSummary(text);
        row.setTimestamp(time);
        row.setPackageName(new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)));
        HistoryDao dao = new HistoryDao(app);
        dao.open();
        dao.insertRecord(row);
    }

    @Test
    public void topUpsReadFromTheCarriersMessagesWithTheirPromotion() throws Exception {
        long day = 86400000L;
        long first = System.currentTimeMillis() - 3 * day;
        long second = System.currentTimeMillis() - day;
        // Timing: the first top-up is three days back, with its promotion message one minute
        // later. The second top-up is one day back, and its promotion message comes one hour
        // later, well outside the 10-minute window.
        carrierMessage(1, "Quy khach co 100000 dong trong tai khoan goc", first);
        carrierMessage(2, "Chuc mung Quy khach, 50000 d cong vao tai khoan khuyen mai", first + 60000);
        carrierMessage(3, "Quy khach co 20000 dong trong tai khoan goc", second);
        carrierMessage(4, "Khuyen mai 20% cho lan nap sau", second + 3600000);

        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // A non-empty cost total shows the home screen has loaded before the drawer is opened.
        AppHost.await(() -> ((TextView) home.findViewById(R.id.cost_total)).length() > 0);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(home.findViewById(R.id.drawer), false);
        // The menu item is clicked by its visible label, and CostHost.open builds the activity
        // that the click started.
        CostHost.click(home.findViewById(R.id.menu_list), "Lịch sử nạp thẻ");
        SingleFragmentActivity history = CostHost.open(home, SingleFragmentActivity.class);
        ListView list = history.findViewById(R.id.historyList);
        // The adapter is set only after the history has loaded, so rows are read only after this
        // wait.
        AppHost.await(() -> list.getAdapter() != null);

        // Newest first; a promotion message counts only within 10 minutes of its top-up.
        assertEquals(3, list.getAdapter().getCount());
        // Index 1 is the one-day-old 20,000 top-up. Its promotion is empty because the promotion
        // message came 3,600,000 ms (60 minutes) after it.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("20,000", ((TextView) newest.findViewById(R.id.balance)).getText().toString());
        assertEquals("", ((TextView) newest.findViewById(R.id.promotion)).getText().toString());
        // Index 2 is the three-day-old 100,000 top-up. The 50,000 message came 60,000 ms after it,
        // inside 10 minutes, so it is paired with it.
        View oldest = list.getAdapter().getView(2, null, list);
        assertEquals("100,000", ((TextView) oldest.findViewById(R.id.balance)).getText().toString());
        assertEquals("50,000", ((TextView) oldest.findViewById(R.id.promotion)).getText().toString());
    }

    @Test
    public void lowBalanceMessageOffersACashAdvance() throws Exception {
        // The SMS comes from the same service number, 195, that carrierMessage uses, and it
        // carries a low-main-balance text.
        app.sendBroadcast(PhoneContent.smsArrived("195",
                "Tai khoan goc cua Quy khach hien tai chi con duoi 5000d. Vui long nap them tien."));
        AppHost.await(() -> CostHost.overlayTexts(app).contains("Ứng tiền"));
        String popup = CostHost.overlayTexts(app);
        assertTrue(popup, popup.contains("Ứng tiền"));

        // Tapping the button on the first overlay must start the single-fragment host with
        // CashAdvanceFragment in its fragment extra, and must remove every overlay.
        CostHost.click(CostHost.overlays(app).get(0), "Ứng tiền");
        Intent advance = shadowOf(app).getNextStartedActivity();
        assertEquals(CashAdvanceFragment.class.getName(), advance.getStringExtra("fragment"));
        assertTrue(CostHost.overlays(app).isEmpty());
    }
}
