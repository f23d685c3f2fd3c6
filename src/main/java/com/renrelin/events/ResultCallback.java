/*
 * Callback that reports whether an operation succeeded, with a message when it failed.
 */
package com.renrelin.events;

public interface ResultCallback {
    void onSuccess();

    void onError(String message);
}
