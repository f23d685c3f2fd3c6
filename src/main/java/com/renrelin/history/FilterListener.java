package com.renrelin.history;

/**
 * Told by SpendingAdapter when the user switches the history sort (SpendingAdapter.SORT_BY_DAY or
 * SORT_BY_CONTACT).
 */
public interface FilterListener {

    /**
     * The adapter already holds the list for this sort and has switched to it.
     */
    void setFilter(String sortMode);

    /**
     * No list is cached for this sort: the listener loads it and hands it to the adapter.
     */
    void setFilterAndReload(String sortMode);
}
