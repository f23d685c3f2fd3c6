/*
 * Turns incoming push data messages into app actions and system notifications. onMessageReceived,
 * and handle for pushes from the other delivery path, pass the data map as JSON to
 * handleNotification. handleNotification switches on the type field: expired and database_update
 * pushes are dropped, and the two verify types become broadcasts. Each remaining type gets a
 * target Intent, a row in MessageStore and a posted notification. The static notificationId and
 * requestCode counters are shared by all instances in the process, so each notification and each
 * PendingIntent gets a new number. onNewToken stores a refreshed token and sends it to the server
 * through GcmManager.
 */
package com.renrelin.notify;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renrelin.ApplicationController;
import com.renrelin.MainActivity3;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.TwoStepVerifyReceiver;
import com.renrelin.UserInfoStore;
import com.renrelin.bill.BillPaymentFragment;
import com.renrelin.card.CardRequestHistoryFragment;
import com.renrelin.card.LoginFragment;
import com.renrelin.card.MessageHistoryFragment;
import com.renrelin.card.TopupHistoryFragment;
import com.renrelin.card.TopupRequestFragment;
import com.renrelin.card.TopupRequestHistoryFragment;
import com.renrelin.card.TransactionFragment;
import com.renrelin.data.MessageRecord;
import com.renrelin.data.MessageStore;
import com.renrelin.database.model.HomeRemind;
import com.renrelin.events.AppStateNotifier;
import com.renrelin.transfer_money.ReceiveDeliveryFragment;
import com.renrelin.util.Router;

