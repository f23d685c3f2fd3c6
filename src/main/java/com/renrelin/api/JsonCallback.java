/*
 * Callback that receives a parsed JSON result and a close notice.
 */
package com.renrelin.api;

import org.json.JSONObject;

public interface JsonCallback {

    public boolean handleResult(JSONObject results);

    public void onClose();
}
