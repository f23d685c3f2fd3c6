/*
 * Runs when the user confirms sending the card by email. It shows a progress dialog that cannot be
 * cancelled and calls ApiService.sendCardMail with the card's scheduler id, not its card id.
 * SendToMailCallback then shows the server's message and dismisses the dialog.
 */
package com.renrelin.card;

import com.renrelin.api.ApiService;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

class SendToMailListener implements MaterialDialog.SingleButtonCallback {
    final ActionMenuClickListener menuListener;

    SendToMailListener(ActionMenuClickListener menuListener) {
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

        ApiService.sendCardMail(menuListener.activity, menuListener.card.getSchedulerId(), new SendToMailCallback(this, dialog));
    }
}
