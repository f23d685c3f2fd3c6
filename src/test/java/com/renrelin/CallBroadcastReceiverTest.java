/*
 * Drives the app's call handling through system broadcasts and checks what the user sees. A
 * phone-state change to off-hook followed by a call-log entry must give a stored, priced history
 * row and a popup drawn over other apps. A dialed premium number must be priced before the call,
 * and a call with no package chosen must lead to the package picker. Popups are read as
 * window-manager overlay views, and the screens they open are built from the next started
 * activity.
 */
package com.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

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

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallBroadcastReceiverTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        PhoneContent.install();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /**
     * Sends the phone-state broadcast the receiver listens for. Only the off-hook state also
     * waits, so that a call-log entry written right after it lands while the observer is
     * registered and is not missed.
     */
    private void phoneState(String state) throws InterruptedException {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        app.sendBroadcast(intent);
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // The receiver watches the call log from the call's start.
            AppHost.await(() -> !shadowOf(app.getContentResolver()).getContentObservers(CallLog.Calls.CONTENT_URI).isEmpty());
        }
    }

    @Test
    public void endedCallIsStoredPricedAndShownAndItsDetailOpensTheHome() throws Exception {
        // Chooses the Tomato package on Viettel before the call, so the call is priced rather than
        // met with the ask-for-a-package popup of the third test.
        OptimizeCostFragmentTest.chosenPackage("VIETTEL", 1, "Tomato");
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        // A 90 second outgoing call to another network's number, stamped now.
        PhoneContent.call("0912345678", CallLog.Calls.OUTGOING_TYPE, 90, System.currentTimeMillis());
        AppHost.await(() -> CostHost.overlayTexts(app).contains("Cuộc gọi tới 0912345678"));

        // Tomato: 1790 đ/min to another network, billed by the second.
        HistoryDao history = new HistoryDao(app);
        history.open();
        List<AppUsageInfo> rows = history.getRecordsSince(0, 0);
        assertEquals(1, rows.size());
        // 90 s at 1790 đ/min gives 1790 × 90 / 60 = 2685 đ, shown as 2,685 đ and as 1 phút 30
        // giây.
        assertEquals(2685f, rows.get(0).getCost(), 0.01f);
        String popup = CostHost.overlayTexts(app);
        assertTrue(popup, popup.contains("Cuộc gọi tới 0912345678") && popup.contains("2,685 đ") && popup.contains("1 phút 30 giây"));

        // Tapping the popup's detail button must start the home activity, which is then built from
        // that very intent to check that it shows the same total.
        CostHost.click(CostHost.overlays(app).get(0), "Chi tiết");
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity2.class.getName(), home.getComponent().getClassName());
        MainActivity2 shown = Robolectric.buildActivity(MainActivity2.class, home).setup().get();
        // The total may be filled in after setup, so the test waits for it before asserting.
        AppHost.await(() -> "2,685 đ".equals(((TextView) shown.findViewById(R.id.cost_total)).getText().toString()));
        assertEquals("2,685 đ", ((TextView) shown.findViewById(R.id.cost_total)).getText().toString());
    }

    @Test
    public void premiumNumberIsPricedBeforeTheCall() throws Exception {
        // There is no off-hook state and no call-log entry here, so the popup must come from the
        // dialed number in the outgoing-call broadcast alone.
        Intent outgoing = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        outgoing.putExtra(Intent.EXTRA_PHONE_NUMBER, "19001091");
        app.sendBroadcast(outgoing);
        AppHost.await(() -> CostHost.overlayTexts(app).contains("Đầu số dịch vụ 19001091"));
        String popup = CostHost.overlayTexts(app);
        assertTrue(popup, popup.contains("Đầu số dịch vụ 19001091 giá cước") && popup.contains("1,000 đ/phút"));
    }

    @Test
    public void callWithoutAPackageAsksForOneWhichRepricesTheCall() throws Exception {
        // No package is chosen in this test, so the call has nothing to be priced by.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK);
        PhoneContent.call("0912345678", CallLog.Calls.OUTGOING_TYPE, 90, System.currentTimeMillis());
        AppHost.await(() -> CostHost.overlayTexts(app).contains("Bạn chưa chọn gói cước"));
        String popup = CostHost.overlayTexts(app);
        assertTrue(popup, popup.contains("Bạn chưa chọn gói cước"));

        CostHost.click(CostHost.overlays(app).get(0), "Chi tiết");
        Intent choose = shadowOf(app).getNextStartedActivity();
        // The detail button's intent opens the package picker, and picking Viettel's Tomato and
        // confirming must reprice the call already in history.
        SingleFragmentActivity select = Robolectric.buildActivity(SingleFragmentActivity.class, choose).setup().get();
        PackageSelectFragmentTest.pickPackage(PackageSelectFragmentTest.pickCarrier(select, R.id.viettel), "Tomato");
        ((com.afollestad.materialdialogs.MaterialDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        PackageSelectFragmentTest.awaitRepriced();
        // The finished text stays 2 s before the screen goes on to the home.
        CostHost.advance(2500);

        // It is the same call with the same package, so the cost is 2685 đ, as in the first test.
        assertEquals(2685f, PackageSelectFragmentTest.costOfRow(1), 0.01f);
        assertEquals(MainActivity2.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
    }
}
