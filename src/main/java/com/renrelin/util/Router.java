/*
 * Turns app links into screens. openLink sends any link whose scheme is not renrelin to
 * ActivityLauncher.openUrl. For renrelin links, openUri maps the URI host to a fragment class with
 * resolveFragment. It sends users without a phone number to login when the host or class needs it,
 * and otherwise starts SingleFragmentActivity with the query parameters as String extras.
 * createIntent makes the same choices but returns the Intent instead, falling back to the balance
 * screen; one lazily created instance is shared through getInstance.
 */
package com.renrelin.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.renrelin.ApplicationController;
import com.renrelin.BalanceFragment;
import com.renrelin.DayCompareFragment;
import com.renrelin.MainActivity2;
import com.renrelin.OptimizeCostFragment;
import com.renrelin.PackageDetailFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.CouponFragment;
import com.renrelin.card.BuyCardFragment;
import com.renrelin.card.DepositFragment;
import com.renrelin.card.LoginFragment;
import com.renrelin.card.MoneyTransferFragment;
import com.renrelin.card.PostpaidTopupFragment;
import com.renrelin.card.TopupRequestFragment;
import com.renrelin.card.TransactionFragment;
import com.renrelin.bill.BillPaymentFragment;
import com.renrelin.bill.BillRemindFragment;
import com.renrelin.bill.BillServiceFragment;
import com.renrelin.promotion.PromotionFragment;
import com.renrelin.vas.VasMenuFragment;

public class Router {
    private static Router instance;

    private Router() {
    }

    /**
     * synchronized stops two threads from each creating an instance on first use.
     */
    public static synchronized Router getInstance() {
        if (instance == null) {
            instance = new Router();
        }
        return instance;
    }

    public void openLink(Context context, String link) {
        String message = "openSchemaLink Link: " + link;

        // A null context gets no feedback at all, since a toast needs one; an empty or null link
        // with a context shows the generic error toast.
        if (context == null || TextUtils.isEmpty(link)) {
            if (context != null) {
                Toast.makeText(context, context.getResources().getString(R.string.msg_e_601_not_define),
                        Toast.LENGTH_LONG).show();
            }
            return;
        }
        Uri uri = Uri.parse(link);

        // Only the renrelin scheme is handled inside the app; for example, scheme renrelin with
        // host com.renrelin.coupon goes to openUri, while an https link goes to the external
        // viewer.
        if (uri == null || !"renrelin".equals(uri.getScheme())) {
            ActivityLauncher.openUrl(context, link);
        } else {
            openUri(context, uri);
        }
    }

