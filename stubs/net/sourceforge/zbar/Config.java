package net.sourceforge.zbar;

/**
 * Stand-in for the ZBar Android bindings' scanner settings (net.sourceforge.zbar.Config); the
 * real bindings need native libraries that do not load on the JVM. Only the settings the app
 * passes to ImageScanner.setConfig are here.
 */
public final class Config {
    /** Turns a symbology on (value 1) or off (value 0). */
    public static final int ENABLE = 0;
    /** Scan every n-th column. */
    public static final int X_DENSITY = 0x100;
    /** Scan every n-th row. */
    public static final int Y_DENSITY = 0x101;

    private Config() {
    }
}
