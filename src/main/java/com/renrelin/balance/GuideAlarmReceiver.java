/*
 * Shows a floating guide popup over other apps when the broadcast arrives. It removes the popup
 * when the user taps its close view or after six seconds, whichever comes first. The inflated
 * layout sits inside a LinearLayout that is added straight to the WindowManager. The close
 * listener and HideTask share the dismissed flag, so the container is removed from the window only
 * once.
 */
package com.renrelin.balance;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.renrelin.R;

import java.util.Timer;
import java.util.TimerTask;

public class GuideAlarmReceiver extends BroadcastReceiver {
    /**
     * Set by whichever path removes the container first. It stops the other path from calling
     * removeView on a view that is no longer attached.
     */
    boolean dismissed = false;

    /**
     * Timer tasks run on the Timer's own background thread, so the removal is posted to the
     * handler and happens on the handler's thread instead.
     */
    class HideTask extends TimerTask {

        private final Handler handler;
        private final WindowManager wm;
        private final LinearLayout ll;

        HideTask(Handler handler, WindowManager wm, LinearLayout ll) {
            this.handler = handler;
            this.wm = wm;
            this.ll = ll;
        }

        @Override
        public void run() {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (!dismissed) {
                        wm.removeView(ll);
                        dismissed = true;
                    }

                }
            });

        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A TYPE_PHONE overlay flagged not focusable, so the app underneath keeps keyboard and key
        // input while the guide is shown.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;

        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.popup_accessibility_guide,
                null, false);

        View closeBtn = view.findViewById(R.id.close);

        final LinearLayout ll = new LinearLayout(context);
        wm.addView(ll, params);
        WindowManager.LayoutParams ps = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        ps.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        ll.addView(view, ps);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!dismissed) {
                    wm.removeView(ll);
                    dismissed = true;
                }

            }
        });

        // Created inside onReceive, so it is bound to that thread's looper. For a manifest
        // broadcast receiver this is the main thread, where window changes are made.
        Handler mHandler = new Handler();
        final Timer mainTimer = new Timer();

        // After the hide runs, the timer is cancelled so its background thread does not stay
        // alive.
        TimerTask hide = new HideTask(mHandler, wm, ll) {
            @Override
            public void run() {
                super.run();
                mainTimer.cancel();
            }
        };
        mainTimer.schedule(hide, 6000L); // hide the guide after six seconds


    }
}
