package net.sourceforge.zbar;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a ZBar decode result (net.sourceforge.zbar.Symbol), filled from a zxing result;
 * see ImageScanner. QRCODE is the only symbology the app asks for.
 */
public class Symbol {
    /** QR code symbology; 0 in ImageScanner.setConfig stands for every symbology. */
    public static final int QRCODE = 64;

    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    /** The decoded text. */
    public String getData() {
        return data;
    }

    /** The decoded text as UTF-8 bytes. */
    public byte[] getDataBytes() {
        return data == null ? new byte[0] : data.getBytes(StandardCharsets.UTF_8);
    }
}
