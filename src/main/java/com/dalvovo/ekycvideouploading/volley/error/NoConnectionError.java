package com.dalvovo.ekycvideouploading.volley.error;

/**
 * No connection to the server could be made.
 */
public class NoConnectionError extends NetworkError {

    public NoConnectionError() {
        super();
    }

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
