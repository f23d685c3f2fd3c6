/*
 * Copies the paid-type radio choice into the popup menu's prepaid flag, which the dial listener
 * reads. Any id other than rb_prepaid, including -1 when the group is cleared, sets the flag to
 * false.
 */
package com.renrelin.card;

import android.widget.RadioGroup;

import com.renrelin.R;

class PaidTypeCheckedListener implements RadioGroup.OnCheckedChangeListener {
    final ActionMenuClickListener menuListener;

    PaidTypeCheckedListener(ActionMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_prepaid)
            menuListener.popupMenu.prepaid = true;
        else
            menuListener.popupMenu.prepaid = false;
    }
}
