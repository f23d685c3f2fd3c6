/*
 * Takes a chosen recent-call entry, formats its label with CardNumberFormatter and writes it into
 * the shared phone field of the top-up-with-number dialog. It then dismisses the recent-call list.
 * The phone field must already be set.
 */
package com.renrelin.card;

import com.renrelin.data.AppUsageInfo;

import com.afollestad.materialdialogs.MaterialDialog;

class RecentCallSelectedListener implements CallLogAdapter.CallLogClickListener {
    final MaterialDialog dialog;
    final RecentCallClickListener recentCallListener;

    RecentCallSelectedListener(RecentCallClickListener recentCallListener, MaterialDialog dialog) {
        this.recentCallListener = recentCallListener;
        this.dialog = dialog;
    }

    @Override
    public void onCallLogClick(AppUsageInfo appUsageInfo) {
        recentCallListener.menuListener.popupMenu.phoneInput.setText(CardNumberFormatter.formatCardNumber(appUsageInfo.getLabel()));
        dialog.dismiss();
    }
}
