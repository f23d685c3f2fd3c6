package com.dalvovo.ekycvideouploading.volley;

/**
 * The module's retry policy type: the served Volley policy under the module's package, so a
 * request can hand its own policy to the served queue.
 */
public interface RetryPolicy extends com.android.volley.RetryPolicy {
}
