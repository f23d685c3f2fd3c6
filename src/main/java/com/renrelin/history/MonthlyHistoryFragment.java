/*
 * Loads and shows spending history for a fixed period in a background task, then feeds the rows
 * and totals to a SpendingAdapter. The period and the starting sort are fixed in onCreate. Each
 * sort switch the adapter cannot serve from its cache, and each detail result, starts a new load
 * that cancels the previous one. The adapter calls back through FilterListener.
 */
package com.renrelin.history;

import android.app.Activity;
import android.content.Context;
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
import com.renrelin.UserInfo;
import com.renrelin.data.CallSummary;
import com.renrelin.data.DateLabel;
import com.renrelin.data.HistoryDao;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Spending history of a period, by day or by contact (SpendingAdapter). Arguments: "start_time"
 * and "end_time" in milliseconds bound the period; without them it is the calendar month holding
 * "time" (default now). "title" names the screen. A row opens DetailHistoryActivity, and a
 * deletion there reloads the list.
 */
public class MonthlyHistoryFragment extends BaseFragment implements FilterListener {

    /**
     * Request code for the detail screen; only a RESULT_OK reply with this code triggers a reload.
     */
    private static final int REQUEST_DETAIL = 1;

    private ListView historyList;
    private SpendingAdapter adapter;
    /**
     * Inclusive bounds in milliseconds, used as-is for both DAO queries.
     */
    private long startTime;
    private long endTime;
    /**
     * The sort the next load uses; it is always SORT_BY_DAY or SORT_BY_CONTACT after onCreate.
     */
    private String sortMode;
    private LoadHistoryTask loadTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // If only one key is present, the other bound defaults to 0.
        if (args.containsKey("start_time") || args.containsKey("end_time")) {
            startTime = args.getLong("start_time", 0);
            endTime = args.getLong("end_time", 0);
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(args.getLong("time", new Date().getTime()));
            // Example: "time" on the 15th of March at 10:30 gives a start of the 1st of March at
            // 00:00:00.000.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            startTime = calendar.getTimeInMillis();
            calendar.add(Calendar.MONTH, 1);
            // Adding one month gives the 1st of April at midnight, and subtracting 1 ms ends the
            // period at 31 March 23:59:59.999, so the bound stays inclusive.
            endTime = calendar.getTimeInMillis() - 1;
        }
        UserInfo userInfo = ApplicationController.getInstance().getUserInfo();
        sortMode = userInfo != null ? userInfo.getHistorySortType() : null;
        // A missing user, a null sort or any other value falls back to the contact sort.
        if (!SpendingAdapter.SORT_BY_DAY.equals(sortMode)) {
            sortMode = SpendingAdapter.SORT_BY_CONTACT;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_daily_history, container, false);
        historyList = (ListView) rootView.findViewById(R.id.historyList);
        adapter = new SpendingAdapter(getActivity());
        adapter.setCallback(this);
        adapter.setSortMode(sortMode);
        adapter.setDate(new Date(startTime));
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only day and contact rows (view types 2 and 3) carry a summary; the header (0)
                // and the ad row (1) do not.
                if (adapter.getItemViewType(position) >= 2) {
                    // The tapped summary goes into the static CallSummary.instance before the
                    // detail screen starts; the Intent itself carries no extras.
                    CallSummary.instance = (CallSummary) adapter.getItem(position);
                    startActivityForResult(new Intent(getActivity(), DetailHistoryActivity.class), REQUEST_DETAIL);
                }
            }
        });
        load();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DETAIL && resultCode == Activity.RESULT_OK) {
            // The cache is cleared first, and only the current sort is loaded again.
            adapter.clearCache();
            load();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadTask != null) {
            // Cancelling keeps onPostExecute from running once the views are gone.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void setFilter(String sortMode) {
        // The adapter has already switched, so no load runs; the mode is kept so a later reload
        // uses it.
        this.sortMode = sortMode;
    }

    @Override
    public void setFilterAndReload(String sortMode) {
        this.sortMode = sortMode;
        load();
    }

    private void load() {
        if (loadTask != null) {
            // A cancelled AsyncTask never reaches onPostExecute, so an older, slower load cannot
            // overwrite the newer one.
            loadTask.cancel(true);
        }
        loadTask = new LoadHistoryTask(getActivity(), sortMode);
        loadTask.execute();
    }

    @Override
    public String getTitle() {
        String title = getArguments() != null ? getArguments().getString("title") : null;
        // Falls back to the cost tab title when no "title" argument is given.
        return title != null ? title : getString(R.string.tab_cost);
    }

    /**
     * Reads the period's history rows, grouped by day or by contact, with their totals.
     */
    private class LoadHistoryTask extends AsyncTask<Void, Void, List<CallSummary>> {
        private final Context context;
        /**
         * The mode is captured at creation, so the sort applied in onPostExecute always matches
         * the rows that were loaded.
         */
        private final String mode;
        /**
         * Filled in by the DAO during the query with the period totals; the adapter receives it
         * together with the rows.
         */
        private final DateLabel summary = new DateLabel();

        LoadHistoryTask(Context context, String mode) {
            this.context = context;
            this.mode = mode;
        }

        @Override
        protected List<CallSummary> doInBackground(Void... params) {
            HistoryDao dao = new HistoryDao(context);
            dao.open();
            List<CallSummary> entries;
            // The day sort uses the plain log query; every other mode uses the grouped one.
            if (SpendingAdapter.SORT_BY_DAY.equals(mode)) {
                entries = dao.loadCallLogs(startTime, endTime, summary, 0);
            } else {
                entries = dao.loadCallLogsGrouped(startTime, endTime, summary, 0);
            }
            dao.setup();
            return entries;
        }

        @Override
        protected void onPostExecute(List<CallSummary> entries) {
            // Skips the update when the fragment has left its activity or has no list view yet.
            if (!isAdded() || historyList == null) {
                return;
            }
            // Sort, summary and entries are set before the adapter is attached or notified, so the
            // first layout already uses the new data.
            adapter.setSortMode(mode);
            adapter.setSummary(summary);
            adapter.setEntries(entries);
            // The first load attaches the adapter; later loads only notify it.
            if (historyList.getAdapter() == null) {
                historyList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
