/*
 * Declares a single callback, onDone, which takes no arguments and returns nothing.
 */
package com.renrelin;

public interface OnDoneCallback {
    void onDone();
}
