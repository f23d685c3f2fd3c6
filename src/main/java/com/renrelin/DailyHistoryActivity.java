/*
 * Lists call history grouped by date, using the summary held in the static CallSummary.instance.
 * The up button closes the screen.
 */
package com.renrelin;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.renrelin.activity.BaseActivity;
import com.renrelin.data.CallSummary;
import com.renrelin.data.DateLabel;
import com.renrelin.history.DailyHistoryAdapter;

public class DailyHistoryActivity extends BaseActivity {
    ListView historyList = null;

    DailyHistoryAdapter historyAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_history);

        historyList = (ListView) findViewById(R.id.historyList);
        historyAdapter = new DailyHistoryAdapter(this);
        // The history comes from a shared static instead of the intent. When it is null, the list
        // gets no adapter and stays empty.
        DateLabel history = (DateLabel) CallSummary.instance;
        if (history != null) {
            this.historyAdapter.setHistory(history);
            historyList.setAdapter(historyAdapter);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating any menu resource leaves the options menu with no
        // items.
        return true;
    }
}
