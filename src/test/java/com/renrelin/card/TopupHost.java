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

import androidx.appcompat.app.AppCompatActivity;

import com.andexert.library.RippleView;
import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.standin.StandInServer;

import org.robolectric.Robolectric;

/** Helpers for the top-up and card tests: a wallet user, taps on ripple buttons, the next screen. */
class TopupHost {
    static final String PHONE = "0987654321";
    static final String PASSWORD = "secret1";
    static final String EMAIL = "an@example.com";

    /**
     * A logged-in wallet user as a finished login leaves it: besides AppHost.loggedIn's token,
     * phone and balance, the e-mail and the password flag that loginv2 returns.
     */
    static StandInServer.Account walletUser(StandInServer server, long balance) {
        StandInServer.Account account = AppHost.loggedIn(server, PHONE, PASSWORD, balance);
        account.email = EMAIL;
        User user = ApplicationController.getInstance().getAccount();
        user.setEmail(EMAIL);
        user.setPasswordSetted(true);
        ApplicationController.getInstance().updateUser(user);
        return account;
    }

    /** A finger tap on a RippleView, then the frames of its ripple, after which it reports done. */
    static void tap(RippleView ripple) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        ripple.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ripple.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, ripple.getWidth()), Math.max(1, ripple.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200; i++) {
            ripple.draw(canvas);
        }
        AppHost.settle();
    }

    /** A screen as the program opens it: SingleFragmentActivity with the fragment's class name. */
    static SingleFragmentActivity open(Class<?> fragment) throws InterruptedException {
        Intent intent = new Intent(ApplicationController.getInstance(), SingleFragmentActivity.class);
        intent.putExtra("fragment", fragment.getName());
        SingleFragmentActivity activity = Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
        AppHost.settle();
        return activity;
    }

    /** The screen the activity started last, built as Android would build it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + ", started " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppHost.settle();
        return activity;
    }

    /** The first shown view (depth first) whose text is exactly this. */
    static View withText(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View content(AppCompatActivity activity) {
        return activity.getWindow().getDecorView();
    }
}
