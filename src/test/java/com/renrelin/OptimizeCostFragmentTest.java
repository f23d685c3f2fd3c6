package com.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.renrelin.data.AppUsage;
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
public class OptimizeCostFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** A package chosen in an earlier session: stored by id, as the package choice leaves it. */
    static void chosenPackage(String network, int id, String name) {
        // Changes the user info the app holds and saves it, so a later load from the store finds
        // the same package in use.
        UserInfo info = ApplicationController.getInstance().getUserInfo();
        info.setMsisdn(network);
        info.setPackageId(id);
        info.setCarrierName(name);
        info.setPrepaidStatus(1);
        UserInfoStore.saveUserInfo(RuntimeEnvironment.getApplication(), info);
    }

    /** This month: 10 min on-net, 2 min to Vinaphone, one on-net SMS. */
    static void monthOfCalls() {
        long now = System.currentTimeMillis();
        // The arguments are id, number, 0 for a call or 1 for an SMS, seconds, body, stored cost
        // and time; the costs follow Tomato's rates, e.g. 600 s at 1590 đ/min gives 15900.
        CostHost.history(1, "0987000111", 0, 600, null, 15900, now - 3 * 60000);
        CostHost.history(2, "0912345678", 0, 120, null, 3580, now - 2 * 60000);
        CostHost.history(3, "0987000111", 1, 0, "Hen gap", 200, now - 60000);
    }

    /** From the home: the month's cost opens its history, whose header offers the optimisation. */
    static ListView openOptimize() throws Exception {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Waits for the home screen to show its month total before tapping through to the history.
        AppHost.await(() -> ((TextView) home.findViewById(R.id.cost_total)).length() > 0);
        home.findViewById(R.id.initial_result).performClick();
        SingleFragmentActivity history = CostHost.open(home, SingleFragmentActivity.class);
        // The header's optimisation entry appears only once the history has loaded, so it is
        // awaited before the click.
        AppHost.await(() -> CostHost.find(history.getWindow().getDecorView(), "Tối ưu cước") != null);
        CostHost.click(history.getWindow().getDecorView(), "Tối ưu cước");
        SingleFragmentLandscapeActivity optimize = CostHost.open(history, SingleFragmentLandscapeActivity.class);
        ListView ranking = optimize.findViewById(R.id.listview);
        // Row 0 is the header, so more than two rows means at least two ranked packages have
        // arrived.
        AppHost.await(() -> ranking.getAdapter().getCount() > 2);
        return ranking;
    }

    static int rowOf(ListView ranking, String packageName) {
        // Starts at 1 to skip the header row; rows that are not AppUsage are passed over, and a
        // missing name fails with that name.
        for (int i = 1; i < ranking.getAdapter().getCount(); i++) {
            Object item = ranking.getAdapter().getItem(i);
            if (item instanceof AppUsage && packageName.equals(((AppUsage) item).getName())) return i;
        }
        throw new AssertionError(packageName);
    }

    @Test
    public void monthsHistoryRanksTheCarriersPackagesAgainstTheOneInUse() throws Exception {
        chosenPackage("VIETTEL", 1, "Tomato");
        monthOfCalls();
        ListView ranking = openOptimize();

        AppUsage cheapest = (AppUsage) ranking.getAdapter().getItem(1);
        assertEquals("Student", cheapest.getName());
        // Row 1 holds the cheapest package; 14780 is Student's sort key for this month's three
        // rows.
        assertEquals(14780f, cheapest.getSortKey(), 0.01f);
        assertEquals("VIP", ((AppUsage) ranking.getAdapter().getItem(9)).getName());
        TextView message = ranking.getAdapter().getView(0, null, ranking).findViewById(R.id.message);
        assertEquals("Bạn đang sử dụng gói cước Tomato. Có 3 gói cước rẻ hơn là Student, HiSchool, Economy."
                + " Bấm vào tên gói cước để chuyển đổi", message.getText().toString());
    }

    @Test
    public void rankedPackageOpensItsDetailWhoseSwitchSendsTheCarriersSms() throws Exception {
        chosenPackage("VIETTEL", 1, "Tomato");
        monthOfCalls();
        ListView ranking = openOptimize();
        int row = rowOf(ranking, "Economy");
        // Position and id are both the row, as a tap on a list passes them.
        ranking.performItemClick(ranking.getAdapter().getView(row, null, ranking), row, row);

        // The ranking list's context is the optimisation activity, which starts the detail screen.
        SingleFragmentActivity detail = CostHost.open((android.app.Activity) ranking.getContext(), SingleFragmentActivity.class);
        AppHost.await(() -> "Economy".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));
        assertEquals("Gói cước", ((TextView) detail.findViewById(R.id.prename)).getText().toString());
        CostHost.ripple((RippleView) detail.findViewById(R.id.action));
        // The action tap brings up a warning that names the package before anything is sent.
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.getContentView().getText().toString().contains("Economy"));
        warning.getActionButton(DialogAction.POSITIVE).performClick();

        Intent sms = shadowOf(detail).getNextStartedActivity();
        // Confirming starts an SMS to 195 whose body is the package name.
        assertEquals("sms:195", sms.getDataString());
        assertEquals("Economy", sms.getStringExtra("sms_body"));
    }
}
