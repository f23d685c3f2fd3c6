package com.dalvovo.ekycvideouploading.volley.error;

import com.android.volley.NetworkResponse;

/**
 * The server answered with a 5xx status.
 */
public class ServerError extends VolleyError {

    public ServerError() {
        super();
    }

    public ServerError(NetworkResponse response) {
        super(response);
    }
}
