/*
 * Turns a two-step verification broadcast into a high-priority notification. Nothing is posted
 * when the link is missing or empty. A missing message does not stop the post. Each prompt gets
 * its own notification id and its own PendingIntent request code, so earlier prompts stay on
 * screen.
 */
package com.renrelin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.renrelin.notify.MyFirebaseMessagingService;
import com.renrelin.util.Router;

/**
 * Receives the two-step verification prompt that MyFirebaseMessagingService broadcasts for a
 * VERIFY_2STEP push (extras "link" = the confirmation link, "msg" = the text to show). It posts a
 * notification with the message; tapping it opens the link through Router.
 */
public class TwoStepVerifyReceiver extends BroadcastReceiver {

    /**
     * On API 26 and above the channel is created on every prompt; creating it again with the same
     * id does not add a second channel.
     */
    public static final String CHANNEL_ID = "PAYPO_01";

    @Override
    public void onReceive(Context context, Intent intent) {
        String link = intent.getStringExtra("link");
        String msg = intent.getStringExtra("msg");
        if (TextUtils.isEmpty(link)) {
            return;
        }

        Intent open = Router.getInstance().createIntent(context, link, true);
        // The request code comes from the current time cut to an int. Two prompts normally differ,
        // so FLAG_UPDATE_CURRENT does not replace an older notification's link. FLAG_IMMUTABLE is
        // required on API 31 and above.
        int requestId = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestId, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "PAYPO_NOTIFY", NotificationManager.IMPORTANCE_HIGH));
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(msg)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // The counter is shared with the messaging service's notifications. Incrementing it before
        // notify gives this notification an id unused by the earlier ones.
        MyFirebaseMessagingService.notificationId++;
        manager.notify(MyFirebaseMessagingService.notificationId, builder.build());
    }
}
