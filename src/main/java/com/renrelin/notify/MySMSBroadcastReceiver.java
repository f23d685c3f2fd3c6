/*
 * Receives SMS Retriever broadcasts and passes the result to an optional SmsCallback set through
 * setCallback: either the code extracted from a retrieved message, or a timeout. Without a
 * callback, a broadcast is read and then discarded. Exceptions during handling are swallowed.
 */
package com.renrelin.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.renrelin.utils.AppUtils;

public class MySMSBroadcastReceiver extends BroadcastReceiver {
    SmsCallback callback = null;

    public void setCallback(SmsCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                // Status codes other than SUCCESS and TIMEOUT fall through the switch without
                // calling the callback.
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);

                        String log = "onReceive: failure " + message;
                        // Extract the one-time code from the message
                        if (callback != null) {
                            String code = AppUtils.extractVerificationCode(message);
                            callback.onSmsCode(code);
                        }
                        break;
                    case CommonStatusCodes.TIMEOUT:
                        // Waiting for the SMS timed out
                        if (callback != null) {
                            callback.onTimeout();
                        }
                        break;
                }
            }
        } catch (Exception e) {
            // Swallows exceptions such as missing extras or a null status, so no Exception leaves
            // onReceive.
            e.getMessage();
        }
    }

    /**
     * onSmsCode receives the code extracted from the message; onTimeout is called when the
     * retriever reports that waiting for the SMS timed out.
     */
    public interface SmsCallback {
        void onSmsCode(String code);

        void onTimeout();
    }
}
