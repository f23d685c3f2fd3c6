/*
 * Binds each discount item to a row showing its description, and reports a tap on that row's apply
 * button to the listener given at construction.
 */
package com.renrelin.topup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.renrelin.R;

import java.util.List;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder> {

    /**
     * Held as given, not copied; every bind and count reads it directly.
     */
    private final List<Discount.DiscountItem> discounts;
    private final DiscountListFragment.DiscountSelectListener listener;

    public DiscountAdapter(List<Discount.DiscountItem> items, DiscountListFragment.DiscountSelectListener listener) {
        discounts = items;
        this.listener = listener;
    }

    @Override
    public DiscountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item_discount, parent, false);
        return new DiscountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DiscountViewHolder holder, int position) {
        // Storing the item on the holder lets the click handler read whichever item the recycled
        // row currently shows.
        holder.item =discounts.get(position);
        holder.descriptionView.setText(discounts.get(position).getDescription());

        holder.applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes taps do nothing.
                if (null != listener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    listener.onDiscountSelected(holder.item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return discounts.size();
    }

    public class DiscountViewHolder extends RecyclerView.ViewHolder {
        public final TextView descriptionView;
        public final RippleView applyButton;
        /**
         * Set on each bind and null until the first one.
         */
        public Discount.DiscountItem item;

        public DiscountViewHolder(View v) {
            super(v);
            descriptionView = v.findViewById(R.id.description);
            applyButton = v.findViewById(R.id.apply);
        }

        @Override
        public String toString() {
            return "";
        }
    }
}
