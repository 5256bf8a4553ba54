/*
 * Back button handler for the AdPage web view: it dismisses a showing error layout first,
 * otherwise navigates back in history; without a web view nothing happens.
 */
package com.tencent.ads.view;

import android.view.View;

/**
 * AdPage后退按钮监听类
 */
class PageBackListener implements View.OnClickListener {

    final AdPage adPage;

    PageBackListener(AdPage adPage) {
        this.adPage = adPage;
    }

    @Override
    public void onClick(View v) {
        if (adPage.webView != null) {
            if (adPage.errorLayout != null && adPage.errorLayout.isShown()) {
                adPage.errorLayout.setVisibility(View.GONE);
                // The back button is hidden when no history is left, and the title is restored
                // from pageUrl.
                if (!adPage.webView.canGoBack()) {
                    adPage.backButton.setVisibility(View.GONE);
                }
                adPage.titleText.setText(adPage.pageUrl);
                adPage.webView.setVisibility(View.VISIBLE);
            } else {
                adPage.webView.goBack();
            }
        }
    }
}
