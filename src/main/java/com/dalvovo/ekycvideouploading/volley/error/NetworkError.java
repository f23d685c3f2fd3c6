package com.dalvovo.ekycvideouploading.volley.error;

import com.android.volley.NetworkResponse;

/**
 * The request could not be carried out over the network.
 */
public class NetworkError extends VolleyError {

    public NetworkError() {
        super();
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }

    public NetworkError(NetworkResponse response) {
        super(response);
    }
}
