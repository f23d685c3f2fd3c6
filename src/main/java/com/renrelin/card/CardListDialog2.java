/*
 * Shows a dialog that lists top-up transactions from a card request, opened as soon as the object
 * is constructed. The constructor passes the request's extras list to show, which inflates the
 * dialog layout, adds a non-selectable header row to the list view and binds a private adapter
 * over that list. The adapter turns each transaction's time in seconds into a short day/month
 * clock string, shortens the amount through AppUtils and numbers rows from one.
 */
package com.renrelin.card;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.R;
import com.renrelin.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The list view and date format are shared with the inner adapter, which reads dateFormat for
 * every row it binds.
 */
public class CardListDialog2 {
    Context context;
    ListView listView;
    
    /**
     * The pattern has no year, so a transaction is shown only by day, month, hour and minute.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM HH:mm");

    public CardListDialog2(Context context, CardRequest request) {
        this.context = context;
        // Building the object is enough to put the dialog on screen; callers do not call show
        // themselves.
        show(request.extras);
    }

    public void show(List<TopupTransaction> list) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_card_list, null);

        builder.setView(view);
        builder.setTitle("Chi tiết nạp thẻ");
        builder.setPositiveButton("ĐÓNG", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        listView = (ListView) view.findViewById(R.id.listview);
        View headerView = layoutInflater.inflate(R.layout.topup_transaction_header, null);
        // The header is added before setAdapter, which older Android versions require. Passing
        // false keeps the header from being clicked or selected.
        listView.addHeaderView(headerView, null, false);
        CardListAdapter adapter = new CardListAdapter(context);
        // The adapter holds the given list itself, not a copy, so later changes to that list reach
        // the adapter.
        adapter.setItems(list);
        listView.setAdapter(adapter);
        // The builder both creates the dialog and displays it here.
        builder.show();
    }

    private class CardListAdapter extends BaseAdapter {

        private Context context;
        List<TopupTransaction> items = new ArrayList<TopupTransaction>();

        public CardListAdapter(Context context) {
            this.context = context;
        }

        void setItems(List<TopupTransaction> transactions) {
            this.items = transactions;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CardListViewHolder carListdHolder;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.topup_transaction_item, null);

                carListdHolder = new CardListViewHolder();
                carListdHolder.timeView = (TextView) view.findViewById(R.id.time);
                carListdHolder.valueView = (TextView) view.findViewById(R.id.value);
                carListdHolder.indexView = (TextView) view.findViewById(R.id.index);
                view.setTag(carListdHolder);
            } else {
                carListdHolder = (CardListViewHolder) view.getTag();
            }

            TopupTransaction transaction = getItem(i);
            // Times are stored in seconds and are multiplied by 1000 to get the milliseconds the
            // formatter expects. The long literal keeps a large seconds value from overflowing int
            // arithmetic.
            carListdHolder.timeView.setText(dateFormat.format(transaction.time * 1000L));
            carListdHolder.valueView.setText(AppUtils.formatThousandsAsK(transaction.amount2));
            // The position i counts only data rows, because ListView leaves the header out of
            // adapter positions. The first transaction is therefore labelled "1".
            carListdHolder.indexView.setText((i + 1) + "");
            return view;
        }

        @Override
        public TopupTransaction getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position is used as the id, since transactions have no id field here.
            return i;
        }

        private class CardListViewHolder {
            public TextView timeView;
            public TextView indexView;
            public TextView valueView;
        }
    }
}
