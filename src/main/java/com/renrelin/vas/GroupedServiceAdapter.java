/*
 * Builds a list adapter over message groups keyed by sender. setGroups wraps each group in a
 * VasService, classifies it, keeps only those whose status is 0, overlays names and codes from a
 * known-service map, and sorts the result. getCount and getView then read from that sorted list,
 * so setGroups must be called before the list is shown; until then getCount returns 0. The showAll
 * flag selects between the full item count and visibleCount, which setGroups recomputes on each
 * call.
 */
package com.renrelin.vas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelin.R;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.ServiceInfo;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupedServiceAdapter extends BaseAdapter {
	/**
	 * Sorted services built by setGroups; getItem and getView index into it directly, so it is
	 * null until setGroups runs.
	 */
	List<VasService> items = null;
	private Context context;
	private Map<String, List<AppUsageInfo>> groups = null;
	SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm");
	DecimalFormat decimalFormat = new DecimalFormat("###,###");
	private boolean showAll = false;
	/**
	 * Number of groups kept by the last setGroups call; getCount returns it when showAll is false.
	 */
	int visibleCount = 0;

	public GroupedServiceAdapter(Context context) {
		this.context = context;
	}

	/**
	 * Rebuilds items and visibleCount from scratch on each call. For example, groups {"A", "B"}
	 * where only A's service has status 0 give items [A] and visibleCount 1. The services map may
	 * be null, in which case no names, codes or active flags are overlaid.
	 */
	public void setGroups(Map<String, List<AppUsageInfo>> messageGroups,
			Map<String, ServiceInfo> services) {
		this.groups = messageGroups;
		Set<Map.Entry<String, List<AppUsageInfo>>> set = groups.entrySet();
		items = new ArrayList<VasService>();
		visibleCount = 0;

		for (Iterator<Map.Entry<String, List<AppUsageInfo>>> iterator = set
				.iterator(); iterator.hasNext();) {
			Map.Entry<String, List<AppUsageInfo>> entry = (Map.Entry<String, List<AppUsageInfo>>) iterator
					.next();
			VasService service = new VasService();
			service.setSender(entry.getKey().toString());
			service.setMessages(entry.getValue());
			service.classify();

			if (service.getStatus() == 0) {
				if (service.getStatus() == 0) {
					visibleCount++;
				}

				items.add(service);

				// Replace the sender with the known service's name and intro
				if (services != null) {
					ServiceInfo info = services.get(service.getSender());
					if (info != null) {
						service.setSender(info.getServiceName());
						service.setContent(info.getServiceCode());
						service.setActive(info.getPriority() == 1 ? true
								: false);
					}
				}
			}
		}

		// Sorting uses VasService's own natural ordering, so row positions follow that order
		// rather than map iteration order.
		Collections.sort(items);
	}

	@Override
	public int getCount() {
		// With groups unset the list is empty even if showAll is true.
		if (groups != null && showAll) {
			return items.size();
		} else if (groups != null) {
			return visibleCount;
		}
		return 0;
	}

	@Override
	public Object getItem(int i) {
		// No bounds check, so the position must be below items.size().
		return items.get(i);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ServiceItemViewHolder {
		public TextView serviceNumberView;
		public TextView serviceIntroView;
		public TextView amountView;		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses the holder cached in the view's tag, so findViewById runs only when a row is
		// first inflated.
		ServiceItemViewHolder sevciceItemViewHolder = null;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.vas_service_item, null);
			sevciceItemViewHolder = new ServiceItemViewHolder();
			sevciceItemViewHolder.serviceNumberView = (TextView) convertView
					.findViewById(R.id.service_number);
			sevciceItemViewHolder.serviceIntroView = (TextView) convertView
					.findViewById(R.id.service_intro);
			sevciceItemViewHolder.amountView = (TextView) convertView
					.findViewById(R.id.amount);
			convertView.setTag(sevciceItemViewHolder);
		} else {
			sevciceItemViewHolder = (ServiceItemViewHolder) convertView
					.getTag();
		}

		VasService service = items.get(position);
		sevciceItemViewHolder.serviceNumberView.setText(service.getSender());
		// Cleared first because recycled rows keep the previous service's intro text. Known
		// content wins; otherwise an inactive service is labelled as paid.
		sevciceItemViewHolder.serviceIntroView.setText("");
		if (service.getContent() != null) {
			sevciceItemViewHolder.serviceIntroView.setText(service.getContent());
		} else if (!service.isActive()) {
			sevciceItemViewHolder.serviceIntroView.setText("Dịch vụ có phí");			
		}

		// Each price is followed by a space, e.g. ["1000", "2000"] gives "1000 2000 "; an empty
		// list leaves amount empty and hides the price row.
		String amount = "";
		for (Iterator iterator = service.getPrices().iterator(); iterator
				.hasNext();) {
			String price = (String) iterator.next();
			amount += price + " ";
		}
		
		if (amount.length() > 0) {
			sevciceItemViewHolder.amountView.setText("Giá: " + amount);
			sevciceItemViewHolder.amountView.setVisibility(View.VISIBLE);
		} else {
			sevciceItemViewHolder.amountView.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Count of groups that passed the status filter in the last setGroups call.
	 */
	public int getVisibleCount() {
		return visibleCount;
	}

}
