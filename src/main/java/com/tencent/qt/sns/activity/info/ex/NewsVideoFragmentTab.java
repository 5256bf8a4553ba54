/*
 * Stores the tab position assigned through TabIndex on top of the video news fragment, starting at
 * 0 until setIndex is called.
 */
package com.tencent.qt.sns.activity.info.ex;

import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabIndex;
import com.tencent.qt.sns.activity.info.video.NewsVideoFragment;

/**
 * Video news fragment that remembers its tab index.
 */
public class NewsVideoFragmentTab extends NewsVideoFragment implements TabIndex {
    int tabIndex = 0;

    @Override
    public int getIndex() {
        return tabIndex;
    }

    @Override
    public void setIndex(int idx) {
        this.tabIndex = idx;
    }
}
