/*
 * Sets the AdPage status bar placeholder to the visibility captured at construction, whenever the
 * runnable is run.
 */
package com.tencent.ads.view;

/**
 * AdPage状态栏占位view的可见性变更类
 */
class PageVisibilityRunnable implements Runnable {

    final AdPage adPage;
    private final int visibility;

    PageVisibilityRunnable(AdPage adPage, int visibility) {
        this.adPage = adPage;
        this.visibility = visibility;
    }

    @Override
    public void run() {
        adPage.statusBarSpace.setVisibility(visibility);
    }
}
