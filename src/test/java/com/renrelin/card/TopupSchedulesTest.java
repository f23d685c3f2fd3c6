/*
 * Checks the top-up schedules screen against requests the test sends straight through the app's
 * API client: a fast 50,000, a slow 100,000, and a slow 20,000 that is then deleted. The schedules
 * screen, opened from the top-up screen's menu, is a tab fragment whose pages are pending,
 * processed and cancelled lists. Each page is selected and awaited with page before its rows are
 * read. A processed row's top-up button reopens the request screen prefilled for a reorder.
 */
package com.renrelin.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.api.ApiService;
import com.renrelin.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TopupSchedulesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Selects the tab and waits for its list to show its first row (past the footer). */
    private static View page(TransactionTabsFragment tabs, int position) throws InterruptedException {
        ((TabLayout) tabs.getView().findViewById(R.id.tabs)).getTabAt(position).select();
        // A list counts as loaded once its adapter holds more items than its footers and a first
        // child view exists, since a ListView adapter's count includes the footer even when there
        // are no rows.
        AppHost.await(() -> {
            ListView list = tabs.pagerAdapter.getItem(position).getView().findViewById(R.id.listView);
            return list.getAdapter().getCount() > list.getFooterViewsCount() && list.getChildAt(0) != null;
        });
        return tabs.pagerAdapter.getItem(position).getView();
    }

    @Test
    public void pendingProcessedAndCancelledTabsAndReorder() throws Exception {
        StandInServer.Account account = TopupHost.walletUser(server, 500_000);
        // Each request is awaited until its reply or failure comes back, so all three exist on the
        // server before the screen opens.
        AppHost.await(TopupHost.topup("NAP_NHANH", 50_000, "0987654321")::came);
        AppHost.await(TopupHost.topup("NAP_CHAM", 100_000, "0912345678")::came);
        AppHost.await(TopupHost.topup("NAP_CHAM", 20_000, "0901234567")::came);
        // The last history entry is the 20,000 slow request, and its scheduler_id is what
        // deleteTopupRequest takes.
        JSONObject slow = account.history.get(account.history.size() - 1);
        TopupHost.Reply deleted = new TopupHost.Reply();
        ApiService.deleteTopupRequest(ApplicationController.getInstance(), Integer.parseInt(slow.getString("scheduler_id")), deleted);
        AppHost.await(deleted::came);

        SingleFragmentActivity topupScreen = TopupHost.open(TopupRequestFragment.class);
        // The schedules screen is reached through the top-up screen's menu item, which starts a
        // new SingleFragmentActivity.
        shadowOf(topupScreen).clickMenuItem(R.id.topup_scheduler);
        SingleFragmentActivity schedules = TopupHost.next(topupScreen, SingleFragmentActivity.class);
        TransactionTabsFragment tabs = TopupHost.fragment(schedules, TransactionTabsFragment.class);

        ListView pending = page(tabs, 0).findViewById(R.id.listView);
        // Only the 100,000 slow request stays pending, because the fast one shows as processed and
        // the 20,000 one was deleted.
        assertEquals(1, pending.getAdapter().getCount() - pending.getFooterViewsCount());
        assertTrue(AppHost.visibleTexts(pending.getChildAt(0)).contains("100,000 đ"));
        pending.performItemClick(pending.getChildAt(0), 0, 0);
        // Clicking a pending row opens a dialog whose list shows the value as 100K in row 1.
        ListView topups = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals("100K", ((TextView) topups.getAdapter().getView(1, null, topups).findViewById(R.id.value)).getText().toString());

        ListView cancelled = page(tabs, 2).findViewById(R.id.listView);
        assertEquals(1, cancelled.getAdapter().getCount() - cancelled.getFooterViewsCount());
        assertTrue(AppHost.visibleTexts(cancelled.getChildAt(0)).contains("20,000 đ"));

        // The fast request shows as processed at 49,000, its 50,000 face value less 2%.
        ListView processed = page(tabs, 1).findViewById(R.id.listView);
        List<String> done = AppHost.visibleTexts(processed.getChildAt(0));
        assertTrue(done.toString(), done.contains("0987-654-321") && done.contains("Nạp ngay") && done.contains("49,000 đ"));
        // Its top-up button starts the request screen prefilled with the same number and the same
        // 49,000 price.
        processed.getChildAt(0).findViewById(R.id.topup).performClick();
        SingleFragmentActivity reorder = TopupHost.next(schedules, SingleFragmentActivity.class);
        assertEquals("0987-654-321", ((EditText) reorder.findViewById(R.id.number)).getText().toString());
        assertEquals("49,000đ", ((TextView) reorder.findViewById(R.id.amount)).getText().toString());
    }
}
