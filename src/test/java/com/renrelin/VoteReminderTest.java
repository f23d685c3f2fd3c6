/*
 * Covers the rating prompt, whose state lives in the "vote" shared preferences. The count of
 * openings is set to 7, so the next launch is the eighth and shows the dialog. Accepting it starts
 * the store's details page for the app's package and writes -1 to the count. After that, a further
 * launch shows no dialog.
 */
package com.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VoteReminderTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** The eighth opening of the app asks for a rating; rating opens the store and stops asking. */
    @Test
    public void eighthOpeningAsksForRatingOnce() throws Exception {
        // commit() writes synchronously, so the launch below reads 7.
        app.getSharedPreferences("vote", 0).edit().putLong("CountView", 7).commit();
        MainActivity2 home = ToolScreens.launch();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.await(() -> !dialog.isShowing());
        Intent market = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=com.renrelin", market.getData().toString());
        // -1 marks the prompt as answered rather than restarting the count.
        assertEquals(-1, app.getSharedPreferences("vote", 0).getLong("CountView", 0));

        // Clearing the latest dialog means a null below can only come from the second launch
        // showing none.
        ShadowDialog.reset();
        ToolScreens.launch();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
