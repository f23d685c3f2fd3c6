package com.renrelin.promotion;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.renrelin.UserInfoStore;
import com.renrelin.api.JsonCallback;
import com.renrelin.data.PromotionDao;

import org.json.JSONObject;

/**
 * Saves a promotion parsed from a server response, and schedules its reminder and badge-clearing
 * alarms.
 */
public class PromotionNotifier implements JsonCallback {
	Context context;
	public PromotionNotifier(Context context) {
		this.context = context;
	}
	@Override
	public boolean handleResult(JSONObject object) {
		Promotion promotion = Promotion.fromJson(object);
		// fromJson can return null, and then nothing is saved.
		if (promotion != null) {
			UserInfoStore.savePromotionInfo(context, promotion);
		}
		return false;
	}

	@Override
	public void onClose() {

	}

	/**
	 * A promotion of the user's carrier that has not ended (PromotionFragment): it is saved, kept in
	 * the promotions history and its reminder is scheduled.
	 */
	public void keep(String network, Promotion promotion) {
		UserInfoStore.savePromotionInfo(context, promotion);
		PromotionDao promotionDao = new PromotionDao(context);
		promotionDao.open();
		promotionDao.insertIfAbsent(network, promotion);
		scheduleNotification(promotion, promotion.getContent());
	}

	public void scheduleNotification(Promotion promotion, String notificationMessage) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.putExtra("message", notificationMessage);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0 , intent, PendingIntent.FLAG_IMMUTABLE);

		// Promotion times are seconds and alarm times are millis. For example, end_time 100,000 s
		// gives 100,000,000 - 57,600,000 = 42,400,000 ms.
		long millisAlarm = 0;
		if (promotion.getEndTime() == 0) {
			if (promotion.getStartTime() == 0) {
				millisAlarm = System.currentTimeMillis();
			} else {
				// notify 9 hours after the start time
				millisAlarm = promotion.getStartTimeMillis() + (3600L * 9 * 1000);
			}
		} else {
			// notify 16 hours before the end time
			millisAlarm = promotion.getEndTimeMillis() - ((3600L * 16) * 1000);
		}
		// A time already past fires at once, and a later call replaces this alarm because its
		// PendingIntent is equal.
		alarmManager.set(AlarmManager.RTC_WAKEUP, millisAlarm, pendingIntent);

		// clear the badge when the promotion ends
		Intent intentBadger = new Intent(context, RemoveBadgerReceiver.class);
		// RTC does not wake the device. With an end time of 0 this alarm fires immediately.
		alarmManager.set(AlarmManager.RTC, promotion.getEndTimeMillis(), PendingIntent.getBroadcast(context, 0, intentBadger, PendingIntent.FLAG_IMMUTABLE));
	}
}
