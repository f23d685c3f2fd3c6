/*
 * Handles the reply to a transfer notice sent by SubmitClickListener, reaching the fragment, root
 * view and submit button through that listener. Each UI step first checks that the fragment is
 * still attached.
 */
package com.renrelin.card;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.snackbar.Snackbar;
import com.renrelin.R;
import com.renrelin.api.JsonCallback;

import org.json.JSONObject;

class SubmitCallback implements JsonCallback {
    final SubmitClickListener clickListener;

    SubmitCallback(SubmitClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClose() {
        // On a connection failure the snackbar appears only while the fragment is attached to an
        // activity.
        if (clickListener.fragment.isAdded() && clickListener.fragment.getActivity() != null)
            Snackbar.make(clickListener.rootView, "Lỗi kết nối Internet, vui lòng thử lại", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean handleResult(JSONObject result) {
        if (!clickListener.fragment.isAdded() || clickListener.fragment.getActivity() == null) {
            return false;
        }
        // A missing data object or a missing or non-boolean success value leaves this false, so a
        // malformed reply is reported as a failure.
        boolean success = false;
        try {
            success = result.getJSONObject("data").getBoolean("success");
        } catch (Exception e) {
        }

        if (success) {
            final MaterialDialog.Builder dialog = new MaterialDialog.Builder(clickListener.fragment.getActivity());
            dialog.title("Thông báo");
            dialog.content("Bạn vừa thông báo cho Northwind Wallet về việc chuyển khoản của bạn. Ngay khi nhận được tiền chuyển khoản, SUNWALLET sẽ cộng tiền vào ví cho bạn");
            dialog.positiveText("ĐÓNG");
            dialog.show();

            // Greying and disabling the button blocks a second notice from this screen.
            clickListener.submitButton.setBackgroundColor(clickListener.fragment.getResources().getColor(R.color.material_grey_500));
            clickListener.submitButton.setEnabled(false);
        } else {
            Snackbar.make(clickListener.rootView, "Thông báo chuyển khoản lỗi. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
        }
        // Returns false on every path, whether or not the notice succeeded.
        return false;
    }
}
