/*
 * Shows a fixed web page in the inherited WebView. The constructor sets the inherited page address
 * and title, and the supplied WebViewClient drives the inherited progress bar, loading message and
 * network-error view.
 */
package com.renrelin.vas;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrelin.WebViewFragment;

public class VasListFragment extends WebViewFragment {

    public VasListFragment() {
        this.url = "http://vietteltelecom.vn/mobile.php/danh-sach-vas";
        this.pageTitle = "Dịch vụ nào mất tiền?";
    }

    @Override
    public WebViewClient createWebViewClient() {
        return new VasListFragment.VasWebViewClient();
    }

    /**
     * An inner class so it can reach the enclosing fragment's views, WebView and url field.
     */
    private class VasWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(android.webkit.WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides both loading indicators as soon as any page finishes.
            progressBar.setVisibility(View.GONE);
            loadingMessage.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            progressBar.setVisibility(View.GONE);
            // On a load error the spinner and the loading text are hidden and the error view is
            // shown instead.
            networkErrorView.setVisibility(View.VISIBLE);
            loadingMessage.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // When the page heads to its login URL, the list URL is loaded again. Returning false
            // leaves every other URL to the WebView itself.
            if (url.contains("mobile.php/?login=1")) {
                progressBar.setVisibility(View.VISIBLE);
                VasListFragment.this.webView.loadUrl(VasListFragment.this.url);
                return true;
            }
            return false;
        }
    }
}
