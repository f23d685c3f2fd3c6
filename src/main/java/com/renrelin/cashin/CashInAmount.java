/*
 * Serializable holder for a single long cash-in amount value.
 */
package com.renrelin.cashin;

import java.io.Serializable;

public class CashInAmount implements Serializable {
    private long value;

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
