package com.renrelin.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Shows a popup view over other apps (the call-cost and service popups): the view is put into a
 * container added to the WindowManager, fades in, and fades out when its close view is tapped
 * or, unless auto-dismiss is off or the popup is kept, after a few seconds.
 */
public class PopupAnimator {
    /** How long an auto-dismissed popup stays. */
    private static final long DISMISS_DELAY_MS = 10000;
    private static final long ANIMATION_MS = 300;

    private Context context;
    private boolean showing = false;
    private boolean autoDismiss = true;
    private WindowManager windowManager;
    private ViewGroup container;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PopupAnimator(Context context) {
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setShowing(boolean showing) {
        this.showing = showing;
    }

    public boolean isShowing() {
        return showing;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /**
     * Adds view inside container to the window manager at gravity. focusable lets the popup take
     * key input; keep leaves it up until it is closed.
     */
    public void show(WindowManager wm, ViewGroup container, final View view, View closeView, int gravity,
                     boolean focusable, boolean keep) {
        // A popup still showing is replaced by the new one.
        if (showing && this.container != null && this.container != container) {
            remove();
        }
        this.windowManager = wm;
        this.container = container;
        if (view.getParent() == null) {
            container.addView(view);
        }
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        int flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (!focusable) {
            flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                type, flags, PixelFormat.TRANSLUCENT);
        params.gravity = gravity;
        if (container.getParent() == null) {
            wm.addView(container, params);
        }
        showing = true;
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(ANIMATION_MS).start();
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    runExitAnimation(view);
                }
            });
        }
        handler.removeCallbacksAndMessages(null);
        if (autoDismiss && !keep) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (showing) {
                        runExitAnimation(view);
                    }
                }
            }, DISMISS_DELAY_MS);
        }
    }

    /** Fades view out, then removes the popup. */
    public void runExitAnimation(View view) {
        handler.removeCallbacksAndMessages(null);
        view.animate().alpha(0f).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                remove();
            }
        }).start();
    }

    private void remove() {
        showing = false;
        if (windowManager != null && container != null && container.getParent() != null) {
            try {
                windowManager.removeView(container);
            } catch (IllegalArgumentException e) {
                // already removed by its owner
            }
        }
    }
}
