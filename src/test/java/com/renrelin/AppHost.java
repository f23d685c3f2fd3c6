package com.renrelin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.standin.StandInServer;
import com.renrelin.utils.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the host does for the app here (Robolectric): installs the manifest's content providers
 * (Robolectric leaves them out), runs the stand-in server the app is pointed at, and lets queued
 * work and network replies arrive.
 */
public class AppHost {
    public static StandInServer start() throws Exception {
        for (ProviderInfo provider : RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        return StandInServer.startForApp();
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

    /** Lets queued main-thread work and replies from the stand-in server arrive. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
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
