/*
 * Contract with two argument-less hooks, onReset and onRefresh.
 */
package com.renrelin.card;

public interface RefreshListener {

    void onReset();

    void onRefresh();

}
