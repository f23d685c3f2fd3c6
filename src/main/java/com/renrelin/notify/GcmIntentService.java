package com.renrelin.notify;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.firebase.messaging.RemoteMessage;

public class GcmIntentService extends JobIntentService {
    public static int jobId = 1;

    public static void enqueueWork(Context ctx, Intent intent) {
        // JobIntentService needs the same job id every time for one service class, so this is
        // always 1.
        enqueueWork(ctx, GcmIntentService.class, 1, intent);
    }

    /** A legacy push carries the same data fields as a Firebase one and gets the same handling. */
    @Override
    protected void onHandleWork(Intent intent) {
        MyFirebaseMessagingService.handle(this, new RemoteMessage(intent.getExtras()));
    }
}
