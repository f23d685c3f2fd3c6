/*
 * Module error for a refused-credentials reply; Request.toModuleError builds it with the reply
 * attached.
 */
package com.dalvovo.ekycvideouploading.volley.error;

import com.android.volley.NetworkResponse;

/**
 * The server refused the credentials (401 or 403).
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
        super();
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
