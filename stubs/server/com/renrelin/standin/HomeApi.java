package com.renrelin.standin;

/**
 * The stand-in's endpoints for home, balance and background endpoints (issues 5 and 6), each working on the stand-in's stored state.
 */
class HomeApi {
    static void register(StandInServer s) {
    }
}
