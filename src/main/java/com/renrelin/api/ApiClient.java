package com.renrelin.api;

import android.content.Context;
import android.net.Uri;

import org.json.JSONObject;

/**
 * Calls made through ApiCallback instead of JsonCallback. Each hands on to the ApiService request
 * that does the work.
 */
public class ApiClient {

    /**
     * Sends a gift code for the logged-in user (ctv/enter-ctv-code, with the apptoken header).
     * The reply is passed on as it is; CouponFragment reads data.success and message.
     */
    public static void submitCoupon(Context context, String code, final ApiCallback callback) {
        ApiService.enterCtvCode(context, Uri.encode(code), new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject results) {
                return callback.onSuccess(results);
            }

            @Override
            public void onClose() {
                callback.onFailure();
            }
        });
    }
}
