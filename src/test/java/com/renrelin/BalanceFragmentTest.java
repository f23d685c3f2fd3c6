package com.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrelin.card.LoginFragment;
import com.renrelin.cashin.CashInAmountFragment;
import com.renrelin.ekyc.EkycFragment;
import com.renrelin.notify.MyFirebaseMessagingService;
import com.renrelin.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class BalanceFragmentTest {
    /**
     * Replaced in each setUp, so server-side accounts do not carry over between tests.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        // Without this, replies still in flight could reach the next test before its own setup
        // runs.
        AppHost.stop(server);
    }

    /**
     * AppHost.loggedIn leaves an approved account with an opened wallet and a balance of 50000.
     * The email is then added to the stored user, and the account is returned so a test can change
     * what the server answers later.
     */
    private StandInServer.Account logIn() {
        StandInServer.Account account = AppHost.loggedIn(server, "0987654321", "secret", 50000);
        User user = ApplicationController.getInstance().getAccount();
        user.setEmail("an@example.com");
        ApplicationController.getInstance().updateUser(user);
        return account;
    }

    private MainActivity2 home() throws Exception {
        // The extra await is what makes this differ from a bare build, so clicks made later do not
        // race the home's background load.
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The home has loaded this month's call costs (its background task has ended).
        AppHost.await(() -> ((TextView) home.findViewById(R.id.cost_total)).length() > 0);
        return home;
    }

    @Test
    public void walletShortcutAsksForLoginThenOpensTheFeature() throws Exception {
        MainActivity2 home = home();
        CostHost.click(home.findViewById(R.id.naptien), "Nạp tiền");
        // getNextStartedActivity consumes the intent, so the later read sees only the one started
        // after login.
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginFragment.class.getName(), login.getStringExtra("fragment"));

        // The same home, not rebuilt, opens the feature after login, so the login is checked at
        // click time.
        logIn();
        CostHost.click(home.findViewById(R.id.naptien), "Nạp tiền");
        assertEquals(CashInAmountFragment.class.getName(), shadowOf(home).getNextStartedActivity().getStringExtra("fragment"));
    }

    @Test
    public void limitedWalletShowsTheIdentityBannerAndKeepsFeaturesClosed() throws Exception {
        StandInServer.Account account = logIn();
        // loggedIn sets the status to APPROVE; it is changed to WAITING before the home is built,
        // so the home loads the limited status.
        account.ekyc = "WAITING";
        MainActivity2 home = home();
        AppHost.await(() -> CostHost.texts(home).contains("Kết quả định danh của quý khách đang trong quá trình xét duyệt"));

        // Passing the texts as the failure message shows what the home displayed if the banner is
        // missing.
        assertTrue(CostHost.texts(home), CostHost.texts(home).contains("Kết quả định danh của quý khách đang trong quá trình xét duyệt"));
        CostHost.click(home.findViewById(R.id.naptien), "Nạp tiền");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Tài khoản của bạn chưa định danh, vui lòng định danh để sử dụng dịch vụ", dialog.getContentView().getText().toString());
        // The dialog replaces the feature: no activity was started.
        assertEquals(null, shadowOf(home).getNextStartedActivity());

        // Changed before the tap on the banner's verify button, which then opens EkycFragment, the
        // screen EkycFlow's tests start from.
        account.ekyc = "NONE";
        home.findViewById(R.id.btnVerify).performClick();
        AppHost.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(EkycFragment.class.getName(), shadowOf(home).getNextStartedActivity().getStringExtra("fragment"));
    }

    /** The home saves the wallet user's info it loads from the server, each field under its own key. */
    @Test
    public void homeSavesTheWalletUsersNameAndProvinceUnderTheirKeys() throws Exception {
        StandInServer.Account account = logIn();
        account.name = "Nguyen Van An";
        // The province goes into the account's extra info and, once the home loads it, is expected
        // under its own key.
        account.info.put("province", "Hà Nội");
        home();
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("com.paypo.at", Context.MODE_PRIVATE);
        // only UserInfoStore.saveUserInfoVnp writes "share_location"
        AppHost.await(() -> saved.contains("share_location"));
        assertEquals("Nguyen Van An", saved.getString("name", null));
        assertEquals("Hà Nội", saved.getString("province", null));
    }

    @Test
    public void reminderPushShowsTheCardWhoseButtonOpensItsLink() throws Exception {
        MainActivity2 home = home();
        JSONObject push = new JSONObject();
        push.put("type", "REMIND_PAYMENT");
        push.put("message", "Hóa đơn cước tháng");
        push.put("id", "r1");
        push.put("title", "Cước trả sau");
        push.put("content", "Đến hạn thanh toán 120.000 đ");
        push.put("button", "Viettel");
        push.put("background", server.walletUrl().replace("/api/", "/files/banner_bill.png"));
        push.put("link", "renrelin://com.renrelin.package?packageId=2");
        // Seconds, not milliseconds: the current time divided by 1000 plus 3600 puts expiry an
        // hour ahead, so the card is still valid when shown.
        push.put("expired_time", System.currentTimeMillis() / 1000 + 3600);
        // The service is only created, and the push is handed straight to handleNotification
        // rather than arriving through messaging.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().handleNotification(push);
        AppHost.await(() -> CostHost.texts(home).contains("Đến hạn thanh toán 120.000 đ"));

        assertTrue(CostHost.texts(home), CostHost.texts(home).contains("Đến hạn thanh toán 120.000 đ"));
        CostHost.click(home.findViewById(R.id.bill_remind), "Thanh toán");
        // The card's button follows the link's packageId=2, and the detail screen shows that
        // package's name once the server replies.
        SingleFragmentActivity detail = CostHost.open(home, SingleFragmentActivity.class);
        AppHost.await(() -> "Economy".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));
        assertEquals("Economy", ((TextView) detail.findViewById(R.id.name)).getText().toString());

        CostHost.click(home.findViewById(R.id.bill_remind), "Đóng");
        // Closing the card also clears the saved reminder, so it is not shown again.
        assertEquals(null, UserInfoStore.loadHomeRemind(home));
        assertTrue(CostHost.texts(home), !CostHost.texts(home).contains("Đến hạn thanh toán 120.000 đ"));
    }

    @Test
    public void newsFeedListsTheServerBannersAndOpensTheirLinks() throws Exception {
        MainActivity2 home = home();
        AppHost.await(() -> CostHost.texts(home).contains("Thanh toán hóa đơn điện nước"));
        assertTrue(CostHost.texts(home), CostHost.texts(home).contains("Thanh toán hóa đơn điện nước"));
        // The test never logs in, so the link opens LoginFragment inside the home's own container
        // instead of starting an activity.
        CostHost.click(home.findViewById(R.id.feed_region), "Xem thêm");
        AppHost.await(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        // A wallet link asks for the login first, in the home itself.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
    }

    @Test
    public void callCostSummaryTotalsThisMonthsHistoryByDay() throws Exception {
        Calendar today = Calendar.getInstance();
        // Fixing the hour at 10:00 keeps now and now plus one minute on the same day.
        today.set(Calendar.HOUR_OF_DAY, 10);
        long now = today.getTimeInMillis();
        CostHost.history(1, "0912345678", 0, 90, null, 2685, now);
        CostHost.history(2, "0912345678", 1, 0, "Chao ban", 250, now + 60000);
        Calendar lastMonth = (Calendar) today.clone();
        lastMonth.add(Calendar.MONTH, -1);
        // Dated last month, so its 15900 is left out: 2685 + 250 gives the expected 2,935.
        CostHost.history(3, "0987000111", 0, 600, null, 15900, lastMonth.getTimeInMillis());

        MainActivity2 home = home();
        AppHost.await(() -> ((TextView) home.findViewById(R.id.cost_total)).length() > 0);
        assertEquals("2,935 đ", ((TextView) home.findViewById(R.id.cost_total)).getText().toString());
        // Formatted as dd/MM to match the day's row label.
        String day = new java.text.SimpleDateFormat("dd/MM").format(today.getTime());
        CostHost.click(home.findViewById(R.id.day_costs), day + ": 2,935 đ");
        DailyHistoryActivity daily = CostHost.open(home, DailyHistoryActivity.class);
        // The 90 of the first record is what shows as 1 phút 30 giây on the day's list.
        assertTrue(CostHost.texts(daily), CostHost.texts(daily).contains("1 phút 30 giây"));
    }

    @Test
    public void serviceScanFromTheVasPopupReportsWhatItFound() throws Exception {
        // The scan_service extra starts the scan; unlike home(), nothing waits for the cost total
        // here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class);
        intent.putExtra("scan_service", true);
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        CostHost.advance(3000);

        TextView alert = home.findViewById(R.id.scan_alert);
        assertTrue(alert.getText().toString(), alert.getText().toString().contains("không phát hiện dịch vụ nào"));
        // The detail link opens CheckVasFragment in a new activity.
        home.findViewById(R.id.scan_detail).performClick();
        assertEquals(CheckVasFragment.class.getName(), shadowOf(home).getNextStartedActivity().getStringExtra("fragment"));
    }
}
