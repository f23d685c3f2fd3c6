/*
 * Lets the user choose how to cash out an amount taken from the fragment's arguments: through a
 * bank account or at a transaction point. onCreate reads the CashOutAmount. onCreateView sets up
 * two vertical lists and calls getDisplayTitle, which fetches linked banks and fills one list with
 * entries whose "unlinkable" is "0" and the other with all entries. Picking a card
 * (onCardSelected) or tapping the transaction-point card both show CashOutFragment2 with the
 * amount under "data". The card path also adds a LinkModel under "link".
 */
package com.renrelin.cashout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.activity.BaseActivity;
import com.renrelin.adapters.BankAccountAdapter;
import com.renrelin.adapters.LinkedCardAdapter;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.linkcard.LinkModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CashOutSelectFragment extends BaseFragment implements LinkedCardAdapter.OnCardActionListener {

    private CardView transactionCard;
    BankAccountAdapter unlinkedAdapter;
    LinkedCardAdapter linkedAdapter;
    RecyclerView accountList, linkedAccountList;
    CashOutAmount amount;
    View rootView;
    TextView addressText;
    LinkedCardAdapter.OnCardActionListener selectListener;

    /**
     * Fetches the linked banks and fills both lists; the progress indicator shown here is hidden
     * in either callback.
     */
    private void getDisplayTitle() {
        ((BaseActivity) getActivity()).showProcessing();
        ApiService.getLinkedBanks(getActivity(), new JsonCallback() {
            @Override
            public void onClose() {
                if (getActivity() == null) return;
                ((BaseActivity) getActivity()).hideLoading();
                Snackbar.make(rootView, "Lỗi kết nối", Snackbar.LENGTH_SHORT).show();
            }

            @Override
            public boolean handleResult(JSONObject result) {
                if (getActivity() == null) return false;
                ((BaseActivity) getActivity()).hideLoading();
                try {
                    JSONArray data = result.getJSONArray("data");
                    JSONArray sub = new JSONArray();
                    JSONObject item;
                    for (int i = 0; i < data.length(); i++) {
                        item = (JSONObject) data.get(i);

                        // Only entries whose "unlinkable" string is "0" go to the upper list,
                        // while the linked list gets the whole array. For three items marked "0",
                        // "1" and "0", accountList shows two rows and linkedAccountList shows
                        // three.
                        if (item.getString("unlinkable").equals("0"))
                            sub.put(item);
                    }
                    unlinkedAdapter = new BankAccountAdapter(getActivity(), sub);
                    accountList.setAdapter(unlinkedAdapter);
                    unlinkedAdapter.notifyDataSetChanged();

                    // selectListener is this fragment, assigned in onCreateView before the request
                    // starts, so taps on a linked card reach onCardSelected.
                    linkedAdapter = new LinkedCardAdapter(getActivity(), data, selectListener);
                    linkedAccountList.setAdapter(linkedAdapter);
                    linkedAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK updates the address text, and a null result intent is
        // ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                addressText.setText(data.getStringExtra("data"));
            }
        }
    }

    @Override
    public void onCardSelected(JSONObject card) {
        Intent intent = new Intent();
        intent.putExtra("data", amount);
        // If any of the five keys is missing, the exception is printed and the intent goes on
        // without "link"; CashOutFragment2 is still shown, with only the amount.
        try {
            intent.putExtra("link", new LinkModel(card.getString("icon"), card.getString("bank_code"), card.getString("holder_name"), card.getString("account_number"), card.getString("id")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ((SingleFragmentActivity) getActivity()).showFragment(CashOutFragment2.class.getName(), intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, amount stays null and is forwarded as a null "data" extra.
        if (getArguments() == null) return;
        try {
            // A value of another type throws ClassCastException, which is swallowed, leaving
            // amount null.
            amount = (CashOutAmount) getArguments().getSerializable("keySoTien");
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_cash_out, container, false);
        // Assigned before getDisplayTitle so the LinkedCardAdapter built in the response receives
        // a non-null listener.
        selectListener = this;
        transactionCard = rootView.findViewById(R.id.diem_giao_dich);
        addressText = rootView.findViewById(R.id.address_replace);
        TextView accountNumber = rootView.findViewById(R.id.account_number);
        TextView accountName = rootView.findViewById(R.id.account_name);
        TextView createDate = rootView.findViewById(R.id.createDate);
        accountList = rootView.findViewById(R.id.listView);
        linkedAccountList = rootView.findViewById(R.id.LinkedlistView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager linkedLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        accountList.setLayoutManager(linearLayoutManager);
        linkedAccountList.setLayoutManager(linkedLayoutManager);
        linkedAccountList.addItemDecoration(new DividerItemDecoration(linkedAccountList.getContext(), LinearLayoutManager.VERTICAL));

        getDisplayTitle();
        // The transaction-point path forwards only the amount, with no "link" extra.
        transactionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("data", amount);
                ((SingleFragmentActivity) getActivity()).showFragment(CashOutFragment2.class.getName(), intent);
            }
        });

        ApplicationController.getInstance().getAccount();
        return rootView;
    }

    @Override
    public String getTitle() {
        return "Rút tiền";
    }
}
