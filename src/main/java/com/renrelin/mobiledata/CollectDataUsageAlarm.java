/*
 * Samples the device's mobile-data byte counters and folds them into one usage row per day in the
 * database, once per broadcast. Each run rolls the billing period forward if it has ended, reads
 * the counters, then updates today's row or inserts a new one. It then sums the period total and
 * may raise a quota notice. The static runCount is reset to 0 by ConnectivityReceiver, and while
 * it is 0 a run only stores the current counters as a baseline. Period bounds and quota keys live
 * in the user info held by ApplicationController and are also persisted through UserInfoStore.
 */
package com.renrelin.mobiledata;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.TrafficStats;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.UserInfoStore;
import com.renrelin.data.UsageDao;
import com.renrelin.data.UsageRecord;

import java.util.Calendar;

public class CollectDataUsageAlarm extends BroadcastReceiver{

	/**
	 * Static, so it carries over between receiver instances in one process, such as the new one
	 * ConnectivityReceiver creates; 0 means the stored counters are not yet used as a baseline.
	 */
	public static int runCount;
	@Override
	public void onReceive(Context context, Intent intent) {
		collectUsage(context);
	}
	
	public void collectUsage(Context context) {
		boolean newPeriod = false; 
		// now is read once, so the period check, the same-day test and every time stored in this
		// run use the same instant.
		Calendar now = Calendar.getInstance();
		
		Calendar checkStartTime = Calendar.getInstance();
		checkStartTime.setTimeInMillis(ApplicationController.getInstance().getUserInfo().getPeriodEndTime());
		// A stored end time of 0 means no period is set, and then no roll-over happens.
		if(ApplicationController.getInstance().getUserInfo().getPeriodEndTime() != 0 && now.after(checkStartTime)) {
			// the period is over: move it forward until it contains now
			Calendar startTimeCalendar = Calendar.getInstance();
			startTimeCalendar.setTimeInMillis(ApplicationController.getInstance().getUserInfo().getPeriodStartTime());
			// Example with 30 period days, start Jan 1 and now Feb 10: the start steps to Jan 31,
			// then Mar 2, which is after now. End becomes Mar 2 and start goes back one step to
			// Jan 31. The loop only moves forward while getPeriodDays() is positive.
			while(now.after(startTimeCalendar)) {
				startTimeCalendar.add(Calendar.DATE, ApplicationController.getInstance().getUserInfo().getPeriodDays());
			}
			ApplicationController.getInstance().getUserInfo().setPeriodEndTime(startTimeCalendar.getTimeInMillis());
			startTimeCalendar.add(Calendar.DATE, ApplicationController.getInstance().getUserInfo().getPeriodDays() * -1);
			ApplicationController.getInstance().getUserInfo().setPeriodStartTime(startTimeCalendar.getTimeInMillis());
			
			// The new bounds are persisted so later runs see the same period, and newPeriod forces
			// a new row below.
			UserInfoStore.saveDataPeriod(context, ApplicationController.getInstance().getUserInfo().getPeriodStartTime(), ApplicationController.getInstance().getUserInfo().getPeriodEndTime());
			newPeriod = true;
		}
		UsageRecord usage = new UsageRecord();
		usage.setPeriodStartTime(ApplicationController.getInstance().getUserInfo().getPeriodStartTime());
		// TrafficStats mobile counters count bytes since device boot. The lastBoot values stored
		// in a row are the readings that the next run compares against.
		usage.setLastBootReceived(TrafficStats.getMobileRxBytes());
		usage.setLastBootTransmitted(TrafficStats.getMobileTxBytes());
		// With both counters at zero nothing is stored, and the runCount step is skipped.
		if(usage.getLastBootTransmitted() == 0 && usage.getLastBootReceived() == 0) return;

		UsageDao dataSource = new UsageDao(context);
    	dataSource.open();
    	
    	UsageRecord lastUsage = dataSource.getLatestUsage();
    	// Update and start times are stored in seconds, hence /1000 here and *1000 when a stored
    	// time is read back.
    	usage.setUpdateTime(now.getTimeInMillis()/1000);
		// Empty table: the first row holds zero traffic, and its counters become the baseline for
		// later deltas.
		if( lastUsage == null) {
			usage.setStartTime(now.getTimeInMillis()/1000);
			usage.setUpdateTime(now.getTimeInMillis()/1000);
			usage.setReceived(0);
			usage.setTransmitted(0);
			usage.setTotal(0);
			usage.setPeriodStartTime(ApplicationController.getInstance().getUserInfo().getPeriodStartTime());
			long id = dataSource.insertUsage(usage);
			usage.setId(id);
		} else {
			Calendar lastUsageTime = Calendar.getInstance();
			lastUsageTime.setTimeInMillis(lastUsage.getUpdateTime()*1000);
			// The year is not compared, so the same date a year later also counts as the same day.
			if(!newPeriod && isSameDayAndMonth(now, lastUsageTime)) {
				// if update in same day and month -> add to the last usage
				long received;
				long transmitted;
				// First run after a reset: the totals stay as they are and only the baseline
				// counters are replaced, so traffic since the last stored reading is not counted.
				if(runCount == 0) {
					received = lastUsage.getReceived();
					transmitted = lastUsage.getTransmitted();
				} else {
					// Example: stored received 5000 at counter 20000, now counter 23000, gives
					// received 8000. If either counter is below its stored reading, the counters
					// are treated as restarted from zero and the whole current reading is added.
					if(usage.getLastBootReceived() >= lastUsage.getLastBootReceived()
							&& usage.getLastBootTransmitted() >= lastUsage.getLastBootTransmitted()) {
						received = lastUsage.getReceived() + (usage.getLastBootReceived() - lastUsage.getLastBootReceived());
						transmitted = lastUsage.getTransmitted() + (usage.getLastBootTransmitted() - lastUsage.getLastBootTransmitted());
					} else {
						received = lastUsage.getReceived() + usage.getLastBootReceived();
						transmitted = lastUsage.getTransmitted() + usage.getLastBootTransmitted();
					}
				}
				long diffTotal = received + transmitted;

				lastUsage.setLastBootTransmitted(usage.getLastBootTransmitted());
				lastUsage.setLastBootReceived(usage.getLastBootReceived());
				lastUsage.setReceived(received);
				lastUsage.setTransmitted(transmitted);
				lastUsage.setTotal(diffTotal);
				lastUsage.setUpdateTime(now.getTimeInMillis()/1000);
				dataSource.updateUsage(lastUsage);
			} else {
				// add new usage record
				long diffReceived = usage.getLastBootReceived() - lastUsage.getLastBootReceived();
				long diffTransmitted = usage.getLastBootTransmitted() - lastUsage.getLastBootTransmitted();
				long diffTotal = diffReceived + diffTransmitted;
				
				// While runCount is 0, the delta against the stored reading is dropped and the new
				// row starts at zero.
				if(runCount == 0) {
					diffReceived = 0;
					diffTransmitted = 0;
					diffTotal = 0;
				}
				
				// The lastUsage object is overwritten and inserted as a new row. The older row
				// keeps what was stored, and setId makes this object refer to the new row.
				lastUsage.setStartTime(now.getTimeInMillis()/1000);
				lastUsage.setUpdateTime(now.getTimeInMillis()/1000);
				lastUsage.setLastBootTransmitted(usage.getLastBootTransmitted());
				lastUsage.setLastBootReceived(usage.getLastBootReceived());
				lastUsage.setReceived(diffReceived);
				lastUsage.setTransmitted(diffTransmitted);
				lastUsage.setTotal(diffTotal);
				lastUsage.setPeriodStartTime(ApplicationController.getInstance().getUserInfo().getPeriodStartTime());
				long id = dataSource.insertUsage(lastUsage);
				lastUsage.setId(id);
			}
		}	
		dataSource.queryRecent(1);
		// The sum uses the current period bounds, which may have been rolled forward earlier in
		// this run.
		long total = dataSource.sumTotalBetween(ApplicationController.getInstance().getUserInfo().getPeriodStartTime(), 
				ApplicationController.getInstance().getUserInfo().getPeriodEndTime());
		// Quota notices apply only when getDataPackageId() is positive. Each notice is stored against
		// the period key, so it shows at most once while that key stays the same. Reaching the
		// full quota also sets the warning key, so the 90% notice does not follow it. E.g. quota
		// 1000: the warning shows from 900, the full notice from 1000.
		if(ApplicationController.getInstance().getUserInfo().getDataPackageId() > 0 
				&& total >= ApplicationController.getInstance().getUserInfo().getHighSpeedQuota()
				&& ApplicationController.getInstance().getUserInfo().getQuotaExceededPeriod() != usage.getPeriodStartTime()) {
			showNotification(context, "Bạn đã sử dụng hết dung lượng tốc độ cao của gói đăng ký");
			// The keys are set in memory as well as persisted, so later runs in this process see
			// them without reloading.
			ApplicationController.getInstance().getUserInfo().setQuotaExceededPeriod(usage.getPeriodStartTime());
			ApplicationController.getInstance().getUserInfo().setQuotaWarningPeriod(usage.getPeriodStartTime());
			UserInfoStore.saveQuotaExceededPeriod(context, usage.getPeriodStartTime());
			UserInfoStore.saveQuotaWarningPeriod(context, usage.getPeriodStartTime());
		} else if(ApplicationController.getInstance().getUserInfo().getDataPackageId() > 0 && total >= (ApplicationController.getInstance().getUserInfo().getHighSpeedQuota() * 0.9)
				&& ApplicationController.getInstance().getUserInfo().getQuotaWarningPeriod() != usage.getPeriodStartTime()) {
			showNotification(context, "Bạn sắp sử dụng hết dung lượng tốc độ cao của gói đăng ký");
			ApplicationController.getInstance().getUserInfo().setQuotaWarningPeriod(usage.getPeriodStartTime());
			UserInfoStore.saveQuotaWarningPeriod(context, usage.getPeriodStartTime());
		}
    	// Closing only happens here; the early return for zero counters comes before the DAO is
    	// opened.
    	dataSource.close();
    	// The alarm repeats every collection interval, so nothing waits here. runCount only ever
    	// moves from 0 to 1; every later run adds counter deltas.
    	if(runCount == 0) runCount ++;
	}
	
