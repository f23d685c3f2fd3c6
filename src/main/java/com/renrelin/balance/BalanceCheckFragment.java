/*
 * Shows a phone account's balance at three points (a stored milestone, a previous check and the
 * current check) and compares the spending counted from the device's call and SMS logs with the
 * drop in balance. onCreateView binds the views, loads the milestone from BalanceDao, draws the
 * figures through refreshBalances and wires the buttons. Several of those buttons start
 * BalanceSyncTask, which copies new call and SMS log rows into HistoryDao and then dials a code.
 * Querying needs one of this app's accessibility services to be enabled, and the permission guide
 * and query button follow that state. Daily checks come from a repeating AlarmManager broadcast at
 * a minute of the day kept in the shared user info. TimePickerFragment changes that minute through
 * the SelectionListener callback onSelected.
 */
package com.renrelin.balance;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.renrelin.ApplicationController;
import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.UserInfoStore;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.BalanceDao;
import com.renrelin.data.BalanceRecord;
import com.renrelin.data.HistoryDao;
import com.renrelin.history.MonthlyHistoryFragment;
import com.renrelin.utils.AppUtils;
import com.renrelin.utils.CallSmsLogs;
import com.renrelin.vas.SelectionListener;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements SelectionListener so that TimePickerFragment can hand the chosen hour and minute back
 * through onSelected.
 */
public class BalanceCheckFragment extends BaseFragment implements SelectionListener {
    Button allowPermissionButton = null;
    View guideView = null;
    ImageButton queryButton = null;
    TextView lastMainBalanceText = null;
    TextView lastPromotionBalanceText = null;
    TextView mainBalanceText = null;
    TextView promotionBalanceText = null;
    TextView milestoneMainBalanceText = null;
    TextView milestonePromotionBalanceText = null;
    TextView longDeltaText = null;
    TextView longDeltaBarText = null;
    TextView longSpentBarText = null;
    TextView longDeltaBarRemainText = null;
    TextView longSpentBarRemainText = null;
    TextView longWhypaySpentText = null;
    TextView milestoneTimeText = null;
    TextView lastTimeText = null;
    TextView timeText = null;
    CheckBox autoCheckSetting = null;
    TextView hourText = null;
    View pickHourView = null;
    ImageButton resetButton = null;
    ImageView milestoneGuideExpandIcon = null;
    ImageView currentGuideExpandIcon = null;
    View currentGuideExpandRow = null;
    View milestoneView = null;
    View milestoneGuideView = null;
    View currentGuideView = null;
    View introView = null;
    TextView milestoneTotalBalanceText = null;
    TextView whyPayDetailText = null;
    TextView currentBalanceText = null;
    /**
     * These are static, so every instance sees the same values. onCreateView sets them from
     * BalanceDao.loadMilestoneBalance, and the reset button clears them. hasLastCheck is true
     * exactly when lastCheck was non-null at that point.
     */
    public static boolean hasLastCheck = false;
    /**
     * The milestone record. refreshBalances skips the milestone row, the bars and the warning
     * while this is null.
     */
    public static BalanceRecord lastCheck = null;

    /**
     * onCreateView moves this to midnight of the day the view was built. onSelected adds minutes
     * to it only to format an HH:mm label, so the stale date has no effect.
     */
    Calendar baseCalendar = Calendar.getInstance();
    View warnView = null;

    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd/MM HH:mm");
    /**
     * Groups digits in threes with the default locale's separator, so 1234567 shows as 1,234,567
     * in an English locale.
     */
    DecimalFormat amountFormat = new DecimalFormat("###,###");

