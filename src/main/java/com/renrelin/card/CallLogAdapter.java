/*
 * Shows recent calls as RecyclerView rows, one row per distinct label. The constructor loads and
 * deduplicates the list once, so the row set does not change afterwards. onCreateViewHolder
 * inflates a row whose holder caches its views, onBindViewHolder fills them from the entry at that
 * position, and a tap on a row hands its entry to the listener given to setClickListener.
 */
package com.renrelin.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrelin.R;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.utils.CallSmsLogs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

class CallLogAdapter extends RecyclerView.Adapter<CallLogAdapter.CallLogViewHolder> {
    CallLogClickListener clickListener;
    public interface CallLogClickListener {
        void onCallLogClick(AppUsageInfo log);
    }
    /**
     * Both formats read the same timestamp of an entry: the date shows day/month and the time
     * shows 24-hour hours and minutes.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    List<AppUsageInfo> callLogs = new ArrayList<>();
    public CallLogAdapter(Context context) {
        // Asks CallSmsLogs.getRecentCalls for calls with a count of 20; the field's initial empty
        // list is replaced here.
        callLogs = CallSmsLogs.getRecentCalls(context, 20);
        // keep only the first entry for each label
        HashMap<String, AppUsageInfo> filterData = new LinkedHashMap<>();
        // A LinkedHashMap keeps insertion order, so labels A, B, A come out as [first A, B], in
        // the order the calls were returned.
        for (int i = 0; i < callLogs.size(); i++) {
            AppUsageInfo item = callLogs.get(i);
            if (filterData.get(item.getLabel()) == null) {
                filterData.put(item.getLabel(), item);
            }
        }
        callLogs = new ArrayList<>(filterData.values());
    }

    public void setClickListener(CallLogClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onBindViewHolder(final CallLogViewHolder holder, final int position) {
        final AppUsageInfo callLog = callLogs.get(position);
        // The title shows the entry's key and the phone line shows its label, the same label used
        // for deduplication.
        holder.titleView.setText(callLog.getKey());
        holder.phoneView.setText(callLog.getLabel());
        holder.dateView.setText(this.dateFormat.format(callLog.getTimestamp()));
        holder.hourView.setText(this.timeFormat.format(callLog.getTimestamp()));
        // A new listener is set on every bind because holders are recycled; it captures this
        // position's entry, so a reused row reports its current entry and not an earlier one.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                clickListener.onCallLogClick(callLog);
            }
        });
    }

    @Override
    public CallLogViewHolder onCreateViewHolder(ViewGroup root, int position) {
        // attachToRoot is false because RecyclerView adds the row to the list itself.
        View itemView = LayoutInflater.from(root.getContext()).inflate(R.layout.dialog_call_log, root, false);
        return new CallLogViewHolder(itemView, this);
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }

    static
    public class CallLogViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView titleView, phoneView, dateView, hourView;

        public CallLogViewHolder(View rootView, CallLogAdapter adapter) {
            super(rootView);
            // The click target is the view with id rootview found inside the row, which the bind
            // step uses for taps.
            this.rootView = rootView.findViewById(R.id.rootview);
            this.titleView =  rootView.findViewById(R.id.md_title);
            this.phoneView =  rootView.findViewById(R.id.txt_phone_number);
            this.hourView =  rootView.findViewById(R.id.txt_hour);
            this.dateView =  rootView.findViewById(R.id.txt_date);
        }
    }

}