    public void openUri(Context context, Uri uri) {
        String message = "openSchemaLink uri: " + uri;
        final Resources res = context.getResources();
        // Assumes the application object is an ApplicationController; the cast fails otherwise.
        final ApplicationController applicationController = (ApplicationController) context.getApplicationContext();
        final String host = uri.getHost();
        // The host names the target, either as one of the short names in resolveFragment or as a
        // full fragment class name.
        final String intentFragment = resolveFragment(host);
        if (TextUtils.isEmpty(intentFragment)) {
            // A host that resolves to null or an empty string shows the generic error and opens
            // nothing.
            Toast.makeText(context, context.getResources().getString(R.string.msg_e_601_not_define),
                    Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(applicationController.getAccount().getPhoneNumber()) &&
                (LoginRequiredLinks.isLoginRequired(host) ||
                        LoginRequiredLinks.isLoginRequiredFragment(intentFragment))) {
            // Login is needed when the account has no phone number and either the host or the
            // resolved class is on the login lists; the target is passed on so login can continue
            // to it.
            openLoginFragment(context, res, intentFragment);
        } else {
            openFragmentWithParams(context, intentFragment, uri);
        }
    }

    /**
     * Returns the name only when a class by that name can be loaded, so this is an existence
     * check; any failure, including a null name, is printed and yields null.
     */
    public String getClassName(final String fullClassName) {
        try {
            final Class<?> clazz = Class.forName(fullClassName);
            return clazz.getName();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public Intent createIntent(Context context, String link) {
        // The default adds FLAG_ACTIVITY_NEW_TASK, which suits callers that start the Intent from
        // outside an activity.
        return createIntent(context, link, true);
    }

    public Intent createIntent(Context context, String link, boolean addFlag) {
        Intent intent = null;
        if (TextUtils.isEmpty(link)) {
            // An empty link falls back to MainActivity2 showing the balance fragment.
            intent = new Intent(context, MainActivity2.class);
            intent.putExtra("fragment", BalanceFragment.class.getName());
        } else {
            Uri uri = Uri.parse(link);
            if (uri == null || !"renrelin".equals(uri.getScheme())) {
                // A link with any other scheme becomes a plain ACTION_VIEW Intent for another app.
                intent = new Intent(Intent.ACTION_VIEW, uri);
            } else {
                final ApplicationController applicationController = (ApplicationController) context.getApplicationContext();
                final String host = uri.getHost();
                final String intentFragment = resolveFragment(host);
                if (TextUtils.isEmpty(intentFragment)) {
                    intent = new Intent(context, MainActivity2.class);
                    // Here an unknown host falls back to the balance screen, whereas openUri shows
                    // an error toast.
                    intent.putExtra("fragment", BalanceFragment.class.getName());
                } else if (TextUtils.isEmpty(applicationController.getAccount().getPhoneNumber()) &&
                        (LoginRequiredLinks.isLoginRequired(host) ||
                                LoginRequiredLinks.isLoginRequiredFragment(intentFragment))) {
                    intent = new Intent(context, MainActivity2.class);
                    intent.putExtra("fragment", LoginFragment.class.getName());
                    // next_fragment carries the target to the login screen; the query parameters
                    // are not carried in this case.
                    intent.putExtra("next_fragment", intentFragment);
                } else {
                    intent = new Intent(context, SingleFragmentActivity.class);
                    intent.putExtra("fragment", intentFragment);
                    // Every query parameter is copied as a String extra; a key repeated in the
                    // query keeps only its first value.
                    for (String key : uri.getQueryParameterNames()) {
                        intent.putExtra(key, uri.getQueryParameter(key));
                    }
                }
            }
        }

        // With addFlag false, no flags are set on the Intent here.
        if (addFlag) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Maps each known host to its fragment class name. Any other host is treated as a class name
     * and checked by getClassName, so it resolves to null when no such class exists; the initial
     * empty string is always replaced.
     */
    public String resolveFragment(String link) {
        String fragment = "";

        if ("com.renrelin.card".equals(link)) {
            fragment = TopupRequestFragment.class.getName();
        } else if ("com.renrelin.optimize".equals(link)) {
            fragment = OptimizeCostFragment.class.getName();
        } else if ("com.renrelin.vas".equals(link)) {
            fragment = VasMenuFragment.class.getName();
        } else if ("com.renrelin.package".equals(link)) {
            fragment = PackageDetailFragment.class.getName();
        } else if ("com.renrelin.card.postpaid".equals(link)) {
            fragment = PostpaidTopupFragment.class.getName();
        } else if ("com.renrelin.card.game".equals(link)) {
            fragment = BuyCardFragment.class.getName();
        } else if ("com.renrelin.card.wallet".equals(link)) {
            fragment = TransactionFragment.class.getName();
        } else if ("com.renrelin.card.deposit".equals(link)) {
            fragment = DepositFragment.class.getName();
        } else if ("com.renrelin.card.transferMoney".equals(link)) {
            fragment = MoneyTransferFragment.class.getName();
        } else if ("com.renrelin.coupon".equals(link)) {
            fragment = CouponFragment.class.getName();
        } else if ("com.renrelin.promotion".equals(link)) {
            fragment = PromotionFragment.class.getName();
        } else if ("com.renrelin.bill".equals(link)) {
            fragment = BillServiceFragment.class.getName();
        } else if ("com.renrelin.bill.subservice".equals(link)) {
            fragment = BillPaymentFragment.class.getName();
        } else if ("com.renrelin.compare".equals(link)) {
            fragment = DayCompareFragment.class.getName();
        } else if ("com.renrelin.bill.remind".equals(link)) {
            fragment = BillRemindFragment.class.getName();
        } else {
            fragment = getClassName(link);
        }
        return fragment;
    }

    /**
     * Inside MainActivity2, login is shown in place, with the target stored in the fragment tag
     * and in that activity's current Intent. From any other context, MainActivity2 is started on a
     * new task with the same fragment and next_fragment extras.
     */
    private void openLoginFragment(Context context, Resources res, String fragment) {
        if (context instanceof MainActivity2) {
            final MainActivity2 activity = (MainActivity2) context;
            LoginFragment loginFragment = new LoginFragment();
            loginFragment.setTag(fragment);
            // Stored under the same next_fragment extra that a fresh start of MainActivity2 would
            // carry.
            activity.getIntent().putExtra("next_fragment", fragment);
            activity.showFragment(loginFragment);
            activity.setTitle(res.getString(R.string.login));
        } else {
            Intent loginIntent = new Intent(context, MainActivity2.class);
            loginIntent.putExtra("fragment", LoginFragment.class.getName());
            loginIntent.putExtra("next_fragment", fragment);
            // The new-task flag is set here even when context is an Activity.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(loginIntent);
        }
    }

    private void openFragmentWithParams(Context context, String intentFragment, Uri uri) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("fragment", intentFragment);
        for (String key : uri.getQueryParameterNames()) {
            intent.putExtra(key, uri.getQueryParameter(key));
        }

        // Only a context that is not an Activity needs a new task; from an activity, the screen
        // opens in the current task.
        if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        context.startActivity(intent);
    }


    /**
     * Holds two lists of the same ten destinations, one by host and one by fragment class, so a
     * link that names the class directly needs login just as its short host does.
     */
    public static final class LoginRequiredLinks {
        private static boolean isLoginRequired(String link) {
            return "com.renrelin.card".equals(link) ||
                    "com.renrelin.card.postpaid".equals(link) ||
                    "com.renrelin.card.game".equals(link) ||
                    "com.renrelin.card.wallet".equals(link) ||
                    "com.renrelin.card.transferMoney".equals(link) ||
                    "com.renrelin.card.deposit".equals(link) ||
                    "com.renrelin.coupon".equals(link) ||
                    "com.renrelin.bill".equals(link) ||
                    "com.renrelin.bill.subservice".equals(link) ||
                    "com.renrelin.bill.remind".equals(link);
        }

        private static boolean isLoginRequiredFragment(String fragment) {
            return TopupRequestFragment.class.getName().equals(fragment) ||
                    PostpaidTopupFragment.class.getName().equals(fragment) ||
                    BuyCardFragment.class.getName().equals(fragment) ||
                    TransactionFragment.class.getName().equals(fragment) ||
                    MoneyTransferFragment.class.getName().equals(fragment) ||
                    DepositFragment.class.getName().equals(fragment) ||
                    CouponFragment.class.getName().equals(fragment) ||
                    BillServiceFragment.class.getName().equals(fragment) ||
                    BillPaymentFragment.class.getName().equals(fragment) ||
                    BillRemindFragment.class.getName().equals(fragment);
        }
    }
}
