// Stand-in for the ad SDK piece com.tencent.ads.view.PageDownloadListener: a download that a landing
// page (AdPage) starts is handed to the system as a view intent for its URL.
package com.tencent.ads.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.tencent.ads.utility.SLog;

class PageDownloadListener implements DownloadListener {
    final AdPage adPage;

    PageDownloadListener(AdPage adPage) {
        this.adPage = adPage;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            adPage.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SLog.error("PageDownloadListener", "no app for " + url);
        }
    }
}
