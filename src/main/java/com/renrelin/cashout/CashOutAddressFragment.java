/*
 * Shows district addresses for cash-out, fetched from the server for a pair of province ids.
 * onCreateView wires the views, loads the list for the logged-in account's home and work
 * provinces, and registers a local broadcast receiver. Tapping the address field opens
 * ActivityProvince, whose "userAddress" broadcast reaches updateUser; that fills the field and
 * reloads the list. The receiver is unregistered in onDestroyView, so it only runs while the view
 * exists.
 */
package com.renrelin.cashout;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.User;
import com.renrelin.UserInfoVnp;
import com.renrelin.activity.ActivityProvince;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.transfer_money.Transfer_item;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashOutAddressFragment extends BaseFragment {

    private EditText addressEdit;
    private TextView closeButton;
    private ListView districtList;
    ArrayList<DistrictAddress> districts;

    /**
     * ActivityProvince broadcasts the picked address as "userAddress"; it is handed to updateUser.
     */
    private final BroadcastReceiver addressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateUser((User) intent.getParcelableExtra("userAddress"));
        }
    };

    /**
     * Shows the progress indicator, resets districts, then requests the addresses; both callback
     * paths hide the indicator. A successful response builds a fresh adapter over districts, so
     * the list shows only the latest load.
     */
    public void loadDistricts(int cityId, int districtId) {
        ((BaseActivity) getActivity()).showProcessing();
        districts = new ArrayList<>();
        ApiService.getPosts(getActivity(), cityId, districtId, new JsonCallback() {
            @Override
            public void onClose() {
                // Skips all UI work when the fragment has been detached before the request ends,
                // since getActivity() is then null.
                if (getActivity() == null)
                    return;
                ((BaseActivity) getActivity()).hideLoading();
                Snackbar.make(getView(), "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public boolean handleResult(JSONObject result) {
                if (getActivity() == null) return false;
                ((BaseActivity) getActivity()).hideLoading();
                try {
                    // Each element of "data" needs "district_unit_name" and "address". If element
                    // k lacks one, the JSONException leaves the k earlier entries in districts but
                    // skips creating the adapter, so the list on screen keeps its previous
                    // content.
                    JSONArray data = result.getJSONArray("data");

                    for (int i = 0; i < data.length(); i++) {
                        JSONObject listData = data.getJSONObject(i);
                        String txtDistrictUnitName = listData.getString("district_unit_name");
                        String txtAddress = listData.getString("address");

                        districts.add(new DistrictAddress(txtDistrictUnitName,txtAddress));
                    }
                    DistrictAddressAdapter adapter = new DistrictAddressAdapter(CashOutAddressFragment.this,R.layout.item_listview_cashout3,districts);
                    districtList.setAdapter(adapter);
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
        View v = inflater.inflate(R.layout.fragment_cash_out_3, container, false);

        closeButton = v.findViewById(R.id.dong);
        TextView text1 = v.findViewById(R.id.text1);
        TextView text2 = v.findViewById(R.id.text2);
        TextInputLayout ipB = v.findViewById(R.id.ip_address);
        addressEdit = v.findViewById(R.id.address);
        districtList = v.findViewById(R.id.list_item);
        // The field cannot take typed input; a tap goes to the click listener below, which opens
        // the province picker.
        addressEdit.setFocusable(false);

        Transfer_item transfer_item = new Transfer_item();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        districts = new ArrayList<>();

        addressEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ActivityProvince.class);
                intent.putExtra("fromFragment", "CashOut3_Fragment");
                startActivity(intent);
            }
        });

        // Arguments must be set before the view is created, because getArguments() is dereferenced
        // without a null check.
        Bundle arguments = getArguments();
        UserInfoVnp address = (UserInfoVnp) arguments.getParcelable("keyDiaChi");
        // The initial load passes the account's home and work province ids as the two ids for
        // loadDistricts, so the account and both provinces must be non-null.
        User user = ApplicationController.getInstance().getAccount();
        loadDistricts(user.getHomeProvince().getId(), user.getWorkProvince().getId());
        // The action string matches the extra key the receiver reads, so only "userAddress"
        // broadcasts reach updateUser.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(addressReceiver, new IntentFilter("userAddress"));

        return v;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so the receiver, which writes to
        // addressEdit, does not fire after the view is destroyed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(addressReceiver);
        super.onDestroyView();
    }

    /**
     * A null user is ignored; otherwise the country text goes into the address field and the list
     * reloads for that user's provinces.
     */
    public void updateUser(User user) {
        if (user != null) {
            addressEdit.setText(user.getCountry());
            loadDistricts(user.getHomeProvince().getId(), user.getWorkProvince().getId());
        }
    }

    @Override
    public String getTitle() {
        return "Rút tiền";
    }
}
