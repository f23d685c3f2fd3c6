/*
 * Fragment that shows a web page in a WebView with JavaScript enabled, taking its URL from a
 * preset url field or from the "url" and "title" arguments. A progress bar shows while a page
 * loads. WebPageClient hides the bar when the page finishes, or on failure shows a network error
 * view whose reload button loads the same URL again. After each finished page, a script links the
 * page's BackToApp element to the "androidButton" bridge, and that bridge call finishes the host
 * activity through BaseFragment.finishActivity.
 */
package com.renrelin;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebViewFragment extends BaseFragment {

    protected String url;

    protected String pageTitle = null;
    protected TextView loadingMessage = null;
    protected ProgressBar progressBar;
    protected ImageView reloadButton;
    protected View networkErrorView;

    protected WebView webView;

    public static String baseUrl = "http://topup.example/";

    /**
     * Expects the layout to contain the progress bar; the error view and its reload button are
     * optional and are wired only when found.
     */
    public void bindViews(View serviceView) {
        progressBar = (ProgressBar) serviceView.findViewById(R.id.pgWaitingCenter);
        networkErrorView = (View) serviceView.findViewById(R.id.layoutNetworkErrorCenter);
        if (networkErrorView != null) {
            reloadButton = (ImageView) networkErrorView.findViewById(R.id.btnLoad);
            if (reloadButton != null) {
                reloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A reload puts the view back in its loading state and loads the same url
                        // field again.
                        progressBar.setVisibility(View.VISIBLE);
                        networkErrorView.setVisibility(View.GONE);
                        webView.loadUrl(url);
                        loadingMessage.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    @Override
    public boolean handleBack() {
        // Returns true only while the page history can go back, which goBack then does; false
        // leaves the back press to the caller.
        return webView != null && webView.canGoBack();
    }

    @Override
    public String getTitle() {
        return pageTitle;
    }

    @Override
    protected void goBack() {
        webView.goBack();
    }

    /**
     * A subclass can override this to supply its own client; the default is WebPageClient.
     */
    public WebViewClient createWebViewClient() {
        return new WebPageClient();
    }

    @SuppressLint("JavascriptInterface")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        webView = (WebView) view.findViewById(R.id.webview);
        loadingMessage = (TextView) view.findViewById(R.id.loading_msg);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        webView.setWebViewClient(createWebViewClient());
        // The bridge is exposed to pages as "androidButton", the name the injected script calls.
        webView.addJavascriptInterface(new JsBridge(), "androidButton");

        // Must run before the load below, because the load shows the progressBar that bindViews
        // looks up.
        bindViews(view);

        // A url that is already set, e.g. by a subclass, takes priority over the arguments, and
        // the title is read from the arguments only when the url is.
        if (url == null) {
            Bundle data = getArguments();
            if (data != null) {
                url = data.getString("url");
                pageTitle = data.getString("title");
            }
        }

        if (url != null) {
            progressBar.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }

        return view;
    }

    private class WebPageClient extends WebViewClient {

        // Hooks the page's BackToApp button to the "androidButton" bridge
        String injectedScript = "javascript:(function() { window.BackToApp.onclick = function() {  alert('Button Clicked');  androidButton.onCapturedButtonClicked();  } })() ";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {


            return super.shouldOverrideUrlLoading(view, url);

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            String msg = "onPageStarted: " + url;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            String msg = "onPageFinished: " + url;

            // Runs on every finished page, so the button is hooked again after each navigation.
            view.loadUrl(injectedScript);

            progressBar.setVisibility(View.GONE);
            loadingMessage.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            String msg = "onReceivedError: " + description + " -- " + failingUrl;
            progressBar.setVisibility(View.GONE);
            // An error swaps the spinner for the error view, where the reload button retries the
            // load.
            networkErrorView.setVisibility(View.VISIBLE);
            loadingMessage.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The default WebViewClient handling cancels the load on an SSL error.
            super.onReceivedSslError(view, handler, error);
        }
    }

    private class JsBridge {
        @JavascriptInterface
        public void onCapturedButtonClicked() {
            // WebView calls bridge methods on a background thread, not the UI thread;
            // finishActivity only sends a local broadcast.
            finishActivity();
        }
    }

}
