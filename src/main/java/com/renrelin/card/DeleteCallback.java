/*
 * Finishes a card delete request by dismissing the progress dialog on close or on a reply. Only a
 * reply whose status is 1 calls onReset on the menu's refresh listener; optInt reads a missing
 * status as 0, so that case only closes the dialog.
 */
package com.renrelin.card;

import com.renrelin.api.JsonCallback;

import com.afollestad.materialdialogs.MaterialDialog;
import org.json.JSONObject;

class DeleteCallback implements JsonCallback{
    final MaterialDialog dialog;
    final DeleteConfirmListener confirmListener;

    DeleteCallback(DeleteConfirmListener confirmListener, MaterialDialog dialog) {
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
        if (jsonObject.optInt("status") == 1) confirmListener.menuListener.refreshListener.onReset();
        return false;
    }
}
