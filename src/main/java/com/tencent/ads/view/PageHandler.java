/*
 * Handles AdPage reload and loading-indicator messages on the looper of the thread that creates
 * it, since the no-argument Handler constructor binds to that thread.
 */
package com.tencent.ads.view;

import android.os.Handler;
import android.os.Message;

import com.tencent.ads.utility.SLog;

/**
 * AdPage的消息处理类，用来处理重新加载和加载状态检查
 */
class PageHandler extends Handler {
    final AdPage adPage;

    PageHandler(AdPage adPage) {
        super();
        this.adPage = adPage;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
        case 1000: {
            // When the error shown is type 2, which is set for filtered URLs, nothing reloads:
            // loading shows for 2 s and then 1003 hides it. Otherwise the web view reloads and any
            // failure is only logged.
            if (adPage.errorLayout != null && adPage.errorLayout.isShown()
                    && adPage.errorType == 2) {
                adPage.showLoading();
                adPage.handler.sendEmptyMessageDelayed(1003, 2000L);
            } else if (adPage.webView != null) {
                try {
                    adPage.webView.reload();
                } catch (Throwable t) {
                    SLog.error("AdPage", t.getMessage());
                }
            }
            break;
        }
        case 1003: {
            adPage.hideLoading();
            break;
        }
        default:
            break;
        }
    }
}
