/*
 * Lists the saved promotions for the user's carrier. onCreateView builds the adapter and starts
 * LoadHistoryTask. The task queries PromotionDao by carrier in the background, and onPostExecute
 * attaches the result to the list and makes it visible. If no carrier is known, the task yields
 * null and the list is left as the layout declares it.
 */
package com.renrelin.promotion;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.data.PromotionDao;

import java.util.List;

public class PromotionHistoryFragment extends BaseFragment {
	ListView historyList = null;
	PromotionHistoryAdapter historyAdapter = null;
	private class LoadHistoryTask extends AsyncTask<String, Void, List<Promotion>> {
		@Override
		protected void onPreExecute() {

		}
		@Override
		protected List<Promotion> doInBackground(String... params) {
			// Without a stored carrier there is nothing to query by, and the null result makes
			// onPostExecute skip every view update.
			String carrier = ApplicationController.getInstance().getUserInfo().getCarrier();
			if (carrier == null) {
				return null;
			} else {
				PromotionDao promotionDao = new PromotionDao(getActivity());
				promotionDao.open();
				List<Promotion> result = promotionDao.findByNetwork(carrier);
				promotionDao.setup();
				return result;
			}
		}
		@Override
		protected void onProgressUpdate(Void... values) {

		}
		@Override
		protected void onPostExecute(List<Promotion> result) {
			// onPostExecute runs on the main thread, so the list and adapter are updated here.
			// Both were assigned in onCreateView before the task started.
			if (result != null) {
				historyList.setVisibility(View.VISIBLE);
				historyAdapter.setPromotions(result);
				historyList.setAdapter(historyAdapter);
				historyAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.title_promotion_history);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_promotion_history, container, false);
		this.historyList = (ListView) view.findViewById(R.id.historyList);
		// The adapter must exist before the task is executed, because onPostExecute hands the
		// result to it.
		historyAdapter = new PromotionHistoryAdapter(getActivity());
		LoadHistoryTask task = new LoadHistoryTask();
		task.execute("");
		return view;
	}
}
