/*
 * Lists the available bill services loaded from the server, with pull-to-refresh and an options
 * menu that leads to the scheduler tabs or to chat. loadServices fills the list that
 * BillServiceAdapter shares, and notifies it after each successful response. The refresh spinner
 * is stopped on both the result path and the onClose path.
 */
package com.renrelin.bill;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.TransactionTabsFragment;
import com.renrelin.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillServiceFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private BillServiceAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private ArrayList<BillService> services;

    /**
     * The list is created once per fragment instance, so it survives view recreation; onCreateView
     * hands the same list to each new adapter.
     */
    public BillServiceFragment() {
        services = new ArrayList<>();
    }

    private void loadServices() {
        ApiService.getBillServices(getActivity(), new JsonCallback() {
            @Override
            public void onClose() {
                refreshLayout.setRefreshing(false);
            }

            // Only status 1 changes the list. The new services are parsed into a separate list
            // first, and the shared list is then emptied and refilled in place, because the
            // adapter holds that same reference. A JSONException on status or data leaves the old
            // list showing.
            @Override
            public boolean handleResult(JSONObject jsonObject) {
                refreshLayout.setRefreshing(false);
                try {
                    int status = jsonObject.getInt("status");
                    if (status == 1) {
                        ArrayList<BillService> loaded = new ArrayList<>();
                        JSONArray array = jsonObject.getJSONArray("data");
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                BillService service = new BillService(array.getJSONObject(i));
                                loaded.add(service);
                            }
                        }
                        services.clear();
                        services.addAll(loaded);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_topup_help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bill_service_fragment, container, false);
        recyclerView = (RecyclerView) v.findViewById(R.id.rv_bill_services);
        adapter = new BillServiceAdapter(services, getActivity());
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh reloads the whole list from the server.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshLayout.setRefreshing(true);
                loadServices();
            }
        });
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadServices();
            }
        });
        loadServices();
        return v;
    }

    /**
     * The scheduler item opens TransactionTabsFragment in SingleFragmentActivity, and the chat
     * item calls AppUtils.openChat. The super result is returned for every item, handled or not.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.topup_scheduler:
                Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                intent.putExtra("fragment", TransactionTabsFragment.class.getName());
                startActivity(intent);
                break;
            case R.id.chat:
                AppUtils.openChat(getActivity());
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return "Thanh toán hóa đơn";
    }
}
