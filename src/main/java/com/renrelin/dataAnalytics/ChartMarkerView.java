package com.renrelin.dataAnalytics;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.renrelin.R;

import f.c.a.a.c.h_2;
import f.c.a.a.d.c_2;
import f.c.a.a.e.d_2;
import f.c.a.a.i.e_2;

import java.text.DecimalFormat;

/**
 * Chart marker that shows the highlighted entry's value in MB.
 */
public class ChartMarkerView extends h_2 {

    private TextView contentView;
    /**
     * The optional integer digits drop a lone zero, so 0.5 formats as ".5". The branch below
     * prefixes "0" to give "0.5 MB".
     */
    private DecimalFormat format = new DecimalFormat("###.0");

    public ChartMarkerView(Context context, c_2 dateValueFormatter) {

        super(context, R.layout.custom_marker_view);

        contentView = (TextView) findViewById(R.id.tvContent);
    }

    // values below 1 get a leading zero
    @Override
    public void a(Entry e, d_2 highlight) {
        if (e.g() < 1) {
            contentView.setText("0" + format.format(e.g()) + " MB");
        } else {
            contentView.setText(format.format(e.g()) + " MB");
        }

        super.a(e, highlight);
    }

    @Override
    public e_2 getOffset() {
        // Centres the marker horizontally over the point and places it fully above the point.
        return new e_2(-(getWidth() / 2), -getHeight());
    }

}
