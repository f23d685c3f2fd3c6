/*
 * Posts a high-importance notification when the broadcast arrives. Tapping it opens
 * SingleFragmentActivity2 hosting BalanceCheckFragment, with the "checkbalance" extra set to true.
 * On Android O and later it first registers the notification channel that the builder then uses by
 * id.
 */
package com.renrelin.balance;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renrelin.R;
import com.renrelin.SingleFragmentActivity2;
import com.renrelin.notify.GcmIntentService;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) // alarm receiver
    {
        // The current time, truncated to an int, is the PendingIntent request code, so alarms
        // fired at different moments get different codes and do not overwrite one shared pending
        // intent.
        int requestCode = (int) System.currentTimeMillis();
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notifIntent = new Intent(context, SingleFragmentActivity2.class);
        notifIntent.putExtra("fragment", BalanceCheckFragment.class.getName());
        notifIntent.putExtra("checkbalance", true);
        PendingIntent pIntent = PendingIntent.getActivity(context, requestCode,
                notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Notification channels exist only from API 26. Creating a channel whose id already exists
        // does not make a duplicate, so repeating this on every alarm is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("PAYPO_01", "PAYPO_NOTIFY", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "PAYPO_01");
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name)); // Notification title
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText("B\u00e1o c\u00e1o ng\u00e0y");
        builder.setStyle(bigText);

        String body = "B\u00e1o c\u00e1o ng\u00e0y";
        builder.setContentText(body);
        builder.setContentIntent(pIntent);
        Uri defaultSound = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(defaultSound);
        Notification notification = builder.build();
        // Auto-cancel removes the notification from the shade once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Each notification takes the next value of the shared GcmIntentService counter as its id,
        // so a new one does not replace the previous one still showing.
        manager.notify(GcmIntentService.jobId++, notification);
    }
}
