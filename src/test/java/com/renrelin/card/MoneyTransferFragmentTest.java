/*
 * Tests the wallet-to-wallet transfer against the server. setUp creates a receiver wallet holding
 * 20,000, and each test creates the sender with its own balance. sendToFriend fills amount and
 * number, waits for the confirm dialog and accepts it. The tests then follow the OTP dialog to a
 * completed transfer, a refusal for a short balance, a wrong code, or a new amount that fails
 * validation. Balances are read from the server's account objects.
 */
package com.renrelin.card;

import static com.renrelin.MoneyScreens.click;
import static com.renrelin.MoneyScreens.enter;
import static com.renrelin.MoneyScreens.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.AppHost;
import com.renrelin.MoneyScreens;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Wallet-to-wallet transfer from the home screen's shortcut: info, confirm, OTP. */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferFragmentTest {
    private StandInServer server;
    /**
     * Set inside each test, since the starting balance differs between tests.
     */
    private StandInServer.Account me;
    private StandInServer.Account friend;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // The receiver; its name appears in the confirm and result dialogs.
        friend = MoneyScreens.otherWallet(server, "0987654321", "Trần Thị Bình", 20000);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Fills the form on the transfer screen opened from home and confirms the fee dialog. */
    private SingleFragmentActivity sendToFriend(String amount) throws Exception {
        SingleFragmentActivity screen = MoneyScreens.openFromHome(R.id.transfer2wallet, SingleFragmentActivity.class);
        ((EditText) screen.findViewById(R.id.amount)).setText(amount);
        ((EditText) screen.findViewById(R.id.account_number)).setText("0987654321");
        click(screen.findViewById(R.id.submit));
        // Waits for the confirm dialog; its text names the receiver and a fixed 1000 VND fee.
        AppHost.await(() -> ((MaterialDialog) latestDialog()).getContentView().getText().toString().startsWith("Bạn đang thực hiện chuyển"));
        MaterialDialog confirm = (MaterialDialog) latestDialog();
        assertEquals("Bạn đang thực hiện chuyển " + amount + " VND cho Trần Thị Bình\nPhí chuyển tiền là:1000 VND ?",
                confirm.getContentView().getText().toString());
        // Accepting the fee dialog starts the transfer; what follows depends on the sender's
        // balance.
        click(confirm.getActionButton(DialogAction.POSITIVE));
        return screen;
    }

    @Test
    public void transferMovesMoneyFromSenderToReceiverAfterOtp() throws Exception {
        me = MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 500000);
        sendToFriend("100,000");
        AppHost.await(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.dialog_password) != null);
        Dialog otp = latestDialog();
        // The OTP issued for the sender is read from the server, typed into dialog_password and
        // sent with button_password.
        enter(otp, R.id.dialog_password, server.otpFor("0912345678"), R.id.button_password);
        AppHost.await(() -> ((MaterialDialog) latestDialog()).getContentView().getText().toString().startsWith("Quý khách đã thực hiện chuyển tiền thành công"));

        MaterialDialog result = (MaterialDialog) latestDialog();
        assertEquals("Quý khách đã thực hiện chuyển tiền thành công 100,000 VND cho Trần Thị Bình. Chúc quý khách gặp nhiều may mắn!",
                result.getContentView().getText().toString());
        // The sender pays amount plus fee, 500,000 − 100,000 − 1,000 = 399,000, while the receiver
        // gains only the amount, 20,000 + 100,000 = 120,000.
        assertEquals(500000 - 100000 - 1000, me.balance);
        assertEquals(20000 + 100000, friend.balance);
    }

    @Test
    public void transferAboveBalanceIsRefused() throws Exception {
        me = MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 100000);
        // A balance of 100,000 cannot cover 100,000 plus the 1,000 fee.
        SingleFragmentActivity screen = sendToFriend("100,000");
        AppHost.await(() -> "Số dư trong ví không đủ để thực hiện giao dịch".equals(MoneyScreens.snackbar(screen)));

        assertEquals("Số dư trong ví không đủ để thực hiện giao dịch", MoneyScreens.snackbar(screen));
        // When the transfer is refused, no OTP is issued for the sender.
        assertEquals(null, server.otpFor("0912345678"));
        assertEquals(100000, me.balance);
        assertEquals(20000, friend.balance);
    }

    @Test
    public void wrongOtpKeepsTheDialogAndMovesNothing() throws Exception {
        me = MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 500000);
        sendToFriend("100,000");
        AppHost.await(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.dialog_password) != null);
        Dialog otp = latestDialog();
        String right = server.otpFor("0912345678");
        // Picks a code sure to differ from the issued one: 111111 when the right code is 000000,
        // otherwise 000000.
        enter(otp, R.id.dialog_password, right.equals("000000") ? "111111" : "000000", R.id.button_password);
        AppHost.await(() -> "Mã xác nhận không đúng".equals(MoneyScreens.text(otp, R.id.txt_guide)));

        // The OTP dialog stays open with the guide text, and both balances are unchanged.
        assertTrue(otp.isShowing());
        assertEquals("Mã xác nhận không đúng", MoneyScreens.text(otp, R.id.txt_guide));
        assertEquals(500000, me.balance);
        assertEquals(20000, friend.balance);
    }

    @Test
    public void amountPastIntRangeAfterAnEarlierTransferIsRefused() throws Exception {
        me = MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 500000);
        SingleFragmentActivity screen = sendToFriend("100,000");
        AppHost.await(() -> latestDialog().isShowing() && latestDialog().findViewById(R.id.dialog_password) != null);
        Dialog otp = latestDialog();
        // Closes the OTP dialog through vClose, leaving the transfer screen ready for a second
        // entry.
        click(otp.findViewById(R.id.vClose));
        ((EditText) screen.findViewById(R.id.amount)).setText("99999999999");
        click(screen.findViewById(R.id.submit));

        // String.valueOf turns a null error into "null", so a missing error fails the comparison
        // instead of throwing.
        assertEquals("Hãy nhập số tiền bạn cần chuyển", String.valueOf(((TextInputLayout) screen.findViewById(R.id.amount_input)).getError()));
        // the recipient check (and with it the old amount) is never sent
        assertSame(otp, latestDialog());
    }
}
