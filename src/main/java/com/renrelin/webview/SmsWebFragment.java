/*
 * Shows a fixed web page with its own title in the WebViewFragment layout, and replaces the
 * default web client. The client hides the progress bar and loading message when a page finishes,
 * and shows the network error view on a load error. It also sends any navigation whose URL
 * contains the login query back to the starting page.
 */
package com.renrelin.webview;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renrelin.WebViewFragment;

public class SmsWebFragment extends WebViewFragment {

	public SmsWebFragment() {
		this.url = "http://www.vietteltelecom.vn/mobile.php/gui-tin-nhan";
		this.pageTitle = "Tin nhắn miễn phí";
	}

	@Override
	public WebViewClient createWebViewClient() {
		return new WebPageClient();
	}

	private class WebPageClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			loadingMessage.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
			networkErrorView.setVisibility(View.VISIBLE);
			loadingMessage.setVisibility(View.GONE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true stops the WebView from loading the login URL itself; the starting URL
			// is loaded instead, with the progress bar shown again.
			if (url.contains("mobile.php/?login=1")) {
				progressBar.setVisibility(View.VISIBLE);
				webView.loadUrl(SmsWebFragment.this.url);
				return true;
			}
			return false;
		}
	}

}
