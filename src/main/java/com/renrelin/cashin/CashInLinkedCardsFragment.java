/*
 * Second step of a cash-in. It keeps the amount received under "keySoTien", loads the user's bank
 * entries from getLinkedBanks and shows them in two lists. The first list, through
 * BankAccountAdapter, holds only entries whose "unlinkable" field is "0"; the second, through
 * LinkedCardAdapter, holds every entry and reports taps back to onCardSelected. Selecting an entry
 * whose flag is not "0" builds a LinkModel and opens CashInConfirmFragment with the amount under
 * "data" and the card under "link". A transaction-point card opens CashInAddressFragment for
 * result, and the text it returns replaces the address line.
 */
package com.renrelin.cashin;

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

public class CashInLinkedCardsFragment extends BaseFragment implements LinkedCardAdapter.OnCardActionListener {
    private CardView transactionPointCard;
    private CashInAmount cashInData;
    TextView addressText;
    RecyclerView linkableList;
    RecyclerView linkedList;
    View rootView;
    BankAccountAdapter linkableAdapter;
    LinkedCardAdapter linkedAdapter;
    /**
     * Set to this fragment in onCreateView before loading starts, so the LinkedCardAdapter built
     * in the callback gets a listener.
     */
    LinkedCardAdapter.OnCardActionListener selectListener;

    /**
     * Loads the bank entries behind the activity's processing indicator and rebuilds both adapters
     * from the response; both callbacks return early when the fragment has no activity.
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
            public boolean handleResult(JSONObject response) {
                if (getActivity() == null) return false;
                ((BaseActivity) getActivity()).hideLoading();
                try {
                    JSONArray data = response.getJSONArray("data");
                    JSONArray dataNotLink = new JSONArray();
                    // Builds a filtered copy for the first list; the second list receives the
                    // unfiltered array.
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject jsonObject = (JSONObject) data.get(i);
                        // getString throws when an entry lacks "unlinkable", which jumps to the
                        // catch before either adapter is set, so one bad entry leaves both lists
                        // without new adapters.
                        String unlinkable = jsonObject.getString("unlinkable");
                        if (unlinkable.equals("0")) {
                            dataNotLink.put(jsonObject);
                        }
                    }
                    linkableAdapter = new BankAccountAdapter(getActivity(), dataNotLink);
                    linkableList.setAdapter(linkableAdapter);
                    linkableAdapter.notifyDataSetChanged();

                    linkedAdapter = new LinkedCardAdapter(getActivity(), data, selectListener);
                    linkedList.setAdapter(linkedAdapter);
                    linkedAdapter.notifyDataSetChanged();


                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }
        });


    }

    /**
     * Called by LinkedCardAdapter with the tapped entry. An "unlinkable" value of "0" is refused
     * with a snackbar; any other value moves on to the confirm screen.
     */
    @Override
    public void onCardSelected(JSONObject data) {
        String unlinkable = null;

        try {
            unlinkable = data.getString("unlinkable");
            if (unlinkable.equals("0")) {
                Snackbar.make(rootView, "Không thể thực hiện trên thẻ này.", Snackbar.LENGTH_LONG).show();
            } else {
                Intent i = new Intent();
                // "data" and "link" are the keys CashInConfirmFragment.onCreate reads, so both
                // sides must change together.
                i.putExtra("data", cashInData);

                try {
                    // If any of the five fields is missing, the exception is printed and
                    // navigation still proceeds without a "link" extra, so the confirm screen
                    // receives no card.
                    LinkModel linkModel = new LinkModel(data.getString("icon"), data.getString("bank_code"),
                            data.getString("holder_name"), data.getString("account_number"), data.getString("id"));
                    i.putExtra("link", linkModel);

                } catch (JSONException e) {

                    e.printStackTrace();
                }
                ((SingleFragmentActivity) getActivity()).showFragment(CashInConfirmFragment.class.getName(), i);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the one used for the address screen below; only an OK result that
        // carries data updates the address text.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK && data != null) {

                String result = data.getStringExtra("data");
                addressText.setText(result);
            }
        }

    }


    @Override
    public String getTitle() {
        return "Nạp tiền";
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                // Same key the amount screen writes; a missing or mistyped argument leaves
                // cashInData null.
                cashInData = (CashInAmount) getArguments().getSerializable("keySoTien");
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_1step_cash_in, container, false);
        selectListener = this;
        transactionPointCard = (CardView) rootView.findViewById(R.id.diem_giao_dich);
        addressText = (TextView) rootView.findViewById(R.id.address_replace);
        TextView accountNumberText = (TextView) rootView.findViewById(R.id.account_number);
        TextView accountNameText = (TextView) rootView.findViewById(R.id.account_name);
        TextView createDateText = (TextView) rootView.findViewById(R.id.createDate);
        linkableList = (RecyclerView) rootView.findViewById(R.id.listView);
        linkedList = (RecyclerView) rootView.findViewById(R.id.LinkedlistView);

        // Each RecyclerView needs its own LayoutManager, because one instance can be attached to
        // only one RecyclerView.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        linkableList.setLayoutManager(layoutManager);
        linkedList.setLayoutManager(layoutManager2);

        // Dividers are added only to the second list.
        linkedList.addItemDecoration(new DividerItemDecoration(linkedList.getContext(), DividerItemDecoration.VERTICAL));
        // Starts the asynchronous load once both lists have layout managers; the adapters are set
        // later, in the callback.
        getDisplayTitle();

        transactionPointCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result comes back to onActivityResult under request code 1.
                Intent i = new Intent(getApplicationController(), SingleFragmentActivity.class);
                i.putExtra("fragment", CashInAddressFragment.class.getName());
                startActivityForResult(i, 1);
            }
        });
        ApplicationController.getInstance().getAccount();


        return rootView;


    }



}
