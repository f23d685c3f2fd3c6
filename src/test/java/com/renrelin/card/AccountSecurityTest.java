/*
 * Exercises the account and security flows through real activities and dialogs: login with an SMS
 * code, password reset, profile edit, password change, and address and area registration. Each
 * test gets a fresh server from AppHost.start, creates its account there with an MD5-hashed
 * password, and then steps through the screens with WalletScreens helpers. Each network step is
 * awaited by watching for the next dialog or view. A test passes when both the server's account
 * record and, where relevant, the app's ApplicationController account show the change.
 */
package com.renrelin.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.textfield.TextInputLayout;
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

/** Two-step login, forgotten password and the profile screens, from the home. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {
    /**
     * Replaced in setUp and released in tearDown, so each test runs against its own server and
     * accounts.
     */
    StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /**
     * Joins every visible text in the dialog's window, so contains() can match a message wherever
     * the dialog lays it out.
     */
    static String texts(Dialog dialog) {
        return String.join("\n", AppHost.visibleTexts(dialog.getWindow().getDecorView()));
    }

    @Test
    public void twoStepLoginWithTheSmsCode() throws Exception {
        StandInServer.Account account = server.createAccount("0912345678", AppUtils.md5("matkhau123"));
        // Two-step login only takes effect with a verified SMS security item, which the next line
        // adds with verifyStatus 1.
        account.twoStep = true;
        server.addSecurityItem(account, "SMS", "0912345678").verifyStatus = 1;
        SingleFragmentActivity login = WalletScreens.fromDrawer("Đăng nhập ví");
        WalletScreens.logIn(login, "0912345678", "matkhau123");
        // The code dialog is recognised by its edt_phone_number field, which takes the SMS code
        // here.
        AppHost.await(() -> WalletScreens.dialogWith(R.id.edt_phone_number));
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(codeDialog).contains("Mã xác thực đã được gửi tới 0912345678"));
        ((EditText) codeDialog.findViewById(R.id.edt_phone_number)).setText(server.otpFor("0912345678"));
        codeDialog.findViewById(R.id.tv_login).performClick();
        // Login counts as complete once the app's stored token equals the one the server assigned
        // to the account.
        AppHost.await(() -> account.token.equals(ApplicationController.getInstance().getAccount().getToken()));
        assertEquals(account.token, ApplicationController.getInstance().getAccount().getToken());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        server.createAccount("0912345678", AppUtils.md5("matkhau123"));
        SingleFragmentActivity login = WalletScreens.fromDrawer("Đăng nhập ví");
        login.findViewById(R.id.txt_forget_pass).performClick();
        // No wait is used here: the phone-number dialog is read right after the click, before any
        // request is made.
        MaterialDialog phoneDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) phoneDialog.findViewById(R.id.edt_phone_number)).setText("0912345678");
        phoneDialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The reset then passes through three dialogs (phone, SMS code, new password), and each
        // one is awaited by a field unique to it.
        AppHost.await(() -> WalletScreens.dialogWith(R.id.dialog_password));
        Dialog codeDialog = ShadowDialog.getLatestDialog();
        ((TextView) codeDialog.findViewById(R.id.dialog_password)).setText(server.otpFor("0912345678"));
        codeDialog.findViewById(R.id.button_password).performClick();
        AppHost.await(() -> WalletScreens.dialogWith(R.id.repeat_password));
        MaterialDialog passwordDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((TextView) passwordDialog.findViewById(R.id.password)).setText("matkhaumoi9");
        ((TextView) passwordDialog.findViewById(R.id.repeat_password)).setText("matkhaumoi9");
        passwordDialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.await(() -> texts(ShadowDialog.getLatestDialog()).contains("Đặt lại mật khẩu thành công, vui lòng đăng nhập lại"));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Đặt lại mật khẩu thành công, vui lòng đăng nhập lại"));
        // The server now stores the MD5 of the new password, so logging in with the old one no
        // longer matches.
        assertEquals(AppUtils.md5("matkhaumoi9"), server.account("0912345678").passwordMd5);
    }

    /**
     * Logs in through the UI with the given password and opens the wallet-account-info entry.
     */
    SingleFragmentActivity profile(StandInServer.Account account, String password) throws Exception {
        return WalletScreens.afterLogin(account.phone, password, "Thông tin tài khoản ví");
    }

    StandInServer.Account account() {
        // Gives the account a name so the profile screen has a non-empty name to show and assert.
        StandInServer.Account account = server.createAccount("0912345678", AppUtils.md5("matkhau123"));
        account.name = "Nguyễn Văn An";
        return account;
    }

    @Test
    public void updatesTheProfile() throws Exception {
        StandInServer.Account account = account();
        SingleFragmentActivity profile = profile(account, "matkhau123");
        assertEquals("Nguyễn Văn An", ((TextView) profile.findViewById(R.id.name)).getText().toString());
        assertEquals("0912345678", ((TextView) profile.findViewById(R.id.txt_phone)).getText().toString());
        // Editing is reached through the options-menu item action_edit, not through a button in
        // the layout.
        shadowOf(profile).clickMenuItem(R.id.action_edit);
        SingleFragmentActivity update = WalletScreens.started(profile);
        ((EditText) update.findViewById(R.id.email)).setText("an.nguyen@example.vn");
        ((EditText) update.findViewById(R.id.old_password)).setText("matkhau123");
        update.findViewById(R.id.submit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The app exposes the updated email through getAddress, so the wait and the check compare
        // that field with the server's email.
        AppHost.await(() -> "an.nguyen@example.vn".equals(ApplicationController.getInstance().getAccount().getAddress()));
        assertEquals("an.nguyen@example.vn", account.email);
        assertEquals("an.nguyen@example.vn", ApplicationController.getInstance().getAccount().getAddress());
    }

    @Test
    public void changesThePasswordButNotToAWeakOne() throws Exception {
        StandInServer.Account account = account();
        SingleFragmentActivity profile = profile(account, "matkhau123");
        profile.findViewById(R.id.txt_change_pass).performClick();
        SingleFragmentActivity change = WalletScreens.started(profile);
        ((EditText) change.findViewById(R.id.old_password)).setText("matkhau123");
        ((EditText) change.findViewById(R.id.password)).setText("iloveyou");
        ((EditText) change.findViewById(R.id.repeat_password)).setText("iloveyou");
        change.findViewById(R.id.submit).performClick();
        // A common password is rejected with an error on the repeat field's input layout. The test
        // then retypes both fields on the same screen.
        assertEquals("Mật khẩu của bạn không đủ mạnh, vui lòng thử lại",
                ((TextInputLayout) change.findViewById(R.id.repeat_password_input)).getError().toString());
        ((EditText) change.findViewById(R.id.password)).setText("Ban-Mai-2024");
        ((EditText) change.findViewById(R.id.repeat_password)).setText("Ban-Mai-2024");
        change.findViewById(R.id.submit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.await(() -> texts(ShadowDialog.getLatestDialog()).contains("Cập nhật thành công"));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Cập nhật thành công"));
        // The stored hash proves the stronger password reached the server.
        assertEquals(AppUtils.md5("Ban-Mai-2024"), account.passwordMd5);
    }

    @Test
    public void registersTheAddressAndAreas() throws Exception {
        StandInServer.Account account = account();
        SingleFragmentActivity profile = profile(account, "matkhau123");
        profile.findViewById(R.id.ll_province).performClick();
        SingleFragmentActivity address = WalletScreens.started(profile);
        address.findViewById(R.id.edt_address).performClick();
        Activity picker = WalletScreens.started(address);
        // The province, district and ward lists load one after another, so each name is awaited
        // before its parent row is clicked.
        for (String place : new String[]{"Hà Nội", "Ba Đình", "Kim Mã"}) {
            AppHost.await(() -> WalletScreens.find(picker.getWindow().getDecorView(), place) != null);
            ((View) WalletScreens.find(picker.getWindow().getDecorView(), place).getParent()).performClick();
        }
        // The picked parts are joined from ward up to province.
        AppHost.await(() -> "Kim Mã, Ba Đình, Hà Nội".equals(((TextView) address.findViewById(R.id.edt_address)).getText().toString()));
        assertEquals("Kim Mã, Ba Đình, Hà Nội", ((TextView) address.findViewById(R.id.edt_address)).getText().toString());
        ((EditText) address.findViewById(R.id.edt_address_no)).setText("12 Nguyễn Thái Học");
        WalletScreens.tap((RippleView) address.findViewById(R.id.action));
        // Saving the address brings up the list of areas to tick. The saved full address puts the
        // house number in front of the picked parts.
        AppHost.await(() -> WalletScreens.find(address.getWindow().getDecorView(), "Phúc Xá") != null);
        assertEquals("12 Nguyễn Thái Học, Kim Mã, Ba Đình, Hà Nội", account.fullAddress);
        ((View) WalletScreens.find(address.getWindow().getDecorView(), "Phúc Xá").getParent())
                .findViewById(R.id.checkbox).performClick();
        WalletScreens.tap((RippleView) address.findViewById(R.id.actionUpdateDiaBan));
        AppHost.await(() -> WalletScreens.dialogShows("Đăng ký thành công, vui lòng đăng nhập để tiếp tục."));
        // Ticking one area row stores exactly one area id on the account.
        assertEquals(java.util.Arrays.asList(111), account.areas);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Dismissing the success dialog with its negative action closes the address screen.
        assertTrue(address.isFinishing());
    }
}
