package com.renrelin.twostep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renrelin.AppHost;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.UserInfoStore;
import com.renrelin.card.WalletScreens;
import com.renrelin.standin.StandInServer;
import com.renrelin.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The two-step settings screen (profile → "Xác thực 2 lớp"). */
@RunWith(RobolectricTestRunner.class)
public class TwoStepSettingsTest {
    StandInServer server;
    StandInServer.Account account;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // The account starts with two-step off and no security items.
        account = server.createAccount("0912345678", AppUtils.md5("matkhau123"));
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    Activity twoStepScreen() throws Exception {
        // Logs in and ends on the profile screen reached through the entry with that label.
        SingleFragmentActivity profile = WalletScreens.afterLogin("0912345678", "matkhau123", "Thông tin tài khoản ví");
        profile.findViewById(R.id.txt_2step).performClick();
        // The 2-step entry starts a new activity, which started returns.
        return WalletScreens.started(profile);
    }

    static void tapText(Activity screen, String text) throws Exception {
        // Texts appear only after server replies, so each tap first waits for its text.
        AppHost.await(() -> WalletScreens.find(screen.getWindow().getDecorView(), text) != null);
        WalletScreens.find(screen.getWindow().getDecorView(), text).performClick();
    }

    static void tapRow(Activity screen, String text) throws Exception {
        AppHost.await(() -> WalletScreens.find(screen.getWindow().getDecorView(), text) != null);
        ((View) WalletScreens.find(screen.getWindow().getDecorView(), text).getParent().getParent()).performClick();
    }

    static boolean shows(Activity screen, String text) {
        return AppHost.visibleTexts(screen.getWindow().getDecorView()).contains(text);
    }

    @Test
    public void turnsOnAddsATotpKeyVerifiesItAndMakesItTheDefault() throws Exception {
        Activity screen = twoStepScreen();
        tapText(screen, "BẮT ĐẦU");
        AppHost.await(() -> shows(screen, "THÊM KHÓA"));
        // Starting sets two-step on at the server by the time the add-key button shows.
        assertTrue(account.twoStep);
        tapText(screen, "THÊM KHÓA");
        AppHost.await(() -> shows(screen, "Chưa xác minh"));
        // The new key is the account's first and only security item.
        StandInServer.SecurityItem key = account.securityItems.get(0);
        assertEquals("TOTP", key.type);
        // The app stores locally the same secret the server generated for the key.
        assertEquals(key.secret, UserInfoStore.getMyKeyToken(screen));
        assertTrue(shows(screen, "Chưa xác minh"));

        tapRow(screen, "Khóa TOTP");
        // For a TOTP key, verification is requested from the row's menu without entering any code.
        WalletScreens.choose("Gửi yêu cầu xác minh");
        AppHost.await(() -> key.verifyStatus == 1 && shows(screen, "Khóa TOTP") && !shows(screen, "Chưa xác minh"));
        assertEquals(1, key.verifyStatus);
        assertFalse(shows(screen, "Chưa xác minh"));

        tapRow(screen, "Khóa TOTP");
        WalletScreens.choose("Đặt làm mặc định");
        // The wait also needs the latest dialog to be closed, so the assert sees the list redrawn
        // after the choice.
        AppHost.await(() -> key.isDefault && !ShadowDialog.getLatestDialog().isShowing() && shows(screen, "XÁC THỰC TOTP\n(Mặc định)"));
        assertTrue(key.isDefault);
        assertTrue(shows(screen, "XÁC THỰC TOTP\n(Mặc định)"));
    }

    @Test
    public void addsAPhoneConfirmsItWithTheSmsCodeAndDeletesIt() throws Exception {
        // Two-step is set on at the server before the screen opens.
        account.twoStep = true;
        Activity screen = twoStepScreen();
        tapText(screen, "THÊM ĐIỆN THOẠI");
        AppHost.await(() -> WalletScreens.dialogWith(R.id.edt_phone_number));
        MaterialDialog input = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.edt_phone_number)).setText("0987654321");
        // The number is sent with the dialog's positive button.
        input.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.await(() -> shows(screen, "0987654321"));
        // The phone is stored as an SMS item named by its number.
        StandInServer.SecurityItem phone = account.securityItems.get(0);
        assertEquals("SMS", phone.type);
        assertEquals("0987654321", phone.name);

        tapRow(screen, "0987654321");
        WalletScreens.choose("Gửi yêu cầu xác minh");
        AppHost.await(() -> WalletScreens.dialogWith(R.id.tv_login));
        Dialog code = ShadowDialog.getLatestDialog();
        ((EditText) code.findViewById(R.id.edt_phone_number)).setText(server.otpFor("0987654321"));
        code.findViewById(R.id.tv_login).performClick();
        AppHost.await(() -> phone.verifyStatus == 1 && shows(screen, "0987654321") && !shows(screen, "Chưa xác minh"));
        assertEquals(1, phone.verifyStatus);

        tapRow(screen, "0987654321");
        WalletScreens.choose("Xóa");
        AppHost.await(() -> WalletScreens.dialogShows("Bạn có chắc chắn muốn xóa mã SỐ ĐIỆN THOẠI này không?"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        // Deletion also brings back the add-phone button and removes the number from the list.
        AppHost.await(() -> account.securityItems.isEmpty() && shows(screen, "THÊM ĐIỆN THOẠI") && !shows(screen, "0987654321"));
        assertTrue(account.securityItems.isEmpty());
        assertFalse(shows(screen, "0987654321"));
    }
}
