package com.renrelin.standin;

/**
 * The stand-in's endpoints for deposits, bills, vouchers and phone top-up (issue 10), each working on the stand-in's stored state.
 */
class DepositBillApi {
    static void register(StandInServer s) {
    }
}
