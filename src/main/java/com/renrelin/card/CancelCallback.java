package com.renrelin.card;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.events.ResultCallback;

/**
 * Applies a confirmed cancellation. It removes the row holding the cancelled request,
 * subtracts the request from the cart and pendingAmount (floored at zero), and refreshes the
 * summary. The amount watcher regroups the unformatted text set here.
 */
class CancelCallback implements ResultCallback {
    final CancelClickListener listener;
    CancelCallback(CancelClickListener listener) {
        this.listener = listener;
    }



    @Override
    public void onError(String message) {
        if (listener.fragment.isAdded()) {
            Snackbar.make(listener.fragment.rootView, message, Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSuccess() {
        if (listener.fragment.isAdded()) {
            Snackbar.make(listener.fragment.rootView, "Hủy lịch thành công!", Snackbar.LENGTH_LONG).show();
            listener.fragment.transactionAdapter.getItems().remove(listener.request);
            if (listener.fragment.transactionAdapter.getItems().isEmpty()) {
                listener.fragment.feedList.setVisibility(View.GONE);
            }
            listener.fragment.cart.subtract(listener.request);
            listener.fragment.pendingAmount -= listener.request.count;
            if (listener.fragment.pendingAmount < 0) {
                listener.fragment.pendingAmount = 0;
            }

            listener.fragment.updateSummary(listener.fragment.cart);

            listener.fragment.amountInput.setText("" + listener.fragment.pendingAmount);
            listener.fragment.transactionAdapter.notifyDataSetChanged();

        }
    }
}
