/*
 * Copies the selected option's secret to the clipboard as plain text and shows it in a toast. It
 * reaches the activity through the menu listener, then the options listener, then the adapter's
 * fragment.
 */
package com.renrelin.twostep;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

class CopyClickListener implements View.OnClickListener {
    final MenuItemListener listener;

    CopyClickListener(MenuItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) listener.itemListener.adapter.fragment.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // The raw secret is copied, not the grouped form with spaces that the key dialog shows.
        ClipData clip = ClipData.newPlainText("simple text", listener.itemListener.option.getSecret());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(listener.itemListener.adapter.fragment.getActivity(), "Đã copy: " + listener.itemListener.option.getSecret(), Toast.LENGTH_SHORT).show();
    }
}
