/*
 * Fetches the cards tied to a service id, then lists them in an AlertDialog. A header shows the
 * provider, value, quantity and the first card's expiry. The constructor starts the load at once,
 * and the API callback fills the shared cards list and calls showCardList. Tapping a row marks an
 * unread card as read on the server and opens a CardPopupMenu, whose RefreshListener either
 * redraws rows or removes that card. The changed flag records such edits, and the caller's
 * DismissListener runs on dismiss only when something changed.
 */
package com.renrelin.card;

import com.afollestad.materialdialogs.MaterialDialog;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.R;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardListDialog {

    Fragment fragment;
    Activity activity;
    View view;
    /**
     * mode picks the endpoint in loadCards. value, quantity and provider are used only for the
     * header text.
     */
    int value, quantity, mode, serviceId;
    String provider;
    private CardAdapter adapter;
    boolean changed = false;
    DismissListener dismissListener;

    public interface DismissListener {
        public void onDismiss();
    }

    /**
     * Passed to every CardPopupMenu; the constructor sets its quantity to the requested total.
     */
    CardRequest telcoNames = new CardRequest();
    /**
     * Handed to the adapter by reference through setCards, so a clear, fill or remove here appears
     * after notifyDataSetChanged.
     */
    ArrayList<CardInfo2> cards = new ArrayList<CardInfo2>();
    AlertDialog dialog;
    CardPopupMenu detailDialog;

    /**
     * Building the object shows a loading dialog and sends the network request straight away; no
     * separate call is needed.
     */
    public CardListDialog(Fragment acc, Activity ac, View v, int md, String prv, int ttl, int val, int sId, DismissListener dis) {
        activity = ac;
        view = v;
        fragment = acc;
        mode = md;
        provider = prv;
        quantity = ttl;
        value = val;
        serviceId = sId;
        dismissListener = dis;

        telcoNames.setQuantity(ttl);

        loadCards();
    }

    private void loadCards() {
        final MaterialDialog.Builder loadingDialog2 = new MaterialDialog.Builder(activity);
        loadingDialog2.content("Vui lòng chờ...");
        loadingDialog2.progress(true, 0);
        loadingDialog2.cancelable(false);
        // With cancelable(false), back and outside taps do not close it. It is dismissed only in
        // the callbacks below, while the fragment is added and the activity is set.
        final MaterialDialog dialog2 = loadingDialog2.show();

        JsonCallback callback = new JsonCallback() {
            @Override
            public boolean handleResult(JSONObject response) {
                // A response that arrives after the fragment is detached is ignored and returns
                // false. Once a response has been processed, true is returned.
                if (fragment != null && fragment.isAdded()) {
                    if (activity != null) {
                        dialog2.dismiss();
                        try {

                            if (!fragment.isAdded() || fragment.getActivity() == null) {
                                return false;
                            }

                            int status = response.getInt("status");
                            String message = response.getString("message");

                            if (status == 1) {
                                // Clearing first makes a reload replace the list rather than
                                // append duplicates.
                                cards.clear();
                                JSONArray cardsJson = response.getJSONArray("data");
                                for (int i = 0; i < cardsJson.length(); i++) {
                                    JSONObject cardInfo = cardsJson.getJSONObject(i);
                                    CardInfo2 cardInfoObj = new CardInfo2();
                                    cardInfoObj.setProvider(cardInfo.getString("provider"));
                                    cardInfoObj.setCode(cardInfo.getString("card_code"));
                                    cardInfoObj.setSerial(cardInfo.getString("card_serial"));
                                    // expired_date is an int count of seconds; showCardList
                                    // multiplies it by 1000 to build a Date.
                                    cardInfoObj.setExpiredDate(cardInfo.getInt("expired_date"));
                                    cardInfoObj.setRead(cardInfo.getInt("is_read"));
                                    cardInfoObj.setId(cardInfo.getInt("id"));
                                    cardInfoObj.setSchedulerId(cardInfo.getInt("scheduler_id"));
                                    cards.add(cardInfoObj);
                                }

                                // A missing key or wrong type in any card throws and lands in the
                                // catch below. So one bad entry shows the error toast and no list.
                                showCardList();

                            } else {
                                // Any status other than 1 shows the server message as a snackbar
                                // on the host view, and no list dialog opens.
                                Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(activity, "Lỗi! Vui lòng thử lại sau", Toast.LENGTH_LONG).show();
                        }
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onClose() {
                if (fragment != null && fragment.isAdded()) {
                    if (activity != null) {
                        dialog2.dismiss();
                        Snackbar.make(view, "Lỗi kết nối Internet. Vui lòng thử lại!", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        };

        // Mode 2 loads cards by scheduler; any other mode loads them by transaction. Both use
        // serviceId.
        if (mode == 2)
            ApiService.getCardTopupByScheduler(activity, serviceId, callback);
        else
            ApiService.getCardTopupByTrans(activity, serviceId, callback);
    }

    public void showCardList() {

        if (dialog != null && dialog.isShowing()) {
            adapter.notifyDataSetChanged();
        }

        // Every call builds a fresh dialog, header and adapter over the shared cards list.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        final View rootView = inflater
                .inflate(R.layout.view_card_list, null);
        builder.setView(rootView);
        builder.setTitle("Thông tin thẻ");
        builder.setPositiveButton("ĐÓNG",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });

        ListView listView = (ListView) rootView.findViewById(R.id.listview);

        View header = inflater.inflate(R.layout.card_list_header, null);
        final TextView expireDate = (TextView) header.findViewById(R.id.expire_date);
        TextView telcoView = (TextView) header.findViewById(R.id.telco);
        TextView valueView = (TextView) header.findViewById(R.id.value);
        TextView quantityView = (TextView) header.findViewById(R.id.quantity);

        telcoView.setText(CardRequest.getCarrierLabel(provider));
        valueView.setText(AppUtils.formatThousandsAsK(value));
        quantityView.setText(quantity + "");

        // The expiry comes from the first card only; with no cards the header keeps its layout
        // text. The 1000L makes the product a long, so 2,000,000,000 seconds becomes
        // 2,000,000,000,000 ms without int overflow.
        if (cards.size() > 0)
            expireDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(new Date(cards.get(0).expiredDate * 1000L)));

        // The header is not selectable and takes ListView position 0, so each card sits one
        // position past its list index.
        listView.addHeaderView(header, null, false);

        adapter = new CardAdapter(activity);
        adapter.setCards(cards);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the header
                final CardInfo2 card = cards.get(position - 1);
                // Only unread cards trigger the server update. When it answers status 1, the local
                // card becomes read, rows are redrawn and changed is set. The popup below opens at
                // once, without waiting for that reply.
                if (card.read == 0) {

                    ApiService.updateCard(activity, card.getId(), 1, 0, new JsonCallback() {
                        @Override
                        public boolean handleResult(JSONObject response) {
                            if (response.optInt("status") == 1) {
                                card.setRead(1);
                                adapter.notifyDataSetChanged();
                                changed = true;
                            }
                            return false;
                        }

                        @Override
                        public void onClose() {
                        }
                    });
                }

                // The popup receives the tapped row view and the shared telcoNames. onRefresh only
                // redraws rows; onReset removes this card from the shared list and marks the
                // dialog as changed.
                detailDialog = new CardPopupMenu(activity, view, card, telcoNames, new RefreshListener() {
                    @Override
                    public void onRefresh() {
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onReset() {
                        cards.remove(card);
                        adapter.notifyDataSetChanged();
                        changed = true;
                    }
                });

                detailDialog.show();
            }
        });

        dialog = builder.create();
        dialog.show();
        // The listener is attached after show(). It fires on every dismissal, including the ĐÓNG
        // button, and notifies the caller only if changed was set.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (changed)
                    dismissListener.onDismiss();
            }
        });
    }

    /**
     * Renders each card as its number, code and serial, reusing row views through a holder kept in
     * the row tag.
     */
    private class CardAdapter extends BaseAdapter {

        ArrayList<CardInfo2> cards = new ArrayList<CardInfo2>();
        private Context context;

        void setCards(ArrayList<CardInfo2> cards) {
            this.cards = cards;
        }

        public CardAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return cards.size();
        }

        @Override
        public CardInfo2 getItem(int position) {
            return cards.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, so they shift when a card is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = null;

            CardViewHolder holder = null;

            // New rows are inflated once and keep their holder in the tag; recycled rows reuse
            // that holder. Because a reused row may still carry another card's styling, both
            // branches below set the colors and background every time.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                row = inflater.inflate(R.layout.card_item, null);

                holder = new CardViewHolder();
                holder.codeView = (TextView) row.findViewById(R.id.code);
                holder.serialView = (TextView) row.findViewById(R.id.serial);
                holder.indexView = (TextView) row.findViewById(R.id.index);
                holder.rootView = (LinearLayout) row.findViewById(R.id.root);

                row.setTag(holder);

            } else {
                row = convertView;
                holder = (CardViewHolder) row.getTag();
            }

            CardInfo2 card = getItem(position);

            // unread cards are highlighted
            if (card.read == 0) {
                holder.codeView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.serialView.setTextColor(context.getResources().getColor(R.color.colorAccent));
                holder.rootView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.regtange_solid_white));
            } else {
                holder.codeView.setTextColor(context.getResources().getColor(R.color.material_grey_600));
                holder.serialView.setTextColor(context.getResources().getColor(R.color.material_grey_600));
                holder.rootView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.regtange_solid_grey_1));
            }

            holder.codeView.setText(card.getCode());
            holder.serialView.setText(card.getSerial());
            // Numbering starts at 1 and follows list position, so rows renumber after a removal.
            holder.indexView.setText((position + 1) + "");

            return row;
        }

        private class CardViewHolder {
            public TextView codeView;
            public TextView serialView;
            public TextView indexView;
            public LinearLayout rootView;
        }
    }
}
