/*
 * On its broadcast, resets the counter checkpoints of the latest stored usage record and then
 * starts DataCheckingServices if data checking is enabled.
 */
package com.renrelin.dataAnalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrelin.UserInfoStore;
import com.renrelin.data.DataUsageDao;
import com.renrelin.data.DataUsageRecord;

public class BootBroadcastReceiver extends BroadcastReceiver {
  private DataUsageDao usageDb;
  DataUsageRecord latestRecord;

  @Override
  public void onReceive(Context context, Intent intent) {

    usageDb = new DataUsageDao(context);
    usageDb.open();
    latestRecord = usageDb.loadLatest();
    if (latestRecord != null) {
      // TrafficStats counts from device boot, so older checkpoints could exceed new readings and
      // make updateUsage skip every sample. Setting them to 1 keeps the checkpoint <= reading test
      // true, so the next sample measures from almost zero.
      latestRecord.setCheckpointTime(System.currentTimeMillis());
      latestRecord.setDataTxCheckpoint(1);
      latestRecord.setDataRxCheckpoint(1);
      latestRecord.setAllTxCheckpoint(1);
      latestRecord.setAllRxCheckpoint(1);
      usageDb.updateRecord(latestRecord);
    }
    startDataService(context);

  }

  private void startDataService(Context context) {
    if (UserInfoStore.isDataChecking(context)) {
      Intent i = new Intent(context, DataCheckingServices.class);
      context.startService(i);
    }
  }
}
