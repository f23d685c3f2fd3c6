/*
 * Handles the server's reply to marking a single card read. On status 1 it flags the card and its
 * request as read and redraws the list. Any other reply, and onClose, change nothing.
 */
package com.renrelin.card;

import com.renrelin.api.JsonCallback;

import org.json.JSONObject;

class CardRedeemCallback implements JsonCallback
{

    CardClickListener clickListener;
    CardInfo2 card;

    CardRedeemCallback(CardClickListener clickListener, CardInfo2 card)
    {
        this.clickListener = clickListener;
        this.card = card;
    }

    @Override
    public boolean handleResult(JSONObject json)
    {
        if (json.optInt("status") == 1) {
            this.card.setRead(1);
            clickListener.item.confirmed = true;
            clickListener.fragment.adapter.notifyDataSetChanged();
        }

        return false;
    }

    @Override
    public void onClose()
    {

    }

}
