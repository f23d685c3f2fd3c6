/*
 * Replaces the button's typeface with one from AmountFormatter's shared instance, chosen once at
 * construction from whether the inherited typeface is bold.
 */
package com.brarador.qr.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.brarador.qr.text.AmountFormatter;

public class QRButton extends AppCompatButton {


    public QRButton(Context context) {
        super(context);
        applyTypeface();
    }

    public QRButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface();
    }

    public QRButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTypeface();
    }

    /**
     * Passes 2 when the current typeface is bold, and 0 when it is not bold or is null.
     */
    private void applyTypeface() {
        Typeface old = getTypeface();
        boolean bold = old != null && old.isBold();
        Typeface typeFace = AmountFormatter.getInstance().getTypeface(
                bold ? 2 : 0
                , getContext());
        setTypeface(typeFace);
    }
}
