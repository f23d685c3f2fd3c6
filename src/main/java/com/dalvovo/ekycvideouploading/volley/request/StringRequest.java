/*
 * Decodes the reply body into a String and hands it to the listener; cancel() drops the listener,
 * so a cancelled request delivers nothing afterwards. Failures reach the error listener through
 * Request's mapping to module errors.
 */
package com.dalvovo.ekycvideouploading.volley.request;

import com.dalvovo.ekycvideouploading.volley.NetworkResponse;
import com.dalvovo.ekycvideouploading.volley.Request;
import com.dalvovo.ekycvideouploading.volley.Response;
import com.dalvovo.ekycvideouploading.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * A request whose reply body is handed to the listener as a string, decoded with the charset of
 * the reply's Content-Type.
 */
public class StringRequest extends Request<String> {
    /**
     * Guards listener, because cancel may run on another thread than delivery.
     */
    private final Object lock = new Object();
    private Response.Listener<String> listener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    @Override
    public void cancel() {
        super.cancel();
        synchronized (lock) {
            listener = null;
        }
    }

    @Override
    protected void deliverResponse(String response) {
        // The listener is copied under the lock and called outside it, so the callback never runs
        // while holding the lock.
        Response.Listener<String> target;
        synchronized (lock) {
            target = listener;
        }
        if (target != null) {
            target.onResponse(response);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The cache entry is derived from the reply headers.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
