/*
 * Receives the server's answer to the set-default-type request made by RequestCodeClickListener
 * and reuses that listener's progress dialog to show the outcome.
 */
package com.renrelin.twostep;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrelin.api.JsonCallback;

import org.json.JSONObject;

/**
 * Result of setting a default security type.
 */
class RequestCodeCallback implements JsonCallback {
    final RequestCodeClickListener listener;
    final SweetAlertDialog dialog;

    RequestCodeCallback(RequestCodeClickListener listener, SweetAlertDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClose() {
        // On a lost connection the progress dialog becomes an error message, and DismissTimer
        // closes it after 2000 ms.
        dialog.setTitleText("Lỗi kết nối Internet.");
        dialog.setContentText("Vui lòng thử lại!");
        dialog.changeAlertType(1);
        new DismissTimer(this, 2000, 500).start();
    }

    @Override
    public boolean handleResult(JSONObject response) {
        // Passing true makes the shared handler clear and reload the list after a successful
        // reply.
        return listener.adapter.handleResponse(response, dialog, true);
    }
}
