// Stand-in for the X5 web view SDK's WebView (com.tencent.smtt.sdk), which cannot be had: a frame
// holding a system android.webkit.WebView, to which every call is handed on; the system view's
// callbacks are handed back to the app's WebViewClient / WebChromeClient / DownloadListener.
package com.tencent.smtt.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

	private final android.webkit.WebView webView;
	private WebSettings settings;

	public WebView(Context context) {
		this(context, null);
	}

	public WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new android.webkit.WebView(context);
		addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Extra text for crash reports about the browser core: the system core needs none. */
	public static String getCrashExtraMessage(Context context) {
		return "";
	}

	public static void setWebContentsDebuggingEnabled(boolean enabled) {
		android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
	}

	public WebSettings getSettings() {
		if (settings == null) {
			settings = new WebSettings(webView.getSettings());
		}
		return settings;
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	public void stopLoading() {
		webView.stopLoading();
	}

	public String getUrl() {
		return webView.getUrl();
	}

	public String getTitle() {
		return webView.getTitle();
	}

	public boolean canGoBack() {
		return webView.canGoBack();
	}

	public void goBack() {
		webView.goBack();
	}

	public void onPause() {
		webView.onPause();
	}

	public void onResume() {
		webView.onResume();
	}

	public void destroy() {
		removeView(webView);
		webView.destroy();
	}

	@SuppressLint("JavascriptInterface")
	public void addJavascriptInterface(Object object, String name) {
		webView.addJavascriptInterface(object, name);
	}

	public void removeJavascriptInterface(String name) {
		webView.removeJavascriptInterface(name);
	}

	@Override
	public void setVerticalScrollBarEnabled(boolean enabled) {
		super.setVerticalScrollBarEnabled(enabled);
		if (webView != null) {
			webView.setVerticalScrollBarEnabled(enabled);
		}
	}

	@Override
	public void setScrollBarStyle(int style) {
		super.setScrollBarStyle(style);
		if (webView != null) {
			webView.setScrollBarStyle(style);
		}
	}

	@Override
	public void setScrollbarFadingEnabled(boolean enabled) {
		super.setScrollbarFadingEnabled(enabled);
		if (webView != null) {
			webView.setScrollbarFadingEnabled(enabled);
		}
	}

	public void setWebViewClient(final WebViewClient client) {
		if (client == null) {
			webView.setWebViewClient(null);
			return;
		}
		// Only these five page callbacks reach the app's client, unlike the X5 WebViewClient,
		// which has many more (SSL errors, request interception and others); every other system
		// callback keeps its default behavior.
		webView.setWebViewClient(new android.webkit.WebViewClient() {
			@SuppressWarnings("deprecation")
			@Override
			public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
				return client.shouldOverrideUrlLoading(WebView.this, url);
			}

			@Override
			public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
				client.onPageStarted(WebView.this, url, favicon);
			}

			@Override
			public void onPageFinished(android.webkit.WebView view, String url) {
				client.onPageFinished(WebView.this, url);
			}

			@Override
			public void onLoadResource(android.webkit.WebView view, String url) {
				client.onLoadResource(WebView.this, url);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
				client.onReceivedError(WebView.this, errorCode, description, failingUrl);
			}
		});
	}

	public void setWebChromeClient(final WebChromeClient client) {
		if (client == null) {
			webView.setWebChromeClient(null);
			return;
		}
		webView.setWebChromeClient(new android.webkit.WebChromeClient() {
			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				client.onProgressChanged(WebView.this, newProgress);
			}

			@Override
			public void onShowCustomView(android.view.View view, CustomViewCallback callback) {
				// The system's CustomViewCallback is not handed on, unlike X5, whose
				// onShowCustomView also gives the app that callback.
				client.onShowCustomView(view);
			}

			@Override
			public void onHideCustomView() {
				client.onHideCustomView();
			}

			@Override
			public boolean onShowFileChooser(android.webkit.WebView view, final android.webkit.ValueCallback<Uri[]> filePathCallback,
					FileChooserParams params) {
				String[] types = params.getAcceptTypes();
				// Only the first accept type is passed on, with "" when there is none. Returning
				// true makes the system wait for filePathCallback, so the app's chooser must
				// always call back, with null on cancel.
				String acceptType = types != null && types.length > 0 ? types[0] : "";
				client.openFileChooser(new ValueCallback<Uri>() {
					@Override
					public void onReceiveValue(Uri value) {
						filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
					}
				}, acceptType, params.isCaptureEnabled() ? "*" : "");
				return true;
			}
		});
	}

	public void setDownloadListener(final DownloadListener listener) {
		if (listener == null) {
			webView.setDownloadListener(null);
			return;
		}
		webView.setDownloadListener(new android.webkit.DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
			}
		});
	}
}
