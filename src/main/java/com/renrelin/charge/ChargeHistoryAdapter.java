/*
 * List adapter that shows a header row followed by charge records in reverse list order, each row
 * with date, balance and promotion. setRecords swaps the backing list; position 0 is always the
 * header, and position p above 0 maps to index size minus p. With no list set, only the header row
 * is counted.
 */
package com.renrelin.charge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelin.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ChargeHistoryAdapter extends BaseAdapter {
    private Context context;
    List<ChargeRecord> records = null;
    /**
     * Dates use the default time zone; the money format groups thousands with the default locale's
     * separator, so 50000 shows as 50,000 in an English locale.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    DecimalFormat moneyFormat = new DecimalFormat("###,###");

    public ChargeHistoryAdapter(Context context) {
        this.context = context;
    }

    public void setRecords(List<ChargeRecord> records) {
        this.records = records;
    }

    @Override
    public int getCount() {
        // One extra slot for the header: three records give a count of 4, and positions 1, 2 and 3
        // read indexes 2, 1 and 0.
        return this.records != null ? this.records.size() + 1 : 1;
    }

    @Override
    public Object getItem(int position) {
        if (position > 0) {
            return this.records.get(this.records.size() - position);
        }

        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) this.context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.charge_history_item_header, null);
            }
            return convertView;
        }

        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.charge_history_item, null);
            holder = new ViewHolder();
            holder.timeView = convertView.findViewById(R.id.time);
            holder.balanceView = convertView.findViewById(R.id.balance);
            holder.promotionView = convertView.findViewById(R.id.promotion);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Newest records first, below the header row
        ChargeRecord record = this.records.get(this.records.size() - position);
        holder.timeView.setText(dateFormat.format(new Date(record.getTime())));
        holder.balanceView.setText(moneyFormat.format(record.getBalance()));
        // Promotion column: blank when neither value is set, the fixed amount when one exists,
        // otherwise the percentage, such as 20%.
        if (record.getPromoAmount() == 0 && record.getPromoPercent() == 0) {
            holder.promotionView.setText("");
        } else if (record.getPromoAmount() > 0) {
            holder.promotionView.setText(moneyFormat.format(record.getPromoAmount()));
        } else {
            holder.promotionView.setText(record.getPromoPercent() + "%");
        }

        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep a recycled header view from being handed to an item row, where
        // getTag would yield no ViewHolder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    private class ViewHolder {
        public TextView timeView;
        public TextView balanceView;
        public TextView promotionView;
    }
}
