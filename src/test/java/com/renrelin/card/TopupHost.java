package com.renrelin.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.andexert.library.RippleView;
import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.User;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.AppUtils;
import com.renrelin.notify.MyFirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renrelin.standin.StandInServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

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
    static void tap(RippleView ripple) {
        WalletScreens.afterDoubleTapTimeout(ripple);
        long now = SystemClock.uptimeMillis();
        ripple.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ripple.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        WalletScreens.tapped(ripple, now + 50);
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, ripple.getWidth()), Math.max(1, ripple.getHeight()),
                Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 200; i++) {
            ripple.draw(canvas);
        }
    }

    /** The server's reply to a request a test sends itself through the app's API client. */
    static class Reply implements JsonCallback {
        private volatile boolean came;

        /** Whether the reply (or the connection failure) has come back to the app. */
        boolean came() {
            return came;
        }

        @Override
        public boolean handleResult(JSONObject results) {
            came = true;
            return false;
        }

        @Override
        public void onClose() {
            came = true;
        }
    }

    /** A card purchase sent through the app's API client, as the confirm screen sends it; await its reply. */
    static Reply buy(String telco, int value) {
        return buy(telco, value, 1);
    }

    static Reply buy(String telco, int value, int quantity) {
        TopupInfo request = new TopupInfo();
        request.setRequestType(TopupInfo.CARD_PURCHASE);
        request.setName(telco);
        request.setAmount(value);
        request.setQuantity(quantity);
        request.setPhoneNumber("");
        Reply reply = new Reply();
        ApiService.requestCardTopup(ApplicationController.getInstance(), request, AppUtils.md5(TopupHost.PASSWORD), reply);
        return reply;
    }

    /** A top-up sent through the app's API client, as the confirm screen sends it; await its reply. */
    static Reply topup(String type, int value, String number) {
        Reply reply = new Reply();
        ApiService.requestTopup(ApplicationController.getInstance(), type, value, 0, number, 1, AppUtils.md5(TopupHost.PASSWORD), reply);
        return reply;
    }

    /** A screen as the program opens it: SingleFragmentActivity with the fragment's class name. */
    static SingleFragmentActivity open(Class<?> fragment) {
        Intent intent = new Intent(ApplicationController.getInstance(), SingleFragmentActivity.class);
        intent.putExtra("fragment", fragment.getName());
        return Robolectric.buildActivity(SingleFragmentActivity.class, intent).setup().get();
    }

    /** A push message (key, value, ...) as the messaging service gets it. */
    static void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("app@fcm.googleapis.com");
        for (int i = 0; i < data.length; i += 2) {
            message.addData(data[i], data[i + 1]);
        }
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(message.build());
    }

    /** A push message, then a tap on the notification it posts. */
    static <T extends Activity> T tapPush(Class<T> type, String... data) throws Exception {
        push(data);
        NotificationManager manager = (NotificationManager) ApplicationController.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The one the push just posted: each push takes the next id (the list of all is in no order).
        Notification shown = shadowOf(manager).getNotification(MyFirebaseMessagingService.notificationId);
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        if (!type.getName().equals(tap.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + ", tap opens " + tap);
        }
        return Robolectric.buildActivity(type, tap).setup().get();
    }

    /** Another app on the device that handles the action for the data scheme (a dialer, an SMS app). */
    static void installApp(String packageName, String action, String scheme) {
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ShadowPackageManager packages = shadowOf(ApplicationController.getInstance().getPackageManager());
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** Waits for the screen the activity starts and builds it as Android would build it. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        return AppHost.next(from, type);
    }

    /** Opens the home drawer and taps the row with this label. */
    static void openDrawerRow(Activity home, String label) throws InterruptedException {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(home.findViewById(R.id.drawer), false);
        AppHost.await(() -> withText(home.getWindow().getDecorView(), label) != null);
        ((View) withText(home.getWindow().getDecorView(), label).getParent()).performClick();
    }

    /** The shown fragment of this class in the activity (a pager page, a screen). */
    static <F extends Fragment> F fragment(AppCompatActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError("no " + type.getName());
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
