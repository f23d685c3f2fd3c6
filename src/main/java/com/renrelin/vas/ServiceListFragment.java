/*
 * Shows the user's services in a list after loading them in the background by the msisdn from the
 * user info. The load only starts when an msisdn is known; otherwise the list stays without an
 * adapter. Tapping a service row stores it in the static ServiceInfo.instance and opens a
 * SingleFragmentActivity hosting ServiceDetailFragment, which reads that static field.
 */
package com.renrelin.vas;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.data.ServiceDao;
import com.renrelin.data.ServiceInfo;

import java.util.List;

public class ServiceListFragment extends BaseFragment {
	ListView listView = null;
	ServiceListAdapter adapter = null;
	ServiceDao dao = null;

	@Override
	public String getTitle() {
		return this.getString(R.string.title_utility_vas_service);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setHasOptionsMenu(true);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_popular_vas_service, container, false);
		
		listView = (ListView)view.findViewById(R.id.historyList);
		adapter = new ServiceListAdapter(getActivity());
				
		// Without a known number there is nothing to look up, so no task is started.
		if (ApplicationController.getInstance().getUserInfo().getMsisdn() != null) {
			LoadServicesTask task = new LoadServicesTask();			
			task.execute("");
		}
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Position 0 is the header row
				if (position > 0) {
					// Must be stored before startActivity, because the detail fragment reads it
					// when its view is created.
					ServiceInfo.instance = (ServiceInfo)ServiceListFragment.this.adapter.getItem(position);
					
					Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
					// The host activity receives the fragment's class name in the "fragment"
					// extra.
					intent.putExtra("fragment", ServiceDetailFragment.class.getName());
					startActivity(intent);
					
				}				
			}
		});
		
		return view;
	}
	
	private class LoadServicesTask extends AsyncTask<String, Void, List<ServiceInfo>> {

		@Override
		protected List<ServiceInfo> doInBackground(String... params) {
			dao = new ServiceDao(getActivity());
			dao.open();
			List<ServiceInfo> services = dao.findServiceList(ApplicationController.getInstance().getUserInfo().getMsisdn());
			dao.setup();
			
			return services;
		}
		
		protected void onPreExecute() {
			
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			
		}

		@Override
		protected void onPostExecute(List<ServiceInfo> messages) {
			// A null result leaves the list as it was; an empty list still shows the header row.
			if (messages != null) {
				listView.setVisibility(View.VISIBLE);
				adapter.setServices(messages);
				// The adapter is attached only here, after data arrives, so the list is not bound
				// before a result exists.
				listView.setAdapter(adapter);			
				adapter.notifyDataSetChanged();
			}
		}
	}

}
