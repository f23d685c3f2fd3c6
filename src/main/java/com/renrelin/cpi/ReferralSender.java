/*
 * Reports a stored referral code until a report succeeds. sendReferral reads the refcode and uuid
 * saved by HDCGoogleInterceptor. On success it stores count 1 in a separate preference file, which
 * makes later calls return early. A failed send leaves the count at 0, so the next call tries
 * again.
 */
package com.renrelin.cpi;

import android.content.Context;
import android.content.SharedPreferences;

import referral.tracking.client.ReferralApi;
import referral.tracking.client.ReferralCallback;

import java.util.UUID;

public class ReferralSender {
  int cachedCount = 0;

  /**
   * True while the stored count is 0, that is, until a send has succeeded; the read value is also
   * kept in cachedCount.
   */
  private boolean isFirstSend(Context context) {
    SharedPreferences sp = context.getSharedPreferences("my_prefs_check_send", Context.MODE_PRIVATE);
    cachedCount = sp.getInt("count", 0);
    if (cachedCount == 0)
    {
      return true;
    }
    return false;
  }

  public void saveCount(Context context, int count) {
    SharedPreferences sp = context.getSharedPreferences("my_prefs_check_send", Context.MODE_PRIVATE);
    SharedPreferences.Editor e = sp.edit();
    e.putInt("count", count);
    e.commit();
  }

  public void sendReferral(final Context context) {
    if (!isFirstSend(context)) {
      return;
    }
    SharedPreferences sp = context.getSharedPreferences("my_prefs_refcode", Context.MODE_PRIVATE);
    String refCode = sp.getString("refcode", null);
    String uuid = sp.getString("uuid", null);
    if (refCode == null) {
      return;
    }
    // A missing or empty uuid is replaced by a random one that is sent but not saved, so each
    // retry uses a new value.
    if (uuid == null || uuid.equals("")) {
      uuid = UUID.randomUUID().toString();
    }

    ReferralApi.sendReferral(context, refCode, uuid, new ReferralCallback() {

      @Override
      public void onSuccess() {
        saveCount(context, 1);
      }

      @Override
      public void onError() {
      }
    });
  }
}
