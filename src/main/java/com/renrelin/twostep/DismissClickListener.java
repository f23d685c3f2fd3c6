/*
 * Closes the given dialog when its view is clicked, as the close button of the key dialog does.
 */
package com.renrelin.twostep;

import android.app.Dialog;
import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final Dialog dialog;

    DismissClickListener(MenuItemListener menuItemListener, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
