/*
 * Row for a pinned list that shows one deposit reminder: an icon, a description, a formatted id,
 * and the creation time and date, plus a cancel button. inflate looks up the views and tags the
 * row with this holder. bind fills them from a DepositRemind. A cancel click passes that deposit
 * to the optional listener's onBind.
 */
package com.renrelin.holder.deposit;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.renrelin.R;
import com.renrelin.adapters.PinnedListAdapter;
import com.renrelin.database.model.DepositRemind;
import com.renrelin.holder.BaseHolder;
import com.renrelin.util.DateFormatter;

public class DepositRemindHolder extends BaseHolder {

    private DepositRemind deposit;
    private ImageView icon;
    private TextView time, description, id, date;
    private View cancelButton;
    private Resources resources;
    private PinnedListAdapter.OnPinnedItemListener listener;

    public DepositRemindHolder(Context context, PinnedListAdapter.OnPinnedItemListener listener) {
        setContext(context);
        resources = context.getResources();
        this.listener = listener;
    }

    public void inflate(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_deposit_remind, parent, false);
        icon = (ImageView) view.findViewById(R.id.holder_deposit_remind_icon);
        time = (TextView) view.findViewById(R.id.holder_deposit_remind_time);
        description = (TextView) view.findViewById(R.id.holder_deposit_remind_desc);
        id = (TextView) view.findViewById(R.id.holder_deposit_remind_id);
        date = (TextView) view.findViewById(R.id.holder_deposit_remind_date);
        cancelButton = view.findViewById(R.id.holder_deposit_remind_cancel);
        // Tagging the row with its holder lets code that only has the view get this holder back to
        // bind new data.
        view.setTag(this);
        setView(view);
    }

    @Override
    public void bind(Object object) {
        deposit = (DepositRemind) object;
        // An empty or null title falls back to a bundled wallet icon. Otherwise the title is used
        // as the image address that Picasso loads into the icon.
        if (TextUtils.isEmpty(deposit.getTitle())) {
            icon.setImageDrawable(resources.getDrawable(R.mipmap.ic_wallet_history));
        } else {
            Picasso.get().load(deposit.getTitle()).into(icon);
        }
        description.setText(deposit.getDesc());
        // The id goes through the bill_id format string, so that resource decides the label around
        // it.
        id.setText(String.format(resources.getString(R.string.bill_id), deposit.getId()));
        time.setText(DateFormatter.formatTime(deposit.getCreateDate()));
        date.setText(DateFormatter.formatDate(deposit.getCreateDate()));
        // The click reports the deposit bound last, since the handler reads the holder's field
        // rather than a copy.
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBind(deposit);
                }
            }
        });
    }
}
