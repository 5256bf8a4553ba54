/*
 * Refresh button handler that logs the click and calls the AdPage's notifyReady.
 */
package com.tencent.ads.view;

import android.view.View;

import com.tencent.ads.utility.SLog;

/**
 * AdPage刷新按钮监听类
 */
class PageRefreshListener implements View.OnClickListener {

    final AdPage adPage;

    PageRefreshListener(AdPage adPage) {
        this.adPage = adPage;
    }

    @Override
    public void onClick(View v) {
        SLog.debug("refreshImgBtn onClick");
        adPage.notifyReady();
    }
}
