package com.dalvovo.ekycvideouploading.volley.error;

import com.android.volley.NetworkResponse;

/**
 * A failed request; networkResponse holds the server's reply when there was one.
 */
public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError() {
        super();
    }

    public VolleyError(NetworkResponse response) {
        super(response);
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(String message, Throwable cause) {
        super(message, cause);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
