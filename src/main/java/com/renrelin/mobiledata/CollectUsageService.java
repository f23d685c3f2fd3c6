/*
 * Runs the same mobile-data collection as CollectDataUsageAlarm, but on a background thread of a
 * started service that loops until the service is destroyed. Each pass rolls the period forward if
 * needed, reads the boot counters, and updates the day's row or inserts a new one. It then sums
 * the period total for quota notices and sleeps for the collect interval. Unlike the alarm, the
 * latest row is read from the database only once and kept in the lastUsage field, which later
 * passes change in place. runCount here is a per-instance field, not a static one.
 */
package com.renrelin.mobiledata;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.TrafficStats;
import android.os.IBinder;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.UserInfoStore;
import com.renrelin.data.UsageDao;
import com.renrelin.data.UsageRecord;

import java.util.Calendar;

public class CollectUsageService extends Service {

	/**
	 * Set on the main thread by onStartCommand and onDestroy and read by the worker thread, hence
	 * volatile. It also stops onStartCommand from starting a second loop.
	 */
	volatile boolean running = false;
	/**
	 * Stays 0 until the first full pass ends. While it is 0, a pass refreshes the baseline
	 * counters and counts no traffic.
	 */
	int runCount = 0;
	/**
	 * Cached newest row. After the first load it is not reread, so each pass compares against the
	 * values this thread last wrote.
	 */
	UsageRecord lastUsage = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		// The loop only sees this at its next check, after any current sleep ends, because nothing
		// interrupts the thread.
		running = false;
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Start commands that arrive while the loop runs only return START_STICKY.
		if(!running) {
			running = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					while(running) {
						boolean newPeriod = false; 
						Calendar now = Calendar.getInstance();
						
						Calendar checkStartTime = Calendar.getInstance();
						checkStartTime.setTimeInMillis(ApplicationController.getInstance().getUserInfo().getPeriodEndTime());
						if(ApplicationController.getInstance().getUserInfo().getPeriodEndTime() != 0 && now.after(checkStartTime)) {
							// the period is over: move it forward until it contains now
							Calendar startTimeCalendar = Calendar.getInstance();
							startTimeCalendar.setTimeInMillis(ApplicationController.getInstance().getUserInfo().getPeriodStartTime());
							// Example with 7 period days, start Mar 1 and now Mar 20: the start
							// steps to Mar 8, 15, then 22. End becomes Mar 22 and start goes back
							// to Mar 15.
							while(now.after(startTimeCalendar)) {
								startTimeCalendar.add(Calendar.DATE, ApplicationController.getInstance().getUserInfo().getPeriodDays());
							}
							ApplicationController.getInstance().getUserInfo().setPeriodEndTime(startTimeCalendar.getTimeInMillis());
							startTimeCalendar.add(Calendar.DATE, ApplicationController.getInstance().getUserInfo().getPeriodDays() * -1);
							ApplicationController.getInstance().getUserInfo().setPeriodStartTime(startTimeCalendar.getTimeInMillis());
							
							// Persisted so that CollectDataUsageAlarm and a recreated service see
							// the same period.
							UserInfoStore.saveDataPeriod(getApplicationContext(), ApplicationController.getInstance().getUserInfo().getPeriodStartTime(), ApplicationController.getInstance().getUserInfo().getPeriodEndTime());
							newPeriod = true;
						}
						UsageRecord usage = new UsageRecord();
						usage.setLastBootReceived(TrafficStats.getMobileRxBytes());
						usage.setLastBootTransmitted(TrafficStats.getMobileTxBytes());
						usage.setPeriodStartTime(ApplicationController.getInstance().getUserInfo().getPeriodStartTime());
						// continue skips the DAO work, the sleep and the runCount step, so the
						// loop reads the counters again at once.
						if(usage.getLastBootTransmitted() == 0 && usage.getLastBootReceived() == 0) continue;

						UsageDao dataSource = new UsageDao(getApplicationContext());
				    	dataSource.open();
				    	
				    	// The database is read only on the first pass, or on a later pass while no
				    	// row exists yet.
				    	if(lastUsage == null) {
				    		lastUsage = dataSource.getLatestUsage();
				    	}
				    	usage.setUpdateTime(now.getTimeInMillis()/1000);
						// Empty table: the current reading becomes lastUsage and is inserted as a
						// baseline row with zero traffic.
						if(lastUsage == null) {
							usage.setStartTime(now.getTimeInMillis()/1000);
							usage.setUpdateTime(now.getTimeInMillis()/1000);
							usage.setReceived(0);
							usage.setTransmitted(0);
							usage.setTotal(0);
							lastUsage = usage;
							lastUsage.setPeriodStartTime(ApplicationController.getInstance().getUserInfo().getPeriodStartTime());
							long id = dataSource.insertUsage(lastUsage);
							lastUsage.setId(id);
						} else {
							Calendar lastUsageTime = Calendar.getInstance();
							lastUsageTime.setTimeInMillis(lastUsage.getUpdateTime()*1000);
							// Same day and month, with the year ignored, and no roll-over in this
							// pass: the traffic goes into the cached row.
							if(!newPeriod && isSameDayAndMonth(now, lastUsageTime)) {
								// if update in same day and month -> add to the last usage
								long received;
								long transmitted;
								if(runCount == 0) {
									received = lastUsage.getReceived();
									transmitted = lastUsage.getTransmitted();
								} else {
									// Example: stored transmitted 1000 at counter 4000, now
									// counter 4500, gives transmitted 1500. A counter below its
									// stored reading is treated as restarted from zero, and the
									// whole reading is added.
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
								
								// While runCount is 0, the new row starts empty instead of taking
								// the difference from the cached reading.
								if(runCount == 0) {
									diffReceived = 0;
									diffTransmitted = 0;
									diffTotal = 0;
								}
								
								// The cached object becomes the new row. It is inserted and takes
								// the new id, so later passes update this row.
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
						long total = dataSource.sumTotalBetween(ApplicationController.getInstance().getUserInfo().getPeriodStartTime(), 
								ApplicationController.getInstance().getUserInfo().getPeriodEndTime());
						// The notices here depend on getPackageId(). Reaching the full quota sets
						// both keys, and reaching 90% sets only the warning key. E.g. with quota
						// 2000, the warning shows from 1800 and the full notice from 2000.
						if(ApplicationController.getInstance().getUserInfo().getPackageId() > 0 
								&& total >= ApplicationController.getInstance().getUserInfo().getHighSpeedQuota()
								&& ApplicationController.getInstance().getUserInfo().getQuotaExceededPeriod() != usage.getPeriodStartTime()) {
							showNotification(getApplicationContext(), "Bạn đã sử dụng hết dung lượng tốc độ cao của gói đăng ký");
							ApplicationController.getInstance().getUserInfo().setQuotaExceededPeriod(usage.getPeriodStartTime());
							ApplicationController.getInstance().getUserInfo().setQuotaWarningPeriod(usage.getPeriodStartTime());
							UserInfoStore.saveQuotaExceededPeriod(getApplicationContext(), usage.getPeriodStartTime());
							UserInfoStore.saveQuotaWarningPeriod(getApplicationContext(), usage.getPeriodStartTime());
						} else if(ApplicationController.getInstance().getUserInfo().getPackageId() > 0 && total >= (ApplicationController.getInstance().getUserInfo().getHighSpeedQuota() * 0.9)
								&& ApplicationController.getInstance().getUserInfo().getQuotaWarningPeriod() != usage.getPeriodStartTime()) {
							showNotification(getApplicationContext(), "Bạn sắp sử dụng hết dung lượng tốc độ cao của gói đăng ký");
							ApplicationController.getInstance().getUserInfo().setQuotaWarningPeriod(usage.getPeriodStartTime());
							UserInfoStore.saveQuotaWarningPeriod(getApplicationContext(), usage.getPeriodStartTime());
						}
				    	// The DAO is closed each pass, and a new UsageDao is opened on the next
				    	// one.
				    	dataSource.close();
				    	// wait the collection interval before next collecting
				    	try {
							// Sleeps for getCollectInterval() seconds.
							Thread.sleep(ApplicationController.getInstance().getUserInfo().getCollectInterval() * 1000L);
						} catch (InterruptedException e) {
							// An interrupt only cuts the sleep short; the loop goes on while
							// running is true.
							e.printStackTrace();
						}
				    	if(runCount == 0) runCount ++;
					}
				}
			}).start();
		}
		// START_STICKY has the system recreate the service after killing it. The new instance
		// starts with runCount 0 and no cached row.
		return Service.START_STICKY;
	}

	private void showNotification(Context context, String message) {
		Intent notificationIntent = new Intent(context, SingleFragmentActivity.class);
		notificationIntent.putExtra("fragment", DataUsageByAppFragment.class.getName());
		NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		 
		// Request code 0 and FLAG_UPDATE_CURRENT make all notices share one content PendingIntent.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, notificationIntent,
		    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel("PAYPO_01", "PAYPO_NOTIFY", NotificationManager.IMPORTANCE_HIGH));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "PAYPO_01");
		builder.setSmallIcon(com.renrelin.R.mipmap.ic_launcher);
		builder.setContentTitle(getString(R.string.app_name));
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
		// The fixed id 0 makes a newer notice replace the one shown.
		notificationManager.notify(0, notification); 
	}
	
	void addDetailsAction(Context context, NotificationCompat.Builder builder) {
		Intent notificationIntent = new Intent(context, SingleFragmentActivity.class);
		notificationIntent.putExtra("fragment", DataUsageByAppFragment.class.getName());
		// A request code taken from the clock keeps this action's PendingIntent apart from the
		// content intent.
		PendingIntent appIntent = PendingIntent.getActivity(this, (int) System.currentTimeMillis(), notificationIntent, 
		    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.addAction(new NotificationCompat.Action(com.renrelin.R.mipmap.ic_calendar_white, "XEM CHI TIẾT", appIntent));
	}
	
	private boolean isSameDayAndMonth(Calendar day1, Calendar day2) {
		return day1.get(Calendar.DATE) == day2.get(Calendar.DATE) && day1.get(Calendar.MONTH) == day2.get(Calendar.MONTH);
	}

}
