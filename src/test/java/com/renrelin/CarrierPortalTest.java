/*
 * Walks the carrier-portal screens end to end against the server from AppHost.start. The login
 * screen leads to an OTP screen for the phone number, then to a register screen that needs the
 * captcha, the OTP the server issued and a repeated password. After registering, logging in opens
 * a screen that compares the account balances with a stored snapshot, and the test backdates that
 * snapshot to check the amount spent. The second test sends a wrong captcha, a wrong OTP and a
 * wrong password and checks each refusal, while captchaSession and fill read the register
 * fragment's session and type its four fields.
 */
package com.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.renrelin.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarrierPortalTest {
    /**
     * One number serves the OTP request, the registration and the login, so the server's OTP and
     * account lookups all use it.
     */
    private static final String PHONE = "0987654321";
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Register on the carrier portal (OTP, captcha), log in, and compare the account balances. */
    @Test
    public void registerLoginAndCompareBalances() throws Exception {
        SingleFragmentActivity login = ToolScreens.openDrawerLink(ToolScreens.launch(), R.string.menu_carrier_login);
        ToolScreens.tap((RippleView) login.findViewById(R.id.regiter));
        SingleFragmentActivity otp = AppHost.next(login, SingleFragmentActivity.class);
        ((TextView) otp.findViewById(R.id.account_number)).setText(PHONE);
        otp.findViewById(R.id.ripple_view).performClick();
        SingleFragmentActivity register = AppHost.next(otp, SingleFragmentActivity.class);
        // The OTP screen finishes once it hands over to the register screen, so going back does
        // not return to it.
        assertTrue(otp.isFinishing());

        // The captcha must have arrived before server.lastCaptcha is read. Reading it earlier
        // could give null, which fill rejects with assertNotNull.
        AppHost.await(() -> !captchaSession(register).isEmpty());
        fill(register, server.lastCaptcha(), server.portalOtpFor(PHONE), "matkhau1", "matkhau1");
        register.findViewById(R.id.ripple_view).performClick();
        AppHost.await(() -> "Đăng ký thành công, vui lòng đăng nhập lại để sử dụng chức năng."
                .equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString()));
        MaterialDialog done = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Đăng ký thành công, vui lòng đăng nhập lại để sử dụng chức năng.", done.getContentView().getText().toString());
        // The negative button closes the success dialog and must also finish the register screen,
        // leaving the login screen in front.
        done.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(register.isFinishing());

        // The carrier account's balances, as the portal reports them.
        StandInServer.PortalAccount account = server.portalAccount(PHONE);
        account.balances.put("account_1", 15000L);
        account.balances.put("account_10", 2500L);
        ((TextView) login.findViewById(R.id.number)).setText(PHONE);
        ((TextView) login.findViewById(R.id.password)).setText("matkhau1");
        ToolScreens.tap((RippleView) login.findViewById(R.id.action));
        AppHost.await(login::isFinishing);
        assertTrue(login.isFinishing());
        SingleFragmentActivity compare = AppHost.next(login, SingleFragmentActivity.class);
        AppHost.await(() -> ((TextView) compare.findViewById(R.id.txt_acc_result)).getText().length() > 0);
        assertEquals("15,000đ", ((TextView) compare.findViewById(R.id.block2).findViewById(R.id.txt_account_1)).getText().toString());
        assertEquals("2,500đ", ((TextView) compare.findViewById(R.id.block2).findViewById(R.id.txt_account_2)).getText().toString());
        // The first compare is measured against a snapshot taken at this login, so nothing has
        // been spent yet: 0 Đ.
        assertEquals("0 Đ", ((TextView) compare.findViewById(R.id.txt_acc_result)).getText().toString());

        // A day later, 3,000 đ spent: opening the compare again takes a fresh snapshot first.
        JSONObject first = UserInfoStore.getNewValue(compare);
        // Moves the snapshot's time back by 24 × 3600 × 1000 = 86,400,000 ms, so it reads as a day
        // old.
        first.put("time", first.getLong("time") - 24 * 3600 * 1000L);
        UserInfoStore.saveNewValue(compare, first.toString());
        // 15,000 − 12,000 = 3,000 đ is the spend the second compare must report.
        account.balances.put("account_1", 12000L);
        SingleFragmentActivity again = ToolScreens.openDrawerLink(ToolScreens.launch(), R.string.menu_carrier_login);
        // This time the login screen goes straight on to the compare screen without a new login
        // being typed.
        SingleFragmentActivity later = AppHost.next(again, SingleFragmentActivity.class);
        AppHost.await(() -> ((TextView) later.findViewById(R.id.txt_acc_result)).getText().length() > 0);
        assertEquals("12,000đ", ((TextView) later.findViewById(R.id.block2).findViewById(R.id.txt_account_1)).getText().toString());
        assertEquals("3,000 Đ", ((TextView) later.findViewById(R.id.txt_acc_result)).getText().toString());
    }

    /** A wrong captcha is refused with a new captcha; a wrong OTP is refused; a wrong password does not log in. */
    @Test
    public void wrongCaptchaOtpAndPasswordAreRefused() throws Exception {
        SingleFragmentActivity login = ToolScreens.openDrawerLink(ToolScreens.launch(), R.string.menu_carrier_login);
        ToolScreens.tap((RippleView) login.findViewById(R.id.regiter));
        SingleFragmentActivity otp = AppHost.next(login, SingleFragmentActivity.class);
        ((TextView) otp.findViewById(R.id.account_number)).setText(PHONE);
        otp.findViewById(R.id.ripple_view).performClick();
        SingleFragmentActivity register = AppHost.next(otp, SingleFragmentActivity.class);

        AppHost.await(() -> !captchaSession(register).isEmpty());
        String firstCaptcha = server.lastCaptcha();
        String firstSession = captchaSession(register);
        // Prefixing x makes the captcha differ from the issued one while the OTP is right, so only
        // the captcha check can fail.
        fill(register, "x" + firstCaptcha, server.portalOtpFor(PHONE), "matkhau1", "matkhau1");
        register.findViewById(R.id.ripple_view).performClick();
        // Refused: the toast, and the new captcha the screen asks for in its place.
        AppHost.await(() -> "Mã bảo mật không đúng".equals(ShadowToast.getTextOfLatestToast())
                && !firstSession.equals(captchaSession(register)));
        assertEquals("Mã bảo mật không đúng", ShadowToast.getTextOfLatestToast());
        // The refusal must also have fetched a new captcha from the server.
        assertNotEquals(firstCaptcha, server.lastCaptcha());

        // Picks an OTP that is sure to be wrong: 111111 if the server's OTP is 000000, otherwise
        // 000000. The new captcha is right, so only the OTP check fails.
        fill(register, server.lastCaptcha(), "000000".equals(server.portalOtpFor(PHONE)) ? "111111" : "000000", "matkhau1", "matkhau1");
        register.findViewById(R.id.ripple_view).performClick();
        AppHost.await(() -> "Mã xác nhận không đúng".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Mã xác nhận không đúng", ShadowToast.getTextOfLatestToast());
        // A refused OTP must create no portal account.
        assertEquals(null, server.portalAccount(PHONE));

        // Registration failed, so the account is made on the server directly, and the login step
        // then tests only the wrong password.
        server.createPortalAccount(PHONE, "matkhau1");
        ((TextView) login.findViewById(R.id.number)).setText(PHONE);
        ((TextView) login.findViewById(R.id.password)).setText("sai");
        ToolScreens.tap((RippleView) login.findViewById(R.id.action));
        AppHost.await(() -> "Đã có lỗi xảy ra khi đăng nhập, vui lòng kiểm tra lại thông tin".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Đã có lỗi xảy ra khi đăng nhập, vui lòng kiểm tra lại thông tin", ShadowToast.getTextOfLatestToast());
        // The login screen stays open after the refusal.
        assertTrue(!login.isFinishing());
    }

    /** The captcha session the register screen holds: set once the captcha it asked for has arrived. */
    private static String captchaSession(SingleFragmentActivity register) {
        // Reads the field straight off the fragment in the container. It stays empty until the
        // captcha arrives, which the waits above rely on.
        return ((RegisterFragment) register.getSupportFragmentManager().findFragmentById(R.id.container)).sessionId;
    }

    private static void fill(SingleFragmentActivity register, String captcha, String otp, String password, String again) {
        // Fails early when the server has issued no captcha yet.
        assertNotNull(captcha);
        ((TextView) register.findViewById(R.id.edt_captcha)).setText(captcha);
        ((TextView) register.findViewById(R.id.edt_otp)).setText(otp);
        ((TextView) register.findViewById(R.id.edt_password)).setText(password);
        ((TextView) register.findViewById(R.id.edt_repeat_password)).setText(again);
    }
}
