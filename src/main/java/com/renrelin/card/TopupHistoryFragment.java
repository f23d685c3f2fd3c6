/*
 * Shows the wallet's completed top-ups in a swipe-to-refresh list. loadPage asks
 * ApiService.getWalletHistory for the "in" and "out" types, parseTopups maps each JSON entry to a
 * TopupOrder, and TopupHistoryAdapter draws the rows. An empty result reveals a footer message
 * instead. Each row's action view opens SingleFragmentActivity on a bill payment, postpaid or
 * regular top-up screen, passing the order's number, value, type and telco as extras.
 */
package com.renrelin.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.BaseFragment;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.bill.BillPaymentFragment;
import com.renrelin.utils.AppUtils;
import com.renrelin.utils.CarrierNames;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener
{

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    TopupHistoryAdapter adapter;

    View rootView;
    /**
     * Formats the amount column with grouping separators. For example, 20000 becomes "20,000" in
     * an English locale.
     */
    DecimalFormat amountFormat = new DecimalFormat("###,###");
    /**
     * One instance is shared by all rows and fed seconds scaled to milliseconds in getView.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * Nothing here changes this; every load and every refresh asks for the whole list.
     */
    int page = 1;
    /**
     * Sent unchanged to getWalletHistory on every load.
     */
    String[] types = new String[]{ "in","out"};
    /**
     * A footer rather than the ListView's empty view, so handleResult shows and hides it by hand.
     */
    TextView emptyView = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.topup_history, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        emptyView = new TextView(getActivity());
        emptyView.setText("Bạn chưa có giao dịch nào!");
        emptyView.setPadding(32,32,32,32);
        emptyView.setVisibility(View.GONE);
        // As a footer it scrolls with the list. It stays hidden until a reply with no entries
        // arrives.
        listView.addFooterView(emptyView);

        adapter = new TopupHistoryAdapter(getActivity());
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(this);
        refreshLayout.post(new Runnable() {
            @Override public void run() {
                // Posted so the first load runs after the view is laid out.
                loadPage(page);
            }
        });
        return rootView;
    }

    private void loadPage(int page)
    {
        refreshLayout.setRefreshing(true);

        // The last argument picks the list: TopupRequestHistoryFragment asks for the waiting (1)
        // or cancelled (0) schedules, this tab for the top-ups done (2).
        ApiService.getWalletHistory(getActivity(), types,0, 2, new JsonCallback() {
            @Override
            public void onClose() {

                // A detached fragment skips both the snackbar and the spinner reset.
                if( !isAdded()) return;

                Snackbar.make(rootView, "Vui lòng kết nối Internet! (Vuốt xuống để tải lại)", Snackbar.LENGTH_LONG).show();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public boolean handleResult(JSONObject json) {

                // Both checks guard parseTopups, which calls getActivity() for the session check.
                if( !isAdded() || getActivity()== null) return false;


                List<TopupOrder> topups = parseTopups(json);

                // A non-empty reply replaces all rows. An empty one keeps the old rows and only
                // reveals the footer message.
                if( topups.size() > 0)
                {
                    adapter.setItems(topups);
                    adapter.notifyDataSetChanged();

                    if( null != emptyView) emptyView.setVisibility(View.GONE);
                }
                else
                {
                    if( null != emptyView) emptyView.setVisibility(View.VISIBLE);
                }

                refreshLayout.setRefreshing(false);

                return false;
            }
        });
    }


    /**
     * A JSONException stops parsing and keeps only the entries read before it. Any error is only
     * logged.
     */
    private List<TopupOrder> parseTopups( JSONObject data )
    {
        List<TopupOrder> requests = new ArrayList<>();

        try {

            if( !ApiService.checkSession(getActivity(), data)) {
                Intent intent = new Intent(getActivity(), MainActivity2.class);
                intent.putExtra("fragment",
                        LoginFragment.class.getName());
                startActivity(intent);
                getActivity().finish();
            }

            JSONArray topups = data.getJSONArray("data");

            for (int j = 0; j < topups.length(); j++) {

                TopupOrder card = new TopupOrder();

                JSONObject requestObj = topups.getJSONObject(j);


                // The setter names differ from the JSON keys. message goes to providerName (shown
                // as the message), number to imageUrl (the number shown and passed on), price to
                // priceId (the amount), topup_time to timestamp (in seconds), value to carrierId
                // (the face value), type to cardName (the transaction type) and telco to
                // description.
                card.setProviderName(requestObj.getString("message"));
                card.setImageUrl(requestObj.getString("number"));
                card.setPriceId(requestObj.getInt("price"));
                card.setTimestamp(requestObj.getLong("topup_time"));
                card.clearReserved(requestObj.getInt("status"));
                card.setCarrierId(requestObj.getInt("value"));
                card.setCardName(requestObj.getString("type"));
                card.setDescription(requestObj.getString("telco"));

                requests.add(card);
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return requests;
    }

    @Override
    public void onRefresh() {
        loadPage(page);
    }

    @Override
    public String getTitle() {
        return "Lịch sử nạp thẻ";
    }

    /**
     * Has one view type: every row uses topup_history_item, so a recycled view always fits.
     */
    public class TopupHistoryAdapter extends BaseAdapter {

        List<TopupOrder> items = new ArrayList<>();
        private Context context;

        public TopupHistoryAdapter(Context context) {
            this.context = context;
        }

        public void setItems(List<TopupOrder> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public TopupOrder getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if(convertView == null) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.topup_history_item, null);

                holder = new ViewHolder();
                holder.valueView = (TextView) convertView.findViewById( R.id.value);
                holder.numberView = (TextView) convertView.findViewById( R.id.number);
                holder.timeView = (TextView) convertView.findViewById( R.id.time);
                holder.amountView = (TextView) convertView.findViewById( R.id.amount);
                holder.messageView = (TextView) convertView.findViewById( R.id.message);
                holder.typeView = (TextView) convertView.findViewById( R.id.type);
                TextView subsTypeView = (TextView) convertView.findViewById( R.id.subs_type);
                holder.actionView = convertView.findViewById(R.id.topup);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final TopupOrder order = getItem(position);

            holder.valueView.setText(AppUtils.formatThousandsAsK(order.getCarrierId()));

            // A bill payment, whose type equals TopupOrder.TOPUP_PREFIX, shows the raw number. A
            // card purchase shows the carrier's display name. Every other type shows the number
            // through CardNumberFormatter, with its label from CardRequest.getTopupLabel.
            if( order.getCardName().equals(TopupOrder.TOPUP_PREFIX))
            {
                holder.numberView.setText(order.getImageUrl());
                holder.typeView.setText("Thanh toán hóa đơn");
            }
            else
            {
                if( order.getCardName().equals(CardRequest.CARD_PURCHASE))
                {
                    holder.numberView.setText("Mã thẻ " + CarrierNames.getCarrierDisplayName(order.description));
                }
                else
                {
                    holder.numberView.setText(CardNumberFormatter.formatCardNumber(order.getImageUrl()));
                }

                holder.typeView.setText(CardRequest.getTopupLabel(order.getCardName()));
            }

            // priceId holds the JSON price. For example, 20000 is shown as "20,000 đ".
            holder.amountView.setText(amountFormat.format(order.getPriceId()) + " đ");
            // The 1000L makes the multiply long. SimpleDateFormat.format accepts the resulting
            // Long as a Number of milliseconds.
            holder.timeView.setText(dateFormat.format(order.getTimestamp()*1000L));

            holder.messageView.setText(order.getProviderName());


            // A new listener on each bind captures this row's order and replaces the one a
            // recycled view carried.
            holder.actionView.setOnClickListener( new View.OnClickListener() {

                public void onClick(View view) {

                    Intent intent = new Intent(TopupHistoryFragment.this.getActivity(),
                            SingleFragmentActivity.class);

                    // The type picks the screen: PAY_ELECTRIC_BILL opens bill payment,
                    // TOPUP_POSTPAID_SLOW opens postpaid top-up, and anything else opens the
                    // regular top-up request. Putting the constant first makes a null type fall
                    // through to the last case.
                    if( CardRequest.PAY_ELECTRIC_BILL.equals(order.getCardName()))
                    {
                        intent.putExtra("fragment", BillPaymentFragment.class.getName());
                    } else if (CardRequest.TOPUP_POSTPAID_SLOW.equals(order.getCardName())) {

                        intent.putExtra("fragment", PostpaidTopupFragment.class.getName());

                    }
                    else
                    {
                        intent.putExtra("fragment", TopupRequestFragment.class.getName());
                    }

                    intent.putExtra("number", order.getImageUrl());
                    intent.putExtra("value", order.getCarrierId());
                    intent.putExtra("type", order.getCardName());
                    intent.putExtra("telco", order.getDescription());

                    startActivity(intent);
                }
            });

            return convertView;
        }

        private class ViewHolder {
            public TextView valueView;
            public TextView timeView;
            public TextView numberView;
            public TextView amountView;
            public View actionView;
            public TextView messageView;
            public TextView typeView;
        }

    }
}
