package com.renrelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.RequestQueue;
import com.renrelin.charge.ServicePriceTable;
import com.renrelin.data.DatabaseHelper;
import com.renrelin.events.AppStateNotifier;
import com.renrelin.standin.StandInServer;
import com.renrelin.utils.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * What the host does for the app here (Robolectric): runs each test as a new process, installs
 * the manifest's content providers (Robolectric leaves them out), runs the stand-in server the app
 * is pointed at, and lets queued work and network replies arrive until what a test reads is there.
 */
public class AppHost {
    public static StandInServer start() throws Exception {
        newProcess();
        for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        return StandInServer.startForApp();
    }

    /**
     * Robolectric keeps the statics of the process from test to test, where a device runs the app
     * anew in a new process: forgets what the app and its libraries keep for the process (the
     * database helper, the app-state listeners, the price table, the call receiver's times,
     * running animations, the snackbar shown last, FileProvider's paths).
     */
    public static void newProcess() throws ReflectiveOperationException {
        for (Class<?> single : new Class<?>[]{DatabaseHelper.class, AppStateNotifier.class, ServicePriceTable.class}) {
            forget(single, "instance", null);
        }
        for (Field field : com.nineoldandroids.animation.ValueAnimator.class.getDeclaredFields()) {
            if (field.getType() == ThreadLocal.class) {
                field.setAccessible(true);
                ((ThreadLocal<?>) field.get(null)).remove();
            }
        }
        CallBroadcastReceiver.lastObserverRegistered = 0;
        CallBroadcastReceiver.lastPopupTime = 0;
        CallBroadcastReceiver.lastCallDuration = 0;
        Class<?> snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager");
        Method shown = snackbars.getDeclaredMethod("getInstance");
        shown.setAccessible(true);
        forget(snackbars, "currentSnackbar", shown.invoke(null));
        forget(snackbars, "nextSnackbar", shown.invoke(null));
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    /**
     * Ends the test as the end of the app's process would: the app's requests still in flight are
     * cancelled and its request queue stopped, so that no late reply or connection error reaches
     * the next test (Robolectric runs the main looper before that test's own setup); the
     * background tasks it left queued are run out, so that they don't hold up the next test's own
     * (the home's load waits a second when there are no calls); then the stand-in server stops.
     */
    public static void stop(StandInServer server) {
        RequestQueue queue = ApplicationController.getInstance().getRequestQueue();
        queue.cancelAll(request -> true);
        queue.stop();
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            drained.await(60, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server.stop();
    }

    private static void forget(Class<?> owner, String name, Object of) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(of, null);
    }

    /**
     * A verified wallet account with an open wallet on the stand-in server, logged in on the app as
     * a finished login leaves it (token, id, phone, balance of the stored user). For tests of
     * screens behind the login.
     */
    public static StandInServer.Account loggedIn(StandInServer server, String phone, String password, long balance) {
        StandInServer.Account account = server.createAccount(phone, AppUtils.md5(password));
        account.balance = balance;
        account.ekyc = "APPROVE";
        account.walletOpened = true;
        server.issueToken(account);
        User user = ApplicationController.getInstance().getAccount();
        user.setToken(account.token);
        user.setId(account.id);
        user.setPhone(phone);
        user.setBalance(balance);
        ApplicationController.getInstance().updateUser(user);
        return account;
    }

    /**
     * The one wait of the tests: runs the main looper, its clock moving on with the time waited,
     * so that replies from the stand-in server, background work and later main-thread tasks
     * arrive, until the condition holds (a condition that throws has not held yet) or 20 s have
     * passed; the test's own assertion then tells what is missing.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (condition.getAsBoolean()) return;
            } catch (RuntimeException notYet) {
                // a view or record the condition reads is not there yet
            }
            if (System.currentTimeMillis() > end) return;
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** Waits for the activity that `from` starts, checks that it is a `type`, and builds it as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + ", started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The view and all views under it. */
    public static List<View> findAll(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                views.addAll(findAll(((ViewGroup) view).getChildAt(i)));
            }
        }
        return views;
    }

    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
