package com.brarador.qr;

import com.renrelin.R;

/**
 * Styleable attribute arrays of the module's views (declared in res/values/qr.xml) and the index
 * of each attribute in its array, read through the app's generated R.
 */
public final class ResourceIds {
    /** Attributes of QRTextView and QREditText: background, compound drawables and check. */
    public static final int[] TextView = R.styleable.TextView;

    public static final int TextView_background = R.styleable.TextView_background;

    public static final int TextView_bottom = R.styleable.TextView_bottom;

    public static final int TextView_check = R.styleable.TextView_check;

    public static final int TextView_left = R.styleable.TextView_left;

    public static final int TextView_right = R.styleable.TextView_right;

    public static final int TextView_top = R.styleable.TextView_top;

    /** Attributes of WrapQrLayout: bracket size and the border and background colours. */
    public static final int[] WrapQrLayout = R.styleable.WrapQrLayout;

    public static final int WrapQrLayout_qr_border_offset = R.styleable.WrapQrLayout_qr_border_offset;

    public static final int WrapQrLayout_qr_border_width = R.styleable.WrapQrLayout_qr_border_width;

    public static final int WrapQrLayout_qr_color_background = R.styleable.WrapQrLayout_qr_color_background;

    public static final int WrapQrLayout_qr_color_border = R.styleable.WrapQrLayout_qr_color_border;

    private ResourceIds() {
    }
}
