package com.dalvovo.ekycvideouploading.volley.error;

/**
 * The server did not answer within the request's timeout.
 */
public class TimeoutError extends VolleyError {

    public TimeoutError() {
        super();
    }
}
