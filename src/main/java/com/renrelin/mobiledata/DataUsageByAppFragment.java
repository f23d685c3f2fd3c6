/*
 * Shows two usage views. A list header holds the saved package name, a daily bar chart of up to
 * seven days, the billing-period total and the amount to pay, built from UsageDao records. On
 * request, a list shows installed apps with their traffic counters from TrafficStats. The header
 * is filled only when ApiService.getPackage3g answers and user info holds settings. That happens
 * both when the view is created and when the settings screen opened from the menu returns. The app
 * list is built only after the by-app section is tapped.
 */
package com.renrelin.mobiledata;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.data.UsageDao;
import com.renrelin.data.UsageRecord;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Shows the mobile data usage of installed apps and of the current billing period.
 */
public class DataUsageByAppFragment extends BaseFragment {

    private ListView listView;

    /**
     * Starts empty and is filled by getDisplayTitle once the user asks for per-app usage.
     */
    AppUsageAdapter adapter;
    TextView packageView;
    TextView periodView;
    View headerView;

    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm");
    /**
     * Formats the start and end of the billing period in the header.
     */
    SimpleDateFormat durationFormat = new SimpleDateFormat("dd/MM HH:mm");
    /**
     * Formats the day label under each bar.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM");

    public static float roundToOneDecimal(float f) {
        // Rounds to one decimal place by scaling by ten. For example, 2.345 becomes 23.45, which
        // rounds to 23 and gives back 2.3.
        return (float) ((float) Math.round(f * 10d) / 10d);
    }

    /**
     * Builds the per-app list inside the click handler by walking every installed package. It
     * keeps non-system apps that request INTERNET and have traffic, then sorts them and replaces
     * the adapter's rows.
     */
    private void getDisplayTitle() {
        PackageManager pm = getActivity().getPackageManager();
        List<PackageInfo> packageInfoList = pm
                .getInstalledPackages(PackageManager.GET_PERMISSIONS);

        List<AppUsageEntry> entries = new ArrayList<AppUsageEntry>();
        for (PackageInfo packageInfo : packageInfoList) {

            boolean priority = hasInternetPermission(packageInfo.requestedPermissions);
            if (!priority)
                continue;

            if (isSystemApp(packageInfo))
                continue;

            AppUsageEntry e = new AppUsageEntry();
            e.label = packageInfo.applicationInfo.loadLabel(pm).toString();
            e.icon = packageInfo.applicationInfo.loadIcon(pm);
            e.rxBytes = TrafficStats.getUidRxBytes(packageInfo.applicationInfo.uid);
            e.txBytes = TrafficStats.getUidTxBytes(packageInfo.applicationInfo.uid);
            // The total is the sum of the received and sent counters, which are what the detail
            // dialog later shows.
            e.totalBytes = e.rxBytes + e.txBytes;

            // Per-UID statistics are not available on this device
            if (e.rxBytes == TrafficStats.UNSUPPORTED)
                break;

            // Apps with no counted traffic are left out of the list.
            if (e.totalBytes > 0)
                entries.add(e);
        }
        // Ordering comes from AppUsageEntry.compareTo.
        Collections.sort(entries);
        adapter.setEntries(entries);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ApiService.getPackage3g(getActivity(), ApplicationController.getInstance().getUserInfo().getDataPackageId(), new JsonCallback() {

            @Override
            public boolean handleResult(JSONObject json) {
                // Without settings the header keeps its previous text and chart.
                if (ApplicationController.getInstance().getUserInfo().getSettings() != null) {
                    packageView.setText(ApplicationController.getInstance().getUserInfo().getSettings().getDisplayName());
                    updateSummary(headerView);
                }
                return false;
            }

            @Override
            public void onClose() {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call the fragment's menu callbacks are not invoked and the settings item
        // never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        MenuInflater menuInflater = getActivity().getMenuInflater();
        menuInflater.inflate(R.menu.menu_3g, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.data_usage_by_app, container, false);

        listView = (ListView) view.findViewById(R.id.listView);

        adapter = new AppUsageAdapter(getActivity());
        headerView = inflater.inflate(R.layout.data_usage_by_app_header, null);
        packageView = (TextView) headerView.findViewById(R.id.package3g);
        periodView = (TextView) headerView.findViewById(R.id.period);
        // The period label is set only when both start and end are positive, so a package with no
        // fixed cycle keeps the layout's default text.
        if (ApplicationController.getInstance().getUserInfo().getStartTime() > 0 && ApplicationController.getInstance().getUserInfo().getEndTime() > 0) {
            periodView.setText("Thống kê trong kỳ: "
                    + durationFormat.format(new Date(ApplicationController.getInstance().getUserInfo().getStartTime()))
                    + " - "
                    + durationFormat.format(new Date(ApplicationController.getInstance().getUserInfo().getEndTime())));
        }

        // The header is added before the adapter is set, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        View databyapp = view.findViewById(R.id.databyapp);
        final View tableHeader = view.findViewById(R.id.table_header);
        // Tapping the section reveals the table header and scans the apps again, so each tap
        // refreshes the counters.
        databyapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tableHeader.setVisibility(View.VISIBLE);
                getDisplayTitle();
            }
        });

        ApiService.getPackage3g(getActivity(), ApplicationController.getInstance().getUserInfo().getDataPackageId(), new JsonCallback() {

            @Override
            public boolean handleResult(JSONObject result) {
                if (ApplicationController.getInstance().getUserInfo().getSettings() != null) {
                    packageView.setText(ApplicationController.getInstance().getUserInfo().getSettings().getDisplayName());
                    updateSummary(headerView);
                }
                return false;
            }

            @Override
            public void onClose() {
            }
        });
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.setting) {
            // Opens the settings fragment inside SingleFragmentActivity. Its finish() brings
            // control back to onActivityResult.
            Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
            intent.putExtra("fragment", Data3gSettingsFragment.class.getName());
            startActivityForResult(intent, 0);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false for a null array, which is what an app that requests no permissions yields.
     */
    private static boolean hasInternetPermission(String[] str) {
        if (str != null) {
            for (int i = 0; i < str.length; i++) {
                if (str[i].equals("android.permission.INTERNET")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isSystemApp(PackageInfo packageInfo) {
        // Tests the FLAG_SYSTEM bit in the application's flags.
        return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * Loads recent daily records and builds the chart bars. It sums the records that fall in the
     * billing period and writes the total and the amount to pay into the given header view.
     */
    private void updateSummary(View view) {
        UsageDao dao = new UsageDao(getActivity());
        dao.open();
        // Asks for at least seven records, or the period length if that is longer, so the period
        // total can span the whole cycle.
        List<UsageRecord> records = dao.queryRecent(Math.max(7, ApplicationController.getInstance().getUserInfo().getPeriod()));
        ArrayList<Bar> outValue = new ArrayList<Bar>();
        int count = records.size();
        // With no records the header is left untouched.
        if (count == 0) {
            return;
        }
        long totalPeriod = 0;
        // Walks from the highest index down to 0 and keeps bars only for indices 6 to 0. The chart
        // therefore shows at most seven bars, with records[0] last. The period sum still covers
        // every record fetched.
        for (int i = count - 1; i >= 0; i--) {
            UsageRecord record = records.get(i);
            Bar bar = new Bar();

            // The period is half-open: a record starting exactly at the end time is greyed and not
            // counted.
            if (record.getStartTimeMillis() >= ApplicationController.getInstance().getUserInfo().getStartTime() && record.getStartTimeMillis() < ApplicationController.getInstance().getUserInfo().getEndTime()) {
                totalPeriod += record.getTotal();
                bar.setColor(Color.parseColor("#99CC00"));
            } else {
                bar.setColor(Color.parseColor("#BDBDBD"));
            }
            // Bar height is in MiB with one decimal, so 5,242,880 bytes gives 5.0 and 1,572,864
            // gives 1.5.
            bar.setValue(roundToOneDecimal((float) record.getTotal() / (float) 0x100000));
            bar.setName(dayFormat.format(new Date(record.getStartTimeMillis())));
            if (i < 7) {
                outValue.add(bar);
            }
        }

        // For a package priced 0, the total shown is that of records[0] alone and its bar is
        // coloured green. The period label switches to that single day. outValue is never empty
        // here, because index 0 is always added.
        if (ApplicationController.getInstance().getUserInfo().getSettings() != null && ApplicationController.getInstance().getUserInfo().getSettings().getPrice() == 0) {
            totalPeriod = records.get(0).getTotal();
            outValue.get(outValue.size() - 1).setColor(Color.parseColor("#99CC00"));
            periodView.setText("Thống kê lưu lượng trong ngày " + dayFormat.format(new Date(records.get(0).getStartTimeMillis())));
        }

        TextView tv = (TextView) view.findViewById(R.id.totalperiod);
        tv.setText("Tổng lưu lượng = " + AppUtils.formatByteCountDecimal(totalPeriod, false));

        TextView tvAmount = (TextView) view.findViewById(R.id.totalpay);
        StringBuilder pay = new StringBuilder("Số tiền trả = ");
        DecimalFormat df = new DecimalFormat("###,###");
        if (ApplicationController.getInstance().getUserInfo().getSettings() != null) {
            if (ApplicationController.getInstance().getUserInfo().getSettings().getPrice() > 0) {
                pay.append(df.format(ApplicationController.getInstance().getUserInfo().getSettings().getPrice()));
                pay.append("đ");
            }
            // Over-limit charge = excess bytes × over-limit price ÷ block bytes. With volume 600,
            // 610 MiB used, price 25 and unitKb 50, the excess is 10,485,760 bytes and the block
            // is 51,200 bytes, so the charge is 10,485,760 × 25 ÷ 51,200 = 5,120.
            if (ApplicationController.getInstance().getUserInfo().getSettings().getOverLimitPrice() > 0 && totalPeriod > ApplicationController.getInstance().getUserInfo().getSettings().getVolumeMb() * 1024L * 1024L) {
                long amount = (totalPeriod - ApplicationController.getInstance().getUserInfo().getSettings().getVolumeMb() * 1024L * 1024L) * (long) ApplicationController.getInstance().getUserInfo().getSettings().getOverLimitPrice()
                        / (ApplicationController.getInstance().getUserInfo().getSettings().getUnitKb() * 1024L);
                pay.append(" + ");
                pay.append(df.format(amount));
                pay.append("đ");
            }
        }
        tvAmount.setText(pay.toString());
        BarGraph graph = (BarGraph) view.findViewById(R.id.graph);
        graph.setBars(outValue);
        graph.setUnit("M");
        graph.appendUnit(true);
    }

    @Override
    public String getTitle() {
        return "Quản lý 3G";
    }

    /**
     * Adapter that shows data usage for a specific app. Generated by running through all currently installed applications and showing the non-system ones with INTERNET permission. The received and transmitted bytes come from TrafficStats.
     */
    private class AppUsageAdapter extends BaseAdapter {
        /**
         * Starts as an empty list so getCount works before any scan.
         */
        List<AppUsageEntry> rows = new ArrayList<AppUsageEntry>();
        private Context ctx;

        public AppUsageAdapter(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * Replaces the row list itself, so the caller must call notifyDataSetChanged afterwards,
         * as getDisplayTitle does.
         */
        public void setEntries(List<AppUsageEntry> entries) {
            this.rows = entries;
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates a row only when there is none to recycle. Recycled rows bring their holder
            // in the tag.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.data_usage_by_app_item, null);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.name);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.totalView = (TextView) convertView.findViewById(R.id.total);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final AppUsageEntry entry = getItem(position);
            holder.nameView.setText(entry.label);
            holder.totalView.setText(AppUtils.formatByteCountDecimal(entry.totalBytes, false));
            holder.iconView.setImageDrawable(entry.icon);
            // The click listener is set on every bind because a recycled row must open the detail
            // for its current entry and not the one it showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    View view = getActivity().getLayoutInflater().inflate(R.layout.data_usage_app_detail, null);
                    TextView receivedView = (TextView) view.findViewById(R.id.received);
                    receivedView.setText(AppUtils.formatByteCountDecimal(entry.rxBytes, false));
                    TextView transmittedView = (TextView) view.findViewById(R.id.transmitted);
                    transmittedView.setText(AppUtils.formatByteCountDecimal(entry.txBytes, false));
                    TextView totalView = (TextView) view.findViewById(R.id.total);
                    totalView.setText(AppUtils.formatByteCountDecimal(entry.totalBytes, false));
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    builder.title(entry.label);
                    builder.icon(entry.icon);
                    builder.customView(view, false);
                    builder.positiveText("ĐÓNG");
                    builder.show();
                }
            });
            return convertView;
        }

        private class ViewHolder {
            public TextView nameView;
            public ImageView iconView;
            public TextView totalView;
        }

        @Override
        public AppUsageEntry getItem(int position) {
            return rows.get(position);
        }
    }

    private class AppUsageEntry implements Comparable<AppUsageEntry> {
        public String label;
        public long totalBytes;
        public long rxBytes;
        public long txBytes;
        public Drawable icon;

        // Sorts by total traffic, largest first
        @Override
        public int compareTo(AppUsageEntry another) {
            Long a = new Long(another.totalBytes);
            Long b = new Long(totalBytes);
            return a.compareTo(b);
        }
    }
}
