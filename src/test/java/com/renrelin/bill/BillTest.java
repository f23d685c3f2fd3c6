/*
 * Drives the bill-payment screens of the real activities under Robolectric against a local wallet
 * server that each test starts in setUp and stops in tearDown. Every test logs in an account
 * holding 500000 and then reaches the payment screen in one of three ways: the home banner and
 * service list, a deep link through Router, or a push handed to MyFirebaseMessagingService. The
 * helpers openLink, push, query and pay block with AppHost.await until the next screen or dialog
 * appears. Assertions read the app's own views and dialogs, and also read the server's account
 * balance, so a payment is checked on both sides.
 */
package com.renrelin.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.messaging.RemoteMessage;
import com.renrelin.AppHost;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.Screens;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.card.DepositFragment;
import com.renrelin.notify.MyFirebaseMessagingService;
import com.renrelin.standin.StandInServer;
import com.renrelin.util.Router;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** Bills: service list, query and payment, a payment the balance cannot cover, reminders, the PAYBILL push. */
@RunWith(RobolectricTestRunner.class)
public class BillTest {
    private StandInServer server;
    private StandInServer.Account account;
    private MainActivity2 home;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // The account starts with 500000. Later numbers follow from that or from a balance a test
        // sets, e.g. 500000 − 350000 = 150000 after the electricity bill.
        account = Screens.loggedIn(server, "0912345678", "matkhau1", 500000);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /**
     * Builds MainActivity2 once per test and reuses it, because Screens.next(home) looks for the
     * activity started from this same instance.
     */
    private MainActivity2 home() throws Exception {
        if (home == null) {
            home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        }
        return home;
    }

    /**
     * Routes a deep link from the home activity. Its query parameters type, number and telco
     * preset the service, the customer code and the provider, so callers can then query with a
     * null code.
     */
    private SingleFragmentActivity openLink(String link) throws Exception {
        Router.getInstance().openLink(home(), link);
        SingleFragmentActivity payment = Screens.next(home);
        // the bill service (its providers) has loaded, and with it the lookup button
        AppHost.await(() -> ((Spinner) payment.findViewById(R.id.card_value)).getSelectedItem() != null);
        return payment;
    }

