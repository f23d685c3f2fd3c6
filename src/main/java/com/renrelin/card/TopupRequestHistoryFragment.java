/*
 * Shows the user's wallet history as a pull-to-refresh list. onCreateView builds the ListView with
 * an empty-state footer, reads the "active" argument and posts the first loadTransactions; swipe
 * refresh and onDone call the same load. loadTransactions asks ApiService.getWalletHistory for the
 * "in" and "out" types with the page and active type. parseTransactions turns the reply into
 * TopupTransaction rows, each holding its top-ups in extras. TransactionAdapter draws each row's
 * amount and type, and a tap opens CardListDialog2 for that transaction.
 */
package com.renrelin.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.BaseFragment;
import com.renrelin.MainActivity2;
import com.renrelin.OnDoneCallback;
import com.renrelin.R;
import com.renrelin.activity.BaseActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopupRequestHistoryFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnDoneCallback {

    /**
     * Groups thousands with the default locale's separator, so 1500000 becomes "1,500,000" under
     * an English locale; the row then appends " đ".
     */
    DecimalFormat amountFormat = new DecimalFormat("###,###");
    /**
     * Stays 1 unless the "active" argument or setActive says otherwise; any other value switches
     * the title and is sent with every history request.
     */
    int activeType = 1;
    /**
     * Nothing in this class changes page, so each load here, first or refresh, asks for page 0.
     */
    int page = 0;
    String[] transactionTypes = new String[]{"in", "out"} ;

    private ListView listView;
    private SwipeRefreshLayout refreshLayout;
    TransactionAdapter adapter;
    /**
     * Added as a list footer rather than set as the empty view, so it scrolls with the rows and
     * stays hidden until a load returns none.
     */
    TextView emptyView = null;

    View resultsView = null;

    /**
     * getTitle returns whatever this holds when it is called; onCreateView replaces it when
     * activeType is not 1, so a call before the view exists gets the default.
     */
    String title = "Lịch sử giao dịch";

    View rootView;

    public TopupRequestHistoryFragment() {
        super();
        new SimpleDateFormat("dd/MM/yyyy HH:mm");
        new SimpleDateFormat("HH:mm dd/MM");
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be a BaseActivity; any other activity throws
        // ClassCastException while attaching.
        final BaseActivity callbacks = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.topup_request_history, container, false);
        listView = (ListView) rootView.findViewById(R.id.listView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        emptyView = new TextView(getActivity());
        emptyView.setText("Bạn chưa có giao dịch nào!");
        emptyView.setPadding(32, 32, 32, 32);
        emptyView.setVisibility(View.GONE);
        // The footer is added before setAdapter, which ListView requires on older Android
        // versions.
        listView.addFooterView(emptyView);

        adapter = new TransactionAdapter(getActivity());

        // With a bundle present, getInt falls back to 1 when "active" is missing, overwriting any
        // value given earlier through setActive; with no bundle, setActive's value stands.
        if (getArguments() != null) {
            activeType = getArguments().getInt("active", 1);
        }

        if (activeType != 1) {
            title = "Lịch nạp thẻ cũ";
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, final View arg1, final int position, long arg3) {
                // Tapping the empty footer gives a position equal to the row count, so getItem
                // throws IndexOutOfBoundsException and the catch drops the tap.
                try {
                    final TopupTransaction post = adapter.getItem(position);
                    new CardListDialog2(getActivity(), post);
                } catch (Exception ignored) {

                }
            }
        });

        refreshLayout.setOnRefreshListener(this);
        // Posting runs the first load after the layout is attached rather than during view
        // creation.
        refreshLayout.post(new Runnable() {
            @Override
            public void run() {
                loadTransactions(activeType, page);
            }
        });
        return rootView;
    }

    @Override
    public void onRefresh() {
        // Reloads the same page and type, replacing the shown rows when the reply has any.
        loadTransactions(activeType, page);
    }

    /**
     * TransactionTabsFragment.selectTab asks the page already shown to reload. A page whose view
     * is not created yet loads when it is.
     */
    @Override
    public void onDone() {
        if (refreshLayout != null) {
            onRefresh();
        }
    }

    private void loadTransactions(final int activeType, int p) {
        // Both callbacks turn the spinner off before checking isAdded, so it stops even when the
        // reply arrives after the fragment is detached.
        refreshLayout.setRefreshing(true);
        ApiService.getWalletHistory(getActivity(), transactionTypes, p, activeType, new JsonCallback() {
            @Override
            public void onClose() {
                refreshLayout.setRefreshing(false);
                if (!isAdded()) {
                    return;
                }

                Snackbar.make(rootView, "Internet!", Snackbar.LENGTH_LONG).show();
            }

            @Override
            public boolean handleResult(JSONObject json) {
                refreshLayout.setRefreshing(false);
                if (!isAdded()) {
                    return false;
                }

                List<TopupTransaction> newItems = parseTransactions(json);

                // The adapter's list is swapped only when rows came back; otherwise the footer
                // text is shown.
                if (newItems.size() > 0) {
                    adapter.setItems(newItems);
                    adapter.notifyDataSetChanged();
                    if (emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                } else {
                    if (emptyView != null) {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }

                if (resultsView != null) {
                    resultsView.setVisibility(View.VISIBLE);
                }

                return false;
            }
        });
    }

    /**
     * Builds rows from data.transactions: amount, trans_type and the schedule's top-ups, which
     * CardListDialog2 lists. A failed session
     * check starts MainActivity2 with LoginFragment, finishes this activity and returns an empty
     * list. A JSONException stops the loop but keeps the rows parsed before it.
     */
    private List<TopupTransaction> parseTransactions(JSONObject json) {
        List<TopupTransaction> list = new ArrayList<>();

        try {
            if (!ApiService.checkSession(getActivity(), json)) {
                Intent intent = new Intent(getActivity(), MainActivity2.class);
                intent.putExtra("fragment", LoginFragment.class.getName());
                startActivity(intent);

                getActivity().finish();
                return list;
            }

            JSONObject data = json.getJSONObject("data");
            JSONArray transactions = data.getJSONArray("transactions");

            // Every key read here is required: a row missing amount, trans_type or topups, or a
            // top-up missing value or topup_time, throws and ends parsing at that row.
            for (int i = 0; i < transactions.length(); i++) {
                TopupTransaction transaction = new TopupTransaction();
                JSONObject object = transactions.getJSONObject(i);

                transaction.setAmount2(object.getInt("amount"));
                transaction.setTransType(object.getString("trans_type"));
                // extras is created fresh for every transaction so each row's top-ups stay
                // separate; each top-up is a TopupTransaction with value as amount2 and topup_time
                // as its time.
                transaction.extras = new ArrayList<>();
                JSONArray topups = object.getJSONArray("topups");
                for (int j = 0; j < topups.length(); j++) {
                    TopupTransaction topup = new TopupTransaction();
                    topup.setAmount2(topups.getJSONObject(j).getInt("value"));
                    topup.setTime(topups.getJSONObject(j).getLong("topup_time"));
                    transaction.extras.add(topup);
                }

                list.add(transaction);
            }
        } catch (JSONException ignored) {
            ignored.printStackTrace();
        }

        return list;
    }

    /**
     * Returns this for chaining; when arguments are set, onCreateView still overwrites it with
     * their "active" value or 1.
     */
    public TopupRequestHistoryFragment setActive(int activeType) {
        this.activeType = activeType;
        return this;
    }

    private class TransactionAdapter extends BaseAdapter {

        List<TopupTransaction> items = new ArrayList<>();
        private Context context;

        public TransactionAdapter(Context c) {
            this.context = c;
        }

        /**
         * Keeps the given list by reference; the caller must call notifyDataSetChanged afterwards,
         * as handleResult does.
         */
        public void setItems(List<TopupTransaction> list) {
            this.items = list;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public TopupTransaction getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {

            TextView subsTypeView;
            public TextView amountView;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A recycled row already carries its ViewHolder as its tag, so the lookups run only
            // when a row is first inflated.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflating with a null parent ignores the layout root's own layout parameters.
                convertView = inflater.inflate(R.layout.topup_request_item, null);
                holder = new ViewHolder();
                TextView valueView = (TextView) convertView.findViewById(R.id.value);
                TextView numberView = (TextView) convertView.findViewById(R.id.number);
                TextView typeView = (TextView) convertView.findViewById(R.id.type);
                TextView timeView = (TextView) convertView.findViewById(R.id.time);
                TextView topupTimeView = (TextView) convertView.findViewById(R.id.topup_time);
                holder.subsTypeView = (TextView) convertView.findViewById(R.id.subs_type);
                holder.amountView = (TextView) convertView.findViewById(R.id.amount);
                TextView cancelView = (TextView) convertView.findViewById(R.id.cancel);
                TextView repeatView = (TextView) convertView.findViewById(R.id.repeat);
                TextView messageView = (TextView) convertView.findViewById(R.id.message);
                TextView statusView = (TextView) convertView.findViewById(R.id.status);
                View postpaidProgressView = convertView.findViewById(R.id.postpaid_progress);
                View progressView = convertView.findViewById(R.id.progress);

                TextView actualValueView = (TextView) convertView.findViewById(R.id.actual_value);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TopupTransaction transaction = getItem(position);
            // For example an amount2 of 20000 shows as "20,000 đ" under an English locale, and
            // transType is shown exactly as the server sent it.
            holder.amountView.setText(amountFormat.format(transaction.getAmount2()) + " đ");
            holder.subsTypeView.setText(transaction.getTransType());

            return convertView;
        }
    }
}
