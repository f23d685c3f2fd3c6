/*
 * Frames its first child: after the children draw, it paints a background colour over everything
 * outside that child, then eight bars forming an L-shaped bracket at each child corner. Bar size
 * comes from the border offset and width attributes, which default to 2dp and 35dp, and both
 * colours are colour resource ids. The child reference and both paints are set on the first draw
 * and then reused.
 */
package com.brarador.qr.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.brarador.qr.ColorRes;
import com.brarador.qr.ResourceIds;

public class WrapQrLayout extends RelativeLayout {
    /**
     * Half the thickness of each bracket bar, and how far the bar reaches past the child's edge,
     * in pixels.
     */
    float borderOffset;
    /**
     * Length of each bracket arm, measured inward from the child's corner, in pixels.
     */
    float borderWidth;
    Paint backgroundPaint;
    Paint borderPaint;
    /**
     * Colour resource ids, not colour values; they are resolved with getColor when the paints are
     * built.
     */
    private int borderColor;
    private int backgroundColor;
    View childView;

    public WrapQrLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public WrapQrLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
    }


    private void readAttributes(AttributeSet attrs) {
        try {
            TypedArray styledAttributes = getContext().obtainStyledAttributes(attrs, ResourceIds.WrapQrLayout);
            // Defaults pass through dpToPx, so on a 480 dpi screen the offset is 6px and the width
            // is 105px.
            borderOffset = styledAttributes.getDimension(ResourceIds.WrapQrLayout_qr_border_offset, dpToPx(getContext(), 2));
            borderWidth = styledAttributes.getDimension(ResourceIds.WrapQrLayout_qr_border_width, dpToPx(getContext(), 35));
            borderColor = styledAttributes.getResourceId(ResourceIds.WrapQrLayout_qr_color_border, ColorRes.qr_border_default);
            backgroundColor = styledAttributes.getResourceId(ResourceIds.WrapQrLayout_qr_color_background, ColorRes.qr_background_default);
            styledAttributes.recycle();
        } catch (Exception e) {
        }


    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Children draw first so that the background and brackets paint over them.
        super.dispatchDraw(canvas); //gets child drawn first
        // The first child is cached on the first draw; a child added, removed or reordered later
        // is not picked up.
        if (null == childView) {
            childView = getChildAt(0);
        }
        if (null != childView) {
            if (null == backgroundPaint) {
                backgroundPaint = new Paint();
                backgroundPaint.setAntiAlias(true);
                backgroundPaint.setStyle(Paint.Style.FILL);
                backgroundPaint.setColor(getContext().getResources().getColor(backgroundColor));
            }
            if (null == borderPaint) {
                borderPaint = new Paint();
                borderPaint.setAntiAlias(true);
                borderPaint.setStyle(Paint.Style.FILL);
                borderPaint.setColor(getResources().getColor(borderColor));
            }

            // The top, left, right and bottom strips together cover the layout except the child's
            // rectangle.
            canvas.drawRect(0, 0, getWidth(), childView.getTop(), backgroundPaint);
            canvas.drawRect(0, childView.getTop(), childView.getLeft(), childView.getBottom(), backgroundPaint);
            canvas.drawRect(childView.getRight(), childView.getTop(), getWidth(), childView.getBottom(), backgroundPaint);
            canvas.drawRect(0, childView.getBottom(), getWidth(), getHeight(), backgroundPaint);

            // Each bar is 2 * borderOffset thick, centred on a child edge, and runs from
            // borderOffset outside the corner to borderWidth inside it. With child left and top at
            // 100, offset 6 and width 105, this top-left horizontal bar spans (94,94) to
            // (205,106). The next call is the bottom-left horizontal arm, then come four vertical
            // arms, then the two right horizontal arms.
            canvas.drawRect(childView.getLeft() - borderOffset, childView.getTop() - borderOffset, childView.getLeft() + borderWidth, childView.getTop() + borderOffset, borderPaint);
            canvas.drawRect(childView.getLeft() - borderOffset, childView.getBottom() - borderOffset, childView.getLeft() + borderWidth, childView.getBottom() + borderOffset, borderPaint);
            canvas.drawRect(childView.getLeft() - borderOffset, childView.getTop() - borderOffset, childView.getLeft() + borderOffset, childView.getTop() + borderWidth, borderPaint);
            canvas.drawRect(childView.getRight() - borderOffset, childView.getTop() - borderOffset, childView.getRight() + borderOffset, childView.getTop() + borderWidth, borderPaint);
            canvas.drawRect(childView.getLeft() - borderOffset, childView.getBottom() - borderWidth, childView.getLeft() + borderOffset, childView.getBottom() + borderOffset, borderPaint);
            canvas.drawRect(childView.getRight() - borderOffset, childView.getBottom() - borderWidth, childView.getRight() + borderOffset, childView.getBottom() + borderOffset, borderPaint);
            canvas.drawRect(childView.getRight() - borderWidth, childView.getTop() - borderOffset, childView.getRight() + borderOffset, childView.getTop() + borderOffset, borderPaint);
            canvas.drawRect(childView.getRight() - borderWidth, childView.getBottom() - borderOffset, childView.getRight() + borderOffset, childView.getBottom() + borderOffset, borderPaint);
        }
    }


    public float dpToPx(Context context, float dp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Multiplies by densityDpi / 160; the float cast keeps fractional ratios such as 1.5 at
        // 240 dpi.
        return dp * ((float) displayMetrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

}
