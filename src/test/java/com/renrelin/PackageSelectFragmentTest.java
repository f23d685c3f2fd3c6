package com.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PackageSelectFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Taps a carrier and lets its reveal animation bring the carrier's packages. */
    static ListView pickCarrier(Activity select, int carrierId) {
        select.findViewById(carrierId).performClick();
        // Moves time on by 2 s so the reveal animation ends before the package list is read.
        CostHost.advance(2000);
        return select.findViewById(R.id.listpackages);
    }

    static int positionOf(ListView list, String packageName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Packages are matched by getDetail, not by position; other items are skipped, and a
            // missing name fails with that name.
            if (item instanceof com.renrelin.data.PackageInfo2 && packageName.equals(((com.renrelin.data.PackageInfo2) item).getDetail())) {
                return i;
            }
        }
        throw new AssertionError(packageName);
    }

    static void pickPackage(ListView list, String packageName) {
        int position = positionOf(list, packageName);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * Reads every stored history row and returns the cost of the one whose getCount equals
     * originId, failing when none does.
     */
    static float costOfRow(int originId) {
        HistoryDao dao = new HistoryDao(RuntimeEnvironment.getApplication());
        dao.open();
        for (AppUsageInfo row : dao.getRecordsSince(0, 0)) {
            if (row.getCount() == originId) return row.getCost();
        }
        throw new AssertionError(originId);
    }

    /** Waits for the repricing's progress dialog, the latest one, to say it is done. */
    static void awaitRepriced() throws InterruptedException {
        // Must run right after the confirming tap, while the progress dialog is still the latest
        // one.
        MaterialDialog progress = (MaterialDialog) ShadowDialog.getLatestDialog();
        AppHost.await(() -> "Xong!".equals(progress.getContentView().getText().toString()));
    }

    @Test
    public void firstRunPackageChoiceRepricesTheHistoryAndReturnsHome() throws Exception {
        // A 90 s call to a Vinaphone number and an SMS to a Viettel one, stored before any package.
        CostHost.history(1, "0912345678", 0, 90, null, 0, System.currentTimeMillis() - 60000);
        CostHost.history(2, "0987654321", 1, 0, "Chao ban", 0, System.currentTimeMillis() - 30000);
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Waits for the month total so the setup tap hits a loaded home screen.
        AppHost.await(() -> ((TextView) home.findViewById(R.id.cost_total)).length() > 0);

        CostHost.click(home.findViewById(R.id.cost_setup_button), "Chọn gói cước");
        // Peeked so it stays queued; the intent is kept to return the setup result at the end.
        Intent setup = shadowOf(home).peekNextStartedActivityForResult().intent;
        SingleFragmentActivity select = CostHost.open(home, SingleFragmentActivity.class);
        ListView packages = pickCarrier(select, R.id.viettel);
        pickPackage(packages, "Economy");
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.getContentView().getText().toString().contains("Economy"));
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        awaitRepriced();
        // The finished text stays 2 s before the screen closes.
        CostHost.advance(2500);
        assertTrue(select.isFinishing());
        // Economy: an off-net call costs 1390 đ/min by the second, an on-net SMS 300 đ.
        assertEquals(2085f, costOfRow(1), 0.01f);
        // 90 s at 1390 đ/min by the second is 90 × 1390 / 60 = 2085, checked just above; the SMS
        // row here is 300.
        assertEquals(300f, costOfRow(2), 0.01f);
        UserInfo stored = UserInfoStore.loadUserInfo(RuntimeEnvironment.getApplication());
        assertEquals("VIETTEL", stored.getCarrier());
        // Economy is stored by its id, 2, together with the carrier.
        assertEquals(2, stored.getPackageId());

        // The setup screen's result, handed back as cancelled, lets the home screen reload its
        // total.
        shadowOf(home).receiveResult(setup, Activity.RESULT_CANCELED, null);
        // 2085 + 300 = 2385, shown with a thousands comma.
        AppHost.await(() -> "2,385 đ".equals(((TextView) home.findViewById(R.id.cost_total)).getText().toString()));
        assertEquals("2,385 đ", ((TextView) home.findViewById(R.id.cost_total)).getText().toString());
    }
}
