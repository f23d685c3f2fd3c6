package com.renrelin.card;

import com.renrelin.api.JsonCallback;

import f.a.a.f_2;
import org.json.JSONObject;

/**
 * Dismisses the progress dialog whether the call closes or returns a result; only a result resets
 * the card list.
 */
class DeleteCallback implements JsonCallback{
    final f_2 dialog;
    final DeleteConfirmListener confirmListener;

    DeleteCallback(DeleteConfirmListener confirmListener, f_2 dialog) {
        this.confirmListener = confirmListener;
        this.dialog = dialog;
    }

    @Override
    public void onClose() {
        dialog.dismiss();
    }

    @Override
    public boolean handleResult(JSONObject jsonObject) {
        dialog.dismiss();
        confirmListener.menuListener.refreshListener.onReset();
        return false;
    }
}
