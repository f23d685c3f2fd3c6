package com.renrelin.standin;

/**
 * The stand-in's endpoints for the wallet's ekyc endpoints and the eKYC session API (issue 12), each working on the stand-in's stored state.
 */
class EkycApi {
    static void register(StandInServer s) {
    }
}
