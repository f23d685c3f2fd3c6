/*
 * Handles the reply to a two-step code request. It builds the code dialog on the fragment and
 * wires its controls to the small listener classes. Each listener keeps this callback to reach the
 * fragment, the shared progress dialog and the saved token, option id and verify type. Every
 * successful reply creates a new Dialog, replacing twoStepDialog and the fragment's view fields. A
 * non-1 status only shows the server message.
 */
package com.renrelin.card;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.R;
import com.renrelin.api.JsonCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.pedant.SweetAlert.SweetAlertDialog;

class TwoStepLoginCallback implements JsonCallback {
    final LoginFragment loginFragment;
    final SweetAlertDialog progressDialog;
    final String verifyType;
    final String tempToken;
    final int optionId;

    TwoStepLoginCallback(LoginFragment loginFragment, SweetAlertDialog progressDialog, String verifyType,String tempToken, int optionId) {
        this.loginFragment = loginFragment;
        this.progressDialog = progressDialog;
        this.verifyType = verifyType;
        this.tempToken = tempToken;
        this.optionId = optionId;
    }

    @Override
    public void onClose() {
        progressDialog.dismiss();
    }

    @Override
    public boolean handleResult(JSONObject object) {
        // The same progress dialog is shown again by SubmitOtpClickListener, so it is dismissed
        // here rather than replaced.
        progressDialog.dismiss();
        try {
            int status = object.getInt("status");
            String message = object.getString("message");
            if (status == 1) {
                JSONObject data = object.getJSONObject("data");
                // data.message must be an array with at least three strings: the guide text, the
                // resend option's prefix and the second option's text. Fewer throw JSONException,
                // which is only logged, so no dialog is shown.
                JSONArray messages = data.getJSONArray("message");
                loginFragment.twoStepDialog = new Dialog(loginFragment.getActivity());
                loginFragment.twoStepDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams wmlp = loginFragment.twoStepDialog.getWindow().getAttributes();
                loginFragment.twoStepDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                wmlp.dimAmount = 0.0f;
                loginFragment.twoStepDialog.setContentView(R.layout.two_step_code_dialog);
                loginFragment.twoStepDialog.getWindow().setAttributes(wmlp);
                // Not cancelable, so back and outside touches do not close it; only the listeners
                // below do.
                loginFragment.twoStepDialog.setCancelable(false);
                loginFragment.twoStepDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                loginFragment.guideText = (TextView) loginFragment.twoStepDialog.findViewById(R.id.txt_guide);
                loginFragment.firstOption = (TextView) loginFragment.twoStepDialog.findViewById(R.id.tv_first_option);
                loginFragment.secondOption = (TextView) loginFragment.twoStepDialog.findViewById(R.id.tv_second_option);
                loginFragment.otpView = loginFragment.twoStepDialog.findViewById(R.id.v_otp);
                loginFragment.loginText = (TextView) loginFragment.twoStepDialog.findViewById(R.id.tv_login);
                loginFragment.twoStepDialog.findViewById(R.id.vClose).setOnClickListener(new CloseDialogClickListener(this));
                loginFragment.phoneInput = (EditText) loginFragment.twoStepDialog.findViewById(R.id.edt_phone_number);
                // Only the TOTP type shows the authenticator link; every other type hides it.
                if (verifyType.equals("TOTP")) {
                    loginFragment.otpView.setVisibility(View.VISIBLE);
                }else{
                    loginFragment.otpView.setVisibility(View.GONE);
                }
                // NOTIFY hides the code field and the submit text, so the dialog then offers no
                // way to submit a code itself.
                if(verifyType.equals("NOTIFY")){
                    loginFragment.loginText.setVisibility(View.GONE);
                    loginFragment.phoneInput.setVisibility(View.GONE);
                    loginFragment.loginText.setVisibility(View.GONE);
                }
                loginFragment.guideText.setText(messages.getString(0));
                // The resend text is the server's prefix plus a fixed suffix, underlined so it
                // reads as a link.
                loginFragment.firstOption.setText(messages.getString(1) + "Thử lại");
                loginFragment.secondOption.setText(messages.getString(2));
                loginFragment.firstOption.setPaintFlags(loginFragment.firstOption.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                loginFragment.otpView.setOnClickListener(new TotpClickListener(this));
                loginFragment.loginText.setOnClickListener(new SubmitOtpClickListener(this));
                loginFragment.firstOption.setOnClickListener(new ResendOtpClickListener(this));
                loginFragment.twoStepDialog.show();
                // Focus goes to the code field only when it is shown, that is, for any type other
                // than NOTIFY.
                if(loginFragment.phoneInput.getVisibility() == View.VISIBLE) {
                    loginFragment.phoneInput.requestFocus();
                }
            } else {
                Snackbar.make(loginFragment.rootView, message, Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
