package com.renrelin.promotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import m.a.a.c_2;

/**
 * Calls c_2.a with 0 on every broadcast and ignores the intent's contents.
 */
public class RemoveBadgerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        c_2.a(context, 0);
    }
}
