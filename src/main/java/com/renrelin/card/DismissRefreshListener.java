/*
 * When the card list dialog opened for a multi-card request is dismissed, reloads the history
 * fragment's current page.
 */
package com.renrelin.card;

class DismissRefreshListener implements CardListDialog.DismissListener
{
    CardClickListener clickListener;
    DismissRefreshListener(CardClickListener clickListener)
    {
        this.clickListener = clickListener;
    }

    @Override
    public void onDismiss() {
        clickListener.fragment.loadPage(clickListener.fragment.page);
    }
}
