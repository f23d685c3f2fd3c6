package com.renrelin.card;

import android.view.View;

import f.a.a.f_2;

class RecentCallClickListener implements View.OnClickListener {
    final ActionMenuClickListener menuListener;

    RecentCallClickListener(ActionMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        CallLogAdapter adapter = new CallLogAdapter(menuListener.activity);
        f_2.e_2 builder1 = new f_2.e_2(menuListener.activity);
        builder1.e("Cuộc gọi gần đây");
        builder1.a(adapter, null);
        f_2 dialog = builder1.c();

        // Set after the dialog is built because the selection listener needs that dialog in order
        // to dismiss it.
        adapter.setClickListener(new RecentCallSelectedListener(this, dialog));
    }
}
