package referral.tracking.client;

/**
 * Stand-in for the referral-tracking client library (not on Maven Central): the result of
 * ReferralApi.sendReferral.
 */
public interface ReferralCallback {

    void onSuccess();

    void onError();
}
