/*
 * Carries out the popup item chosen for one option. Items 1, 2 and 4 hand the option to the
 * adapter's verify, set-default and delete flows. Item 3 opens a small dialog that shows the
 * option's secret, with close and copy buttons.
 */
package com.renrelin.twostep;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.renrelin.R;

class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
    final ItemOptionsClickListener itemListener;

    MenuItemListener(ItemOptionsClickListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case 1:
                itemListener.adapter.verifyOption(itemListener.option);
                break;
            case 2:
                // requestVerification asks the server to make this option the default.
                itemListener.adapter.requestVerification(itemListener.option);
                break;

            case 3:
                // Group the key in blocks of four characters for display
                StringBuilder token = new StringBuilder(itemListener.option.getSecret());
                // Spaces are inserted from the right end backwards so earlier indices stay valid.
                // A 16-character secret gets spaces at 12, 8 and 4, giving four groups of four. A
                // 10-character one gets them at 6 and 2, leaving a short first group of 2. A
                // secret of 4 characters or fewer gets none.
                int charIndex = token.length() - 4;

                while (charIndex > 0) {
                    token.insert(charIndex, " ");
                    charIndex = charIndex - 4;
                }
                final Dialog dialog = new Dialog(itemListener.adapter.fragment.getActivity());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                // With a transparent window background and zero dim, only the layout's own shape
                // is drawn and the screen behind is not darkened.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                lp.dimAmount = 0.0f;
                dialog.setContentView(R.layout.popup_totp);
                dialog.getWindow().setAttributes(lp);
                dialog.setCancelable(true);
                dialog.getWindow().setLayout(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView tvContent = (TextView) dialog.findViewById(R.id.txt_content);
                View tvDismiss = dialog.findViewById(R.id.txt_close);
                View txt_coppy = dialog.findViewById(R.id.txt_coppy);

                tvDismiss.setOnClickListener(new DismissClickListener(this, dialog));

                itemListener.adapter.fragment.codeInput = (EditText) dialog.findViewById(R.id.edt_phone_number);

                tvContent.setText(token);

                // The copy button copies option.getSecret() itself, not the spaced text shown in
                // tvContent.
                txt_coppy.setOnClickListener(new CopyClickListener(this));
                dialog.show();
                break;
            case 4:
                itemListener.adapter.confirmDelete(itemListener.option);
                break;

        }

        // The result is false for every item, and an unknown id does nothing.
        return false;
    }
}
