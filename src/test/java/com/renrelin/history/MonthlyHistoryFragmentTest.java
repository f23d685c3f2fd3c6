package com.renrelin.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ActionMode;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrelin.AppHost;
import com.renrelin.CostHost;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.data.AppUsageInfo;
import com.renrelin.data.DateLabel;
import com.renrelin.data.HistoryDao;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MonthlyHistoryFragmentTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void monthsHistoryByContactAndByDayWithADeletedRecord() throws Exception {
        // Records are placed at 9 o'clock today. If yesterday falls in the previous month, the
        // older record moves to two hours earlier the same day instead, so all three stay in the
        // current month. For example, on the 1st at 9:00 it becomes 7:00 on the 1st.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 9);
        Calendar yesterday = (Calendar) today.clone();
        yesterday.add(Calendar.DATE, -1);
        if (yesterday.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
            yesterday = (Calendar) today.clone();
            yesterday.add(Calendar.HOUR_OF_DAY, -2);
        }
        // The costs add up to the expected totals: 2685 + 250 + 1590 = 4,525 overall, and 2685 +
        // 250 = 2,935 for 0912345678.
        CostHost.history(1, "0912345678", 0, 90, null, 2685, today.getTimeInMillis());
        // Placed 300000 ms (five minutes) after the first record, so the message is the newest
        // record of the day.
        CostHost.history(2, "0912345678", 1, 0, "Chao ban", 250, today.getTimeInMillis() + 300000);
        CostHost.history(3, "0987000111", 0, 60, null, 1590, yesterday.getTimeInMillis());

        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        AppHost.await(() -> ((TextView) home.findViewById(R.id.cost_total)).length() > 0);
        home.findViewById(R.id.initial_result).performClick();
        SingleFragmentActivity history = CostHost.open(home, SingleFragmentActivity.class);
        ListView list = history.findViewById(R.id.historyList);
        // Three rows are expected: the summary row and one row for each of the two numbers.
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);

        View summary = list.getAdapter().getView(0, null, list);
        assertEquals("4,525 đ", text(summary, R.id.total_cost));
        assertEquals("2 cuộc gọi (2 phút)", text(summary, R.id.call_label));
        assertEquals("1 tin nhắn", text(summary, R.id.sms_label));
        // By contact first: the Vinaphone number's call and message together.
        View contact = list.getAdapter().getView(1, null, list);
        assertEquals("0912345678", text(contact, R.id.contact_name));
        assertEquals("2,935 đ", text(contact, R.id.total_cost));

        ((RadioGroup) summary.findViewById(R.id.sort_type)).check(R.id.by_day);
        // Regrouping is awaited until row 1 becomes a date label rather than a contact row.
        AppHost.await(() -> list.getAdapter().getItem(1) instanceof DateLabel);
        View day = list.getAdapter().getView(1, null, list);
        assertEquals(String.valueOf(today.get(Calendar.DAY_OF_MONTH)), text(day, R.id.day));
        assertEquals("2,935 đ", text(day, R.id.total_cost));

        // Clicking the day row starts the detail screen for a result. The intent is kept so the
        // result can be delivered back to history later.
        list.performItemClick(day, 1, 1);
        Intent detailIntent = shadowOf(history).peekNextStartedActivityForResult().intent;
        DetailHistoryActivity detail = CostHost.open(history, DetailHistoryActivity.class);
        ListView records = detail.findViewById(R.id.historyList);
        assertEquals(3, records.getAdapter().getCount());
        // The newest record, the message, is selected and deleted.
        assertEquals(250f, ((AppUsageInfo) records.getAdapter().getItem(1)).getCost(), 0.01f);
        records.setItemChecked(1, true);
        ActionMode mode = actionMode(records);
        // Running the delete item through the action mode's menu invokes the same callback as
        // tapping it in the contextual bar.
        assertTrue(mode.getMenu().performIdentifierAction(R.id.delete, 0));

        assertEquals(2, records.getAdapter().getCount());
        HistoryDao dao = new HistoryDao(RuntimeEnvironment.getApplication());
        dao.open();
        // The deletion reaches the database as well as the adapter, leaving two of the three rows.
        assertEquals(2, dao.getRecordsSince(0, 0).size());
        // The detail screen's result code and intent are handed to history by hand, so history
        // reacts as it would on returning from the detail screen.
        shadowOf(history).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The summary is recomputed without the deleted message: 4,525 − 250 = 4,275.
        AppHost.await(() -> "4,275 đ".equals(text(list.getAdapter().getView(0, null, list), R.id.total_cost)));
        assertEquals("4,275 đ", text(list.getAdapter().getView(0, null, list), R.id.total_cost));
    }

    /** The contextual action bar the list's multiple choice opened. */
    private static ActionMode actionMode(ListView list) throws Exception {
        // The action mode opened by multiple choice is kept only in this private AbsListView
        // field, so it is read through reflection.
        Field field = AbsListView.class.getDeclaredField("mChoiceActionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(list);
    }
}
