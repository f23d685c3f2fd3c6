/*
 * When a section's set-default button is pressed, this shows a blocking progress dialog. It asks
 * the server to make that section's type the default, and hands the dialog to RequestCodeCallback.
 */
package com.renrelin.twostep;

import android.view.View;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrelin.api.ApiService;

class RequestCodeClickListener implements View.OnClickListener {
    final TwoStepFragment.TwoStepAdapter adapter;

    RequestCodeClickListener(TwoStepFragment.TwoStepAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        final SweetAlertDialog dialog = new SweetAlertDialog(adapter.fragment.getActivity(), 5);
        dialog.setTitleText("Đang gửi yêu cầu");
        dialog.setContentText("Vui lòng chờ...");
        dialog.show();
        // Non-cancelable, so the user cannot close it before the callback replaces its content.
        dialog.setCancelable(false);
        ApiService.setDefaultSecurityType(adapter.fragment.getActivity(), adapter.section.getType(), new RequestCodeCallback(this, dialog));
    }
}
