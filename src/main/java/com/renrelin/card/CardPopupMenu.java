/*
 * Popup menu for one card that inflates popup_card_menu and hands item clicks to an
 * ActionMenuClickListener. It also holds state shared by that listener's helpers: the
 * top-up-with-number dialog's phone field, paid-type group and guide text, plus the prepaid flag.
 * onContactPicked fills the phone field from a picked contact, so that dialog must have been
 * opened first. The static shareCode builds a chooser for sharing card text.
 */
package com.renrelin.card;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.renrelin.R;
import com.renrelin.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class CardPopupMenu extends PopupMenu {
    Activity activity;
    /**
     * Null until the top-up-with-number dialog is built; onContactPicked and the recent-call
     * selection write into it.
     */
    EditText phoneInput = null;

    RadioGroup paidGroup = null;

    TextView guideText;

    /**
     * Set by PaidTypeCheckedListener and read by DialNumberListener. The dialog set-up does not
     * reset it, so it keeps the last choice made through this menu instance.
     */
    boolean prepaid = true;

    public CardPopupMenu(Activity activity, View anchor, CardInfo2 card, CardRequest request, RefreshListener refreshListener) {
        super(activity, anchor);
        this.activity = activity;
        getMenuInflater().inflate(R.menu.popup_card_menu, getMenu());

        setOnMenuItemClickListener(new ActionMenuClickListener(this, card, activity, refreshListener, request));
    }

    /**
     * The activity result must be forwarded here. It acts only on the contact-pick request code
     * with RESULT_OK and ignores every other result.
     */
    public void onContactPicked(int requestCode, int resultCode, Intent data){
        if (requestCode == TopupRequestFragment.pickContactRequestCode && resultCode == Activity.RESULT_OK)
        {
            Uri contactUri = data.getData();
            // The picked contact URI gives the contact row; its _ID then selects that contact's
            // phone rows in a second query.
            Cursor cursor = activity.getContentResolver().query(contactUri, null, null, null, null);
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                Cursor cursorPhone = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
                        null,
                        null);
                // Only the first phone row is used; a contact with no number leaves the field
                // unchanged.
                if (cursorPhone.moveToNext()) {
                    String phone = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    if (phone != null) {
                        String phoneNumber = AppUtils.sanitizePhoneNumber(phone);
                        phoneInput.setText(phoneNumber);
                    }
                }
                cursorPhone.close();
            }
            cursor.close();
        }
    }

    /**
     * Opens the messaging app through an sms: URI with the body prefilled; nothing is sent until
     * the user sends it there.
     */
    public void sendSms(String message, String address) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("sms:" + address));
        intent.putExtra("sms_body", message);
        activity.startActivity(intent);
    }

    /**
     * Returns silently on a null context.
     */
    public static void shareCode(Context context, String message) {
        if(context == null) {
            return;
        }
        Intent email = new Intent();
        email.setAction(android.content.Intent.ACTION_SEND);
        email.putExtra(android.content.Intent.EXTRA_TEXT, message);
        email.putExtra(android.content.Intent.EXTRA_SUBJECT, "Chia sẻ Mã thẻ cào");
        // This rfc822 intent is the chooser's base target; the loop below adds separate entries
        // for selected apps.
        email.setType("message/rfc822");

        final PackageManager pm = context.getPackageManager();
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        final Intent send = Intent.createChooser(email, "Chia sẻ Mã thẻ cào");
        // Installed apps are found with a plain-text SEND query, not with the rfc822 intent.
        final List<ResolveInfo> infos = pm.queryIntentActivities(emailIntent, 0);

        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

        for (int i = 0; i < infos.size(); i++) {
            ResolveInfo info = infos.get(i);
            String packageName = info.activityInfo.packageName;
            // A package name containing android.email pins the base intent to that package instead
            // of adding its own entry.
            if (packageName.contains("android.email")) {
                email.setPackage(packageName);
            } else if (packageName.contains("twitter") || packageName.contains("facebook") || packageName.contains("mms")
                    || packageName.contains("android.gm") || packageName.contains("zalo") || packageName.contains("skype")
                    || packageName.contains("mocha") || packageName.contains("skype") || packageName.contains("viber") || packageName.contains("line")) {
                // Mail, messaging and social apps are offered as direct share targets
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                intent.setAction(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // Subject and rfc822 type are added only when the package name contains android.gm
                // and none of twitter, facebook or mms.
                if (!packageName.contains("twitter") && !packageName.contains("facebook") && !packageName.contains("mms")
                        && packageName.contains("android.gm")) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Mã thẻ cào");
                    intent.setType("message/rfc822");
                }

                intentList.add(new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon));
            }
        }

        // The collected entries are shown in the chooser together with the apps matching the base
        // intent.
        send.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new LabeledIntent[intentList.size()]));
        context.startActivity(send);
    }
}