    /**
     * Returns true only when accessibility is switched on globally and this app's receiver
     * component appears in the enabled-services list. Any other outcome, including a missing
     * setting, gives false.
     */
    private boolean isAccessibilityServiceEnabled(Context context) {
        int accessibilityEnabled = 0;
        try {
            // A SettingNotFoundException leaves accessibilityEnabled at 0, so the method falls
            // through to false.
            accessibilityEnabled = Settings.Secure.getInt(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ACCESSIBILITY_ENABLED);
            String accessibilityString = "accessibilityEnabled = " + accessibilityEnabled;
        } catch (Settings.SettingNotFoundException e) {
            String accessibilityString = "Error finding setting, default accessibility to not found: "
                    + e.getMessage();
        }
        // The enabled-services setting is one string of package/class component names joined by
        // ':'. It is walked one entry at a time.
        TextUtils.SimpleStringSplitter stringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getApplicationContext()
                    .getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            // The list can be null even with accessibility on, for example when no service is
            // enabled. In that case the loop is skipped.
            if (settingValue != null) {
                stringColonSplitter.setString(settingValue);

                while (stringColonSplitter.hasNext()) {
                    String accessibilityService = stringColonSplitter.next();
                    String accessibilityString = "-------------- > accessabilityService :: " + accessibilityService;
                    // The comparison ignores case and must match the whole entry. A service listed
                    // under a shortened class form would not match.
                    if (accessibilityService.equalsIgnoreCase("com.renrelin/com.renrelin.balance.USSDResponseReceiver"))
                        return true;
                }
            }
        }

