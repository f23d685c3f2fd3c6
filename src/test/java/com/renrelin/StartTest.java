package com.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void launcherShowsHomeWithTabsDrawerAndNews() throws Exception {
        // setup() runs create, start and resume, so the activity's first requests to the server
        // are already sent when the wait starts.
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The home is shown once the server's news has arrived.
        AppHost.await(() -> AppHost.visibleTexts(home.getWindow().getDecorView()).contains("Nạp tiền điện thoại qua ví"));

        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals("Cước phí", tabs.getTabAt(0).getText());
        assertEquals("Khuyến mại", tabs.getTabAt(1).getText());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BalanceFragment);

        ListView menu = home.findViewById(R.id.menu_list);
        // One header view, the drawer status header; it reads the not-logged-in state because no
        // account has logged in here.
        assertEquals(1, menu.getHeaderViewsCount());
        assertEquals("Chưa đăng nhập ví", ((TextView) home.findViewById(R.id.menu_header_status)).getText().toString());

        List<String> texts = AppHost.visibleTexts(home.getWindow().getDecorView());
        // The whole list is passed as the failure message, so a failure shows every visible text.
        assertTrue(texts.toString(), texts.contains("Nạp tiền điện thoại qua ví"));
    }
}
