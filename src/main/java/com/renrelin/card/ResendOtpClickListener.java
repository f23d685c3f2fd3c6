/*
 * Closes the two-step dialog and requests a new code with the callback's saved token, option and
 * verify type; the reply builds a fresh dialog.
 */
package com.renrelin.card;

import android.view.View;

class ResendOtpClickListener implements View.OnClickListener {
    final TwoStepLoginCallback callback;

    ResendOtpClickListener(TwoStepLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        callback.loginFragment.twoStepDialog.dismiss();
        callback.loginFragment.requestTwoStepCode(callback.tempToken, callback.optionId, callback.verifyType);
    }
}
