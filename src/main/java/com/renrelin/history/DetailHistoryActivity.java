/*
 * Shows the call summary held in the static CallSummary.instance and lets the user delete records
 * through a multi-select action bar. The summary's runtime type picks the adapter: ContactHistory
 * uses ContactHistoryAdapter, DateLabel uses DailyHistoryAdapter, and any other type leaves the
 * list without one. Deleting removes the rows from the adapter, deletes their ids through
 * HistoryDao and marks the activity result OK so the caller can react.
 */
package com.renrelin.history;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renrelin.R;
import com.renrelin.activity.BaseActivity;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.CallSummary;
import com.renrelin.data.DateLabel;
import com.renrelin.data.HistoryDao;

import java.util.ArrayList;

public class DetailHistoryActivity extends BaseActivity {

    ListView historyList = null;
    BaseAdapter adapter = null;
    /**
     * Ensures setResult is called only once, on the first delete.
     */
    boolean resultSet = false;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_history);

        historyList = (ListView) findViewById(R.id.historyList);
        CallSummary callSummary = CallSummary.instance;

        // The summary comes from a static field, so CallSummary.instance must be set before this
        // activity starts.
        if (callSummary != null) {
            if (callSummary instanceof ContactHistory) {
                adapter = new ContactHistoryAdapter(this);
                ((ContactHistoryAdapter) adapter).setHistory((ContactHistory) callSummary);
                historyList.setAdapter(adapter);
            } else if (callSummary instanceof DateLabel) {
                adapter = new DailyHistoryAdapter(this);

                ((DailyHistoryAdapter) adapter).setHistory((DateLabel) callSummary);
                historyList.setAdapter(adapter);
            }
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // Long-press multi-choice mode; the listener that handles it is attached only on API 11
        // and above.
        historyList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            historyList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    // Respond to clicks on the actions in the CAB
                    switch (item.getItemId()) {
                        case R.id.delete:
                            if (!resultSet) {
                                resultSet = true;
                                Intent intent = new Intent();
                                setResult(RESULT_OK, intent);
                            }
                            // Keys are list positions, which include the header offset both
                            // adapters apply.
                            SparseBooleanArray checkedItems = historyList.getCheckedItemPositions();
                            ArrayList<Integer> checkedIds = new ArrayList<Integer>();
                            // Walking backwards removes higher positions first, so one removal
                            // does not shift the positions still to be processed; e.g. with 2 and
                            // 4 checked, 4 goes before 2.
                            for (int i = checkedItems.size() - 1; i >= 0; i--) {
                                if (checkedItems.valueAt(i)) {
                                    Object object = adapter.getItem(checkedItems.keyAt(i));
                                    // Only records carry an index; header placeholders and date
                                    // labels are skipped.
                                    if (object instanceof AppUsageInfo) {
                                        checkedIds.add(((AppUsageInfo) object).getIndex());
                                        if (adapter instanceof DailyHistoryAdapter)
                                            ((DailyHistoryAdapter) adapter).removeItem(checkedItems.keyAt(i));
                                        else if (adapter instanceof ContactHistoryAdapter)
                                            ((ContactHistoryAdapter) adapter).removeItem(checkedItems.keyAt(i));
                                    }
                                }
                            }
                            // The database is opened before deleting and set up afterwards, and
                            // the list is refreshed only when at least one record was removed.
                            if (!checkedIds.isEmpty()) {
                                HistoryDao dao = new HistoryDao(DetailHistoryActivity.this);
                                dao.open();
                                dao.deleteByIds(checkedIds);
                                dao.setup();
                                adapter.notifyDataSetChanged();
                            }
                            mode.finish(); // Action picked, so close the CAB
                            return true;
                        default:
                            return false;
                    }
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Inflate the menu for the CAB
                    MenuInflater inflater = getMenuInflater();
                    inflater.inflate(R.menu.menu_delete, menu);
                    return true;
                }

                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                @Override
                public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    // Count of all checked rows, shown in the action bar title.
                    final int checkedCount = historyList.getCheckedItemCount();
                    // Set the CAB title according to total checked items
                    mode.setTitle(checkedCount + " lịch sử");
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    // Returning false tells the framework the action menu needs no update.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

            });
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if (item.getItemId() == android.R.id.home) {
            // Up navigation simply closes the activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items inflated leaves the options menu empty.
        return true;
    }
}
