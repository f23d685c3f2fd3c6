package com.renrelin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.renrelin.standin.StandInServer;
import com.renrelin.verify_account.VerifyAccountFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** The toggles show the server's settings and save changes there; password and verification open from here. */
    @Test
    public void togglesLoadAndSaveAndLinksOpen() throws Exception {
        StandInServer.Account account = AppHost.loggedIn(server, "0912345678", "secret1", 0);
        // Set on the server side before the screen opens, so a selected share-location icon can
        // only come from the server's reply.
        account.shareLocation = 1;
        ApplicationController.getInstance().getAccount().setEmail("lan@example.vn");
        SingleFragmentActivity settings = ToolScreens.openDrawerLink(ToolScreens.launch(), R.string.menu_settings);
        // The toggles show the server's settings once its reply has come (both start unselected).
        AppHost.await(() -> icon(settings, R.id.share_location) == R.drawable.vnp_selected);
        assertEquals(R.drawable.vnp_selected, icon(settings, R.id.share_location));
        assertEquals(R.drawable.vnp_unselected, icon(settings, R.id.login_warning));

        settings.findViewById(R.id.login_warning).performClick();
        AppHost.await(() -> account.loginAlert == 1);
        assertEquals(1, account.loginAlert);
        // Turning on the login alert leaves share-location at 1, so saving one toggle does not
        // reset the other.
        assertEquals(1, account.shareLocation);
        assertEquals(R.drawable.vnp_selected, icon(settings, R.id.login_warning));
        settings.findViewById(R.id.share_location).performClick();
        AppHost.await(() -> account.shareLocation == 0);
        assertEquals(0, account.shareLocation);

        settings.findViewById(R.id.change_pass).performClick();
        // The password screen is a separate activity, named by class name in the "fragment" extra;
        // verification below instead replaces the fragment inside this same activity.
        Intent changePassword = shadowOf(settings).getNextStartedActivity();
        assertEquals("com.renrelin.card.ChangePasswordFragment", changePassword.getStringExtra("fragment"));
        settings.findViewById(R.id.verify_account).performClick();
        assertEquals(VerifyAccountFragment.class, settings.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }

    /**
     * Reads through Robolectric's shadow which drawable resource the ImageView was given, so icons
     * are compared by resource id rather than by pixels.
     */
    private static int icon(SingleFragmentActivity settings, int id) {
        return shadowOf(((ImageView) settings.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
