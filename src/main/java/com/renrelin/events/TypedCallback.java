package com.renrelin.events;

/**
 * Callback handing a result of type T, or onClose when there is none.
 */
public interface TypedCallback<T> {
    void onResult(T result);

    void onClose();
}
