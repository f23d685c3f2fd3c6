/*
 * Handles the reply to the mark-unread request; the progress dialog is dismissed on close or on a
 * reply. On status 1 the card's read value becomes 0 and a request with quantity 1 loses its
 * confirmed flag. The list is then refreshed. Any other status changes nothing.
 */
package com.renrelin.card;

import com.renrelin.api.JsonCallback;

import com.afollestad.materialdialogs.MaterialDialog;
import org.json.JSONObject;

class MarkUnreadCallback implements JsonCallback{
    final MaterialDialog dialog;
    final ActionMenuClickListener menuListener;

    MarkUnreadCallback(ActionMenuClickListener menuListener, MaterialDialog dialog) {
        this.menuListener = menuListener;
        this.dialog = dialog;
    }

    @Override
    public void onClose() {
        dialog.dismiss();
    }

    @Override
    public boolean handleResult(JSONObject jsonObject) {
        dialog.dismiss();

        if (jsonObject.optInt("status") == 1) {
            menuListener.card.setRead(0);
            if (menuListener.request.getQuantity() == 1) {
                menuListener.request.confirmed = false;
            }
            menuListener.refreshListener.onRefresh();
        }
        return false;
    }
}
