/*
 * Serializable holder for a cash-out amount, passed between screens as an argument or intent
 * extra; minAmount has no setter, so it stays 0.
 */
package com.renrelin.cashout;

import java.io.Serializable;

public class CashOutAmount implements Serializable {
    private long minAmount = 0;
    private long amount;

    public long getMinAmount() {
        return minAmount;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }
}
