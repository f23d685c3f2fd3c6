/*
 * RecyclerView holder that keeps its item view for subclasses and leaves filling it from a data
 * object to bind.
 */
package com.renrelin.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemHolder extends RecyclerView.ViewHolder {

    private View view;

    public ItemHolder(View view) {
        super(view);
        this.view = view;
    }

    public View getView() {
        return view;
    }

    public abstract void bind(Object object);
}
