/*
 * Opens a popup menu anchored to an option row when the row is tapped, offering only the actions
 * that fit that option. Item ids 1 to 4 are the values MenuItemListener switches on.
 */
package com.renrelin.twostep;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

class ItemOptionsClickListener implements View.OnClickListener {
    final TwoStepFragment.TwoStepAdapter adapter;
    final TwoStepFragment.ItemViewHolder holder;
    final TwoStepOption option;

    ItemOptionsClickListener(TwoStepFragment.TwoStepAdapter adapter, TwoStepFragment.ItemViewHolder holder, TwoStepOption option) {
        this.adapter = adapter;
        this.holder = holder;
        this.option = option;
    }

    @Override
    public void onClick(View v) {
        PopupMenu popupMenu = new PopupMenu(adapter.fragment.getActivity(), holder.container);

        // The verification item is offered only while the option is unverified, that is status 0.
        if (option.getVerifyStatus() == 0) {
            popupMenu.getMenu().add(1, 1, 1, "Gửi yêu cầu xác minh");
        }

        popupMenu.getMenu().add(1, 2, 2, "Đặt làm mặc định");
        // The key item appears only for TOTP options, whose secret the key dialog shows.
        if (option.getType().equals("TOTP")) {
            popupMenu.getMenu().add(1, 3, 3, "Xem mã khóa");
        }
        popupMenu.getMenu().add(1, 4, 4, "Xóa");

        popupMenu.show();

        // Setting the listener after show is enough, because item clicks can only come later.
        popupMenu.setOnMenuItemClickListener(new MenuItemListener(this));
    }
}
