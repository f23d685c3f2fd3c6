/*
 * Bars are placed by entry index, one slot per index, while MPAndroidChart places each bar at its
 * entry's x value; a touch here only selects a bar, with none of the pinch zoom or drag that
 * MPAndroidChart enables by default.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, served from JitPack only, not Maven
 * Central): draws the bars of every data set side by side in one slot each, value axis labels on
 * the left, x labels below, and on a touch highlights the bar under the finger and draws the
 * marker over it.
 */
public class BarChart extends BarLineChartBase<BarData> {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        linePaint.setColor(Color.LTGRAY);
    }

    private int slotCount() {
        int count = 0;
        for (BarDataSet set : mData.getDataSets()) {
            count = Math.max(count, set.getEntryCount());
        }
        return count;
    }

    private float leftEdge() {
        float yMax = mData.getYMax();
        String top = axisLeft.getValueFormatter().getFormattedValue(yMax, axisLeft);
        return getPaddingLeft() + textPaint.measureText(top) + 8;
    }

    private float bottomEdge() {
        return getHeight() - getPaddingBottom() - textPaint.getTextSize() - 8;
    }

    private float topEdge() {
        return getPaddingTop() + textPaint.getTextSize();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null || mData.getEntryCount() == 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float left = leftEdge();
        float right = getWidth() - getPaddingRight();
        float top = topEdge();
        float bottom = bottomEdge();
        float yMax = mData.getYMax();
        if (yMax <= 0) yMax = 1;

        // value axis: 0, half and top
        textPaint.setTextAlign(Paint.Align.RIGHT);
        // Value labels appear only at zero, half and the top, while MPAndroidChart picks its own
        // evenly spaced axis labels.
        for (int i = 0; i <= 2; i++) {
            float value = yMax * i / 2f;
            float y = bottom - (bottom - top) * i / 2f;
            canvas.drawLine(left, y, right, y, linePaint);
            canvas.drawText(axisLeft.getValueFormatter().getFormattedValue(value, axisLeft), left - 4, y, textPaint);
        }

        int slots = slotCount();
        int sets = mData.getDataSets().size();
        float slotWidth = (right - left) / slots;
        float barWidth = slotWidth * 0.8f / sets;
        // x labels are thinned out so that they do not overlap
        float labelWidth = textPaint.measureText("00 AM") + 8;
        int labelStep = Math.max(1, (int) Math.ceil(labelWidth / slotWidth));

        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int s = 0; s < sets; s++) {
            BarDataSet set = mData.getDataSets().get(s);
            barPaint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float x0 = left + slotWidth * i + slotWidth * 0.1f + barWidth * s;
                // Negative values are clamped to the zero line here, while MPAndroidChart draws
                // such bars below it.
                float y0 = bottom - (bottom - top) * Math.max(0, e.getY()) / yMax;
                canvas.drawRect(x0, y0, x0 + barWidth, bottom, barPaint);
                if (s == 0 && i % labelStep == 0) {
                    canvas.drawText(xAxis.getValueFormatter().getFormattedValue(e.getX(), xAxis),
                            left + slotWidth * (i + 0.5f), bottom + textPaint.getTextSize() + 4, textPaint);
                }
            }
        }

        if (highlighted != null && marker != null) {
            BarDataSet set = mData.getDataSets().get(highlighted.getDataSetIndex());
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                if (e.getX() == highlighted.getX()) {
                    float x = left + slotWidth * i + slotWidth * 0.1f + barWidth * (highlighted.getDataSetIndex() + 0.5f);
                    float y = bottom - (bottom - top) * Math.max(0, e.getY()) / yMax;
                    marker.refreshContent(e, highlighted);
                    marker.draw(canvas, x, y);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mData == null || mData.getEntryCount() == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float left = leftEdge();
            float right = getWidth() - getPaddingRight();
            int slots = slotCount();
            int index = (int) ((event.getX() - left) / ((right - left) / slots));
            highlighted = null;
            if (index >= 0 && index < slots) {
                // Only the first data set is hit-tested, so the highlight always has data set
                // index 0, whereas MPAndroidChart picks the closest entry across all data sets.
                BarDataSet set = mData.getDataSets().get(0);
                if (index < set.getEntryCount()) {
                    BarEntry e = set.getEntryForIndex(index);
                    highlighted = new Highlight(e.getX(), e.getY(), 0);
                }
            }
            invalidate();
            performClick();
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
