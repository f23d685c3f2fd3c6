package com.renrelin.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.AppHost;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.Screens;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone top-up through the bill-pay API: home shortcut, confirm screen, vouchers, OTP. */
@RunWith(RobolectricTestRunner.class)
public class PhoneTopupTest {
    private StandInServer server;
    private StandInServer.Account account;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Logs the account in with 500,000, the base from which every balance assertion subtracts.
        account = Screens.loggedIn(server, "0912345678", "matkhau1", 500000);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** From the home screen's top-up shortcut to the confirm screen for 100,000 to 0987654321. */
    private SingleFragmentActivity confirmScreen(int amountButton) throws Exception {
        // setup() runs the activity through create, start and resume, so its views can be clicked.
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        home.findViewById(R.id.tele_popup).performClick();
        SingleFragmentActivity form = Screens.next(home);
        ((EditText) form.findViewById(R.id.account_number)).setText("0987654321");
        form.findViewById(amountButton).performClick();
        form.findViewById(R.id.submit).performClick();
        // Screens.next returns the activity the form started, here the confirm screen.
        return Screens.next(form);
    }

    private Dialog pay(SingleFragmentActivity confirm) throws Exception {
        // The dialog shown before paying is kept, so the wait below ends only when a newer dialog
        // appears.
        Dialog earlier = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnPay).performClick();
        AppHost.await(() -> Screens.newDialog(earlier));
        return Screens.dialog();
    }

    private void enterOtp(Dialog otpDialog, String otp) throws Exception {
        ((EditText) otpDialog.findViewById(R.id.dialog_password)).setText(otp);
        otpDialog.findViewById(R.id.button_password).performClick();
        // the reply closes the progress dialog the tap opened
        Dialog progress = ShadowDialog.getLatestDialog();
        // Waiting for the progress dialog to close means the server's answer has been handled
        // before the caller asserts.
        AppHost.await(() -> !progress.isShowing());
    }

    @Test
    public void topupWithVoucherFromHomeShortcut() throws Exception {
        SingleFragmentActivity confirm = confirmScreen(R.id.k100);
        assertEquals("0987654321", ((TextView) confirm.findViewById(R.id.mobile)).getText().toString());

        confirm.findViewById(R.id.btnDiscount).performClick();
        AppHost.await(() -> Screens.find(confirm.getSupportFragmentManager().findFragmentById(R.id.container).getView(), "Giảm 10%") != null);
        // The voucher list is the root view of the fragment in the container, a RecyclerView.
        RecyclerView vouchers = (RecyclerView) confirm.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        Screens.clickInRow(vouchers, "Giảm 10%", R.id.apply);
        // The 10% voucher takes 10,000 off 100,000, so the total shown becomes 90,000.
        AppHost.await(() -> ((TextView) confirm.findViewById(R.id.total_money)).getText().toString().equals("90,000 vnd"));

        assertEquals("10,000 vnd", ((TextView) confirm.findViewById(R.id.txtDiscount)).getText().toString());
        assertEquals("90,000 vnd", ((TextView) confirm.findViewById(R.id.total_money)).getText().toString());

        enterOtp(pay(confirm), server.otpFor(account.phone));
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("nạp tiền thành công 100,000 VND cho số điện thoại 0987654321"));
        // The wallet is charged the discounted 90,000, not the face value: 500,000 − 90,000 =
        // 410,000.
        assertEquals(410000, account.balance);
    }

    @Test
    public void wrongOtpIsRefusedThenRightOnePays() throws Exception {
        SingleFragmentActivity confirm = confirmScreen(R.id.k50);
        Dialog otpDialog = pay(confirm);
        String otp = server.otpFor(account.phone);

        // The wrong code is picked to differ from the real one even if the server happened to
        // issue 000000.
        enterOtp(otpDialog, otp.equals("000000") ? "111111" : "000000");
        assertEquals("Mã xác nhận không đúng", ((TextView) otpDialog.findViewById(R.id.txt_guide)).getText().toString());
        // A refused code moves no money.
        assertEquals(500000, account.balance);

        enterOtp(otpDialog, otp);
        // The same dialog then takes the right code, and 50,000 is charged, leaving 450,000.
        assertEquals(450000, account.balance);
    }

    @Test
    public void topupBeyondBalanceIsRefused() throws Exception {
        // 30,000 is below the 50,000 preset, so the app refuses the top-up before any OTP is asked
        // for.
        account.balance = 30000;
        SingleFragmentActivity confirm = confirmScreen(R.id.k50);
        confirm.findViewById(R.id.btnPay).performClick();
        AppHost.await(() -> ShadowToast.getTextOfLatestToast().startsWith("Số dư ví không đủ"));

        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Số dư ví không đủ"));
        // The server never issued an OTP for this phone.
        assertNull(server.otpFor(account.phone));
        assertEquals(30000, account.balance);
    }

    @Test
    public void amountPastIntRangeAfterAPresetIsRefused() throws Exception {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        home.findViewById(R.id.tele_popup).performClick();
        SingleFragmentActivity form = Screens.next(home);
        ((EditText) form.findViewById(R.id.account_number)).setText("0987654321");
        form.findViewById(R.id.k100).performClick();
        form.findViewById(R.id.submit).performClick();
        // The confirm screen is opened and left again, so the form is tested after a preset has
        // already been used.
        Screens.next(form); // the confirm screen for 100,000; back from it to the form
        ((EditText) form.findViewById(R.id.amount)).setText("3000000000");
        form.findViewById(R.id.submit).performClick();

        assertEquals("Hãy nhập số tiền bạn cần nạp", String.valueOf(((TextInputLayout) form.findViewById(R.id.amount_input)).getError()));
        // With the error shown, the form starts no confirm screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
