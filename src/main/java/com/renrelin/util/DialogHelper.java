/*
 * Shows two MaterialDialog prompts. The first invites a user whose account is inactive and has a
 * phone number to set a password. Its positive button opens the set-password screen, and its
 * checkbox records the choice in UserInfoStore so the prompt is skipped later. The second asks
 * whether to cancel a card-purchase request or a top-up schedule. On yes, CancelDialogCallback
 * shows a loading indicator and calls ApiService.deleteTopupRequest, and CancelResponseListener
 * turns the reply into onSuccess or onError on the caller's ResultCallback.
 */
package com.renrelin.util;

import android.content.res.Resources;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.User;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.CardRequest;
import com.renrelin.card.SetPasswordFragment;
import com.renrelin.events.ResultCallback;
import com.renrelin.UserInfoStore;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogHelper {

    public static void showSetPasswordDialog(ApplicationController applicationController, BaseActivity activity, String customerName) {
        // The dialog appears only when an account exists, is inactive and has a phone number, and
        // the stored flag is not yet set; otherwise the method does nothing.
        User user = applicationController.getAccount();
        //Show set password dialog
        if (user != null && !user.isActive() && user.getPhoneNumber() != null &&
                !UserInfoStore.isPassWordSet(activity)) {
            final Resources res = applicationController.getResources();
            final MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);
            dialogBuilder.title(customerName);
            dialogBuilder.titleColor(res.getColor(R.color.colorAccent));
            dialogBuilder.iconRes(R.mipmap.ic_wallet);

            // The custom layout must contain the cb_no_ask_again checkbox that is looked up below;
            // true wraps the view in a scroll view.
            dialogBuilder.customView(R.layout.set_pass_custom_view, true);

            dialogBuilder.positiveText(res.getString(R.string.set_password_cap));
            dialogBuilder.negativeText(res.getString(R.string.later_cap));
            dialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    ActivityLauncher.startFragment(activity, SetPasswordFragment.class.getName());
                }
            });
            final MaterialDialog dialog = dialogBuilder.build();
            // The custom view is inflated by build(), so this lookup must come after it.
            CheckBox noAsk = (CheckBox) dialog.findViewById(R.id.cb_no_ask_again);

            noAsk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checking stores true, which the condition above reads as password set, so
                    // the dialog is not shown again; unchecking stores false.
                    UserInfoStore.setPassWordSet(isChecked, activity);
                }
            });

            dialog.show();
        }
    }

    public static void showCancelConfirm(BaseActivity activity, String type, int requestId, ResultCallback callback) {
        final Resources res = activity.getResources();
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);

        // The text names a card-purchase request when type equals CardRequest.CARD_PURCHASE, and a
        // top-up schedule for any other value, including null.
        dialogBuilder.content("Bạn có muốn hủy " + (CardRequest.CARD_PURCHASE.equals(type) ? "yêu cầu mua thẻ" : "lịch nạp tiền")
                + " này không ? ");

        dialogBuilder.negativeText(res.getString(R.string.no_));
        dialogBuilder.positiveText(res.getString(R.string.yes));
        // Only the positive button has a handler; choosing no closes the dialog without any
        // request.
        dialogBuilder.onPositive(new CancelDialogCallback(activity, res, requestId, callback));

        dialogBuilder.show();
    }

    /**
     * Holds what the cancel request needs once the dialog has closed: the activity for the loading
     * indicator, the request id to delete, and the callback that receives the outcome.
     */
    static final class CancelDialogCallback implements MaterialDialog.SingleButtonCallback {
        final BaseActivity activity;
        final int requestId;
        final ResultCallback callback;
        final Resources resources;

        CancelDialogCallback(final BaseActivity activity,
                             final Resources resources,
                             final int requestId,
                             final ResultCallback callback) {
            this.activity = activity;
            this.resources = resources;
            this.requestId = requestId;
            this.callback = callback;
        }

        @Override
        public void onClick(MaterialDialog dialog, DialogAction which) {
            // The loading indicator shown here is hidden on both listener paths, whether the
            // request closes early or returns a reply.
            activity.showLoading(resources.getString(R.string.title_requesting));
            ApiService.deleteTopupRequest(activity, requestId, new CancelResponseListener(this));
        }

        class CancelResponseListener implements JsonCallback {

            final CancelDialogCallback owner;

            CancelResponseListener(CancelDialogCallback owner) {
                this.owner = owner;
            }

            @Override
            public void onClose() {
                // Called when the request ends without a usable reply, which is reported to the
                // caller as the no-internet error.
                owner.activity.hideLoading();
                owner.callback.onError(owner.resources.getString(R.string.msg_e_02_no_internet));
            }

            @Override
            public boolean handleResult(JSONObject root) {
                owner.activity.hideLoading();

                // success starts at 0, so a reply with no data object or no success field counts
                // as a failure.
                int success = 0;
                try {
                    JSONObject data = root.getJSONObject("data");
                    success = data.getInt("success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (success == 1) {
                    owner.callback.onSuccess();
                } else {
                    owner.callback.onError("Không thể hủy lịch!");
                }

                // Returns false whatever the outcome.
                return false;
            }
        }
    }
}
