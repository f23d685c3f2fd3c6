/*
 * Runs after the user confirms deletion. It shows a progress dialog that cannot be cancelled and
 * sends the card's id to ApiService.updateCard with values 1 and 1. DeleteCallback then dismisses
 * that dialog and resets the list on success.
 */
package com.renrelin.card;

import com.renrelin.api.ApiService;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

class DeleteConfirmListener implements MaterialDialog.SingleButtonCallback {
    final ActionMenuClickListener menuListener;

    DeleteConfirmListener(ActionMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(MaterialDialog clickedDialog, DialogAction clickedWhich) {
        MaterialDialog.Builder dialogBuilder1 = new MaterialDialog.Builder(menuListener.activity);
        dialogBuilder1.title("Đang gửi yêu cầu");
        dialogBuilder1.content("Vui lòng chờ...");
        dialogBuilder1.progress(true, 0);
        dialogBuilder1.cancelable(false);
        MaterialDialog dialog = dialogBuilder1.show();

        ApiService.updateCard(menuListener.activity, menuListener.card.getId(), 1, 1, new DeleteCallback(this, dialog));
    }
}
