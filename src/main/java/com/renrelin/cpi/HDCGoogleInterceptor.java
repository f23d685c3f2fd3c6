/*
 * Handles an install-referrer broadcast. The referrer extra is split into key/value pairs, and
 * when both utm_source and utm_content are present they are saved to the "my_prefs_refcode"
 * preferences. ReferralSender then reads them back to report them. After that step, the same
 * intent is handed to the Google Analytics CampaignTrackingReceiver.
 */
package com.renrelin.cpi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

import java.util.HashMap;

public class HDCGoogleInterceptor extends BroadcastReceiver {
  Context context;

  /**
   * Turns "utm_source=abc%26utm_content=x1" into {utm_source=abc, utm_content=x1}. Only %3D and
   * %26 are decoded, then the string is split on & and =. A pair without '=' makes s[1] throw, and
   * the catch returns null for the whole string.
   */
  public static HashMap<String, String> parseReferrer(String refer) {
    try {
      String r = refer;
      r = r.replaceAll("%3D", "=");
      r = r.replaceAll("%26", "&");
      String[] arr = r.split("&");
      HashMap<String, String> map = new HashMap<>();
      for (String kv : arr) {
        String s[] = kv.split("=");
        map.put(s[0], s[1]);
      }
      return map;
    } catch (Exception e) {
      return null;
    }
  }

  @Override
  public void onReceive(final Context context, Intent intent) {

    try {
      this.context = context;
      if (intent == null) {
        return;
      }

      Bundle extras = intent.getExtras();
      if (extras == null) {
        return;
      }

      String referrer = extras.getString("referrer");
      if (referrer != null) {

        // A null map makes map.get throw; the empty catch below absorbs it, so nothing is stored.
        HashMap<String, String> map = parseReferrer(referrer);
        String refCode = map.get("utm_source");
        String uuid = map.get("utm_content");
        if (refCode != null && uuid != null) {
          SharedPreferences sp = this.context.getSharedPreferences("my_prefs_refcode", Context.MODE_PRIVATE);
          SharedPreferences.Editor e = sp.edit();
          e.putString("refcode", refCode);
          e.putString("uuid", uuid);
          e.putBoolean("isSend", false);
          e.commit();
          // The refcode and uuid just committed are what sendReferral reads, so the commit must
          // come first.
          new ReferralSender().sendReferral(context);
        }
      }
    } catch (Exception e) {

    }

    // Reached on every path except a null intent or null extras, even when parsing or saving
    // threw.
    CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
    receiver.onReceive(context, intent);
  }
}
