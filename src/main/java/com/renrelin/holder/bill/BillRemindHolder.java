/*
 * Shows one bill reminder in a RecyclerView row and lets the user switch it on or off with a check
 * box. bind stores the bill and fills the title, description, price, background and check box. A
 * click writes the new state into the bill object, recolours the row and tells the optional
 * listener.
 */
package com.renrelin.holder.bill;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.adapters.BillRemindAdapter;
import com.renrelin.database.model.BillRemind;
import com.renrelin.holder.ItemHolder;
import com.renrelin.util.NumberFormatter;

public class BillRemindHolder extends ItemHolder {

    private TextView title, description, price;
    private CheckBox checkBox;
    private BillRemind bill;
    private ApplicationController controller;
    private BillRemindAdapter.OnRemindToggleListener listener;

    public BillRemindHolder(View view, ApplicationController controller, BillRemindAdapter.OnRemindToggleListener listener) {
        super(view);
        this.controller = controller;
        this.listener = listener;
        title = view.findViewById(R.id.holder_remind_title);
        description = view.findViewById(R.id.holder_remind_desc);
        price = view.findViewById(R.id.holder_remind_price);
        checkBox = view.findViewById(R.id.holder_remind_checkbox);
    }

    /**
     * Enabled bills get a white row and disabled ones grey. The bill must already be set, so this
     * runs only from bind or its click handler.
     */
    private void updateBackground() {
        if (bill.isEnabled()) {
            getView().setBackgroundColor(ContextCompat.getColor(controller, R.color.white));
        } else {
            getView().setBackgroundColor(ContextCompat.getColor(controller, R.color.material_grey_500));
        }
    }

    @Override
    public void bind(Object object) {
        bill = (BillRemind) object;
        title.setText(bill.getTitle());
        description.setText(bill.getDesc());
        price.setText(String.format(controller.getResources().getString(R.string.msg_amount), NumberFormatter.formatLong(bill.getPrice())));
        updateBackground();
        checkBox.setChecked(bill.isEnabled());
        // The handler reads the holder's bill field, so after the row is rebound a click toggles
        // the bill bound last.
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // By the time onClick runs the check box has already flipped, so isChecked gives
                // the value the user just chose.
                boolean enabled = checkBox.isChecked();
                bill.setEnabled(enabled);
                updateBackground();
                if (listener != null) {
                    listener.onToggle(enabled);
                }
            }
        });
    }
}
