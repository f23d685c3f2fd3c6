package com.renrelin.promotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Calls ShortcutBadger.applyCount with 0 on every broadcast and ignores the intent's contents.
 */
public class RemoveBadgerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ShortcutBadger.applyCount(context, 0);
    }
}
