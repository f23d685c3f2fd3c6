package com.renrelin.card;

import com.renrelin.api.ApiService;

import f.a.a.f_2;

/**
 * Runs on the positive button of the delete confirmation. It shows a progress dialog, sends 1, 1
 * for the card and finishes in DeleteCallback.
 */
class DeleteConfirmListener implements f_2.n_2 {
    final ActionMenuClickListener menuListener;

    DeleteConfirmListener(ActionMenuClickListener menuListener) {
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

        ApiService.updateCard(menuListener.activity, menuListener.card.getId(), 1, 1, new DeleteCallback(this, dialog));
    }
}
