/*
 * Holds the fragment and handler for the scanning-progress chain. Each run, posted through the
 * handler, hands a ProgressTickRunnable to the UI thread, but only while the fragment has an
 * activity, so ticks stop once it is detached.
 */
package com.renrelin.charge;

import android.os.Handler;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

    final ChargeHistoryFragment fragment;
    final Handler handler;
    ProgressTimerTask(ChargeHistoryFragment fragment, Handler handler){
        this.fragment = fragment;
        this.handler = handler;
    }
    @Override
    public void run() {
        if( fragment.getActivity() != null )
            fragment.getActivity().runOnUiThread(new ProgressTickRunnable(this));
    }
}
