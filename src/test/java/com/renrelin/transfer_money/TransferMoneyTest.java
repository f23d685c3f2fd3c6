package com.renrelin.transfer_money;

import static com.renrelin.MoneyScreens.click;
import static com.renrelin.MoneyScreens.clickRow;
import static com.renrelin.MoneyScreens.enter;
import static com.renrelin.MoneyScreens.latestDialog;
import static com.renrelin.MoneyScreens.newDialog;
import static com.renrelin.MoneyScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.AppHost;
import com.renrelin.MainActivity2;
import com.renrelin.MoneyScreens;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.activity.ActivityProvince;
import com.google.firebase.messaging.RemoteMessage;
import com.renrelin.notify.MyFirebaseMessagingService;
import com.renrelin.standin.MoneyApi;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** Cash-on-delivery transfer: the sender's three steps, and the courier's side from the push. */
@RunWith(RobolectricTestRunner.class)
public class TransferMoneyTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    private static void type(SingleFragmentActivity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The sender step from the drawer, filled for a home delivery of the amount, then continued. */
    private static SingleFragmentActivity senderStep(String amount) throws Exception {
        // get() returns the sender screen opened from the drawer entry with that label.
        SingleFragmentActivity sender = MoneyScreens.drawerLink("Chuyển tiền giao tận nơi", SingleFragmentActivity.class).get();
        type(sender, R.id.s_fullname, "Nguyễn Văn An");
        type(sender, R.id.s_mobile, "0912345678");
        type(sender, R.id.s_gttt, "001090001234");
        type(sender, R.id.s_amount, amount);
        type(sender, R.id.s_content, "Gửi mẹ");
        // nhan_tainha picks the delivery type, which the confirm screen later shows as "Nhận tại
        // nhà".
        click(sender.findViewById(R.id.nhan_tainha));
        click(sender.findViewById(R.id.tieptuc));
        return sender;
    }

    @Test
    public void senderFillsBothStepsPicksTheAddressAndConfirmsWithPasswordAndTwoCodes() throws Exception {
        // The sender's wallet holds 1,000,000, enough for the amount and its fee.
        StandInServer.Account me = MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 1000000);
        SingleFragmentActivity sender = senderStep("500000");

        SingleFragmentActivity receiver = MoneyScreens.next(sender, SingleFragmentActivity.class);
        type(receiver, R.id.r_fullname, "Trần Thị Bình");
        type(receiver, R.id.r_mobile, "0987654321");
        type(receiver, R.id.r_gttt, "001190005678");
        type(receiver, R.id.r_No_address, "12 Phố Huế");
        click(receiver.findViewById(R.id.r_addressProvince));
        ActivityProvince picker = MoneyScreens.next(receiver, ActivityProvince.class);
        // The picker loads each level after the previous tap, so each row is waited for before it
        // is clicked: province, then district, then commune.
        AppHost.await(() -> AppHost.visibleTexts(picker.findViewById(R.id.recycler_view)).contains("Hà Nội"));
        clickRow(picker.findViewById(R.id.recycler_view), "Hà Nội");
        AppHost.await(() -> AppHost.visibleTexts(picker.findViewById(R.id.recycler_view)).contains("Ba Đình"));
        clickRow(picker.findViewById(R.id.recycler_view), "Ba Đình");
        AppHost.await(() -> AppHost.visibleTexts(picker.findViewById(R.id.recycler_view)).contains("Phúc Xá"));
        clickRow(picker.findViewById(R.id.recycler_view), "Phúc Xá");
        // The chosen names come back joined from commune up to province.
        AppHost.await(() -> text(receiver, R.id.r_addressProvince).equals("Phúc Xá, Ba Đình, Hà Nội"));
        assertEquals("Phúc Xá, Ba Đình, Hà Nội", text(receiver, R.id.r_addressProvince));
        click(receiver.findViewById(R.id.tieptuc));

        SingleFragmentActivity confirm = MoneyScreens.next(receiver, SingleFragmentActivity.class);
        // The fee arrives after the screen opens, so the test waits for its text.
        AppHost.await(() -> text(confirm, R.id.money_fee).equals("15,000 VND"));
        assertEquals("12 Phố Huế, Phúc Xá, Ba Đình, Hà Nội", text(confirm, R.id.r_address));
        assertEquals("Nhận tại nhà", text(confirm, R.id.type));
        // 2% of the amount, at least 15,000
        assertEquals("15,000 VND", text(confirm, R.id.money_fee));
        // 2% of 500,000 is 10,000, which is under the floor, so the fee is 15,000 and the total is
        // 500,000 + 15,000 = 515,000.
        assertEquals("515,000 VND", text(confirm, R.id.total_money));
        click(confirm.findViewById(R.id.transfer));
        // Tapping transfer opens the password dialog first.
        Dialog password = latestDialog();
        enter(password, R.id.dialog_password, "matkhau1", R.id.button_password);
        // Each submission is followed by a new dialog. Waiting on newDialog against the one just
        // used keeps the three steps in order.
        AppHost.await(() -> newDialog(password));
        Dialog firstCode = latestDialog();
        // Each code is read from the server only after its own dialog appears, so it is the code
        // current at that step.
        enter(firstCode, R.id.dialog_password, server.otpFor("0912345678"), R.id.button_password);
        AppHost.await(() -> newDialog(firstCode));
        enter(latestDialog(), R.id.dialog_password, server.otpFor("0912345678"), R.id.button_password);
        // the reply puts the result in place of the form
        AppHost.await(() -> confirm.findViewById(R.id.main).getVisibility() == View.GONE);

        assertEquals("Quý khách đã thực hiện chuyển tiền thành công 500,000 VND cho Trần Thị Bình. Quý khách hãy chờ kết quả giao tiền đến người nhận.",
                text(confirm, R.id.txt_result));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.result).getVisibility());
        // The wallet is charged the amount plus the fee: 1,000,000 − 515,000 = 485,000.
        assertEquals(1000000 - 515000, me.balance);
        MoneyApi.Task task = MoneyApi.of(server).tasks.values().iterator().next();
        // The server stored the commune picked as Phúc Xá under the code 111.
        assertEquals("Trần Thị Bình 0987654321 111", task.detail.get("rname") + " " + task.detail.get("rmobile") + " " + task.detail.get("rcommune"));
    }

    @Test
    public void zeroAmountIsRefusedAndStepTwoDoesNotOpen() throws Exception {
        MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 1000000);
        SingleFragmentActivity sender = senderStep("0");

        // The amount field shows the error, and no receiver screen is started.
        assertEquals("Số tiền phải lớn hơn 0", String.valueOf(((TextInputLayout) sender.findViewById(R.id.ipls_amount)).getError()));
        assertNull(shadowOf(sender).getNextStartedActivity());
    }

    /** A transfer waiting for a courier, and its push reaching the courier's phone with the app open. */
    private SingleFragmentActivity taskFromPush() throws Exception {
        StandInServer.Account sender = MoneyScreens.otherWallet(server, "0912345678", "Nguyễn Văn An", 1000000);
        // A LinkedHashMap keeps the fields in insertion order. The courier screen shows the codes
        // 111, 11 and 1 as Phúc Xá, Ba Đình, Hà Nội.
        Map<String, String> form = new LinkedHashMap<>();
        form.put("amount", "500000");
        form.put("rname", "Trần Thị Bình");
        form.put("rmobile", "0987654321");
        form.put("raddress", "12 Phố Huế");
        form.put("rcommune", "111");
        form.put("rdistrict", "11");
        form.put("rprovince", "1");
        MoneyApi.Task task = MoneyApi.of(server).transfer(sender, form);
        // The courier's wallet is created last; the accept test finds its id on the task.
        MoneyScreens.wallet(server, "0977000111", "Lê Văn Giao", 0);

        MainActivity2 home = MoneyScreens.home();
        ActivityManager.RunningTaskInfo running = new ActivityManager.RunningTaskInfo();
        running.topActivity = new ComponentName(home, MainActivity2.class);
        // A fake running-task list with MainActivity2 on top stands for the app being open when
        // the push arrives.
        shadowOf((ActivityManager) home.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(running));
        RemoteMessage push = new RemoteMessage.Builder("courier@push.example")
                .addData("type", "TRANSFER_MONEY")
                .addData("task_id", String.valueOf(task.id))
                .addData("expire", String.valueOf(task.expire))
                .addData("message", "Có đơn giao tiền mới gần bạn").build();
        // The service is created and handed the push directly, in place of delivery by the
        // messaging library.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(push);
        // The activity the service started is taken from the application and launched as the task
        // screen.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        SingleFragmentActivity screen = MoneyScreens.start(opened, SingleFragmentActivity.class);
        // the task's details have come and its countdown runs
        AppHost.await(() -> text(screen, R.id.countdown).endsWith("s"));
        return screen;
    }

    @Test
    public void courierSeesTheTaskFromThePushAndAcceptsIt() throws Exception {
        SingleFragmentActivity screen = taskFromPush();
        assertEquals("500,000 VND", text(screen, R.id.money_transfer));
        // The courier screen shows a fee of 7,500 for the 500,000 transfer.
        assertEquals("7,500 VND", text(screen, R.id.transfer_fee));
        assertEquals("Trần Thị Bình", text(screen, R.id.transfer_receiver));
        // Here the address is joined with commas and no spaces, unlike on the sender's confirm
        // screen.
        assertEquals("12 Phố Huế,Phúc Xá,Ba Đình,Hà Nội", text(screen, R.id.transfer_address));
        assertTrue(text(screen, R.id.countdown).endsWith("s"));
        click(screen.findViewById(R.id.btn_nhandon));
        // The wait ends when the latest dialog no longer shows the waiting text, meaning the reply
        // is on screen.
        AppHost.await(() -> !"Vui lòng chờ...".equals(((MaterialDialog) latestDialog()).getContentView().getText().toString()));

        assertEquals("Nhận đơn thành công. Vui lòng giao tiền cho Trần Thị Bình",
                ((MaterialDialog) latestDialog()).getContentView().getText().toString());
        MoneyApi.Task task = MoneyApi.of(server).tasks.values().iterator().next();
        assertEquals("ACCEPTED", task.status);
        // The task records the courier's account id.
        assertEquals(server.account("0977000111").id, task.courier);
    }

    @Test
    public void courierRefusalLeavesTheTaskWaitingForOthers() throws Exception {
        SingleFragmentActivity screen = taskFromPush();
        click(screen.findViewById(R.id.btn_huy));
        AppHost.await(() -> !"Vui lòng chờ...".equals(((MaterialDialog) latestDialog()).getContentView().getText().toString()));

        assertEquals("Đã từ chối đơn giao tiền", ((MaterialDialog) latestDialog()).getContentView().getText().toString());
        MoneyApi.Task task = MoneyApi.of(server).tasks.values().iterator().next();
        // A refusal keeps the task WAITING and only adds the courier to refusedBy, so other
        // couriers can still take it.
        assertEquals("WAITING", task.status);
        assertTrue(task.refusedBy.contains(server.account("0977000111").id));
    }
}
