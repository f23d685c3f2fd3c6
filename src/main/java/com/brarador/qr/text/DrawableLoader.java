package com.brarador.qr.text;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.appcompat.content.res.AppCompatResources;

public class DrawableLoader {

    /**
     * An empty {@code int[]} which can be used for drawable {@code state}
     * changes.
     */
    static final int[] EMPTY_STATE = new int[0];
    static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    static {
        new ThreadLocal<>();
        (new int[1])[0] = -android.R.attr.state_enabled;
        (new int[1])[0] = android.R.attr.state_focused;
        (new int[1])[0] = android.R.attr.state_activated;
        (new int[1])[0] = android.R.attr.state_pressed;
        (new int[1])[0] = android.R.attr.state_selected;
    }

    /**
     * Loads a {@link Drawable} from resources; returns null for id 0 or on failure.
     */
    public static Drawable loadDrawable(Context context, int id) {
        if (id == 0) return null;
        try {
            Drawable drawable = AppCompatResources.getDrawable(context, id);
            fixVectorDrawableState(drawable);
            return drawable;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The intermediate state always differs from the current one, so restoring the original makes
     * the drawable apply its state again.
     */
    private static void toggleDrawableState(final Drawable drawable) {
        final int[] state = drawable.getState();
        if (state == null || state.length == 0) {
            drawable.setState(CHECKED_STATE);
        } else {
            drawable.setState(EMPTY_STATE);
        }
        drawable.setState(state);
    }

    /**
     * On API 21, toggles the state of a <code>VectorDrawable</code> and restores it
     * so that its current state is applied again.
     */
    public static void fixVectorDrawableState(final Drawable drawable) {
        // Runs only on API 21, and only for the platform VectorDrawable class by exact name;
        // subclasses are not matched.
        if (drawable == null || Build.VERSION.SDK_INT != 21) {
            return;
        }
        final Class<?> vdcClass = drawable.getClass();
        if ("android.graphics.drawable.VectorDrawable".equals(vdcClass.getName())) {
            toggleDrawableState(drawable);
        }
    }
}
