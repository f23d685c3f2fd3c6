/*
 * Backs a searchable grid of banks: each cell shows a bank's name and a logo loaded through Glide,
 * and a tap reports that bank through OnBankSelectedListener. Two lists are kept: banks holds
 * every bank, and filteredBanks is the list that getCount, getItem and getView read. Both start as
 * the same list. The Filter from getFilter matches bank names against the query as a
 * case-insensitive substring. publishResults then swaps in the matches and calls
 * notifyDataSetChanged so the grid redraws.
 */
package com.renrelin.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.renrelin.R;
import com.renrelin.linkcard.bankList;

import java.util.ArrayList;
import java.util.List;

public class BankListAdapter extends BaseAdapter implements Filterable {
    private Context context;
    private List<bankList> banks;
    private List<bankList> filteredBanks;

    private OnBankSelectedListener listener;

    public interface OnBankSelectedListener{
        public void onBankSelected(bankList bank);
    }

    public BankListAdapter(Context c, List<bankList> banks, OnBankSelectedListener listener){
        this.context = c;
        this.listener = listener;
        this.banks = banks;
        // Both fields start as the same list reference, so the grid shows every bank until a
        // filter runs.
        this.filteredBanks = banks;
    }

    @Override
    public int getCount() {
        return filteredBanks.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredBanks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position in the current filtered list, so after filtering the same id
        // can refer to a different bank.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; a layout is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.listbank_grid_item, parent, false);
        }

        // logo
        ImageView logoView = (ImageView) convertView.findViewById(R.id.logo);
        TextView nameView = (TextView) convertView.findViewById(R.id.bank_name);

        final bankList bank = filteredBanks.get(i);
        nameView.setText(bank.getName());
        Glide.with(context)
                .load(bank.getLogo())
                .into(logoView);
        // A new listener is set on every bind and replaces the one from the cell's earlier bank,
        // so a recycled cell reports the bank it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBankSelected(bank);
            }
        });
        return convertView;

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // performFiltering runs on a Filter worker thread, so it only reads banks and
                // builds a new list.
                String charString = charSequence.toString();
                List<bankList> result;
                // An empty query returns the full list object itself, so clearing the search
                // brings back every bank.
                if(charString.isEmpty()){
                    result = banks;
                } else {
                    List<bankList> filteredList = new ArrayList<>();
                    for(bankList b : banks){
                        // Both sides are lowercased, so the query "BAN" matches a name such as
                        // "First bank".
                        if(b.getName().toLowerCase().contains(charString.toLowerCase())){
                            filteredList.add(b);
                        }
                    }
                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                filterResults.count = result.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // publishResults runs on the UI thread, so replacing the displayed list and
                // notifying here keeps getCount and getView consistent.
                filteredBanks = (ArrayList<bankList>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