    /** Delivers a push as Firebase would and taps its notification. */
    private SingleFragmentActivity push(Map<String, String> data) throws Exception {
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage.Builder("push@example").setData(data).build());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Takes the last posted notification, which is the one this push just created, and starts
        // the activity its content intent would launch, as a tap would.
        Intent tap = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        return Robolectric.buildActivity(SingleFragmentActivity.class, tap).setup().get();
    }

    /** Types the customer code, looks the bill up and returns the payment dialog it shows. */
    private MaterialDialog query(SingleFragmentActivity payment, String customerCode) throws Exception {
        // A null code leaves the field as it is: prefilled by a link or push, or kept from an
        // earlier query.
        if (customerCode != null) ((EditText) payment.findViewById(R.id.value)).setText(customerCode);
        // Captures the dialog showing before the click, so the wait compares against it and an
        // already open dialog cannot end the wait early.
        Dialog earlier = ShadowDialog.getLatestDialog();
        payment.findViewById(R.id.get_bill).performClick();
        AppHost.await(() -> Screens.newDialog(earlier));
        return (MaterialDialog) Screens.dialog();
    }

    private void pay(MaterialDialog dialog, String password) throws Exception {
        ((EditText) dialog.getCustomView().findViewById(R.id.password)).setText(password);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The dialog that follows the pay tap carries the outcome: success, a wrong password, or a
        // request to deposit more.
        AppHost.await(() -> Screens.newDialog(dialog));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void billFromHomeBannerIsPaidAndRecorded() throws Exception {
        home();
        AppHost.await(() -> Screens.find(home.getWindow().getDecorView(), "Thanh toán hóa đơn điện nước") != null);
        View banner = Screens.find(home().getWindow().getDecorView(), "Thanh toán hóa đơn điện nước");
        while (banner.findViewById(R.id.txtMore) == null) banner = (View) banner.getParent();
        banner.findViewById(R.id.txtMore).performClick();
        SingleFragmentActivity services = Screens.next(home);
        AppHost.await(() -> Screens.find(services.findViewById(R.id.rv_bill_services), "Hóa đơn điện") != null);
        Screens.clickInRow((RecyclerView) services.findViewById(R.id.rv_bill_services), "Hóa đơn điện", 0);
        SingleFragmentActivity payment = Screens.next(services);
        // This is the same provider wait as in openLink, repeated because this path reaches the
        // screen through the service list and not through a link.
        AppHost.await(() -> ((Spinner) payment.findViewById(R.id.card_value)).getSelectedItem() != null);
        assertEquals("Điện lực Hà Nội", ((Spinner) payment.findViewById(R.id.card_value)).getSelectedItem());

        MaterialDialog dialog = query(payment, "PD0100123456");
        assertEquals("Nguyễn Văn An", text(dialog.getCustomView(), R.id.txt_cust_name));
        assertEquals("350,000 VNĐ", text(dialog.getCustomView(), R.id.txt_amount));
        pay(dialog, "matkhau1");

        assertTrue(Screens.dialogText(), Screens.dialogText().contains("Thanh toán thành công 350,000 đ"));
        // The balance drops from 500000 by the 350000 bill to 150000.
        assertEquals(150000, account.balance);
        // Querying the same code again after payment yields the "no longer owes" message instead
        // of a payment dialog.
        query(payment, null);
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("Nguyễn Văn An không còn nợ cước"));
    }

    @Test
    public void wrongPasswordLeavesTheBillDue() throws Exception {
        // The link sets type TTDIEN, code PD0100123456 and provider 11, so query can run with a
        // null code.
        SingleFragmentActivity payment = openLink("renrelin://com.renrelin.bill.subservice?type=TTDIEN&number=PD0100123456&telco=11");
        pay(query(payment, null), "saimatkhau");

        assertTrue(Screens.dialogText(), Screens.dialogText().contains("Mật khẩu không đúng"));
        // A rejected password must leave the server balance at 500000 and the bill still due at
        // 350,000.
        assertEquals(500000, account.balance);
        assertEquals("350,000 VNĐ", text(query(payment, null).getCustomView(), R.id.txt_amount));
    }

    @Test
    public void unknownCustomerCodeIsReported() throws Exception {
        SingleFragmentActivity payment = openLink("renrelin://com.renrelin.bill.subservice?type=TTNUOC&number=NHN0099999&telco=21");
        query(payment, null);
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("Không tìm thấy khách hàng có mã NHN0099999"));
    }

    @Test
    public void billBeyondBalanceFromDeepLinkWaitsInTheDepositCart() throws Exception {
        // The balance is set before the payment screen opens. A bill of 480000 against 100000
        // leaves 480000 − 100000 = 380000 to deposit, the figure asserted below.
        account.balance = 100000;
        SingleFragmentActivity payment = openLink("renrelin://com.renrelin.bill.subservice?type=TTDIEN&number=PE0200111222&telco=12");
        // Provider 12 from the link selects the Ho Chi Minh City provider. The PAYBILL push below
        // with sub_service_id 12 selects the same one.
        assertEquals("Điện lực TP Hồ Chí Minh", ((Spinner) payment.findViewById(R.id.card_value)).getSelectedItem());
        pay(query(payment, null), "matkhau1");

        assertTrue(Screens.dialogText(), Screens.dialogText().contains("Vui lòng nạp thêm 380,000 đ"));
        ((MaterialDialog) Screens.dialog()).getActionButton(DialogAction.POSITIVE).performClick();
        SingleFragmentActivity deposit = Screens.next(payment);
        // The cart count and the prefilled amount load separately, so the test waits for both
        // before asserting.
        AppHost.await(() -> text(deposit.getWindow().getDecorView(), R.id.item_count).equals("1")
                && text(deposit.findViewById(R.id.amount_input), R.id.amount).equals("380,000"));
        assertTrue(deposit.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DepositFragment);
        assertEquals("1", text(deposit.getWindow().getDecorView(), R.id.item_count));
        assertEquals("380,000", text(deposit.findViewById(R.id.amount_input), R.id.amount));
        // Sending the bill to the deposit cart does not charge the account.
        assertEquals(100000, account.balance);
    }

    @Test
    public void remindedBillsArePaidOrCancelledByTheirChecks() throws Exception {
        // With a zero balance, both server payments below come back asking for a deposit, so the
        // two bills are stored as reminders. The balance is raised only afterwards.
        account.balance = 0;
        serverPay("TTDIEN", 11, "PD0100123456", 350000);
        serverPay("TTNUOC", 21, "NHN0012345", 120000);
        account.balance = 400000;

        Map<String, String> data = new HashMap<>();
        data.put("type", "REMIND_PAYMENT");
        data.put("message", "Bạn có 2 hóa đơn cần thanh toán");
        data.put("id", "r1");
        data.put("link", "renrelin://com.renrelin.bill.remind");
        SingleFragmentActivity remind = push(data);
        RecyclerView list = remind.findViewById(R.id.bill_remind_recycler);
        AppHost.await(() -> Screens.find(list, "Nguyễn Văn An") != null);
        assertTrue(AppHost.visibleTexts(list).toString(), Screens.find(list, "Nguyễn Văn An") != null);
        // Unticks the water-bill row, so only the 350,000 electricity bill stays selected, as the
        // next assertion checks.
        Screens.clickInRow(list, "Phạm Thị Dung", R.id.holder_remind_checkbox);
        assertTrue(AppHost.visibleTexts(list).toString(), Screens.find(list, "350,000") != null);
        ((EditText) remind.findViewById(R.id.bill_remind_password)).setText("matkhau1");
        remind.findViewById(R.id.bill_remind_pay).performClick();
        // the request's progress alert turns into its outcome
        AppHost.await(() -> ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlerType() != SweetAlertDialog.PROGRESS_TYPE);

        // 400000 − 350000 = 50000: only the ticked bill was charged.
        assertEquals(50000, account.balance);
        // The server's deposit top-up list total is read back as "0".
        assertEquals("0", new JSONObject(serverGet("topup/deposit-topup-list")).getJSONObject("data").get("total").toString());
        // The unticked water bill still queries at its full 120000.
        assertTrue(serverGet("bill-paying-service/query?service_code=TTNUOC&customer_code=NHN0012345&sub_service_id=21").contains("\"amount\":120000"));
    }

    @Test
    public void paybillPushOpensThePaymentOfThatBill() throws Exception {
        Map<String, String> data = new HashMap<>();
        data.put("type", "PAYBILL");
        data.put("message", "Hóa đơn tiền điện tháng này đã có");
        data.put("customer_code", "PE0200111222");
        data.put("service_code", "TTDIEN");
        data.put("sub_service_id", "12");
        SingleFragmentActivity payment = push(data);
        AppHost.await(() -> ((Spinner) payment.findViewById(R.id.card_value)).getSelectedItem() != null);

        assertEquals("PE0200111222", text(payment.getWindow().getDecorView(), R.id.value));
        assertEquals("Điện lực TP Hồ Chí Minh", ((Spinner) payment.findViewById(R.id.card_value)).getSelectedItem());
        assertEquals("480,000 VNĐ", text(query(payment, null).getCustomView(), R.id.txt_amount));
    }

    /** A payment asked of the server directly, as the app's pay step asks it (setup of the stored state). */
    private void serverPay(String service, int subService, String customerCode, long amount) throws Exception {
        // Sends the same parameters the app's pay step sends, including the stored MD5 password
        // and remind=1.
        String reply = serverGet("bill-paying-service/pay?service_code=" + service + "&customer_code=" + customerCode
                + "&sub_service_id=" + subService + "&amount=" + amount + "&password=" + account.passwordMd5 + "&remind=1&key=");
        assertNotNull(new JSONObject(reply).getJSONObject("data").get("require_deposit"));
    }

    private String serverGet(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.walletUrl() + path).openConnection();
        // The apptoken header carries the logged-in account's token, so the server answers for
        // that account.
        connection.setRequestProperty("apptoken", account.token);
        // getInputStream throws on an HTTP error status, which fails the test. try-with-resources
        // closes the stream either way.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
