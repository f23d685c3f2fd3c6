package com.renrelin.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.andexert.library.RippleView;
import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.standin.StandInServer;
import com.renrelin.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Wallet login and registration from the app's own screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WalletLoginTest {
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    @Test
    public void logsInFromTheDrawer() throws Exception {
        // The server keeps the password as its MD5 hash, which registersWithTheSmsCode also checks
        // after a sign-up.
        StandInServer.Account account = server.createAccount("0912345678", AppUtils.md5("matkhau123"));
        account.name = "Nguyễn Văn An";
        SingleFragmentActivity login = WalletScreens.fromDrawer("Đăng nhập ví");
        WalletScreens.logIn(login, "0912345678", "matkhau123");
        // A successful login closes the login screen and stores the token the server issued for
        // this account in the app's account.
        AppHost.await(() -> login.isFinishing() && account.token.equals(ApplicationController.getInstance().getAccount().getToken()));
        assertTrue(login.isFinishing());
        assertEquals(account.token, ApplicationController.getInstance().getAccount().getToken());
        assertEquals("0912345678", ApplicationController.getInstance().getAccount().getPhone());
    }

    @Test
    public void wrongPasswordIsRejected() throws Exception {
        server.createAccount("0912345678", AppUtils.md5("matkhau123"));
        WalletScreens.logIn(WalletScreens.fromDrawer("Đăng nhập ví"), "0912345678", "matkhau124");
        AppHost.await(() -> WalletScreens.dialogShows("Mật khẩu không đúng"));
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Mật khẩu không đúng"));
        // After a rejected login the app holds no token.
        assertNull(ApplicationController.getInstance().getAccount().getToken());
    }

    @Test
    public void fifthWrongPasswordLocksTheAccount() throws Exception {
        server.createAccount("0912345678", AppUtils.md5("matkhau123"));
        SingleFragmentActivity login = WalletScreens.fromDrawer("Đăng nhập ví");
        for (int i = 0; i < 5; i++) {
            // The dialog shown before each attempt is remembered, so the wait only passes on a new
            // "THÔNG BÁO" dialog, not the one left by the previous attempt.
            Dialog before = ShadowDialog.getLatestDialog();
            // The wrong passwords "sai0" to "sai4" are all different.
            WalletScreens.logIn(login, "0912345678", "sai" + i);
            AppHost.await(() -> ShadowDialog.getLatestDialog() != before && WalletScreens.dialogShows("THÔNG BÁO"));
        }
        // Even the correct password is refused once five wrong ones have been entered.
        WalletScreens.logIn(login, "0912345678", "matkhau123");
        AppHost.await(() -> WalletScreens.dialogShows("Tài khoản tạm khóa do nhập sai mật khẩu quá số lần cho phép"));
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Tài khoản tạm khóa do nhập sai mật khẩu quá số lần cho phép"));
        assertNull(ApplicationController.getInstance().getAccount().getToken());
    }

    /** From the login screen's register button: phone and password, then the SMS code and a name. */
    static Activity register(String phone, String password) throws Exception {
        SingleFragmentActivity login = WalletScreens.fromDrawer("Đăng nhập ví");
        login.findViewById(R.id.login_ky).performClick();
        SingleFragmentActivity register = WalletScreens.started(login);
        ((EditText) register.findViewById(R.id.edt_phone_number)).setText(phone);
        ((EditText) register.findViewById(R.id.edt_password)).setText(password);
        ((EditText) register.findViewById(R.id.edt_repeat_password)).setText(password);
        // tap first waits out the double-tap timeout, so this tap is reported as a click.
        WalletScreens.tap((RippleView) register.findViewById(R.id.action));
        // Returns the second registration step, which takes the SMS code and the name.
        return WalletScreens.started(register);
    }

    static void submitCode(Activity step2, String otp, String name) throws Exception {
        ((EditText) step2.findViewById(R.id.edt_otp)).setText(otp);
        ((EditText) step2.findViewById(R.id.txt_name)).setText(name);
        WalletScreens.tap((RippleView) step2.findViewById(R.id.action));
    }

    @Test
    public void registersWithTheSmsCode() throws Exception {
        Activity step2 = register("0987654321", "matkhau123");
        // The code is read from the server, which generated it for this phone.
        submitCode(step2, server.otpFor("0987654321"), "Trần Thị Bình");
        AppHost.await(() -> WalletScreens.dialogShows("Đăng ký thành công, vui lòng đăng nhập để tiếp tục."));
        StandInServer.Account account = server.account("0987654321");
        assertEquals(AppUtils.md5("matkhau123"), account.passwordMd5);
        assertEquals("Trần Thị Bình", account.name);
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Đăng ký thành công, vui lòng đăng nhập để tiếp tục."));
    }

    @Test
    public void wrongSmsCodeThenTheRightOne() throws Exception {
        Activity step2 = register("0987654321", "matkhau123");
        String otp = server.otpFor("0987654321");
        // The wrong code is picked to differ from the real one: "000000", or "111111" if the real
        // code happens to be "000000".
        submitCode(step2, otp.equals("000000") ? "111111" : "000000", "Trần Thị Bình");
        AppHost.await(() -> AppHost.visibleTexts(step2.getWindow().getDecorView()).contains("Mã xác nhận không đúng"));
        // A wrong code creates no server account.
        assertNull(server.account("0987654321"));
        assertTrue(AppHost.visibleTexts(step2.getWindow().getDecorView()).contains("Mã xác nhận không đúng"));
        // The same step-two screen accepts a second try with the right code.
        submitCode(step2, otp, "Trần Thị Bình");
        AppHost.await(() -> server.account("0987654321") != null);
        assertEquals("Trần Thị Bình", server.account("0987654321").name);
    }
}
