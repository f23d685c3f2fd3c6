/*
 * Samples the TrafficStats byte counters once a minute and turns the change since the last sample
 * into hourly usage records in DataUsageDao. It also shows a persistent notification with mobile
 * and Wi-Fi totals for the current plan cycle. onStartCommand opens the DAO and starts the loop,
 * and updateUsage records each sample and calls postNotification. buildNotification also raises
 * one warning per cycle once mobile use passes 85% of the plan limit. onDestroy sends a restart
 * broadcast limited to this package.
 */
package com.renrelin.dataAnalytics;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.TrafficStats;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.UserInfoStore;
import com.renrelin.data.DataUsageDao;
import com.renrelin.data.DataUsageRecord;
import com.renrelin.utils.AppUtils;

import java.util.Calendar;
import java.util.Date;

public class DataCheckingServices extends Service {
  LocalBinder binder = new LocalBinder();
  private DataUsageDao usageDb;
  DataUsageRecord currentRecord;
  /**
   * Created while the service is constructed on the main thread, so the minute loop and all DAO
   * access run there.
   */
  private final Handler handler = new Handler();

  @Override
  public IBinder onBind(Intent intent) {
    return binder;
  }

  @Override
  public void onCreate() {
  }

  private Notification buildNotification(String content) {
    DataPlanConfig conf = UserInfoStore.loadDataAnalyticsConfig(this);
    Calendar calendar = Calendar.getInstance();
    long currentStart = conf.startTime;
    // aCycle is in seconds and is multiplied by 1000 in the loop test. Example: start on day 0,
    // today day 45, cycleDays 30: day 30 <= 45 moves the start to day 30, then day 60 > 45 stops,
    // so the cycle is days 30 to 60.
    long aCycle = conf.cycleDays * 24L * 60L * 60L;
    // Advance the cycle start until the current cycle reaches past today
    while ((currentStart + aCycle * 1000) <= AppUtils.getStartOfDay(calendar).getTime().getTime()) {
      currentStart = currentStart + conf.cycleDays * 24L * 60L * 60L * 1000L;
      aCycle = conf.cycleDays * 24L * 60L * 60L;
    }
    int interval = conf.cycleDays;
    Calendar cal = Calendar.getInstance();
    cal.setTimeInMillis(currentStart);

    // Relies on usageDb having been opened in onStartCommand before any notification is built.
    DataUsageRecord totalForCycle = usageDb.sumUsage(currentStart, 0);

    long when = System.currentTimeMillis();
    Notification notification = new Notification(R.mipmap.ic_analytic, "", when);
    RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.data_notification);
    contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher);
    float totalData = totalForCycle.getDataRx() + totalForCycle.getDataTx();
    // Share of the plan limit in percent: bytes are turned into MB, times 100, divided by
    // dataLimit in MB. For example, 1536 MB used against 3000 MB gives 51, cut to int for the bar.
    float pr = (totalData * 100 / (1024f * 1024f)) / (UserInfoStore.loadDataAnalyticsConfig(this).dataLimit);
    contentView.setProgressBar(R.id.pr_data, 100, (int) pr, false);
    // Above 1024 MB the amount is shown in GB, so 2048 MB prints "2.0 GB"; otherwise it is shown
    // in MB with one decimal and digit grouping. The Wi-Fi line below follows the same rule.
    float tData = totalData / 1048576;
    if (tData > 1024) {
      contentView.setTextViewText(R.id.txt_data, String.format("%,.1f", totalData / (1024f * 1024f * 1024f)) + " GB");
    } else {
      contentView.setTextViewText(R.id.txt_data, String.format("%,.1f", tData) + " MB");
    }

    float totalWifi = totalForCycle.getWifiRx() + totalForCycle.getWifiTx();
    float wData = totalWifi / 1048576;
    if (wData > 1024) {
      contentView.setTextViewText(R.id.txt_wifi, String.format("%,.1f", totalWifi / (1024f * 1024f * 1024f)) + " GB");
    } else {
      contentView.setTextViewText(R.id.txt_wifi, String.format("%,.1f", wData) + " MB");
    }

    notification.contentView = contentView;
    Intent notificationIntent = new Intent(this, SingleFragmentActivity.class);
    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    notificationIntent.putExtra("fragment", DataUsageFragment.class.getName());
    // Tapping opens SingleFragmentActivity showing DataUsageFragment; newer Android versions
    // require a mutability flag on each PendingIntent.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
    notification.contentIntent = pendingIntent;
    // The usage notification cannot be swiped away; each post reuses id 611, so it replaces the
    // previous one.
    notification.flags |= Notification.FLAG_NO_CLEAR;

    float totalMb = (totalForCycle.getDataRx() + totalForCycle.getDataTx()) / (1024f * 1024f);
    // A lastWarningTime before the cycle start means no warning yet this cycle. Saving the new
    // time, as toString's JSON through UserInfoStore, limits warnings to one per cycle. Example:
    // 900 MB of a 1000 MB limit is 90% > 85, so a warning is sent.
    if (conf.lastWarningTime < currentStart) {

      if (totalMb * 100 / (float) conf.dataLimit > 85) {
        conf.lastWarningTime = System.currentTimeMillis();
        UserInfoStore.setDataAnalyticsConfig(this, conf.toString());
        sendUsageWarning(totalMb);
      }

    }

    return notification;
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {

    // With checking off, nothing is opened or scheduled, yet START_STICKY still asks the system to
    // recreate the service later.
    if (UserInfoStore.isDataChecking(this)) {

      usageDb = new DataUsageDao(this);
      usageDb.open();
      // One sample right away; the posted runnable takes another every 60 seconds after that.
      updateUsage();
      // Every start command opens another DAO. The one-minute loop of an earlier start is
      // dropped, so one loop runs however often the service is started.
      handler.removeCallbacksAndMessages(null);
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          updateUsage();
          // Refresh the usage again in one minute
          handler.postDelayed(this, 60000);
        }
      }, 60000);
    }

    return START_STICKY;
  }

  public class LocalBinder extends Binder {

  }

  @Override
  public boolean onUnbind(Intent intent) {
    return super.onUnbind(intent);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Stops the minute loop. The restart broadcast goes out only while a plan config is stored.
    handler.removeCallbacksAndMessages(null);
    if (UserInfoStore.loadDataAnalyticsConfig(this) != null) {
      Intent broadcastIntent = new Intent("com.renrelin.restartservice");
      // Implicit broadcasts reach no manifest receiver from Android 8 on; naming the package does.
      broadcastIntent.setPackage(getPackageName());
      sendBroadcast(broadcastIntent);
    }

  }

  /**
   * Posts a high-priority warning with sound, vibration and a blue LED. Its channel is created
   * first on Android 8 and later. It uses id 612, so it does not replace the 611 usage
   * notification. Percent is usage*100/dataLimit, so 900 MB of 1000 shows 90.0%.
   */
  private void sendUsageWarning(float usage) {
    float percent = (usage * 100) / UserInfoStore.loadDataAnalyticsConfig(this).dataLimit;
    String content = "Bạn đã dùng " + String.format("%,.1f", usage) + " MB( " + String.format("%,.1f", percent) + "%) trên tổng số " + UserInfoStore.loadDataAnalyticsConfig(this).dataLimit + "MB trong chu kỳ";
    String title = "ExampleWallet cảnh báo sử dụng dữ liệu.";
    Intent mainIntent = new Intent(this, SingleFragmentActivity.class);

    mainIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    mainIntent.putExtra("fragment", DataUsageFragment.class.getName());
    PendingIntent pIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_IMMUTABLE);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
              new NotificationChannel("PAYPO_01", "PAYPO_NOTIFY", NotificationManager.IMPORTANCE_HIGH));
    }
    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "PAYPO_01");
    mBuilder.setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title);
    NotificationCompat.BigTextStyle bigs = new NotificationCompat.BigTextStyle();
    bigs.bigText(content);

    mBuilder.setStyle(bigs);
    mBuilder.setContentText(content);
    mBuilder.setPriority(Notification.PRIORITY_MAX);
    mBuilder.setContentIntent(pIntent);

    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            .setVibrate(new long[]{100, 300, 100, 300, 100, 300});
    Notification noti = mBuilder.build();
    noti.ledARGB = 0xff0000ff;
    noti.ledOnMS = 700;
    noti.ledOffMS = 300;
    // Assigning rather than OR-ing replaces any flags build() set, leaving only lights and
    // auto-cancel.
    noti.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    nm.notify(612, noti);

  }


  /**
   * Mobile bytes are the change in the mobile counters since the stored checkpoint; Wi-Fi bytes
   * are the change in the all-interface counters minus that mobile change. With no stored record,
   * it only saves the current readings as the first checkpoint and shows nothing.
   */
  private void updateUsage() {
    long now = System.currentTimeMillis();
    long mobileTx = TrafficStats.getMobileTxBytes();
    long mobileRx = TrafficStats.getMobileRxBytes();
    long allTx = TrafficStats.getTotalTxBytes();
    long allRx = TrafficStats.getTotalRxBytes();
    currentRecord = usageDb.loadLatest();

    if (currentRecord == null) {
      currentRecord = new DataUsageRecord();
      currentRecord.setCheckpointTime(now);
      currentRecord.setAllRxCheckpoint(allRx);
      currentRecord.setAllTxCheckpoint(allTx);
      currentRecord.setDataRxCheckpoint(mobileRx);
      currentRecord.setDataTxCheckpoint(mobileTx);
      usageDb.insertRecord(currentRecord);
    } else {
      // A total reading below its checkpoint, as when counters restart from zero, skips the sample
      // entirely: no record is written and no notification is posted.
      if ((currentRecord.getAllRxCheckpoint() <= allRx && (currentRecord.getAllTxCheckpoint() <= allTx))) {
        long checkpoint = currentRecord.getCheckpointTime();

        Date dateRecord = new Date(checkpoint);

        Calendar calNow = Calendar.getInstance();
        int hourOfDayNow = calNow.get(Calendar.HOUR_OF_DAY); // gives 24 hour format
        Calendar calCheckPoint = Calendar.getInstance();
        calCheckPoint.setTime(dateRecord);
        int hourOfDayCheckPoint = calCheckPoint.get(Calendar.HOUR_OF_DAY);// gives 24 hour format

        // Same hour of the same day: add to the latest record; otherwise start a new hourly record
        if (hourOfDayNow == hourOfDayCheckPoint
                && calNow.get(Calendar.YEAR) == calCheckPoint.get(Calendar.YEAR)
                && calNow.get(Calendar.DAY_OF_YEAR) == calCheckPoint.get(Calendar.DAY_OF_YEAR)) {
          // A zero checkpoint counts as unset, so the first nonzero reading becomes the baseline
          // instead of counting everything since zero.
          if (currentRecord.getDataRxCheckpoint() == 0 && currentRecord.getDataTxCheckpoint() == 0) {
            if (mobileRx != 0 || mobileTx != 0) {
              currentRecord.setDataRxCheckpoint(mobileRx);
              currentRecord.setDataTxCheckpoint(mobileTx);
            }

          }
          if (currentRecord.getAllRxCheckpoint() == 0 && currentRecord.getAllTxCheckpoint() == 0) {
            if (allRx != 0 || allTx != 0) {
              currentRecord.setAllRxCheckpoint(allRx);
              currentRecord.setAllTxCheckpoint(allTx);
            }
          }
          // Mobile counters reading 0 reuse the checkpoints. The mobile change is then 0, and the
          // whole change in the totals is counted as Wi-Fi.
          if (mobileRx == 0 && mobileTx == 0) {
            mobileRx = currentRecord.getDataRxCheckpoint();
            mobileTx = currentRecord.getDataTxCheckpoint();
          } else {
            currentRecord.setDataRx(currentRecord.getDataRx() + mobileRx - currentRecord.getDataRxCheckpoint());
            currentRecord.setDataTx(currentRecord.getDataTx() + mobileTx - currentRecord.getDataTxCheckpoint());
          }

          // Example: total checkpoint 1000, mobile checkpoint 400, now total 1500, mobile 600.
          // Mobile grows by 200 and Wi-Fi by (1500-1000)-(600-400) = 300.
          currentRecord.setWifiRx(currentRecord.getWifiRx() + (allRx - currentRecord.getAllRxCheckpoint()) - (mobileRx - currentRecord.getDataRxCheckpoint()));
          currentRecord.setWifiTx(currentRecord.getWifiTx() + (allTx - currentRecord.getAllTxCheckpoint()) - (mobileTx - currentRecord.getDataTxCheckpoint()));
          currentRecord.setCheckpointTime(now);

          // Current readings become the next baseline, so the following minute counts only new
          // bytes.
          currentRecord.setAllRxCheckpoint(allRx);
          currentRecord.setAllTxCheckpoint(allTx);
          currentRecord.setDataRxCheckpoint(mobileRx);
          currentRecord.setDataTxCheckpoint(mobileTx);
          usageDb.updateRecord(currentRecord);
        } else {
          // A new hour or day gets a fresh record holding only the change since the previous
          // record's checkpoints. The bytes of this interval go to the new hour.
          DataUsageRecord newRecord = new DataUsageRecord();
          if (currentRecord.getDataRxCheckpoint() == 0 && currentRecord.getDataTxCheckpoint() == 0) {
            if (mobileRx != 0 || mobileTx != 0) {
              currentRecord.setDataRxCheckpoint(mobileRx);
              currentRecord.setDataTxCheckpoint(mobileTx);
            }

          }
          if (currentRecord.getAllRxCheckpoint() == 0 && currentRecord.getAllTxCheckpoint() == 0) {
            if (allRx != 0 || allTx != 0) {
              currentRecord.setAllRxCheckpoint(allRx);
              currentRecord.setAllTxCheckpoint(allTx);
            }
          }

          if (mobileRx == 0 && mobileTx == 0) {
            mobileRx = currentRecord.getDataRxCheckpoint();
            mobileTx = currentRecord.getDataTxCheckpoint();
          } else {
            newRecord.setDataRx(mobileRx - currentRecord.getDataRxCheckpoint());
            newRecord.setDataTx(mobileTx - currentRecord.getDataTxCheckpoint());
          }
          newRecord.setWifiRx((allRx - currentRecord.getAllRxCheckpoint()) - (mobileRx - currentRecord.getDataRxCheckpoint()));
          newRecord.setWifiTx((allTx - currentRecord.getAllTxCheckpoint()) - (mobileTx - currentRecord.getDataTxCheckpoint()));
          newRecord.setCheckpointTime(now);

          newRecord.setAllRxCheckpoint(allRx);
          newRecord.setAllTxCheckpoint(allTx);
          newRecord.setDataRxCheckpoint(mobileRx);
          newRecord.setDataTxCheckpoint(mobileTx);
          usageDb.insertRecord(newRecord);
        }
        // Without a stored config, the method returns without posting anything; with one, it posts
        // only when showNotification is set.
        DataPlanConfig usageConf = UserInfoStore.loadDataAnalyticsConfig(this);
        if ((usageConf == null) || (usageConf.showNotification)) {
          if (usageConf == null) return;
          float downloadedData = (currentRecord.getDataRx() + currentRecord.getDataTx()) / (1024f * 1024f);
          postNotification(downloadedData + " MB");
        }
      }
    }
  }

  /**
   * Rebuilds the usage notification from the current cycle totals and posts it under id 611.
   */
  public void postNotification(String data) {

    Notification note = buildNotification(data);
    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    notificationManager.notify(611, note);
  }

}
