package com.renrelin;

import com.renrelin.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): runs the app in Robolectric, its host here, from the manifest. The
 * real ApplicationController starts, the stand-in server runs on loopback, and the launcher
 * activity is built and set up; then the texts its first screen shows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInServer server = AppHost.start();
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class).setup().get();
        // The home is shown once the server's news has arrived.
        AppHost.await(() -> AppHost.visibleTexts(home.getWindow().getDecorView()).contains("Nạp tiền điện thoại qua ví"));
        System.out.println("== " + home.getTitle());
        for (String text : AppHost.visibleTexts(home.getWindow().getDecorView())) {
            System.out.println(text);
        }
        AppHost.stop(server);
    }
}
