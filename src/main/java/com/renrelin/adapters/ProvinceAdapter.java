/*
 * Backs a searchable list of provinces in a RecyclerView. provinces holds the full list, and
 * filteredProvinces is what getItemCount, onBindViewHolder and the click handler read. Both start
 * as the same list. The Filter from getFilter keeps the names that contain the query as a
 * case-insensitive substring. publishResults swaps in the result and calls notifyDataSetChanged. A
 * tap is resolved by the holder's adapter position in filteredProvinces and reported through
 * OnProvinceSelectedListener.
 */
package com.renrelin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrelin.R;
import com.renrelin.transfer_money.ProvinceSearchModel;

import java.util.ArrayList;
import java.util.List;

public class ProvinceAdapter extends RecyclerView.Adapter<ProvinceAdapter.ProvinceHolder> implements Filterable{
    private List<ProvinceSearchModel> provinces;
    private List<ProvinceSearchModel> filteredProvinces;

    private OnProvinceSelectedListener listener;

    public ProvinceAdapter(Context context, List<ProvinceSearchModel> provinces, OnProvinceSelectedListener listener){
        this.listener = listener;
        this.provinces = provinces;
        // Both fields start as the same list reference, so every province shows until a filter
        // runs.
        this.filteredProvinces = provinces;
    }

    public interface OnProvinceSelectedListener{
        public void onProvinceSelected(ProvinceSearchModel province);
    }

    public class ProvinceHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        /**
         * The click listener is set once, when the holder is created. It reads the position at
         * click time, so it stays correct after the holder is rebound to another row or the list
         * is filtered.
         */
        public ProvinceHolder(final View view) {
            super(view);

            titleView = (TextView) view.findViewById(R.id.title);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onProvinceSelected(
                            filteredProvinces.get(getAdapterPosition())
                    );
                }
            });
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // performFiltering runs on a Filter worker thread and only reads provinces while
                // building a new list.
                String charString = charSequence.toString();
                List<ProvinceSearchModel> result;
                // An empty query returns the full list object, which restores every province.
                if(charString.isEmpty()){
                    result = provinces;
                } else {
                    List<ProvinceSearchModel> filteredList = new ArrayList<>();
                    for(ProvinceSearchModel province : provinces){
                        // Both sides are lowercased, so the query "HA" matches a name such as "Ha
                        // Nam" and also any name containing "ha" in the middle.
                        if(province.getName().toLowerCase().contains(charString.toLowerCase())){
                            filteredList.add(province);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                // Only values is filled in; publishResults reads nothing else.
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the UI thread, so replacing the displayed list and
                // notifying here keeps the RecyclerView and the click handler consistent.
                filteredProvinces = (ArrayList<ProvinceSearchModel>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public ProvinceAdapter.ProvinceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.province_row_item, parent, false);
        return new ProvinceHolder(view);
    }

    @Override
    public void onBindViewHolder(ProvinceAdapter.ProvinceHolder holder, int position) {
        ProvinceSearchModel province = filteredProvinces.get(position);
        holder.titleView.setText(province.getName());
    }

    @Override
    public int getItemCount() {
        // The count follows the filtered list, so it shrinks while a query is active.
        return filteredProvinces.size();
    }
}
