package com.brarador.qr;

import com.renrelin.R;

/**
 * Drawable resources of the payment list (the collapse arrow of a row), read through the app's
 * generated R.
 */
public final class DrawableIds {
    public static final int down_default = R.drawable.down_default;

    public static final int up_default = R.drawable.up_default;

    private DrawableIds() {
    }
}
