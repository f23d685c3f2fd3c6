/*
 * Receives a single long count through one callback method.
 */
package com.renrelin;

public interface CountListener {
    void onCount(long count);
}
