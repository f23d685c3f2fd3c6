/*
 * Detects rapid screen toggling and fires the emergency send. The first broadcast starts a
 * two-second countdown and zeroes the count; each screen on or off event in that window increments
 * a static counter, and when the timer finishes, three or more events trigger EmergencySender in
 * lock-screen mode, e.g. off, on, off within two seconds. Every broadcast also starts
 * ScreenLockService.
 */
package com.renrelin.helpme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

public class ScreenLockReceiver extends BroadcastReceiver
{
    /**
     * Static so the counting window is shared by every receiver instance.
     */
    static boolean timerRunning = false;
    static int screenEventCount = 0;
    /**
     * Kept from the latest broadcast so the timer's onFinish has a context to send with.
     */
    Context context;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.context = context;
        if (!timerRunning)
        {
            new ScreenLockTimer(2000, 500).start();
            timerRunning = true;
            screenEventCount = 0;
        }

        if (intent.getAction() != null
                && (intent.getAction().equals(Intent.ACTION_SCREEN_ON) || intent.getAction().equals(Intent.ACTION_SCREEN_OFF)))
        {
            screenEventCount++;
        }

        context.startService(new Intent(context, ScreenLockService.class));
    }

    public class ScreenLockTimer extends CountDownTimer
    {
        public ScreenLockTimer(long startTime, long interval)
        {
            super(startTime, interval);
        }

        @Override
        public void onFinish()
        {
            if (screenEventCount >= 3)
            {
                EmergencySender.sendEmergency(context, true, null);
            }

            screenEventCount = 0;
            timerRunning = false;
        }

        @Override
        public void onTick(long millisUntilFinished) {}
    }
}
