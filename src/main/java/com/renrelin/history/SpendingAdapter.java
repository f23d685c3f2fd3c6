/*
 * Supplies list rows for a monthly spending history: a summary header at row 0, an ad slot at row
 * 3 once there are more than two entries, and one cost row per day or per contact. The owner must
 * call setSortMode, setCallback, setSummary and setEntries before the list is drawn, since getView
 * and getItemViewType dereference sortMode and summary. The sort radio group in the header
 * switches modes, either by swapping in a list cached earlier by setEntries or by asking the
 * FilterListener to reload. A reload is expected to come back through setEntries. The chosen mode
 * is saved to the user info store.
 */
package com.renrelin.history;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrelin.ApplicationController;
import com.renrelin.OptimizeCostFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentLandscapeActivity;
import com.renrelin.UserInfoStore;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.CallSummary;
import com.renrelin.data.DateLabel;
import com.renrelin.utils.AppUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class SpendingAdapter extends BaseAdapter {

    /**
     * Values of sortMode; compared with equals, so any value other than SORT_BY_DAY is treated as
     * the by-contact mode.
     */
    public static String SORT_BY_DAY = "by_day";
    public static String SORT_BY_CONTACT = "by_contact";
    /**
     * Current mode; it decides the row layout, the view type and which cache setEntries fills.
     */
    String sortMode;
    /**
     * Totals shown in the header row; must be set before row 0 is bound.
     */
    private CallSummary summary = null;
    /**
     * Rows currently shown; it is one of the two caches below, or the list last passed to
     * setEntries.
     */
    private List<CallSummary> entries = null;
    /**
     * Lists kept per mode so that flipping the sort radio back does not trigger a reload; null
     * means that mode has to be fetched through the callback.
     */
    private List<CallSummary> contactCache = null;
    private List<CallSummary> dayCache = null;
    private Context context;
    private boolean enabled = true;
    private int simSlot;
    /**
     * Both formats print day and month only; dayFormat is passed to AppUtils for the header call
     * times, dateFormat is used for the contact row date.
     */
    SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
    /**
     * Groups thousands with no decimals, so a cost of 12345.6 prints as 12,346 before the " đ"
     * suffix.
     */
    DecimalFormat moneyFormat = new DecimalFormat("###,###");
    /**
     * Receives sort changes from the header; must be set before the user taps the radio group.
     */
    FilterListener callback;

    public SpendingAdapter(Context context) {

        this.context = context;
    }

    // Position 0 is the summary header; position 3 holds the native ad once there are more than two entries.
    @Override
    public int getCount() {
        // Example: 5 entries give 7 rows: header, entries 0 and 1, ad slot, entries 2 to 4. With 2
        // entries no ad row is added, giving 3 rows.
        int count = 0;
        if (entries != null && enabled) {
            if (entries.size() > 2) {
                count = entries.size() + 2;
            } else {
                count = entries.size() + 1;
            }
            return count;
        } else {
            return 0;
        }
    }

    /**
     * Maps a list position back to its entry with the same offsets getView uses: positions 1 to 3
     * subtract 1 and positions above 3 subtract 2, so position 4 yields entries[2]. Position 0
     * returns the boxed value 1 rather than an entry.
     */
    @Override
    public Object getItem(int i) {
        if (i > 0) {
            if (i > 3) {
                return entries.get(i - 2);
            } else {
                return entries.get(i - 1);
            }
        } else {
            return 1;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Four layouts: summary header, ad slot, day row and contact row, matching the values returned
     * by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * The type of an entry row follows sortMode. A recycled view therefore carries the layout for
     * the mode that was current when its type was computed, which lets getView reuse it without
     * checking its layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        } else if (position == 3) {
            return 1;
        } else {
            if (sortMode.equals(SORT_BY_DAY)) {
                return 2;
            } else {
                return 3;
            }

        }
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Header row: the view holder is built once per inflated view and the texts are rebound on
        // every call, because the widget reuses views.
        if (position == 0) {
            SummaryViewHolder viewHolder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.spent_by_month_item, null);
                viewHolder = new SummaryViewHolder();
                viewHolder.totalCost = (TextView) view
                        .findViewById(R.id.total_cost);
                viewHolder.callCost = (TextView) view
                        .findViewById(R.id.call_cost);
                viewHolder.smsCost = (TextView) view
                        .findViewById(R.id.sms_cost);
                viewHolder.callLabel = (TextView) view
                        .findViewById(R.id.call_label);
                viewHolder.smsLabel = (TextView) view
                        .findViewById(R.id.sms_label);
                viewHolder.optimizeButton = (Button) view
                        .findViewById(R.id.btn_optimize);
                ImageView expandedIcon = (ImageView) view
                        .findViewById(R.id.expand);
                TextView guideText = (TextView) view.findViewById(R.id.text_guide);
                viewHolder.longCallLabel = (TextView) view.findViewById(R.id.long_call_label_1);
                viewHolder.latestCallLabel = (TextView) view.findViewById(R.id.lastest_call);
                viewHolder.sortGroup = (RadioGroup) view.findViewById(R.id.sort_type);
                viewHolder.detailSms = (TextView) view.findViewById(R.id.detail_sms);
                viewHolder.detailCall = (TextView) view.findViewById(R.id.detail_call);
                viewHolder.sumLabel = (TextView) view.findViewById(R.id.sum_label);
                view.setTag(viewHolder);
            } else {
                viewHolder = (SummaryViewHolder) view.getTag();
            }

            // Only slots 1 and 2 add a SIM suffix to the label; any other value, including the
            // default 0, shows the plain label.
            if (simSlot == 1 || simSlot == 2) {
                viewHolder.sumLabel.setText("Tổng số(SIM " + simSlot + ")");
            } else {
                viewHolder.sumLabel.setText("Tổng số");
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yyyy");
            // Incoming totals are shown as the SMS figures and outgoing totals as the call
            // figures, so the grand total is their cost sum.
            viewHolder.totalCost
                    .setText(moneyFormat.format(summary.getIncomingTotal()
                            .getCost() + summary.getOutgoingTotal().getCost()) + " đ");
            viewHolder.smsLabel.setText(summary.getIncomingCount()
                    + " tin nhắn");
            // Durations are whole seconds divided with integer division, so 125 seconds shows as 2
            // minutes.
            viewHolder.callLabel.setText(summary.getOutgoingCount()
                    + " cuộc gọi (" + summary.getOutgoingTotal().getDuration() / 60
                    + " phút)");
            viewHolder.detailSms.setText("Nội/Ngoại mạng: " + summary.getIncomingIntraCount() + "/" + summary.getIncomingExtraCount() + " sms");
            viewHolder.detailCall.setText("Nội/Ngoại mạng: " + summary.getOutgoingIntraCount() + "/" + summary.getOutgoingExtraCount() +
                    " cuộc, " + summary.getOutgoingIntraTotal().getDuration() / 60 + "/" + summary.getOutgoingExtraTotal().getDuration() / 60 + " phút ");
            viewHolder.smsCost.setText(moneyFormat.format(summary
                    .getIncomingTotal().getCost()) + " đ");
            viewHolder.callCost
                    .setText(moneyFormat.format(summary.getOutgoingTotal().getCost())
                            + " đ");

            // The click listener is replaced on each bind; it opens the cost optimisation fragment
            // inside SingleFragmentLandscapeActivity by passing the fragment class name as the
            // "fragment" extra.
            viewHolder.optimizeButton
                    .setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(context,
                                    SingleFragmentLandscapeActivity.class);
                            intent.putExtra("fragment",
                                    OptimizeCostFragment.class.getName());
                            context.startActivity(intent);

                        }
                    });

            // The button is checked before this bind replaces the listener. On a freshly inflated
            // view this code has not attached a listener yet, so the initial check does not
            // reload.
            if (sortMode.equals(SORT_BY_DAY)) {
                    RadioButton radioButton = (RadioButton) viewHolder.sortGroup.findViewById(R.id.by_day);
                    radioButton.setChecked(true);
            } else {
                    RadioButton radioButton = (RadioButton) viewHolder.sortGroup.findViewById(R.id.by_contact);
                    radioButton.setChecked(true);
            }
            viewHolder.sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {

                    // sortMode is assigned before the callback runs, so when the reload later
                    // calls setEntries the new list lands in the cache for the newly selected
                    // mode.
                    if (i == R.id.by_contact) {
                        sortMode = SpendingAdapter.SORT_BY_CONTACT;
                        if (contactCache == null) {
                            callback.setFilterAndReload(sortMode);
                        } else {
                            // A cached list is swapped in directly; the callback is only told the
                            // new filter, and notifyDataSetChanged redraws the rows with the other
                            // row type.
                            entries = contactCache;
                            callback.setFilter(sortMode);
                            notifyDataSetChanged();
                        }
                    } else {
                        sortMode = SpendingAdapter.SORT_BY_DAY;
                        if (dayCache == null) {
                            callback.setFilterAndReload(sortMode);
                        } else {
                            entries = dayCache;
                            callback.setFilter(sortMode);
                            notifyDataSetChanged();
                        }
                    }
                    // The choice is written to the in-memory user info and then persisted, on both
                    // the cached and the reload path.
                    ApplicationController.getInstance().getUserInfo().setHistorySortType(sortMode);
                    UserInfoStore.setHistorySortType(context, ApplicationController.getInstance().getUserInfo());

                }
            });
            String compare = "";
            // getLongestCall is used without a null check, so the summary must always provide one.
            // The label is hidden only when the call has no contact name.
            AppUsageInfo info = summary.getLongestCall();
            compare = AppUtils.formatDurationMinutesSeconds(info.getDuration());
            compare += " - " + moneyFormat.format(info.getCost()) + " đ";
            if (info.getContactName() != null) {
                String value = summary.getLongestCall().getContactName();
                // When the name differs from the number, the number is appended in parentheses,
                // giving "name (number)"; when they are equal, the number is shown once.
                if (!value.equals(summary.getLongestCall().getPhoneNumber()))
                    value += " (" + summary.getLongestCall().getPhoneNumber() + ")";
                viewHolder.longCallLabel.setVisibility(View.VISIBLE);
                viewHolder.longCallLabel.setText("Cuộc gọi dài nhất  tới số "
                        + value + AppUtils.formatTimeOrDate(info.getTime(), dayFormat) + " (" + compare + ")");
            } else {

                viewHolder.longCallLabel.setVisibility(View.GONE);
            }
            info = summary.getFirstCall();
            compare = "";
            if (info != null) {
                compare = AppUtils.formatDurationMinutesSeconds(info.getDuration());
                compare += " - " + moneyFormat.format(info.getCost()) + " đ";
                // Unlike the longest call, a missing contact name falls back to the phone number.
                // The equality test below then skips the parenthesized number, and a null first
                // call hides the label.
                String value = info.getContactName() != null ? info.getContactName() : info.getPhoneNumber();
                if (!value.equals(info.getPhoneNumber()))
                    value += " (" + info.getPhoneNumber() + ")";
                viewHolder.latestCallLabel.setVisibility(View.VISIBLE);
                viewHolder.latestCallLabel.setText("Cuộc gọi gần nhất  tới số "
                        + value + AppUtils.formatTimeOrDate(info.getTime(), dayFormat) + " (" + compare + ")");
            } else {
                viewHolder.latestCallLabel.setVisibility(View.GONE);
            }


        } else if (position == 3) {
            // The ad row is inflated once and its empty holder is set as the tag; a recycled ad
            // view is returned unchanged with nothing rebound.
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater
                        .inflate(
                                R.layout.fb_nativeads_layout_full_width_detail_item,
                                null);
                AdViewHolder viewHolder = new AdViewHolder();
                view.findViewById(R.id.native_adv);
                view.setTag(viewHolder);
            }
        } else {
            DetailViewHolder viewHolder;
            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                viewHolder = new DetailViewHolder();

                // The layout is chosen from sortMode only at inflation time. Holder fields for the
                // other layout stay null, so day fields exist only in day views and contact fields
                // only in contact views.
                if (sortMode.equals(SORT_BY_DAY)) {
                    view = inflater.inflate(R.layout.spent_by_day_item, null);
                    viewHolder.day = (TextView) view.findViewById(R.id.day);
                    viewHolder.dayWeek = (TextView) view
                            .findViewById(R.id.day_week);
                    viewHolder.month = (TextView) view
                            .findViewById(R.id.month);
                } else {
                    view = inflater.inflate(R.layout.spent_by_contact_item, null);
                    viewHolder.contactName = (TextView) view.findViewById(R.id.contact_name);
                    viewHolder.time = (TextView) view.findViewById(R.id.time);
                }
                viewHolder.callDetail = view.findViewById(R.id.call_detail);
                viewHolder.smsDetail = view.findViewById(R.id.sms_detail);
                viewHolder.callCost = (TextView) view
                        .findViewById(R.id.call_cost);
                viewHolder.smsCost = (TextView) view.findViewById(R.id.sms_cost);
                viewHolder.totalCost = (TextView) view
                        .findViewById(R.id.total_cost);
                viewHolder.callLabel = (TextView) view
                        .findViewById(R.id.call_label);
                viewHolder.smsLabel = (TextView) view.findViewById(R.id.sms_label);

                view.setTag(viewHolder);
            } else {
                viewHolder = (DetailViewHolder) view.getTag();
            }
            CallSummary callSummary;
            // Entry rows skip the header, and after position 3 they also skip the ad slot:
            // position 2 reads entries[1] and position 5 reads entries[3].
            if (position < 3) {
                callSummary = entries.get(position - 1);
            } else {
                callSummary = entries.get(position - 2);
            }
            viewHolder.totalCost.setText(moneyFormat.format(callSummary.getIncomingTotal().getCost()
                    + callSummary.getOutgoingTotal().getCost()) + " đ");
            viewHolder.smsCost.setText(moneyFormat.format(callSummary.getIncomingTotal().getCost()) + " đ");
            viewHolder.callCost.setText(moneyFormat.format(callSummary.getOutgoingTotal().getCost()) + " đ");
            viewHolder.smsLabel.setText(callSummary.getIncomingCount() + " SMS");
            viewHolder.callLabel.setText(callSummary.getOutgoingCount() + " Cuộc gọi");
            // The SMS and call sub-sections are hidden when their count is zero and shown again
            // otherwise, which a recycled view needs.
            if (callSummary.getIncomingCount() == 0) {
                viewHolder.smsDetail.setVisibility(View.GONE);
            } else {
                viewHolder.smsDetail.setVisibility(View.VISIBLE);
            }
            if (callSummary.getOutgoingCount() == 0) {
                viewHolder.callDetail.setVisibility(View.GONE);
            } else {
                viewHolder.callDetail.setVisibility(View.VISIBLE);
            }
            // Entries must match the mode. In day mode they must be DateLabel, otherwise the cast
            // below fails. In contact mode they must be ContactHistory, otherwise the day fields
            // are null.
            if (callSummary instanceof DateLabel) {
                DateLabel dateLabel = (DateLabel) callSummary;
                viewHolder.day.setText(dateLabel.getDayOfMonthText());
                viewHolder.dayWeek.setText(dateLabel.getRelativeDayText());
                viewHolder.month.setText(dateLabel.getMonthYearText());

            } else {
                ContactHistory contactHistory = (ContactHistory) callSummary;
                viewHolder.contactName.setText(contactHistory.getContactName());
                viewHolder.time.setText(dateFormat.format(contactHistory.getDate()));
            }
        }
        return view;
    }

    public void setSimSlot(int slot) {
        simSlot = slot;
    }

    public void setCallback(FilterListener callback) {
        this.callback = callback;
    }
    public void setSortMode(String sortMode) {
        this.sortMode = sortMode;
    }

    /**
     * The list is cached under the current sortMode, so setSortMode must be called before
     * setEntries; the list is stored by reference, not copied.
     */
    public void setEntries(List<CallSummary> value) {
        entries = value;
        if (sortMode.equals(SpendingAdapter.SORT_BY_DAY)) {
            dayCache = value;

        } else {
            contactCache = value;
        }

    }

    public void setSummary(CallSummary value) {
        summary = value;
    }

    public void setDate(Date value) {

    }

    /**
     * After clearing, the next switch of the sort radio asks the callback to reload that mode; the
     * rows currently shown are kept until setEntries replaces them.
     */
    public void clearCache() {
        dayCache = null;
        contactCache = null;
    }

    /**
     * Holds the views of one day or contact row; the day fields are filled only for the day layout
     * and contactName and time only for the contact layout.
     */
    private class DetailViewHolder {
        public TextView day;
        public TextView dayWeek;
        public TextView month;
        public TextView smsCost;
        public TextView callCost;
        public TextView totalCost;
        public TextView smsLabel;
        public TextView callLabel;
        public TextView contactName;
        public TextView time;
        public View smsDetail;
        public View callDetail;
    }

    /**
     * Holds the header views that getView rebinds on each call, including the sort radio group
     * whose listener is replaced on every bind.
     */
    private class SummaryViewHolder {

        public TextView smsCost;
        public TextView callCost;
        public TextView totalCost;
        public TextView smsLabel;
        public TextView callLabel;
        public Button optimizeButton;
        public TextView longCallLabel;
        public TextView latestCallLabel;
        public RadioGroup sortGroup;
        public TextView detailSms;
        public TextView detailCall;
        public TextView sumLabel;
    }

    /**
     * Has no fields; it only marks a view inflated for the ad slot.
     */
    private class AdViewHolder {
    }
}
