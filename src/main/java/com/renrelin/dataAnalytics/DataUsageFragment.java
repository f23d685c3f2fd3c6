/*
 * onCreateView opens the DAO and checks the cycle mode, which draws the first chart through the
 * radio listener. onResume redraws the totals and the chart, and onDestroyView closes the DAO.
 * Once the DAO is closed, showChart returns early. currentCycleStart feeds both the totals and the
 * cycle chart. The axis formatter is given the same record list the bars were built from.
 */
package com.renrelin.dataAnalytics;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.UserInfoStore;
import com.renrelin.data.DataUsageDao;
import com.renrelin.data.DataUsageRecord;
import com.renrelin.utils.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Data usage recorded by DataCheckingServices in data_analytics: the mobile data and Wi-Fi totals
 * of the current plan cycle, and a bar chart of mobile data, today by hour or the cycle by day.
 * Opened by AnalyticsConfigFragment and by the service's notifications.
 */
public class DataUsageFragment extends BaseFragment {

    /**
     * Divisor from bytes to megabytes (1,048,576): 5,242,880 bytes become 5.0.
     */
    private static final float MB = 1024f * 1024f;

    View rootView;
    BarChart chart;
    TextView cycleText;
    TextView dataText;
    TextView wifiText;
    RadioGroup modeGroup;
    DateAxisFormatter axisFormatter;
    /**
     * The same formatter labels the left axis and the text totals, so both show megabytes alike.
     */
    MegabyteValueFormatter megabyteFormatter = new MegabyteValueFormatter();
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    DataUsageDao usageDb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_data_usage, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.setting) {
            // The settings screen opens in a new host. When the user returns, onResume reloads the
            // config and redraws with the changed cycle.
            Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
            intent.putExtra("fragment", AnalyticsConfigFragment.class.getName());
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_data_usage, container, false);
        chart = (BarChart) rootView.findViewById(R.id.chart);
        cycleText = (TextView) rootView.findViewById(R.id.txt_cycle);
        dataText = (TextView) rootView.findViewById(R.id.txt_data);
        wifiText = (TextView) rootView.findViewById(R.id.txt_wifi);
        modeGroup = (RadioGroup) rootView.findViewById(R.id.rg_mode);

        axisFormatter = new DateAxisFormatter(chart);
        chart.getXAxis().setValueFormatter(axisFormatter);
        chart.getAxisLeft().setValueFormatter(megabyteFormatter);
        // The marker shares the axis formatter, so it reads the same records and hour mode the
        // axis does.
        chart.setMarker(new ChartMarkerView(getActivity(), axisFormatter));
        chart.setNoDataText("Chưa có dữ liệu");

        usageDb = new DataUsageDao(getActivity());
        // The DAO stays open for the view's lifetime and is closed in onDestroyView.
        usageDb.open();

        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showChart(checkedId == R.id.rb_today);
            }
        });
        // The listener is already set, so this check draws the cycle chart at once. onResume then
        // draws again with the checked mode.
        modeGroup.check(R.id.rb_cycle);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The service keeps sampling while this screen is open, and the cycle may have been
        // changed in AnalyticsConfigFragment.
        showTotals();
        showChart(modeGroup.getCheckedRadioButtonId() == R.id.rb_today);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (usageDb != null) {
            usageDb.close();
            // Set to null so a later showChart call returns instead of using a closed DAO.
            usageDb = null;
        }
    }

    /**
     * Start of the cycle that contains today, stepped forward from the configured start date the
     * way DataCheckingServices does. Without a saved cycle, the calendar month is used.
     */
    long currentCycleStart() {
        Calendar today = AppUtils.getStartOfDay(Calendar.getInstance());
        DataPlanConfig conf = UserInfoStore.loadDataAnalyticsConfig(getActivity());
        // With no config, or a non-positive cycle length or start time, the day moves to the 1st
        // of the current month.
        if (conf == null || conf.cycleDays <= 0 || conf.startTime <= 0) {
            today.set(Calendar.DAY_OF_MONTH, 1);
            return today.getTimeInMillis();
        }
        // The 24L keeps the product in long: 30 days is 2,592,000,000 ms, which would overflow an
        // int.
        long cycle = conf.cycleDays * 24L * 60L * 60L * 1000L;
        long start = conf.startTime;
        // Steps whole cycles while the next one has begun by today. Example: start Jan 1, 30 days,
        // today Feb 15: Jan 31 ≤ Feb 15 → start Jan 31; Mar 2 > Feb 15 → stop. A start time in the
        // future is returned unchanged.
        while (start + cycle <= today.getTimeInMillis()) {
            start += cycle;
        }
        return start;
    }

    void showTotals() {
        DataPlanConfig conf = UserInfoStore.loadDataAnalyticsConfig(getActivity());
        long start = currentCycleStart();
        DataUsageRecord total = usageDb.sumUsage(start, 0);
        // Received plus sent bytes, shown in megabytes.
        float dataMb = (total.getDataRx() + total.getDataTx()) / MB;
        float wifiMb = (total.getWifiRx() + total.getWifiTx()) / MB;

        if (conf != null && conf.cycleDays > 0) {
            // The end is the cycle's last day, inclusive: a 30-day cycle from 01/03 shows "01/03 -
            // 30/03".
            long end = start + (conf.cycleDays - 1) * 24L * 60L * 60L * 1000L;
            cycleText.setText("Chu kỳ: " + dateFormat.format(new Date(start)) + " - " + dateFormat.format(new Date(end)));
        } else {
            cycleText.setText("Từ ngày " + dateFormat.format(new Date(start)));
        }
        String data = "Dữ liệu di động: " + megabyteFormatter.getFormattedValue(dataMb, null);
        if (conf != null && conf.dataLimit > 0) {
            // The limit is appended as stored, in MB, e.g. "… / 500 MB".
            data = data + " / " + conf.dataLimit + " MB";
        }
        dataText.setText(data);
        wifiText.setText("Wi-Fi: " + megabyteFormatter.getFormattedValue(wifiMb, null));
    }

    /**
     * Today: one bar per hour record, labelled with the hour. Cycle: one bar per day with data,
     * labelled with the day of month.
     */
    void showChart(boolean today) {
        if (usageDb == null) {
            return;
        }
        List<BarEntry> entries = new ArrayList<>();
        if (today) {
            long start = AppUtils.getStartOfDay(Calendar.getInstance()).getTimeInMillis();
            List<DataUsageRecord> records = usageDb.listUsageByDatetime(start, 0);
            Calendar cal = Calendar.getInstance();
            for (DataUsageRecord record : records) {
                cal.setTimeInMillis(record.getCheckpointTime());
                // The bar's x is the hour of day, 0 to 23. Two records in the same hour give two
                // bars at the same x.
                entries.add(new BarEntry(cal.get(Calendar.HOUR_OF_DAY), (record.getDataRx() + record.getDataTx()) / MB));
            }
            axisFormatter.useAmPm = true;
            // The formatter reads useAmPm and items when it labels the axis, so both are set
            // before the data.
            axisFormatter.items = records;
        } else {
            List<DataUsageRecord> records = usageDb.listDailyUsage(currentCycleStart(), 0);
            for (int i = 0; i < records.size(); i++) {
                DataUsageRecord record = records.get(i);
                // The x is the list position, not the day of month. Position i labels from
                // records.get(i), the list handed to the formatter below.
                entries.add(new BarEntry(i, (record.getDataRx() + record.getDataTx()) / MB));
            }
            axisFormatter.useAmPm = false;
            axisFormatter.items = records;
        }

        if (entries.isEmpty()) {
            // Clearing the data makes the chart show its no-data text instead of bars from the
            // other mode.
            chart.setData(null);
            return;
        }
        BarDataSet dataSet = new BarDataSet(entries, "Dữ liệu di động");
        dataSet.setColor(Color.parseColor("#99CC00"));
        chart.setData(new BarData(dataSet));
    }

    @Override
    public String getTitle() {
        return "Sử dụng dữ liệu";
    }
}
