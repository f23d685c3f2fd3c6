/*
 * Tests the data-usage monitor. It covers DataCheckingServices being restarted on boot and when
 * the service ends, and the flow from the drawer's plan screen through traffic sampling to the
 * notifications and the chart screen. Traffic comes from ShadowTrafficStats, whose byte counters
 * are set between samples. Time moves only when the main looper is idled, so the service's
 * one-minute sample runs inside idleFor. The plan and the checking flag live in UserInfoStore,
 * which the boot receiver reads to decide whether to start the service.
 */
package com.renrelin.dataAnalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.renrelin.AppHost;
import com.renrelin.R;
import com.renrelin.ToolScreens;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.UserInfoStore;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DataAnalyticsTest {
    /**
     * Bytes per megabyte, so counters set as multiples of MB appear as whole MB values.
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

    /** Data checking off, a reboot starts nothing; on, a reboot and the service's end both restart it. */
    @Test
    public void bootAndServiceEndRestartTheService() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receivers run on the main looper, where the broadcast is queued: nothing to wait for.
        shadowOf(Looper.getMainLooper()).idle();
        // With checking not yet turned on, the boot broadcast starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        DataPlanConfig plan = new DataPlanConfig();
        plan.cycleDays = 30;
        plan.dataLimit = 1000;
        // A 30-day cycle with a limit of 1000 is stored before checking is switched on, so the
        // plan is there when the boot receiver runs.
        UserInfoStore.setDataAnalyticsConfig(app, plan.toString());
        UserInfoStore.setDataChecking(true, app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals(DataCheckingServices.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // Destroying a created service must itself request a new start of the same service.
        Robolectric.buildService(DataCheckingServices.class).create().destroy();
        AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        assertEquals(DataCheckingServices.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** From the drawer: the plan cycle is saved, the service samples traffic, the chart screen sums it. */
    @Test
    public void cycleSavedThenUsageSampledAndShown() throws Exception {
        SingleFragmentActivity config = ToolScreens.openDrawerLink(ToolScreens.launch(), R.string.menu_data_analytics);
        ((EditText) config.findViewById(R.id.edt_cycle)).setText("30");
        ((EditText) config.findViewById(R.id.edt_limit)).setText("20");
        ((CheckBox) config.findViewById(R.id.cb_nof)).setChecked(true);
        config.findViewById(R.id.ll_date).performClick();
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // Day 1 of the current month becomes the cycle start, which the screen shows as 01/...
        picker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> ((TextView) config.findViewById(R.id.txt_start_date)).getText().toString().startsWith("01/"));
        ToolScreens.tap((RippleView) config.findViewById(R.id.action));
        // Saving closes the plan screen.
        assertTrue(config.isFinishing());

        // The service it started takes a first sample (checkpoints only), then one a minute later.
        ShadowTrafficStats.setMobileRxBytes(10 * MB);
        ShadowTrafficStats.setTotalRxBytes(30 * MB);
        // The service is built from the intent that the save started. Its first readings, 10 MB
        // mobile received and 30 MB total received, only serve as checkpoints.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<DataCheckingServices> service = Robolectric.buildService(DataCheckingServices.class, started)
                .create().startCommand(0, 1);
        // Mobile goes from 10 MB to 28 + 2 = 30 MB, so 20 MB is used. All traffic goes from 30 MB
        // to 78 + 2 = 80 MB, a rise of 50 MB, of which 50 - 20 = 30 MB counts as Wi-Fi.
        ShadowTrafficStats.setMobileRxBytes(28 * MB);
        ShadowTrafficStats.setMobileTxBytes(2 * MB);
        ShadowTrafficStats.setTotalRxBytes(78 * MB);
        ShadowTrafficStats.setTotalTxBytes(2 * MB);
        // Moving the looper clock forward 60 s runs the second sample.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(611));
        View ongoing = shadowOf(notifications).getNotification(611).contentView.apply(app, null);
        // Ongoing notification 611 shows the 20 MB mobile and 30 MB Wi-Fi deltas from the second
        // sample.
        assertEquals("20.0 MB", ((TextView) ongoing.findViewById(R.id.txt_data)).getText().toString());
        assertEquals("30.0 MB", ((TextView) ongoing.findViewById(R.id.txt_wifi)).getText().toString());
        Notification warning = shadowOf(notifications).getNotification(612);
        // Warning 612: 20.0 MB used against the 20 MB limit is 100.0%.
        assertTrue(warning.extras.getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Bạn đã dùng 20.0 MB( 100.0%)"));

        // The chart screen is the next activity started from the plan screen. Its mobile line
        // pairs the amount used with the limit typed as 20.
        SingleFragmentActivity chart = AppHost.next(config, SingleFragmentActivity.class);
        assertEquals("Dữ liệu di động: 20.0 MB / 20 MB", ((TextView) chart.findViewById(R.id.txt_data)).getText().toString());
        assertEquals("Wi-Fi: 30.0 MB", ((TextView) chart.findViewById(R.id.txt_wifi)).getText().toString());
        service.destroy();

        // Notifications turned off: the ongoing one goes.
        SingleFragmentActivity off = ToolScreens.openDrawerLink(ToolScreens.launch(), R.string.menu_data_analytics);
        ((CheckBox) off.findViewById(R.id.cb_nof)).setChecked(false);
        ToolScreens.tap((RippleView) off.findViewById(R.id.action));
        // Saving with the box unchecked cancels notification 611.
        assertNull(shadowOf(notifications).getNotification(611));
    }
}
