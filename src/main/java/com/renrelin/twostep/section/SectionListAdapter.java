/*
 * Joins several SectionAdapters into one RecyclerView list by turning global positions into a
 * section plus an offset within it. View types encode the section and the row kind, so
 * onCreateViewHolder can pick the right layout and holder factory, and onBindViewHolder walks the
 * sections again to find the local item index.
 */
package com.renrelin.twostep.section;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter that shows its sections one after another. Adding or removing sections
 * refreshes the list.
 */
public class SectionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER = 0;
    private static final int ITEM = 1;
    private static final int GUIDE = 2;

    /**
     * Order in this list is display order; view types depend on the index, so they change whenever
     * sections are removed.
     */
    private final List<SectionAdapter> sections = new ArrayList<>();

    public void addSection(SectionAdapter section) {
        sections.add(section);
        notifyDataSetChanged();
    }

    public void removeAllSections() {
        sections.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (SectionAdapter section : sections) {
            // Each call sums the row counts afresh, so changes to a section's item count show up
            // after a notify.
            count += section.getRowCount();
        }
        return count;
    }

    /** View type = section index * 3 + row kind, so each section inflates its own layouts. */
    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (int i = 0; i < sections.size(); i++) {
            SectionAdapter section = sections.get(i);
            int rows = section.getRowCount();
            if (position < start + rows) {
                // Example: section A has a header, 2 items and a guide (rows 0–3), and section B
                // has 3 items only; position 5 falls in B at offset 1, which is an ITEM, so the
                // type is 1*3+1 = 4.
                return i * 3 + kindAt(section, position - start);
            }
            start += rows;
        }
        // Reached when the position is at or beyond the total row count.
        throw new IndexOutOfBoundsException("position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Reverses the encoding: type 4 gives section 4/3 = 1 and kind 4%3 = 1, the item layout.
        SectionAdapter section = sections.get(viewType / 3);
        int kind = viewType % 3;
        int layout = kind == HEADER ? section.config.headerLayout
                : kind == GUIDE ? section.config.guideLayout : section.config.itemLayout;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        if (kind == HEADER) {
            return section.createHeaderHolder(view);
        } else if (kind == GUIDE) {
            return section.createGuideHolder(view);
        }
        return section.createItemHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (SectionAdapter section : sections) {
            int rows = section.getRowCount();
            if (position < start + rows) {
                int offset = position - start;
                int kind = kindAt(section, offset);
                if (kind == HEADER) {
                    section.bindHeader(holder);
                } else if (kind == GUIDE) {
                    section.bindGuide(holder);
                } else {
                    // The header row is not counted in the item index: in section A, position 2 is
                    // item 1.
                    section.bindItem(holder, offset - (section.hasHeader() ? 1 : 0));
                }
                return;
            }
            start += rows;
        }
    }

    private static int kindAt(SectionAdapter section, int offset) {
        // The header is tested first, so a section with a header and a guide but no items shows
        // the header at offset 0 and the guide at offset 1.
        if (section.hasHeader() && offset == 0) {
            return HEADER;
        }
        if (section.hasGuide() && offset == section.getRowCount() - 1) {
            return GUIDE;
        }
        return ITEM;
    }
}
