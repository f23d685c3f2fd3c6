/*
 * Cash-out tests, each starting from a fresh server and a wallet of 300,000, with amount() opening
 * the home cash-out screen, typing an amount and confirming. Withdrawing to a linked bank takes an
 * OTP, and the whole total leaves the wallet. A counter withdrawal asks for the password, then an
 * OTP, then an area chosen in the province picker. Closing the password dialog must leave no
 * dialog showing, and an amount under 10,000 keeps the amount screen with an error.
 */
package com.renrelin.cashout;

import static com.renrelin.MoneyScreens.click;
import static com.renrelin.MoneyScreens.clickRow;
import static com.renrelin.MoneyScreens.enter;
import static com.renrelin.MoneyScreens.latestDialog;
import static com.renrelin.MoneyScreens.newDialog;
import static com.renrelin.MoneyScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.AppHost;
import com.renrelin.MoneyScreens;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.activity.ActivityProvince;
import com.renrelin.standin.MoneyApi;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Cash-out from the home shortcut: to a linked bank, or a withdrawal at a counter. */
@RunWith(RobolectricTestRunner.class)
public class CashOutTest {
    private StandInServer server;
    /**
     * Set up afresh with a balance of 300,000 before each test; the balance checks subtract from
     * this figure.
     */
    private StandInServer.Account me;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        me = MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 300000);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /**
     * The amount is typed as given, with or without a thousands comma, as "100000" and "50,000"
     * both show.
     */
    private SingleFragmentActivity amount(String amount) throws Exception {
        SingleFragmentActivity screen = MoneyScreens.openFromHome(R.id.ruttien, SingleFragmentActivity.class);
        ((EditText) screen.findViewById(R.id.so_tien)).setText(amount);
        click(screen.findViewById(R.id.xac_nhan));
        return screen;
    }

    @Test
    public void cashOutToLinkedBankLowersTheWalletByAmountFeeAndVat() throws Exception {
        MoneyApi.of(server).link(me, "TCB", "NGUYEN VAN AN", "1900123456");
        SingleFragmentActivity screen = amount("100000");
        AppHost.await(() -> ((RecyclerView) screen.findViewById(R.id.LinkedlistView)).getChildCount() > 0);
        click(((RecyclerView) screen.findViewById(R.id.LinkedlistView)).getChildAt(0));
        // 100,000 plus the 2,000 fee plus 200 VAT gives 102,200.
        AppHost.await(() -> text(screen, R.id.tong_tien).equals("102,200"));

        assertEquals("100,000", text(screen, R.id.so_tien2));
        assertEquals("2,000", text(screen, R.id.phi_rut));
        assertEquals("200", text(screen, R.id.vat));
        assertEquals("102,200", text(screen, R.id.tong_tien));
        Dialog earlier = latestDialog();
        click(screen.findViewById(R.id.thuc_hien));
        // Waits until a dialog other than the remembered one appears, which is the OTP dialog.
        AppHost.await(() -> newDialog(earlier));
        Dialog otp = latestDialog();
        enter(otp, R.id.dialog_otp, server.otpFor("0912345678"), R.id.button_otp);
        AppHost.await(() -> newDialog(otp));

        assertEquals("Rút tiền về tài khoản ngân hàng thành công", ((MaterialDialog) latestDialog()).getContentView().getText().toString());
        // The full 102,200 leaves the wallet, leaving 197,800.
        assertEquals(300000 - 102200, me.balance);
    }

    @Test
    public void withdrawalAtCounterThenListsTheTransactionPointsOfThePickedArea() throws Exception {
        SingleFragmentActivity screen = amount("50,000");
        // the choice screen has its list of linked banks (none here)
        AppHost.await(() -> ((RecyclerView) screen.findViewById(R.id.LinkedlistView)).getAdapter() != null);
        click(screen.findViewById(R.id.diem_giao_dich));
        // 1% of 50,000 is only 500, yet the total still carries a 2,000 fee plus 200 VAT, giving
        // 52,200.
        AppHost.await(() -> text(screen, R.id.tong_tien).equals("52,200"));
        assertEquals("52,200", text(screen, R.id.tong_tien));
        click(screen.findViewById(R.id.thuc_hien));
        Dialog password = latestDialog();
        // At the counter, a password dialog comes before the OTP dialog.
        enter(password, R.id.dialog_password, "matkhau1", R.id.button_password);
        AppHost.await(() -> newDialog(password));
        Dialog otp = latestDialog();
        enter(otp, R.id.dialog_otp, server.otpFor("0912345678"), R.id.button_otp);
        // After the OTP, the screen swaps in CashOutAddressFragment, and the wallet has already
        // been debited.
        AppHost.await(() -> screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CashOutAddressFragment);
        assertEquals(300000 - 52200, me.balance);

        // the transaction points screen, with its area picked through the province picker
        click(screen.findViewById(R.id.address));
        // Tapping the address opens the province picker as a new activity.
        ActivityProvince picker = MoneyScreens.next(screen, ActivityProvince.class);
        AppHost.await(() -> AppHost.visibleTexts(picker.findViewById(R.id.recycler_view)).contains("Hà Nội"));
        clickRow(picker.findViewById(R.id.recycler_view), "Hà Nội");
        AppHost.await(() -> AppHost.visibleTexts(picker.findViewById(R.id.recycler_view)).contains("Ba Đình"));
        // The same list shows the province first and then its districts; picking a district
        // finishes the picker.
        clickRow(picker.findViewById(R.id.recycler_view), "Ba Đình");
        assertTrue(picker.isFinishing());
        // The address reads district then province, and the list shows the points of that area.
        AppHost.await(() -> text(screen, R.id.address).equals("Ba Đình, Hà Nội")
                && MoneyScreens.texts(screen).contains("1 Kim Mã, Ba Đình, Hà Nội"));
        assertEquals("Ba Đình, Hà Nội", text(screen, R.id.address));
        assertTrue(MoneyScreens.texts(screen).contains("1 Kim Mã, Ba Đình, Hà Nội"));
    }

    @Test
    public void closingThePasswordDialogAtCounterLeavesNoProgressShowing() throws Exception {
        SingleFragmentActivity screen = amount("50,000");
        AppHost.await(() -> ((RecyclerView) screen.findViewById(R.id.LinkedlistView)).getAdapter() != null);
        click(screen.findViewById(R.id.diem_giao_dich));
        AppHost.await(() -> text(screen, R.id.tong_tien).equals("52,200"));
        click(screen.findViewById(R.id.thuc_hien));
        // The close button is on the password dialog, which is the latest dialog shown.
        click(latestDialog().findViewById(R.id.vClose));

        // Every dialog shown during the test must be hidden by now; a MaterialDialog's title names
        // it in the failure message.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof MaterialDialog ? ((MaterialDialog) shown).getTitleView().getText().toString()
                    : shown.toString(), shown.isShowing());
        }
    }

    @Test
    public void amountUnderTenThousandStaysOnTheAmountScreen() throws Exception {
        // 9,000 is under the 10,000 floor.
        SingleFragmentActivity screen = amount("9,000");

        assertEquals("Số tiền rút phải lớn hơn 10.000 VND",
                ((TextInputLayout) screen.findViewById(R.id.ip_so_tien)).getError().toString());
        // The amount screen stays in place, so no further step has started.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.container) instanceof CashOutFragment);
    }
}
