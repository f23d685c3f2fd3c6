package com.renrelin.linkcard;

import static com.renrelin.MoneyScreens.click;
import static com.renrelin.MoneyScreens.clickRow;
import static com.renrelin.MoneyScreens.enter;
import static com.renrelin.MoneyScreens.latestDialog;
import static com.renrelin.MoneyScreens.newDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renrelin.AppHost;
import com.renrelin.MoneyScreens;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.activity.BanksListActivity;
import com.renrelin.standin.MoneyApi;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Linking a bank account from the drawer (bank list, form, OTP) and unlinking it (password). */
@RunWith(RobolectricTestRunner.class)
public class LinkAccountFragmentTest {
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
    public void linkABankThenUnlinkIt() throws Exception {
        StandInServer.Account me = MoneyScreens.wallet(server, "0912345678", "Nguyễn Văn An", 0);
        ActivityController<SingleFragmentActivity> links = MoneyScreens.drawerLink("Liên kết ngân hàng", SingleFragmentActivity.class);
        click(links.get().findViewById(R.id.SelectBank));
        BanksListActivity banks = MoneyScreens.next(links.get(), BanksListActivity.class);
        // The link screen is paused and stopped while the bank list and form are in front. It is
        // restarted later so the list can show the new link.
        links.pause().stop();
        AppHost.await(() -> AppHost.visibleTexts(banks.findViewById(R.id.gridview)).contains("Techcombank"));
        clickRow(banks.findViewById(R.id.gridview), "Techcombank");

        SingleFragmentActivity form = MoneyScreens.next(banks, SingleFragmentActivity.class);
        ((TextView) form.findViewById(R.id.cardNumber)).setText("1900123456");
        ((TextView) form.findViewById(R.id.fullname)).setText("NGUYEN VAN AN");
        ((TextView) form.findViewById(R.id.card_cmnd)).setText("001090001234");
        ((TextView) form.findViewById(R.id.issueDate)).setText("01/02/2015");
        // The dialog showing before the submit is remembered, so newDialog can tell when the OTP
        // dialog replaces it.
        Dialog earlier = latestDialog();
        click(form.findViewById(R.id.tieptuc));
        AppHost.await(() -> newDialog(earlier));
        Dialog otp = latestDialog();
        enter(otp, R.id.dialog_otp, server.otpFor("0912345678"), R.id.button_otp);
        // A successful link both shows a result dialog and finishes the bank list screen.
        AppHost.await(() -> newDialog(otp) && banks.isFinishing());
        assertEquals("Liên kết tài khoản ngân hàng thành công", ((MaterialDialog) latestDialog()).getContentView().getText().toString());
        assertTrue(banks.isFinishing());
        // Only one link exists at this point, so the first value in the map is the new one.
        MoneyApi.Link link = MoneyApi.of(server).links.values().iterator().next();
        // The Techcombank pick is stored as bank code TCB, next to the typed account number and
        // holder name.
        assertEquals("TCB 1900123456 NGUYEN VAN AN", link.bankCode + " " + link.accountNumber + " " + link.holderName);

        // back on the list, the new link is shown and can be removed with the wallet password
        links.restart().start().resume();
        AppHost.await(() -> AppHost.visibleTexts(((RecyclerView) links.get().findViewById(R.id.listView)).getChildAt(0)).contains("XXXXXX3456"));
        RecyclerView list = links.get().findViewById(R.id.listView);
        // The row masks all but the last four digits: 1900123456 is shown as XXXXXX3456.
        assertEquals("[TCB, XXXXXX3456]", AppHost.visibleTexts(list.getChildAt(0)).toString());
        click(list.getChildAt(0).findViewById(R.id.remove_card));
        // The confirmation dialog's positive button leads on to the password dialog.
        click(((MaterialDialog) latestDialog()).getActionButton(DialogAction.POSITIVE));
        Dialog password = latestDialog();
        enter(password, R.id.dialog_password, "matkhau1", R.id.button_password);
        // The next dialog to appear carries the unlink result.
        AppHost.await(() -> newDialog(password));

        assertEquals("Hủy liên kết tài khoản ngân hàng thành công", ((MaterialDialog) latestDialog()).getContentView().getText().toString());
        assertTrue(MoneyApi.of(server).links.isEmpty());
    }
}
