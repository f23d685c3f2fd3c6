/*
 * Builds an edit text whose compound drawables and typeface come from the ResourceIds.TextView
 * attributes. Each constructor reads its AttributeSet once. Drawables named by the left, top,
 * right and bottom attributes are loaded through DrawableLoader, and then the typeface is swapped
 * for one from AmountFormatter's shared instance. With a null AttributeSet, only the typeface step
 * runs.
 */
package com.brarador.qr.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.brarador.qr.ResourceIds;
import com.brarador.qr.text.AmountFormatter;
import com.brarador.qr.text.DrawableLoader;

public class QREditText extends AppCompatEditText {

    public QREditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public QREditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(final AttributeSet attrs) {
        if (null != attrs) {
            final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ResourceIds.TextView);
            boolean applyCompoundDrawables = false;
            Drawable drawable_left = null;
            Drawable drawable_right = null;
            Drawable drawable_top = null;
            Drawable drawable_bottom = null;
            // Each side is loaded only if its attribute is present; absent sides stay null and get
            // no drawable when all four are applied together.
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

            // Setting drawables only when at least one side was declared keeps whatever the
            // superclass constructor applied when none are declared.
            if (applyCompoundDrawables) {
                setCompoundDrawablesWithIntrinsicBounds(drawable_left, drawable_top, drawable_right, drawable_bottom);
            }
            // The TypedArray is recycled only after its last read.
            typedArray.recycle();

        }

        Typeface oldTypeFace = getTypeface();
        // Only boldness carries over: a bold typeface maps to 2, and anything else, including
        // italic or null, maps to 0.
        boolean isBold = oldTypeFace != null && oldTypeFace.isBold();
        Typeface newTypeFace = AmountFormatter.getInstance()
                .getTypeface(isBold ? 2 : 0, getContext());
        setTypeface(newTypeFace);
    }


}
