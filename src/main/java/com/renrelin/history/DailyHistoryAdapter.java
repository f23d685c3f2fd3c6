/*
 * Lists one day's records beneath a header showing the relative day and the full date. Records are
 * read straight from the DateLabel's list rather than copied, so removeItem changes that shared
 * list. Position 0 is the header and position p shows record p − 1; header and record rows use
 * separate layouts and holders.
 */
package com.renrelin.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrelin.R;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.DateLabel;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

public class DailyHistoryAdapter extends BaseAdapter {

    private DateLabel history = null;


    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    DecimalFormat costFormat = new DecimalFormat("###,###");
    private Context context;

    public DailyHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps the reference without copying; getView and removeItem read and change its record list
     * directly.
     */
    public void setHistory(DateLabel history) {
        this.history = history;
    }

    /**
     * Removes from the DateLabel's own list, offset by one for the header; callers must remove
     * from high positions to low so later indexes stay valid.
     */
    public void removeItem(int position) {
        if (position > 0) {
            history.getRecords().remove(position - 1);
        }
    }

    @Override
    public int getCount() {
        // With no history only the header row is counted.
        if (history != null)
            return history.getRecords().size() + 1;
        else
            return 1;
    }

    @Override
    public Object getItem(int position) {
        if (position > 0) {
            return history.getRecords().get(position - 1);
        }
        // Placeholder for the header, which has no record.
        return 1;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0)
            return 0;
        else
            return 1;
    }

    @Override
    public boolean isEnabled(int position) {
        // The header can never be checked, so only records reach the delete action.
        return position > 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (position == 0) {
            HeaderHolder holder;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.daily_history_header, null);

                holder = new HeaderHolder();
                holder.dayWeek = (TextView) view.findViewById(R.id.day_week);
                holder.date = (TextView) view.findViewById(R.id.date);

                view.setTag(holder);
            } else {
                holder = (HeaderHolder) view.getTag();
            }

            // Header text is rebound on every call, whether the view is new or recycled.
            holder.dayWeek.setText(history.getRelativeDayText());
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // Full date as dd/MM/yyyy, e.g. 05/03/2016 for the fifth of March.
            holder.date.setText(dateFormat.format(history.getDate()));
        } else {
            ItemHolder holder;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.spent_detail_item, null);

                holder = new ItemHolder();
                ImageView menu_icon;
                TextView menu_title;

                menu_icon = (ImageView) view
                        .findViewById(R.id.menu_icon);
                menu_title = (TextView) view.findViewById(R.id.menu_title);


                holder.icon = (ImageView) view.findViewById(R.id.icon);
                holder.number = (TextView) view.findViewById(R.id.number);
                holder.time = (TextView) view.findViewById(R.id.time);
                holder.duration = (TextView) view.findViewById(R.id.duration);
                holder.cost = (TextView) view.findViewById(R.id.cost);
                holder.simNum = (TextView) view.findViewById(R.id.sim_num);

                view.setTag(holder);
            } else {
                holder = (ItemHolder) view.getTag();
            }

            AppUsageInfo callHistory = (AppUsageInfo) history.getRecords().get(position - 1);
            // Cost with grouping, e.g. 1500 becomes "1,500 đ" where the locale groups with commas.
            holder.cost.setText(costFormat.format(callHistory.getWeight()) + " đ");

            // SIM 1 or 2 shows the number; otherwise the field is set to GONE so it takes no
            // space, and the VISIBLE branch restores it when a recycled view is reused.
            if (callHistory.getFlags() == 1 || callHistory.getFlags() == 2) {
                holder.simNum.setText("" + callHistory.getFlags());
                holder.simNum.setVisibility(View.VISIBLE);
            } else {
                holder.simNum.setVisibility(View.GONE);
            }

            holder.number.setText(callHistory.getKey());
            // App types 0 and 2 render as calls with a duration, e.g. a sum of 125 seconds gives 2
            // minutes and 5 seconds; other types render as messages with no duration.
            if (callHistory.getAppType() == 0 || callHistory.getAppType() == 2) {
                int minutes = callHistory.getSum() / 60;
                int seconds = callHistory.getSum() - (minutes * 60);
                if (minutes > 0) {
                    holder.duration.setText(seconds == 0 ? minutes + " phút" : minutes + " phút " + seconds + " giây");
                } else {
                    holder.duration.setText(seconds + " giây");
                }
                holder.icon.setImageResource(R.mipmap.ic_call_grey);
            } else {
                holder.duration.setText("");
                holder.icon.setImageResource(R.mipmap.ic_sms_grey);
            }

            // The millisecond timestamp is formatted as HH:mm.
            holder.time.setText(timeFormat.format(callHistory.getTimestamp()));
        }

        return view;
    }

    private class HeaderHolder {
        public TextView dayWeek;
        public TextView date;

    }

    private class ItemHolder {
        public ImageView icon;
        public TextView number;
        public TextView cost;
        public TextView time;
        public TextView duration;
        public TextView simNum;
    }
}
