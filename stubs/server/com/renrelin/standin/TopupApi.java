package com.renrelin.standin;

/**
 * The stand-in's endpoints for top-up, scratch cards and wallet history (issue 9), each working on the stand-in's stored state.
 */
class TopupApi {
    static void register(StandInServer s) {
    }
}
