/*
 * Lets the user enter a data plan's cycle length, data limit, start date and notification choice,
 * then stores it through UserInfoStore and starts or stops DataCheckingServices. onCreateView
 * wires the views, fills them from any saved config and attaches the listeners. The save button
 * validates and writes the config. The skip button is hidden when data checking is already on; it
 * stores an empty config after a confirmation dialog. The static selectedDate is shared with the
 * nested DatePickerFragment, which reads it to set its first day, writes the picked midnight back
 * and calls onCount so the label follows. Saving and skipping both finish the activity, first
 * opening another screen in SingleFragmentActivity where one is set.
 */
package com.renrelin.dataAnalytics;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.andexert.library.RippleView;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.Check3GFragment;
import com.renrelin.UserInfoStore;
import com.renrelin.CountListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AnalyticsConfigFragment extends BaseFragment implements CountListener {
    /**
     * Static so the nested DatePickerFragment can read and write it without a reference to this
     * fragment; it holds epoch milliseconds and becomes the saved startTime.
     */
    static long selectedDate;
    View rootView;
    /**
     * Class name of the screen opened after saving; set only when data checking was off on entry,
     * otherwise null so saving just finishes.
     */
    String targetFragment;
    EditText cycleInput;
    EditText limitInput;
    TextView startDateText;
    /**
     * Shows start dates as day/month/year in the default time zone, for both saved and picked
     * values.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
    RippleView actionButton;
    RippleView skipButton;
    CheckBox notifyCheckBox;

    /**
     * Called from DatePickerFragment.onDateSet with the picked day at local midnight; it keeps the
     * value that will be saved and shows it in the label.
     */
    @Override
    public void onCount(long time) {
        selectedDate = time;
        startDateText.setText(dateFormat.format(new Date(time)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called for this fragment and the settings menu
        // does not appear.
        setHasOptionsMenu(true);
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.menu_data_analytics_setting, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.data_analytics_config_fragment, container, false);
        LinearLayout pickDate      = (LinearLayout) rootView.findViewById(R.id.ll_date);
        cycleInput                 = (EditText) rootView.findViewById(R.id.edt_cycle);
        limitInput                 = (EditText) rootView.findViewById(R.id.edt_limit);
        startDateText              = (TextView) rootView.findViewById(R.id.txt_start_date);
        actionButton               = (RippleView) rootView.findViewById(R.id.action);
        skipButton                 = (RippleView) rootView.findViewById(R.id.skip);
        notifyCheckBox             = (CheckBox) rootView.findViewById(R.id.cb_nof);

        // When checking is already on, the skip path is hidden and targetFragment stays null, so
        // saving only closes this screen; on first setup, saving goes on to the usage screen.
        if(UserInfoStore.isDataChecking(getActivity())) {
            skipButton.setVisibility(View.GONE);
        }
        else {
            targetFragment = DataUsageFragment.class.getName();
        }

        // A saved config fills every field and the date; with none, selectedDate starts at the
        // current time so the picker opens on today, and the start date label is not set here.
        if (UserInfoStore.loadDataAnalyticsConfig(getContext()) != null) {
            DataPlanConfig dataPlanConfig = UserInfoStore.loadDataAnalyticsConfig(getActivity());
            cycleInput.setText("" + dataPlanConfig.cycleDays);
            limitInput.setText("" + dataPlanConfig.dataLimit);
            startDateText.setText("" + dateFormat.format(new Date(dataPlanConfig.startTime)));
            notifyCheckBox.setChecked(dataPlanConfig.showNotification);
            selectedDate = dataPlanConfig.startTime;
        } else {
            selectedDate = new Date().getTime();
        }


        skipButton.setRippleDuration(200);
        skipButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());

                dialogBuilder.title("Thông báo");
                dialogBuilder.content("(Bạn có thể làm điều này bất cứ lúc nào)\n\nCấu hình chu kỳ tính cước cho phép SampleWallet thiết lập các cảnh báo giúp bạn kiểm soát sử dụng dữ liệu tốt hơn.");
                dialogBuilder.positiveText("Quay Lại");
                dialogBuilder.negativeText("Tiếp Tục");
                // Only the negative button has a callback; the positive button just closes the
                // dialog and leaves this screen as it was.
                dialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // if user choose to continue, data start service and move to next screen
                        UserInfoStore.setDataAnalyticsConfig(getActivity(), "");
                        // An empty string replaces any saved config, then checking is switched on
                        // and the service started, so skipping still enables checking without plan
                        // values.
                        UserInfoStore.setDataChecking(true, getContext());
                        getActivity().startService(new Intent(getActivity(), DataCheckingServices.class));
                        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                        intent.putExtra("fragment",DataUsageFragment.class.getName());
                        getActivity().startActivity(intent);
                        getActivity().finish();
                    }
                });
                // Not cancelable, so back press or an outside touch cannot dismiss it and one of
                // the two buttons must be chosen.
                dialogBuilder.cancelable(false);
                dialogBuilder.show();
            }

        });
        actionButton.setRippleDuration(200);
        actionButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // Each field is trimmed before the emptiness test, so input of only spaces counts
                // as missing.
                if (limitInput.getText().toString().trim().length() == 0
                        || cycleInput.getText().toString().trim().length() == 0
                        || startDateText.getText().toString().trim().length() == 0) {
                    Toast.makeText(getActivity(), "Vui lòng kiểm tra lại thông tin", Toast.LENGTH_LONG).show();
                } else {
                    DataPlanConfig dataPlanConfig = new DataPlanConfig();
                    // Only blankness is checked above, so text that is not a whole number within
                    // int range is refused here with the same toast before anything is changed.
                    try {
                        // Trimming comes first, so " 30 " parses as 30, while "30.5" or a number
                        // past Integer.MAX_VALUE throws and reaches the catch.
                        dataPlanConfig.cycleDays = Integer.parseInt(cycleInput.getText().toString().trim());
                        dataPlanConfig.dataLimit = Integer.parseInt(limitInput.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "Vui lòng kiểm tra lại thông tin", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Service handling depends on how the notification flag changes against the
                    // saved config. Off to on stops DataCheckingServices and on to off cancels
                    // notification 611. Any other case, including no saved config, starts the
                    // service.
                    DataPlanConfig oldConfig = UserInfoStore.loadDataAnalyticsConfig(getContext());
                    // Example: a saved config with showNotification true and the box now unchecked
                    // takes the second branch, so the service is neither started nor stopped here.
                    if (oldConfig != null && !oldConfig.showNotification && notifyCheckBox.isChecked()) {
                        getActivity().stopService(new Intent(getActivity(), DataCheckingServices.class));
                    } else if(oldConfig != null && oldConfig.showNotification && !notifyCheckBox.isChecked()){
                        ((NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(611);
                    }
                    else {
                        getActivity().startService(new Intent(getActivity(), DataCheckingServices.class));
                    }

                    // selectedDate is the saved start, the current time from onCreateView or a
                    // picked local midnight, so an untouched date keeps its time of day.
                    dataPlanConfig.startTime = selectedDate;
                    // Reset to 0 on every save, so no earlier warning time is carried into the new
                    // config.
                    dataPlanConfig.lastWarningTime = 0;
                    dataPlanConfig.showNotification = notifyCheckBox.isChecked();
                    // The config is stored as its toString text, and checking is marked on
                    // whichever service branch ran above.
                    UserInfoStore.setDataAnalyticsConfig(getActivity(), dataPlanConfig.toString());
                    UserInfoStore.setDataChecking(true,getActivity());
                    // The "fragment" extra carries the class name for SingleFragmentActivity to
                    // show; the current activity is finished either way.
                    if (targetFragment != null && targetFragment.length() > 0) {
                        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                        intent.putExtra("fragment", targetFragment);
                        getActivity().startActivity(intent);
                    }
                    getActivity().finish();
                }
            }
        });
        // A date picker restored after recreation needs this fragment as its listener again.
        androidx.fragment.app.Fragment shownDialog = getActivity().getSupportFragmentManager().findFragmentByTag("timePicker");
        if (shownDialog instanceof DatePickerFragment) {
            ((DatePickerFragment) shownDialog).setListener(this);
        }
        pickDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on each click and reads the static selectedDate, so it
                // opens on the last picked or loaded date.
                final DatePickerFragment startDateDialog = new DatePickerFragment();
                startDateDialog.setListener(AnalyticsConfigFragment.this);
                // This tag must match the findFragmentByTag lookup above, which is how a recreated
                // dialog gets its listener back.
                startDateDialog.show(getActivity().getSupportFragmentManager(), "timePicker");
            }
        });
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    /**
     * Every menu item, whatever its id, opens Check3GFragment in a new SingleFragmentActivity
     * without finishing this one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
        intent.putExtra("fragment", Check3GFragment.class.getName());
        getActivity().startActivity(intent);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getTitle() {
        return "Cấu hình chu kỳ";
    }

    /**
     * Shows a date picker that starts from the outer static selectedDate and writes the chosen day
     * back to it, then reports it to the CountListener given through setListener.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener,
            TimePickerDialog.OnTimeSetListener {

        /**
         * A plain field, so a recreated dialog has it null until the host calls setListener again,
         * as onCreateView does.
         */
        CountListener listener;

        public void setListener(CountListener listener) {
            this.listener = listener;
        }

        @Override
        public void onTimeSet(TimePicker timePicker, int i, int i1) {

        }

        @Override
        public void onDateSet(DatePicker view, int yearGiven, int monthOfYear,
                              int dayOfMonth) {
            // monthOfYear from DatePickerDialog is zero-based like Calendar.MONTH, so it is set
            // without adjustment.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, yearGiven);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);


            // Clearing the time fields gives local midnight of the chosen day, so picks made at
            // different times of day give equal values.
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);


            selectedDate = cal.getTime().getTime();
            // listener must be set by now; onCount repeats the assignment and updates the label.
            listener.onCount(selectedDate);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // The dialog opens on the day of the current selectedDate in the device time zone.
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date(selectedDate));

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }
    }
}
