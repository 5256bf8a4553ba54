// Stand-in for the X5 web view SDK's WebChromeClient (com.tencent.smtt.sdk), which cannot be had:
// the browser-chrome callbacks the app overrides, called by WebView from the system chrome client.
package com.tencent.smtt.sdk;

import android.net.Uri;
import android.view.View;

public class WebChromeClient {

	public void onProgressChanged(WebView view, int newProgress) {
	}

	/** A page asks to show a view full screen (a playing video). */
	public void onShowCustomView(View view) {
	}

	/** Ends a full-screen custom view (a playing video): the app calls it itself to leave full screen. */
	public void onHideCustomView() {
	}

	/** Asks the app to pick a file for an upload field; the callback gets the chosen file. */
	public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
		uploadMsg.onReceiveValue(null);
	}
}
