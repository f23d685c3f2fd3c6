/*
 * RecyclerView adapter that shows each ProvinceSearchModel's name beside a checkbox and tracks
 * which rows are ticked. Selection lives in a SparseBooleanArray keyed by adapter position.
 * Tapping either the label or the checkbox flips that position through setSelected, which rebinds
 * every row so the checkboxes match the array. Callers read the choice back through
 * getSelectedItems.
 */
package com.renrelin.card;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrelin.R;
import com.renrelin.transfer_money.ProvinceSearchModel;

import java.util.ArrayList;

/**
 * Adapter for a list of provinces, each row with a label and a checkbox
 */
public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.ProvinceViewHolder> {
    private ArrayList<ProvinceSearchModel> items;
    /**
     * Holds only ticked positions, because unticking deletes the key, so size() equals the number
     * of selected rows.
     */
    private SparseBooleanArray selectedItems;
 
    public ProvinceAdapter(Context context, ArrayList<ProvinceSearchModel> objects) {
        items = objects;
        selectedItems = new SparseBooleanArray();
    }
 
    /**
     * Returns the adapter's own array, so later taps show up in it without calling again.
     */
    public SparseBooleanArray getSelectedItems() {
        return selectedItems;
    }
 
    @Override
    public void onBindViewHolder(ProvinceViewHolder holder, final int position) {
        holder.labelView.setText(items.get(position).getName());
        // get returns false for a position that was never ticked.
        holder.checkBox.setChecked(selectedItems.get(position));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(position, !selectedItems.get(position));
            }
        });
        holder.labelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(position, !selectedItems.get(position));
            }
        });
    }
 
    @Override
    public ProvinceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.list_custom_row_layout, parent, false);
        return new ProvinceViewHolder(view);
    }
 
    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return items != null ? items.size() : 0;
    }
 
    static class ProvinceViewHolder extends RecyclerView.ViewHolder {
        private TextView labelView;
        private CheckBox checkBox;
 
        @SuppressLint("WrongViewCast")
        ProvinceViewHolder(View itemView) {
            super(itemView);
            labelView = (TextView)itemView.findViewById(R.id.label);
            checkBox = (CheckBox)itemView.findViewById(R.id.checkbox);
        }
    }
 
    /**
     * isAdded true puts the key and false deletes it; notifyDataSetChanged then rebinds all rows,
     * so the new state reaches each checkbox and each row's listeners are set again.
     */
    public void setSelected(int pos, boolean isAdded) {
        if (isAdded)
            selectedItems.put(pos, true);
        else
            selectedItems.delete(pos);
        notifyDataSetChanged();
    }
}
