package com.renrelin.twostep.section;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * One section of a SectionListAdapter: an optional header, getItemCount() item rows and an optional
 * guide row, each built from the layouts of its SectionConfig.
 */
public abstract class SectionAdapter {
    final SectionConfig config;

    public SectionAdapter(SectionConfig config) {
        this.config = config;
    }

    public abstract int getItemCount();

    public abstract RecyclerView.ViewHolder createHeaderHolder(View view);

    public abstract RecyclerView.ViewHolder createItemHolder(View view);

    public abstract RecyclerView.ViewHolder createGuideHolder(View view);

    public abstract void bindHeader(RecyclerView.ViewHolder holder);

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    public abstract void bindGuide(RecyclerView.ViewHolder holder);

    final boolean hasHeader() {
        return config.headerLayout != 0;
    }

    final boolean hasGuide() {
        return config.guideLayout != 0;
    }

    /** Rows this section takes in the list. */
    final int getRowCount() {
        return (hasHeader() ? 1 : 0) + getItemCount() + (hasGuide() ? 1 : 0);
    }
}
