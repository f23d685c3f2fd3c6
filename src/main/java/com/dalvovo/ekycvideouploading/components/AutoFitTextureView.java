/*
 * Sizes a TextureView so it keeps a chosen width-to-height ratio inside the space its parent
 * offers. setAspectRatio stores the ratio and requests a new layout, and onMeasure then shrinks
 * one side to fit it.
 */
package com.dalvovo.ekycvideouploading.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {
    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public AutoFitTextureView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * Ratio terms, not pixels. While either is 0, onMeasure ignores the ratio and takes the full
     * offered size.
     */
    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            // Keeps the full width when the ratio-correct width would not fit. For example, with
            // 1080x1920 offered and a 3:4 ratio: 1920*3/4 = 1440 > 1080, so it measures 1080 x
            // 1080*4/3 = 1440. Integer division truncates.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            } else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

    /**
     * Zero is accepted and turns ratio fitting off; only the relation between the two values
     * matters.
     */
    public void setAspectRatio(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }
}
