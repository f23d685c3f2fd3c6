package com.renrelin.card;

import android.view.View;

import com.renrelin.api.ApiService;

/**
 * Opens a row's cards. A request with several cards opens CardListDialog. A single card is marked
 * read on the server and shown in a popup.
 */
class CardClickListener implements View.OnClickListener
{
    CardRequestHistoryFragment.CardRequestAdapter adapter;
    CardRequestHistoryFragment fragment;
    CardRequest item;

    CardClickListener(CardRequestHistoryFragment.CardRequestAdapter adapter, CardRequestHistoryFragment fragment, CardRequest item)
    {
        this.adapter = adapter;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(final View view)
    {
        if (this.item.getQuantity() > 1)
        {
            // Stored on the fragment so onActivityResult can forward contact picks to it, in place
            // of an earlier popup. Dismissing the dialog reloads the page.
            fragment.popup = null;
            fragment.dialog = new CardListDialog(
                    fragment,
                    fragment.getActivity(),
                    fragment.rootView,
                    2,
                    this.item.getName(),
                    this.item.getQuantity(),
                    this.item.getAmount(), this.item.getPrice(),
                    new DismissRefreshListener(this));
        }
        else if (this.item.getItems().size() == 1)
        {

            final CardInfo2 item_ = this.item.getItems().get(0);

            // mark the card as read on the server
            ApiService.updateCard(
                    adapter.context,
                    item_.getId(),
                    1,
                    0,
                    new CardRedeemCallback(this, item_));

            // The popup opens immediately without waiting for the read update. CardRedeemCallback
            // redraws the row when the update returns. It takes contact picks in place of an
            // earlier card list.
            this.fragment.dialog = null;
            this.fragment.popup = new CardPopupMenu(
                    this.fragment.getActivity(),
                    view,
                    item_,
                    this.item,
                    new CardActionListener(this));
            this.fragment.popup.show();
        }
    }
}
