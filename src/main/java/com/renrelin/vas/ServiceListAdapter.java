/*
 * Lists services below a fixed header row. Position 0 inflates the header layout, and each later
 * position shows one service name, offset by one into the list. With no list set, the adapter
 * still reports the header row alone.
 */
package com.renrelin.vas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrelin.R;
import com.renrelin.data.ServiceInfo;

import java.util.List;

public class ServiceListAdapter extends BaseAdapter {
	private Context context;
	private List<ServiceInfo> services = null;
	
	public ServiceListAdapter(Context context) {
		this.context = context;
	}
	
	public void setServices(List<ServiceInfo> services) {
		this.services = services;
	}
	
	// One extra row for the header at position 0
	@Override
	public int getCount() {
		// Example: five services give six rows; a null list gives just the header.
		return services != null ? services.size() + 1:1;
	}

	@Override
	public Object getItem(int position) {
		if (position > 0) {
			return services.get(position - 1);
		}
		// Placeholder for the header row, not a ServiceInfo.
		return 1;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		// Two view types keep header and service rows from being recycled into each other, which
		// is why the header needs no holder.
		return 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		return (position == 0) ? 0:1;
	}
	
	
	private class PopularServiceViewHolder {
		public TextView nameView;		
	}
	
	@Override
	public View getView(int position, View view, ViewGroup parent) {	
		if (position == 0) {
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );		
				view = inflater.inflate(R.layout.vas_service_header, null);
			}
			
		} else {
			PopularServiceViewHolder viewHolder = null;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE );		
				view = inflater.inflate(R.layout.popular_vas_service_item, null);
				viewHolder = new PopularServiceViewHolder();
				viewHolder.nameView = (TextView)view.findViewById(R.id.name);			
				view.setTag(viewHolder);
			} else {
				viewHolder = (PopularServiceViewHolder)view.getTag();	
			}
			
			// position - 1 skips the header. services is non-null here because getCount only
			// exceeds 1 once it is set.
			ServiceInfo service = services.get(position - 1);
			viewHolder.nameView.setText(service.getServiceName());
		}
		return view;
	}

}
