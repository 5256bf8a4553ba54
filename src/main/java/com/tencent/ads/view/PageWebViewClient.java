/*
 * Drives the AdPage around WebView loads with three flags. onPageStarted clears loadFinished and
 * hasError and shows loading; shouldOverrideUrlLoading sets pendingRedirect when a URL arrives
 * before the current page finished, then blocks it, loads it here or hands it off; onPageFinished
 * counts a load as done only without a pending redirect; onReceivedError sets hasError and swaps
 * the web view for the error layout.
 */
package com.tencent.ads.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.ads.utility.SLog;
import com.tencent.ads.utility.Utils3;

/**
 * AdPage的WebViewClient
 */
class PageWebViewClient extends WebViewClient {

    private boolean loadFinished;
    private boolean pendingRedirect;
    private boolean hasError;

    final AdPage adPage;

    PageWebViewClient(AdPage adPage) {
        super();
        this.adPage = adPage;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

            SLog.verbose("onPageFinished:" + url);

            // A finish that follows a mid-load redirect is not counted: the flag only skips it and
            // is cleared, so the next finish marks loadFinished and the quality end time.
            if (!pendingRedirect) {
                loadFinished = true;
                if (adPage.adQuality != null) {
                    adPage.adQuality.markLoadEnd();
                }
            }

            pendingRedirect = false;

        // On API 19 an about:blank finish also hides the back button and keeps the old title, even
        // with history.
        if (!view.canGoBack()
                || (Build.VERSION.SDK_INT == 19 && "about:blank".equals(url))) {
            adPage.backButton.setVisibility(View.INVISIBLE);
        }

        // Title and view restoration are skipped after an error so the error layout stays visible.
        if (!hasError) {
            if (Build.VERSION.SDK_INT != 19 || !"about:blank".equals(url)) {
                adPage.pageUrl = view.getTitle();
                adPage.titleText.setText(adPage.pageUrl);
            }

            if (adPage.errorLayout != null
                    && adPage.errorLayout.getVisibility() == View.VISIBLE) {
                adPage.errorLayout.setVisibility(View.GONE);
            }

            if (adPage.webView != null
                    && adPage.webView.getVisibility() != View.VISIBLE) {
                adPage.webView.setVisibility(View.VISIBLE);
            }
        }

        adPage.hideLoading();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadFinished = false;
        hasError = false;

        SLog.verbose("onPageStarted:" + url);

        adPage.refreshButton.setVisibility(View.VISIBLE);
        adPage.titleText.setText("正在载入...");

        adPage.showLoading();
        // Message 1003 hides the loading indicator after 3 s even if the page never finishes.
        adPage.handler.sendEmptyMessageDelayed(1003, 3000L);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (adPage.adQuality != null) {
            adPage.adQuality.markLoadEnd();
        }

        hasError = true;

        SLog.verbose("AdPage", "onReceivedError: " + failingUrl);

        adPage.titleText.setText(null);
        adPage.errorType = 1;
        adPage.showError();
        adPage.webView.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        SLog.verbose("shouldOverrideUrlLoading: " + url);

        WebView.HitTestResult hitTestResult = view.getHitTestResult();
        // A hit test result with a known type is treated as a tap on page content, so the back
        // button appears and the load end is marked.
        if (hitTestResult != null
                && hitTestResult.getType() != WebView.HitTestResult.UNKNOWN_TYPE) {
            SLog.verbose("shouldOverrideUrlLoading CLICK ");
            adPage.backButton.setVisibility(View.VISIBLE);
            if (adPage.adQuality != null) {
                adPage.adQuality.markLoadEnd();
            }
        }

        if (!loadFinished) {
            pendingRedirect = true;
        }

        // Three outcomes: URLs Utils3.isFilteredUrl accepts show error type 2, HTTP URLs load in
        // this WebView, and anything else goes to an ACTION_VIEW intent whose start failures are
        // ignored.
        if (Utils3.isFilteredUrl(url)) {
            adPage.errorType = 2;
            adPage.showError();
        } else if (Utils3.isHttpUrl(url)) {
            // Only taps outside a pending redirect are checked with isDirectClick and reported.
            if (!pendingRedirect && adPage.isDirectClick(url)) {
                adPage.reportAction();
            }
            if (hasError) {
                if (adPage.errorLayout != null) {
                    adPage.errorLayout.setVisibility(View.GONE);
                }
                adPage.webView.setVisibility(View.VISIBLE);
            }
            adPage.titleText.setText("正在载入...");
            hasError = false;
            view.loadUrl(url);
        } else {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                adPage.context.startActivity(intent);
            } catch (Throwable t) {
            }
        }
        // Returns true in every branch because the URL has already been loaded, blocked or handed
        // off here.
        return true;
    }
}
