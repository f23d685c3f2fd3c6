package com.renrelin.topt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.card.WalletScreens;
import com.renrelin.standin.StandInServer;
import com.renrelin.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.TimeZone;

/** Two-step login with a TOTP code, the TOTP screen and the TOTP rules. */
@RunWith(RobolectricTestRunner.class)
public class TotpTest {
    StandInServer server;
    StandInServer.Account account;
    StandInServer.SecurityItem key;
    /**
     * Set by codeDialog; the first test uses it to reach the TOTP screen that the dialog opens.
     */
    SingleFragmentActivity login;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        account = server.createAccount("0912345678", AppUtils.md5("matkhau123"));
        account.twoStep = true;
        key = server.addSecurityItem(account, "TOTP", "Khóa TOTP");
        // Sets the key to verified (1), the same status the settings tests reach through the
        // verification flow.
        key.verifyStatus = 1;
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Logs in with the password; the two-step code dialog is shown last. */
    Dialog codeDialog() throws Exception {
        login = WalletScreens.fromDrawer("Đăng nhập ví");
        WalletScreens.logIn(login, "0912345678", "matkhau123");
        // The code dialog is recognized by its input field. Because it is the last dialog shown,
        // getLatestDialog then returns it.
        AppHost.await(() -> WalletScreens.dialogWith(R.id.edt_phone_number));
        return ShadowDialog.getLatestDialog();
    }

    static void enter(Dialog codeDialog, String code) throws Exception {
        ((EditText) codeDialog.findViewById(R.id.edt_phone_number)).setText(code);
        // tv_login submits the code. The reply arrives asynchronously, so callers wait for its
        // effects.
        codeDialog.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void logsInWithTheCodeTheTotpScreenShows() throws Exception {
        Dialog codeDialog = codeDialog();
        codeDialog.findViewById(R.id.v_otp).performClick();
        Activity totp = WalletScreens.started(login);
        ((EditText) totp.findViewById(R.id.txt_seed)).setText(key.secret);
        totp.findViewById(R.id.txt_key_set).performClick();
        String code = ((TextView) totp.findViewById(R.id.txt_totp)).getText().toString();
        assertTrue(code.matches("\\d{6}"));
        // Copying must put exactly the displayed code on the clipboard.
        totp.findViewById(R.id.v_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) totp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Finishing the TOTP screen returns to login, where the code dialog held above is still
        // used.
        totp.finish();

        enter(codeDialog, code);
        // Login is complete once the app's account holds the token the server gave this account.
        AppHost.await(() -> account.token.equals(ApplicationController.getInstance().getAccount().getToken()));
        assertEquals(account.token, ApplicationController.getInstance().getAccount().getToken());
    }

    @Test
    public void codesFollowTheRfc6238Vectors() {
        // RFC 6238 appendix B (SHA-1 key "12345678901234567890"), last 6 of the 8 digits.
        TotpGenerator generator = new TotpGenerator("", "", "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ", 30, 6);
        // Times are Unix seconds and are converted to milliseconds for the Calendar. The last
        // value, 20,000,000,000, does not fit in an int, hence the long literals.
        long[] times = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};
        String[] codes = {"287082", "081804", "050471", "005924", "279037", "353130"};
        for (int i = 0; i < times.length; i++) {
            // Each Calendar is in GMT, so the instant set in millis is read the same way whatever
            // the JVM's default zone is.
            Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
            at.setTimeInMillis(times[i] * 1000);
            assertEquals(codes[i], generator.codeAt(at));
        }
    }

    /** The code for the given seconds before now; waits out the last 2 s of a step so the server checks it in the same step. */
    static String codeSecondsAgo(String secret, int seconds) throws InterruptedException {
        // Waits while the clock is in the last 2 s of a 30 s step. Example: at 29.5 s into a step,
        // 29500 > 28000, so the wait lasts until the next step starts at 0 s; at 10 s it returns
        // at once.
        AppHost.await(() -> System.currentTimeMillis() % 30000 <= 28000);
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // Moving the time back by whole 30 s steps gives an earlier step's code: 60 s is two steps
        // back, 30 s is one step back.
        at.add(Calendar.SECOND, -seconds);
        return new TotpGenerator("", "", secret, 30, 6).codeAt(at);
    }

    @Test
    public void aCodeTwoStepsOldIsRefusedTheLastStepsIsTaken() throws Exception {
        Dialog codeDialog = codeDialog();
        // A code from two steps back must be refused, with the error shown and no token stored.
        enter(codeDialog, codeSecondsAgo(key.secret, 60));
        AppHost.await(() -> AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Mã xác thực không đúng"));
        assertTrue(AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains("Mã xác thực không đúng"));
        assertNull(ApplicationController.getInstance().getAccount().getToken());
        // The same dialog then takes the previous step's code, which the server accepts.
        enter(codeDialog, codeSecondsAgo(key.secret, 30));
        AppHost.await(() -> account.token.equals(ApplicationController.getInstance().getAccount().getToken()));
        assertEquals(account.token, ApplicationController.getInstance().getAccount().getToken());
    }
}
