/*
 * The snackbar's retry action reloads the list with the same flag the failed load was started
 * with.
 */
package com.renrelin.twostep;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final TwoStepLoadCallback loadCallback;

    RetryClickListener(TwoStepLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onClick(View v) {
        loadCallback.fragment.loadData(loadCallback.refresh);
    }
}
