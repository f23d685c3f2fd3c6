/*
 * Section header row that shows a date string, prefixed with its weekday when DateFormatter can
 * work one out.
 */
package com.renrelin.holder.deposit;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.R;
import com.renrelin.holder.BaseHolder;
import com.renrelin.util.DateFormatter;

public class SectionHolder extends BaseHolder {

    private TextView dateText;

    public SectionHolder(Context context) {
        setContext(context);
    }

    public void inflate(ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.deposit_transaction_section, parent, false);
        dateText = itemView.findViewById(R.id.txt_date);
        itemView.setTag(this);
        setView(itemView);
    }

    @Override
    public void bind(Object object) {
        String date = (String) object;
        String dayOfWeek = DateFormatter.getDayOfWeek(date);
        // If getDayOfWeek gives null or an empty string, the raw date is shown. Otherwise a
        // weekday W and a date D appear as "W, D".
        if (TextUtils.isEmpty(dayOfWeek)) {
            dateText.setText(date);
        } else {
            dateText.setText(String.format("%s, %s", dayOfWeek, date));
        }
    }
}
