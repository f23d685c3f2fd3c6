/*
 * Checks the carrier helper screens opened from the home's drawer, each of which turns typed input
 * into an SMS to a service number or a USSD code for the dialer. Each test launches the home into
 * the home field, opens a helper and taps its RippleView through ToolScreens.tap, then reads the
 * next started activity. expectSms checks the sms: address and the sms_body extra, and expectDial
 * checks the dial action and the code. setUp installs an SMS app and a dialer and selects the
 * Viettel carrier, and one test switches to Vina to see a helper refuse.
 */
package com.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.HistoryDao;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CarrierToolsTest {
    private StandInServer server;
    /**
     * Set by each test through ToolScreens.launch. The open helper reads it, so it must be set
     * before any helper is opened.
     */
    private MainActivity2 home;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        ToolScreens.installSmsAndDialer();
        ToolScreens.carrier("VIETTEL", true);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Each SMS or USSD helper builds its command from the input and hands it to the SMS app or dialer. */
    @Test
    public void helpersHandTheirCommandsToSmsAndDialer() throws Exception {
        // The carrier's SMS that the call and SMS log sync put in the history names the data package.
        AppUsageInfo sms = new AppUsageInfo();
        sms.setTimestamp(System.currentTimeMillis());
        sms.setLabel("191");
        sms.setAppType(3);
        sms.setSummary("Quy khach dang su dung goi MI30, dung luong con lai 120MB");
        HistoryDao history = new HistoryDao(RuntimeEnvironment.getApplication());
        history.open();
        // The row must be in history before the 3G check screen opens, since that screen looks for
        // the package in it.
        history.insertRecord(sms);

        home = ToolScreens.launch();
        SingleFragmentActivity menu = ToolScreens.openDrawerLink(home, R.string.menu_vas_menu);
        ToolScreens.tap((RippleView) menu.findViewById(R.id.ripple_popular_vas));
        // The popular-services screen opens from the menu, and its button sends TC to 1228.
        expectSms(tapIn(AppHost.next(menu, SingleFragmentActivity.class), R.id.ripple_view), "1228", "TC");
        ToolScreens.tap((RippleView) menu.findViewById(R.id.ripple_check_reg_info));
        SingleFragmentActivity check3g = AppHost.next(menu, SingleFragmentActivity.class);
        // The package is found in the SMS history in the background.
        AppHost.await(() -> ((TextView) check3g.findViewById(R.id.package3G)).getText().length() > 0);
        // The 200 Mb here differs from the 120MB left that the SMS quotes, so the figures shown
        // are not the SMS's remaining amount.
        assertEquals("Bạn đang sử dụng gói MI30. Giá cước hàng tháng 30,000 VND, dung lượng 200 Mb",
                ((TextView) check3g.findViewById(R.id.package3G)).getText().toString());
        expectSms(tapIn(check3g, R.id.ripple_view), "191", "KTMI");
        // The second button on the same screen dials *102# instead of sending an SMS.
        expectDial(tapIn(check3g, R.id.ripple_view2), "*102#");

        expectDial(tapIn(open(R.string.menu_cash_advance), R.id.action), "*911#");

        SingleFragmentActivity callMeBack = open(R.string.menu_call_me_back);
        type(callMeBack, R.id.number, "0987654321");
        type(callMeBack, R.id.name, "Lan");
        // The number and then the name, joined by one space, go to 9119.
        expectSms(tapIn(callMeBack, R.id.ripple_view), "9119", "0987654321 Lan");

        SingleFragmentActivity rechargeMe = open(R.string.menu_recharge_me);
        type(rechargeMe, R.id.number, "0987654321");
        type(rechargeMe, R.id.money, "20000");
        // CT, the number and the amount as typed go to 5858.
        expectSms(tapIn(rechargeMe, R.id.action), "5858", "CT 0987654321 20000");

        expectSms(tapIn(open(R.string.menu_subscription_info), R.id.ripple_view), "1414", "TTTB");

        SingleFragmentActivity vcb = open(R.string.menu_vcb_topup);
        type(vcb, R.id.number, "0987654321");
        TextView amount = vcb.findViewById(R.id.money);
        // The amount field opens its picker on a touch, not a click, so a raw ACTION_DOWN at (1,
        // 1) is dispatched.
        amount.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        MaterialDialog amounts = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The first amount reads 30.000 in the field but goes into the SMS as 30n.
        amounts.setSelectedIndex(0);
        amounts.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // Waits for the dialog to close and for the amount to land in the field before sending.
        AppHost.await(() -> !amounts.isShowing() && "30.000".contentEquals(amount.getText()));
        expectSms(tapIn(vcb, R.id.action), "8170", "VCB nap 0987654321 30n");
    }

    /** Without a number, call-me-back and recharge-me send nothing. */
    @Test
    public void nothingSentWithoutANumber() throws Exception {
        home = ToolScreens.launch();
        // No started activity means the empty number stopped both helpers before any SMS intent
        // was built.
        assertNull(shadowOf(tapIn(open(R.string.menu_call_me_back), R.id.ripple_view)).getNextStartedActivity());
        assertNull(shadowOf(tapIn(open(R.string.menu_recharge_me), R.id.action)).getNextStartedActivity());
    }

    /** A carrier without the service: the helper says so and its button stays off. */
    @Test
    public void unsupportedCarrierIsToldSo() throws Exception {
        // Overrides the Viettel carrier set in setUp before the home is launched.
        ToolScreens.carrier("VINA", true);
        home = ToolScreens.launch();
        SingleFragmentActivity rechargeMe = open(R.string.menu_recharge_me);
        assertEquals("Dịch vụ này không hỗ trợ gói cước bạn đang sử dụng",
                ((TextView) rechargeMe.findViewById(R.id.guide)).getText().toString());
        // The action button is disabled, so no SMS can be sent from this screen.
        assertFalse(rechargeMe.findViewById(R.id.action).isEnabled());
    }

    private SingleFragmentActivity open(int drawerLabel) throws InterruptedException {
        return ToolScreens.openDrawerLink(home, drawerLabel);
    }

    /**
     * Returns the screen so the tap can be passed straight into expectSms or expectDial.
     */
    private static Activity tapIn(Activity screen, int ripple) throws InterruptedException {
        ToolScreens.tap((RippleView) screen.findViewById(ripple));
        return screen;
    }

    private static void type(Activity screen, int field, String text) {
        ((TextView) screen.findViewById(field)).setText(text);
    }

    private static void expectSms(Activity screen, String number, String body) {
        Intent sms = shadowOf(screen).getNextStartedActivity();
        // The number is the whole data after sms:, as in sms:5858, and the body is in sms_body.
        assertEquals("sms:" + number, sms.getData().toString());
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    private static void expectDial(Activity screen, String code) {
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Only the scheme-specific part is compared, as in *102#, so the data's scheme is left
        // unchecked.
        assertEquals(code, dial.getData().getSchemeSpecificPart());
    }
}
