/*
 * Opens the teller map from the drawer link and waits for the map fragment's view to hold 11
 * children, the first of which shows a coordinate text. It clicks the first child and then the
 * second, and expects a teller screen hosting TellerDetailFragment with the "Người giao dịch"
 * title. The map keeps its 11 children afterwards.
 */
package com.renrelin.cash;

import static com.renrelin.MoneyScreens.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.renrelin.AppHost;
import com.renrelin.MoneyScreens;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teller map from the drawer: its points, a point's info window, the teller screen. */
@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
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
    public void tellerPointOpensTheTellerScreen() throws Exception {
        MapsActivity maps = MoneyScreens.drawerLink("Tìm điểm giao dịch", MapsActivity.class).get();
        assertEquals("Tìm điểm giao dịch", maps.getSupportActionBar().getTitle());
        ViewGroup map = (ViewGroup) maps.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The points arrive asynchronously, so the test waits for the count before asserting it.
        AppHost.await(() -> map.getChildCount() == 11);
        assertEquals(11, map.getChildCount());
        assertTrue(AppHost.visibleTexts(map.getChildAt(0)).contains("21.017, 105.81"));

        // The teller screen is expected only after both clicks, made in this order.
        click(map.getChildAt(0));
        click(map.getChildAt(1));

        SingleFragmentActivity teller = MoneyScreens.next(maps, SingleFragmentActivity.class);
        assertTrue(teller.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TellerDetailFragment);
        assertEquals("Người giao dịch", teller.getTitle().toString());
        // Opening the teller screen neither adds nor removes children from the map.
        assertEquals(11, map.getChildCount());
    }
}
