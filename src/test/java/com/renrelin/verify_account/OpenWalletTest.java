/*
 * Runs the wallet-opening and account-verification flows end to end. Before each test, AppHost
 * starts a server and logs a user in, and an email is saved on the app's stored user. Screens are
 * reached by building home, clicking a drawer row by its label, and building the
 * SingleFragmentActivity it starts. After typing and confirming, each step waits until a dialog
 * other than the last one shown appears, and the OTP is read from the server by its request id.
 * Assertions read what the server's account record or the app's stored user ended up with.
 */
package com.renrelin.verify_account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.MainActivity2;
import com.renrelin.MoneyScreens;
import com.renrelin.R;
import com.renrelin.Screens;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Opening the wallet and verifying the account, from the drawer's Settings link. */
@RunWith(RobolectricTestRunner.class)
public class OpenWalletTest {
    private StandInServer server;
    /**
     * The server-side record for the logged-in number; tests set its fields before a flow and read
     * them after.
     */
    private StandInServer.Account account;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        account = AppHost.loggedIn(server, "0912345678", "secret", 0);
        User user = ApplicationController.getInstance().getAccount();
        user.setEmail("an@example.com");
        // Saved through updateUser so the app's account carries the email.
        ApplicationController.getInstance().updateUser(user);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** The drawer link labelled label, clicked on the home screen; returns the activity it starts. */
    static Intent openFromDrawer(String label) throws InterruptedException {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Every row whose TextView text equals the label is clicked, with the click sent to the
        // row's parent view; the loop has no break.
        for (View row : AppHost.findAll(home.findViewById(R.id.menu_links))) {
            if (row instanceof TextView && label.equals(((TextView) row).getText().toString())) {
                ((View) row.getParent()).performClick();
            }
        }
        // Waits until home has queued an activity, then takes it off the queue.
        AppHost.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    private SingleFragmentActivity openSettingsVerify() throws Exception {
        SingleFragmentActivity settings = Robolectric.buildActivity(SingleFragmentActivity.class,
                openFromDrawer("Cài đặt")).setup().get();
        // the settings' requests (the user info, then the user settings) have been answered: no loading is left showing
        AppHost.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // The verify row is clicked only once no loading dialog shows, so both settings requests
        // have been answered first.
        settings.findViewById(R.id.verify_account).performClick();
        return settings;
    }

    private static void type(SingleFragmentActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Fills the identity form (RegistrationFormFragment) and confirms it. */
    private static void sendIdentityForm(SingleFragmentActivity form) {
        // The default birth date, typed as day-month-year.
        sendIdentityForm(form, "15-03-1990");
    }

    /** Fills the identity form with the birth date typed as given and confirms it. */
    private static void sendIdentityForm(SingleFragmentActivity form, String birthDate) {
        type(form, R.id.ho_ten, "Nguyen Van An");
        type(form, R.id.ngay_sinh, birthDate);
        type(form, R.id.so_cmnd, "012345678");
        type(form, R.id.ngay_cap, "01-02-2015");
        type(form, R.id.email, "an@example.com");
        ((CheckBox) form.findViewById(R.id.checkBox)).setChecked(true);
        // The checkbox is ticked before xac_nhan confirms the form.
        form.findViewById(R.id.xac_nhan).performClick();
    }

    @Test
    public void openWalletWithFormAndOtp() throws Exception {
        // Starts from a closed wallet so that only the OTP step can open it.
        account.walletOpened = false;
        SingleFragmentActivity form = openSettingsVerify();
        // The dialog showing before sending; newDialog(earlier) waits for a later one, the OTP
        // dialog.
        Dialog earlier = ShadowDialog.getLatestDialog();
        sendIdentityForm(form);
        AppHost.await(() -> Screens.newDialog(earlier));

        // The server has stored the identity number sent by the form.
        assertEquals("012345678", account.info.get("identification_no"));
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        // The id the server keys this OTP by: "W1-" followed by the account id.
        String requestId = "W1-" + account.id;
        ((EditText) otpDialog.findViewById(R.id.dialog_password)).setText("000000".equals(server.otpFor(requestId)) ? "111111" : "000000");
        // The code typed was "000000", or "111111" when the server's OTP is "000000", so it never
        // matches.
        otpDialog.findViewById(R.id.button_password).performClick();
        // A wrong code changes the guide text and leaves the wallet closed.
        AppHost.await(() -> ((TextView) otpDialog.findViewById(R.id.txt_guide)).getText().toString().contains("không đúng"));
        assertTrue(((TextView) otpDialog.findViewById(R.id.txt_guide)).getText().toString().contains("không đúng"));
        assertTrue(!account.walletOpened);

        ((EditText) otpDialog.findViewById(R.id.dialog_password)).setText(server.otpFor(requestId));
        otpDialog.findViewById(R.id.button_password).performClick();
        // With the right code sent, the next dialog is the result message.
        AppHost.await(() -> Screens.newDialog(otpDialog));
        assertTrue(account.walletOpened);
        assertEquals("Mở ví thành công", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void verifyAccountCreatesWalletAccount() throws Exception {
        // With the identity already on the server, the verify screen shows the stored number.
        account.name = "Nguyen Van An";
        account.info.put("identification_no", "012345678");
        SingleFragmentActivity verify = openSettingsVerify();
        assertEquals("012345678", ((TextView) verify.findViewById(R.id.so_cnnd)).getText().toString());

        Dialog earlier = ShadowDialog.getLatestDialog();
        verify.findViewById(R.id.xac_nhan).performClick();
        // Confirming brings up the OTP dialog, which differs from earlier.
        AppHost.await(() -> Screens.newDialog(earlier));
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        ((EditText) otpDialog.findViewById(R.id.dialog_password)).setText(server.otpFor("W1-" + account.id));
        otpDialog.findViewById(R.id.button_password).performClick();
        AppHost.await(() -> Screens.newDialog(otpDialog));

        User user = ApplicationController.getInstance().getAccount();
        // After the OTP, the app's user carries the server's wallet account number and the
        // PAYWALLET bank code.
        assertEquals(account.walletAccountNumber, user.getBankAccNumber());
        assertEquals("PAYWALLET", user.getBankCode());
    }

    private static SingleFragmentActivity openIdentityForm() throws InterruptedException {
        return Robolectric.buildActivity(SingleFragmentActivity.class, openFromDrawer("Thông tin định danh")).setup().get();
    }

    /** "Thông tin định danh" in the drawer opens the identity form, which sends what is typed. */
    @Test
    public void identityFormFromTheDrawerSendsTheForm() throws Exception {
        SingleFragmentActivity form = openIdentityForm();
        // The drawer entry puts RegistrationFormFragment in the container.
        assertTrue(form.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RegistrationFormFragment);
        sendIdentityForm(form);
        // Sending runs after the click returns, so the test waits until the server has stored the
        // number.
        AppHost.await(() -> "012345678".equals(account.info.get("identification_no")));
        assertEquals("012345678", account.info.get("identification_no"));
    }

    /** A date not typed as day-month-year is refused with a message, and nothing is sent. */
    @Test
    public void identityFormRefusesADateThatIsNotDayMonthYear() throws Exception {
        SingleFragmentActivity form = openIdentityForm();
        // Slashes instead of dashes, so the date is not day-month-year.
        sendIdentityForm(form, "15/03/1990");
        String message = "Ngày sinh và ngày cấp phải có dạng ngày-tháng-năm, ví dụ 15-03-1990";
        // the message shows, or else the form reaches the server (which stores the identity it is sent)
        AppHost.await(() -> message.equals(MoneyScreens.snackbar(form)) || !account.info.isEmpty());
        // The info is still empty, so no update reached the server.
        assertEquals("identity stored by a user/update-info", Map.of(), account.info);
        assertEquals(message, MoneyScreens.snackbar(form));
    }
}
