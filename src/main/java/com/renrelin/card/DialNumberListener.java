/*
 * Positive-button handler of the top-up-with-number dialog. It builds the top-up code from the
 * card, CardInfo2.startIndex, the number typed in the shared phone field and the current prepaid
 * flag. It then opens the dialer with that code. The phone field must already be set on the popup
 * menu.
 */
package com.renrelin.card;

import android.content.Intent;

import com.renrelin.UserInfoStore;
import com.renrelin.utils.AppUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

class DialNumberListener implements MaterialDialog.SingleButtonCallback {
    final ActionMenuClickListener menuListener;

    DialNumberListener(ActionMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(MaterialDialog clickedDialog, DialogAction clickedWhich) {
        Intent intent = new Intent(Intent.ACTION_DIAL, AppUtils.buildTelUri(UserInfoStore.getTopupCode(menuListener.card, CardInfo2.startIndex, menuListener.popupMenu.phoneInput.getText().toString(), menuListener.popupMenu.prepaid, menuListener.activity)));
        menuListener.activity.startActivity(intent);
    }
}
