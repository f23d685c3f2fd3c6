/*
 * Shows each Pair as a one-line row, with the first value as the title and the second as the
 * description. getView inflates a row only when no recycled view is offered, and keeps the row's
 * two TextViews in a OneLineHolder stored as the view's tag.
 */
package com.brarador.qr.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brarador.qr.IdRes;
import com.brarador.qr.LayoutIds;
import com.brarador.qr.Pair;

import java.util.List;

public class OneLineAdapter extends ArrayAdapter<Pair> {

    public OneLineAdapter(Context context, int resource, List<Pair> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Pair p = getItem(position);
        OneLineHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    LayoutIds.adapter_one_line, parent, false);
            holder = new OneLineHolder();
            holder.titleView = (TextView) convertView.findViewById(IdRes.title);
            holder.descriptView = (TextView) convertView.findViewById(IdRes.descript);
            convertView.setTag(holder);
        } else {
            // A recycled row reuses the TextViews cached in its tag, so findViewById is not called
            // again.
            holder = (OneLineHolder) convertView.getTag();
        }
        holder.titleView.setText(p.getFirst());
        holder.descriptView.setText(p.getSecond());
        return convertView;
    }

    static class OneLineHolder {
        TextView titleView;
        TextView descriptView;
    }
}
