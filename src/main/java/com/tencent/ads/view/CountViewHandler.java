/*
 * Applies countdown view changes on the given looper: 1000 builds the layout hidden, 1001 shows
 * it, 1005 updates the seconds count and 1004 destroys the view.
 */
package com.tencent.ads.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.tencent.ads.utility.SLog;

/**
 * AdCountView的消息处理类，用来接收广告计时等信息
 */
class CountViewHandler extends Handler {

    final AdCountView adCountView;

    CountViewHandler(AdCountView adCountView, Looper looper) {
        super(looper);
        this.adCountView = adCountView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
        case 1000: {
            adCountView.buildLayout();
            adCountView.setVisibility(View.INVISIBLE);
            break;
        }
        case 1001: {
            adCountView.show();
            adCountView.setVisibility(View.VISIBLE);
            break;
        }
        case 1005: {
            int count = msg.arg1;
            // Text is rewritten only when the count changes, padded to two digits, e.g. 5 becomes
            // "05s 后进入广告"; countDown is updated even when countText is null, and a repeated count
            // skips both text and log.
            if (adCountView.countDown != count) {
                SLog.info("AdCountView", "setCount: " + count);
                if (adCountView.countText != null) {
                    adCountView.countText.setText(String.format("%02d", count) + "s 后进入广告");
                }
                adCountView.countDown = count;
            }

            break;
        }
        case 1004: {
            adCountView.destroy();
            break;
        }
        default:
            break;
        }
    }
}
