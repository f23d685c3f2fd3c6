/*
 * Shared retry limit of 2; public and non-final, so any code can reassign it.
 */
package com.renrelin.transfer_money;

public class TransferConstants {
    public static int MAX_RETRIES =2;
}
