/*
 * Lets the user pick the mobile data package they use, a check interval in minutes and the start
 * of the billing cycle, then saves them. A package list comes from ApiService and is shown in a
 * three-column grid dialog, and the tapped DataPackage is held in selectedPackage until submit.
 * The shared calendar field holds the cycle start. The date and time picker listeners write into
 * it, and submit stores it as the start time, then moves it forward by the package's days to get
 * the end time. On submit the values go into the application's user info and are persisted through
 * UserInfoStore. The usage alarm is then rescheduled if the device is on mobile data, and the
 * hosting activity is closed.
 */
package com.renrelin.mobiledata;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.api.ApiService;
import com.renrelin.api.JsonCallback;
import com.renrelin.card.CardRequest;
import com.renrelin.data.DataPackage;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.afollestad.materialdialogs.MaterialDialog;

public class Data3gSettingsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener,
        TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener {

    /**
     * Shows the saved or chosen package as "network:code", and tapping it loads the package list
     * again.
     */
    TextView packageView;

    TextView startTimeView;
    DecimalFormat price = new DecimalFormat("###,###");
    /**
     * Stays null until the user taps a grid item on this screen. While it is null, submit falls
     * back to the package already saved in user info.
     */
    DataPackage selectedPackage = null;
    /**
     * Prefilled into the interval field for a new setup, and the value interval starts from before
     * the field is parsed.
     */
    public static int defaultIntervalMinutes = 15;
    /**
     * Starts at the moment the fragment is built and is replaced by the saved start time when a
     * package is already saved. The picker listeners then change it, and submit reads it as the
     * cycle start before moving it forward to compute the end.
     */
    Calendar calendar = Calendar.getInstance();
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyy HH:mm");


    public Data3gSettingsFragment() {
        new CardRequest();
    }

    /**
     * Shows a progress dialog that can't be cancelled, requests the package list, parses each
     * entry into a DataPackage and opens the chooser. The dialog is dismissed on both the close
     * and the result path.
     */
    private void getDisplayTitle() {
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Đang tải gói cước 3G");
        builder.content("Vui lòng chờ...");
        builder.progress(true, 0);
        builder.cancelable(false);
        final MaterialDialog dialog = builder.show();
        ApiService.getPackage3gList(getActivity(), new JsonCallback() {

            @Override
            public void onClose() {
                dialog.dismiss();
                // The callback can run after the fragment has left its activity, so the toast is
                // shown only while it is still attached.
                if (isAdded() && getActivity() != null)
                    Toast.makeText(getActivity(), "Vui lòng kết nối internet!", Toast.LENGTH_LONG).show();
            }

            @Override
            public boolean handleResult(JSONObject result) {
                dialog.dismiss();
                // The response may arrive after the fragment is detached, when getActivity() would
                // be null, so parsing and UI work happen only while it is still added.
                if (isAdded() && getActivity() != null) {
                    HashMap<String, List<DataPackage>> pkgList = new HashMap<String, List<DataPackage>>();
                    List<DataPackage> packages = new ArrayList<DataPackage>();
                    try {
                        JSONArray jsonList = result.getJSONArray("packages");
                        for (int i = 0; i < jsonList.length(); i++) {
                            JSONObject obj = jsonList.getJSONObject(i);
                            DataPackage dataPackage = new DataPackage();
                            // JSON "network" goes into name and JSON "name" into code, so
                            // elsewhere getName() is the network and getCode() is the package's
                            // own name.
                            dataPackage.setPackageId(obj.getInt("id"));
                            dataPackage.setCode(obj.getString("name"));
                            dataPackage.setName(obj.getString("network"));
                            dataPackage.setNote(obj.getString("service_number"));
                            dataPackage.setLabel(obj.getString("unreg_service_number"));
                            dataPackage.setRemark(obj.getString("mo_reg"));
                            dataPackage.setTag(obj.getString("mo_unreg"));
                            dataPackage.setPrice(obj.getInt("cost"));
                            dataPackage.setOverLimitPrice(obj.getInt("cost_extra"));
                            dataPackage.setDays(obj.getInt("period"));
                            dataPackage.setUnitKb(obj.getInt("block"));
                            dataPackage.setVolumeMb(obj.getInt("volumn"));
                            List<DataPackage> pkgs = pkgList.get(dataPackage.getName());
                            if (pkgs == null) {
                                pkgs = new ArrayList<DataPackage>();
                                pkgList.put(dataPackage.getName(), pkgs);
                            }
                            pkgs.add(dataPackage);
                            packages.add(dataPackage);
                        }

                    } catch (JSONException e) {
                        // Parsing stops at the first malformed entry, but the entries added before
                        // it are kept. For example, if the third of five entries lacks "cost", the
                        // chooser still shows the first two.
                        e.printStackTrace();
                    }

                    // An empty result shows a retry toast instead of an empty chooser. This
                    // happens when the array has no items or its first entry fails to parse.
                    if (packages.size() > 0) {
                        showPackageChooser(packages, "Chọn gói cước 3G");
                    } else {
                        Toast.makeText(getActivity(), "Vui lòng kết nối internet và thử lại!", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.data_usage_setting, container, false);
        packageView = (TextView) root.findViewById(R.id.package3g);
        packageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDisplayTitle();
            }
        });
        TextView submit = (TextView) root.findViewById(R.id.submit);
        startTimeView = (TextView) root.findViewById(R.id.start_time);

        final EditText intervalView = (EditText) root.findViewById(R.id.interval);
        // A dataPackageId of -1 means no package has been saved yet. In that case only the default
        // interval is filled, and the start label stays empty until the picker is used.
        if (ApplicationController.getInstance().getUserInfo().getDataPackageId() == -1) {
            intervalView.setText("" + defaultIntervalMinutes);

        } else {
            packageView.setText(ApplicationController.getInstance().getUserInfo().getNetwork() + ":" + ApplicationController.getInstance().getUserInfo().getPackageName());
            startTimeView.setText(dateFormat.format(new Date(ApplicationController.getInstance().getUserInfo().getStartTime())));
            intervalView.setText("" + ApplicationController.getInstance().getUserInfo().getInterval());
            // Syncs calendar with the saved start so the pickers open on it, and so resubmitting
            // without touching them keeps the same start.
            calendar.setTimeInMillis(ApplicationController.getInstance().getUserInfo().getStartTime());
            submit.setText("LƯU LẠI THAY ĐỔI");
        }
        startTimeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimePicker(getActivity());
            }
        });
        if (ApplicationController.getInstance().getUserInfo().getDataPackageId() != -1) {

            ApiService.getPackage3g(getActivity(), ApplicationController.getInstance().getUserInfo().getDataPackageId(), new JsonCallback() {

                @Override
                public void onClose() {

                }

                @Override
                public boolean handleResult(JSONObject result) {
                    return false;
                }
            });
        }
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: package, then interval, then start time. Each failure shows
                // a Snackbar and returns before any user info is changed.
                if (selectedPackage == null && ApplicationController.getInstance().getUserInfo().getDataPackageId() == -1) {
                    Snackbar.make(root, "Hãy chọn gói cước 3G bạn đang dùng", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                int interval = defaultIntervalMinutes;
                try {
                    // Integer.valueOf throws NumberFormatException for text such as "" or "15m",
                    // which the catch reports. After that, only zero is rejected.
                    interval = Integer.valueOf(intervalView.getText().toString());
                } catch (Exception e) {
                    Snackbar.make(root, "Hãy đặt tần suất kiểm tra", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                if (interval == 0) {
                    Snackbar.make(root, "Hãy đặt tần suất kiểm tra", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                // Requires the start label to have text. For a new setup it gets text only from
                // the picker's XONG button or its date and time listeners.
                if (startTimeView.getText().equals("")) {
                    Snackbar.make(root, "Hãy đặt thời điểm bắt đầu của chu kỳ cước", Snackbar.LENGTH_SHORT).show();
                    return;
                }

                // The start is stored before calendar.add below moves calendar to the end date,
                // because add changes calendar in place.
                ApplicationController.getInstance().getUserInfo().setInterval(interval);
                ApplicationController.getInstance().getUserInfo().setStartTime(calendar.getTimeInMillis());

                if (selectedPackage != null) {
                    ApplicationController.getInstance().getUserInfo().setData3gPackageId(selectedPackage.getPackageId());
                    ApplicationController.getInstance().getUserInfo().setNetwork(selectedPackage.getName());
                    ApplicationController.getInstance().getUserInfo().setPackageName(selectedPackage.getCode());
                    ApplicationController.getInstance().getUserInfo().setVolume(selectedPackage.getVolumeMb());
                    ApplicationController.getInstance().getUserInfo().setPeriod(selectedPackage.getDays());
                    // The end is the start plus the package's days, so a start of 01/03 08:00 with
                    // 30 days gives an end of 31/03 08:00. A period of 0 or less stores 0 as the
                    // end.
                    if (selectedPackage.getDays() > 0) {
                        calendar.add(Calendar.DATE, selectedPackage.getDays());
                        ApplicationController.getInstance().getUserInfo().setEndTime(calendar.getTimeInMillis());
                    } else {
                        ApplicationController.getInstance().getUserInfo().setEndTime(0L);
                    }
                } else {
                    // With no new package chosen, the saved period is reused, so changing only the
                    // start time still recomputes the end.
                    if (ApplicationController.getInstance().getUserInfo().getPeriod() > 0) {
                        calendar.add(Calendar.DATE, ApplicationController.getInstance().getUserInfo().getPeriod());
                        ApplicationController.getInstance().getUserInfo().setEndTime(calendar.getTimeInMillis());
                    } else {
                        ApplicationController.getInstance().getUserInfo().setEndTime(0L);
                    }
                }

                // Values are read back from user info, so what is persisted is exactly what was
                // just set or kept from before.
                UserInfoStore.saveDataUsage(getActivity(),
                        ApplicationController.getInstance().getUserInfo().getDataPackageId(),
                        ApplicationController.getInstance().getUserInfo().getPackageName(),
                        ApplicationController.getInstance().getUserInfo().getNetwork(),
                        ApplicationController.getInstance().getUserInfo().getVolume(),
                        ApplicationController.getInstance().getUserInfo().getPeriod(),
                        ApplicationController.getInstance().getUserInfo().getStartTime(),
                        ApplicationController.getInstance().getUserInfo().getEndTime(),
                        interval);
                ConnectivityManager connManager = (ConnectivityManager) getActivity()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                // Restart the usage alarm right away when on mobile data
                NetworkInfo mWifi = connManager.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when there is no active network, and the alarm
                // is then left as it is.
                if (mWifi != null && mWifi.getType() == ConnectivityManager.TYPE_MOBILE) {
                    ConnectivityReceiver.cancelAlarm(getActivity());
                    ConnectivityReceiver.scheduleAlarm(getActivity());
                }

                // Closing the activity returns control to whatever started this screen for a
                // result.
                getActivity().finish();
            }
        });

        // A new setup opens the package list straight away, without waiting for a tap.
        if (ApplicationController.getInstance().getUserInfo().getDataPackageId() == -1) {
            getDisplayTitle();
        }

        AppUtils.attachHideKeyboardOnTouch(root, getActivity());

        return root;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DATE, dayOfMonth);
        startTimeView.setText(dateFormat.format(calendar.getTime()));
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        startTimeView.setText(dateFormat.format(calendar.getTime()));
    }

    /**
     * Inflates the grid layout, shows the dialog and then fills the grid. A tap stores the package
     * in selectedPackage, updates the label and dismisses the dialog. Nothing is saved until
     * submit.
     */
    private void showPackageChooser(List<DataPackage> list, String title) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.banks_choice, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(title);
        builder.iconRes(R.mipmap.package_pick);
        builder.customView(view, false);
        final MaterialDialog dialog = builder.show();
        GridView gridview = (GridView) view.findViewById(R.id.gridview);
        gridview.setNumColumns(3);
        final PackageAdapter adapter = new PackageAdapter(getActivity(), list);
        gridview.setAdapter(adapter);
        gridview.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                selectedPackage = (DataPackage) adapter.getItem(position);
                packageView.setText(selectedPackage.getName() + ":" + selectedPackage.getCode());
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRefresh() {
        getDisplayTitle();
    }

    /**
     * Seeds both pickers from calendar and registers this fragment as their listener. Because the
     * listeners write into calendar as the pickers move, the new value stays in calendar whichever
     * button closes the dialog. XONG only refreshes the label.
     */
    public void showTimePicker(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setTitle("Chọn thời gian");

        View picker_layout = activity.getLayoutInflater().inflate(R.layout.datetime_picker, null);
        builder.setView(picker_layout);
        // Add action buttons
        builder.setPositiveButton("XONG", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startTimeView.setText(dateFormat.format(calendar.getTime()));
            }
        });
        builder.setNegativeButton("HỦY", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog d = builder.create();
        TimePicker timePicker1 = (TimePicker) picker_layout.findViewById(R.id.timePicker1);
        timePicker1.setOnTimeChangedListener(this);
        timePicker1.setIs24HourView(true);

        // setHour and setMinute exist from API 23, while older releases use setCurrentHour and
        // setCurrentMinute.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker1.setHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker1.setMinute(calendar.get(Calendar.MINUTE));
        } else {
            timePicker1.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            timePicker1.setCurrentMinute(calendar.get(Calendar.MINUTE));
        }

        DatePicker datePicker = (DatePicker) picker_layout.findViewById(R.id.datePicker1);
        // init both sets the shown date and registers onDateChanged.
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);
        d.show();
    }

    /**
     * Grid adapter over the fetched packages that reuses item views through a holder stored in
     * each view's tag.
     */
    public class PackageAdapter extends BaseAdapter {
        private Context context;
        List<DataPackage> packages;

        public PackageAdapter(Context context, List<DataPackage> packages) {

            this.context = context;
            this.packages = packages;
        }

        // Adapter Methods
        @Override
        public int getCount() {
            return packages.size();
        }

        @Override
        public Object getItem(int position) {
            return packages.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the item id, because the list has no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PackageViewHolder holder;
            // A fresh view is inflated only when there is none to recycle. Recycled views carry
            // their holder, so lookups happen once per view.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.package3g_item, null);
                holder = new PackageViewHolder();
                holder.networkView = (TextView) convertView.findViewById(R.id.network);
                holder.packageNameView = (TextView) convertView.findViewById(R.id.package_name);
                convertView.setTag(holder);
            } else {
                holder = (PackageViewHolder) convertView.getTag();
            }

            final DataPackage p = packages.get(position);
            holder.networkView.setText(p.getName());
            holder.packageNameView.setText(p.getCode());
            // Background follows the network name. The two names matched here get green and blue,
            // and any other name gets translucent teal.
            if (p.getName().equals("VIETTEL")) {
                convertView.setBackgroundColor(getResources().getColor(
                        R.color.material_green_200));
            } else if (p.getName().equals("MOBI")) {
                convertView.setBackgroundColor(getResources().getColor(
                        R.color.material_blue_200));

            } else {
                convertView.setBackgroundColor(getResources().getColor(
                        R.color.material_teal_500_trans));
            }
            return convertView;
        }

        private class PackageViewHolder {
            public TextView networkView;
            public TextView packageNameView;
        }

    }

    @Override
    public String getTitle() {
        return "Cài đặt Giám sát 3G";
    }
}
