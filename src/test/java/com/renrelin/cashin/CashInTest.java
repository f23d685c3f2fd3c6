/*
 * Cash-in from a linked bank account into a wallet that starts at 50,000. The test links a VCB
 * account on the server and enters 200,000 on the home screen's cash-in screen. It picks the
 * masked card and checks the amount, fee, VAT, total and bank code on the fee screen. It then
 * confirms with the OTP from the server and expects the success dialog and a balance of 250,000.
 */
package com.renrelin.cashin;

import static com.renrelin.MoneyScreens.click;
import static com.renrelin.MoneyScreens.enter;
import static com.renrelin.MoneyScreens.latestDialog;
import static com.renrelin.MoneyScreens.newDialog;
import static com.renrelin.MoneyScreens.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrelin.AppHost;
import com.renrelin.MoneyScreens;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.standin.MoneyApi;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Cash-in from a linked bank: amount, card, fee, OTP. */
@RunWith(RobolectricTestRunner.class)
public class CashInTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    @Test
    public void cashInFromLinkedBankRaisesTheWalletAfterOtp() throws Exception {
        StandInServer.Account me = MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 50000);
        // Linking on the server gives the card list one entry to pick.
        MoneyApi.of(server).link(me, "VCB", "NGUYEN VAN AN", "0011223344");

        SingleFragmentActivity screen = MoneyScreens.openFromHome(R.id.naptien, SingleFragmentActivity.class);
        ((EditText) screen.findViewById(R.id.so_tien)).setText("200000");
        click(screen.findViewById(R.id.xac_nhan));
        AppHost.await(() -> ((RecyclerView) screen.findViewById(R.id.LinkedlistView)).getChildCount() > 0);

        RecyclerView cards = screen.findViewById(R.id.LinkedlistView);
        // The account number is masked down to its last four digits.
        assertEquals("XXXXXX3344", ((android.widget.TextView) cards.getChildAt(0).findViewById(R.id.account_number)).getText().toString());
        click(cards.getChildAt(0));
        // The fee screen loads after the pick, so the wait keys on its total.
        AppHost.await(() -> text(screen, R.id.total).equals("202,200 VND"));

        // the fee screen: 1% (at least 2,000) and a tenth of it as VAT, paid by the bank card
        assertEquals("200,000 VND", text(screen, R.id.amout));
        // 1% of 200,000 is 2,000, which is also the minimum; VAT is 200; the total is 202,200.
        assertEquals("2,000 VND", text(screen, R.id.fee));
        assertEquals("200 VND", text(screen, R.id.vat));
        assertEquals("202,200 VND", text(screen, R.id.total));
        assertEquals("VCB", text(screen, R.id.bank_code));
        // The dialog shown earlier is kept so the wait passes only once the OTP dialog has
        // appeared.
        Dialog earlier = latestDialog();
        click(screen.findViewById(R.id.cashin));
        AppHost.await(() -> newDialog(earlier));

        Dialog otp = latestDialog();
        assertEquals("Mã xác thực đã được gửi đến số điện thoại 0912345678", text(otp, R.id.txt_guide));
        enter(otp, R.id.dialog_otp, server.otpFor("0912345678"), R.id.button_otp);
        AppHost.await(() -> newDialog(otp));

        assertEquals("Nạp tiền vào ví thành công", ((MaterialDialog) latestDialog()).getContentView().getText().toString());
        // The wallet gains only the 200,000, going from 50,000 to 250,000, because the fee and VAT
        // are charged to the card.
        assertEquals(250000, me.balance);
    }
}
