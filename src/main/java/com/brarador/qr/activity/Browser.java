/*
 * Shows a web page inside the app. onCreate reads an optional theme, a "url" extra and a "title"
 * extra from the launching intent, URL-decodes the address and loads it into a WebView. The
 * attached client loads tapped links into the same WebView instead of leaving the activity. The
 * WebView opens pages zoomed out to the screen width, with pinch zoom, JavaScript off, file access
 * off and cache-first loading. The on-screen zoom buttons are hidden in one of two ways, depending
 * on the platform level.
 */
package com.brarador.qr.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import androidx.appcompat.app.AppCompatActivity;

import com.brarador.qr.IdRes;
import com.brarador.qr.LayoutIds;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;

public class Browser extends AppCompatActivity {

    private TextView titleView;
    /**
     * Style resource from the "theme" extra. 0 means the extra was absent, and the activity keeps
     * its declared theme.
     */
    private int theme = 0;
    /**
     * Package-private so the anonymous client and the Runnable below can reach it. It is assigned
     * from the layout before any use.
     */
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        theme = this.getIntent().getIntExtra("theme", 0);
        //Get theme and apply theme
        String lang = this.getIntent().getStringExtra("lang");

        // The theme has to be applied before setContentView below, because the views are inflated
        // with whatever style is active at that moment.
        if (theme != 0) {
            setTheme(theme);
        }
        setContentView(LayoutIds.activity_browser);
        // Fallback address, used only when the intent has no "url" extra.
        String url = "http://payments.example";

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("url")) {
            url = bundle.getString("url");
        }

        titleView = (TextView) findViewById(IdRes.title_page);
        webView = (WebView) findViewById(IdRes.webs);
        if (bundle != null && bundle.containsKey("title")) {
            titleView.setText(bundle.getString("title"));
        }
        View btnBack = findViewById(IdRes.btn_left);
        if (btnBack != null) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }

        webView = (WebView) findViewById(IdRes.webs);
        try {
            // The address may arrive percent-encoded: decoding turns "%2F" into "/" and "+" into a
            // space. If UTF-8 were reported unsupported, the exception is only logged and the
            // undecoded string is loaded.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
            // Loading the address here and returning true keeps every followed link inside this
            // WebView rather than handing it to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                webView.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }
        });

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // Scale 1, combined with overview mode and the wide viewport below, makes the page open
        // fully zoomed out to the screen width.
        webView.setInitialScale(1);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setAllowFileAccess(false);
        // Serves a cached copy even when it has expired, and goes to the network only when nothing
        // is cached.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setJavaScriptEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The Runnable runs at once on this thread. Marking it for API 11 scopes the newer
            // setDisplayZoomControls call behind the version check, while pinch zoom stays
            // enabled.
            new Runnable() {
                @TargetApi(11)
                public void run() {
                    webView.getSettings().setDisplayZoomControls(false);
                }
            }
            .run();
        } else {
            // Older platforms: hide the zoom buttons through the hidden controller
            try {
                ((ZoomButtonsController) webView.getClass().getMethod("getZoomButtonsController")
                    .invoke(webView))
                    .getContainer()
                    .setVisibility(View.GONE);
            } catch (IllegalAccessException e1) {
                // Reflection failures are only logged. The page stays loaded with the zoom buttons
                // visible.
                e1.printStackTrace();
            } catch (InvocationTargetException e1) {
                e1.printStackTrace();
            } catch (NoSuchMethodException e1) {
                e1.printStackTrace();
            }
        }
    }

}
