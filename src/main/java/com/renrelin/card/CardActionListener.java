/*
 * Passes a card popup's events back to the list that opened it: a refresh redraws the rows, and a
 * reset reloads page one.
 */
package com.renrelin.card;

class CardActionListener implements RefreshListener
{
    CardClickListener clickListener;

    CardActionListener(CardClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void onRefresh()
    {
        this.clickListener.adapter.notifyDataSetChanged();
    }

    @Override
    public void onReset()
    {
        this.clickListener.fragment.loadPage(1);
    }
}
