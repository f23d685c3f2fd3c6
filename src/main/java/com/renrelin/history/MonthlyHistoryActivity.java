/*
 * Sets up the history screen layout, reads the "time" extra and builds a SpendingAdapter, and adds
 * a daily-history options menu whose settings item is handled without further action.
 */
package com.renrelin.history;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.renrelin.R;
import com.renrelin.activity.BaseActivity;

import java.util.Date;

public class MonthlyHistoryActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_history);
        // Milliseconds since the epoch; new Date().getTime() supplies the current time when the
        // intent carries no extra.
        long timestamp = getIntent().getLongExtra("time", new Date().getTime());

        ListView dailyHistory = (ListView) findViewById(R.id.historyList);
        BaseAdapter adapter = new SpendingAdapter(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_daily_history, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is reported as handled without doing anything else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
