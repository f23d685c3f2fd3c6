package com.renrelin.transfer_money;

/**
 * How the receiver gets a cash transfer, as stored in Transfer_item.quantity. TransferMoneyFragment
 * sets 2 when "counter" is checked and 1 for home delivery.
 */
public class TransferType {
    public static final int TRANSFER_AT_DESK = 2;
}
