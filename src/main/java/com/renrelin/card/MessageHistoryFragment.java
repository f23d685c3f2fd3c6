/*
 * Shows the stored message history and marks every message as read once it is loaded. onCreateView
 * binds the adapter, then loadMessages reads all records from MessageStore, marks the unread ones
 * as read and sends a broadcast. Afterwards the fragment clears the app's notifications. Each row
 * is coloured by its read flag and opens a screen chosen by the message type when tapped. Because
 * the in-memory records are never updated, rows keep the colours they had at load time.
 */
package com.renrelin.card;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.BaseFragment;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.bill.BillPaymentFragment;
import com.renrelin.bill.BillServiceFragment;
import com.renrelin.data.MessageRecord;
import com.renrelin.data.MessageStore;
import com.renrelin.promotion.PromotionFragment;
import com.renrelin.util.Router;

import lib.notify.helper.NotificationHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class MessageHistoryFragment extends BaseFragment {

    private ListView listView;

    MessageAdapter adapter;

    /**
     * The pattern includes the year, unlike the transaction dialog.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

    List<MessageRecord> messages;

    public void cancelNotifications(Context ctx) {
        String ns = android.content.Context.NOTIFICATION_SERVICE;
        NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
        // cancelAll removes every notification this app has posted, not only message
        // notifications.
        nMgr.cancelAll();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_history, container, false);

        listView = (ListView) view.findViewById(R.id.listView);
        adapter = new MessageAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Loading happens before the notifications are cleared, so the adapter is already filled
        // when the view is returned.
        loadMessages(view);
        NotificationHelper.cancel(getActivity(), 0);
        cancelNotifications(getActivity());
        return view;
    }

    /**
     * The store is opened before reading and marking, and setup is called last.
     */
    private void loadMessages(View contentView) {
        MessageStore store = new MessageStore(getActivity());
        store.open();
        messages = store.getMessages();
        ArrayList<Integer> ids = new ArrayList<Integer>();
        // Collects ids of every unread record, skipping the read ones.
        for (MessageRecord messageRecord : messages) {
            if (messageRecord.getIsReaded() == 0) {
                ids.add(messageRecord.getId());
            } else {
                continue;
            }
        }
        // With no records a placeholder is shown instead. Its time is the current second, and its
        // type "non" matches none of the click routes, so tapping it does nothing.
        if (messages.isEmpty()) {
            MessageRecord noMessage = new MessageRecord();
            noMessage.setContent("Bạn chưa có thông báo nào!");
            noMessage.setTime(System.currentTimeMillis() / 1000);
            noMessage.setType("non");
            messages.add(noMessage);
        }
        // Only the database is updated. The records passed to the adapter keep their old flags, so
        // messages that were unread still appear green on this screen.
        store.markAsRead(ids);
        adapter.setMessages(messages);
        adapter.notifyDataSetChanged();
        Intent intent = new Intent();
        intent.setAction("com.whypay.message");
        // Other components listening for this action can refresh after the history has been read.
        getActivity().sendBroadcast(intent);
        store.setup();
    }

    private class MessageAdapter extends BaseAdapter {

        List<MessageRecord> messages = new ArrayList<MessageRecord>();
        private Context context;

        public MessageAdapter(Context context) {
            this.context = context;
        }

        /**
         * The list is kept by reference, and callers must call notifyDataSetChanged afterwards, as
         * loadMessages does.
         */
        public void setMessages(List<MessageRecord> messages) {
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MessageViewHolder holder = null;
            if (view == null) {
                LayoutInflater layoutInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.message_history_item, null);
                holder = new MessageViewHolder();
                holder.timeView = (TextView) view.findViewById(R.id.time);
                holder.messageView = (TextView) view.findViewById(R.id.message);
                view.setTag(holder);
            } else {
                holder = (MessageViewHolder) view.getTag();
            }
            final MessageRecord message = getItem(i);
            // Message times are in seconds. A time of 1700000000, for example, becomes
            // 1700000000000 ms before formatting.
            holder.timeView.setText(dateFormat.format(message.getTime() * 1000L));
            holder.messageView.setText(message.getContent());
            if (message.getIsReaded() == 0) {
                holder.messageView.setTextColor(getResources().getColor(
                        R.color.material_green_500));
            } else {
                holder.messageView.setTextColor(getResources().getColor(
                        R.color.material_grey_500));
            }
            // A new click listener is set on each bind, so a recycled row always acts for the
            // message it currently shows.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The flag checked here is the value from load time. A message that was unread
                    // at load time is therefore marked again in the store on each tap.
                    if (message.getIsReaded() == 0) {
                        MessageStore store = new MessageStore(getActivity());
                        store.open();
                        ArrayList<Integer> ids = new ArrayList<Integer>();
                        ids.add(message.getId());
                        store.markAsRead(ids);
                        store.setup();
                    }
                    Intent i = null;
                    // Each supported type opens SingleFragmentActivity with the class name of the
                    // fragment to host. The bill screen also receives the service, customer and
                    // sub-service codes.
                    if (message.getType().equals("promotion")) {
                        i = new Intent(getActivity(), SingleFragmentActivity.class);
                        i.putExtra("fragment", PromotionFragment.class.getName());
                    } else if (message.getType().equals("TOPUP_CARD")) {
                        i = new Intent(getActivity(), SingleFragmentActivity.class);
                        i.putExtra("fragment", CardRequestHistoryFragment.class.getName());

                    } else if (message.getType().equals("PAYBILL")) {
                        // When either code is missing, the user is sent to the bill service list
                        // instead of a prefilled payment.
                        if (message.getSubServiceCode() == null || message.getServiceCode() == null) {
                            i = new Intent(getActivity(), SingleFragmentActivity.class);
                            i.putExtra("fragment", BillServiceFragment.class.getName());
                        } else {
                            i = new Intent(getActivity(), SingleFragmentActivity.class);
                            i.putExtra("fragment", BillPaymentFragment.class.getName());
                            i.putExtra("type", message.getServiceCode());
                            i.putExtra("number", message.getCustomerCode());
                            i.putExtra("telco", message.getSubServiceCode());
                        }

                    } else if ("REMIND_PAYMENT".equals(message.getType())) {
                        i = Router.getInstance().createIntent(getApplicationController(),
                                message.getServiceCode(), false);
                    }
                    // Types that match no route leave the intent null, and then nothing is
                    // started.
                    if (i != null) {
                        startActivity(i);
                    }

                }
            });
            return view;
        }

        @Override
        public MessageRecord getItem(int i) {
            return messages.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        private class MessageViewHolder {
            public TextView timeView;
            public TextView messageView;
        }
    }

    @Override
    public String getTitle() {
        return "Thông báo";
    }
}
