/*
 * Tests the emergency-help trigger. Help contacts and a message are saved on the drawer's settings
 * screen, then screen off/on broadcasts go to the receiver that ScreenLockService registers.
 * Location comes from the GPS provider stubbed in setUp. Texts are read from ShadowSmsManager, and
 * dialling from the activities the application started. The main looper is idled after every
 * broadcast, so the press timing the feature measures runs on the test's fake clock.
 */
package com.renrelin.helpme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.renrelin.AppHost;
import com.renrelin.R;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.ToolScreens;
import com.renrelin.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class EmergencyHelpTest {
    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // The permission, the enabled provider and a last known fix let the app read a position
        // without waiting for updates. These coordinates appear in the expected SMS link.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(21.0285);
        here.setLongitude(105.8542);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** Three screen presses within 2 s text the saved contacts with the location, then dial them. */
    @Test
    public void threeScreenPressesTextAndCallTheContacts() throws Exception {
        saveHelp(true);
        startListening();
        press(Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF);

        // The texts go out first (the last one to the second contact), then the calls.
        assertEquals("0922222222", lastSms().getDestinationAddress());
        // The text is the saved message followed by tại vị trí and a maps link built from
        // latitude,longitude.
        assertEquals("Tôi cần giúp đỡ tại vị trí http://maps.google.com/maps?q=21.0285,105.8542", lastSms().getText());
        // One tel: intent per saved contact follows the texts.
        assertEquals("tel:0922222222", shadowOf(app).getNextStartedActivity().getData().toString());
        assertEquals("tel:0911111111", shadowOf(app).getNextStartedActivity().getData().toString());
    }

    /** Without the call flag the contacts are still texted, only not dialled; two presses do nothing. */
    @Test
    public void textsWithoutCallFlagAndNothingOnTwoPresses() throws Exception {
        saveHelp(false);
        startListening();
        press(Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON);
        // Two presses, then 3 s of idling: nothing has been sent.
        assertNull(lastSms());
        // The earlier presses are now outside the window, so three fresh presses are needed to
        // trigger the text.
        press(Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF);
        assertEquals("0922222222", lastSms().getDestinationAddress());
        // There is no tel: intent with the call flag off. startListening cleared earlier
        // activities, so any call would appear here.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** The help settings, saved on the drawer's screen: two contacts, the message and the call choice. */
    private void saveHelp(boolean call) throws Exception {
        SingleFragmentActivity settings = ToolScreens.openDrawerLink(ToolScreens.launch(), R.string.menu_emergency_help);
        ((EditText) settings.findViewById(R.id.help_name_1)).setText("Mẹ");
        ((EditText) settings.findViewById(R.id.help_number_1)).setText("0911111111");
        ((EditText) settings.findViewById(R.id.help_name_2)).setText("Bố");
        ((EditText) settings.findViewById(R.id.help_number_2)).setText("0922222222");
        ((EditText) settings.findViewById(R.id.help_message)).setText("Tôi cần giúp đỡ");
        ((CheckBox) settings.findViewById(R.id.help_call)).setChecked(call);
        // The toast confirms the settings were stored.
        settings.findViewById(R.id.help_save).performClick();
        assertEquals("Đã lưu cài đặt trợ giúp khẩn cấp", ShadowToast.getTextOfLatestToast());
    }

    /** The app is opened: the home screen starts the service that registers the screen receiver. */
    private void startListening() throws Exception {
        ToolScreens.launch();
        Intent started;
        // Other services may start from the home screen first, so started services are drained
        // until ScreenLockService's intent comes up.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!ScreenLockService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric does not run started services, so the service is built from that intent and
        // started, which registers the screen receiver.
        Robolectric.buildService(ScreenLockService.class, started).create().startCommand(0, 1);
        // Drops the activities started by the launch, so later reads see only dial intents.
        shadowOf(app).clearNextStartedActivities();
    }

    private void press(String... actions) {
        for (String action : actions) {
            app.sendBroadcast(new Intent(action));
            // Spacing presses 300 ms apart keeps three of them within 900 ms, inside the 2 s
            // window.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        // A 3 s idle lets any triggered texts and calls run, and ages these presses out before the
        // next call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private ShadowSmsManager.TextSmsParams lastSms() {
        // Returns null when no SMS has been sent.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
    }
}
