/*
 * A ContextWrapper with no overrides, so every call goes to the wrapped base context.
 */
package com.renrelin;

import android.content.Context;
import android.content.ContextWrapper;

public class WrappedContext extends ContextWrapper {
    public WrappedContext(Context base) {
        super(base);
    }
}