	private void showNotification(Context context, String message) {
		// Tapping the notice opens SingleFragmentActivity with the "fragment" extra naming
		// DataUsageByAppFragment.
		Intent notificationIntent = new Intent(context, SingleFragmentActivity.class);
		notificationIntent.putExtra("fragment", DataUsageByAppFragment.class.getName());
		NotificationManager notificationManager =(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		 
		// Request code 0 with FLAG_UPDATE_CURRENT means every notice shares one content
		// PendingIntent, and its extras are replaced each time.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, notificationIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		
		// Channels exist only from Android O on. Creating a channel again with an existing id does
		// not add a second one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("PAYPO_01", "PAYPO_NOTIFY", NotificationManager.IMPORTANCE_HIGH));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "PAYPO_01");
		builder.setSmallIcon(com.renrelin.R.mipmap.ic_launcher);
		builder.setContentTitle(context.getString(R.string.app_name));
		NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
		bigText.bigText(message);
		builder.setStyle(bigText);
		builder.setContentText(message);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setContentIntent(pIntent);
		builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		addDetailsAction(context, builder);

		Notification notification = builder.build();
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
		// The fixed id 0 makes a newer notice replace one that is still shown.
		notificationManager.notify(0, notification); 
	}
	
	void addDetailsAction(Context context, NotificationCompat.Builder builder) {
		Intent notificationIntent = new Intent(context, SingleFragmentActivity.class);
		notificationIntent.putExtra("fragment", DataUsageByAppFragment.class.getName());
		// The request code is the clock value cut to int, so it normally differs from the content
		// intent's 0 and this action gets its own PendingIntent.
		PendingIntent appIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, 
		    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.addAction(new NotificationCompat.Action(R.mipmap.ic_calendar_white, "XEM CHI TIẾT", appIntent));
	}
	
	private boolean isSameDayAndMonth(Calendar day1, Calendar day2) {
		// Only day of month and month are compared.
		return day1.get(Calendar.DATE) == day2.get(Calendar.DATE) && day1.get(Calendar.MONTH) == day2.get(Calendar.MONTH);
	}
}
