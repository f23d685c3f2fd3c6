/*
 * Compares how much the stored account balance dropped between two snapshots with the call and SMS
 * cost that the app works out from its own call log over the same period. onCreateView binds the
 * views and wiring, then calls showAccountInfo, which reads the old and new snapshots from
 * UserInfoStore, takes their "time" fields as the range, starts ComparisonTask and fills two
 * blocks with per-account balances. The task loads the log for that range off the main thread into
 * the shared usageSummary field, and onPostExecute combines it with computeDifference to fill the
 * result views. Two buttons open dialogs, one to clear the stored login and snapshots and one to
 * change display and amount settings.
 */
package com.renrelin;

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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.library.RippleView;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.renrelin.data.CallSummary;
import com.renrelin.data.DateLabel;
import com.renrelin.data.HistoryDao;
import com.renrelin.utils.AnalyticsKeys;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class DayCompareFragment extends BaseFragment {
    /**
     * Range in epoch milliseconds, taken from the old and new snapshots' "time" fields in
     * showAccountInfo; they must be set before ComparisonTask runs, because doInBackground reads
     * these fields rather than its arguments.
     */
    long startTime, endTime;
    private RecyclerView recyclerView;
    private RecyclerViewHeader headerView;
    FrameLayout firstBlock, secondBlock;
    View rootView;
    DecimalFormat numberFormat = new DecimalFormat("###,###");
    SimpleDateFormat format = new SimpleDateFormat("hh:MM - dd/MM/yyy");
    /**
     * Both are created in doInBackground on the worker thread; usageSummary is passed to
     * loadCallLogs and its totals are then read in onPostExecute on the main thread.
     */
    HistoryDao usageDatabase = null;
    DateLabel usageSummary = null;
    /**
     * Per-category cost labels, filled only by ComparisonTask.onPostExecute once a non-null log
     * result arrives.
     */
    TextView intraCallCostView, intraSmsCostView, extraCallCostView, extraSmsCostView;
    RippleView disableButton, settingButton;

    public DayCompareFragment() {
        super();
    }

    @Override
    public String getTitle() {
        return "SO SÁNH CƯỚC PHÍ";
    }

    /**
     * Loads logged usage for [startTime, endTime] in the background and writes the comparison into
     * the fragment's views; the String arguments passed to execute are not read.
     */
    private class ComparisonTask extends AsyncTask<String, Void, List<CallSummary>> {
        Context context;

        public ComparisonTask(Context context) {
            super();
            this.context = context;
        }


        @Override
        protected void onPreExecute() {

        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected List<CallSummary> doInBackground(String... date) {
            // Call monitoring is switched off through ApplicationController before the log is
            // read; nothing in this class switches it back on.
            ApplicationController.getInstance().setCallMonitoring(false);
            // A new DateLabel is created on every run and handed to loadCallLogs, so onPostExecute
            // reads the totals for this run's range.
            usageSummary = new DateLabel();
            usageDatabase = new HistoryDao(context);
            usageDatabase.open();
            List<CallSummary> result = usageDatabase.loadCallLogs(startTime, endTime, usageSummary, 0);
            usageDatabase.setup();
            return result;
        }

        @Override
        protected void onPostExecute(List<CallSummary> callSummaries) {
            // A null list leaves every result view as it was.
            if (callSummaries != null) {
                // Call and SMS totals are added as floats and then truncated to int, e.g. 1234.7 +
                // 500.2 = 1734.9 gives 1734.
                int whyPayCost = (int) (usageSummary.getCallTotal().getCost() + usageSummary.getSmsTotal().getCost());
                // Balance drop between the snapshots, positive when the balance fell.
                int accCost = computeDifference(context);
                UserInfoStore.getNewValue(context);
                // Positive when the logged cost is above the balance drop; e.g. logged 1734 and
                // drop 3000 give -1266, shown as "-1,266 Đ".
                int diff = whyPayCost - accCost;
                String alert = "Chênh lệch: " + diff + "đồng so với Whypay\n";
                TextView result = (TextView) rootView.findViewById(R.id.txt_result);
                TextView accountResult = (TextView) rootView.findViewById(R.id.txt_acc_result);
                TextView whypayResult = (TextView) rootView.findViewById(R.id.txt_whypay_result);
                result.setText(numberFormat.format(diff) + " Đ");
                // Red only when the balance fell more than 1000 beyond the logged cost, e.g. 3000
                // - 1734 = 1266 turns red while a gap of exactly 1000 stays blue; this threshold
                // is fixed here.
                if (accCost - whyPayCost > 1000)
                    result.setTextColor(Color.parseColor("#FFFF0000"));
                else
                    result.setTextColor(Color.parseColor("#FF006FFF"));
                accountResult.setText(numberFormat.format(accCost) + " Đ");
                whypayResult.setText(numberFormat.format(whyPayCost) + " VNĐ");


                // The float costs go through numberFormat, which has no fraction digits, so 1500.6
                // is shown as "1,501".
                float intraCall = usageSummary.getIntraCall().getCost();
                float extraCall = usageSummary.getExtraCall().getCost();
                float intraSMS = usageSummary.getIntraSms().getCost();
                float extraSMS = usageSummary.getExtraSms().getCost();
                intraCallCostView.setText(numberFormat.format(intraCall) + " đ gọi nội mạng");
                intraSmsCostView.setText(numberFormat.format(intraSMS) + " đ sms nội mạng");
                extraCallCostView.setText(numberFormat.format(extraCall) + " đ gọi ngoại mạng");
                extraSmsCostView.setText(numberFormat.format(extraSMS) + " đ sms ngoại mạng");
            }
        }

    }

    /**
     * Fills the "from" and "to" blocks and starts the comparison; when either snapshot is missing
     * it returns before touching any view or starting the task.
     */
    private void showAccountInfo() {
        if (UserInfoStore.getNewValue(getActivity()) == null || UserInfoStore.getOldValue(getActivity()) == null)
            return;
        TextView account1_1 = (TextView) firstBlock.findViewById(R.id.txt_account_1);
        TextView account2_1 = (TextView) firstBlock.findViewById(R.id.txt_account_2);
        TextView account3_1 = (TextView) firstBlock.findViewById(R.id.txt_account_3);
        TextView account4_1 = (TextView) firstBlock.findViewById(R.id.txt_account_4);
        TextView block1time = (TextView) rootView.findViewById(R.id.txt_time1);
        JSONObject oldValue = UserInfoStore.getOldValue(getActivity());
        TextView account1_2 = (TextView) secondBlock.findViewById(R.id.txt_account_1);
        TextView account2_2 = (TextView) secondBlock.findViewById(R.id.txt_account_2);
        TextView account3_2 = (TextView) secondBlock.findViewById(R.id.txt_account_3);
        TextView account4_2 = (TextView) secondBlock.findViewById(R.id.txt_account_4);
        TextView block2time = (TextView) rootView.findViewById(R.id.txt_time2);
        JSONObject newValue = UserInfoStore.getNewValue(getActivity());
        try {
            // The range fields are assigned before execute on the next line because the task reads
            // them; a missing "time" throws JSONException here, so no task starts.
            startTime = UserInfoStore.getOldValue(getActivity()).getLong("time");
            endTime = UserInfoStore.getNewValue(getActivity()).getLong("time");
            new ComparisonTask(getActivity()).execute("");
            // This local pattern (24-hour clock) shadows the field of the same name for the two
            // time labels below.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm -dd/MM/yyyy");
            long time1 = oldValue.getLong("time");
            // Each balance string has "đồng" removed, is trimmed, parsed and regrouped, e.g.
            // "12500 đồng" becomes "12,500đ"; "account_1" is read without a has() check, so its
            // absence throws and ends the filling here.
            account1_1.setText(numberFormat.format(Integer.parseInt(oldValue.getString("account_1").replaceAll("đồng", "").trim())) + "đ");
            // Accounts 10, 22 and 34 are optional; when absent their label keeps its layout text.
            if (oldValue.has("account_10"))
                account2_1.setText(numberFormat.format(Integer.parseInt(oldValue.getString("account_10").replaceAll("đồng", "").trim())) + "đ");
            if (oldValue.has("account_22"))
                account3_1.setText(numberFormat.format(Integer.parseInt(oldValue.getString("account_22").replaceAll("đồng", "").trim())) + "đ");
            if (oldValue.has("account_34"))
                account4_1.setText(numberFormat.format(Integer.parseInt(oldValue.getString("account_34").replaceAll("đồng", "").trim())) + "đ");
            block1time.setText("Từ: " + format.format(new Date(time1)));
            // The new snapshot is handled the same way for the second block.
            long time2 = newValue.getLong("time");
            account1_2.setText(numberFormat.format(Integer.parseInt(newValue.getString("account_1").replaceAll("đồng", "").trim())) + "đ");
            if (newValue.has("account_10"))
                account2_2.setText(numberFormat.format(Integer.parseInt(newValue.getString("account_10").replaceAll("đồng", "").trim())) + "đ");
            if (newValue.has("account_22"))
                account3_2.setText(numberFormat.format(Integer.parseInt(newValue.getString("account_22").replaceAll("đồng", "").trim())) + "đ");
            if (newValue.has("account_34"))
                account4_2.setText(numberFormat.format(Integer.parseInt(newValue.getString("account_34").replaceAll("đồng", "").trim())) + "đ");
            block2time.setText("Đến: " + format.format(new Date(time2)));

        } catch (JSONException e) {
            // A JSONException leaves every label after the failing field unset.
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        getActivity().getMenuInflater().inflate(R.menu.day_compare_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_day_compare, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        headerView = (RecyclerViewHeader) rootView.findViewById(R.id.header);
        // The header is attached to the list so it scrolls with it.
        headerView.attachTo(recyclerView);
        firstBlock = (FrameLayout) rootView.findViewById(R.id.block1);
        secondBlock = (FrameLayout) rootView.findViewById(R.id.block2);
        disableButton = (RippleView) rootView.findViewById(R.id.disable);
        settingButton = (RippleView) rootView.findViewById(R.id.setting);
        intraCallCostView = (TextView) rootView.findViewById(R.id.intra_call_cost);
        intraSmsCostView = (TextView) rootView.findViewById(R.id.intra_sms_cost);
        extraCallCostView = (TextView) rootView.findViewById(R.id.extra_call_cost);
        extraSmsCostView = (TextView) rootView.findViewById(R.id.extra_sms_cost);
        // The click action runs in onComplete, after the 200 ms ripple finishes.
        disableButton.setRippleDuration(200);
        disableButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rv) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder
                        .title("Thông báo")
                        .iconRes(R.mipmap.ic_help)
                        .content("Bạn sẽ không nhận được thông báo khi số dư thay đổi bất thường nữa! \n Bạn có chắc chắn muốn tắt chức năng này không?")
                        .positiveText("TẮT")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Confirming clears the stored login, both balance snapshots and
                                // the token, then closes the host activity; the negative button
                                // only dismisses.
                                UserInfoStore.saveUserAndPass(getActivity(), null);
                                UserInfoStore.saveNewValue(getActivity(), null);
                                UserInfoStore.saveOldValue(getActivity(), null);
                                UserInfoStore.setMyViettelToken(getActivity(), null);
                                getActivity().finish();
                            }
                        })
                        .negativeText("QUAY LẠI");
                MaterialDialog dialog = builder.build();
                dialog.show();
            }
        });


        settingButton.setRippleDuration(200);
        settingButton.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rv) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                // cancelable(false) leaves "ĐÓNG" as the only way out; its callback is empty
                // because each control below saves its value the moment it changes.
                builder.title("CẤU HÌNH").customView(R.layout.dialog_setting_compare, true).positiveText("ĐÓNG").cancelable(false).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                });
                MaterialDialog dialog2 = builder.build();
                // The custom view exists only after build, so the controls are fetched from
                // dialog2 rather than from the builder.
                CheckBox ckShow = (CheckBox) dialog2.getCustomView().findViewById(R.id.cb_show);
                Spinner spinner = (Spinner) dialog2.getCustomView().findViewById(R.id.sp_amount);
                // The checkbox starts from the stored flag, and each toggle is written back at
                // once.
                ckShow.setChecked(UserInfoStore.isAccShown(getActivity()));
                ckShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        UserInfoStore.setShowAcc(isChecked, getActivity());
                    }
                });
                // Maps the stored amount to a spinner position: 1000 to 0, 5000 to 1, -1 to 2, and
                // any other value to 0.
                switch (UserInfoStore.getAmountCompare(getActivity())) {

                    case 1000:
                        spinner.setSelection(0);
                        break;
                    case 5000:
                        spinner.setSelection(1);
                        break;
                    case -1:
                        spinner.setSelection(2);
                        break;
                    default:
                        spinner.setSelection(0);
                        break;
                }
                // The listener is attached after setSelection above, and maps positions back to
                // 1000, 5000 and -1; any other position is ignored.
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        switch (position) {
                            case 0:
                                UserInfoStore.setAmountCompare(1000, getActivity());
                                break;
                            case 1:
                                UserInfoStore.setAmountCompare(5000, getActivity());
                                break;
                            case 2:
                                UserInfoStore.setAmountCompare(-1, getActivity());
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
                dialog2.show();
            }
        });

        // Runs last so that firstBlock, secondBlock, rootView and the cost labels used by the task
        // are already bound.
        showAccountInfo();
        // Logged each time the view is created, including re-creation.
        ApplicationController.getInstance().logEvent(AnalyticsKeys.CATEGORY, AnalyticsKeys.ACTION_DAY_COMPARE, "Xem chênh lệch cước");
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item opens the same guide dialog; the item is not checked before the call to
        // super.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title("Hướng dẫn")
                .iconRes(R.mipmap.ic_help)
                .content(getActivity().getResources().getString(R.string.guide_compare_day))
                .positiveText("ĐÓNG");
        MaterialDialog dialog = builder.build();
        dialog.show();

        return super.onOptionsItemSelected(item);
    }

    // Balance drop between the old and the new account snapshot
    private int computeDifference(Context mContext) {
        // Both sums start at 0 and the catch leaves them as they were, e.g. if the new snapshot
        // lacks "account_1" then sum2 stays 0 and the result is the whole old sum, and if the old
        // one lacks it both stay 0 and the result is 0.
        int sum1 = 0, sum2 = 0;
        try {
            JSONObject initValue = UserInfoStore.getOldValue(mContext);

            // "account_1" is required and the other three add 0 when absent, e.g. "50000 đồng"
            // plus "2000" gives 52000.
            sum1 = Integer.parseInt(initValue.getString("account_1").replaceAll("đồng", "").trim()) +
                    (initValue.has("account_10") ? Integer.parseInt(initValue.getString("account_10").replaceAll("đồng", "").trim()) : 0) +
                    (initValue.has("account_22") ? Integer.parseInt(initValue.getString("account_22").replaceAll("đồng", "").trim()) : 0) +
                    (initValue.has("account_34") ? Integer.parseInt(initValue.getString("account_34").replaceAll("đồng", "").trim()) : 0);
            JSONObject newValue = UserInfoStore.getNewValue(mContext);


            sum2 = Integer.parseInt(newValue.getString("account_1").replaceAll("đồng", "").trim()) +
                    (newValue.has("account_10") ? Integer.parseInt(newValue.getString("account_10").replaceAll("đồng", "").trim()) : 0) +
                    (newValue.has("account_22") ? Integer.parseInt(newValue.getString("account_22").replaceAll("đồng", "").trim()) : 0) +
                    (newValue.has("account_34") ? Integer.parseInt(newValue.getString("account_34").replaceAll("đồng", "").trim()) : 0);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        // Continuing the example, a new sum of 49000 gives 52000 - 49000 = 3000; a balance that
        // rose gives a negative value.
        return sum1 - sum2;
    }
}
