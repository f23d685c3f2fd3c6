package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for Google Analytics' install-campaign receiver (play-services-analytics, whose
 * implementation artifact is not on Maven Central). Analytics are not collected here: the
 * INSTALL_REFERRER broadcast handed on to it is accepted and dropped.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
