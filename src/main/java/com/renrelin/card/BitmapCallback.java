/*
 * Callback contract that receives a Bitmap once it is ready for use.
 */
package com.renrelin.card;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
}
