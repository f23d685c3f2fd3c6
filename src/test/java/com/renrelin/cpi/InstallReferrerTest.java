/*
 * Checks that the store's install-referrer broadcast is parsed and forwarded only once. The
 * percent-encoded referrer carries utm_source and utm_content, which must end up as refcode and
 * uuid in the my_prefs_refcode preferences.
 */
package com.renrelin.cpi;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renrelin.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InstallReferrerTest {

    /** The store's install broadcast: the campaign is kept and passed on once. */
    @Test
    public void campaignIsStoredAndSentOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER");
        install.putExtra("referrer", "utm_source%3Dagent42%26utm_content%3Dd5f1c0de");
        app.sendBroadcast(install);
        // Passed on: the referral client's answer is what marks the campaign as sent.
        AppHost.await(() -> app.getSharedPreferences("my_prefs_check_send", Context.MODE_PRIVATE).getInt("count", 0) > 0);

        SharedPreferences campaign = app.getSharedPreferences("my_prefs_refcode", Context.MODE_PRIVATE);
        assertEquals("agent42", campaign.getString("refcode", null));
        assertEquals("d5f1c0de", campaign.getString("uuid", null));
        // The count must be exactly 1, not just positive: one broadcast must lead to one send.
        assertEquals(1, app.getSharedPreferences("my_prefs_check_send", Context.MODE_PRIVATE).getInt("count", 0));
    }
}
