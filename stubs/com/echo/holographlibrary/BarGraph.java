/*
 * Scales each bar to the largest value. A largest value of zero or below is taken as 1, so there
 * is no division by zero and negative values draw as flat bars at the baseline.
 */
package com.echo.holographlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Stand-in for HoloGraphLibrary (com.echo.holographlibrary, not on Maven Central): draws its bars
 * side by side, scaled to the largest value, each with its value above (the unit after it when
 * appendUnit is on, before it otherwise) and its name below.
 */
public class BarGraph extends View {

    private ArrayList<Bar> bars = new ArrayList<Bar>();
    private String unit = "";
    private boolean append = false;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarGraph(Context context) {
        this(context, null);
    }

    public BarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setBars(ArrayList<Bar> bars) {
        this.bars = bars == null ? new ArrayList<Bar>() : bars;
        invalidate();
    }

    public ArrayList<Bar> getBars() {
        return bars;
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    public void appendUnit(Boolean doAppend) {
        this.append = doAppend != null && doAppend;
        invalidate();
    }

    private String label(float value) {
        String number = value == (long) value ? String.valueOf((long) value) : String.valueOf(value);
        return append ? number + unit : unit + number;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bars.isEmpty()) {
            return;
        }
        float max = 0;
        for (Bar bar : bars) {
            max = Math.max(max, bar.getValue());
        }
        if (max <= 0) max = 1;

        float text = textPaint.getTextSize();
        float left = getPaddingLeft();
        float top = getPaddingTop() + text + 4;
        float bottom = getHeight() - getPaddingBottom() - text - 4;
        float slot = (getWidth() - getPaddingRight() - left) / bars.size();
        for (int i = 0; i < bars.size(); i++) {
            Bar bar = bars.get(i);
            float x0 = left + slot * i + slot * 0.15f;
            float x1 = left + slot * (i + 1) - slot * 0.15f;
            float y0 = bottom - (bottom - top) * Math.max(0, bar.getValue()) / max;
            barPaint.setColor(bar.getColor());
            canvas.drawRect(x0, y0, x1, bottom, barPaint);
            float cx = (x0 + x1) / 2;
            canvas.drawText(label(bar.getValue()), cx, y0 - 4, textPaint);
            canvas.drawText(bar.getName(), cx, bottom + text + 2, textPaint);
        }
    }
}
