package com.renrelin.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.renrelin.AppHost;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TopupAndCardTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    @Test
    public void drawerOpensTopupAndCardTabsWithBannerSlidesAndHelp() throws Exception {
        TopupHost.walletUser(server, 500_000);
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // openDrawerRow opens the drawer, waits for the row's label and clicks the label's parent.
        TopupHost.openDrawerRow(home, "Nạp tiền và mua thẻ");

        TopupAndCardActivity tabs = TopupHost.next(home, TopupAndCardActivity.class);
        TabLayout tabLayout = tabs.findViewById(R.id.tabs);
        assertEquals("Nạp tiền", tabLayout.getTabAt(0).getText().toString());
        assertEquals("Mua mã thẻ", tabLayout.getTabAt(1).getText().toString());
        // Selecting tab 1 must move the pager to page 1; the card list there loads asynchronously,
        // so the test waits for a card row.
        tabLayout.getTabAt(1).select();
        AppHost.await(() -> AppHost.visibleTexts(TopupHost.content(tabs)).contains("Thẻ Viettel mệnh giá 100,000đ"));
        assertEquals(1, ((ViewPager) tabs.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(AppHost.visibleTexts(TopupHost.content(tabs)).contains("Thẻ Viettel mệnh giá 100,000đ"));

        tabs.findViewById(R.id.slide_show).performClick();
        // The slide's started intent names TopupRequestFragment in the fragment extra, which is
        // how SingleFragmentActivity screens are opened.
        Intent slide = shadowOf(tabs).getNextStartedActivity();
        assertEquals(TopupRequestFragment.class.getName(), slide.getStringExtra("fragment"));

        // Help is reached from the home drawer again, not from the tabs screen.
        TopupHost.openDrawerRow(home, "Trợ giúp");
        SingleFragmentActivity help = TopupHost.next(home, SingleFragmentActivity.class);
        assertTrue(AppHost.visibleTexts(TopupHost.content(help)).contains("Mua thẻ cào"));
    }
}
