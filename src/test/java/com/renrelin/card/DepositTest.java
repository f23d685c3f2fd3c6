package com.renrelin.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.Screens;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.standin.StandInServer;
import com.renrelin.util.Router;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Deposit to the wallet: by card on the smartlink page, or by bank transfer and its notice. */
@RunWith(RobolectricTestRunner.class)
public class DepositTest {
    private StandInServer server;
    /**
     * Account on the server whose balance and token the tests compare with what the app shows and
     * sends.
     */
    private StandInServer.Account account;
    /**
     * Home activity built through setup() before each test; deep links open from it and
     * Screens.next reads the activity it started.
     */
    private MainActivity2 home;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Logs in phone 0912345678 with a balance of 500,000, the figure the balance assertions
        // start from.
        account = Screens.loggedIn(server, "0912345678", "matkhau1", 500000);
        home = Robolectric.buildActivity(MainActivity2.class).setup().get();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    private SingleFragmentActivity depositScreen() throws Exception {
        // Opens the deposit screen through the Router with the same link form the app accepts;
        // Screens.next returns the activity that was started.
        Router.getInstance().openLink(home, "renrelin://com.renrelin.card.deposit");
        return Screens.next(home);
    }

    /** Picks the first bank of the shown list, types the amount and goes on. */
    private void chooseAndGo(SingleFragmentActivity deposit, String amount) throws Exception {
        RecyclerView banks = deposit.findViewById(R.id.bank_choice);
        // The bank list fills after loading, so the test waits until position 0 has a view holder
        // before clicking its logo.
        AppHost.await(() -> banks.findViewHolderForAdapterPosition(0) != null);
        banks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.logo).performClick();
        ((EditText) deposit.findViewById(R.id.amount_input).findViewById(R.id.amount)).setText(amount);
        // next checks for an amount and a bank before going on (see nextNeedsAnAmountAndABank).
        deposit.findViewById(R.id.next).performClick();
    }

    private SingleFragmentActivity smartlinkPage() throws Exception {
        SingleFragmentActivity deposit = depositScreen();
        // smartlink is chosen before the bank and amount, so next leads to the card payment page.
        deposit.findViewById(R.id.smartlink).performClick();
        chooseAndGo(deposit, "200000");
        assertEquals("3,300 đ", ((TextView) deposit.findViewById(R.id.fee)).getText().toString());
        // 203,300 is the 200,000 amount plus the 3,300 fee shown above.
        assertEquals("203,300 đ", ((TextView) deposit.findViewById(R.id.total)).getText().toString());
        return Screens.next(deposit);
    }

    /** What the WebView does with the deposit page: fetches it with the app's header and follows a form or link. */
    private String follow(ShadowWebView page, boolean pay) throws Exception {
        // Opens the URL the WebView last loaded and copies its extra headers, apptoken included,
        // so the server sees the app's own request.
        HttpURLConnection get = (HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection();
        for (Map.Entry<String, String> header : page.getLastAdditionalHttpHeaders().entrySet()) {
            get.setRequestProperty(header.getKey(), header.getValue());
        }
        String html;
        try (InputStream in = get.getInputStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Cancel path: returns the href of the link labelled Hủy without posting anything.
        if (!pay) return find(html, "<a href=\"([^\"]+)\">Hủy</a>");
        // The form action may be relative, so it is resolved against the loaded page's URL.
        URL base = new URL(page.getLastLoadedUrl());
        HttpURLConnection post = (HttpURLConnection) new URL(base, find(html, "action=\"([^\"]+)\"")).openConnection();
        // Redirects are not followed, so the 302's Location can be returned and handed to the
        // WebViewClient like a navigation.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Posts back the order value read from the page's order input together with a card
            // number; the reply must be a 302.
            out.write(("order=" + find(html, "name=\"order\" value=\"([^\"]+)\"") + "&card_number=9704").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        return post.getHeaderField("Location");
    }

    /**
     * Returns group 1 of the first match; if nothing matches, the assertion fails with the whole
     * page as its message.
     */
    private static String find(String html, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(html);
        assertTrue(html, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void cardDepositFromDeepLinkRaisesTheBalance() throws Exception {
        SingleFragmentActivity smartlink = smartlinkPage();
        WebView webView = smartlink.findViewById(R.id.webview);
        ShadowWebView page = shadowOf(webView);
        // The URL carries the amount, VCB (the bank at position 0, which chooseAndGo picks) and
        // v=2; the account's token travels in the apptoken header.
        assertEquals(server.walletUrl() + "transaction/deposit?amount=200000&bank=VCB&v=2", page.getLastLoadedUrl());
        assertEquals(account.token, page.getLastAdditionalHttpHeaders().get("apptoken"));

        String success = follow(page, true);
        // Handing the success redirect to shouldOverrideUrlLoading is how the app learns that the
        // payment finished.
        page.getWebViewClient().shouldOverrideUrlLoading(webView, success);

        // 500,000 + 200,000 = 700,000: the wallet is credited with the amount, not the 203,300
        // total that includes the fee.
        assertEquals(700000, account.balance);
        // After success the page starts the transaction history screen.
        Intent history = shadowOf(smartlink).getNextStartedActivity();
        assertEquals(TransactionFragment.class.getName(), history.getStringExtra("fragment"));
    }

    @Test
    public void cancelledCardDepositClosesThePageAndLeavesTheBalance() throws Exception {
        SingleFragmentActivity smartlink = smartlinkPage();
        WebView webView = smartlink.findViewById(R.id.webview);
        // Follows the cancel link without paying; the page must then finish and the balance stay
        // at 500,000.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, follow(shadowOf(webView), false));

        assertTrue(smartlink.isFinishing());
        assertEquals(500000, account.balance);
    }

    @Test
    public void chosenBankIsRememberedWithoutTouchingTheSession() throws Exception {
        User user = ApplicationController.getInstance().getAccount();
        // The refresh token is read before the deposit, to show that choosing a bank leaves the
        // session's tokens alone.
        String refreshToken = user.getRefreshToken();
        smartlinkPage();
        assertEquals(refreshToken, user.getRefreshToken());
        // The third argument is the delta of the double comparison.
        assertEquals(500000, user.getBalance(), 0);

        SingleFragmentActivity again = depositScreen();
        // A second visit opens with smartlink already checked, so the option chosen earlier is
        // kept between screens.
        assertEquals(R.id.smartlink, ((RadioGroup) again.findViewById(R.id.payment_options)).getCheckedRadioButtonId());
        ((EditText) again.findViewById(R.id.amount_input).findViewById(R.id.amount)).setText("100000");
        // With 100,000 typed, the fee shows 2,200 without the bank being chosen again.
        assertEquals("2,200 đ", ((TextView) again.findViewById(R.id.fee)).getText().toString());
    }

    @Test
    public void nextNeedsAnAmountAndABank() throws Exception {
        SingleFragmentActivity deposit = depositScreen();
        // With no amount, next sets an error on amount_input; with an amount but no bank it shows
        // bank_error, and no activity starts.
        deposit.findViewById(R.id.next).performClick();
        assertEquals("Hãy nhập số tiền", ((TextInputLayout) deposit.findViewById(R.id.amount_input)).getError().toString());

        ((EditText) deposit.findViewById(R.id.amount_input).findViewById(R.id.amount)).setText("100000");
        deposit.findViewById(R.id.next).performClick();
        assertEquals(View.VISIBLE, deposit.findViewById(R.id.bank_error).getVisibility());
        assertNull(shadowOf(deposit).getNextStartedActivity());
    }

    @Test
    public void bankTransferIsReportedFromTheTransferForm() throws Exception {
        // The transfer content names the phone the profile update stores (UpdateProfileFragment).
        ApplicationController.getInstance().getAccount().setNationality(account.phone);
        SingleFragmentActivity deposit = depositScreen();
        // Without the smartlink click, next leads to the transfer screen.
        chooseAndGo(deposit, "300000");
        SingleFragmentActivity transfer = Screens.next(deposit);
        assertEquals("0011000123456", ((TextView) transfer.findViewById(R.id.account_number)).getText().toString());
        // The transfer message is built from the nationality value set above, which holds the
        // phone.
        assertEquals("Nap vi 0912345678", ((TextView) transfer.findViewById(R.id.message)).getText().toString());

        transfer.findViewById(R.id.atm_form_submit).performClick();
        SingleFragmentActivity form = Screens.next(transfer);
        // The amount reaches the notice form as raw digits, without separators.
        assertEquals("300000", ((TextView) form.findViewById(R.id.amount)).getText().toString());
        form.findViewById(R.id.submit).performClick();
        // A submit without an account number sets an error on bank_input.
        assertTrue(((TextInputLayout) form.findViewById(R.id.bank_input)).isErrorEnabled());

        ((EditText) form.findViewById(R.id.account_number)).setText("0451000999888");
        form.findViewById(R.id.submit).performClick();
        // After the account number is typed, submit sends the notice; the test waits for the
        // dialog that confirms it.
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && Screens.dialogText().contains("Bạn vừa thông báo"));
        assertTrue(Screens.dialogText(), Screens.dialogText().contains("Bạn vừa thông báo"));
        // Once the notice has been sent, the submit button stays disabled.
        assertFalse(form.findViewById(R.id.submit).isEnabled());
    }
}
