// Stand-in for the X5 web view SDK's DownloadListener (com.tencent.smtt.sdk), which cannot be had:
// told when the page starts a download, as android.webkit.DownloadListener is.
package com.tencent.smtt.sdk;

public interface DownloadListener {

	void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
