/*
 * Walks the user through a three-level address pick on one screen, reusing a single list and
 * adapter for every level. The step field records the level: 1 lists provinces, 2 lists districts
 * of the chosen province, and 3 lists communes of the chosen district. Each tap goes through
 * selectProvince, which stores the choice on a local User, loads the next level and advances step.
 * On the last level it broadcasts the User under the "userAddress" action through
 * LocalBroadcastManager and closes; two named callers end one level early, at step 2. The toolbar
 * home button steps back one level, and the search box filters whichever level is showing.
 */
package com.renrelin.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renrelin.R;
import com.renrelin.User;
import com.renrelin.adapters.ProvinceAdapter;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.transfer_money.ProvinceSearchModel;
import com.renrelin.utils.DividerItemDecoration2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityProvince extends BaseActivity implements ProvinceAdapter.OnProvinceSelectedListener {


    private RecyclerView recyclerView;
    private List<ProvinceSearchModel> provinces;
    private ProvinceAdapter adapter;
    private SearchView searchView;
    /**
     * Current level, from 1 to 3. Both selectProvince and onOptionsItemSelected read and move it,
     * so it must change together with the list being loaded for each tap to land on the right User
     * field.
     */
    private int step = 1;
    /**
     * Collects the picks across levels: home province at step 1, work province at step 2 and birth
     * province at step 3, plus the joined text set through setCountry. This object is the one
     * broadcast when the pick ends.
     */
    private User user;
    /**
     * Filled from the "fromFragment" extra. Its value decides in selectProvince whether the flow
     * stops after two levels.
     */
    private String sourceFragment = "";
    private String addressText = "";

    @Override
    public void onBackPressed() {
        // Relies on onCreateOptionsMenu having set searchView. An open search box is collapsed
        // first, so one back press clears the query and a second leaves the screen, whatever the
        // current step.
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

        setContentView(R.layout.activity_province);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayShowHomeEnabled(true);

        user = new User();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            sourceFragment = bundle.getString("fromFragment");
        }


        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        provinces = new ArrayList<ProvinceSearchModel>();
        // The same list object is handed to the adapter, and the loaders later refill it in place
        // rather than reassigning the field.
        adapter = new ProvinceAdapter(this, provinces, this);

        makeStatusBarLight(recyclerView);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new DividerItemDecoration2(this, LinearLayoutManager.VERTICAL, 16));
        recyclerView.setAdapter(adapter);

        // The screen starts at step 1 with the top-level list.
        loadProvinces();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_province, menu);

        // Associate searchable configuration with the SearchView
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem menuItem = menu.findItem(R.id.action_search);

        // searchView is assigned only here, once the options menu is built.
        searchView = (SearchView) menuItem.getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setMaxWidth(Integer.MAX_VALUE);

        // listening to search query text change
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submitting and every keystroke hand the text to the adapter's filter, so
                // the visible rows follow the typed query.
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
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Consumed here; the query itself is handled by the listener set in onCreateOptionsMenu.
        if (id == R.id.action_search) {
            return true;
        }
        if (id == android.R.id.home) {
            // Home goes back one level: at step 1 it closes the screen, at step 2 it reloads
            // provinces, and at step 3 it reloads the districts of the stored home province. For
            // steps 2 and 3 the call still reaches super.onOptionsItemSelected afterwards.
            if (step == 1) {
                finish();
                return true;
            } else if (step == 2) {
                step = 1;
                loadProvinces();
            } else if (step == 3){
                step = 2;
                loadDistricts(user.getHomeProvince().getCode());
            }
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onProvinceSelected(ProvinceSearchModel province) {
        selectProvince(province);
    }

    /**
     * Called from the adapter callback. The branch taken depends on step, and step is advanced
     * only after the next load has been requested.
     */
    public void selectProvince(ProvinceSearchModel province) {
        if (step == 1) {
            addressText = province.getName();
            user.setHomeProvince(province);
            loadDistricts(province.getCode());

            step = 2;
        } else if (step == 2) {
            user.setWorkProvince(province);
            // The text puts the most specific pick first, e.g. work "B" and home "A" give "B, A".
            addressText = user.getWorkProvince().getName() + ", " + user.getHomeProvince().getName();
            user.setCountry(addressText);
            // These two callers need only two levels, so the flow ends here with a broadcast and
            // finish instead of moving on to step 3.
            if (sourceFragment.equals("CashOut3_Fragment")) {
                Intent intent = new Intent("userAddress");
                intent.putExtra("userAddress", user);
                LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
                finish();
            } else if (sourceFragment.equals("CashIn_2stepFragment")) {
                Intent intent = new Intent("userAddress");
                intent.putExtra("userAddress", user);
                LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
                finish();
            } else {
                // Any other source value goes on to the communes of the chosen district.
                loadSubRegions(province.getCode());
                step = 3;
            }
        } else if (step == 3) {
            user.setBirthProvince(province);
            // All three picks are joined the same way, e.g. birth "C", work "B" and home "A" give
            // "C, B, A".
            addressText = user.getBirthProvince().getName() + ", " + user.getWorkProvince().getName() + ", " + user.getHomeProvince().getName();
            user.setCountry(addressText);
            Intent intent = new Intent("userAddress");
            intent.putExtra("userAddress", user);
            LocalBroadcastManager.getInstance(getApplication()).sendBroadcast(intent);
            // Reset before finishing so the counter is back at the first level.
            step = 1;
            finish();
        }
    }

    /**
     * Acts only on API 23 (M) and above: it adds the light status bar flag to the view's existing
     * flags and paints the status bar white. Older versions keep their default bar.
     */
    private void makeStatusBarLight(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int options = view.getSystemUiVisibility();
            options |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            view.setSystemUiVisibility(options);
            getWindow().setStatusBarColor(Color.WHITE);
        }
    }

    /**
     * Fetches the top-level list. The response is parsed into a local list first and copied into
     * the shared list only once every row has parsed.
     */
    private void loadProvinces() {

        showLoading("Đang lấy dữ liệu...");

        final List<ProvinceSearchModel> provinces = new ArrayList<>();
        ApiService.getProvinces(this, new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject json_results) {
                // The dialog is hidden before parsing, so a malformed response still clears it.
                // Any exception, though, leaves the previous rows on screen and only prints the
                // stack trace.
                hideLoading();
                try {
                    JSONArray array = json_results.getJSONArray("data");
                    for (int i = 0, count = array.length(); i < count; i++) {
                        JSONObject json = array.getJSONObject(i);

                        // Every row must carry "title", "id" and "vnp_code"; a missing key throws
                        // and aborts the whole update.
                        ProvinceSearchModel model = new ProvinceSearchModel(json.getString("title"), json.getInt("id"), json.getString("vnp_code"));
                        provinces.add(model);

                    }

                    // The adapter filter is reset with an empty query before the rows are swapped
                    // in place and the adapter is notified.
                    adapter.getFilter().filter("");
                    ActivityProvince.this.provinces.clear();
                    ActivityProvince.this.provinces.addAll(provinces);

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

    /**
     * Follows the same flow as loadProvinces, but asks ApiService.getDistricts for the children of
     * parent, which is the code of the picked province.
     */
    private void loadDistricts(int parent) {

        final List<ProvinceSearchModel> provinces = new ArrayList<>();

        showLoading("Đang lấy dữ liệu...");
        ApiService.getDistricts(this, parent,new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject json_results) {
                hideLoading();
                try {
                    JSONArray array = json_results.getJSONArray("data");
                    for (int i = 0, count = array.length(); i < count; i++) {
                        JSONObject json = array.getJSONObject(i);

                        ProvinceSearchModel model = new ProvinceSearchModel(json.getString("title"), json.getInt("id"), json.getString("vnp_code"));
                        provinces.add(model);

                    }

                    adapter.getFilter().filter("");
                    ActivityProvince.this.provinces.clear();
                    ActivityProvince.this.provinces.addAll(provinces);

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

    /**
     * Follows the same flow again with ApiService.getCommunes for the children of the picked
     * district; its rows become the step 3 picks.
     */
    private void loadSubRegions(int parent) {

        showLoading("Đang lấy dữ liệu...");

        final List<ProvinceSearchModel> provinces = new ArrayList<>();
        ApiService.getCommunes(this, parent,new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject json_results) {
                hideLoading();
                try {
                    JSONArray array = json_results.getJSONArray("data");
                    for (int i = 0, count = array.length(); i < count; i++) {
                        JSONObject json = array.getJSONObject(i);

                        ProvinceSearchModel model = new ProvinceSearchModel(json.getString("title"), json.getInt("id"), json.getString("vnp_code"));
                        provinces.add(model);

                    }

                    adapter.getFilter().filter("");
                    ActivityProvince.this.provinces.clear();
                    ActivityProvince.this.provinces.addAll(provinces);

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

}
