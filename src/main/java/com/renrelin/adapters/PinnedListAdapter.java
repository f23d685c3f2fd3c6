/*
 * Supplies a PinnedSectionListView with a mixed list of plain Objects. getItemViewType maps each
 * object's class to a type: TopupTransaction is 1, DepositRemind is 2, DepositRemindBill is 3 and
 * anything else is 0. getView creates or reuses the matching BaseHolder subclass, which inflates
 * the row and binds the object. Type 0 rows are the ones the list pins while scrolling. The two
 * deposit holders receive the OnPinnedItemListener when they are created, so setListener must be
 * called before those rows first appear.
 */
package com.renrelin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renrelin.card.TopupTransaction;
import com.renrelin.database.model.DepositRemind;
import com.renrelin.database.model.DepositRemindBill;
import com.renrelin.holder.BaseHolder;
import com.renrelin.holder.deposit.DepositRemindBillHolder;
import com.renrelin.holder.deposit.DepositRemindHolder;
import com.renrelin.holder.deposit.SectionHolder;
import com.renrelin.holder.deposit.TransactionHolder;

import de.halfbit.pinnedsection.PinnedSectionListView;

import java.util.ArrayList;

public class PinnedListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private Context context;
    /**
     * Starts empty, so getCount is 0 before setItems. setItems replaces the reference without
     * notifying the list.
     */
    private ArrayList<Object> items = new ArrayList<>();
    private LayoutInflater inflater;

    private OnPinnedItemListener listener;

    public interface  OnPinnedItemListener {
        void onBind(Object o);
    }
    public PinnedListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setListener(OnPinnedItemListener listener){
        this.listener = listener;
    }

    public void setItems(ArrayList<Object> data) {
        items = data;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int posititon) {
        return posititon;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns (0 to 3), so that ListView keeps a
        // separate recycle pool for each type.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Object obj = getItem(position);

        // Checks run in this order. Anything that matches none of them, including null, falls
        // through to type 0 and is drawn as a section.
        if(obj instanceof TopupTransaction)
            return 1;
        if(obj instanceof DepositRemind) return 2;
        if(obj instanceof DepositRemindBill) return 3;
        return 0;
    }

    // Only section rows (view type 0) are pinned
    @Override
    public boolean isItemViewTypePinned(int type) {
        return type == 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        int type = getItemViewType(position);
        // ListView only hands back a recycled view of the same type, so each getTag cast matches
        // the holder class created for that type.
        BaseHolder holder;
        if(type == 0) {
            if (view == null) {
                holder = new SectionHolder(context);
                holder.inflate(parent, inflater);
            } else {
                holder = (SectionHolder) view.getTag();
            }
        } else if(type == 2) {
            if(view == null) {
                holder = new DepositRemindHolder(context, listener);
                holder.inflate(parent, inflater);
            } else {
                holder = (DepositRemindHolder) view.getTag();
            }
        } else if(type == 3) {
            if(view == null) {
                holder = new DepositRemindBillHolder(context, listener);
                holder.inflate(parent, inflater);
            } else {
                holder = (DepositRemindBillHolder) view.getTag();
            }
        } else {
            if (view == null) {
                holder = new TransactionHolder(context);
                holder.inflate(parent, inflater);
            } else {
                holder = (TransactionHolder) view.getTag();
            }
        }
        // Binding runs for both new and recycled holders, so a reused row always shows the current
        // item.
        holder.bind(getItem(position));
        return holder.getView();
    }
}
