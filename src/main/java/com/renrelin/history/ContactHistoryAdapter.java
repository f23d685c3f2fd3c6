/*
 * Lists one contact's records under a header row, grouping consecutive records under dd/MM labels.
 * items mixes String labels and AppUsageInfo records, and every position is offset by one for the
 * header, so position p maps to items[p − 1]. Header, label and record rows each have their own
 * layout and view holder, and only record rows are enabled, so only they can be checked.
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

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ContactHistoryAdapter extends BaseAdapter {

    private ContactHistory history = null;
    /**
     * Holds String date labels and AppUsageInfo records in display order; built by setHistory.
     */
    List<Object> items = new ArrayList<>();

    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
    DecimalFormat costFormat = new DecimalFormat("###,###");
    private Context context;

    public ContactHistoryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Must run before the list is shown, since getView reads history for the header and items for
     * the rest; records are appended to whatever items already holds.
     */
    public void setHistory(ContactHistory history) {
        this.history = history;
        items.addAll(history.getRecords());
        String lastItem = "";
        // A label is inserted before each record whose package name differs from the previous one,
        // and the extra i++ steps past the shifted record so a label is never cast; e.g. packages
        // A, A, B become [label, A, A, label, B].
        for (int i = 0; i < items.size(); i++) {
            AppUsageInfo item = (AppUsageInfo) items.get(i);
            String newItem = item.getPackageName();
            if (!newItem.equals(lastItem)) {
                items.add(i, dateFormat.format(new Date(item.getTimestamp())));
                i++;
                lastItem = newItem;
            }

        }

    }

    /**
     * Position 0 is the header and is ignored; other positions drop items[position − 1], so
     * callers removing several rows must go from high positions to low.
     */
    public void removeItem(int position) {
        if (position > 0) {
            items.remove(position - 1);
        }
    }

    @Override
    public int getCount() {
        // One extra row for the header.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        if (position > 0) {
            return items.get(position - 1);
        }
        // The header has no backing item, so a constant placeholder is returned.
        return 1;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * 0 is the header, 1 a date label and 2 a record; each must stay below getViewTypeCount so a
     * recycled view always carries the matching holder.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        else if (items.get(position - 1) instanceof String) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        int itemViewType = getItemViewType(position);

        // Keeps the header and date labels out of the multi-choice delete.
        return itemViewType == 2;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (position == 0) {
            HeaderHolder holder;

            if (view == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService
                        (Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.contact_history_header, null);

                holder = new HeaderHolder();
                holder.contactName = (TextView) view.findViewById(R.id.contact);
                view.setTag(holder);
            } else {
                holder = (HeaderHolder) view.getTag();
            }

            // Recycled header views get the contact name rebound each time.
            holder.contactName.setText(history.getContactName());

        } else {
            Object object = items.get(position - 1);
            if (object instanceof AppUsageInfo) {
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

                AppUsageInfo callHistory = (AppUsageInfo) object;
                // Formatted with grouping, e.g. 12345 becomes "12,345 đ" where the locale groups
                // with commas.
                holder.cost.setText(costFormat.format(callHistory.getWeight()) + " đ");

                // Flags 1 and 2 print as the SIM number; any other value blanks the field.
                if (callHistory.getFlags() == 1)
                    holder.simNum.setText("1");
                else if (callHistory.getFlags() == 2)
                    holder.simNum.setText("2");
                else
                    holder.simNum.setText("");

                holder.number.setText(callHistory.getKey());
                // App types 0 and 2 are shown as calls with a duration and call icon, anything
                // else as a message with no duration.
                if (callHistory.getAppType() == 0 || callHistory.getAppType() == 2) {
                    // getSum is split into minutes and seconds: 125 gives "2 phút 5 giây", 120
                    // gives "2 phút", 45 gives "45 giây".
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

                holder.time.setText(timeFormat.format(callHistory.getTimestamp()));
            } else {
                DateHolder holder;

                if (view == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    view = inflater.inflate(R.layout.contact_history_date_item, null);

                    holder = new DateHolder();
                    holder.time = (TextView) view.findViewById(R.id.time);
                    view.setTag(holder);
                } else {
                    holder = (DateHolder) view.getTag();
                }

                // Label rows show the date string itself.
                if (object != null)
                    holder.time.setText(object.toString());
            }
        }

        return view;
    }

    private class HeaderHolder {
        public TextView contactName;

    }

    private class ItemHolder {
        public ImageView icon;
        public TextView number;
        public TextView cost;
        public TextView time;
        public TextView duration;
        public TextView simNum;
    }

    private class DateHolder {

        public TextView time;
    }

}
