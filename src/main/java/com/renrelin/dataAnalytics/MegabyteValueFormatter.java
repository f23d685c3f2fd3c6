package com.renrelin.dataAnalytics;

import f.c.a.a.d.c_2;

import java.text.DecimalFormat;

public class MegabyteValueFormatter implements c_2 {
    private DecimalFormat format;

    public MegabyteValueFormatter() {
        // Always one decimal with grouping, e.g. 1234.56 gives "1,234.6 MB" and 0.5 gives ".5 MB".
        format = new DecimalFormat("#,###.0");
    }

    @Override
    public String a(float value, f.c.a.a.c.a axis) {
        return format.format(value) + " MB";
    }
}