import org.json.JSONObject;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Incremented before each post, so the first notification in a process uses id 2. Distinct ids
     * keep earlier notifications from being replaced.
     */
    public static int notificationId = 1;
    // PendingIntent request codes, counted on from the start time so that a new process does not reuse earlier ones.
    private static int requestCode = (int) System.currentTimeMillis();
    private android.app.NotificationManager notificationManager;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String from = "From: " + remoteMessage.getFrom();
        // Only data payloads are handled. A message with an empty data map does nothing, and the
        // notification part below is only read into a string.
        if (remoteMessage.getData().size() > 0) {
            String payload = "Message data payload: " + remoteMessage.getData();
            String typePush = "typePush..." + remoteMessage.getData().get("type");
            handleNotification(new JSONObject(remoteMessage.getData()));
        }

        if (remoteMessage.getNotification() != null) {
            String body = "Message Notification Body: " + remoteMessage.getNotification().getBody();

        }
    }

    /**
     * Handles a push that arrived through another service (GcmIntentService, the legacy path) as
     * this service handles its own.
     */
    static void handle(Context context, RemoteMessage remoteMessage) {
        // The system did not start this service object; attachBaseContext gives it the caller's
        // context, so getSystemService, getResources and broadcasts work on it.
        MyFirebaseMessagingService service = new MyFirebaseMessagingService();
        service.attachBaseContext(context);
        service.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(String s) {

        String token = "Refreshed token: " + s;

        // The token is stored under the current version code before it is sent, so
        // getStoredRegistrationId returns it even if the upload fails.
        GcmManager.storeRegistrationId(getApplicationContext(), s);
        GcmManager.getInstance(getApplicationContext()).sendTokenToServer(s);
    }

    //check app foreground
    public boolean isAppInForeground(String packageName) {
        boolean isForeground = false;
        // Only this app's own processes are listed; the list may be null.
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        // The result is true if any listed process has foreground importance and a name equal to
        // packageName.
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(packageName)) {
                isForeground = true;
            }
        }
        return isForeground;
    }

    public void handleNotification(JSONObject json) {
        if (json == null)
            return;
        try {
            // getString throws when type is absent, and the outer catch then ends the method
            // without storing or posting anything.
            String type = json.getString("type");
            if (type == null)
                return;
            if (type.equals("database_update"))
                return;
            if (type.equals("VERIFY_2STEP")) {
                // expired_time is in seconds since the epoch and is compared with the current time
                // in seconds. Example: expired_time 1000 against now 1001 drops the push. A
                // non-numeric value throws NumberFormatException, which the outer catch handles.
                long timeExpired = Long.valueOf(json.getString("expired_time"));
                long now = System.currentTimeMillis() / 1000;
                if (timeExpired < now) {
                    return;
                }
                // A two-step request that has not expired goes to TwoStepVerifyReceiver with its
                // link and message, and the default notification sound plays. No notification is
                // posted and nothing is stored.
                Intent it = new Intent(this, TwoStepVerifyReceiver.class);
                it.putExtra("link", json.getString("link_confirm"));
                it.putExtra("msg", json.getString("message"));
                sendBroadcast(it);
                // A failure to play the sound is caught here; the broadcast has already been sent.
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if (type.equals("VERIFY_LOGIN")) {
                // Sent through LocalBroadcastManager, so only receivers registered in this process
                // for login_confirmed get the link.
                Intent it = new Intent("login_confirmed");
                it.putExtra("link", json.getString("link_confirm"));
                LocalBroadcastManager.getInstance(this).sendBroadcast(it);
                return;
            }

            String msg;
            Intent intent;
            // These three values are stored with the message. They stay empty except for a
            // signed-in PAYBILL push, and REMIND_PAYMENT puts its link into the service code.
            String serviceCodeDB = "";
            String customerCodeDB = "";
            String subServiceIdDB = "";
            if (type.equals("TOPUP")) {
                msg = json.getString("message");
                intent = new Intent(this, MainActivity3.class);
                // A null session token means nobody is signed in, so the notification opens the
                // login screen instead of the topup history.
                if (ApplicationController.getInstance().getAccount().getSessionToken() == null) {
                    intent.putExtra("fragment", LoginFragment.class.getName());
                } else {
                    intent.putExtra("fragment", TopupHistoryFragment.class.getName());
                }
            } else if (type.equals("DEPOSIT")) {
                // Records locally that the account has no password before the deposit notification
                // is built.
                if(!ApplicationController.getInstance().getAccount().isPasswordSet()){
                    UserInfoStore.setPassWordSet(false, this);
                }
                msg = json.getString("message");
                intent = new Intent(this, MainActivity3.class);
                if (ApplicationController.getInstance().getAccount().getSessionToken() == null) {
                    intent.putExtra("fragment", LoginFragment.class.getName());
                } else {
                    intent.putExtra("fragment", TransactionFragment.class.getName());
                }
            } else if (type.equals("topup_cancel")) {
                msg = json.getString("message");
                intent = new Intent(this, SingleFragmentActivity.class);
                intent.putExtra("fragment", TopupRequestHistoryFragment.class.getName());
                intent.putExtra("active", 0);
            } else if (type.equals("TOPUP_CARD")) {
                msg = json.getString("message");
                intent = new Intent(this, SingleFragmentActivity.class);
                intent.putExtra("fragment", CardRequestHistoryFragment.class.getName());
            } else if (type.equals("PAYBILL")) {
                msg = json.getString("message");
                if (ApplicationController.getInstance().getAccount().getSessionToken() == null) {
                    intent = new Intent(this, MainActivity3.class);
                    intent.putExtra("fragment", LoginFragment.class.getName());
                } else {
                    // All three fields are required here; if one is missing, getString throws and
                    // the whole push is dropped.
                    String customerCode = json.getString("customer_code");
                    String serviceCode = json.getString("service_code");
                    String subServiceId = json.getString("sub_service_id");
                    customerCodeDB = customerCode + "";
                    serviceCodeDB = serviceCode;
                    subServiceIdDB = subServiceId + "";
                    intent = new Intent(this, SingleFragmentActivity.class);
                    intent.putExtra("fragment", BillPaymentFragment.class.getName());
                    intent.putExtra("type", serviceCode);
                    intent.putExtra("number", customerCode);
                    intent.putExtra("telco", subServiceId);
                }
            } else if (type.equals("OTHER")) {
                msg = json.getString("message");
                intent = new Intent(this, MainActivity3.class);
                intent.putExtra("fragment", MessageHistoryFragment.class.getName());
            } else if ("REMIND_PAYMENT".equals(type)) {
                msg = json.getString("message");
                // The payload is parsed into a HomeRemind. Its link selects the target screen
                // through Router, the reminder is saved in UserInfoStore, and the foreground
                // listeners in AppStateNotifier are notified.
                HomeRemind r = new HomeRemind(json);
                serviceCodeDB = r.getLink();
                intent = Router.getInstance().createIntent(this, r.getLink(), false);
                UserInfoStore.setHomeRemind(this, r.toJson());
                AppStateNotifier.getInstance().notifyForeground();
            } else if (type.equals("TRANSFER_MONEY")) {
                // task_id and expire go as extras to ReceiveDeliveryFragment. addTransferAction
                // later adds login routing and the notification id to this same intent.
                String taskId = json.getString("task_id");
                String expire = json.getString("expire");
                msg = json.getString("message");
                intent = new Intent(this, SingleFragmentActivity.class);
                intent.putExtra("fragment", ReceiveDeliveryFragment.class.getName());
                intent.putExtra("task_id", taskId);
                intent.putExtra("expire", expire);
                String notifyId = String.valueOf(taskId);
            } else {
                // Any other type, promotion included, opens the main activity without a target
                // fragment.
                msg = json.getString("message");
                intent = new Intent(this, MainActivity3.class);
            }

            // Storage errors are only logged, and the notification is still posted. A successful
            // insert is announced with a com.renrelin.message broadcast.
            try {
                MessageStore store = new MessageStore(getApplicationContext());
                store.open();
                MessageRecord r = new MessageRecord();
                r.setContent(msg);
                r.setType(type);
                r.setTime(System.currentTimeMillis() / 1000);
                r.setIsReaded(0);
                r.setSubServiceCode(subServiceIdDB);
                r.setServiceCode(serviceCodeDB);
                r.setCustomerCode(customerCodeDB);
                store.insertMessage(r);
                store.setup();
                Intent it = new Intent();
                it.setAction("com.renrelin.message");
                sendBroadcast(it);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Incremented before any action is built, so addScheduleAction and addTransferAction
            // put this notification's id into their extras.
            notificationId++;

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Each PendingIntent needs its own request code, the content's and its action's too: with a
            // shared code FLAG_UPDATE_CURRENT would overwrite the extras of the other.
            int requestID = requestCode++;

            android.app.PendingIntent pendingIntent = android.app.PendingIntent.getActivity(this, requestID,
                    intent, android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);

            // Cấu hình cho trường hợp thiết bị chạy trên Android 8.0 (api level 26) trở lên
            NotificationChannel notificationChannel = null;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel("PAYPO_01", "PAYPO_NOTIFY", NotificationManager.IMPORTANCE_HIGH);
            }


            String largeImgURL = "";
            if ("promotion".equals(type)) {
                largeImgURL = "";
            } else if ("TOPUP".equals(type)) {
                largeImgURL = "";
            }

            Bitmap largeImage = BitmapFactory.decodeResource(getResources(), R.mipmap.notify_prom);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle(getString(R.string.app_name));
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(msg);
            notificationBuilder.setStyle(bigStyle);
            notificationBuilder.setContentText(msg);
            // Priority 2 is the maximum priority on devices below API 26; from API 26 on, the
            // channel's IMPORTANCE_HIGH decides instead.
            notificationBuilder.setPriority(2);
            notificationBuilder.setChannelId("PAYPO_01");
            notificationBuilder.setContentIntent(pendingIntent);
            notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // The values alternate between wait and vibrate times in milliseconds: wait 100,
            // vibrate 300, three times over.
            notificationBuilder.setVibrate(new long[]{100, 300, 100, 300, 100, 300});

            // Only promotion pushes get the scheduling button, and only TRANSFER_MONEY pushes get
            // the transfer handling.
            if ("promotion".equals(type)) {
                addScheduleAction(this, notificationBuilder);
            } else if (type.equals("TRANSFER_MONEY")) {
                addTransferAction(this, notificationBuilder, intent);
            }

            Notification notification = notificationBuilder.build();
            // The LED blinks blue, 700 ms on and 300 ms off.
            notification.ledARGB = Color.BLUE;
            notification.ledOnMS = 700;
            notification.ledOffMS = 300;
            notification.flags = Notification.FLAG_SHOW_LIGHTS;
            // Auto-cancel removes the notification when it is tapped.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The channel is created just before each post; creating a channel again with the same
            // id is allowed.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationManager.notify(notificationId, notification);
        } catch (Exception e) {
            // Any failure while building or posting, a missing JSON field included, ends up here,
            // and that push then produces no notification.
            e.printStackTrace();
        }
    }

    /**
     * Adds a button that opens the topup request screen. A signed-out user gets the login screen,
     * with TopupRequestFragment passed as next_fragment.
     */
    private void addScheduleAction(Context context, NotificationCompat.Builder notificationBuilder) {
        Intent intent = new Intent(context, MainActivity3.class);

        if (ApplicationController.getInstance().getAccount().getSessionToken() == null) {
            intent.putExtra("fragment", LoginFragment.class.getName());
            intent.putExtra("next_fragment", TopupRequestFragment.class.getName());
        } else {
            intent.putExtra("fragment", TopupRequestFragment.class.getName());
        }

        intent.putExtra("notification_id", notificationId);

        int requestID = requestCode++;
        PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Action schedulerAction = new NotificationCompat.Action(
                R.mipmap.ic_calendar_white, "ĐẶT LỊCH NẠP THẺ", pendingIntent);

        notificationBuilder.addAction(schedulerAction);
    }

    /**
     * If this app's process is in the foreground, the delivery screen opens at once and no button
     * is added. Otherwise the intent becomes a button on the notification. The notification is
     * posted in both cases.
     */
    private void addTransferAction(Context context, NotificationCompat.Builder notificationBuilder, Intent intent) {

        if (ApplicationController.getInstance().getAccount().getSessionToken() == null) {
            intent.putExtra("fragment", LoginFragment.class.getName());
            intent.putExtra("next_fragment", ReceiveDeliveryFragment.class.getName());
        } else {
            intent.putExtra("fragment", ReceiveDeliveryFragment.class.getName());
        }

        intent.putExtra("notification_id", notificationId);
        if(isAppInForeground("com.renrelin")){
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        else {
            int requestID = requestCode++;
            PendingIntent pendingIntent = PendingIntent.getActivity(this, requestID,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            NotificationCompat.Action schedulerAction = new NotificationCompat.Action(
                    R.drawable.vnp_giaotien, "Nhận đơn giao tiền", pendingIntent);

            notificationBuilder.addAction(schedulerAction);
        }
    }
}
