package com.renrelin.standin;

/**
 * The stand-in's endpoints for transfers, cash-in, cash-out, bank links, cash-on-delivery transfer and lixi (issue 11), each working on the stand-in's stored state.
 */
class MoneyApi {
    static void register(StandInServer s) {
    }
}
