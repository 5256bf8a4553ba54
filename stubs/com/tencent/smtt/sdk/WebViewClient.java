// Stand-in for the X5 web view SDK's WebViewClient (com.tencent.smtt.sdk), which cannot be had:
// the page callbacks the app overrides, called by WebView from the system web view's client.
package com.tencent.smtt.sdk;

import android.graphics.Bitmap;

public class WebViewClient {

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	}

	public void onPageFinished(WebView view, String url) {
	}

	public void onLoadResource(WebView view, String url) {
	}

	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	}
}
