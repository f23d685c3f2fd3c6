package com.renrelin.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renrelin.AppHost;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PostpaidTopupTest {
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
    public void billReminderPushOpensPostpaidWithBillCheckAndOrder() throws Exception {
        StandInServer.Account account = TopupHost.walletUser(server, 500_000);
        // Registers a dialer for tel and an SMS app for sms on the device, the two kinds of intent
        // the bill-check rows are expected to start below.
        TopupHost.installApp("com.example.phone", Intent.ACTION_DIAL, "tel");
        TopupHost.installApp("com.example.sms", Intent.ACTION_VIEW, "sms");
        // tapPush posts the push through the messaging service and builds the activity its
        // notification would open, failing unless that activity is a SingleFragmentActivity.
        SingleFragmentActivity postpaid = TopupHost.tapPush(SingleFragmentActivity.class, "type", "REMIND_PAYMENT",
                "message", "Cước trả sau tháng này đã có", "link", "renrelin://com.renrelin.card.postpaid");
        assertTrue(postpaid.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PostpaidTopupFragment);

        postpaid.findViewById(R.id.postpaid_query).performClick();
        View query = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        query.findViewById(R.id.viettel).performClick();
        Intent dial = shadowOf(postpaid).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The # in the dialed code appears percent-encoded as %23 in the data string.
        assertEquals("tel:*199%23", dial.getDataString());
        query.findViewById(R.id.vina).performClick();
        Intent sms = shadowOf(postpaid).getNextStartedActivity();
        assertEquals("sms:9889", sms.getDataString());
        assertEquals("CUOC", sms.getStringExtra("sms_body"));
        ShadowDialog.getLatestDialog().dismiss();

        ((EditText) postpaid.findViewById(R.id.value)).setText("200");
        postpaid.findViewById(R.id.get_price).performClick();
        // The price arrives only after get_price is answered, so the test polls until the amount
        // shows 192,000 for the 200,000 top-up entered as 200.
        AppHost.await(() -> "192,000 VNĐ".equals(((TextView) postpaid.findViewById(R.id.amount)).getText().toString()));
        assertEquals("192,000 VNĐ", ((TextView) postpaid.findViewById(R.id.amount)).getText().toString());
        ((EditText) postpaid.findViewById(R.id.number)).setText("0912345678");
        ((EditText) postpaid.findViewById(R.id.password)).setText(TopupHost.PASSWORD);
        postpaid.findViewById(R.id.submit).performClick();
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The confirm text gives the face value 200,000, not the 192,000 charged, with the number
        // grouped as 4-3-3 digits.
        assertEquals("Nạp trả sau 200,000 cho SĐT trả sau 0912-345-678", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.await(() -> "Đơn hàng!".equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));

        assertEquals("Đơn hàng!", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        // Only the discounted price leaves the wallet: 500,000 - 192,000 = 308,000.
        assertEquals(308_000, account.balance);
    }
}
