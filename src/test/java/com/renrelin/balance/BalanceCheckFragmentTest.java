/*
 * Tests the balance check, which dials carrier USSD codes and reads the replies through the app's
 * accessibility service, USSDResponseReceiver. The test fakes what the phone would do:
 * enableReader marks the service as on in secure settings, ussdReply hands the service a synthetic
 * AlertDialog event, and nextDial or nextDialAfterSync picks out the ACTION_CALL intents the check
 * starts. Each reply leads either to the next dial or to the result screen,
 * SingleFragmentActivity2, and to the balance stored through BalanceDao. Covered paths include the
 * drawer entry with its guide, the daily alarm's notification, a rotation under the hour picker, a
 * screen left before its sync ends, unreadable replies, and single-reply carriers.
 */
package com.renrelin.balance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.CostHost;
import com.renrelin.MainActivity2;
import com.renrelin.PhoneContent;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.SingleFragmentActivity2;
import com.renrelin.UserInfo;
import com.renrelin.UserInfoStore;
import com.renrelin.data.BalanceDao;
import com.renrelin.data.BalanceRecord;
import com.renrelin.standin.StandInServer;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BalanceCheckFragmentTest {
    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The last check is held in static fields, which activity teardown does not reset, so they
        // are cleared here; otherwise one test's last check could reach the next.
        BalanceCheckFragment.lastCheck = null;
        BalanceCheckFragment.hasLastCheck = false;
        server = AppHost.start();
        // PhoneContent is installed before any test records a call with PhoneContent.call.
        PhoneContent.install();
        app = RuntimeEnvironment.getApplication();
        UserInfo info = ApplicationController.getInstance().getUserInfo();
        // Carrier and package are stored as the first-run choice would store them; VIETTEL is the
        // two-reply case, with *101# then *102#.
        info.setMsisdn("VIETTEL");
        info.setPackageId(1);
        UserInfoStore.saveUserInfo(app, info);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** What the phone shows as a USSD reply: a dialog with its text and an OK button. */
    static void ussdReply(USSDResponseReceiver reader, String text) {
        // The node tree mimics a system AlertDialog, with a TextView holding the reply and an OK
        // button as its children.
        AccessibilityNodeInfo dialog = AccessibilityNodeInfo.obtain();
        dialog.setClassName("android.app.AlertDialog");
        AccessibilityNodeInfo message = AccessibilityNodeInfo.obtain();
        message.setClassName("android.widget.TextView");
        message.setText(text);
        AccessibilityNodeInfo ok = AccessibilityNodeInfo.obtain();
        ok.setClassName("android.widget.Button");
        ok.setText("OK");
        shadowOf(dialog).addChild(message);
        shadowOf(dialog).addChild(ok);
        // TYPE_WINDOW_STATE_CHANGED is the event a new dialog window raises; the event's class
        // name and source node point at the fake dialog.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setClassName("android.app.AlertDialog");
        shadowOf(event).setSourceNode(dialog);
        // The event goes straight to the service, without passing through the accessibility
        // framework.
        reader.onAccessibilityEvent(event);
    }

    static void enableReader(Context context) {
        // Both settings are written: accessibility switched on, and the service listed as
        // package/class, the form the enabled-services setting uses.
        Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "com.renrelin/com.renrelin.balance.USSDResponseReceiver");
    }

    /**
     * Drains started activities until one is an ACTION_CALL; anything started before it is
     * discarded, and an empty queue fails the test.
     */
    private Intent nextDial() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (Intent.ACTION_CALL.equals(intent.getAction())) return intent;
        }
        throw new AssertionError("nothing dialled");
    }

    private SingleFragmentActivity openFromDrawer() throws Exception {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The drawer is used only once cost_total has text, that is, once the home has loaded.
        AppHost.await(() -> ((TextView) home.findViewById(R.id.cost_total)).length() > 0);
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(home.findViewById(R.id.drawer), false);
        // The drawer was opened without animation (false), so the item can be clicked by its label
        // at once.
        CostHost.click(home.findViewById(R.id.menu_list), "Tự động kiểm tra tài khoản");
        return CostHost.open(home, SingleFragmentActivity.class);
    }

    @Test
    public void ussdBalanceCheckFromTheDrawerStoresTheBalancesAndShowsThem() throws Exception {
        // An outgoing 90 s call from a minute ago gives the call-log sync something to copy into
        // the history.
        PhoneContent.call("0912345678", CallLog.Calls.OUTGOING_TYPE, 90, System.currentTimeMillis() - 60000);
        SingleFragmentActivity check = openFromDrawer();

        // The guide first: the accessibility settings, with the guide overlay 2 s later.
        check.findViewById(R.id.allow_permission).performClick();
        // peek leaves the request in the queue; its intent is needed again below to deliver the
        // result.
        Intent settings = shadowOf(check).peekNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The guide overlay is scheduled as an alarm; sending its PendingIntent fires it now
        // instead of advancing the clock by 2 s.
        ShadowAlarmManager.ScheduledAlarm guide = alarms.getNextScheduledAlarm();
        guide.operation.send();
        AppHost.await(() -> CostHost.overlayTexts(app).contains("Chọn SampleWallet"));
        assertTrue(CostHost.overlayTexts(app), CostHost.overlayTexts(app).contains("Chọn SampleWallet"));

        // The reader is enabled before the settings screen returns, as if the user had switched it
        // on there. The result comes back as RESULT_CANCELED, and the check still goes on to dial.
        enableReader(app);
        shadowOf(check).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        // The call log is synced into the history, then *101# is dialled.
        Intent dial = nextDialAfterSync();
        // The # of the USSD code is percent-encoded in the tel: URI as %23.
        assertEquals("tel:*101%23", dial.getDataString());

        // The service is built by Robolectric and fed events directly, not bound by the system.
        USSDResponseReceiver reader = Robolectric.buildService(USSDResponseReceiver.class).create().get();
        ussdReply(reader, "TK goc: 50000 dong, han su dung 01/01/2030");
        // A readable reply to *101# makes the check dial *102# for the promotion balances.
        assertEquals("tel:*102%23", nextDial().getDataString());
        ussdReply(reader, "TK KM1: 2000 d, TK KM2: 500d");

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(SingleFragmentActivity2.class.getName(), shown.getComponent().getClassName());
        SingleFragmentActivity2 result = Robolectric.buildActivity(SingleFragmentActivity2.class, shown).setup().get();
        // Main 50,000; promotion 2,000 + 500 = 2,500; total 50,000 + 2,500 = 52,500 đ.
        assertEquals("50,000", ((TextView) result.findViewById(R.id.main_balance)).getText().toString());
        assertEquals("2,500", ((TextView) result.findViewById(R.id.promotion_balance)).getText().toString());
        assertEquals("52,500 đ", ((TextView) result.findViewById(R.id.milestone_total_balance)).getText().toString());
        BalanceDao dao = new BalanceDao(app);
        dao.open();
        // The check stores its reading as the milestone that the next daily check compares
        // against.
        BalanceRecord milestone = dao.loadMilestoneBalance();
        assertEquals(50000, milestone.getMainBalance());
        assertEquals(2500, milestone.getPromoBalance());
        // The daily check is scheduled.
        assertTrue(hasAlarmFor(alarms, AlarmReceiver.class));
    }

    /**
     * Waits until an ACTION_CALL is started, skipping other intents; the sync runs before
     * dialling, so the call may not be there at the first look. The one-element array lets the
     * lambda hand the intent out.
     */
    private Intent nextDialAfterSync() throws InterruptedException {
        final Intent[] dial = new Intent[1];
        AppHost.await(() -> {
            Intent intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && Intent.ACTION_CALL.equals(intent.getAction())) dial[0] = intent;
            return dial[0] != null;
        });
        return dial[0];
    }

    /**
     * Matches alarms by the explicit component of their saved intent; an alarm whose intent has no
     * component is skipped.
     */
    private static boolean hasAlarmFor(ShadowAlarmManager alarms, Class<?> receiver) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && receiver.getName().equals(intent.getComponent().getClassName())) return true;
        }
        return false;
    }

    /** The daily alarm's report notification, tapped: the check screen, which checks at once. */
    private SingleFragmentActivity2 openDailyReport() throws Exception {
        // The broadcast stands in for the daily alarm firing.
        app.sendBroadcast(new Intent(app, AlarmReceiver.class));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        AppHost.await(() -> !shadowOf(notifications).getAllNotifications().isEmpty());
        android.app.Notification report = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Báo cáo ngày", shadowOf(report).getContentText().toString());
        // Posted on the app's channel, which exists (Android 8+ drops a notification without one).
        assertEquals("PAYPO_01", report.getChannelId());
        assertNotNull(notifications.getNotificationChannel("PAYPO_01"));
        // The notification's tap target is rebuilt from the saved intent of its PendingIntent.
        Intent open = shadowOf(report.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(SingleFragmentActivity2.class, open).setup().get();
    }

    /**
     * The daily report checked against a milestone of `main` + `promo` đ, 2 h old, with a tracked
     * call since (Tomato, 90 s off-net: 2,685 đ); the result screen shown after the two replies.
     */
    private SingleFragmentActivity2 dailyCheckAgainst(int main, int promo, String mainReply, String promoReply) throws Exception {
        BalanceRecord milestone = new BalanceRecord();
        // Stored in seconds: (now − 7,200,000 ms) / 1000 is two hours ago.
        milestone.setTime((System.currentTimeMillis() - 7200000) / 1000);
        milestone.setMainBalance(main);
        milestone.setPromoBalance(promo);
        // Flagged as a milestone so that the check compares against it.
        milestone.setMilestone(1);
        BalanceDao dao = new BalanceDao(app);
        dao.open();
        dao.insertRecord(milestone);
        // The call is 30 minutes old, after the milestone, so it counts toward the tracked cost.
        PhoneContent.call("0912345678", CallLog.Calls.OUTGOING_TYPE, 90, System.currentTimeMillis() - 1800000);
        enableReader(app);

        openDailyReport();
        assertEquals("tel:*101%23", nextDialAfterSync().getDataString());
        USSDResponseReceiver reader = Robolectric.buildService(USSDResponseReceiver.class).create().get();
        ussdReply(reader, mainReply);
        // The second dial is only taken off the queue here; its code is checked in the drawer
        // test.
        nextDial();
        ussdReply(reader, promoReply);
        return Robolectric.buildActivity(SingleFragmentActivity2.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void dailyReportChecksAgainAgainstTheMilestoneAndTheTrackedCost() throws Exception {
        // Before: 50,000 + 2,500 = 52,500; after: 47,000 + 2,500 = 49,500, a drop of 3,000 đ.
        SingleFragmentActivity2 result = dailyCheckAgainst(50000, 2500, "TK goc: 47000 dong", "TK KM: 2500 d");
        // 3,000 đ went from the account; the tracked calls (Tomato, 90 s off-net) explain 2,685 đ.
        assertEquals(": 3,000", ((TextView) result.findViewById(R.id.long_delta)).getText().toString());
        assertEquals("Cước thực gọi (SampleWallet tự tính): 2,685",
                ((TextView) result.findViewById(R.id.long_whypay_spent)).getText().toString());
        // With 3,000 gone and only 2,685 tracked, the warning view must be shown.
        assertTrue(result.findViewById(R.id.warn).isShown());
    }

    @Test
    public void spentBarIsTheTrackedCostInTenthsOfTheMilestone() throws Exception {
        // Weights out of 10: 2,685 / 10,000 = 0.2685 gives 2 tenths, and the remainder gets 10 − 2
        // = 8.
        SingleFragmentActivity2 result = dailyCheckAgainst(10000, 0, "TK goc: 7000 dong", "TK KM: 0 d");
        // 2,685 đ of 10,000 đ: 2 tenths of the row, the rest 8.
        assertEquals(2f, ((LinearLayout.LayoutParams) result.findViewById(R.id.long_spent_bar).getLayoutParams()).weight, 0f);
        assertEquals(8f, ((LinearLayout.LayoutParams) result.findViewById(R.id.long_spent_bar_remain).getLayoutParams()).weight, 0f);
    }

    @Test
    public void milestoneOfNothingStillShowsTheCheck() throws Exception {
        // A zero milestone leaves no whole to take a share of; the current balance and the tracked
        // cost must still be shown.
        SingleFragmentActivity2 result = dailyCheckAgainst(0, 0, "TK goc: 5000 dong", "TK KM: 0 d");
        assertEquals("5,000 đ", ((TextView) result.findViewById(R.id.current_balance)).getText().toString());
        assertEquals("Cước thực gọi (SampleWallet tự tính): 2,685",
                ((TextView) result.findViewById(R.id.long_whypay_spent)).getText().toString());
    }

    private ActivityController<SingleFragmentActivity> openCheck() {
        Intent open = new Intent(app, SingleFragmentActivity.class).putExtra("fragment", BalanceCheckFragment.class.getName());
        return Robolectric.buildActivity(SingleFragmentActivity.class, open).setup();
    }

    @Test
    public void hourPickedAfterARotationIsSavedAndShown() throws Exception {
        // The picker is reached from the automatic-check setting; idling lets the dialog fragment
        // commit before the recreate.
        ActivityController<SingleFragmentActivity> check = openCheck();
        check.get().findViewById(R.id.auto_check_setting).performClick();
        check.get().findViewById(R.id.pick_hour).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate rebuilds the activity as a rotation would; the picker must come back by its tag
        // and still save to the new screen.
        check.recreate();

        DialogFragment picker = (DialogFragment) check.get().getSupportFragmentManager().findFragmentByTag("timePicker");
        TimePickerDialog dialog = (TimePickerDialog) picker.getDialog();
        dialog.updateTime(21, 45);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Stored as minutes after midnight: 21 * 60 + 45 = 1,305.
        assertEquals(21 * 60 + 45, ApplicationController.getInstance().getUserInfo().getBalanceCheckTime());
        assertEquals("21:45", ((TextView) check.get().findViewById(R.id.hour)).getText().toString());
    }

    @Test
    public void syncEndingAfterTheScreenIsLeftDialsNothing() throws Exception {
        // The sync runs in the background only once the screen is gone.
        List<Runnable> background = new ArrayList<>();
        // Background tasks are collected in a list instead of run, so the test decides when the
        // sync finishes.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        ActivityController<SingleFragmentActivity> check = openCheck();
        // reset starts the sync; the screen is then paused, stopped and destroyed before the task
        // runs.
        check.get().findViewById(R.id.reset).performClick();
        check.pause().stop().destroy();
        // The task runs only now, and idling delivers whatever it posts back to the main thread.
        background.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly one task was queued, so the run above was the sync.
        assertEquals(1, background.size());
        // No ACTION_CALL may follow, because the screen that would dial is gone.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_CALL, started.getAction());
        }
    }

    @Test
    public void unreadableReplyStoresNothingAndSaysSo() throws Exception {
        enableReader(app);
        openDailyReport();
        nextDialAfterSync();
        USSDResponseReceiver reader = Robolectric.buildService(USSDResponseReceiver.class).create().get();
        // A reply with no balance in it, given to both the first and the second dial.
        ussdReply(reader, "Yeu cau cua quy khach khong thuc hien duoc");
        nextDial();
        ussdReply(reader, "Yeu cau cua quy khach khong thuc hien duoc");

        Robolectric.buildActivity(SingleFragmentActivity2.class, shadowOf(app).getNextStartedActivity()).setup();
        // The result screen reports the failed lookup by toast.
        assertEquals("Có lỗi khi tra cứu số dư tài khoản. Vui lòng thử lại!", ShadowToast.getTextOfLatestToast());
        BalanceDao dao = new BalanceDao(app);
        dao.open();
        // An unreadable check writes no milestone.
        assertNull(dao.loadMilestoneBalance());
    }

    @Test
    public void mobifoneReplyHoldsBothBalancesInOneDialog() throws Exception {
        // Promotion is KM1 + KM2 = 4,000 + 1,500 = 5,500.
        BalanceRecord stored = checkInOneDialog("MOBI", "TKC:12000d, KM1: 4000d, KM2: 1500d, HSD 01/01/2030");
        assertEquals(12000, stored.getMainBalance());
        assertEquals(5500, stored.getPromoBalance());
    }

    @Test
    public void vinaphoneReplyHoldsBothBalancesInOneDialog() throws Exception {
        BalanceRecord stored = checkInOneDialog("VINA", "TK chinh=45000 VND, TK KM=12000 VND");
        assertEquals(45000, stored.getMainBalance());
        assertEquals(12000, stored.getPromoBalance());
    }

    /** The daily check on a carrier whose one USSD reply holds both balances; the balance it stores. */
    private BalanceRecord checkInOneDialog(String network, String reply) throws Exception {
        UserInfo info = ApplicationController.getInstance().getUserInfo();
        // Only the carrier changes; the package chosen in setUp stays.
        info.setMsisdn(network);
        UserInfoStore.saveUserInfo(app, info);
        enableReader(app);
        openDailyReport();
        nextDialAfterSync();

        ussdReply(Robolectric.buildService(USSDResponseReceiver.class).create().get(), reply);
        // After the one reply, the next started intent is already the result screen, with no
        // second dial before it.
        assertEquals(SingleFragmentActivity2.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        BalanceDao dao = new BalanceDao(app);
        dao.open();
        return dao.loadMilestoneBalance();
    }
}
