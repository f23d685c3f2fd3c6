/*
 * Adapts a DistrictAddress list to a ListView, inflating the given row layout through the
 * fragment's inflater. It keeps the list the fragment passes in, so getCount follows later changes
 * to that list.
 */
package com.renrelin.cashout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelin.R;

import java.util.ArrayList;

class DistrictAddressAdapter extends BaseAdapter {
    ArrayList<DistrictAddress> items;
    private final CashOutAddressFragment fragment;
    private final int layoutId;

    public DistrictAddressAdapter(CashOutAddressFragment fragment, int layoutId, ArrayList<DistrictAddress> items) {
        this.fragment = fragment;
        this.layoutId = layoutId;
        this.items = items;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot distinguish rows.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call, without reusing the passed view and with a null
        // parent. The district name is shown with a colon appended, so "Central" appears as
        // "Central:".
        view = fragment.getLayoutInflater().inflate(layoutId, null);
        DistrictAddress item = (DistrictAddress) getItem(i);
        ((TextView) view.findViewById(R.id.address)).setText(item.address);
        ((TextView) view.findViewById(R.id.district_unit_name)).setText(item.districtName + ":");
        return view;
    }
}
