/*
 * Shows the history of the service held in the static VasService.selected through a
 * ServiceHistoryAdapter. The adapter is attached only when a selection exists, since the adapter's
 * row count reads the service. A HistoryDao is opened each time the view is created.
 */
package com.renrelin.vas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.data.HistoryDao;

public class ServiceHistoryFragment extends BaseFragment {
	ListView listView = null;
	ServiceHistoryAdapter adapter = null;
	HistoryDao loader = null;

	@Override
	public String getTitle() {
		return this.getString(R.string.title_service_history);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setHasOptionsMenu(true);	
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {		
		super.onCreateOptionsMenu(menu, inflater);	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vas_service_detail, container, false);
		
		listView = (ListView)view.findViewById(R.id.historyList);
		loader = new HistoryDao(getActivity());
		loader.open();
		adapter = new ServiceHistoryAdapter(getActivity());
		
		// Must already hold the chosen service when this screen opens; with none the list has no
		// adapter and shows nothing.
		VasService service = VasService.selected;
		if (service != null) {
			adapter.setService(service);
			listView.setAdapter(adapter);			
		}
			
		return view;
	}
			
	/**
	 * Has no item cases of its own and hands every item to the base class.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
	      switch (item.getItemId()) {	      	      
	         default:
	         }
	         
	      return super.onOptionsItemSelected(item);
	   }
}
