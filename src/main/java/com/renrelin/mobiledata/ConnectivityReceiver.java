/*
 * Turns connectivity changes into collection scheduling. On mobile data a repeating alarm fires
 * CollectDataUsageAlarm, on Wi-Fi one last sample is taken, and otherwise the alarm is cancelled.
 * Both helpers reset the alarm's shared runCount.
 */
package com.renrelin.mobiledata;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

import com.renrelin.ApplicationController;

public class ConnectivityReceiver extends BroadcastReceiver {
	public static void scheduleAlarm(Context context) {
		try {
			AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, CollectDataUsageAlarm.class);
			
			// The reset makes the first alarm after scheduling store only a baseline.
			CollectDataUsageAlarm.runCount = 0;
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
			// ELAPSED_REALTIME alarms do not wake the device. The first one fires one second from
			// now, then every getCollectInterval() minutes.
			manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + 1000,
					ApplicationController.getInstance().getUserInfo().getCollectInterval() * 1000 * 60, pendingIntent);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void cancelAlarm(Context context) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, CollectDataUsageAlarm.class);
		
		CollectDataUsageAlarm.runCount = 0;
		// Same intent and request code 0 as in scheduleAlarm, so this PendingIntent matches the
		// scheduled alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		manager.cancel(pendingIntent);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Monitor mode -1 leaves the alarm as it is.
		if(ApplicationController.getInstance().getUserInfo().getMonitorMode() == -1) return;
		ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
		if (activeInfo != null) {
            if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            	// Wi-Fi: one sample is taken, then control falls through to cancel the alarm.
            	new CollectDataUsageAlarm().collectUsage(context);
            } else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            	scheduleAlarm(context);
            	return;
            }
        }
		cancelAlarm(context);
	}
}
