package com.renrelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andexert.library.RippleView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;

/**
 * Test steps shared by the tests of issues 6 and 7: following the launcher's drawer links and the
 * screens one screen starts, as the host would start them.
 */
public class ToolScreens {

    /** The launcher, set up as the program starts it. */
    public static MainActivity2 launch() {
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return home;
    }

    /** Taps the drawer link labelled label on the home screen and opens the screen it starts. */
    public static SingleFragmentActivity openDrawerLink(MainActivity3 home, int label) throws InterruptedException {
        View link = findText(home.findViewById(R.id.menu_links), home.getString(label));
        ((View) link.getParent()).performClick();
        return AppHost.next(home, SingleFragmentActivity.class);
    }

    /** Builds and sets up the activity intent names, as the host would start it. */
    public static Activity start(Intent intent) {
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The first shown TextView under root whose text is text. */
    public static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps a RippleView as a finger would: its completion listener runs once the ripple has been
     * drawn to its end, so the frames are drawn here as the screen would draw them. Replies to
     * what the tap sends still have to be waited for (AppHost.await).
     */
    public static void tap(RippleView ripple) {
        long now = SystemClock.uptimeMillis();
        float x = ripple.getWidth() / 2f;
        float y = ripple.getHeight() / 2f;
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, ripple.getWidth()), Math.max(1, ripple.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame * ripple.getFrameRate() <= ripple.getRippleDuration() + ripple.getFrameRate(); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ripple.getFrameRate()));
            ripple.draw(canvas);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Installs an SMS app and a dialer on the device, so SMS and USSD commands have somewhere to go. */
    public static void installSmsAndDialer() {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName sms = new ComponentName("com.example.sms", "com.example.sms.Compose");
        IntentFilter smsFilter = new IntentFilter(Intent.ACTION_VIEW);
        smsFilter.addCategory(Intent.CATEGORY_DEFAULT);
        smsFilter.addDataScheme("sms");
        pm.addActivityIfNotPresent(sms);
        pm.addIntentFilterForActivity(sms, smsFilter);
        ComponentName dialer = new ComponentName("com.example.dialer", "com.example.dialer.Dial");
        IntentFilter dialFilter = new IntentFilter(Intent.ACTION_DIAL);
        dialFilter.addCategory(Intent.CATEGORY_DEFAULT);
        dialFilter.addDataScheme("tel");
        pm.addActivityIfNotPresent(dialer);
        pm.addIntentFilterForActivity(dialer, dialFilter);
    }

    /** The user's carrier and plan, as the first-run package choice (PackageSelectFragment) stores them. */
    public static void carrier(String network, boolean prepaid) {
        UserInfo info = ApplicationController.getInstance().getUserInfo();
        info.setMsisdn(network);
        info.setPrepaidStatus(prepaid ? 1 : 0);
        UserInfoStore.saveUserInfo(RuntimeEnvironment.getApplication(), info);
    }

}
