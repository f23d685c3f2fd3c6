package com.renrelin.api;

import org.json.JSONObject;

/**
 * Result of an ApiClient call: onSuccess gets the parsed reply, onFailure a connection or server
 * error with no payload.
 */
public interface ApiCallback {

    void onFailure();

    boolean onSuccess(JSONObject response);
}
