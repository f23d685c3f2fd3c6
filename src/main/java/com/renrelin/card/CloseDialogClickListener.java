/*
 * Click handler for the two-step dialog's close control; it dismisses the dialog stored on the
 * fragment through the shared callback.
 */
package com.renrelin.card;

import android.view.View;

class CloseDialogClickListener implements View.OnClickListener {
    final TwoStepLoginCallback callback;

    CloseDialogClickListener(TwoStepLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        callback.loginFragment.twoStepDialog.dismiss();//close popup
    }
}
