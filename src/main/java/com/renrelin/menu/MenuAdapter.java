/*
 * Backs a list view with ChargeItem rows, showing each item's toString text in the right_menu_item
 * layout. getView reuses recycled rows through a holder kept in the view tag, and getItem and
 * getItemId read the same list by position.
 */
package com.renrelin.menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.renrelin.R;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {

	private ArrayList<ChargeItem> items = new ArrayList<ChargeItem>();
	private Context context;

	public MenuAdapter(Context context, FragmentActivity activity) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a freshly inflated row looks up its views; a recycled row already carries its
		// holder in the tag, so the tag must be set on every inflated row or the cast below fails.
		if (convertView == null) {
			LayoutInflater vi = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = vi.inflate(R.layout.right_menu_item, null);

			ImageView iconView = (ImageView) convertView
					.findViewById(R.id.menu_icon);

			TextView titleView = (TextView) convertView
					.findViewById(R.id.menu_title);

			holder = new ViewHolder();
			holder.titleView = titleView;

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ChargeItem item = items.get(position);
		holder.titleView.setText(item.toString());

		return convertView;
	}

	private class ViewHolder {
		public TextView titleView;
	}

	@Override
	public ChargeItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever items shift.
		return position;
	}

}
