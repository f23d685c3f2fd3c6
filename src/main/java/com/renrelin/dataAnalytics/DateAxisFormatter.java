/*
 * Turns axis values into labels: hour text with AM/PM when useAmPm is set, otherwise the day of
 * month of the record at that index in items followed by a fixed suffix.
 */
package com.renrelin.dataAnalytics;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.renrelin.data.DataUsageRecord;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.Calendar;
import java.util.List;

public class DateAxisFormatter implements IAxisValueFormatter {
    boolean useAmPm = false;
    List<DataUsageRecord> items;
    String unitLabel;
    public DateAxisFormatter(BarLineChartBase<?> chart) {
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        if (useAmPm) {
            // Example: 9 gives "9 AM", 12 gives "12 AM" and 15 gives "3 PM"; the cast drops
            // fractions.
            if (value < 13) return (int)value + " AM";
            return ((int)value - 12) + " PM";
        } else {
            // With 3 items, 2.7 reads items.get(2), while 3.0 or more yields an empty label.
            if (items.size() <= value) return "";
            DataUsageRecord dataUsageRecord = items.get((int) value);

            if (dataUsageRecord != null) {
                Calendar calCheck = Calendar.getInstance();
                calCheck.setTimeInMillis(dataUsageRecord.getCheckpointTime());
                return calCheck.get(Calendar.DAY_OF_MONTH) + "Th2";
            }
        }
        return "";
    }
}
