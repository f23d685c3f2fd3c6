package com.dalvovo.ekycvideouploading.volley;

import com.android.volley.Cache;
import com.dalvovo.ekycvideouploading.volley.error.VolleyError;

/**
 * The parsed result of a request (or the error that replaced it), and the callbacks a request
 * reports to.
 */
public class Response<T> {

    /** Receives the parsed reply. */
    public interface Listener<T> {
        void onResponse(T response);
    }

    /** Receives the error when the request fails. */
    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /** Receives upload progress: bytes written so far out of the whole body. */
    public interface ProgressListener {
        void onProgress(long transferredBytes, long totalSize);
    }

    public final T result;

    public final Cache.Entry cacheEntry;

    public final VolleyError error;

    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<>(result, cacheEntry);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
