/*
 * Opens TotpFragment in a new SingleFragmentActivity when the dialog's TOTP view is tapped. The
 * two-step dialog is not dismissed, so it is still there when the user comes back to enter the
 * code.
 */
package com.renrelin.card;

import android.content.Intent;
import android.view.View;

import com.renrelin.SingleFragmentActivity;
import com.renrelin.topt.TotpFragment;

class TotpClickListener implements View.OnClickListener {
    final TwoStepLoginCallback callback;

    TotpClickListener(TwoStepLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(android.view.View view) {
        Intent intent1 = new Intent(callback.loginFragment.getActivity(), SingleFragmentActivity.class);
        intent1.putExtra("fragment", TotpFragment.class.getName());
        callback.loginFragment.getActivity().startActivity(intent1);
    }
}
