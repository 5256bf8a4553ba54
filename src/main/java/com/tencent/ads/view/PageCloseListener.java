/*
 * Close button handler: a full-screen page finishes its Activity when the context is one,
 * otherwise the landing view is closed through closeLanding.
 */
package com.tencent.ads.view;

import android.app.Activity;
import android.view.View;

/**
 * AdPage关闭按钮监听类
 */
class PageCloseListener implements View.OnClickListener {

    final AdPage adPage;

    PageCloseListener(AdPage adPage) {
        this.adPage = adPage;
    }

    @Override
    public void onClick(View v) {
        if (adPage.fullScreen) {
            // A full-screen page whose context is not an Activity stays open.
            if (adPage.context instanceof Activity) {
                ((Activity) adPage.context).finish();
            }
        } else {
            adPage.closeLanding();
        }
    }
}
