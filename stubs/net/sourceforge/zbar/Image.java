package net.sourceforge.zbar;

/**
 * Stand-in for ZBar's image holder (net.sourceforge.zbar.Image). Two formats are handled:
 * "Y800", 8-bit luminance in a byte[] whose first width * height bytes are read (a camera NV21
 * frame qualifies), and "RGB4", packed ARGB pixels in an int[] as Bitmap.getPixels gives them.
 * convert("Y800") turns either into luminance.
 */
public class Image {
    private final int width;
    private final int height;
    private final String format;
    private byte[] bytes;
    private int[] pixels;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getFormat() {
        return format;
    }

    public void setData(byte[] data) {
        this.bytes = data;
        this.pixels = null;
    }

    public void setData(int[] data) {
        this.pixels = data;
        this.bytes = null;
    }

    public byte[] getData() {
        return bytes;
    }

    /**
     * Returns a new image in the given format; only "Y800" is a target. RGB4 pixels are weighted
     * 299/587/114 into one luminance byte each.
     */
    public Image convert(String targetFormat) {
        if (!"Y800".equals(targetFormat)) {
            throw new IllegalArgumentException("unsupported image format " + targetFormat);
        }
        Image out = new Image(width, height, "Y800");
        int count = width * height;
        byte[] luminance = new byte[count];
        if (pixels != null) {
            for (int i = 0; i < count && i < pixels.length; i++) {
                int p = pixels[i];
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;
                luminance[i] = (byte) ((r * 299 + g * 587 + b * 114) / 1000);
            }
        } else if (bytes != null) {
            System.arraycopy(bytes, 0, luminance, 0, Math.min(count, bytes.length));
        }
        out.setData(luminance);
        return out;
    }
}
