/*
 * Submit handler for the two-step dialog. It reshows the callback's progress dialog and sends the
 * temporary token, the trimmed text of the dialog's input field and the option id for
 * verification.
 */
package com.renrelin.card;

import android.view.View;

import com.renrelin.api.ApiService;

class SubmitOtpClickListener implements View.OnClickListener {
    final TwoStepLoginCallback callback;

    SubmitOtpClickListener(TwoStepLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        callback.progressDialog.show();
        ApiService.verifyLogin(callback.loginFragment.getActivity(), callback.tempToken, callback.loginFragment.phoneInput.getText().toString().trim(), callback.optionId, new SubmitOtpCallback(this));
    }
}
