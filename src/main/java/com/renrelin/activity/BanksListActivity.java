/*
 * Shows the banks offered for card linking in a searchable grid and opens the link form for the
 * bank the user taps. Rows come once from ApiService.getBankSupportList during onCreate and are
 * copied into the list the adapter holds, and the search box filters that list. The screen also
 * closes itself when a local broadcast with the "finish_activity_banklist" action arrives, so
 * another part of the link flow can close it. The receiver for that broadcast is registered in
 * onCreate and removed in onDestroy.
 */
package com.renrelin.activity;

import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrelin.R;
import com.renrelin.User;
import com.renrelin.adapters.BankListAdapter;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.linkcard.CreateLinkFragment;
import com.renrelin.linkcard.bankList;
import com.renrelin.util.ActivityLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BanksListActivity extends BaseActivity implements BankListAdapter.OnBankSelectedListener {


    private GridView gridView;
    private List<bankList> banks;
    private BankListAdapter adapter;
    private SearchView searchView;

    /**
     * Finishes this screen on the local "finish_activity_banklist" broadcast. Delivery happens
     * only while the receiver is registered, between onCreate and onDestroy.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("finish_activity_banklist")) {
                finish();
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Relies on onCreateOptionsMenu having set searchView. An open search box is collapsed
        // first, so only a second back press leaves the screen.
        if (!searchView.isIconified()) {
            searchView.setIconified(true);
            return;
        }
        super.onBackPressed();
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_banks);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        User user = new User();
        Bundle bundle = getIntent().getExtras();

        // Registered with LocalBroadcastManager, so it reacts only to broadcasts sent through that
        // manager inside the app. onDestroy must unregister this same instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("finish_activity_banklist"));


        gridView = (GridView) findViewById(R.id.gridview);


        banks = new ArrayList<bankList>();

        makeStatusBarLight(gridView);

        // The same list object is later refilled by loadBanks and the adapter is then notified.
        adapter = new BankListAdapter(this, banks, this);
        gridView.setAdapter(adapter);

        loadBanks();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_province, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.action_search);

        searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submitting and every keystroke send the text to the adapter's filter, so
                // the grid follows the typed query.
                adapter.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                adapter.getFilter().filter(query);
                return false;
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing the registration made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Consumed here; typing is handled by the listener set in onCreateOptionsMenu.
        if (id == R.id.action_search) {
            return true;
        }
        if (id == android.R.id.home) {
            // This screen has a single level, so home just closes it.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void makeStatusBarLight(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int options = view.getSystemUiVisibility();
            options |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(options);
            getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * Loads without a loading dialog. Rows are parsed into a local list and swapped into the
     * adapter's list only after the whole array has parsed; otherwise the stack trace is printed
     * and the grid stays as before.
     */
    private void loadBanks() {

        final List<bankList> banks = new ArrayList<>();
        ApiService.getBankSupportList(this, new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject json_results) {

                try {
                    JSONArray array = json_results.getJSONArray("data");
                    for (int i = 0, count = array.length(); i < count; i++) {
                        JSONObject json = array.getJSONObject(i);

                        // Every entry needs "icon", "bank_code" and "bank_name", passed to
                        // bankList in that order; a missing key aborts the update.
                        bankList model = new bankList(json.getString("icon"), json.getString("bank_code"), json.getString("bank_name"));
                        banks.add(model);

                    }

                    adapter.getFilter().filter("");
                    BanksListActivity.this.banks.clear();
                    BanksListActivity.this.banks.addAll(banks);

                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            public void onClose() {

            }
        });

    }


    @Override
    public void onBankSelected(bankList bank) {
        // Only the bank code is passed on, under the "bankCode" key, to the CreateLinkFragment
        // that ActivityLauncher starts.
        HashMap<String, String> intentParams = new HashMap<>();
        intentParams.put("bankCode", bank.getBankCode());
        ActivityLauncher.startFragmentWithExtras(this, CreateLinkFragment.class.getName(), intentParams);
    }
}
