package com.renrelin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrelin.AppHost;
import com.renrelin.MainActivity2;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.linkcard.CreateLinkFragment;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BanksListActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Home → drawer "link account" → choose bank: the server's banks are listed, a tap opens the link form for that bank. */
    @Test
    public void pickedBankOpensTheLinkFormWithItsCode() throws Exception {
        AppHost.loggedIn(server, "0912345678", "123456", 0);
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // Waits for the drawer link to appear before tapping it.
        AppHost.await(() -> find(home.findViewById(R.id.menu_links), home.getString(R.string.menu_link_account)) != null);
        clickText(home.findViewById(R.id.menu_links), home.getString(R.string.menu_link_account));
        Activity linkAccount = Robolectric.buildActivity(SingleFragmentActivity.class, next(home)).setup().get();
        linkAccount.findViewById(R.id.SelectBank).performClick();
        BanksListActivity banks = Robolectric.buildActivity(BanksListActivity.class, next(linkAccount)).setup().get();
        // All three banks must be shown before any tap, because the grid fills only after the
        // server replies.
        AppHost.await(() -> AppHost.visibleTexts(banks.findViewById(R.id.gridview)).containsAll(java.util.Arrays.asList("Vietcombank", "BIDV", "Techcombank")));

        View grid = banks.findViewById(R.id.gridview);
        assertTrue(AppHost.visibleTexts(grid).toString(), AppHost.visibleTexts(grid).containsAll(java.util.Arrays.asList("Vietcombank", "BIDV", "Techcombank")));
        clickText(grid, "Techcombank");

        // The intent the tap started names the fragment class; building it gives the fragment and
        // its arguments.
        Intent form = next(banks);
        assertEquals(CreateLinkFragment.class.getName(), form.getStringExtra("fragment"));
        Activity linkForm = Robolectric.buildActivity(SingleFragmentActivity.class, form).setup().get();
        CreateLinkFragment fragment = (CreateLinkFragment) ((SingleFragmentActivity) linkForm).getSupportFragmentManager().findFragmentById(R.id.container);
        // The grid shows the bank's display name, while the form receives its code: Techcombank
        // becomes TCB.
        assertEquals("TCB", fragment.getArguments().getString("bankCode"));
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Climbs from the matched text to the nearest ancestor with a click listener, the grid cell,
     * and clicks it.
     */
    private static void clickText(View root, String text) {
        View found = find(root, text);
        if (found == null) throw new AssertionError(text + " not shown in " + AppHost.visibleTexts(root));
        while (!found.hasOnClickListeners()) found = (View) found.getParent();
        found.performClick();
    }

    /**
     * Depth-first match on the whole text; the first match wins, and null means the text is not
     * shown.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
