/*
 * Handles the confirm button of the SMS code dialog. It closes the dialog, then passes the
 * option's id and the trimmed codeInput text to submitCode.
 */
package com.renrelin.twostep;

import android.app.Dialog;
import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final SmsVerifyCallback callback;
    final Dialog dialog;

    ConfirmClickListener(SmsVerifyCallback callback, Dialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();

        // codeInput is the shared fragment field that SmsVerifyCallback pointed at this dialog's
        // input, so it must still refer to that field here.
        callback.adapter.submitCode(callback.option.getId(), callback.adapter.fragment.codeInput.getText().toString().trim());
    }
}
