/*
 * Camera preview view that decodes barcodes from preview frames with ZXing. In portrait each frame
 * is rotated first; then it is cropped to the framing rectangle into a luminance source and
 * decoded, with a second try on the inverted image. A decoded result is handed to the registered
 * ResultHandler on the main thread once per setResultHandler call, after which the handler is
 * cleared and the preview stopped. When nothing decodes, the one-shot preview callback is armed
 * again for the next frame. The reader's format hints come from setFormats, or from ALL_FORMATS
 * when none were set.
 */
package com.renrelin.verify_account.ui.main;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import me.dm7.barcodescanner.core.BarcodeScannerView;
import me.dm7.barcodescanner.core.DisplayUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ZXingScannerView extends BarcodeScannerView {

    public interface ResultHandler {
        public void handleResult(Result rawResult);
    }

    /**
     * The 17 formats added in the static block; getFormats returns this list whenever no list was
     * set or null was set.
     */
    public static final List<BarcodeFormat> ALL_FORMATS = new ArrayList<>();
    static {
        ALL_FORMATS.add(BarcodeFormat.AZTEC);
        ALL_FORMATS.add(BarcodeFormat.CODABAR);
        ALL_FORMATS.add(BarcodeFormat.CODE_39);
        ALL_FORMATS.add(BarcodeFormat.CODE_93);
        ALL_FORMATS.add(BarcodeFormat.CODE_128);
        ALL_FORMATS.add(BarcodeFormat.DATA_MATRIX);
        ALL_FORMATS.add(BarcodeFormat.EAN_8);
        ALL_FORMATS.add(BarcodeFormat.EAN_13);
        ALL_FORMATS.add(BarcodeFormat.ITF);
        ALL_FORMATS.add(BarcodeFormat.MAXICODE);
        ALL_FORMATS.add(BarcodeFormat.PDF_417);
        ALL_FORMATS.add(BarcodeFormat.QR_CODE);
        ALL_FORMATS.add(BarcodeFormat.RSS_14);
        ALL_FORMATS.add(BarcodeFormat.RSS_EXPANDED);
        ALL_FORMATS.add(BarcodeFormat.UPC_A);
        ALL_FORMATS.add(BarcodeFormat.UPC_E);
        ALL_FORMATS.add(BarcodeFormat.UPC_EAN_EXTENSION);
    }

    private MultiFormatReader reader;
    private List<BarcodeFormat> formats;
    private ResultHandler resultHandler;

    public ZXingScannerView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initReader();
    }

    private void initReader() {
        Map<DecodeHintType, Object> hintMap = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // POSSIBLE_FORMATS limits the reader to these formats. A new list needs a new reader,
        // which is why setFormats calls initReader.
        hintMap.put(DecodeHintType.POSSIBLE_FORMATS, getFormats());
        reader = new MultiFormatReader();
        reader.setHints(hintMap);
    }

    public Collection<BarcodeFormat> getFormats() {
        if(formats == null) {
            return ALL_FORMATS;
        }
        return formats;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Without a handler the frame is dropped, and the one-shot callback is not armed again.
        if(resultHandler == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            int width = size.width;
            int height = size.height;
            if(DisplayUtils.getScreenOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT) {
                int rotationCount = getRotationCount();
                // An odd rotation count means a quarter or three-quarter turn, so width and height
                // swap: a 1280x720 preview becomes 720x1280 to match the rotated bytes.
                if(rotationCount == 1 || rotationCount == 3) {
                    int tmp = width;
                    width = height;
                    height = tmp;
                }
                data = getRotatedData(data, camera);
            }
            Result rawResult = null;
            LuminanceSource source = createLuminanceSource(data, width, height);
            if (source != null) {
                BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
                try {
                    // The decode errors caught here just leave rawResult null. reset clears the
                    // reader's state after each attempt, so the inverted try and the next frame
                    // start fresh.
                    rawResult = reader.decodeWithState(bitmap);
                } catch (ReaderException re) {
                    // continue
                } catch (NullPointerException npe) {

                } catch (ArrayIndexOutOfBoundsException aoe) {

                } finally {
                    reader.reset();
                }

                if (rawResult == null) {
					/* try again */
                    LuminanceSource invert = source.invert();
                    BinaryBitmap invertBitmap = new BinaryBitmap(new HybridBinarizer(invert));
                    try {
                        rawResult = reader.decodeWithState(invertBitmap);
                    } catch (NotFoundException re) {
                        // continue
                    } finally {
                        reader.reset();
                    }
                }
            }

            final Result finalRawResult = rawResult;
            if(finalRawResult != null) {
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The handler is taken and cleared before the preview stops, so a later
                        // post or frame finds null, and only the first result is delivered.
                        ResultHandler tmpResultHandler = resultHandler;
                        resultHandler = null;
                        stopCameraPreview();
                        if(tmpResultHandler != null) {
                            tmpResultHandler.handleResult(finalRawResult);
                        }
                    }
                });
            } else {
                // A one-shot callback fires once, so registering it again keeps scanning frame by
                // frame.
                camera.setOneShotPreviewCallback(this);
            }

        } catch(RuntimeException e) {
            // camera errors are ignored
            e.toString();
        }
    }

    /**
     * Replaces the format list and rebuilds the reader; null restores ALL_FORMATS.
     */
    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
        initReader();
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public PlanarYUVLuminanceSource createLuminanceSource(byte[] data, int width, int height) {
        // The framing rectangle in preview coordinates comes from the base class; without one, no
        // source is made and the frame counts as undecoded.
        Rect rect = getFramingRectInPreview(width, height);
        if (rect == null) {
            return null;
        }
        // returns null when the source can't be built
        PlanarYUVLuminanceSource source = null;

        try {
            // Crops the luminance data to the rectangle with no horizontal flip. If the rectangle
            // does not fit inside width by height, the constructor throws and null is returned.
            source = new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                    rect.width(), rect.height(), false);
        } catch (Exception e) {

        }
        return source;
    }
}
