package com.renrelin.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.renrelin.AppHost;
import com.renrelin.MainActivity3;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.bill.BillPaymentFragment;
import com.renrelin.bill.BillServiceFragment;
import com.renrelin.card.CardRequestHistoryFragment;
import com.renrelin.card.MessageHistoryFragment;
import com.renrelin.card.TopupHistoryFragment;
import com.renrelin.card.TopupRequestHistoryFragment;
import com.renrelin.card.TransactionFragment;
import com.renrelin.data.MessageRecord;
import com.renrelin.data.MessageStore;
import com.renrelin.standin.StandInServer;
import com.renrelin.transfer_money.ReceiveDeliveryFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        AppHost.loggedIn(server, "0912345678", "secret1", 50000);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Each push type: its notification, its row in the messages table and the screen a tap opens. */
    @Test
    public void eachTypeNotifiesStoresAndOpensItsScreen() throws Exception {
        // push returns its message text, so expect can compare it with the latest notification.
        expect(push("TOPUP", "Nạp thẻ thành công"), MainActivity3.class, TopupHistoryFragment.class);
        expect(push("DEPOSIT", "Nạp tiền vào ví thành công"), MainActivity3.class, TransactionFragment.class);
        expect(push("topup_cancel", "Đã hủy yêu cầu nạp"), SingleFragmentActivity.class, TopupRequestHistoryFragment.class);
        expect(push("TOPUP_CARD", "Thẻ cào đã sẵn sàng"), SingleFragmentActivity.class, CardRequestHistoryFragment.class);
        // For PAYBILL, service_code is passed on as the type extra and customer_code as the number
        // extra.
        Intent bill = expect(push("PAYBILL", "Hóa đơn điện tháng 5", "customer_code", "PE0001", "service_code", "EVN",
                "sub_service_id", "12"), SingleFragmentActivity.class, BillPaymentFragment.class);
        assertEquals("EVN", bill.getStringExtra("type"));
        assertEquals("PE0001", bill.getStringExtra("number"));
        expect(push("OTHER", "Thông báo chung"), MainActivity3.class, MessageHistoryFragment.class);
        expect(push("REMIND_PAYMENT", "Sắp đến hạn thanh toán", "id", "7", "title", "Hóa đơn", "content", "Đến hạn",
                "link", "renrelin://com.renrelin.bill", "expired_time", "1900000000"), SingleFragmentActivity.class, BillServiceFragment.class);
        // For TRANSFER_MONEY, the task_id from the payload is passed on to the delivery screen.
        Intent transfer = expect(push("TRANSFER_MONEY", "Có đơn giao tiền mới", "task_id", "42", "expire", "1900000000"),
                SingleFragmentActivity.class, ReceiveDeliveryFragment.class);
        assertEquals("42", transfer.getStringExtra("task_id"));
        // A promotion opens MainActivity3 with no fragment extra; passing null makes expect assert
        // that the extra is absent.
        expect(push("promotion", "Khuyến mại 50% thẻ nạp"), MainActivity3.class, null);

        List<String> stored = new ArrayList<>();
        MessageStore store = new MessageStore(app);
        store.open();
        for (MessageRecord record : store.getMessages()) {
            stored.add(record.getType());
        }
        // Nine pushes have been sent so far, from TOPUP to promotion, and each leaves one stored
        // row.
        assertEquals(9, stored.size());
        assertTrue(stored.contains("REMIND_PAYMENT"));

        // A two-step prompt goes to TwoStepVerifyReceiver, a login confirmation to the login screen.
        final List<String> confirmed = new ArrayList<>();
        // A local receiver for login_confirmed collects the link extra each confirmation broadcast
        // carries.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                confirmed.add(intent.getStringExtra("link"));
            }
        }, new IntentFilter("login_confirmed"));
        push("VERIFY_LOGIN", "Xác nhận đăng nhập", "link_confirm", "renrelin://confirm/1");
        AppHost.await(() -> !confirmed.isEmpty());
        assertEquals("[renrelin://confirm/1]", confirmed.toString());
        // expired_time is in seconds, set ten minutes ahead (now/1000 + 600), so the prompt is
        // still valid when it is handled.
        push("VERIFY_2STEP", "Xác nhận giao dịch", "link_confirm", "renrelin://com.renrelin.card.wallet",
                "expired_time", String.valueOf(System.currentTimeMillis() / 1000 + 600));
        AppHost.await(() -> "Xác nhận giao dịch".equals(text(latestNotification())));
        assertEquals("Xác nhận giao dịch", text(latestNotification()));
    }

    /** A new push token is kept on the device and sent to the server with the user's token. */
    @Test
    public void newTokenIsStoredAndSentToServer() throws Exception {
        service.onNewToken("push-token-1");
        // The new token is awaited both in device storage and in the server's regIds map, which
        // records it against the logged-in number.
        AppHost.await(() -> "push-token-1".equals(GcmManager.getStoredRegistrationId(app))
                && "0912345678".equals(server.regIds.get("push-token-1")));
        assertEquals("push-token-1", GcmManager.getStoredRegistrationId(app));
        assertEquals("0912345678", server.regIds.get("push-token-1"));
    }

    /** The legacy push path (GcmBroadcastReceiver, GcmIntentService) is handled like a Firebase push. */
    @Test
    public void legacyPushGetsTheSameHandling() throws Exception {
        Intent legacy = new Intent("com.google.android.c2dm.intent.RECEIVE");
        legacy.putExtra("type", "OTHER");
        legacy.putExtra("message", "Tin qua kênh cũ");
        legacy.putExtra("from", "123456");
        // The broadcast receiver is run directly. The intent service's work handler is then called
        // with the same intent, so the notification comes from that path.
        new GcmBroadcastReceiver().onReceive(app, legacy);
        Robolectric.buildService(GcmIntentService.class).create().get().onHandleWork(legacy);
        AppHost.await(() -> "Tin qua kênh cũ".equals(text(latestNotification())));
        assertEquals("Tin qua kênh cũ", text(latestNotification()));
    }

    private String push(String type, String message, String... data) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("type", type).addData("message", message);
        // data holds key and value pairs in turn. An odd-length array would throw
        // ArrayIndexOutOfBoundsException when reading data[i + 1].
        for (int i = 0; i < data.length; i += 2) {
            builder.addData(data[i], data[i + 1]);
        }
        service.onMessageReceived(builder.build());
        return message;
    }

    private Intent expect(String message, Class<?> host, Class<?> fragment) {
        Notification notification = latestNotification();
        assertEquals(message, text(notification));
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // Only the class name of the component is compared, which is enough to tell the host
        // activity.
        assertEquals(host.getName(), opened.getComponent().getClassName());
        if (fragment == null) {
            assertNull(opened.getStringExtra("fragment"));
        } else {
            assertEquals(fragment.getName(), opened.getStringExtra("fragment"));
        }
        return opened;
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notification posted last: each push takes the next id. */
    private Notification latestNotification() {
        // The service's static notificationId is read at call time, so this returns the
        // notification posted under the current id.
        return shadowOf(notifications()).getNotification(MyFirebaseMessagingService.notificationId);
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
