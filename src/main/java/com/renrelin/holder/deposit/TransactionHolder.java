/*
 * Row for the deposit transaction history that shows one TopupTransaction: message, response text,
 * transaction id, bank reference, time, a signed and coloured amount, and an icon picked by
 * transaction type. inflate looks up the views and tags the row with the holder, and bind fills
 * them. loadIcon fetches the chosen icon through the app's Volley queue. The icon's tag holds the
 * URL being waited for, so when a recycled row is rebound, a late image for its old transaction is
 * dropped instead of overwriting the new one.
 */
package com.renrelin.holder.deposit;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageRequest;
import com.renrelin.ApplicationController;
import com.renrelin.R;
import com.renrelin.card.TopupTransaction;
import com.renrelin.holder.BaseHolder;
import com.renrelin.util.DateFormatter;
import com.renrelin.util.NumberFormatter;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class TransactionHolder extends BaseHolder {

    private TextView amount, time, message, responseDesc, transactionId, referenceNumber;
    private ImageView icon;
    private ApplicationController app;

    /**
     * The application context must be an ApplicationController, or this cast throws. The app is
     * kept for its request queue in loadIcon.
     */
    public TransactionHolder(Context context) {
        setContext(context);
        app = (ApplicationController) context.getApplicationContext();
        app.getResources();
    }

    public void inflate(ViewGroup parent, LayoutInflater inflater) {
        View itemView = inflater.inflate(R.layout.deposit_transaction_item_2, parent, false);
        amount = itemView.findViewById(R.id.amount);
        icon = itemView.findViewById(R.id.img_icon);
        transactionId = itemView.findViewById(R.id.txt_id);
        referenceNumber = itemView.findViewById(R.id.txt_reference_number);
        message = itemView.findViewById(R.id.txt_msg);
        time = itemView.findViewById(R.id.time);
        responseDesc = itemView.findViewById(R.id.txt_response_desc);
        itemView.setTag(this);
        setView(itemView);
    }

    @Override
    public void bind(Object object) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("dd/MM HH:mm");
        ApplicationController.getInstance().getAccount();
        DecimalFormat formatter = new DecimalFormat("###,###");
        TopupTransaction item = (TopupTransaction) object;
        message.setText(item.getMessage());

        // A response description that is the literal text "null" is shown as blank. These getters
        // are called with no null check, so they must not return null.
        responseDesc.setText(item.getResponseDesc().equals("null") ? "" : item.getResponseDesc());

        transactionId.setText("Mã giao dịch: " + item.getTransactionId());

        // An empty reference leaves the label alone, for example "GD.NH:" with nothing after it.
        String refNumber = item.getReferenceNumber().equals("") ? "" : item.getReferenceNumber();
        referenceNumber.setText("GD.NH:" + refNumber);
        time.setText(DateFormatter.formatTime(item.getTime()));
        // With no transaction type, the icon and the amount are cleared, so a reused row does not
        // keep what it showed before.
        if (item.getTransType() != null) {
            // The type string picks which icon URL getter of the item to load. Matching is exact
            // and case-sensitive, and the first equal branch wins.
            if (item.getTransType().equals("TOPUP")) {
                loadIcon(item.getTopupIcon());
            } else if (item.getTransType().equals("TOPUP_CARD")) {
                loadIcon(item.getTopupCardIcon());
            } else if (item.getTransType().equals("NAP_NHANH")) {
                loadIcon(item.getNapNhanhIcon());
            } else if (item.getTransType().equals("NAP_VAO_KM")) {
                loadIcon(item.getNapVaoKmIcon());
            } else if (item.getTransType().equals("NAP_CHAM")) {
                loadIcon(item.getNapChamIcon());
            } else if (item.getTransType().equals("KM_5K")) {
                loadIcon(item.getKm5kIcon());
            } else if (item.getTransType().equals("TRANS_FROM")) {
                loadIcon(item.getTransFromIcon());
            } else if (item.getTransType().equals("TRANS_TO")) {
                loadIcon(item.getTransToIcon());
            } else if (item.getTransType().equals("KM_CTV_4K")) {
                loadIcon(item.getKmCtv4kIcon());
            } else if (item.getTransType().equals("NAP_CHAM_TRASAU")) {
                loadIcon(item.getNapChamTraSauIcon());
            } else if (item.getTransType().equals("KM_31032016_5K")) {
                loadIcon(item.getKm31032016Icon());
            } else if (item.getTransType().equals("KM_WHYPAY5K")) {
                loadIcon(item.getKmWhypay5kIcon());
            } else if (item.getTransType().equals("KM_WPREF3K")) {
                loadIcon(item.getKmWpref3kIcon());
            } else if (item.getTransType().equals("TTDIEN")) {
                loadIcon(item.getElectricityIcon());
            } else if (item.getTransType().equals("TTNUOC")) {
                loadIcon(item.getWaterIcon());
            } else if (item.getTransType().equals("PAYBILL")) {
                loadIcon(item.getPayBillIcon());
            } else if (item.getTransType().equals("TT_INTERNET")) {
                loadIcon(item.getInternetIcon());
            } else if (item.getTransType().equals("KM_INTERNET_VT")) {
                loadIcon(item.getKmInternetVtIcon());
            } else if (item.getTransType().equals("LIXI")) {
                loadIcon(item.getLixiIcon());
            } else if (item.getTransType().equals("TRANSFER")) {
                loadIcon(item.getTransferIcon());
            } else if (item.getTransType().equals("VEXERE")) {
                loadIcon(item.getVexereIcon());
            } else if (item.getTransType().equals("CASH_OUT_BANK")) {
                loadIcon(item.getCashOutBankIcon());
            } else if (item.getTransType().equals("FLIGHT")) {
                loadIcon(item.getFlightIcon());
            } else if (item.getTransType().equals("HOTEL")) {
                loadIcon(item.getHotelIcon());
            } else if (item.getTransType().equals("DEFAULT")) {
                // DEFAULT, COMMISSION and any type not listed share the default icon. MONEY_SEND
                // and WITHDRAW reuse the cash-out-bank icon, and MONEY_RECEIVE reuses the transfer
                // icon.
                loadIcon(item.getDefaultIcon());
            } else if (item.getTransType().equals("COMMISSION")) {
                loadIcon(item.getDefaultIcon());
            } else if (item.getTransType().equals("MONEY_SEND")) {
                loadIcon(item.getCashOutBankIcon());
            } else if (item.getTransType().equals("MONEY_RECEIVE")) {
                loadIcon(item.getTransferIcon());
            } else if (item.getTransType().equals("WITHDRAW")) {
                loadIcon(item.getCashOutBankIcon());
            } else {
                loadIcon(item.getDefaultIcon());
            }
            // Zero and positive amounts get a leading "+" and the accent colour; for example,
            // 15000 shows as "+" followed by formatInt(15000). Negative amounts are shown as
            // formatInt gives them, in the red colour. The colour is set on every bind because a
            // reused row keeps the old one.
            if (item.getAmount2() >= 0) {
                amount.setText("+" + NumberFormatter.formatInt(item.getAmount2()));
                amount.setTextColor(getContext().getResources().getColor(R.color.colorAccent));
            } else {
                amount.setText(NumberFormatter.formatInt(item.getAmount2()));
                amount.setTextColor(getContext().getResources().getColor(R.color.red_btn_bg_color));
            }
        } else {
            // Clearing the tag makes any pending loadIcon response for this row's earlier URL fail
            // its tag check, so a late image cannot appear on this row.
            icon.setTag(null);
            icon.setImageDrawable(null);
            amount.setText("");
        }
    }

    /**
     * All calls use the app's Volley request queue. Max width and height of 0, 0 mean the bitmap
     * is not scaled down. The bitmap is set only if the row still waits for this URL. On error
     * the icon is cleared, if the row still waits for this URL.
     */
    private void loadIcon(final String url) {
        // The tag is set before the request is queued, so the callbacks, which run later, can
        // check whether the row still wants this URL.
        icon.setTag(url);
        app.getRequestQueue().add(new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // The tag is compared by reference, so only this exact String object
                        // passed to loadIcon matches. A rebind with another URL, or with an equal
                        // but separate String, makes the response be ignored.
                        if (icon.getTag() == url) {
                            icon.setImageBitmap(bitmap);
                        }
                    }
                }, 0, 0, ImageView.ScaleType.CENTER_CROP, null,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (icon.getTag() == url) {
                            icon.setImageDrawable(null);
                        }
                    }
                }));
    }
}
