/*
 * Labels axis values in megabytes with grouping and one decimal, so 1234.56 becomes "1,234.6 MB"
 * using default-locale separators.
 */
package com.renrelin.dataAnalytics;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DecimalFormat;

public class MegabyteValueFormatter implements IAxisValueFormatter {
    private DecimalFormat format;

    public MegabyteValueFormatter() {
        format = new DecimalFormat("#,###.0");
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return format.format(value) + " MB";
    }
}
