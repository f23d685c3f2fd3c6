/*
 * Handles each item of one card's popup menu: copying the code or serial, sharing, dialing or
 * messaging a top-up code, emailing the card, marking it unread and deleting it. Dialog and
 * request steps go to small listener and callback classes. Each keeps a reference back to this
 * object and reads its card, activity, refresh listener, request and popup menu fields. The popup
 * menu also holds shared state: the top-up-with-number dialog stores its phone field, paid-type
 * group and guide text there. The contact, recent-call, paid-type and dial listeners then read or
 * write those views.
 */
package com.renrelin.card;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.api.ApiService;
import com.renrelin.utils.AppUtils;

import com.afollestad.materialdialogs.MaterialDialog;

class ActionMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final CardInfo2 card;
    final Activity activity;
    final RefreshListener refreshListener;

    final CardRequest request;

    /**
     * Receives the top-up dialog's views and the prepaid flag, so the helper listeners created
     * here can reach them after this method returns.
     */
    final CardPopupMenu popupMenu;

    ActionMenuClickListener(CardPopupMenu popupMenu, CardInfo2 card, Activity activity, RefreshListener refreshListener, CardRequest request) {
        this.popupMenu = popupMenu;
        this.card = card;
        this.activity = activity;
        this.refreshListener = refreshListener;
        this.request = request;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Every branch ends at the same return false; an item id with no case falls through to it
        // without any action.
        switch (menuItem.getItemId()) {
            case R.id.action_copy_code:
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("simple text", card.getCode());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "Đã copy vào ClipBoard: " + card.getCode(), Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_share:
                // Shares card.toString() as the message text, so what the user shares depends on
                // that method's format.
                CardPopupMenu.shareCode(activity, card.toString());
                break;
            case R.id.action_copy_seri:
                ClipboardManager clipboardSerial = (ClipboardManager) activity.getSystemService(Activity.CLIPBOARD_SERVICE);
                ClipData clipSerial = ClipData.newPlainText("simple text", card.getSerial());
                clipboardSerial.setPrimaryClip(clipSerial);
                Toast.makeText(activity, "Đã copy vào ClipBoard: " + card.getSerial(), Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_topup_with_number:
                // Here startIndex and an empty phone number are used only to test whether the
                // carrier has a top-up-with-number code. DialNumberListener builds the real code
                // later, with the typed number and paid type.
                String topupWithNumberCode = UserInfoStore.getTopupCode(card, CardInfo2.startIndex, "", true, activity);
                if (topupWithNumberCode.trim().length() > 0){
                    // handle action with number
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
                    builder.title("XÁC NHẬN THANH TOÁN");
                    builder.customView(R.layout.dialog_topup_with_number, true);
                    builder.positiveText("Tiếp tục");
                    builder.cancelable(false);
                    builder.negativeText("Đóng");
                    builder.onPositive(new DialNumberListener(this));

                    // findViewById on the dialog needs the built instance, so every view lookup
                    // comes after build().
                    MaterialDialog dialog = builder.build();

                    View v = dialog.findViewById(R.id.pick_contact);
                    View v1 = dialog.findViewById(R.id.recent_call);

                    // Stored on the popup menu so onContactPicked, the recent-call selection and
                    // DialNumberListener can write or read these views once the dialog is open.
                    popupMenu.phoneInput = (EditText) dialog.getCustomView().findViewById(R.id.edt_phone_number);
                    popupMenu.paidGroup = (RadioGroup) dialog.getCustomView().findViewById(R.id.rg_paid);

                    popupMenu.guideText = (TextView) dialog.getCustomView().findViewById(R.id.txt_guide);
                    popupMenu.guideText.setText(UserInfoStore.getTopupGuide(card, activity));

                    // Keeps popupMenu.prepaid in step with the radio choice; DialNumberListener
                    // reads that flag when the positive button is pressed.
                    popupMenu.paidGroup.setOnCheckedChangeListener(new PaidTypeCheckedListener(this));

                    v.setOnClickListener(new PickContactClickListener(this));
                    v1.setOnClickListener(new RecentCallClickListener(this));
                    dialog.show();
                } else {
                    Toast.makeText(activity, "Nhà mạng chưa hỗ trợ chức năng này", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.action_sent_to_mail:

                // The account must have an email address first; a null or blank value shows a long
                // toast and no dialog opens.
                if (ApplicationController.getInstance().getAccount().getAddress() == null
                        || ApplicationController.getInstance().getAccount().getAddress().trim().length() == 0) {
                    Toast.makeText(activity, "Vui lòng điền email trong phần Cá nhân -> Cập nhật thông tin ", Toast.LENGTH_LONG).show();
                } else {
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);

                    dialogBuilder.title("Thông báo");
                    dialogBuilder.iconRes(R.mipmap.ic_help);
                    dialogBuilder.content("Mã thẻ sẽ được gửi vào email: " + ApplicationController.getInstance().getAccount().getAddress());
                    dialogBuilder.positiveText("GỬI");
                    // Only the positive button sends the request; the negative button just closes
                    // the dialog.
                    dialogBuilder.onPositive(new SendToMailListener(this));
                    dialogBuilder.negativeText("QUAY LẠI");

                    dialogBuilder.build().show();
                }
                break;
            // Dials the top-up code if there is one, else tries the SMS route if a USSD code
            // exists. The toast appears only when the carrier has neither.
            case R.id.action_topup:
                String topupCode = UserInfoStore.getTopupCode(card, CardInfo2.sequence, "", true, activity);
                if (topupCode.trim().length() > 0){
                    // ACTION_DIAL opens the dialer with the code filled in; the user still has to
                    // place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, AppUtils.buildTelUri(UserInfoStore.getTopupCode(card, CardInfo2.sequence, "", true, activity)));
                    activity.startActivity(intent);
                    break;
                }

                String topupUssdCode = UserInfoStore.getTopupUssdCode(card, CardInfo2.sequence, "", true, activity);
                if (topupUssdCode.trim().length() > 0){
                    String smsMessage = UserInfoStore.getTopupUssdCode(card, CardInfo2.sequence, "", true, activity);
                    String ussSmsbody = UserInfoStore.getTopupSmsBody(card, CardInfo2.sequence, "", true, activity);

                    try {
                        // The USSD code is passed as the message text and the SMS-body value as
                        // the address. Any exception, such as no app handling the intent, is
                        // printed and swallowed, so nothing is shown to the user.
                        popupMenu.sendSms(smsMessage, ussSmsbody);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                }

                Toast.makeText(activity, "Nhà mạng chưa hỗ trợ chức năng này", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_mark_unread:
                MaterialDialog.Builder dialogBuilder1 = new MaterialDialog.Builder(activity);
                dialogBuilder1.title("Đang gửi yêu cầu");
                dialogBuilder1.content("Vui lòng chờ...");
                dialogBuilder1.progress(true, 0);
                dialogBuilder1.cancelable(false);
                // show() builds and displays a progress dialog that cannot be cancelled;
                // MarkUnreadCallback dismisses it on a reply or on close.
                MaterialDialog progressDialog = dialogBuilder1.show();

                // Sends 0 and 0 as the two update values; the delete path sends 1 and 1 through
                // the same call.
                ApiService.updateCard(activity, card.getId(), 0, 0, new MarkUnreadCallback(this, progressDialog));
                break;
            case R.id.action_delete:
                MaterialDialog.Builder dialogBuilderDelete = new MaterialDialog.Builder(activity);

                dialogBuilderDelete.title("Thông báo");
                dialogBuilderDelete.iconRes(R.mipmap.ic_help);
                dialogBuilderDelete.content("Bạn có chắc chắn muốn xóa thẻ này không?");
                dialogBuilderDelete.positiveText("XÓA");
                // Deletion needs this confirmation first; DeleteConfirmListener then shows
                // progress and sends the request.
                dialogBuilderDelete.onPositive(new DeleteConfirmListener(this));
                dialogBuilderDelete.negativeText("QUAY LẠI");

                dialogBuilderDelete.build().show();
                break;
        }
        return false;
    }

}
