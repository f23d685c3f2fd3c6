/*
 * Ranks the packages of the user's carrier using fee summaries built from the user's history
 * records for a chosen month. The list opens with a header that compares them with the package in
 * use. monthCalendar and endCalendar are static so the nested DatePickerFragment can change the
 * period. It then calls onCount, which runs LoadCostTask again. LoadCostTask reads records and
 * packages off the main thread, builds summaries with AppUtils.buildFeeSummaries, sorts them and
 * passes them to CostAdapter. The adapter shows a header at position 0 and one row per summary
 * after it, while the list footer holds the share button.
 */
package com.renrelin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.renrelin.data.AppUsage;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.HistoryDao;
import com.renrelin.data.PackageDao;
import com.renrelin.data.PackageInfo2;
import com.renrelin.utils.AppUtils;

import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class OptimizeCostFragment extends BaseFragment implements CountListener {
    /**
     * Start of the period to price. onCreateView resets it to the start of the current month, and
     * onDateSet overwrites its year, month and day.
     */
    static Calendar monthCalendar;
    /**
     * End of the period. It stays null until a date is picked, and LoadCostTask then passes 0 as
     * the end time. Because it is static, a value set by an earlier pick stays across new fragment
     * instances.
     */
    static Calendar endCalendar;
    ListView listView = null;
    CostAdapter adapter = null;
    /**
     * Cached after the first successful load, so later runs for another month reuse the same list,
     * including any custom package appended to it.
     */
    List<PackageInfo2> packages = null;
    MaterialDialog progressDialog = null;

    @Override
    public void onCount(long time) {
        // The picked time is not used here, because the new period is already stored in the static
        // calendars and a fresh load reads it from there.
        new LoadCostTask().execute("");
    }

    /**
     * Static, so it has no outer fragment instance. It reaches the period only through the static
     * calendars and reports back through the CountListener set on it.
     */
    public static class DatePickerFragment extends androidx.fragment.app.DialogFragment implements DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
        CountListener listener;

        public void setListener(CountListener listener) {
            this.listener = listener;
        }

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Writing into monthCalendar keeps its other fields, such as hour and minute, from the
            // start-of-month value set in onCreateView.
            monthCalendar.set(Calendar.YEAR, year);
            monthCalendar.set(Calendar.MONTH, monthOfYear);
            monthCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            endCalendar = AppUtils.getEndOfNextMonth(monthCalendar);

            // A separate calendar that keeps the current time of day supplies the millisecond
            // value handed to the listener.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            long time = calendar.getTime().getTime();
            // listener is null if setListener was never called. onOptionsItemSelected sets it
            // right after show, and that happens before the user can pick a date.
            listener.onCount(time);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog starts at monthCalendar, so it reopens on the period currently shown.
            return AppUtils.createDayHiddenDatePicker(getActivity(), this, monthCalendar);
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        }

    }

    @Override
    public String getTitle() {
        return getString(R.string.optimize_package);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        getActivity().getMenuInflater().inflate(R.menu.menu_optimize, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_optimize_cost, container, false);
        // Recomputed on every view creation, so coming back to this screen shows the current month
        // again.
        monthCalendar = Calendar.getInstance();
        monthCalendar.setTime(new Date());
        monthCalendar = AppUtils.getStartOfMonth(monthCalendar);

        listView = (ListView) rootView.findViewById(R.id.listview);

        View footerView = inflater.inflate(R.layout.share_1, null, false);
        // The footer makes the list one row longer than the adapter's count. A click on it reaches
        // the listener below with a position equal to that count.
        listView.addFooterView(footerView);

        // config share button on listview
        AppUtils.bindShareButton(getActivity(), footerView);

        adapter = new CostAdapter(getActivity());
        listView.setAdapter(adapter);

        setHasOptionsMenu(true);
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
        dialogBuilder.title("Đang tính toán");
        dialogBuilder.content("Vui lòng đợi trong giây lát");
        dialogBuilder.progress(true, 0);
        dialogBuilder.cancelable(false);
        // Only this first load shows the progress dialog. Later runs started from onCount have no
        // dialog of their own.
        progressDialog = dialogBuilder.show();
        new LoadCostTask().execute("");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, and getItem returns the Integer 1 for both the header
                // and the footer, so only summary rows open details. For example, with 3
                // summaries, positions 1 to 3 map to items 0 to 2 and position 4, the footer, is
                // skipped.
                if (position > 0 && adapter.getItem(position) instanceof AppUsage) {
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", PackageDetailFragment.class.getName());
                    // The summary's rank is what PackageDetailFragment receives as packageId.
                    intent.putExtra("packageId", ((AppUsage) adapter.getItem(position)).getRank());
                    startActivity(intent);
                }

            }
        });
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_chose_month) {
            DatePickerFragment datePickerFragment = new DatePickerFragment();
            datePickerFragment.show(getActivity().getSupportFragmentManager(), "timePicker");
            datePickerFragment.setListener(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class LoadCostTask extends AsyncTask<String, Void, List<AppUsage>> {
        protected void onPreExecute() {

        }

        protected List<AppUsage> doInBackground(String... params) {
            // Without a known carrier no package list can be chosen. The task returns null, and
            // onPostExecute then only dismisses the dialog, leaving the list as it was.
            if (ApplicationController.getInstance().getUserInfo().getCarrier() == null) {
                return null;
            } else {
                HistoryDao historyDao = new HistoryDao(getActivity());
                historyDao.open();
                // Reads records from the millisecond start of monthCalendar up to endCalendar, or
                // up to 0 while no end has been picked.
                List<AppUsageInfo> records = historyDao.getRecordsSince(monthCalendar.getTime().getTime(), endCalendar == null ? 0 : endCalendar
                        .getTime().getTime());
                // setup is called once the query is done, the same open, query, setup order used
                // for PackageDao below.
                historyDao.setup();
                // The header compares with the package in use, known after a start by its id only.
                if (ApplicationController.getInstance().getUserInfo().getCurrentPackage() == null) {
                    ApplicationController.getInstance().getUserInfo().syncPackage(getActivity());
                }

                if (packages == null) {
                    PackageDao packageDao = new PackageDao(getActivity());
                    packageDao.open();
                    packages = packageDao.findByNetwork(ApplicationController.getInstance().getUserInfo().getCarrier());
                    packageDao.setup();

                    // A user-defined package loaded by UserInfoStore is appended to the carrier's
                    // list, only when both are non-null, so it is ranked with the others.
                    if (ApplicationController.getInstance().getUserInfo().isPackageCustom()) {
                        PackageInfo2 custom = UserInfoStore.loadNetworkInfo(getActivity());
                        if (packages != null && custom != null) {
                            packages.add(custom);
                        }
                    }
                }

                // A missing package list or record list gives null, which is handled like the
                // no-carrier case.
                if (packages == null || records == null)
                    return null;
                else {
                    List<AppUsage> result = AppUtils.buildFeeSummaries(records, packages, getActivity());
                    // Sorted by AppUsage's natural ordering. The header relies on this order when
                    // it counts the packages listed before the current one.
                    Collections.sort(result);
                    return result;
                }
            }
        }

        protected void onProgressUpdate(Void... values) {
        }

        protected void onPostExecute(List<AppUsage> result) {
            // Dismissed before the null check, so a load that returns nothing still closes the
            // dialog.
            progressDialog.dismiss();
            if (result != null) {
                adapter.setItems(result);
                adapter.notifyDataSetChanged();

                // The task can finish after the fragment is detached, when getActivity returns
                // null. MONTH is zero-based, so 1 is added: MONTH 2 shows as 3/year.
                if (getActivity() != null) {
                    ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                            "Tối ưu cước " + (monthCalendar.get(Calendar.MONTH) + 1) + "/" + monthCalendar.get(Calendar.YEAR));

                }
            }
        }

    }

    private class CostAdapter extends BaseAdapter {
        private Context context;
        private List<AppUsage> items = new ArrayList<>();
        DecimalFormat formatter = new DecimalFormat("###,###");

        public void setItems(List<AppUsage> items) {
            this.items = items;
        }

        public CostAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One extra row for the header, so with no items the header still shows alone.
            return items != null ? items.size() + 1 : 1;
        }

        @Override
        public Object getItem(int position) {
            // Positions 1 to items.size() map to the item one index lower. Any other position,
            // including the header and footer, returns the Integer 1.
            if (position > 0 && position < items.size() + 1) {
                return items.get(position - 1);
            } else {
                return 1;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Two view types stop header and summary rows from being recycled into each other, so
            // convertView always has the layout its position needs.
            return position == 0 ? 0 : 1;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = null;
            if (position == 0) {
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.optimize_cost_header, null);
                } else {
                    rowView = convertView;
                }
                TextView message = (TextView) rowView.findViewById(R.id.message);
                // The header text is set only when there are summaries and the current package is
                // known. Otherwise the header keeps the text and visibility it was inflated or
                // last set with.
                if (items.size() > 0 && ApplicationController.getInstance().getUserInfo().getCurrentPackage() != null) {
                    String currentPackage = ApplicationController.getInstance().getUserInfo().getCurrentPackage().getDetail();
                    // A match on the first item means no package is ranked ahead of the one in
                    // use.
                    if (currentPackage.equals(items.get(0).getName())) {
                        message.setText("Chúc mừng bạn đã sử dụng gói cước " + currentPackage + " là gói cước tối ưu nhất");
                        message.setVisibility(View.VISIBLE);
                    } else {
                        String msg = "Bạn đang sử dụng gói cước " + currentPackage + ". Có ";
                        int count = 0;
                        String packageNameCheaper = "";
                        // Counts and collects names until the current package is found. For items
                        // A, B, C with C current, count ends at 2 and the names read "A, B, ". If
                        // the current package is absent, every item is listed and count equals
                        // items.size().
                        for (; count < items.size() && !currentPackage.equals(items.get(count).getName()); ++count) {
                            packageNameCheaper = packageNameCheaper + items.get(count).getName() + ", ";
                        }
                        // The first item differs from the current package in this branch, so at
                        // least one name was added and the substring always has a trailing comma
                        // and space to cut.
                        msg += count + " gói cước rẻ hơn là " + packageNameCheaper.substring(0, packageNameCheaper.length() - 2)
                                + ". Bấm vào tên gói cước để chuyển đổi";
                        message.setText(msg);
                        message.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                ViewHolder viewHolder = null;
                if (convertView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    rowView = inflater.inflate(R.layout.optimize_cost_item, null);

                    viewHolder = new ViewHolder();
                    ImageView menuIcon = (ImageView) rowView.findViewById(R.id.menu_icon);
                    TextView menuTitle = (TextView) rowView.findViewById(R.id.menu_title);
                    viewHolder.callCostView = (TextView) rowView.findViewById(R.id.call_cost);
                    viewHolder.smsCostView = (TextView) rowView.findViewById(R.id.sms_cost);
                    viewHolder.totalCostView = (TextView) rowView.findViewById(R.id.total_cost);
                    viewHolder.packageNameView = (TextView) rowView.findViewById(R.id.package_name);
                    viewHolder.monthlyCostView = (TextView) rowView.findViewById(R.id.package_monthly_cost);
                    // The holder stored as the tag lets recycled rows skip the findViewById
                    // lookups.
                    rowView.setTag(viewHolder);
                } else {
                    rowView = convertView;
                    viewHolder = (ViewHolder) rowView.getTag();
                }
                AppUsage item = items.get(position - 1);
                // The ###,### pattern groups digits in threes with the default locale's separator
                // and shows no decimals, so 1234567 becomes 1,234,567.
                viewHolder.totalCostView.setText(formatter.format(item.getSortKey()));
                viewHolder.smsCostView.setText(formatter.format(item.getFirstValue()));
                viewHolder.callCostView.setText(formatter.format(item.getSecondValue()));
                viewHolder.packageNameView.setText(item.getName());
                viewHolder.monthlyCostView.setText(formatter.format(item.getRatio()));
                // Highlights the row of the package in use. The else branch resets the colour
                // because a recycled row keeps its last background.
                if (ApplicationController.getInstance().getUserInfo().getCurrentPackage() != null
                        && ApplicationController.getInstance().getUserInfo().getCurrentPackage().getDetail().equals(item.getName())) {
                    rowView.setBackgroundColor(getResources().getColor(R.color.material_green_A200));
                } else {
                    rowView.setBackgroundColor(Color.TRANSPARENT);
                }
            }
            return rowView;
        }

        private class ViewHolder {
            public TextView callCostView;
            public TextView smsCostView;
            public TextView totalCostView;
            public TextView packageNameView;
            public TextView monthlyCostView;
        }
    }
}
