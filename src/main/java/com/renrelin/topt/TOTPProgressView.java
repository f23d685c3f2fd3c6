/*
 * Draws a gray ring arc whose sweep follows the percent set through setProgress, redrawing after
 * each change.
 */
package com.renrelin.topt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring showing how much of the current TOTP period has passed, as a percent from 0 to 100.
 */
public class TOTPProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;

    public TOTPProgressView(Context context) {
        this(context, null);
    }

    public TOTPProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GRAY);
    }

    public void setProgress(int progress) {
        // Clamps the value, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the shorter side but never under 2 px; for a 100×60 view it is
        // 6.
        float stroke = Math.max(2f, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        // Shrinking by the stroke keeps the half-stroke on each edge inside the view; with 100×60
        // the size is 54, with left 23 and top 3.
        float size = Math.min(getWidth(), getHeight()) - stroke;
        float left = (getWidth() - size) / 2f;
        float top = (getHeight() - size) / 2f;
        bounds.set(left, top, left + size, top + size);
        // Starts at 12 o'clock (-90°) and sweeps clockwise, so a progress of 25 draws 90°.
        canvas.drawArc(bounds, -90f, 360f * progress / 100f, false, paint);
    }
}
