/*
 * Checks that received pushes are stored as unread, and that tapping a push opens the inbox with
 * all three messages, latest first. Opening the inbox marks them all read, and tapping a row opens
 * the screen for its type. unread() counts through a MessageStore directly, so its assertions see
 * the stored state rather than the list on screen.
 */
package com.renrelin.card;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.renrelin.AppHost;
import com.renrelin.ApplicationController;
import com.renrelin.MainActivity3;
import com.renrelin.R;
import com.renrelin.data.MessageStore;
import com.renrelin.promotion.PromotionFragment;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageHistoryTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /**
     * Opens a MessageStore on the application context, counts unread rows and closes it again, so
     * each call reads the current stored state.
     */
    private static int unread() {
        MessageStore store = new MessageStore(ApplicationController.getInstance());
        store.open();
        int count = store.countUnread();
        store.close();
        return count;
    }

    @Test
    public void pushesFillTheInboxWhichMarksThemReadAndOpensEachByType() throws Exception {
        TopupHost.walletUser(server, 0);
        TopupHost.push("type", "TOPUP_CARD", "message", "Thẻ cào của bạn đã sẵn sàng");
        TopupHost.push("type", "promotion", "message", "Khuyến mại 20% giá trị thẻ nạp");
        // Two pushes received and not yet opened give two unread messages; the tapped third push
        // opens MainActivity3.
        assertEquals(2, unread());
        MainActivity3 inbox = TopupHost.tapPush(MainActivity3.class, "type", "OTHER", "message", "Chào mừng bạn đến với ví");

        ListView list = inbox.findViewById(R.id.listView);
        // Waits until the third row has been laid out before reading rows.
        AppHost.await(() -> list.getChildAt(2) != null);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 holds the push tapped last.
        assertEquals("Chào mừng bạn đến với ví", ((TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString());
        assertEquals(inbox.getResources().getColor(R.color.material_green_500),
                ((TextView) list.getChildAt(0).findViewById(R.id.message)).getCurrentTextColor());
        // Opening the inbox left no unread messages.
        assertEquals(0, unread());

        // Row 2 is the TOPUP_CARD push and opens the card history; row 1 is the promotion push and
        // opens PromotionFragment.
        list.getChildAt(2).performClick();
        Intent cards = shadowOf(inbox).getNextStartedActivity();
        assertEquals(CardRequestHistoryFragment.class.getName(), cards.getStringExtra("fragment"));
        list.getChildAt(1).performClick();
        Intent promotions = shadowOf(inbox).getNextStartedActivity();
        assertEquals(PromotionFragment.class.getName(), promotions.getStringExtra("fragment"));
    }
}
