package com.facebook.imagepipeline.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Fresco's ImagePipeline. res:/ URIs are read from the app's resources (animated
 * images through ImageDecoder where the platform has it); file:// and content:// images are
 * decoded with BitmapFactory and kept in a memory cache until evicted.
 */
public class ImagePipeline {
    private final Map<Uri, Bitmap> bitmapCache = new HashMap<>();
    private Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    public synchronized void evictFromCache(Uri uri) {
        bitmapCache.remove(uri);
    }

    public synchronized void clearCaches() {
        bitmapCache.clear();
    }

    /**
     * Returns the image at uri, or null when it cannot be read.
     */
    public synchronized Drawable load(Context viewContext, Uri uri) {
        Context ctx = viewContext != null ? viewContext : context;
        if ("res".equals(uri.getScheme())) {
            int resourceId;
            try {
                resourceId = Integer.parseInt(uri.getLastPathSegment());
            } catch (NumberFormatException | NullPointerException e) {
                return null;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                try {
                    return ImageDecoder.decodeDrawable(ImageDecoder.createSource(ctx.getResources(), resourceId));
                } catch (IOException | RuntimeException ignored) {
                    // falls back to the plain resource drawable
                }
            }
            return ContextCompat.getDrawable(ctx, resourceId);
        }
        Bitmap bitmap = bitmapCache.get(uri);
        if (bitmap == null) {
            if ("file".equals(uri.getScheme()) || uri.getScheme() == null) {
                bitmap = BitmapFactory.decodeFile(uri.getPath());
            } else {
                try (InputStream in = ctx.getContentResolver().openInputStream(uri)) {
                    bitmap = in == null ? null : BitmapFactory.decodeStream(in);
                } catch (IOException | RuntimeException e) {
                    bitmap = null;
                }
            }
            if (bitmap == null) {
                return null;
            }
            bitmapCache.put(uri, bitmap);
        }
        return new BitmapDrawable(ctx.getResources(), bitmap);
    }
}
