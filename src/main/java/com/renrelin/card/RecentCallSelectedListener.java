package com.renrelin.card;

import com.renrelin.data.AppUsageInfo;

import f.a.a.f_2;

class RecentCallSelectedListener implements CallLogAdapter.CallLogClickListener {
    final f_2 dialog;
    final RecentCallClickListener recentCallListener;

    RecentCallSelectedListener(RecentCallClickListener recentCallListener, f_2 dialog) {
        this.recentCallListener = recentCallListener;
        this.dialog = dialog;
    }

    @Override
    public void onCallLogClick(AppUsageInfo appUsageInfo) {
        // Fills the top-up phone field with the chosen entry's label, formatted, then closes the
        // recent-calls list.
        recentCallListener.menuListener.popupMenu.phoneInput.setText(NumberFormatter.formatCardNumber(appUsageInfo.getLabel()));
        dialog.dismiss();
    }
}
