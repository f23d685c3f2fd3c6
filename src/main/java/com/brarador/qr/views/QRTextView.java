/*
 * Builds a text view styled from the ResourceIds.TextView attributes: an optional background, up
 * to four compound drawables and an optional selected state, all read in the constructor. Font
 * padding is then turned off for every instance. The typeface is replaced by one from
 * AmountFormatter's shared instance, picked from the inherited typeface's style. Unlike
 * QREditText, it also carries italic over.
 */
package com.brarador.qr.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brarador.qr.ResourceIds;
import com.brarador.qr.text.AmountFormatter;
import com.brarador.qr.text.DrawableLoader;

public class QRTextView extends AppCompatTextView {

    public QRTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public QRTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(final AttributeSet attrs) {
        if (null != attrs) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ResourceIds.TextView);
            // When present, the background is loaded through DrawableLoader and replaces whatever
            // background the superclass applied.
            if (typedArray.hasValue(ResourceIds.TextView_background)) {
                setBackgroundDrawable(DrawableLoader.loadDrawable(getContext(), typedArray.getResourceId(ResourceIds.TextView_background, 0)));
            }
            boolean applyCompoundDrawables = false;
            Drawable drawable_left = null;
            Drawable drawable_right = null;
            Drawable drawable_top = null;
            Drawable drawable_bottom = null;
            if (typedArray.hasValue(ResourceIds.TextView_left)) {
                drawable_left = DrawableLoader.loadDrawable(getContext(), typedArray.getResourceId(ResourceIds.TextView_left, 0));
                applyCompoundDrawables = true;
            }

            if (typedArray.hasValue(ResourceIds.TextView_top)) {
                drawable_top = DrawableLoader.loadDrawable(getContext(), typedArray.getResourceId(ResourceIds.TextView_top, 0));
                applyCompoundDrawables = true;
            }

            if (typedArray.hasValue(ResourceIds.TextView_right)) {
                drawable_right = DrawableLoader.loadDrawable(getContext(), typedArray.getResourceId(ResourceIds.TextView_right, 0));
                applyCompoundDrawables = true;
            }
            if (typedArray.hasValue(ResourceIds.TextView_bottom)) {
                drawable_bottom = DrawableLoader.loadDrawable(getContext(), typedArray.getResourceId(ResourceIds.TextView_bottom, 0));
                applyCompoundDrawables = true;
            }
            // The check attribute can only turn selection on; false or absent leaves the selected
            // state unchanged.
            if (typedArray.hasValue(ResourceIds.TextView_check)) {
                boolean isChecked = typedArray.getBoolean(ResourceIds.TextView_check, false);
                if (isChecked) setSelected(true);
            }

            // Drawables are applied only if some side was declared, so otherwise the superclass's
            // compound drawables stay; declared and null sides are set in one call.
            if (applyCompoundDrawables) {
                setCompoundDrawablesWithIntrinsicBounds(drawable_left, drawable_top, drawable_right, drawable_bottom);
            }
            typedArray.recycle();
        }
        setIncludeFontPadding(false);

        Typeface typeFaceSource = getTypeface();
        // Bold is tested before italic, so a bold italic typeface gets 2 and an italic-only one
        // gets 1. The early returns stop the default of 0 below from overwriting these, and a null
        // typeface also falls through to 0.
        if (null != typeFaceSource) {
            if (typeFaceSource.isBold()) {
                Typeface typeFace = AmountFormatter.getInstance()
                        .getTypeface(2, getContext());
                setTypeface(typeFace);
                return;
            } else if (typeFaceSource.isItalic()) {
                Typeface typeFace = AmountFormatter.getInstance()
                        .getTypeface(1, getContext());
                setTypeface(typeFace);
                return;
            }
        }
        Typeface typeFace = AmountFormatter.getInstance()
                .getTypeface(0, getContext());
        setTypeface(typeFace);
    }

}
