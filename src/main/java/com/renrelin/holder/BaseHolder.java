package com.renrelin.holder;

import android.content.Context;
import android.view.View;

/**
 * Base for hand-built row holders that own one row view and fill it from an untyped item in bind.
 */
public abstract class BaseHolder {

    private View view;
    private Context context;

    protected void setView(View view) {
        // The row view itself is made non-focusable before it is stored.
        view.setFocusable(false);
        this.view = view;
    }

    public View getView() {
        return view;
    }

    protected Context getContext() {
        return context;
    }

    protected void setContext(Context context) {
        this.context = context;
    }

    public abstract void bind(Object object);
}
