/*
 * Shows BillRemind items in a RecyclerView, with every row using the holder_bill_remind layout and
 * a BillRemindHolder. The holder receives the application controller and the toggle listener and
 * fills its own fields through ItemHolder.bind. setReminders swaps the list without notifying, so
 * callers must trigger a refresh themselves for the change to show.
 */
package com.renrelin.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.database.model.BillRemind;
import com.renrelin.holder.ItemHolder;
import com.renrelin.holder.bill.BillRemindHolder;

import java.util.ArrayList;

public class BillRemindAdapter extends RecyclerView.Adapter<ItemHolder> {
    private ArrayList<BillRemind> reminders;
    private ApplicationController app;
    private OnRemindToggleListener listener;

    public interface OnRemindToggleListener{
        public void onToggle(boolean isEnabled);
    }

    public BillRemindAdapter(ApplicationController context, ArrayList<BillRemind> reminders, OnRemindToggleListener listener){
        this.app = context;
        this.reminders = reminders;
        this.listener = listener;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The inflater comes from the application controller, not from the parent's context.
        LayoutInflater inflater = LayoutInflater.from(app);
        View view = inflater.inflate(R.layout.holder_bill_remind, parent, false);
        return new BillRemindHolder(view, app, listener);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        // Filling the fields is left to the holder's bind.
        BillRemind item = (BillRemind) reminders.get(position);
        holder.bind(item);
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty list.
        if(reminders == null) return 0;
        return reminders.size();
    }

    public void setReminders(ArrayList<BillRemind> reminders){
        this.reminders = reminders;
    }
}
