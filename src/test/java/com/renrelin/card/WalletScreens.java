package com.renrelin.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;
import com.renrelin.AppHost;
import com.renrelin.MainActivity2;
import com.renrelin.SingleFragmentActivity;

import org.robolectric.Robolectric;

/** What a person does on the wallet screens, done through the real views (test helper). */
public class WalletScreens {
    /** Opens the home, taps the drawer link with this label and builds the screen it starts. */
    public static SingleFragmentActivity fromDrawer(String label) throws Exception {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        AppHost.settle();
        View link = find(home.getWindow().getDecorView(), label);
        ((View) link.getParent()).performClick();
        return started(home);
    }

    /** Builds the activity the given one started last, with the same intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        T next = (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
        AppHost.settle();
        return next;
    }

    /** A tap on a RippleView: its click listener fires once the ripple has been drawn out. */
    public static void tap(RippleView ripple) throws Exception {
        long now = SystemClock.uptimeMillis();
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, ripple.getWidth()), Math.max(1, ripple.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200; i++) {
            ripple.draw(canvas);
        }
        AppHost.settle();
    }

    public static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
