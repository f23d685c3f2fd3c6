package com.renrelin.standin;

/**
 * The stand-in's endpoints for the carrier portal API, apiv2.php (issue 7), each working on the stand-in's stored state.
 */
class PortalApi {
    static void register(StandInServer s) {
    }
}
