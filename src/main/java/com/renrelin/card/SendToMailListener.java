package com.renrelin.card;

import com.renrelin.api.ApiService;

import f.a.a.f_2;

/**
 * Positive-button handler of the mail notice. It sends the card's scheduler id, not its card id,
 * and waits behind a progress dialog.
 */
class SendToMailListener implements f_2.n_2 {
    final ActionMenuClickListener menuListener;

    SendToMailListener(ActionMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void a(f_2 clickedDialog, f.a.a.b clickedWhich) {
        f_2.e_2 dialogBuilder1 = new f_2.e_2(menuListener.activity);
        dialogBuilder1.e("Đang gửi yêu cầu");
        dialogBuilder1.a("Vui lòng chờ...");
        dialogBuilder1.a(true, 0);
        dialogBuilder1.b(false);
        f_2 dialog = dialogBuilder1.c();

        ApiService.sendCardMail(menuListener.activity, menuListener.card.getSchedulerId(), new SendToMailCallback(this, dialog));
    }
}
