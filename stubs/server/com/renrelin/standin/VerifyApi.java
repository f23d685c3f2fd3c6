package com.renrelin.standin;

/**
 * The stand-in's endpoints for account verification and wallet opening (issue 13), each working on the stand-in's stored state.
 */
class VerifyApi {
    static void register(StandInServer s) {
    }
}
