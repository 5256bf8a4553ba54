/*
 * A slide pager holder that gives the base pager its layout and a fixed aspect ratio of 0.39375.
 */
package com.tencent.qt.sns.activity.info.ex;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.info.ex.framework.SlideViewHolderPager;

public class CFSlideViewHolder extends SlideViewHolderPager {

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_info_ads_slide_ex;
    }

    @Override
    protected float getAspectRatio() {
        return 0.39375f;
    }
}
