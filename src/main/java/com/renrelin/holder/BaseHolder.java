/*
 * Base for row holders that build their own row: inflate creates the view and stores it through
 * setView, then bind fills it from one data object.
 */
package com.renrelin.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseHolder {

    private View view;
    private Context context;

    /**
     * The row view is made non-focusable before it is kept, and getView returns null until this
     * has run.
     */
    protected void setView(View view) {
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

    /** Builds the row view under parent and keeps it (setView). */
    public abstract void inflate(ViewGroup parent, LayoutInflater inflater);

    public abstract void bind(Object object);
}
