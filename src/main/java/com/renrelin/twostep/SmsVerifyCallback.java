/*
 * Handles the server's reply to a confirmation request for one option. For SMS options it checks
 * that the fragment is still attached and the session valid. It then swaps the progress dialog for
 * a code entry dialog whose confirm button sends the typed code to submitCode. Any other type goes
 * to the adapter's shared handleResponse without the delayed reload.
 */
package com.renrelin.twostep;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.LoginFragment;

import org.json.JSONObject;

class SmsVerifyCallback implements JsonCallback {
    final TwoStepFragment.TwoStepAdapter adapter;
    final SweetAlertDialog loading;
    final TwoStepOption option;

    SmsVerifyCallback(TwoStepFragment.TwoStepAdapter adapter, SweetAlertDialog loading, TwoStepOption option) {
        this.adapter = adapter;
        this.loading = loading;
        this.option = option;
    }

    @Override
    public void onClose() {
        // A lost connection gets the same timed error message as the adapter's other requests.
        adapter.showNetworkError(loading);
    }

    @Override
    public boolean handleResult(JSONObject response) {
        if (option.getType().equals("SMS")) {
            // For SMS the progress dialog is dismissed once the code dialog is ready to take its
            // place.
            try {
                // A reply can arrive after the fragment has left its activity. There is then
                // nothing to show a dialog on, so only the progress dialog is closed.
                if (!adapter.fragment.isAdded() || adapter.fragment.getActivity() == null) {
                    loading.dismiss();
                    return false;
                }

                // A failed session check opens the login screen in a new MainActivity2 and
                // finishes the current activity.
                if (!ApiService.checkSession(adapter.fragment.getActivity(), response)) {
                    loading.dismiss();
                    Intent intent = new Intent(adapter.fragment.getActivity(), MainActivity2.class);
                    intent.putExtra("fragment", LoginFragment.class.getName());
                    adapter.fragment.startActivity(intent);
                    adapter.fragment.getActivity().finish();
                    return false;
                }

                int errorCode = response.getInt("status");
                String msg = response.getString("message");
                // Status 1 means a code was sent. Any other value shows the top-level message as
                // an error in the progress dialog.
                if (errorCode == 1) {
                    // The guide text comes from data.message. If that key is missing, the
                    // JSONException falls through to the generic error below.
                    String message = response.getJSONObject("data").getString("message");
                    final Dialog dialog = new Dialog(adapter.fragment.getActivity());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    lp.dimAmount = 0.0f;
                    dialog.setContentView(R.layout.two_step_code_confirm_dialog);
                    dialog.getWindow().setAttributes(lp);

                    // Not cancelable, so the dialog closes only through the close view or the
                    // confirm button.
                    dialog.setCancelable(false);
                    dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    TextView txtContent = (TextView) dialog.findViewById(R.id.txt_guide);
                    TextView txtDismiss = (TextView) dialog.findViewById(R.id.tv_login);
                    View vClose = dialog.findViewById(R.id.vClose);
                    vClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // ConfirmClickListener reads this shared field, so it must point at this
                    // dialog's input before the confirm button can be pressed.
                    adapter.fragment.codeInput = (EditText) dialog.findViewById(R.id.edt_phone_number);
                    txtContent.setText(message);
                    txtDismiss.setOnClickListener(new ConfirmClickListener(this, dialog));
                    // The progress dialog is dismissed only after the code dialog is fully built,
                    // so the new dialog takes its place at once.
                    loading.dismiss();
                    dialog.show();
                } else {
                    loading.setTitleText("Thông báo");
                    loading.setContentText(msg);
                    loading.setConfirmText("Đóng");
                    loading.changeAlertType(1);
                }

            } catch (Exception e) {
                // Missing keys and other failures reuse the progress dialog for a generic error
                // message.
                e.printStackTrace();
                loading.setTitleText("Thông báo");
                loading.setContentText("Lỗi! Vui lòng thử lại sau");
                loading.setConfirmText("Đóng");
                loading.changeAlertType(1);
            }


            // Every path of the SMS branch returns false.
            return false;
        } else {
            // With reload false, handleResponse closes the progress dialog and shows data.message
            // in a separate dialog. The list reloads only when that dialog's button is pressed.
            return adapter.handleResponse(response, loading, false);
        }
    }
}
