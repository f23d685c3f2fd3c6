/*
 * Accessibility service that reads a carrier USSD dialog for balance text, taps the dialog's
 * button, and saves the parsed balance. It acts only while the controller flag read by
 * isAdsEnabled is on, and it turns the flag off on the first AlertDialog it handles. A partial
 * record held through setPopupAds links two dialogs: the first fills the main balance and the
 * second fills the promo balance. For VIETTEL the service dials *102# itself to bring up that
 * second dialog. A complete record is compared with BalanceCheckFragment.lastCheck and recent
 * history costs, then stored, and the balance screen is opened.
 */
package com.renrelin.balance;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.renrelin.ApplicationController;
import com.renrelin.SingleFragmentActivity2;
import com.renrelin.data.BalanceDao;
import com.renrelin.data.BalanceRecord;
import com.renrelin.data.HistoryDao;
import com.renrelin.utils.AppUtils;

import java.util.Date;

public class USSDResponseReceiver extends AccessibilityService {

    /**
     * Returns the longest text among direct TextView children only, without descending into
     * grandchildren, and recycles each child it looks at. Returns "" when no child has text.
     */
    @TargetApi(14)
    private static String getLongestText(AccessibilityNodeInfo info) {
        String result = "";
        for (int i = 0; i < info.getChildCount(); i++) {
            AccessibilityNodeInfo child = info.getChild(i);
            if (child == null)
                continue;
            if (child.getClassName().toString().contains("TextView")) {
                CharSequence text = (child.getText());
                child.recycle();
                if (text != null) {
                    String s = text.toString();
                    if (s != null) {
                        if (result == null || result.length() < s.length()) {
                            result = s;
                        }
                    }
                }
            } else
                child.recycle();
        }

        return result;
    }

    /**
     * Returns the first direct child whose class name contains className. That child is not
     * recycled, so the caller owns it, while non-matching children are recycled. Returns null if
     * nothing matches.
     */
    @TargetApi(14)
    private static AccessibilityNodeInfo findChildByClass(AccessibilityNodeInfo info, String className) {
        for (int i = 0; i < info.getChildCount(); i++) {
            AccessibilityNodeInfo child = info.getChild(i);
            if (child == null)
                continue;
            if (child.getClassName().toString().contains(className)) {
                return child;
            } else
                child.recycle();
        }
        return null;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        if (!ApplicationController.getInstance().isAdsEnabled())
            return;

        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                break;
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED: {
                String title = "state change" + event.getClassName().toString();
                break;
            }
            default: {
                String title = "AAA" + event.getClassName().toString();
                break;
            }
        }

        // Only events whose class name contains AlertDialog are treated as a reply to read.
        if (!event.getClassName().toString().contains("AlertDialog"))
            return;

        // Cleared before parsing, so later dialog events are ignored until something turns the
        // flag back on, as the VIETTEL branch does.
        ApplicationController.getInstance().setAdsEnabled(false);
        AccessibilityNodeInfo source = event.getSource();
        if (source == null)
            return;

        String longest = getLongestText(source);

        // Clicking the first Button child closes the dialog. The source node is recycled only
        // after its text and children have been read.
        AccessibilityNodeInfo btn = findChildByClass(source, "Button");
        if (btn != null) {
            btn.performAction(AccessibilityNodeInfo.ACTION_CLICK);
            btn.recycle();
        }
        source.recycle();

        BalanceDao mainPromoBalanceDataSource = new BalanceDao(this);
        mainPromoBalanceDataSource.open();
        BalanceRecord lastBalance = BalanceCheckFragment.lastCheck;
        boolean isReadSuccess = false;
        BalanceRecord balance = ApplicationController.getInstance()
                .getPopupAds();

