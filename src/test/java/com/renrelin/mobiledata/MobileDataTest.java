/*
 * Exercises mobile data quota monitoring. Package settings are kept in UserInfo, and a
 * connectivity broadcast schedules or cancels the collection alarm. Each alarm firing samples
 * ShadowTrafficStats into the usage table, and the samples raise the 90% and exceeded
 * notifications. The first test sets the package up through the UI, while the others write
 * UserInfo directly with monitor. connect waits until the alarm state matches the network type,
 * and sample waits until the latest usage row holds the bytes just set.
 */
package com.renrelin.mobiledata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.UserInfo;
import com.renrelin.data.UsageDao;
import com.renrelin.data.UsageRecord;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.ToolScreens;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MobileDataTest {
    /**
     * Bytes in one mebibyte: 1,048,576.
     */
    private static final int MB = 1024 * 1024;
    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** From the drawer: the monitored package is set up, mobile data connects, usage is sampled. */
    @Test
    public void quotaWarningAfterPackageSetUp() throws Exception {
        MainActivity2 home = ToolScreens.launch();
        SingleFragmentActivity usage = ToolScreens.openDrawerLink(home, R.string.menu_data_usage);
        // The settings menu item starts the settings screen for a result. That intent is launched
        // by hand with ToolScreens.start.
        shadowOf(usage).clickMenuItem(R.id.setting);
        SingleFragmentActivity settings = (SingleFragmentActivity) ToolScreens.start(
                shadowOf(usage).getNextStartedActivityForResult().intent);

        // The package chooser opens by itself with the server's list; MI10 has 50 MB.
        AppHost.await(() -> ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null);
        GridView packages = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.gridview);
        // Picking the first package fills package3g with VIETTEL:MI10.
        shadowOf(packages).performItemClick(0);
        assertEquals("VIETTEL:MI10", ((TextView) settings.findViewById(R.id.package3g)).getText().toString());
        // The start time picker is confirmed with its positive button, then awaited until
        // dismissed so the next step sees it closed.
        settings.findViewById(R.id.start_time).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
        ((EditText) settings.findViewById(R.id.interval)).setText("15");
        settings.findViewById(R.id.submit).performClick();
        // Submitting the settings finishes the screen.
        assertTrue(settings.isFinishing());

        // Mobile data connects: the collection alarm is set every 15 minutes.
        ShadowTrafficStats.setMobileRxBytes(5 * MB);
        ShadowTrafficStats.setMobileTxBytes(MB);
        connect(ConnectivityManager.TYPE_MOBILE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        assertEquals(15 * 60 * 1000L, alarm.interval);

        // The usage row keeps its start in whole seconds, and only rows starting at or after the
        // period's start count in the total: the baseline is taken once that second has passed.
        AppHost.await(() -> Calendar.getInstance().getTimeInMillis() / 1000 * 1000
                >= ApplicationController.getInstance().getUserInfo().getStartTime());
        alarm.operation.send();           // the first sample only sets the baseline
        AppHost.await(() -> lastSampledReceived() == 5 * MB);
        ShadowTrafficStats.setMobileRxBytes(45 * MB);
        ShadowTrafficStats.setMobileTxBytes(7 * MB);
        // Since the baseline, received grew by 45 − 5 = 40 MB and sent by 7 − 1 = 6 MB, 46 MB in
        // total. That is 92% of 50 MB, which is also the total the detail screen shows.
        alarm.operation.send();           // 40 + 6 MB since then: over 90% of 50 MB
        AppHost.await(() -> lastSampledReceived() == 45 * MB);

        Notification warning = latestNotification();
        assertEquals("Bạn sắp sử dụng hết dung lượng tốc độ cao của gói đăng ký",
                warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The warning's content intent opens the usage detail screen.
        SingleFragmentActivity detail = (SingleFragmentActivity) ToolScreens.start(shadowOf(warning.contentIntent).getSavedIntent());
        assertEquals("Tổng lưu lượng = 46.0 MB", ((TextView) detail.findViewById(R.id.totalperiod)).getText().toString());
    }

    /** The full quota: the exceeded notice shows once in a period, and the 90% notice not after it. */
    @Test
    public void exceededNoticeOncePerPeriod() throws Exception {
        // With a 10 MB quota, the baseline is 1 MB and the sample at 12 MB adds 11 MB, which is
        // over the full quota.
        monitor(10);
        connect(ConnectivityManager.TYPE_MOBILE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm();
        sample(alarm, MB);
        sample(alarm, 12 * MB);
        assertEquals("Bạn đã sử dụng hết dung lượng tốc độ cao của gói đăng ký",
                latestNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notice is posted on channel PAYPO_01, and that channel must exist in the
        // NotificationManager.
        assertEquals("PAYPO_01", latestNotification().getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("PAYPO_01"));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // 13 MB is still over the quota, yet neither the exceeded notice nor the 90% notice is
        // posted again.
        sample(alarm, 13 * MB);
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    /** On Wi-Fi one sample is taken and the mobile collection alarm is cancelled. */
    @Test
    public void wifiCancelsTheCollectionAlarm() throws Exception {
        monitor(10);
        connect(ConnectivityManager.TYPE_MOBILE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Connecting to mobile data leaves exactly one scheduled alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        connect(ConnectivityManager.TYPE_WIFI);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    /** The package as the settings screen keeps it: 30-day period from now, volume, 15-minute checks. */
    private void monitor(int volumeMb) {
        UserInfo info = ApplicationController.getInstance().getUserInfo();
        info.setData3gPackageId(1);
        info.setVolume(volumeMb);
        info.setPeriod(30);
        // The start is one second in the past, so rows sampled from now on fall inside the period.
        info.setStartTime(System.currentTimeMillis() - 1000);
        // The 30L literal keeps this in long arithmetic: 30 × 24 × 3600 × 1000 = 2,592,000,000,
        // which exceeds the int maximum of 2,147,483,647.
        info.setEndTime(System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
        info.setInterval(15);
    }

    private void connect(int type) throws InterruptedException {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is set before the broadcast, so the receiver sees the requested type
        // as connected.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // On mobile data the collection alarm is set; on Wi-Fi it is cancelled.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // For mobile data the test waits for a scheduled alarm; for any other type it waits until
        // none is left.
        AppHost.await(() -> alarms.getScheduledAlarms().isEmpty() == (type != ConnectivityManager.TYPE_MOBILE));
    }

    private void sample(ShadowAlarmManager.ScheduledAlarm alarm, int receivedBytes) throws Exception {
        ShadowTrafficStats.setMobileRxBytes(receivedBytes);
        alarm.operation.send();
        AppHost.await(() -> lastSampledReceived() == receivedBytes);
    }

    /** The received-bytes counter stored with the latest usage row: what the collection alarm sampled last. */
    private long lastSampledReceived() {
        UsageDao usage = new UsageDao(app);
        usage.open();
        UsageRecord latest = usage.getLatestUsage();
        // −1 stands for no row yet, and it never equals a byte count being awaited.
        return latest == null ? -1 : latest.getLastBootReceived();
    }

    private Notification latestNotification() {
        List<Notification> all = new ArrayList<>(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications());
        // Notifications are taken in the order the shadow lists them, and the last one is treated
        // as the latest.
        assertTrue(!all.isEmpty());
        return all.get(all.size() - 1);
    }
}
