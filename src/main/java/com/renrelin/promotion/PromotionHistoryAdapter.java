/*
 * Adapts a list of Promotion objects for a ListView. Each row shows the promotion's start time as
 * dd/MM/yyyy HH:mm and its content. The data arrives later through setPromotions, and rows are
 * recycled through a ViewHolder kept in each row's tag.
 */
package com.renrelin.promotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelin.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PromotionHistoryAdapter extends BaseAdapter {
	List<Promotion> promotions = null;
	private Context context;

	public PromotionHistoryAdapter(Context context) {
		new DecimalFormat("###,###");
		this.context = context;
	}

	public void setPromotions(List<Promotion> promotions) {
		this.promotions = promotions;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter reports no rows before setPromotions is
		// called.
		return promotions != null? promotions.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return promotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * One formatter is shared by all rows, and each row's start time is formatted with it.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	/**
	 * Prevents findViewById each time
	 */
	private class ViewHolder {
		public TextView timeView;
		public TextView contentView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.promotion_history_item, null);

			holder = new ViewHolder();
			holder.timeView = (TextView) rowView.findViewById(R.id.time);
			holder.contentView = (TextView) rowView.findViewById(R.id.content);
			rowView.setTag(holder);
		} else {
			// A recycled row already carries the holder that was stored in its tag when it was
			// first inflated, so no lookups are repeated.
			holder = (ViewHolder) rowView.getTag();
		}

		Promotion promotion = promotions.get(position);
		// Date takes milliseconds since the epoch, so the milliseconds form of the start time is
		// used.
		holder.timeView.setText(dateFormat.format(new Date(promotion.getStartTimeMillis())));
		holder.contentView.setText(promotion.getContent());
		return rowView;
	}
}
