package referral.tracking.client;

import android.content.Context;

/**
 * Stand-in for the referral-tracking client library (not on Maven Central). There is no tracking
 * service to report to: the referral is accepted on the device and the callback is told it
 * succeeded, so the caller's send-once bookkeeping runs as it would.
 */
public class ReferralApi {

    public static void sendReferral(Context context, String refCode, String uuid, ReferralCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }
}
