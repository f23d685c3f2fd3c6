package com.renrelin.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.andexert.library.RippleView;
import com.renrelin.AppHost;
import com.renrelin.BalanceFragment;
import com.renrelin.CouponFragment;
import com.renrelin.DayCompareFragment;
import com.renrelin.MainActivity2;
import com.renrelin.OptimizeCostFragment;
import com.renrelin.R;
import com.renrelin.SettingsFragment;
import com.renrelin.SingleFragmentActivity;
import com.renrelin.WebViewFragment;
import com.renrelin.card.LoginFragment;
import com.renrelin.standin.StandInServer;
import com.renrelin.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {
    private StandInServer server;
    /**
     * The Robolectric application, used both for Router.createIntent and for viewIntent's package
     * manager lookup.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The handle is kept for the wallet URL and account setup, and goes back to AppHost.stop
        // in tearDown.
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        AppHost.stop(server);
    }

    /** A renrelin:// link given to the app opens its screen, with the query values as arguments. */
    @Test
    public void deepLinkOpensItsScreenWithTheQueryValues() throws Exception {
        // The page is on the test server so the web view's loaded URL can be compared exactly;
        // title and url are Uri-encoded so the accented title and the URL's own characters each
        // arrive as one query value.
        String page = server.walletUrl() + "banner";
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class, viewIntent("renrelin://com.renrelin.WebViewFragment?title="
                + Uri.encode("Khuyến mại") + "&url=" + Uri.encode(page))).setup().get();
        // Home routes the link after setup returns, so the test waits until it has queued a
        // started activity before reading the queue.
        AppHost.await(() -> shadowOf(home).peekNextStartedActivity() != null);

        // Robolectric only records started activities, so the intent home queued is fed into a new
        // SingleFragmentActivity by hand.
        SingleFragmentActivity screen = Robolectric.buildActivity(SingleFragmentActivity.class,
                started(home, WebViewFragment.class)).setup().get();
        assertTrue(shown(screen) instanceof WebViewFragment);
        assertEquals("Khuyến mại", screen.getTitle().toString());
        // The url query value reaches the WebView unchanged.
        assertEquals(page, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /** Logged out, a wallet link shows the login first; once logged in, its screen follows. */
    @Test
    public void walletLinkWaitsForTheLogin() throws Exception {
        // The password is stored as its md5, the form the app sends it in.
        server.createAccount("0912345678", AppUtils.md5("123456"));
        MainActivity2 home = Robolectric.buildActivity(MainActivity2.class, viewIntent("renrelin://com.renrelin.coupon")).setup().get();
        // Logged out, the coupon link first puts LoginFragment into home's container.
        AppHost.await(() -> shown(home) instanceof LoginFragment);
        assertTrue(shown(home) instanceof LoginFragment);

        ((EditText) home.findViewById(R.id.number)).setText("0912345678");
        ((EditText) home.findViewById(R.id.password)).setText("123456");
        // The login button is a RippleView whose listener runs only after its ripple is drawn
        // through, so a plain performClick is not enough here.
        tapRipple(home.findViewById(R.id.login));
        AppHost.await(() -> shown(home) instanceof CouponFragment);
        // The message names the fragment actually shown if the assertion fails.
        assertTrue(String.valueOf(shown(home)), shown(home) instanceof CouponFragment);
    }

    @Test
    public void hostsResolveToTheirScreens() {
        Router router = Router.getInstance();
        // A short host maps to its fragment class name, a full fragment class name maps to itself,
        // and an unknown host gives null.
        assertEquals(DayCompareFragment.class.getName(), router.resolveFragment("com.renrelin.compare"));
        assertEquals(SettingsFragment.class.getName(), router.resolveFragment(SettingsFragment.class.getName()));
        assertNull(router.resolveFragment("nothing.here"));

        // An unknown host still yields an intent: home, with BalanceFragment as its fragment.
        Intent unknown = router.createIntent(context, "renrelin://nothing.here");
        assertEquals(MainActivity2.class.getName(), unknown.getComponent().getClassName());
        assertEquals(BalanceFragment.class.getName(), unknown.getStringExtra("fragment"));
        // A link outside the renrelin scheme becomes a plain ACTION_VIEW intent.
        assertEquals(Intent.ACTION_VIEW, router.createIntent(context, "https://promo.example/km.php").getAction());
    }

    @Test
    public void loginGateOnlyForWalletLinks() {
        // The wallet host goes to home with LoginFragment, and the screen it asked for,
        // TransactionFragment, is carried in next_fragment for after the login.
        Intent wallet = Router.getInstance().createIntent(context, "renrelin://com.renrelin.card.wallet?x=1");
        assertEquals(MainActivity2.class.getName(), wallet.getComponent().getClassName());
        assertEquals(LoginFragment.class.getName(), wallet.getStringExtra("fragment"));
        assertEquals("com.renrelin.card.TransactionFragment", wallet.getStringExtra("next_fragment"));

        // Other hosts go straight to SingleFragmentActivity, and each query parameter becomes a
        // string extra, so month=3 arrives as "3".
        Intent optimize = Router.getInstance().createIntent(context, "renrelin://com.renrelin.optimize?month=3");
        assertEquals(SingleFragmentActivity.class.getName(), optimize.getComponent().getClassName());
        assertEquals(OptimizeCostFragment.class.getName(), optimize.getStringExtra("fragment"));
        assertEquals("3", optimize.getStringExtra("month"));
    }

    /** The link as the system hands it over: to the activity the manifest registers for the scheme. */
    private Intent viewIntent(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolving through the package manager checks the manifest's intent filter instead of
        // assuming it; setting the class then makes the intent explicit for
        // Robolectric.buildActivity.
        ResolveInfo handler = context.getPackageManager().resolveActivity(intent, 0);
        assertEquals(MainActivity2.class.getName(), handler.activityInfo.name);
        return intent.setClassName(context, handler.activityInfo.name);
    }

    /** The screen home started for the given fragment (logged out, home also asks for the login). */
    private static Intent started(MainActivity2 home, Class<?> fragment) {
        // getNextStartedActivity removes each intent it returns, so intents ahead of the match,
        // such as the login home also starts when logged out, are dropped; if none match, the loop
        // ends at null and the test fails naming the fragment.
        for (Intent intent; (intent = shadowOf(home).getNextStartedActivity()) != null; ) {
            if (fragment.getName().equals(intent.getStringExtra("fragment"))) return intent;
        }
        throw new AssertionError(fragment + " not started");
    }

    /** A tap on a RippleView, whose listener runs once the ripple has been drawn to its end. */
    private static void tapRipple(RippleView view) throws InterruptedException {
        // Starts the ripple at (1,1); the 8×8 bitmap canvas only gives draw somewhere to render.
        view.animateRipple(1, 1);
        Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Each turn draws one frame and moves the main looper on by one frame period, running one
        // period past the ripple's duration: with frame rate 10 and duration 400, frames 0 to 41
        // run, 42 draws over 420 ms.
        for (int frame = 0; frame * view.getFrameRate() <= view.getRippleDuration() + view.getFrameRate(); frame++) {
            view.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(view.getFrameRate()));
        }
    }

    private static Fragment shown(FragmentActivity activity) {
        // Both MainActivity2 and SingleFragmentActivity put their fragment in R.id.container.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
