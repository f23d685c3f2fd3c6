/*
 * Count-down that dismisses the progress dialog of a RequestCodeCallback once the time given at
 * construction has passed. Its ticks do nothing.
 */
package com.renrelin.twostep;

import android.os.CountDownTimer;

class DismissTimer extends CountDownTimer {
    final RequestCodeCallback callback;

    DismissTimer(RequestCodeCallback callback, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.callback = callback;
    }

    @Override
    public void onTick(long l) {

    }

    @Override
    public void onFinish() {
        callback.dialog.dismiss();
    }

}
