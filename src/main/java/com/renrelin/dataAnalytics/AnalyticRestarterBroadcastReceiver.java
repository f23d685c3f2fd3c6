/*
 * Starts DataCheckingServices on any broadcast it receives, provided UserInfoStore reports data
 * checking as enabled.
 */
package com.renrelin.dataAnalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renrelin.UserInfoStore;

public class AnalyticRestarterBroadcastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    if (UserInfoStore.isDataChecking(context)) {
      context.startService(new Intent(context, DataCheckingServices.class));
    }
  }
}
