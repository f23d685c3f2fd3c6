package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ZBar's scanner (net.sourceforge.zbar.ImageScanner), whose native decoder does not
 * load on the JVM. The decoding is handed to zxing's QR reader. Only the QR symbology exists here;
 * the density settings are accepted and not needed, since zxing reads the whole image.
 */
public class ImageScanner {
    private boolean qrEnabled = true;
    private SymbolSet results = new SymbolSet(Collections.<Symbol>emptyList());

    /**
     * symbol 0 applies the setting to every symbology. Only Config.ENABLE changes what is read.
     */
    public void setConfig(int symbol, int config, int value) {
        if (config == Config.ENABLE && (symbol == 0 || symbol == Symbol.QRCODE)) {
            qrEnabled = value != 0;
        }
    }

    /**
     * Scans a Y800 image (other formats are converted first) and returns the number of symbols
     * found, which getResults then holds.
     */
    public int scanImage(Image image) {
        List<Symbol> found = new ArrayList<>();
        if (qrEnabled && image.getWidth() > 0 && image.getHeight() > 0) {
            Image gray = "Y800".equals(image.getFormat()) && image.getData() != null
                    ? image : image.convert("Y800");
            byte[] data = gray.getData();
            if (data.length >= image.getWidth() * image.getHeight()) {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                        image.getWidth(), image.getHeight(), 0, 0, image.getWidth(),
                        image.getHeight(), false);
                Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
                hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
                try {
                    Result result = new QRCodeReader().decode(
                            new BinaryBitmap(new HybridBinarizer(source)), hints);
                    found.add(new Symbol(Symbol.QRCODE, result.getText()));
                } catch (ReaderException e) {
                    // nothing readable in this image
                }
            }
        }
        results = new SymbolSet(found);
        return found.size();
    }

    public SymbolSet getResults() {
        return results;
    }
}
