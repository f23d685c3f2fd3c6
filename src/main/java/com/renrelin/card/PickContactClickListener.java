/*
 * Opens the system contact picker for the top-up-with-number dialog. The result returns to the
 * activity under TopupRequestFragment.pickContactRequestCode, the code
 * CardPopupMenu.onContactPicked checks before filling the phone field.
 */
package com.renrelin.card;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

class PickContactClickListener implements View.OnClickListener {
    final ActionMenuClickListener menuListener;

    PickContactClickListener(ActionMenuClickListener menuListener) {
        this.menuListener = menuListener;
    }

    @Override
    public void onClick(View v) {
        Intent in = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        menuListener.activity.startActivityForResult(in, TopupRequestFragment.pickContactRequestCode);
    }
}
