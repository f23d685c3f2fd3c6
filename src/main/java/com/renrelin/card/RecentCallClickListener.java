/*
 * Shows the recent calls from CallLogAdapter in a list dialog. The click listener is attached
 * after show() because RecentCallSelectedListener needs the displayed dialog so it can dismiss it
 * once a call is chosen.
 */
package com.renrelin.card;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

class RecentCallClickListener implements View.OnClickListener {
    final ActionMenuClickListener menuListener;

    RecentCallClickListener(ActionMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        CallLogAdapter adapter = new CallLogAdapter(menuListener.activity);
        MaterialDialog.Builder builder1 = new MaterialDialog.Builder(menuListener.activity);
        builder1.title("Cuộc gọi gần đây");
        builder1.adapter(adapter, null);
        MaterialDialog dialog = builder1.show();

        adapter.setClickListener(new RecentCallSelectedListener(this, dialog));
    }
}
