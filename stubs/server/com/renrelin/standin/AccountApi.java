package com.renrelin.standin;

/**
 * The stand-in's endpoints for user security, two-step verification and TOTP (issue 8), each working on the stand-in's stored state.
 */
class AccountApi {
    static void register(StandInServer s) {
    }
}