        // No pending record means this is the first dialog. A new record is stamped in Unix
        // seconds, stored in the controller, and given the main balance.
        if (balance == null) {
            balance = new BalanceRecord();
            balance.setTime(new Date().getTime() / 1000);
            ApplicationController.getInstance().setPopupAds(balance);
            balance.parseMainBalance(ApplicationController.getInstance()
                    .getUserInfo().getCarrier(), longest);

            // For MOBI and VINA one reply holds both balances, so the record is complete. VIETTEL
            // turns the flag back on and dials *102#, so the next dialog reaches the else branch
            // below. Any other carrier leaves isReadSuccess false, and the partial record stays
            // pending.
            if (ApplicationController.getInstance().getUserInfo().getCarrier()
                    .equals("MOBI")
                    || ApplicationController.getInstance().getUserInfo().getCarrier()
                    .equals("VINA")) {
                balance.parsePromoBalance(ApplicationController.getInstance()
                        .getUserInfo().getCarrier(), longest);
                isReadSuccess = true;
            } else if (ApplicationController.getInstance().getUserInfo().getCarrier()
                    .equals("VIETTEL")) {
                // Viettel shows the promo balance in a second USSD dialog
                ApplicationController.getInstance().setAdsEnabled(true);
                Intent intent = new Intent(Intent.ACTION_CALL,
                        AppUtils.buildTelUri("*102#"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }

        } else {
            // Second dialog of a two-step read: the promo balance is added to the pending record
            // from the first dialog.
            balance.parsePromoBalance(ApplicationController.getInstance()
                    .getUserInfo().getCarrier(), longest);
            isReadSuccess = true;
        }

        if (!isReadSuccess)
            return;
        // The pending record is cleared so the next check starts a new one.
        ApplicationController.getInstance().setPopupAds(null);
        if (balance == null) {
            mainPromoBalanceDataSource.setup();
            return;
        }

        // The record is saved only when neither balance is -1. Otherwise premium is set to true,
        // nothing is inserted, and the balance screen still opens.
        if (balance.getMainBalance() != -1 && balance.getPromoBalance() != -1) {
            ApplicationController.getInstance().setPremiumUser(false);
            if (lastBalance != null) {
                float lastDelta = lastBalance.balanceDifference(balance);
                lastBalance.getTimeMillis();

                HistoryDao mainPromoHistoryDataSource = new HistoryDao(this);
                mainPromoHistoryDataSource.open();
                float spent = 0;
                if (BalanceCheckFragment.lastCheck != null)
                    spent = mainPromoHistoryDataSource
                            .sumCostSince(BalanceCheckFragment.lastCheck.getTimeMillis());
                mainPromoHistoryDataSource.setup();
                {
                    // Delta and spent are truncated toward zero when stored, so a delta of 1234.7
                    // is saved as 1234.
                    balance.setDelta((int) lastDelta);
                    balance.setSpent((int) spent);
                    int usage;
                    if (lastDelta > spent)
                        usage = 1;
                    else if (lastDelta == spent)
                        usage = 0;
                    else
                        usage = -1;
                    ApplicationController.getInstance().setBannerAds(
                            lastBalance);
                }

            }

            ApplicationController.getInstance().setHistoryAds(balance);

            // Only the first record saved while hasLastCheck is false gets milestone 1.
            if (!BalanceCheckFragment.hasLastCheck)
                balance.setMilestone(1);
            mainPromoBalanceDataSource.insertRecord(balance);
            // Set after the insert, so records saved later in this process no longer get milestone
            // 1.
            BalanceCheckFragment.hasLastCheck = true;
            mainPromoBalanceDataSource.setup();
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Service
            // context, not from an activity.
            Intent main = new Intent(this, SingleFragmentActivity2.class);
            main.putExtra("fragment", BalanceCheckFragment.class.getName());
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(main);
        } else {
            ApplicationController.getInstance().setPremiumUser(true);
            mainPromoBalanceDataSource.setup();
            Intent main = new Intent(this, SingleFragmentActivity2.class);
            main.putExtra("fragment", BalanceCheckFragment.class.getName());
            main.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(main);
        }
    }

    @Override
    public void onInterrupt() {

    }
}
