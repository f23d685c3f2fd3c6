/*
 * Turns a tap on a pending request's cancel button into a confirmation dialog, passing the request
 * type and its server id (stored in price) along with a CancelCallback bound to this listener.
 */
package com.renrelin.card;

import android.view.View;

import com.renrelin.util.DialogHelper;

class CancelClickListener implements View.OnClickListener {
    final DepositFragment fragment;
    final CardRequest request;
    final int position;

    CancelClickListener(DepositFragment fragment, CardRequest request, int position) {
        this.fragment = fragment;
        this.request = request;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        DialogHelper.showCancelConfirm(fragment.activity, request.getRequestType(), request.getPrice(), new CancelCallback(this));
    }
}
