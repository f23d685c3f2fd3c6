/*
 * Draws a chart marker from the custom_marker_view layout, showing the highlighted entry's Y value
 * with one decimal and an MB suffix, placed centred above the point.
 */
package com.renrelin.dataAnalytics;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.renrelin.R;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

/**
 * Chart marker that shows the highlighted entry's value in MB.
 */
public class ChartMarkerView extends MarkerView {

    private TextView contentView;
    private DecimalFormat format = new DecimalFormat("###.0");

    public ChartMarkerView(Context context, IAxisValueFormatter dateValueFormatter) {

        super(context, R.layout.custom_marker_view);

        contentView = (TextView) findViewById(R.id.tvContent);
    }

    // values below 1 get a leading zero
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The ###.0 pattern prints no integer digit below 1, so 0.5 formats as ".5" and the added
        // zero gives "0.5 MB".
        if (e.getY() < 1) {
            contentView.setText("0" + format.format(e.getY()) + " MB");
        } else {
            contentView.setText(format.format(e.getY()) + " MB");
        }

        // Called after the text is set so the marker is measured with the new content.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Half the width left and the full height up puts the marker's bottom centre on the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }

}
