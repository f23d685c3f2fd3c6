package com.renrelin.events;

/**
 * Declares no methods; it only gives a callback the type T.
 */
public interface TypedCallback<T> {
}
