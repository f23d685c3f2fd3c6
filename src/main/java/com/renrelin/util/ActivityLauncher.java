/*
 * Builds Intents that open screens of the app and starts them from the given activity, fragment or
 * context. Most screens are opened by putting a fragment class name in the "fragment" extra of
 * SingleFragmentActivity or MainActivity2, with caller values added as extras. No state is kept
 * between calls. openUrl and openExternalUrl hand a link to whatever app handles ACTION_VIEW, and
 * show a long toast instead of throwing when that fails.
 */
package com.renrelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.renrelin.BaseFragment;
import com.renrelin.MainActivity2;
import com.renrelin.PackageSelectFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.activity.BaseActivity;
import com.renrelin.card.DepositFragment;
import com.renrelin.card.LoginFragment;
import com.renrelin.history.MonthlyHistoryFragment;

import java.util.HashMap;
import java.util.Map;

public class ActivityLauncher {

    /** Opens the cost setup (carrier and package choice); its end is reported to pending. */
    public static void launchPending(final BaseActivity activity, final BaseFragment pending, final int requestCode) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        intent.putExtra("fragment", PackageSelectFragment.class.getName());
        // Started through the fragment rather than the activity, so the result comes back to
        // pending's onActivityResult with requestCode.
        pending.startActivityForResult(intent, requestCode);
    }

    public static void startHistory(BaseActivity activity, long time, long startTime, long endTime, String title) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        intent.putExtra("fragment", MonthlyHistoryFragment.class.getName());
        // time, start_time and end_time go in as long extras, so the receiving side must read them
        // as longs.
        intent.putExtra("time", time);
        intent.putExtra("start_time", startTime);
        intent.putExtra("end_time", endTime);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    public static void openUrl(Context context, String url) {
        // A context that is not an Activity, such as the application, has no task to join, so the
        // new-task flag is set only in that case.
        openExternalUrl(context, url, !(context instanceof Activity));
    }

    public static void startFragment(Context context, String fragment) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("fragment", fragment);
        context.startActivity(intent);
    }

    public static void startFragmentWithExtras(Context context, String fragment, HashMap<String, String> extras) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("fragment", fragment);
        // A null map is allowed, and then only the fragment name is sent; otherwise every entry
        // becomes a String extra.
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        context.startActivity(intent);
    }

    public static void startDepositFragment(BaseActivity activity, String cardValue, int categoryId, boolean enableCancelRequest) {
        Intent intent = new Intent(activity, SingleFragmentActivity.class);
        intent.putExtra("fragment", DepositFragment.class.getName());
        intent.putExtra("title", cardValue);
        intent.putExtra("amount", categoryId);
        intent.putExtra("disable_cancel", enableCancelRequest);
        activity.startActivity(intent);
    }

    public static void openLoginActivity(BaseActivity activity) {
        Intent intent = new Intent(activity, MainActivity2.class);
        intent.putExtra("fragment", LoginFragment.class.getName());
        activity.startActivity(intent);
        // Finishing after the start removes the current screen from the back stack, so Back from
        // login does not return to it.
        activity.finish();
    }

    public static void openExternalUrl(final Context context,
                                       final String url, boolean newTask) {
        try {
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            if (newTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context,
                    context.getResources().getString(R.string.msg_e_601_not_define),
                    Toast.LENGTH_LONG).show();
        }
    }
}
