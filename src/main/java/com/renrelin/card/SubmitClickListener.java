/*
 * Click handler for the transfer form's submit button that checks the account number, saves it,
 * sends the notice and logs an event. Its fields are the form's fragment, views and message, which
 * SubmitCallback also reads through this listener.
 */
package com.renrelin.card;

import android.view.View;

import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.api.ApiService;
import com.renrelin.ultilities.InstantAutoComplete;
import com.renrelin.utils.EventNames;

class SubmitClickListener implements View.OnClickListener {
    final AtmFormFragment fragment;
    final InstantAutoComplete accountInput;
    final View rootView;
    final String message;
    final View submitButton;


    SubmitClickListener(AtmFormFragment fragment, InstantAutoComplete accountInput, View rootView, String message, View submitButton) {
        this.fragment = fragment;
        this.accountInput = accountInput;
        this.rootView = rootView;
        this.message = message;
        this.submitButton = submitButton;
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so input of only spaces counts as empty and shows the error on the bank_input
        // layout.
        final String account = accountInput.getText().toString().trim();
        final TextInputLayout textInput = (TextInputLayout) rootView.findViewById(R.id.bank_input);
        if ("".equals(account)) {
            textInput.setError("Hãy nhập số tài khoản ngân hàng bạn dùng để chuyển tiền");
            textInput.setErrorEnabled(true);
            return;
        }
        textInput.setErrorEnabled(false);
        // Saved in memory and persisted before the request, so the form's dropdown offers this
        // number next time even if sending fails.
        ApplicationController.getInstance().getAccount().setBankAccountNumber(account);
        UserInfoStore.saveBankAccNumber(fragment.getActivity(), ApplicationController.getInstance().getAccount());
        // Sends amount 0 and the current time in whole seconds; for example, 12345 ms becomes 12.
        ApiService.notifyTransfer(fragment.getActivity(), account, message, 0, System.currentTimeMillis() / 1000, new SubmitCallback(this));
        // The event label joins the account, 0 and the message with single spaces.
        ApplicationController.getInstance().logEvent(EventNames.CATEGORY, EventNames.ACTION, account + " " + 0 + " " + message);
    }
}