        return false;
    }

    /**
     * Fills three sections from three records. Each section is written only when its record is
     * non-null, so otherwise the views keep their layout text. The bars and warning need both the
     * current record and the milestone.
     */
    private void refreshBalances() {
        // milestone
        if (lastCheck != null) {
            milestoneTimeText.setText(dateTimeFormat.format(new Date(lastCheck.getTimeMillis())));
            milestoneMainBalanceText.setText(""+amountFormat.format(lastCheck.getMainBalance()));
            milestonePromotionBalanceText.setText(""+amountFormat.format(lastCheck.getPromoBalance()));
            // The total is main plus promotional balance, followed by the currency sign. For
            // example 15000 and 5000 show as 20,000 đ.
            milestoneTotalBalanceText.setText(amountFormat.format(lastCheck.getMainBalance() + lastCheck.getPromoBalance()) + " đ");
        }

        // last check
        BalanceRecord lastBalanceRecord = ApplicationController.getInstance().getBannerAds();
        if (lastBalanceRecord != null) {
            lastTimeText.setText(dateTimeFormat.format(new Date(lastBalanceRecord.getTimeMillis())));
            // Unlike the milestone and current rows, these values go out without amountFormat, so
            // 15000 shows as 15000.
            lastMainBalanceText.setText(""+lastBalanceRecord.getMainBalance());
            lastPromotionBalanceText.setText(""+lastBalanceRecord.getPromoBalance());
        }

        // current check
        BalanceRecord currentBalanceRecord = ApplicationController.getInstance().getHistoryAds();
        if (currentBalanceRecord != null) {
            timeText.setText(dateTimeFormat.format(new Date(currentBalanceRecord.getTimeMillis())));
            mainBalanceText.setText(""+amountFormat.format(currentBalanceRecord.getMainBalance()));
            promotionBalanceText.setText(""+amountFormat.format(currentBalanceRecord.getPromoBalance()));
            currentBalanceText.setText(amountFormat.format(currentBalanceRecord.getMainBalance() + currentBalanceRecord.getPromoBalance()) + " đ");

            if (lastCheck != null) {
                // Shows whatever lastCheck.balanceDifference returns for the current record,
                // formatted with amountFormat.
                longDeltaText.setText(": " + amountFormat.format(lastCheck.balanceDifference(currentBalanceRecord)));
                longWhypaySpentText.setText("Cước thực gọi (SampleWallet tự tính): " + amountFormat.format(currentBalanceRecord.getSpent()));

                // adjust bar ratios
                int spentBarRatio = currentBalanceRecord.getSpent() * 10 / Math.max(lastCheck.getTotalBalance(), 1);
                int deltaBarRatio = currentBalanceRecord.getDelta() * 10 / Math.max(lastCheck.getTotalBalance(), 1);
                // A positive amount that rounds down to 0 tenths still gets one unit, so it stays
                // visible. In the example above, delta 500 moves from 0 to 1.
                if (spentBarRatio == 0 && currentBalanceRecord.getSpent() > 0) {
                    spentBarRatio = 1;
                }
                if (deltaBarRatio == 0 && currentBalanceRecord.getDelta() > 0) {
                    deltaBarRatio = 1;
                }

                // On a tie the larger amount gets one extra unit, so two different amounts never
                // draw equal bars. Continuing the example, both are 1, and delta 500 is less than
                // spent 3500, so spent becomes 2.
                if (spentBarRatio == deltaBarRatio) {
                    if (currentBalanceRecord.getDelta() > currentBalanceRecord.getSpent()) {
                        deltaBarRatio++;
                    } else if (currentBalanceRecord.getDelta() < currentBalanceRecord.getSpent()) {
                        spentBarRatio++;
                    }
                }

                // Once spending reaches the milestone total, the bar gets fresh MATCH_PARENT
                // params with no weight, so it fills the row. The remainder view keeps its earlier
                // params.
                if (currentBalanceRecord.getSpent() >= lastCheck.getTotalBalance()) {
                    longSpentBarText.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    // Needed after the tie step. With spent 0 and delta -500 on a 20000 total,
                    // both ratios are 0, and the tie bumps spent to 1. This line puts it back to
                    // 0.
                    if (currentBalanceRecord.getSpent() == 0) {
                        spentBarRatio = 0;
                    }
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) longSpentBarText.getLayoutParams();
                    layoutParams.weight = spentBarRatio;
                    longSpentBarText.setLayoutParams(layoutParams);
                    layoutParams = (LinearLayout.LayoutParams) longSpentBarRemainText.getLayoutParams();
                    // The remainder weight makes the two views share 10 units, for example 2 and
                    // 8. It is floored at 0 so the weight is never negative.
                    layoutParams.weight = 10 - spentBarRatio;
                    if (layoutParams.weight < 0) {
                        layoutParams.weight = 0;
                    }
                    longSpentBarRemainText.setLayoutParams(layoutParams);
                }
                // Same layout rules as the spent bar, applied to the delta bar and its remainder.
                if (currentBalanceRecord.getDelta() >= lastCheck.getTotalBalance()) {
                    longDeltaBarText.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    if (currentBalanceRecord.getDelta() == 0) {
                        deltaBarRatio = 0;
                    }
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) longDeltaBarText.getLayoutParams();
                    layoutParams.weight = deltaBarRatio;
                    longDeltaBarText.setLayoutParams(layoutParams);
                    layoutParams = (LinearLayout.LayoutParams) longDeltaBarRemainText.getLayoutParams();
                    layoutParams.weight = 10 - deltaBarRatio;
                    if (layoutParams.weight < 0) {
                        layoutParams.weight = 0;
                    }
                    longDeltaBarRemainText.setLayoutParams(layoutParams);
                }

                // Only the spent bar carries a number, and only when spending is positive.
                // Otherwise its text is cleared so an old figure does not linger.
                if (currentBalanceRecord.getSpent() > 0) {
                    longSpentBarText.setText("" + currentBalanceRecord.getSpent());
                } else {
                    longSpentBarText.setText("");
                }

                // The warning shows whenever the counted spending and the balance change differ by
                // any amount. Equal values hide it.
                if (currentBalanceRecord.getSpent() != currentBalanceRecord.getDelta()) {
                    warnView.setVisibility(View.VISIBLE);
                } else {
                    warnView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Expects the fragment to be attached, since getActivity() is used without a check. Setting a
     * repeating alarm again with an equal PendingIntent replaces the earlier alarm, so calling
     * this again moves the daily time rather than adding a second alarm.
     */
    public void scheduleDailyAlarm() {
        Context context = getActivity();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE );
        Intent intent = new Intent(context, AlarmReceiver.class);
        // The intent targets AlarmReceiver with request code 0. The cancel path in the checkbox
        // listener rebuilds the same pair so that AlarmManager matches it.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        // getBalanceCheckTime() is taken as minutes after midnight, e.g. 480 gives
        // 08:00 today.
        calendar.add(Calendar.MINUTE, ApplicationController.getInstance().getUserInfo().getBalanceCheckTime());

        // A time already past today moves to tomorrow. For example, at 09:30 with a check time of
        // 480, 08:00 today has passed, so the first alarm is 08:00 tomorrow.
        if (calendar.before(Calendar.getInstance())) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        // 24 * 60 * 60 * 1000 = 86400000 millsec
        alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), 86400000, alarmIntent);

        // Marks the daily alarm as scheduled. onCreateView schedules on its own only while this
        // flag is false.
        ApplicationController.getInstance().getUserInfo().setAutoRenew(true);
        if (getActivity() != null)
            UserInfoStore.saveUserInfo(getActivity(), ApplicationController.getInstance().getUserInfo());
    }

    /**
     * Request code 0 is the accessibility settings screen opened by allowPermissionButton. Coming
     * back with the service enabled hides the guide, enables querying, schedules the daily alarm
     * and starts a sync. Code 111 from onPostExecute gets no handling here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (isAccessibilityServiceEnabled(getActivity())) {
                guideView.setVisibility(View.GONE);
                queryButton.setEnabled(true);

                scheduleDailyAlarm();

                // start sync
                new BalanceSyncTask(getActivity()).execute("");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the menu whose help item onOptionsItemSelected uses to show the intro again.
        getActivity().getMenuInflater().inflate(R.menu.menu_balance_check, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.account_balance_fragmentv2, container, false);

        guideView = rootView.findViewById(R.id.guide);
        allowPermissionButton = (Button) rootView.findViewById(R.id.allow_permission);
        queryButton = (ImageButton) rootView.findViewById(R.id.query);
        View lastCheckView = rootView.findViewById(R.id.last_check);
        View deltaView = rootView.findViewById(R.id.delta_view);
        View spentView = rootView.findViewById(R.id.spent_view);
        lastMainBalanceText = (TextView) rootView.findViewById(R.id.last_main_balance);
        lastPromotionBalanceText = (TextView) rootView.findViewById(R.id.last_promotion_balance);
        mainBalanceText = (TextView) rootView.findViewById(R.id.main_balance);
        promotionBalanceText = (TextView) rootView.findViewById(R.id.promotion_balance);
        milestoneMainBalanceText = (TextView) rootView.findViewById(R.id.milestone_main_balance);
        milestonePromotionBalanceText = (TextView) rootView.findViewById(R.id.milestone_promotion_balance);
        milestoneTotalBalanceText = (TextView) rootView.findViewById(R.id.milestone_total_balance);
        whyPayDetailText = (TextView) rootView.findViewById(R.id.whypay_detail);
        currentBalanceText = (TextView) rootView.findViewById(R.id.current_balance);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);

        // Opens MonthlyHistoryFragment for the period from the milestone time to the current
        // record's time. A missing record counts as time 0.
        whyPayDetailText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show history
                long startTime = (lastCheck != null)?lastCheck.getTimeMillis():0;
                long endTime = (ApplicationController.getInstance().getHistoryAds() != null)?
                        ApplicationController.getInstance().getHistoryAds().getTimeMillis():0;

                // Equal endpoints open nothing. This also covers both records missing, where both
                // times are 0.
                if (startTime != endTime) {
                    Intent intent = new Intent(getActivity(), SingleFragmentActivity.class);
                    intent.putExtra("fragment", MonthlyHistoryFragment.class.getName());
                    intent.putExtra("start_time", startTime);
                    intent.putExtra("end_time", endTime);
                    intent.putExtra("title", "Từ " +
                            dateTimeFormat.format(new Date(startTime)) +
                            " đến " + dateTimeFormat.format(new Date(endTime)));
                    startActivity(intent);
                }
            }
        });

        // show intro
        introView = rootView.findViewById(R.id.intro);
        // The intro stays hidden once dismissed, because hideIntro saves that choice in the user
        // info.
        if (ApplicationController.getInstance().getUserInfo().isHideIntro()) {
            introView.setVisibility(View.GONE);
        }

        View whypayCircleView = rootView.findViewById(R.id.whypay_circle);
        View networkCircleView = rootView.findViewById(R.id.network_circle);
        View equalView = rootView.findViewById(R.id.equal);

        // The first circle grows from nothing to full size over 1200 ms.
        ObjectAnimator oaWhypayScaleX = ObjectAnimator.ofFloat(whypayCircleView, "scaleX", new float[]{0f, 1f});
        ObjectAnimator oaWhypayScaleY = ObjectAnimator.ofFloat(whypayCircleView, "scaleY", new float[]{0f, 1f});
        AnimatorSet animFactory = new AnimatorSet();
        animFactory.playTogether(oaWhypayScaleX, oaWhypayScaleY);
        animFactory.setDuration(1200L);
        animFactory.start();

        ObjectAnimator oaNetworkScaleX = ObjectAnimator.ofFloat(networkCircleView, "scaleX", new float[]{0f, 1f});
        ObjectAnimator oaNetworkScaleY = ObjectAnimator.ofFloat(networkCircleView, "scaleY", new float[]{0f, 1f});
        ObjectAnimator oaNetworkAlpha = ObjectAnimator.ofFloat(networkCircleView, "alpha", new float[]{0f, 1f});
        ObjectAnimator oaEqualAlpha = ObjectAnimator.ofFloat(equalView, "alpha", new float[]{0f, 1f});
        // The second set starts 1000 ms in and runs 700 ms, so it ends at 1700 ms, shortly after
        // the first set. It scales and fades in the network circle and fades in the equal sign.
        animFactory = new AnimatorSet();
        animFactory.playTogether(oaNetworkScaleX, oaNetworkScaleY, oaNetworkAlpha, oaEqualAlpha);
        animFactory.setDuration(700L);
        animFactory.setStartDelay(1000L);
        animFactory.start();

        View hideIntro = rootView.findViewById(R.id.hide_intro);
        // Hides the intro and saves the choice, so later views start with it hidden. The help menu
        // item can show it again.
        hideIntro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introView.setVisibility(View.GONE);
                ApplicationController.getInstance().getUserInfo().setHideIntro(true);
                UserInfoStore.saveUserInfo(getActivity(), ApplicationController.getInstance().getUserInfo());
            }
        });

        TextView deltaText = (TextView) rootView.findViewById(R.id.delta);
        TextView whypaySpentText = (TextView) rootView.findViewById(R.id.whypay_spent);
        longDeltaText = (TextView) rootView.findViewById(R.id.long_delta);
        longWhypaySpentText = (TextView) rootView.findViewById(R.id.long_whypay_spent);
        lastTimeText = (TextView) rootView.findViewById(R.id.last_time);
        timeText = (TextView) rootView.findViewById(R.id.time);
        milestoneTimeText = (TextView) rootView.findViewById(R.id.milestone_time);
        resetButton = (ImageButton) rootView.findViewById(R.id.reset);
        autoCheckSetting = (CheckBox) rootView.findViewById(R.id.auto_check_setting);
        hourText = (TextView) rootView.findViewById(R.id.hour);
        pickHourView = rootView.findViewById(R.id.pick_hour);
        milestoneGuideExpandIcon = (ImageView) rootView.findViewById(R.id.milestone_guide_expand);
        milestoneGuideView = rootView.findViewById(R.id.milestone_guide);
        currentGuideExpandIcon = (ImageView) rootView.findViewById(R.id.current_guide_expand);
        currentGuideExpandRow = rootView.findViewById(R.id.current_guide_expand_row);
        milestoneView = rootView.findViewById(R.id.milestone);
        currentGuideView = rootView.findViewById(R.id.current_guide);
        longDeltaBarText = (TextView) rootView.findViewById(R.id.long_delta_bar);
        longSpentBarText = (TextView) rootView.findViewById(R.id.long_spent_bar);
        longDeltaBarRemainText = (TextView) rootView.findViewById(R.id.long_delta_bar_remain);
        longSpentBarRemainText = (TextView) rootView.findViewById(R.id.long_spent_bar_remain);
        TextView balanceText1 = (TextView) rootView.findViewById(R.id.milestone_balance);
        TextView balanceText2 = (TextView) rootView.findViewById(R.id.milestone_balance_copy);
        warnView = rootView.findViewById(R.id.warn);

        // Tapping the milestone row toggles its guide and flips the arrow to match the guide's
        // visibility.
        milestoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isShown = milestoneGuideView.getVisibility() == View.VISIBLE;
                if (isShown) {
                    milestoneGuideView.setVisibility(View.GONE);
                    milestoneGuideExpandIcon.setImageResource(R.mipmap.ic_arrow_down);
                } else {
                    milestoneGuideView.setVisibility(View.VISIBLE);
                    milestoneGuideExpandIcon.setImageResource(R.mipmap.ic_arrow_up);
                }
            }
        });

        // Same toggle for the current-check guide, driven by its own expand row.
        currentGuideExpandRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isShown = currentGuideView.getVisibility() == View.VISIBLE;
                if (isShown) {
                    currentGuideView.setVisibility(View.GONE);
                    currentGuideExpandIcon.setImageResource(R.mipmap.ic_arrow_down);
                } else {
                    currentGuideView.setVisibility(View.VISIBLE);
                    currentGuideExpandIcon.setImageResource(R.mipmap.ic_arrow_up);
                }
            }
        });

        // The saved state is applied before the listener is attached, so this initial setChecked
        // does not save the setting or schedule an alarm.
        autoCheckSetting.setChecked(ApplicationController.getInstance().getUserInfo().isNotifyEnabled());
        if (autoCheckSetting.isChecked()) {
            pickHourView.setEnabled(true);
        } else {
            pickHourView.setEnabled(false);
        }
        // Saves the new state and then either schedules the daily alarm or removes it. The hour
        // picker is enabled only while checked.
        autoCheckSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationController.getInstance().getUserInfo().setNotifyEnabled(autoCheckSetting.isChecked());
                UserInfoStore.saveUserInfo(getActivity(), ApplicationController.getInstance().getUserInfo());
                if (autoCheckSetting.isChecked()) {
                    scheduleDailyAlarm();
                    pickHourView.setEnabled(true);
                } else {
                    pickHourView.setEnabled(false);
                    Context context = getActivity();
                    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE );
                    Intent intent = new Intent(context, AlarmReceiver.class);
                    // Rebuilding the intent for AlarmReceiver with request code 0 yields a
                    // PendingIntent equal to the scheduled one, which lets alarmMgr.cancel find
                    // it.
                    PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                    alarmMgr.cancel(alarmIntent);
                    // Also cancels the PendingIntent itself, so a later scheduleDailyAlarm creates
                    // a new one instead of reusing a cancelled one.
                    alarmIntent.cancel();
                }
            }
        });

        // set date
        baseCalendar.set(Calendar.HOUR_OF_DAY, 0);
        baseCalendar.set(Calendar.MINUTE, 0);
        baseCalendar.set(Calendar.SECOND, 0);

        // Turns the saved minutes after midnight into a label, for example 480 shows as 08:00 and
        // 1439 as 23:59.
        alarmCalendar.setTime(baseCalendar.getTime());
        alarmCalendar.add(Calendar.MINUTE, ApplicationController.getInstance().getUserInfo().getBalanceCheckTime());
        hourText.setText(timeFormat.format(alarmCalendar.getTime()));

        // The picker gets this fragment both as listener and as target fragment. If the dialog is
        // recreated and loses the listener, onTimeSet falls back to the target.
        pickHourView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerFragment timePicker = new TimePickerFragment();
                timePicker.setContext(getActivity());
                timePicker.setListener(BalanceCheckFragment.this);
                timePicker.setTargetFragment(BalanceCheckFragment.this, 0);
                timePicker.show(getActivity().getSupportFragmentManager(), "timePicker");
            }
        });

        // Clears the shared milestone, wipes BalanceDao and starts a fresh sync. The displayed
        // figures are not redrawn here.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasLastCheck = false;
                lastCheck = null;
                BalanceDao balanceDao = new BalanceDao(getActivity());
                balanceDao.open();
                balanceDao.clearAll();
                balanceDao.setup();

                // sync balance
                new BalanceSyncTask(getActivity()).execute("");
            }
        });

        // init last check and current check
        BalanceDao balanceDao = new BalanceDao(getActivity());
        balanceDao.open();
        balanceDao.loadRecentBalances();
        lastCheck = balanceDao.loadMilestoneBalance();
        if (lastCheck == null) {
            hasLastCheck = false;
        } else {
            hasLastCheck = true;
        }
        balanceDao.setup();

        refreshBalances();

        // Shows the error toast whenever the isPremiumUser flag is set when the view is built.
        // onPostExecute clears that flag after each sync.
        if (ApplicationController.getInstance().isPremiumUser()) {
            Toast.makeText(getActivity(), "Có lỗi khi tra cứu số dư tài khoản. Vui lòng thử lại!",
                    Toast.LENGTH_LONG).show();
        }

        // check/request permission
        if (isAccessibilityServiceEnabled(getActivity())) {
            guideView.setVisibility(View.GONE);
        } else {
            queryButton.setEnabled(false);
        }

        // Opens the system accessibility settings with request code 0 for onActivityResult. It
        // also sets a one-shot guide alarm that fires 2 seconds later.
        allowPermissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivityForResult(intent, 0);
                scheduleGuideAlarm();
            }
        });

        // sync balance
        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BalanceSyncTask(getActivity()).execute("");
            }
        });

        // set alarm
        if (isAccessibilityServiceEnabled(getActivity()) && !ApplicationController.getInstance().getUserInfo().isAutoRenew() &&
                ApplicationController.getInstance().getUserInfo().isNotifyEnabled()) {
            scheduleDailyAlarm();
        }

        // check if need to check balance
        Bundle bundle = getArguments();
        if (bundle != null) {
            boolean checkBalance = bundle.getBoolean("checkbalance", false);
            if (checkBalance && isAccessibilityServiceEnabled(getActivity())) {
                // start sync
                new BalanceSyncTask(getActivity()).execute("");
            }
        }

        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.help) {
            // Shows the intro again even after it was dismissed. The saved hide flag is left
            // unchanged.
            introView.setVisibility(View.VISIBLE);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so each task keeps a reference to this fragment. onPostExecute relies on
     * that reference for isAdded and startActivityForResult. The context passed in is used for the
     * DAO, the log reads and saving user info.
     */
    public class BalanceSyncTask extends AsyncTask<String, Void, String> {
        Context context;

        public BalanceSyncTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // isSyncPending() acts as a busy flag. A second task returns null here
            // without touching the logs, and the flag is only cleared at the end of this method.
            if (ApplicationController.getInstance().isSyncPending()) {
                return null;
            } else {
                ApplicationController.getInstance().setSyncPending(true);
            }

            HistoryDao historyDao = new HistoryDao(context);
            historyDao.open();
            // Reads call rows starting from the saved getLastSyncUsed value.
            List<AppUsageInfo> callLogs = CallSmsLogs.getRecentCalls(context, ApplicationController.getInstance().getUserInfo().getLastSyncUsed(), 0, 0L);

            // A row that fails to insert is skipped silently, so one bad row does not stop the
            // rest of the batch.
            for (AppUsageInfo log : callLogs) {
                try {
                    historyDao.insertRecord(log);
                } catch (Exception ee) {}
            }
            String returnValue = null;
            // Saved settings change only when at least one call row came back. setLastSyncUsed takes the last
            // row's value, and setMiddleSyncUsed the first row's, but only when getMiddleSyncUsed() is nonzero.
            if (callLogs.size() > 0) {
                // The saved cursor moves to the last row's count whether or not its insert
                // succeeded.
                ApplicationController.getInstance().getUserInfo().setLastSyncUsed(callLogs.get(callLogs.size() - 1).getCount());
                if (ApplicationController.getInstance().getUserInfo().getMiddleSyncUsed() != 0)
                    ApplicationController.getInstance().getUserInfo().setMiddleSyncUsed(callLogs.get(0).getCount());

                UserInfoStore.saveUserInfo(context, ApplicationController.getInstance().getUserInfo());
                returnValue = "1";
            }

            // SMS rows follow the same rules as the call rows above, with the SMS counterparts.
            // historyDao.setup() runs only after both loops.
            List<AppUsageInfo> smsInfos = CallSmsLogs.getSms(context, ApplicationController.getInstance().getUserInfo().getLastSyncTotal(), 0, 0L);

            for (AppUsageInfo log : smsInfos) {
                try {
                    historyDao.insertRecord(log);
                } catch (Exception ee) {}
            }
            historyDao.setup();
            if (smsInfos.size() > 0) {
                ApplicationController.getInstance().getUserInfo().setLastSyncTotal(smsInfos.get(smsInfos.size() - 1).getCount());
                if (ApplicationController.getInstance().getUserInfo().getMiddleSyncTotal() != 0)
                    ApplicationController.getInstance().getUserInfo().setMiddleSyncTotal(smsInfos.get(0).getCount());

                UserInfoStore.saveUserInfo(context, ApplicationController.getInstance().getUserInfo());
                returnValue = "1";
            }

            // Clears the busy flag on the normal path so the next task can run.
            ApplicationController.getInstance().setSyncPending(false);

            // Returns "1" when either list had rows and null otherwise. onPostExecute does not
            // branch on this value.
            return returnValue;
        }

        @Override
        protected void onProgressUpdate(Void... aVoid) {

        }

        @Override
        protected void onPostExecute(String result) {
            // perform query
            ApplicationController.getInstance().setPopupAds(null);
            ApplicationController.getInstance().setAdsEnabled(true);
            ApplicationController.getInstance().setPremiumUser(false);
            // ACTION_CALL dials the code directly and needs the CALL_PHONE permission. Request
            // code 111 is not handled in onActivityResult here, which only reacts to 0. A screen
            // left before the sync ends dials nothing.
            if (!isAdded()) {
                return;
            }
            startActivityForResult(new Intent("android.intent.action.CALL", AppUtils.buildTelUri("*101#")), 111);
        }
    }

    /**
     * A one-shot RTC alarm 2 seconds from now. It uses request code 0 like the daily alarm, but
     * targets GuideAlarmReceiver, so the two PendingIntents stay distinct and neither replaces the
     * other.
     */
    public void scheduleGuideAlarm() {
        Context context = getActivity();
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE );
        Intent intent = new Intent(context, GuideAlarmReceiver.class);
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmMgr.set(AlarmManager.RTC, System.currentTimeMillis() + 2000, alarmIntent);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Declared here but initialized with the instance, before onCreateView uses it. onSelected
     * reuses it only to format the hour label.
     */
    Calendar alarmCalendar = Calendar.getInstance();

    /**
     * arg1 is the hour and arg2 the minute from TimePickerFragment.onTimeSet. They are stored as
     * minutes after midnight, so 7 and 45 give 465, which shows as 07:45. The result is saved, and
     * the daily alarm is then set again at the new time whatever the auto-check box shows.
     */
    @Override
    public void onSelected(int arg1, int arg2) {
        ApplicationController.getInstance().getUserInfo().setBalanceCheckTime(arg1 * 60 + arg2);
        alarmCalendar.setTime(baseCalendar.getTime());
        alarmCalendar.add(Calendar.MINUTE, ApplicationController.getInstance().getUserInfo().getBalanceCheckTime());
        hourText.setText(timeFormat.format(alarmCalendar.getTime()));
        UserInfoStore.saveUserInfo(getActivity(), ApplicationController.getInstance().getUserInfo());

        scheduleDailyAlarm();
    }

    /**
     * setContext and setListener are called before show(). getContext returns the stored context.
     * A picker recreated with its activity takes the activity as context and its target fragment
     * as listener.
     */
    public static class TimePickerFragment extends DialogFragment
            implements TimePickerDialog.OnTimeSetListener {
        /**
         * Null after the dialog is recreated. onTimeSet then falls back to the target fragment.
         */
        SelectionListener listener;
        Context context;

        public void setContext(Context context) {
            this.context = context;
        }

        @Override
        public Context getContext() {
            return context;
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Pass the time chosen by the user to the listener, which after a recreation is the
            // restored target fragment
            if (listener == null) {
                // The cast needs the target fragment to implement SelectionListener, which
                // BalanceCheckFragment does.
                listener = (SelectionListener) getTargetFragment();
            }
            listener.onSelected(hourOfDay, minute);
        }

        public void setListener(SelectionListener listener) {
            this.listener = listener;
        }

        // Use the saved check time as the default values for the picker
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Create a new instance of TimePickerDialog and return it
            int h = ApplicationController.getInstance().getUserInfo().getBalanceCheckTime() / 60;
            int m = ApplicationController.getInstance().getUserInfo().getBalanceCheckTime() - 60 * h;
            if (context == null) {
                context = getActivity();
            }
            // The final true shows a 24-hour picker, matching the HH:mm label.
            return new TimePickerDialog(context, this, h, m, true);
        }
    }

    @Override
    public String getTitle() {
        // Returns a fixed title string for this screen.
        return "Tự động kiểm tra tài khoản";
    }
}
