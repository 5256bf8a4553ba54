package com.tencent.qt.sns.activity.main;

import com.tencent.qt.sns.activity.info.event.EventGuideView;

/**
 * Closes the guide of a NewsMainFragment when it is tapped.
 */
class GuideClickListener implements EventGuideView.OnGuideClickListener {
    private final NewsMainFragment fragment;

    GuideClickListener(NewsMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGuideClick() {
        fragment.hideGuide();
    }
}
