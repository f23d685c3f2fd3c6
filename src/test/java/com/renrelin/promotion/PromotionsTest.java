package com.renrelin.promotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.google.android.material.tabs.TabLayout;
import com.renrelin.AppHost;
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

@RunWith(RobolectricTestRunner.class)
public class PromotionsTest {
    private StandInServer server;
    /**
     * Built with each test instance; the alarm and notification managers below are read from this
     * application context.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Sets the user's carrier before any screen launches, so the tab's reminder and query use
        // VIETTEL's promotion and command.
        ToolScreens.carrier("VIETTEL", true);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** The promotion tab lists the carriers' promotions; the user's one is kept and reminded of. */
    @Test
    public void promotionTabRemindsAndKeepsHistory() throws Exception {
        MainActivity2 home = ToolScreens.launch();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        // Promotions load asynchronously after the tab is selected. Waiting on the third row's
        // text ensures the list has arrived before the first row is read.
        AppHost.await(() -> ((TextView) home.findViewById(R.id.promotion3_shorttext)).getText().toString().equals("Ngày vàng +30%"));
        assertEquals("Nạp thẻ +20%", ((TextView) home.findViewById(R.id.promotion1_shorttext)).getText().toString());
        assertEquals("Ngày vàng +30%", ((TextView) home.findViewById(R.id.promotion3_shorttext)).getText().toString());

        // The reminder alarm of the VIETTEL promotion fires: its notification offers a top-up.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = null;
        ShadowAlarmManager.ScheduledAlarm badge = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm is told apart by the receiver class of the intent its PendingIntent
            // wraps, and alarms for other receivers are ignored. If no alarm matches, the variable
            // stays null and the asserts below fail.
            String receiver = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            if (AlarmReceiver.class.getName().equals(receiver)) {
                reminder = alarm;
            } else if (RemoveBadgerReceiver.class.getName().equals(receiver)) {
                badge = alarm;
            }
        }
        assertEquals(1900000000L * 1000, badge.triggerAtTime);     // the badge is cleared when it ends
        // Trigger times are in milliseconds. The reminder fires 16 h (57,600 s) before the end at
        // 1,900,000,000 s, so it is due at 1,899,942,400 s, times 1000.
        assertEquals((1900000000L - 16 * 3600) * 1000, reminder.triggerAtTime);
        // Sending the PendingIntent stands for the alarm going off, because the shadow
        // AlarmManager only records alarms and does not fire them.
        reminder.operation.send();
        // The notification is posted asynchronously, so the test waits for the manager's list to
        // become non-empty; get(0) below then takes the first notification posted.
        AppHost.await(() -> !shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Khuyến mại 20% giá trị thẻ nạp", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("NẠP THẺ NGAY", notification.actions[0].title.toString());
        assertEquals("PAYPO_01", notification.getChannelId());
        // The channel that the notification names must also exist, because since Android 8 a
        // notification on a missing channel is not shown.
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("PAYPO_01"));
        // Starts the activity that tapping the notification would open, from the intent saved in
        // its content PendingIntent.
        SingleFragmentActivity tab = (SingleFragmentActivity) ToolScreens.start(shadowOf(notification.contentIntent).getSavedIntent());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.message_promotion_text).getVisibility());

        SingleFragmentActivity history = ToolScreens.openDrawerLink(home, R.string.menu_promotion_history);
        ListView rows = history.findViewById(R.id.historyList);
        // The history screen fills its list asynchronously; exactly one row is expected, the
        // promotion that was reminded of.
        AppHost.await(() -> rows.getAdapter().getCount() == 1);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Khuyến mại 20% giá trị thẻ nạp",
                ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.content)).getText().toString());
    }

    /** The promotion query sends the user's carrier's free command. */
    @Test
    public void promotionQueryDialsTheCarrierCode() throws Exception {
        ToolScreens.installSmsAndDialer();
        MainActivity2 home = ToolScreens.launch();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        // The query button can only be tapped once the tab's content is shown.
        AppHost.await(() -> home.findViewById(R.id.promotion_query).isShown());
        home.findViewById(R.id.promotion_query).performClick();
        // The click opens the query screen as a new SingleFragmentActivity, taken from the
        // activities that home started.
        SingleFragmentActivity query = AppHost.next(home, SingleFragmentActivity.class);
        ToolScreens.tap((RippleView) query.findViewById(R.id.action));
        // The dial intent is not started at the moment of the tap, so the test waits for it to
        // appear before taking it.
        AppHost.await(() -> shadowOf(query).peekNextStartedActivity() != null);
        Intent dial = shadowOf(query).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The '#' of the carrier command is percent-encoded as %23 in the tel: URI.
        assertEquals("tel:*098%23", dial.getData().toString());
    }
}
