/*
 * Base class for charge rules; toString gives the runtime class's simple name, for example
 * "CallPlan".
 */
package com.renrelin.charge.custom;

public class ChargeBase {

    @Override
    public String toString() {
        return getClass().getSimpleName().toString();
    }
}
