package com.renrelin.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.andexert.library.RippleView;
import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;

/** What a person does on the wallet screens, done through the real views (test helper). */
public class WalletScreens {
    /** Opens the home, taps the drawer link with this label and builds the screen it starts. */
    public static SingleFragmentActivity fromDrawer(String label) throws Exception {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(home.findViewById(R.id.drawer), false);
        AppHost.await(() -> find(home.getWindow().getDecorView(), label) != null);
        View link = find(home.getWindow().getDecorView(), label);
        ((View) link.getParent()).performClick();
        return started(home);
    }

    /** Fills the login screen and taps its button. */
    public static void logIn(Activity login, String phone, String password) throws Exception {
        ((EditText) login.findViewById(R.id.number)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        tap((RippleView) login.findViewById(R.id.login));
    }

    /** Logs in through the drawer's login screen, then opens another drawer link from the home. */
    public static SingleFragmentActivity afterLogin(String phone, String password, String label) throws Exception {
        SingleFragmentActivity login = fromDrawer("Đăng nhập ví");
        logIn(login, phone, password);
        AppHost.await(() -> ApplicationController.getInstance().getAccount().getToken() != null);
        return fromDrawer(label);
    }

    /** Waits for the activity the given one starts and builds it with the same intent. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T started(Activity from) throws Exception {
        AppHost.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent)
                .setup().get();
    }

    /** A tap on a RippleView: its click listener fires once the ripple has been drawn out. */
    public static void tap(RippleView ripple) throws Exception {
        afterDoubleTapTimeout(ripple);
        long now = SystemClock.uptimeMillis();
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        tapped(ripple, now + 50);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, ripple.getWidth()), Math.max(1, ripple.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200; i++) {
            ripple.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** When each RippleView was last tapped (its finger-up time), on the main looper's clock. */
    private static final Map<RippleView, Long> lastTaps = new WeakHashMap<>();

    static void tapped(RippleView ripple, long upTime) {
        lastTaps.put(ripple, upTime);
    }

    /**
     * A RippleView's GestureDetector takes a second tap within the double-tap timeout of the
     * first as a double tap, on which the ripple neither runs nor reports a click. A person's next
     * tap on the same button (after reading the reply to the first) comes later than that: runs
     * out what is left of the double-tap timeout since the last tap on this view.
     */
    static void afterDoubleTapTimeout(RippleView ripple) {
        Long last = lastTaps.get(ripple);
        long left = last == null ? 0 : last + ViewConfiguration.getDoubleTapTimeout() + 1 - SystemClock.uptimeMillis();
        if (left > 0) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(left));
        }
    }

    /** Picks an entry of the popup menu shown last. */
    public static void choose(String entry) throws Exception {
        AppHost.await(() -> find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().getRootView(), entry) != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View item = find(popup.getContentView().getRootView(), entry);
        View row = item;
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        AbsListView list = (AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the dialog shown last is showing and has a view with this id (the dialog expected, not an earlier or a progress one). */
    public static boolean dialogWith(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialog.findViewById(id) != null;
    }

    /** Whether the dialog shown last is showing with this text among its visible texts. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && AppHost.visibleTexts(dialog.getWindow().getDecorView()).contains(text);
    }

    /** The shown TextView with this text, or null. */
    public static View find(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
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
