/*
 * A bare fragment that stores the position CFTabHelper assigns in getItem and reads it back when
 * deciding whether to rebuild the page.
 */
package com.tencent.qt.sns.activity.info.ex;

import com.tencent.common.base.FragmentEx;
import com.tencent.qt.sns.activity.info.ex.framework.helpers.tab.TabIndex;

public class FragmentTabWrap<T> extends FragmentEx implements TabIndex {
    int index = 0;

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int index) {
        this.index = index;
    }
}
