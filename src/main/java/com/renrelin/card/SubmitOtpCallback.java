/*
 * Handles the reply to a submitted two-step code. Both paths dismiss the shared progress dialog.
 * The two-step dialog closes on onClose or on status 1, so a rejected code leaves it open for
 * another try. handleResult then passes every reply to completeLogin, which saves the login or
 * shows the error.
 */
package com.renrelin.card;

import org.json.JSONException;
import org.json.JSONObject;

import com.renrelin.api.JsonCallback;

class SubmitOtpCallback implements JsonCallback {
    final SubmitOtpClickListener clickListener;

    SubmitOtpCallback(SubmitOtpClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClose() {
        clickListener.callback.progressDialog.dismiss();
        clickListener.callback.loginFragment.twoStepDialog.dismiss();
    }

    @Override
    public boolean handleResult(JSONObject object) {
        clickListener.callback.progressDialog.dismiss();
        try {
            int StatusTwoStep = object.getInt("status");
            if (StatusTwoStep == 1) {
                clickListener.callback.loginFragment.twoStepDialog.dismiss();
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        clickListener.callback.loginFragment.completeLogin(object);
        return false;
    }
}
