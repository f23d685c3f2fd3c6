package com.renrelin.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.renrelin.AppHost;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.UserInfoStore;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PrepaidTopupTest {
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
    public void topUpFromHomeBannerChargesWallet() throws Exception {
        StandInServer.Account account = TopupHost.walletUser(server, 500_000);
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The home banner is filled in asynchronously, so the test waits until a shown view
        // carries its title before looking it up.
        AppHost.await(() -> TopupHost.withText(TopupHost.content(home), "Nạp tiền điện thoại qua ví") != null);
        // The banner's title and its more link share a parent, so the link is found through the
        // title's parent.
        View banner = TopupHost.withText(TopupHost.content(home), "Nạp tiền điện thoại qua ví");
        ((View) banner.getParent()).findViewById(R.id.txtMore).performClick();

        SingleFragmentActivity topup = TopupHost.next(home, SingleFragmentActivity.class);
        ((EditText) topup.findViewById(R.id.number)).setText("0987654321");
        // Typing the number sets off carrier lookup and pricing; for a 100,000 fast top-up the
        // expected price is 98,000 with a 2% discount.
        AppHost.await(() -> "98,000đ".equals(((TextView) topup.findViewById(R.id.amount)).getText().toString()));
        assertEquals("98,000đ", ((TextView) topup.findViewById(R.id.amount)).getText().toString());
        assertEquals("Giảm 2%", ((TextView) topup.findViewById(R.id.discount)).getText().toString());
        ((RadioGroup) topup.findViewById(R.id.subs_type)).check(R.id.prepaid);
        // RippleView buttons are pressed with TopupHost.tap, which sends a touch down and up and
        // then draws the ripple frames until the view reports the click.
        TopupHost.tap((RippleView) topup.findViewById(R.id.action));

        // Tapping action starts a new SingleFragmentActivity that holds the confirm step;
        // TopupHost.next waits for that start and builds the screen.
        SingleFragmentActivity confirm = TopupHost.next(topup, SingleFragmentActivity.class);
        ((EditText) confirm.findViewById(R.id.password)).setText(TopupHost.PASSWORD);
        TopupHost.tap((RippleView) confirm.findViewById(R.id.action));

        // Success shows in a dialog once the server replies, so the test waits for it before
        // reading the dialog's texts.
        AppHost.await(() -> WalletScreens.dialogShows("Yêu cầu nạp thẻ thành công!"));
        List<String> result = AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(result.toString(), result.contains("Yêu cầu nạp thẻ thành công!"));
        // 500,000 - 98,000 = 402,000, so the discounted price is what leaves the wallet.
        assertEquals(402_000, account.balance);
    }

    /** Confirms a 100,000 fast top-up for the number with the password; returns the confirm screen. */
    private SingleFragmentActivity confirmTopup(String password) throws Exception {
        // The helper only taps confirm and returns; each caller awaits its own outcome on the
        // returned screen.
        SingleFragmentActivity topup = TopupHost.open(TopupRequestFragment.class);
        ((EditText) topup.findViewById(R.id.number)).setText("0987654321");
        ((RadioGroup) topup.findViewById(R.id.subs_type)).check(R.id.prepaid);
        // Waits until pricing has produced 98,000 before tapping action.
        AppHost.await(() -> "98,000đ".equals(((TextView) topup.findViewById(R.id.amount)).getText().toString()));
        TopupHost.tap((RippleView) topup.findViewById(R.id.action));
        SingleFragmentActivity confirm = TopupHost.next(topup, SingleFragmentActivity.class);
        ((EditText) confirm.findViewById(R.id.password)).setText(password);
        TopupHost.tap((RippleView) confirm.findViewById(R.id.action));
        return confirm;
    }

    @Test
    public void shortWalletIsNotChargedAndOpensDepositForTheRest() throws Exception {
        StandInServer.Account account = TopupHost.walletUser(server, 50_000);
        SingleFragmentActivity confirm = confirmTopup(TopupHost.PASSWORD);

        // With 50,000 in the wallet against a 98,000 price, the app starts another screen instead
        // of charging, and the test waits for that start.
        AppHost.await(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        Intent deposit = shadowOf(confirm).getNextStartedActivity();
        assertEquals(DepositFragment.class.getName(), deposit.getStringExtra("fragment"));
        // The deposit asks only for the shortfall: 98,000 - 50,000 = 48,000.
        assertEquals(48_000, deposit.getIntExtra("amount", 0));
        // The balance is untouched, so nothing was charged for the refused top-up.
        assertEquals(50_000, account.balance);
    }

    @Test
    public void wrongPasswordIsRefusedAndOffersReset() throws Exception {
        StandInServer.Account account = TopupHost.walletUser(server, 500_000);
        SingleFragmentActivity confirm = confirmTopup("wrong");

        // The refusal text appears on the confirm screen itself, the reset-password link is made
        // visible, and the balance stays at 500,000.
        AppHost.await(() -> AppHost.visibleTexts(TopupHost.content(confirm)).contains("Mật khẩu không đúng"));
        assertTrue(AppHost.visibleTexts(TopupHost.content(confirm)).contains("Mật khẩu không đúng"));
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.reset_password).getVisibility());
        assertEquals(500_000, account.balance);
    }

    @Test
    public void priceFollowsTypeAndCarrier() throws Exception {
        TopupHost.walletUser(server, 500_000);
        SingleFragmentActivity topup = TopupHost.open(TopupRequestFragment.class);
        // The type rows load asynchronously; clicking the row's parent selects the promotional
        // type.
        AppHost.await(() -> TopupHost.withText(TopupHost.content(topup), "Nạp vào KM") != null);
        ((View) TopupHost.withText(TopupHost.content(topup), "Nạp vào KM").getParent()).performClick();

        ((EditText) topup.findViewById(R.id.number)).setText("0921234567");
        // For a number the app assigns to Vietnamobile, this type is refused with a message and
        // the action is disabled.
        assertEquals("Vietnamobile chưa hỗ trợ nạp vào khuyến mại", ((TextView) topup.findViewById(R.id.message)).getText().toString());
        assertFalse(topup.findViewById(R.id.action).isEnabled());

        ((EditText) topup.findViewById(R.id.number)).setText("0987654321");
        // Switching to a number on a supported carrier prices it for this type at 97,000 with 3%
        // off, against 98,000 and 2% for the fast type.
        assertEquals("97,000đ", ((TextView) topup.findViewById(R.id.amount)).getText().toString());
        assertEquals("Giảm 3%", ((TextView) topup.findViewById(R.id.discount)).getText().toString());
        assertTrue(topup.findViewById(R.id.action).isEnabled());
    }

    @Test
    public void slowTopupIsPricedFirstAndChargedAsSchedule() throws Exception {
        StandInServer.Account account = TopupHost.walletUser(server, 500_000);
        SingleFragmentActivity topup = TopupHost.open(TopupRequestFragment.class);
        // Selects the slow type; its price for the same number is 95,000.
        AppHost.await(() -> TopupHost.withText(TopupHost.content(topup), "Nạp chậm") != null);
        ((View) TopupHost.withText(TopupHost.content(topup), "Nạp chậm").getParent()).performClick();
        ((EditText) topup.findViewById(R.id.number)).setText("0987654321");
        assertEquals("95,000đ", ((TextView) topup.findViewById(R.id.amount)).getText().toString());
        ((RadioGroup) topup.findViewById(R.id.subs_type)).check(R.id.prepaid);
        TopupHost.tap((RippleView) topup.findViewById(R.id.action));

        SingleFragmentActivity confirm = TopupHost.next(topup, SingleFragmentActivity.class);
        // The confirm screen shows a deadline of two-digit hour:minute followed by day/month.
        assertTrue(((TextView) confirm.findViewById(R.id.txt_time)).getText().toString().matches("Trước \\d\\d:\\d\\d \\d\\d/\\d\\d"));
        ((EditText) confirm.findViewById(R.id.password)).setText(TopupHost.PASSWORD);
        TopupHost.tap((RippleView) confirm.findViewById(R.id.action));

        // The schedule result dialog carries a line that starts with the deadline label, and the
        // test waits for it.
        AppHost.await(() -> AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).stream()
                .anyMatch(text -> text.startsWith("Thời gian nạp trước: ")));
        List<String> result = AppHost.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(result.toString(), result.stream().anyMatch(text -> text.startsWith("Thời gian nạp trước: ")));
        // The wallet is charged at the slow price: 500,000 - 95,000 = 405,000.
        assertEquals(405_000, account.balance);
    }

    @Test
    public void numberComesFromContactsOrRecentCalls() throws Exception {
        TopupHost.walletUser(server, 500_000);
        // DeviceBook.install supplies the device data that DeviceBook.contact() and CALLER_NAME
        // below refer to.
        DeviceBook.install();
        SingleFragmentActivity topup = TopupHost.open(TopupRequestFragment.class);
        EditText number = topup.findViewById(R.id.number);

        topup.findViewById(R.id.pick_contact).performClick();
        // The contact picker is started for a result; the test answers it with RESULT_OK and the
        // contact's URI, as the system picker would.
        ShadowActivity.IntentForResult pick = shadowOf(topup).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(topup).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(DeviceBook.contact()));
        // Reading the picked contact and naming its carrier finish later, so the test waits for
        // the carrier label.
        AppHost.await(() -> "Vinaphone".equals(((TextView) topup.findViewById(R.id.telco)).getText().toString()));
        assertEquals("0912-345-678", number.getText().toString());
        assertEquals("Vinaphone", ((TextView) topup.findViewById(R.id.telco)).getText().toString());

        topup.findViewById(R.id.recent_call).performClick();
        // The recent-calls dialog fills its list asynchronously; the wait ends once its first row
        // shows the caller's name.
        AppHost.await(() -> AppHost.visibleTexts(((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView().getChildAt(0))
                .contains(DeviceBook.CALLER_NAME));
        RecyclerView calls = ((MaterialDialog) ShadowDialog.getLatestDialog()).getRecyclerView();
        List<String> call = AppHost.visibleTexts(calls.getChildAt(0));
        assertTrue(call.toString(), call.contains(DeviceBook.CALLER_NAME));
        // Clicking the row fills in the number grouped 4-3-3 and detects the carrier again.
        calls.getChildAt(0).performClick();
        assertEquals("0901-234-567", number.getText().toString());
        assertEquals("Mobifone", ((TextView) topup.findViewById(R.id.telco)).getText().toString());
    }

    @Test
    public void recentNumbersKeepAContactNamedWithAnApostrophe() throws Exception {
        TopupHost.walletUser(server, 500_000);
        DeviceBook.install();
        SingleFragmentActivity topup = TopupHost.open(TopupRequestFragment.class);
        // Picks the contact as above, so the first top-up goes to 0912-345-678 under the contact's
        // name.
        topup.findViewById(R.id.pick_contact).performClick();
        shadowOf(topup).receiveResult(shadowOf(topup).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(DeviceBook.contact()));
        ((RadioGroup) topup.findViewById(R.id.subs_type)).check(R.id.prepaid);
        AppHost.await(() -> "98,000đ".equals(((TextView) topup.findViewById(R.id.amount)).getText().toString()));
        // First top-up, for the picked contact.
        TopupHost.tap((RippleView) topup.findViewById(R.id.action));
        ((EditText) topup.findViewById(R.id.number)).setText("0901234567");
        // Second top-up from the same screen with a typed number; the expected list puts it first
        // with an empty name, while the earlier entry keeps the name that contains an apostrophe.
        TopupHost.tap((RippleView) topup.findViewById(R.id.action));

        // read back as the app reads them when it starts again
        assertEquals("[0901-234-567 , 0912-345-678 O'Brien]",
                UserInfoStore.loadUserInfo(topup).getRecentAccounts().toString());
    }
}
