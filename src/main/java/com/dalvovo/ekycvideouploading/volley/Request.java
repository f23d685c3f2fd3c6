package com.dalvovo.ekycvideouploading.volley;

import com.dalvovo.ekycvideouploading.volley.error.AuthFailureError;
import com.dalvovo.ekycvideouploading.volley.error.NetworkError;
import com.dalvovo.ekycvideouploading.volley.error.NoConnectionError;
import com.dalvovo.ekycvideouploading.volley.error.ServerError;
import com.dalvovo.ekycvideouploading.volley.error.TimeoutError;
import com.dalvovo.ekycvideouploading.volley.error.VolleyError;

/**
 * Base of the module's requests. It runs on the served Volley queue; replies are parsed through
 * the module's NetworkResponse/Response types and errors reach the ErrorListener as the module's
 * error types: 401/403 as AuthFailureError, 5xx as ServerError, any other 4xx as a plain
 * VolleyError that carries the reply, and the connection failures as NetworkError,
 * NoConnectionError or TimeoutError.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

    public Request(int method, String url, final Response.ErrorListener listener) {
        super(method, url, listener == null ? null : error -> listener.onErrorResponse(toModuleError(error)));
        setRetryPolicy(new DefaultRetryPolicy());
    }

    /**
     * Parses the reply of the served network layer through the module's parser.
     */
    @Override
    protected final com.android.volley.Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        Response<T> parsed = parseNetworkResponse(new NetworkResponse(response));
        if (parsed.isSuccess()) {
            return com.android.volley.Response.success(parsed.result, parsed.cacheEntry);
        }
        return com.android.volley.Response.error(parsed.error);
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    public RetryPolicy getRetryPolicy() {
        com.android.volley.RetryPolicy policy = super.getRetryPolicy();
        if (policy instanceof RetryPolicy) {
            return (RetryPolicy) policy;
        }
        return new DefaultRetryPolicy(policy.getCurrentTimeout(), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    static VolleyError toModuleError(com.android.volley.VolleyError error) {
        if (error instanceof VolleyError) {
            return (VolleyError) error;
        }
        VolleyError moduleError;
        if (error instanceof com.android.volley.NoConnectionError) {
            moduleError = new NoConnectionError(error.getCause());
        } else if (error instanceof com.android.volley.NetworkError) {
            moduleError = error.networkResponse != null ? new NetworkError(error.networkResponse) : new NetworkError(error.getCause());
        } else if (error instanceof com.android.volley.TimeoutError) {
            moduleError = new TimeoutError();
        } else if (error instanceof com.android.volley.AuthFailureError) {
            moduleError = new AuthFailureError(error.networkResponse);
        } else if (error instanceof com.android.volley.ClientError) {
            moduleError = new VolleyError(error.networkResponse);
        } else if (error instanceof com.android.volley.ServerError) {
            moduleError = new ServerError(error.networkResponse);
        } else if (error.networkResponse != null) {
            moduleError = new VolleyError(error.networkResponse);
        } else {
            moduleError = new VolleyError(error.getMessage(), error.getCause() != null ? error.getCause() : error);
        }
        return moduleError;
    }
}
