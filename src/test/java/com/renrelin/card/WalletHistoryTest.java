package com.renrelin.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.api.ApiService;
import com.renrelin.standin.StandInServer;
import com.renrelin.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WalletHistoryTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** The texts of every row the list shows, one string per row. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only children that are laid out are read, which is why the first test asks for a
            // tall screen. Each row's texts are joined with " | " so that one contains check can
            // match a text together with its neighbour, as in "Nạp chậm … | Mã lịch: ".
            rows.add(String.join(" | ", AppHost.visibleTexts(list.getChildAt(i))));
        }
        return rows;
    }

    static View rowWith(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.visibleTexts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        // The failure message carries every row's text, so a failed lookup shows what the list
        // held.
        throw new AssertionError(text + " not in " + rows(list));
    }

    @Test
    @Config(qualifiers = "h2000dp") // a tall screen, so the list lays out every row it holds
    public void historyFromHomeWithDetailCardsCancelAndFilter() throws Exception {
        // The wallet starts at 500,000 and the three orders below charge 49,000, 95,000 and
        // 19,600. That leaves 336,400; the cancelled 95,000 comes back, giving the 431,400 checked
        // later.
        StandInServer.Account account = TopupHost.walletUser(server, 500_000);
        AppHost.await(TopupHost.topup("NAP_NHANH", 50_000, "0912345678")::came);
        AppHost.await(TopupHost.topup("NAP_CHAM", 100_000, "0987654321")::came);
        AppHost.await(TopupHost.buy("VTT", 20_000)::came);
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        home.findViewById(R.id.lichsu).performClick();
        SingleFragmentActivity history = TopupHost.next(home, SingleFragmentActivity.class);
        ListView list = history.findViewById(R.id.listView);
        // The list fills asynchronously, so the wait needs both the schedule code and the last
        // charge before it reads rows.
        AppHost.await(() -> rows(list).toString().contains("Mã lịch: ") && rows(list).toString().contains("-19,600"));
        String rows = rows(list).toString();
        assertTrue(rows, rows.contains("Nạp chậm 100,000đ cho 0987654321 | Mã lịch: "));
        // Each row shows the amount actually charged, which is below the face value: 49,000 for
        // 50,000, 95,000 for 100,000 and 19,600 for 20,000.
        assertTrue(rows, rows.contains("-49,000") && rows.contains("-95,000") && rows.contains("-19,600"));

        View topup = rowWith(list, "Nạp ngay 50,000đ cho 0912345678");
        // The position comes from the row view itself, so the click lands on the row matched by
        // text whatever order the list uses.
        list.performItemClick(topup, list.getPositionForView(topup), 0);
        List<String> detail = AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(detail.toString(), detail.contains("Giao dịch rút tiền") && detail.contains("0912345678") && detail.contains("-49,000"));
        ShadowDialog.getLatestDialog().dismiss();

        View card = rowWith(list, "Mua 1 thẻ Viettel 20,000đ");
        list.performItemClick(card, list.getPositionForView(card), 0);
        // The wait uses dialogWith, so it passes only once the card list dialog is up, not an
        // earlier or progress dialog.
        AppHost.await(() -> WalletScreens.dialogWith(R.id.listview));
        ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Header views are subtracted so that only card items are counted, and exactly one card
        // was bought.
        assertEquals(1, cards.getAdapter().getCount() - cards.getHeaderViewsCount());
        ShadowDialog.getLatestDialog().dismiss();

        rowWith(list, "Hủy lịch").findViewById(R.id.holder_deposit_remind_cancel).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.await(() -> AppHost.visibleTexts(TopupHost.content(history)).contains("Hủy lịch thành công!")
                && !rows(list).toString().contains("Mã lịch: "));
        assertTrue(AppHost.visibleTexts(TopupHost.content(history)).contains("Hủy lịch thành công!"));
        assertFalse(rows(list).toString().contains("Mã lịch: "));
        // 336,400 plus the refunded 95,000 from the cancelled schedule gives 431,400.
        assertEquals(431_400, account.balance);

        // After this filter, the refund row must be present and no "-" may appear anywhere,
        // meaning no charge rows are left.
        history.findViewById(R.id.material_design_floating_action_menu_item2).performClick();
        AppHost.await(() -> rows(list).toString().contains("Hoàn tiền: Nạp chậm 100,000đ cho 0987654321") && !rows(list).toString().contains("-"));
        rows = rows(list).toString();
        assertTrue(rows, rows.contains("Hoàn tiền: Nạp chậm 100,000đ cho 0987654321") && !rows.contains("-"));
        // After this filter, charges such as -49,000 show, and the +95,000 refund row must be
        // gone.
        history.findViewById(R.id.material_design_floating_action_menu_item3).performClick();
        AppHost.await(() -> rows(list).toString().contains("-49,000") && !rows(list).toString().contains("+95,000"));
        rows = rows(list).toString();
        assertTrue(rows, rows.contains("-49,000") && !rows.contains("+95,000"));
    }

    /** A finger drag up the list by this many pixels, in small steps. */
    static void dragUp(ListView list, int distance) {
        // All events share one down time, and each event's time advances in step with the distance
        // moved. The drag starts at mid-width, 10 pixels above the list's bottom edge.
        long now = SystemClock.uptimeMillis();
        int x = list.getWidth() / 2, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The finger moves in 20-pixel steps, so a drag of 600 sends 30 MOVE events. A distance
        // under 20 sends none, and the UP still lands at the full distance.
        for (int moved = 20; moved <= distance; moved += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + moved, MotionEvent.ACTION_MOVE, x, y - moved, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + distance + 20, MotionEvent.ACTION_UP, x, y - distance, 0));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        TopupHost.walletUser(server, 500_000);
        for (int i = 0; i < 12; i++) {
            // Numbers cycle through the last digit i % 10, so the twelve top-ups use ten numbers
            // and two of them twice.
            ApiService.requestTopup(ApplicationController.getInstance(), "NAP_NHANH", 10_000, 0, "091234567" + (i % 10),
                    1, AppUtils.md5(TopupHost.PASSWORD), null);
        }
        // The wait lets all twelve reach the server's history before the screen opens, so the
        // first page is complete.
        AppHost.await(() -> server.account(TopupHost.PHONE).history.size() == 12);
        SingleFragmentActivity history = TopupHost.open(TransactionFragment.class);
        ListView list = history.findViewById(R.id.listView);
        // The first load shows 10 top-ups out of the 12.
        AppHost.await(() -> rowsOf(list, TopupTransaction.class) == 10);
        assertEquals(10, rowsOf(list, TopupTransaction.class));

        // Each drag waits until the fragment stops loading before the next one. Drags made after
        // the last page change nothing, so the count settles at 12.
        for (int i = 0; i < 5; i++) {
            dragUp(list, 600);
            AppHost.await(() -> !TopupHost.fragment(history, TransactionFragment.class).isLoading);
        }
        assertEquals(12, rowsOf(list, TopupTransaction.class));
    }

    /**
     * The count runs over the adapter's items rather than laid-out children, so screen height does
     * not affect it, and items of any other class are skipped.
     */
    static int rowsOf(ListView list, Class<?> type) {
        int count = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (type.isInstance(list.getItemAtPosition(i))) count++;
        }
        return count;
    }
}
