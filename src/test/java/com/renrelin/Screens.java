package com.renrelin;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrelin.standin.StandInServer;

import org.robolectric.shadows.ShadowDialog;

/** Steps the wallet-job tests share: a logged-in account, following the screens the app starts, reading dialogs. */
public class Screens {
    /**
     * A logged-in wallet account as the login reply leaves it: besides AppHost.loggedIn's token, id, phone and
     * balance, the e-mail the home screen's wallet shortcuts ask for and the password flag (user/loginv2 answers
     * password=true).
     */
    public static StandInServer.Account loggedIn(StandInServer server, String phone, String password, long balance) {
        StandInServer.Account account = AppHost.loggedIn(server, phone, password, balance);
        account.email = "an@example.com";
        User user = ApplicationController.getInstance().getAccount();
        user.setEmail(account.email);
        user.setPasswordSetted(true);
        ApplicationController.getInstance().updateUser(user);
        return account;
    }

    /** Waits for the SingleFragmentActivity that `from` starts and builds it with that same intent. */
    public static SingleFragmentActivity next(Activity from) throws InterruptedException {
        return AppHost.next(from, SingleFragmentActivity.class);
    }

    /** The shown view (or its row) holding a text that contains `text`. */
    public static View find(View root, String text) {
        if (!root.isShown()) return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view `id` inside the row of `list` that shows `text`. */
    public static void clickInRow(ViewGroup list, String text, int id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (find(row, text) != null) {
                (id == 0 ? row : row.findViewById(id)).performClick();
                return;
            }
        }
        throw new AssertionError("no row shows " + text + " in " + AppHost.visibleTexts(list));
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Whether the latest dialog is a new one that a reply brought up (MoneyScreens.newDialog), to await. */
    public static boolean newDialog(Dialog earlier) {
        return MoneyScreens.newDialog(earlier);
    }

    /** The title and content of the latest MaterialDialog. */
    public static String dialogText() {
        MaterialDialog dialog = (MaterialDialog) dialog();
        return dialog.getTitleView().getText() + " " + dialog.getContentView().getText();
    }
}
