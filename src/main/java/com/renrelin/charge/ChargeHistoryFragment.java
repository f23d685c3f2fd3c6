/*
 * Shows the user's charge history, built from stored usage records for the user's carrier. When
 * scan mode is not 1, the view hides the list and shows a "SCANNING..." arc. It also starts a
 * Handler-driven tick chain (ProgressTimerTask and ProgressTickRunnable) that reads this
 * fragment's arcProgress and progressTask fields. LoadHistoryTask then queries HistoryDao off the
 * main thread and parses the rows into ChargeRecord objects. Back on the main thread, it fills the
 * arc, hides it and shows the list when records came back.
 */
package com.renrelin.charge;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.HistoryDao;

import java.util.List;
import java.util.TimerTask;

public class ChargeHistoryFragment extends BaseFragment {
    ListView historyList = null;
    ChargeHistoryAdapter adapter = null;
    HistoryDao historyDb = null;
    /**
     * Read and advanced directly by ProgressTickRunnable on each tick, so it must be set before
     * the first tick is posted.
     */
    ArcProgress arcProgress ;

    /**
     * Reposted by ProgressTickRunnable after every tick; stays null when scan mode is 1, and then
     * no tick chain runs.
     */
    TimerTask progressTask = null;
    @Override
    public String getTitle() {
        return getString(R.string.title_charge_history_lowcase);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_charge_history, container, false);

        arcProgress = (ArcProgress) view.findViewById(R.id.arc_progress);
        historyList = (ListView) view.findViewById(R.id.historyList);
        if (ApplicationController.getInstance().getUserInfo().getScanMode() != 1) {
            arcProgress.setBottomText("SCANNING...");
            historyList.setVisibility(View.GONE);

            Handler mHandler = new Handler();
            progressTask = new ProgressTimerTask(this, mHandler);
            // The first delay is the current progress plus 50 ms, the same formula the tick
            // runnable uses while progress is below 90.
            mHandler.postDelayed(progressTask, arcProgress.getProgress() + 50);
        }
        else {
            arcProgress.setVisibility(View.GONE);
        }

        // Created before the task starts so that onPostExecute can hand it the records.
        adapter = new ChargeHistoryAdapter(getActivity());

        // The string argument is not read by doInBackground.
        new LoadHistoryTask().execute("");
        return view;
    }

    private class LoadHistoryTask extends AsyncTask<String, Void, List<ChargeRecord>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected List<ChargeRecord> doInBackground(String... params) {
            String carrier = ApplicationController.getInstance().getUserInfo().getCarrierCode();
            // A carrier code missing from ChargeRecord.carrierCodes gives null here, which skips
            // the database query and returns null.
            List<String> numbers = ChargeRecord.carrierCodes.get(carrier);
            if (numbers != null ) {
                // The DAO is created lazily once and reused by later loads from the same fragment.
                if (historyDb == null)
                    historyDb = new HistoryDao(getActivity());
                historyDb.open();
                List<AppUsageInfo> records = historyDb.getRecordsByNumbers(0L, 0L, numbers, true);
                historyDb.setup();
                return ChargeRecord.parseRecords(records, carrier);
            }

            // A null result tells onPostExecute to hide the arc and leave the list hidden or
            // empty.
            return null;
        }

        @Override
        protected void onPostExecute(List<ChargeRecord> records) {
            if (records != null) {
                // The arc jumps to full before it is hidden, whatever the tick chain had reached.
                arcProgress.setProgress(100);
                arcProgress.setVisibility(View.GONE);
                historyList.setVisibility(View.VISIBLE);
                adapter.setRecords(records);

                // The adapter is attached only now, so the list has no adapter until records
                // arrive.
                historyList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            else
            {
                arcProgress.setProgress(100);
                arcProgress.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

    }
}
