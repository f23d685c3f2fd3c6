/*
 * Row for a pinned list that shows a deposit reminder bill's code and a button. The holder is
 * created with a context and an optional listener. inflate must run before bind because the views
 * are looked up there. A button click hands the bound bill back to the listener through onBind.
 */
package com.renrelin.holder.deposit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.toankh.roundview.RoundTextView;
import com.renrelin.R;
import com.renrelin.adapters.PinnedListAdapter;
import com.renrelin.database.model.DepositRemindBill;
import com.renrelin.holder.BaseHolder;

public class DepositRemindBillHolder extends BaseHolder {

    private TextView message;
    private RoundTextView billButton;
    private DepositRemindBill bill;
    private PinnedListAdapter.OnPinnedItemListener listener;

    public DepositRemindBillHolder(Context context, PinnedListAdapter.OnPinnedItemListener listener) {
        setContext(context);
        this.listener = listener;
    }

    public void inflate(ViewGroup parent, LayoutInflater inflater) {
        // attachToRoot is false, so the parent only supplies layout parameters and the view is not
        // added to it here.
        View view = inflater.inflate(R.layout.holder_deposit_remind_bill, parent, false);
        message = view.findViewById(R.id.holder_deposit_remind_message);
        billButton = view.findViewById(R.id.holder_deposit_remind_bill);
        view.setTag(this);
        setView(view);
    }

    @Override
    public void bind(Object object) {
        bill = (DepositRemindBill) object;
        message.setText(bill.getCode());
        // The listener is checked at click time, so a null listener just makes the button do
        // nothing.
        billButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBind(bill);
                }
            }
        });
    }
}
