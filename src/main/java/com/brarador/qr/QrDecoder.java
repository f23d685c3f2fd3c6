/*
 * Decodes QR codes from bitmaps with the ZBar scanner and loads bitmaps from content URIs. One
 * shared instance holds a scanner enabled for QR only. loadBitmap turns an image URI into a
 * Bitmap; decode downsizes it, copies its pixels into a ZBar image, converts that to grayscale and
 * returns the first non-empty symbol text. Failure paths return null instead of throwing.
 */
package com.brarador.qr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.FileDescriptor;
import java.io.InputStream;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class QrDecoder {
    private ImageScanner scanner = null;

    private static QrDecoder instance;

    /**
     * Creates the shared instance on the first call; the context passed on later calls is ignored.
     */
    public static QrDecoder getInstance(Context context) {
        if (instance == null) {
            instance = new QrDecoder(context);
        }
        return instance;
    }

    private QrDecoder(Context context) {
        configureScanner(context);
    }

    private void configureScanner(Context context) {
        scanner = new ImageScanner();
        // Sets ZBar's scan density to 3 on each axis, so it samples every third column and row.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        // disable all symbologies, then enable QR codes only
        scanner.setConfig(0, Config.ENABLE, 0);
        scanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
    }

    public String decode(Bitmap baseBitmap) {
        String data = null;
        try {
            // Width is capped at 1360 and height is scaled with integer division to keep the
            // aspect ratio, so 2720x2001 becomes 1360x1000.
            int width = baseBitmap.getWidth() > 1360 ? 1360 : baseBitmap.getWidth();
            int height = baseBitmap.getHeight() * width / baseBitmap.getWidth();
            Bitmap bMap = this.scaleBitmap(baseBitmap, width, height);
            int[] pixels;
            // Sizing by bytes instead of pixels still gives at least width*height slots, since
            // every bitmap format uses at least one byte per pixel; getPixels with stride width
            // fills only the first width*height.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                pixels = new int[bMap.getRowBytes() * bMap.getHeight()];
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                pixels = new int[bMap.getByteCount()];
            } else {
                pixels = new int[bMap.getAllocationByteCount()];
            }
            bMap.getPixels(pixels, 0, width, 0, 0, width, height);
            Image barcode = new Image(width, height, "RGB4");
            barcode.setData(pixels);

            // ZBar scans grayscale Y800 data, so the packed RGB4 image is converted first, and a
            // nonzero result means at least one symbol was found.
            int result = scanner.scanImage(barcode.convert("Y800"));
            if (result != 0) {
                SymbolSet syms = scanner.getResults();
                // Symbols with empty data are skipped, and the first one with text is returned.
                for (Symbol sym : syms) {
                    data = sym.getData();
                    if (!TextUtils.isEmpty(data)) {
                        return data;
                    }
                }
            }
            return null;
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    private Bitmap loadBitmapFromUri(Uri imageUri, Context context) {
        try {
            // A URI that cannot be opened, including one that gives a null descriptor, ends in the
            // catch and yields null.
            ParcelFileDescriptor parcelFileDescriptor =
                    context.getContentResolver().openFileDescriptor(imageUri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            Bitmap image = BitmapFactory.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            return image;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public Bitmap scaleBitmap(Bitmap bitmapToScale, int newWidth, int newHeight) {
        int width = bitmapToScale.getWidth();
        int height = bitmapToScale.getHeight();
        float scaleWidth = (float) newWidth / width;
        float scaleHeight = (float) newHeight / height;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Filtering is off, so scaling samples the nearest pixel without smoothing.
        return Bitmap.createBitmap(bitmapToScale, 0, 0, width, height, matrix, false);
    }
    public Bitmap loadBitmap(Uri path, Context context) {
        String url = path.toString();
        // URIs with this content-provider prefix are read as a stream, which finally closes even
        // after the early return. Every other URI goes through a file descriptor.
        if (url.startsWith("content://com.google.android.apps.photos.content")) {
            InputStream is = null;
            try {
                is = context.getContentResolver().openInputStream(path);
                if (is != null) {
                    return BitmapFactory.decodeStream(is);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return loadBitmapFromUri(path, context);
        }
        return null;
    }
}
