/*
 * Receives push broadcasts and queues each intent as work for GcmIntentService, so the message is
 * handled outside the receiver's onReceive call.
 */
package com.renrelin.notify;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        // Hand the message over to the job service.
        GcmIntentService.enqueueWork(context, intent);
    }
}
