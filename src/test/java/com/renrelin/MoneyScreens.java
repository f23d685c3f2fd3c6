package com.renrelin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.andexert.library.RippleView;
import com.renrelin.standin.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import cn.pedant.SweetAlert.SweetAlertDialog;

/** What the money tests share: a logged-in wallet, the way from the home screen, dialogs. */
public class MoneyScreens {
    /**
     * A wallet on the server logged in on the app, as a finished login leaves it (the screens
     * open only for a user with a phone and an e-mail).
     */
    public static StandInServer.Account wallet(StandInServer server, String phone, String name, long balance) {
        StandInServer.Account account = AppHost.loggedIn(server, phone, "matkhau1", balance);
        account.name = name;
        account.email = "vi" + phone + "@example.vn";
        User user = ApplicationController.getInstance().getAccount();
        user.setEmail(account.email);
        user.setName(name);
        ApplicationController.getInstance().updateUser(user);
        return account;
    }

    /** Another wallet on the server (the other side of a transfer). */
    public static StandInServer.Account otherWallet(StandInServer server, String phone, String name, long balance) {
        StandInServer.Account account = server.createAccount(phone, com.renrelin.utils.AppUtils.md5("khac1234"));
        account.name = name;
        account.balance = balance;
        return account;
    }

    /** The launcher's home screen. */
    public static MainActivity2 home() {
        return Robolectric.buildActivity(MainActivity2.class).setup().get();
    }

    /** Taps a view of the home screen and builds the screen it starts. */
    public static <T extends Activity> T openFromHome(int viewId, Class<T> host) throws InterruptedException {
        MainActivity2 home = home();
        home.findViewById(viewId).performClick();
        return next(home, host);
    }

    /** Waits for the activity that activity starts and builds it with that intent. */
    public static <T extends Activity> T next(Activity activity, Class<T> host) throws InterruptedException {
        return AppHost.next(activity, host);
    }

    public static <T extends Activity> T start(Intent intent, Class<T> host) {
        return controller(intent, host).get();
    }

    /** Builds the activity the intent names, keeping its controller (to leave and come back). */
    public static <T extends Activity> ActivityController<T> controller(Intent intent, Class<T> host) {
        if (!intent.getComponent().getClassName().equals(host.getName())) {
            throw new AssertionError("started " + intent.getComponent() + ", not " + host.getName());
        }
        return Robolectric.buildActivity(host, intent).setup();
    }

    /** Taps the drawer link with that label on the home screen and builds what it starts. */
    public static <T extends Activity> ActivityController<T> drawerLink(String label, Class<T> host) throws InterruptedException {
        MainActivity2 home = home();
        android.view.ViewGroup links = home.findViewById(R.id.menu_links);
        for (int i = 0; i < links.getChildCount(); i++) {
            if (label.equals(((TextView) links.getChildAt(i).findViewById(R.id.menu_title)).getText().toString())) {
                click(links.getChildAt(i));
            }
        }
        AppHost.await(() -> shadowOf(home).peekNextStartedActivity() != null);
        return controller(shadowOf(home).getNextStartedActivity(), host);
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Whether the latest dialog is another than `earlier` (the latest before a tap), is showing and
     * is no progress dialog: the dialog that the reply to the tap brings up. A condition for
     * AppHost.await.
     */
    public static boolean newDialog(Dialog earlier) {
        Dialog dialog = latestDialog();
        return dialog != null && dialog != earlier && dialog.isShowing()
                && !(dialog instanceof MaterialDialog && ((MaterialDialog) dialog).getProgressBar() != null)
                && !(dialog instanceof SweetAlertDialog && ((SweetAlertDialog) dialog).getAlerType() == SweetAlertDialog.PROGRESS_TYPE);
    }

    public static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The text of the snackbar the screen shows, or null. */
    public static String snackbar(Activity activity) {
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a field of a dialog and taps one of its buttons. */
    public static void enter(Dialog dialog, int fieldId, String text, int buttonId) {
        ((TextView) dialog.findViewById(fieldId)).setText(text);
        click(dialog.findViewById(buttonId));
    }

    /**
     * A tap on a RippleView whose action runs when its ripple has been drawn to the end
     * (OnRippleCompleteListener): starts the ripple and draws its frames.
     */
    public static void tapRipple(RippleView view) {
        view.animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame * view.getFrameRate() <= view.getRippleDuration() + view.getFrameRate(); frame++) {
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(view.getFrameRate()));
        }
    }

    /** Taps the row of a list that shows text. */
    public static void clickRow(android.view.ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppHost.visibleTexts(list.getChildAt(i)).contains(text)) {
                click(list.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + AppHost.visibleTexts(list));
    }

    public static List<String> texts(Activity activity) {
        return AppHost.visibleTexts(activity.getWindow().getDecorView());
    }
}
