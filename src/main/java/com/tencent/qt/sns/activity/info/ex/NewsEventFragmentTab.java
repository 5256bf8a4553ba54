/*
 * Adds the TabIndex contract to NewsEventFragment by keeping the value passed to setIndex and
 * returning it from getIndex; it stays 0 until set.
 */
package com.tencent.qt.sns.activity.info.ex;

import com.tencent.qt.sns.activity.info.event.NewsEventFragment;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabIndex;

public class NewsEventFragmentTab extends NewsEventFragment implements TabIndex{

    int tabIndex = 0;

    @Override
    public int getIndex() {
        return tabIndex;
    }

    @Override
    public void setIndex(int tabIndex) {
        this.tabIndex = tabIndex;
    }
}
