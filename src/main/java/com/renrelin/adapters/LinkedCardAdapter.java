/*
 * Lists linked cards, held as a JSONArray, in a RecyclerView. Each row shows a bank code, an
 * account number (raw or masked, depending on the unlinkable field) and an icon loaded through
 * Glide. Tapping the row and tapping the remove icon both end in
 * OnCardActionListener.onCardSelected with a card's JSONObject. Row taps pass through CardHolder's
 * OnCardItemClickListener, which is set again on every bind and looks the card up by adapter
 * position at click time. The array is kept by reference, and a null array counts as empty.
 */
package com.renrelin.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renrelin.R;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkedCardAdapter extends RecyclerView.Adapter<LinkedCardAdapter.CardHolder> implements View.OnClickListener{
    DecimalFormat formatter = new DecimalFormat("###,###");
    private JSONArray cards;
    private Context context;
    private OnCardActionListener listener;

    /**
     * A holder-to-adapter callback carrying the clicked position; CardHolder always passes false
     * for isLongClick.
     */
    public interface OnCardItemClickListener {
        public void onCardClick(View v, int position, boolean isLongClick);
    }

    public interface OnCardActionListener{
        public void onCardSelected(JSONObject card);
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
    SimpleDateFormat monthFormat = new SimpleDateFormat("MM/yyyy");
    public LinkedCardAdapter(Context c, JSONArray c_trans, OnCardActionListener listener){
        this.cards = c_trans;
        this.context = c;
        this.listener = listener;
    }

    public class CardHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView bankCodeView;
        public TextView accountNumberView;
        public ImageView iconView;
        public ImageView removeView;

        private OnCardItemClickListener clickListener;

        public CardHolder(View view) {
            super(view);
            bankCodeView = (TextView)view.findViewById(R.id.bank_code);
            accountNumberView = (TextView)view.findViewById(R.id.account_number);
            iconView = (ImageView)view.findViewById(R.id.icon);
            removeView = (ImageView)view.findViewById(R.id.remove_card);
            view.setOnClickListener(this);
        }

        /**
         * Called on every bind, so the holder always reports to the listener from its latest
         * binding.
         */
        public void setClickListener(OnCardItemClickListener itemClickListener) {
            this.clickListener = itemClickListener;
        }

        @Override
        public void onClick(View v) {
            // The position comes from getAdapterPosition() at click time, not from the position
            // captured during binding.
            clickListener.onCardClick(v, getAdapterPosition(), false);
        }
    }
    @Override
    public void onBindViewHolder(LinkedCardAdapter.CardHolder holder, final int position) {
        try{
            // JSONArray.get throws JSONException for an index with no value, and the catch at the
            // end of this method handles it. A missing key also stops binding at that point,
            // leaving the rest of the row and its listeners as the recycled holder had them.
            final JSONObject card = (JSONObject) cards.get(position);

            holder.bankCodeView.setText(card.getString("bank_code"));
            // unlinkable is compared as the string "0", which shows the raw number. Any other
            // value goes through AppUtils.maskAllButLastFour.
            if(card.getString("unlinkable").equals("0")){
                holder.accountNumberView.setText(card.getString("account_number"));
            } else {
                holder.accountNumberView.setText(AppUtils.maskAllButLastFour(card.getString("account_number")));
            }

            Glide.with(context).load(card.getString("icon")).into(holder.iconView);
            // The remove icon reports the card object fetched at bind time. A row tap instead
            // looks the card up again by position when it happens.
            holder.removeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onCardSelected(card);
                }
            });
            holder.setClickListener(new OnCardItemClickListener() {
                @Override
                public void onCardClick(View v, int position, boolean isLongClick) {
                    try {
                        // If the holder has no adapter position, getAdapterPosition returns -1.
                        // JSONArray.get then throws JSONException, which is printed here and no
                        // card is reported.
                        listener.onCardSelected((JSONObject) cards.get(position));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public LinkedCardAdapter.CardHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bank_linkcard_item, parent, false);
        // The CardHolder constructor sets itself as this same view's click listener right
        // afterwards and replaces this one. Row clicks therefore reach CardHolder.onClick, not the
        // adapter's onClick.
        view.setOnClickListener(this);
        return new LinkedCardAdapter.CardHolder(view);
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        if(cards == null) return 0;
        return cards.length();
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
