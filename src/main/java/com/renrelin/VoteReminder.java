/*
 * Asks the user to rate the app on the store after repeated calls. Each showVoteDialog call raises
 * a counter in the "vote" preferences, and from the eighth call on it shows a dialog with agree,
 * remind-later and no buttons. Agree, which opens the store page, and No both store -1, which
 * stops the counting and the dialog for good. Remind-later only dismisses, so the dialog comes
 * back on the next call.
 */
package com.renrelin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Html;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class VoteReminder
{
    public VoteReminder()
    {

    }

    void showVoteDialog(final Context context)
    {
        // Mode 0 is MODE_PRIVATE; the counter is kept under "CountView" and defaults to 0.
        SharedPreferences _prefs = context.getSharedPreferences("vote", 0);
        long _countTmp = _prefs.getLong("CountView", 0);
        // -1 means the user already rated or declined for good
        if(_countTmp != -1)
            _countTmp++;
        final SharedPreferences.Editor _editor = _prefs.edit();
        _editor.putLong("CountView", _countTmp);
        // commit writes synchronously, so the new count is stored before any dialog is shown.
        _editor.commit();


        final long _count = _countTmp;
        if(_count != -1)
        {
            // E.g. a stored 7 becomes 8 and shows the dialog, while a stored 2 becomes 3 and shows
            // nothing.
            if(_count >= 8)
            {
                AlertDialog.Builder _alter = new AlertDialog.Builder(context);
                _alter.setTitle(R.string.voteforme);

                _alter.setPositiveButton(
                        Html.fromHtml("<font color='#b10607' size='16'>Đồng ý \n </font>"),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent goToMarket = new Intent(
                                        Intent.ACTION_VIEW);
                                // Opens the store listing for this package through the market: URI
                                // scheme; if no app handles it, startActivity throws
                                // ActivityNotFoundException before -1 is written.
                                goToMarket
                                        .setData(Uri
                                                .parse("market://details?id="
                                                        + context.getPackageName()));
                                context
                                        .startActivity(goToMarket);
                                // Reuses the editor from the count update; -1 is the value the
                                // count check skips.
                                _editor
                                        .putLong("CountView", -1);
                                _editor.commit();
                                dialog.dismiss();
                            }
                        });
                _alter
                        .setNeutralButton(Html.fromHtml(
                                context.getString(R.string.voteremind)),
                                new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        dialog.dismiss();
                                    }
                                });
                _alter
                        .setNegativeButton(Html.fromHtml(context.getString(R.string.no)),
                                new DialogInterface.OnClickListener()
                                {

                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        _editor
                                                .putLong("CountView", -1);
                                        _editor.commit();
                                        dialog.dismiss();
                                    }
                                });

                AlertDialog _a = _alter.create();
                _a.show();
                // The message view exists only after show(), so the styling comes after it; the
                // null check covers a dialog that lacks that view.
                TextView _text = (TextView)_a.findViewById(android.R.id.message);
                if(_text != null)
                {
                    _text.setTextSize(18);
                    _text.setGravity(Gravity.CENTER);
                    _text.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    // Padding is in pixels (left 20, top 40, right 20, bottom 30), and size 18
                    // above is in sp.
                    _text.setPadding(20, 40, 20,30);
                }
            }

        }
    }
}
