/*
 * Runs AdView UI changes on the given looper, keyed by message code: showing, visibility changes,
 * detaching, view setup, fading the click button in and hiding it, event reports, hiding the
 * countdown and a two-step fade-out of the bottom container.
 */
package com.tencent.ads.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * AdView的消息处理类，用来接收广告计时等信息
 */
class AdViewHandler extends Handler {

    final AdView adView;

    AdViewHandler(AdView adView, Looper looper) {
        super(looper);
        this.adView = adView;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        switch (msg.what) {
        case 1002: {
            adView.showAd();
            break;
        }
        case 1003: {
            adView.setVisibility(View.VISIBLE);
            break;
        }
        case 1004: {
            adView.setVisibility(View.GONE);
            break;
        }
        case 1005: {
            adView.detachFromParent();
            break;
        }
        case 1006: {
            // Builds the views but leaves the AdView invisible instead of showing it at once.
            adView.setupViews();
            adView.setVisibility(View.INVISIBLE);
            break;
        }
        case 1001: {
            // Skipped for companion ads or without a click button; otherwise the button fades from
            // transparent to 0.9 alpha over 800 ms with refreshed text, and mAutoClickDone is set
            // here and cleared by 1008.
            if (!adView.mIsCompanion && adView.mClickButton != null) {
                adView.mAutoClickDone = true;
    
                AlphaAnimation animation = new AlphaAnimation(0.0f, 0.9f);
                animation.setDuration(800);
                adView.mClickButton.setText(adView.getClickTextDesc());
                adView.mClickButton.startAnimation(animation);
                adView.mClickButton.setVisibility(View.VISIBLE);
            }
            break;
        }
        case 1010: {
            adView.reportEvent(2);
            break;
        }
        case 1011: {
            adView.reportEvent(1);
            break;
        }
        // No break: after hiding the countdown views (passing whether the current index is 0),
        // 1012 runs into 1008.
        case 1012: {
            if(adView.mSkipView != null){
                adView.mSkipView.hideCountdownViews(adView.mCurrentIndex == 0);
            }
        }
        // 继续隐藏点击按钮
        case 1008: {
            if (!adView.mIsCompanion) {
                adView.mAutoClickDone = false;
                adView.mClickButton.setVisibility(View.GONE);
            }
            break;
        }
        case 1013: {
            // The fade lasts 500 ms and 1014 is posted with the same delay, so the container goes
            // GONE just as it turns transparent; both steps do nothing once DESTROYED.
            if (adView.mViewState != AdView.ViewState.DESTROYED) {
                AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(500);
                adView.mBottomContainer.startAnimation(animation);            
                sendEmptyMessageDelayed(1014, 500);
            }
            break;
        }
        case 1014: {
            if (adView.mViewState != AdView.ViewState.DESTROYED) {
                adView.mBottomContainer.setVisibility(View.GONE);
            }
            break;
        }
        default:
            break;
        }
    }

}
