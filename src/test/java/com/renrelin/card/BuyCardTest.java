/*
 * Drives a card purchase end to end in Robolectric against the server from AppHost.start. A wallet
 * user opens the top-up and card screen from the home drawer, picks two 50K cards, confirms with
 * the password, then finds them in the card history and copies one code. The assertions check the
 * shown total, the success dialogs, the balance on the server's account object, the history row
 * and card list, and the clipboard. setUp starts a server before each test and tearDown stops that
 * same instance.
 */
package com.renrelin.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.renrelin.AppHost;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BuyCardTest {
    /**
     * Kept so tearDown can pass the same instance to AppHost.stop, and so the test can create its
     * account on it.
     */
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
    public void buyTwoCardsFromTheCardTabAndOpenThemInMyCards() throws Exception {
        // Account with 500,000 on the server; its balance field is read after the purchase to
        // check the debit.
        StandInServer.Account account = TopupHost.walletUser(server, 500_000);
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        TopupHost.openDrawerRow(home, "Nạp tiền và mua thẻ");
        TopupAndCardActivity tabs = TopupHost.next(home, TopupAndCardActivity.class);
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(1).select();
        // The fragment view is looked up inside the lambda on each poll, since it may not exist
        // until the tab is shown.
        AppHost.await(() -> TopupHost.withText(TopupHost.fragment(tabs, BuyCardFragment.class).getView(), "50K") != null);
        View buyCard = TopupHost.fragment(tabs, BuyCardFragment.class).getView();
        ((View) TopupHost.withText(buyCard, "50K").getParent()).performClick();
        buyCard.findViewById(R.id.btn_add).performClick();
        // Two 50K cards are 100,000 at face value; the expected total is 98,000, which is 2,000
        // below that.
        assertEquals("98,000 VND", ((TextView) buyCard.findViewById(R.id.txt_total)).getText().toString());
        TopupHost.tap((RippleView) buyCard.findViewById(R.id.action));

        // The confirm screen should already hold TopupHost.EMAIL, so only the password is typed.
        SingleFragmentActivity confirm = TopupHost.next(tabs, SingleFragmentActivity.class);
        assertEquals(TopupHost.EMAIL, ((EditText) confirm.findViewById(R.id.email)).getText().toString());
        ((EditText) confirm.findViewById(R.id.password)).setText(TopupHost.PASSWORD);
        TopupHost.tap((RippleView) confirm.findViewById(R.id.action));
        // Polls the latest dialog's view tree until the success text appears; the looper is then
        // idled past its countdown so the next dialog opens.
        AppHost.await(() -> AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Thành Công!"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the success alert's 3 s countdown
        // After the countdown the latest dialog is a MaterialDialog titled with the request-sent
        // text.
        AppHost.await(() -> "Đã gửi yêu cầu mua thẻ!".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        assertEquals("Đã gửi yêu cầu mua thẻ!", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // 500,000 − 98,000 = 402,000, so the account is charged the shown total, not the 100,000
        // face value.
        assertEquals(402_000, account.balance);

        // rl_card_store starts the card history in a new SingleFragmentActivity, taken from the
        // tabs activity.
        buyCard.findViewById(R.id.rl_card_store).performClick();
        SingleFragmentActivity myCards = TopupHost.next(tabs, SingleFragmentActivity.class);
        AppHost.await(() -> AppHost.visibleTexts(((ListView) myCards.findViewById(R.id.listView)).getChildAt(0)).contains("Xem thẻ"));
        List<String> row = AppHost.visibleTexts(((ListView) myCards.findViewById(R.id.listView)).getChildAt(0));
        // The row's texts are the assertion message, so a failure shows what the row held.
        assertTrue(row.toString(), row.contains("Thẻ: Viettel") && row.contains("Xem thẻ") && row.contains("Số lượng: 2"));
        ((ListView) myCards.findViewById(R.id.listView)).getChildAt(0).performClick();
        // Waits for three list entries and for the second child to be laid out, because position 1
        // is read and clicked below.
        AppHost.await(() -> ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getCount() == 3
                && ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).getChildAt(1) != null);
        ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals(3, cards.getCount());
        String code = ((CardInfo2) cards.getItemAtPosition(1)).getCode();
        // The card code is expected to have 13 characters.
        assertEquals(13, code.length());
        cards.performItemClick(cards.getChildAt(1), 1, 1);
        // The card click sets detailDialog asynchronously, so the test waits for it before using
        // its menu.
        AppHost.await(() -> TopupHost.fragment(myCards, CardRequestHistoryFragment.class).dialog.detailDialog != null);
        TopupHost.fragment(myCards, CardRequestHistoryFragment.class).dialog.detailDialog.getMenu()
                .performIdentifierAction(R.id.action_copy_code, 0);
        ClipboardManager clipboard = (ClipboardManager) myCards.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy action should put exactly the listed code on the clipboard.
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
