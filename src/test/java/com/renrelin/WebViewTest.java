/*
 * Exercises the web page screen, a SingleFragmentActivity hosting WebViewFragment, opened with the
 * url and title extras the deposit and bank-link screens pass. Under Robolectric the WebView
 * fetches nothing, so the tests call the fragment's WebViewClient by hand for the error and
 * finished events. They then read the outcome from view visibility. The JavaScript bridge is taken
 * from ShadowWebView and invoked by reflection.
 */
package com.renrelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /** A page that fails to load shows the network error, whose button loads it again. */
    @Test
    public void loadErrorOffersReload() throws Exception {
        SingleFragmentActivity page = (SingleFragmentActivity) ToolScreens.start(pageIntent());
        WebView web = page.findViewById(R.id.webview);
        // The error is reported for the URL the fragment actually loaded, so the client treats it
        // as the page's own failure.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutNetworkErrorCenter).getVisibility());
        page.findViewById(R.id.btnLoad).performClick();
        // Reload hides the error block and shows the spinner again.
        assertEquals(View.GONE, page.findViewById(R.id.layoutNetworkErrorCenter).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pgWaitingCenter).getVisibility());
    }

    /** As the deposit and bank-link screens open it. */
    private static Intent pageIntent() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity.class);
        intent.putExtra("fragment", WebViewFragment.class.getName());
        intent.putExtra("url", "https://payments.example/phichuyenkhoan.html");
        intent.putExtra("title", "Phí chuyển khoản");
        return intent;
    }

    /** A page by url and title; once loaded, its BackToApp button (the JavaScript bridge) closes the screen. */
    @Test
    public void pageLoadsAndBridgeClosesScreen() throws Exception {
        SingleFragmentActivity page = (SingleFragmentActivity) ToolScreens.start(pageIntent());
        assertEquals("Phí chuyển khoản", page.getTitle().toString());
        WebView web = page.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals("https://payments.example/phichuyenkhoan.html", shadow.getLastLoadedUrl());

        shadow.getWebViewClient().onPageFinished(web, shadow.getLastLoadedUrl());
        // Once the page has finished, the fragment loads a javascript: URL, which runs script in
        // the page.
        assertTrue(shadow.getLastLoadedUrl().startsWith("javascript:"));
        assertEquals(View.GONE, page.findViewById(R.id.pgWaitingCenter).getVisibility());

        Object bridge = shadow.getJavascriptInterface("androidButton");
        // Reflection is used because the bridge's class is not visible from the test;
        // setAccessible lets the call through even when that class is not public.
        Method clicked = bridge.getClass().getMethod("onCapturedButtonClicked");
        clicked.setAccessible(true);
        clicked.invoke(bridge);
        // The close may be posted rather than immediate, so the test waits for isFinishing before
        // asserting it.
        AppHost.await(page::isFinishing);
        assertTrue(page.isFinishing());
    }
}
