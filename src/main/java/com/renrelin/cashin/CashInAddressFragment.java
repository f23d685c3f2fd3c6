/*
 * Shows a list of cash-in addresses for a province pair and lets the user pick one. onCreateView
 * wires the address field to open ActivityProvince, loads addresses for the logged-in account's
 * home and work province ids, and registers a local receiver for the "userAddress" action. When a
 * User arrives on that broadcast, refreshUser shows its country and reloads. loadAddresses fetches
 * the list through ApiService and fills the ListView with an AddressAdapter. Tapping a row returns
 * its address as the "data" extra with RESULT_OK and finishes the host activity. The receiver is
 * registered in onCreateView and unregistered in onDestroyView, so those two calls must stay
 * paired.
 */
package com.renrelin.cashin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.activity.ActivityProvince;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.transfer_money.Transfer_item;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashInAddressFragment extends BaseFragment {

    String selectedName = "";
    /**
     * Holds the list from the most recent loadAddresses call; each call replaces it, and callbacks
     * compare against it to tell whether their response is still current.
     */
    ArrayList<AddressItem> addresses;
    private EditText addressField;
    private ListView listView;

    public CashInAddressFragment() {
    }

    /**
     * ActivityProvince broadcasts the picked address as "userAddress"; it is handed to refreshUser.
     */
    private final BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshUser((com.renrelin.User) intent.getParcelableExtra("userAddress"));
        }
    };


    /**
     * Starts an async fetch of the addresses for the two province ids. The spinner is shown here
     * and hidden in either callback, on success or on connection failure.
     */
    public void loadAddresses(int id, int subid) {
        ((BaseActivity) getActivity()).showProcessing();
        addresses = new ArrayList<>();
        // The list is captured per request so a late response cannot fill the list of a newer
        // request.
        final ArrayList<AddressItem> requestAddresses = addresses;
        ApiService.getPosts(getActivity(), id, subid, new JsonCallback() {
            @Override
            public void onClose() {
                // The callback may arrive after the fragment is detached, so the UI is touched
                // only while an activity is still attached.
                if(getActivity() != null) {
                    ((BaseActivity) getActivity()).hideLoading();
                    Snackbar.make(getView(), "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                }
            }

            @Override
            public boolean handleResult(JSONObject json) {
                // Drops the response if the fragment is detached or a newer loadAddresses call has
                // since replaced addresses. For example, two quick province changes start two
                // requests, and only the second may fill the list.
                if (getActivity() == null || requestAddresses != addresses)
                    return false;
                ((BaseActivity) getActivity()).hideLoading();
                try {
                    // Each element of "data" must carry string keys "district_unit_name" and
                    // "address". A missing key throws before setAdapter, so the ListView keeps
                    // whatever adapter it already had.
                    JSONArray result = json.getJSONArray("data");

                    for (int i = 0; i < result.length(); i++) {
                        JSONObject item = result.getJSONObject(i);

                        String district_unit_name = item.getString("district_unit_name");
                        String address = item.getString("address");

                        requestAddresses.add(new AddressItem(district_unit_name, address));
                    }
                    // A new adapter is built for each load rather than updating the old one,
                    // because the old adapter still refers to the previous list object.
                    BaseAdapter adapter = new AddressAdapter(CashInAddressFragment.this, R.layout.item_listview_cash_in, addresses);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_2step_cash_in, container, false);

        addressField = (EditText) mView.findViewById(R.id.address);
        listView = (ListView) mView.findViewById(R.id.list_item);
        Transfer_item si = new Transfer_item();
        addresses = new ArrayList<>();

        // Opens ActivityProvince, which reports the chosen location back through the "userAddress"
        // broadcast that addressReceiver handles.
        addressField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ActivityProvince.class);
                intent.putExtra("fromFragment", "CashIn_2stepFragment");
                startActivity(intent);
            }
        });
        ApplicationController controller = ApplicationController.getInstance();
        com.renrelin.User user = controller.getAccount();
        // The initial list uses the current account's provinces; getHomeProvince and
        // getWorkProvince must be non-null here.
        loadAddresses(user.getHomeProvince().getId(), user.getWorkProvince().getId());
        // Registered on every onCreateView and removed in onDestroyView, so each view lifetime
        // holds exactly one registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(addressReceiver, new IntentFilter("userAddress"));
        return mView;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(addressReceiver);
        super.onDestroyView();
    }

    /**
     * A null user is ignored. Otherwise the field shows the user's country and the list reloads
     * for that user's home and work province ids.
     */
    public void refreshUser(com.renrelin.User user) {
        if (user != null) {
            addressField.setText(user.getCountry());
            loadAddresses(user.getHomeProvince().getId(), user.getWorkProvince().getId());
        }
    }


    @Override
    public String getTitle() {
        return "Nạp tiền";
    }

    public class AddressItem {
        String districtUnitName;
        String address;

        public AddressItem(String districtUnitName, String address) {
            this.districtUnitName = districtUnitName;
            this.address = address;
        }
    }

    /**
     * Binds AddressItem rows to the given layout. It keeps a reference to the list it was given,
     * so later changes to addresses do not reach it.
     */
    class AddressAdapter extends BaseAdapter {
        private final CashInAddressFragment parent;
        private final int layoutRes;
        ArrayList<AddressItem> items;

        public AddressAdapter(CashInAddressFragment context, int resource, ArrayList<AddressItem> objects) {
            super();
            parent = context;
            layoutRes = resource;
            items = objects;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored. this.parent is the
            // fragment field; the parameter named parent shadows it.
            final View view = this.parent.getLayoutInflater().inflate(layoutRes, null);
            AddressItem item = (AddressItem)getItem(position);
            TextView addressView = ((TextView)view.findViewById(R.id.address));
            addressView.setText(item.address);

            TextView districtUnitName = ((TextView)view.findViewById(R.id.district_unit_name));
            // The district unit name is shown as a label, followed by a colon.
            districtUnitName.setText(item.districtUnitName + ":");

            LinearLayout addressSelect = (LinearLayout) view.findViewById(R.id.address_select);
            // Returns the chosen address to the calling activity and closes it
            addressSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The address is read from this row's own view, captured as final, so each
                    // click returns the address of the row that was tapped.
                    TextView addressView = (TextView) view.findViewById(R.id.address);
                    String selectAddress = addressView.getText().toString();
                    Intent it = new Intent();
                    it.putExtra("data", selectAddress);
                    // Hands the address back to whatever activity started the host, then closes
                    // the host.
                    getActivity().setResult(Activity.RESULT_OK, it);
                    getActivity().finish();
                }
            });
            return view;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
