/*
 * Ends a send-to-email request. On a reply, the server's message string is shown as a long toast.
 * If the reply has no message, getString throws, the error is printed and no toast appears. In
 * both cases the progress dialog is dismissed, as it also is on close.
 */
package com.renrelin.card;

import android.widget.Toast;

import com.renrelin.api.JsonCallback;

import com.afollestad.materialdialogs.MaterialDialog;
import org.json.JSONException;
import org.json.JSONObject;

class SendToMailCallback implements JsonCallback{
    final MaterialDialog dialog;
    final SendToMailListener listener;

    SendToMailCallback(SendToMailListener listener, MaterialDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClose() {
        dialog.dismiss();
    }

    @Override
    public boolean handleResult(JSONObject jsonObject) {
        try {
            Toast.makeText(listener.menuListener.activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dialog.dismiss();
        return false;
    }
}
