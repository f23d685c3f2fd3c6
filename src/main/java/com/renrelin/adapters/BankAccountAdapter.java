/*
 * Displays linked bank accounts, held as a JSONArray, in a RecyclerView. onCreateViewHolder
 * inflates a row, and AccountHolder keeps that row's three TextViews. onBindViewHolder reads the
 * JSON object at the row's position and fills in the holder name, the account number and a
 * day-month date taken from link_time. The array is kept by reference exactly as passed in, and
 * getItemCount reports zero while it is null.
 */
package com.renrelin.adapters;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrelin.R;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class BankAccountAdapter extends RecyclerView.Adapter<BankAccountAdapter.AccountHolder> implements View.OnClickListener{
    DecimalFormat formatter = new DecimalFormat("###,###");

    private JSONArray accounts;

    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
    SimpleDateFormat monthFormat = new SimpleDateFormat("MM/yyyy");
    /**
     * The Context argument is not stored; only the array reference is kept.
     */
    public BankAccountAdapter(Context c, JSONArray accounts){
        this.accounts = accounts;
    }

    /**
     * Looks the three TextViews up once per inflated row, so binding a recycled row does not
     * repeat findViewById.
     */
    public class AccountHolder extends RecyclerView.ViewHolder {
        public TextView holderNameView;
        public TextView accountNumberView;
        public TextView createDateView;
        public AccountHolder(View view) {
            super(view);
            holderNameView = (TextView)view.findViewById(R.id.account_name);
            accountNumberView = (TextView)view.findViewById(R.id.account_number);
            createDateView = (TextView)view.findViewById(R.id.createDate);
        }
    }

    @Override
    public BankAccountAdapter.AccountHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_account_item, parent, false);
        // Every row created here sends its clicks to this adapter's onClick.
        view.setOnClickListener(this);
        return new BankAccountAdapter.AccountHolder(view);
    }

    @Override
    public void onBindViewHolder(BankAccountAdapter.AccountHolder holder, final int position) {
        // Any failure is caught here, such as a missing key, a non-object element or a non-numeric
        // link_time. Fields set before the failure keep their new text, and the later ones keep
        // whatever the recycled holder last showed.
        try {
            JSONObject row = (JSONObject) accounts.get(position);
            holder.holderNameView.setText(row.getString("holder_name"));
            holder.accountNumberView.setText(row.getString("account_number"));

            Calendar c = Calendar.getInstance(Locale.ENGLISH);
            // link_time is treated as seconds and scaled to milliseconds, so 86400 becomes
            // 86,400,000.
            c.setTimeInMillis(row.getLong("link_time") * 1000);
            // The "dd-MM" pattern gives a two-digit day, a dash and a two-digit month, so 5 March
            // becomes "05-03".
            String date = DateFormat.format("dd-MM", c.getTime()).toString();

            holder.createDateView.setText(date);
        } catch (Exception e){}
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        if(accounts == null) return 0;
        return accounts.length();
    }

    @Override
    public void onClick(View v) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

            }
        }, 0);
    }
}
